/*
 * Wraps a Context and asks ConnectivityManager whether the active network is connected or
 * connecting.
 */
package com.cydanix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNet {
	private Context ctx;

	public CheckNet(Context ctx) {
		this.ctx = ctx;
	}

	/** true when a network is connected or connecting. */
	public boolean CheckNetState() {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnectedOrConnecting();
	}
}
