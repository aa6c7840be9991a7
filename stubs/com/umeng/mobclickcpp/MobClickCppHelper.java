// Stand-in for the Umeng analytics helper: it logs what it is asked, nothing more.
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	public static void init(Context context) {
		Log.d("MobClickCppHelper", "init " + context);
	}
}
