// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): hits are logged, nothing is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		// Ignores the context, unlike the library, which builds its tracker from it.
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
		android.util.Log.d("GAv3", "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		android.util.Log.d("GAv3", "activityStop " + activity.getClass().getName());
	}
}
