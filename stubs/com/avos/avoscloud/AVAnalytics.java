// Stand-in for the AVOSCloud analytics service: it logs what it is asked, nothing more.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {
	public static void enableCrashReport(Context context, boolean enable) {
		Log.d("AVAnalytics", "enableCrashReport " + enable);
	}

	public static void onPause(Context context) {
		Log.d("AVAnalytics", "onPause " + context);
	}

	public static void onResume(Context context) {
		Log.d("AVAnalytics", "onResume " + context);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d("AVAnalytics", "onEvent " + eventId + " " + label);
	}
}
