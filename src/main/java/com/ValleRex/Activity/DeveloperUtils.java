package com.ValleRex.Activity;

import android.os.StrictMode;

public class DeveloperUtils {
	/**
	 * Turns on StrictMode for the thread and the VM; what it detects goes to the log.
	 */
	public static void setDeveloperMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
	}
}
