// Stand-in for the AVOSCloud analytics service: it logs what it is asked, nothing more.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVOSCloud {
	public static void initialize(Context context, String appId, String appKey) {
		Log.d("AVOSCloud", "initialize " + appId);
	}
}
