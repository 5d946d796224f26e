package com.cydanix.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The loading, error and empty view that the base screens put into the container a screen hands to
 * initView: "Loading..." while loading, hidden on success, a message when empty, and after an error a
 * tap on the container (or on a view given to retryOn) runs the screen's loadData again.
 */
class LoadView {
	final TextView text;
	private final LinearLayout layout;
	private final Runnable reload;
	private boolean failed;

	LoadView(LinearLayout layout, Runnable reload) {
		this.layout = layout;
		this.reload = reload;
		text = new TextView(layout.getContext());
		text.setGravity(Gravity.CENTER);
		text.setPadding(20, 20, 20, 20);
		text.setText("Loading...");
		layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		retryOn(layout);
	}

	void retryOn(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (failed) {
					reload.run();
				}
			}
		});
	}

	void loading() {
		failed = false;
		text.setText("Loading...");
		text.setVisibility(View.VISIBLE);
	}

	void success() {
		failed = false;
		layout.setVisibility(View.GONE);
	}

	void error() {
		message("Please check your network. Tap to retry.");
		failed = true;
	}

	void message(String msg) {
		failed = false;
		text.setText(msg);
		text.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
	}

	static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
