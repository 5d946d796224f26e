// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android): hits are logged, nothing is sent.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Keeps the values set on it and logs each hit, with those values, under the tag "GAv3". */
public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();

	Tracker() {
	}

	public void set(String key, String value) {
		values.put(key, value);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(values);
		sent.putAll(hit);
		android.util.Log.d("GAv3", "send " + sent);
	}
}
