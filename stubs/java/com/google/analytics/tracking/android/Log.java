// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): hits are logged, nothing is sent.
package com.google.analytics.tracking.android;

public class Log {
	public static void e(String msg) {
		android.util.Log.e("GAv3", String.valueOf(msg));
	}
}
