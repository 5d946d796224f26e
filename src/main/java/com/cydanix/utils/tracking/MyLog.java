/*
 * Forwards info-level messages to Android's Log under the caller's tag.
 */
package com.cydanix.utils.tracking;

import android.util.Log;

public class MyLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
