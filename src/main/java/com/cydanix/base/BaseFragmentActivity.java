package com.cydanix.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cydanix.utils.TrakingUtils;

/**
 * Base of the app's Sherlock action-bar screens, with the same loading view as BaseActivity.
 * onCreate sets trakingUtils but no content view.
 */
public class BaseFragmentActivity extends SherlockFragmentActivity {
	public TrakingUtils trakingUtils;
	public TextView loading;
	/** Left for the screen to use (SaveCouponsActivity_tab). */
	public boolean goBack;
	LinearLayout loadLayout;
	boolean loadFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trakingUtils = new TrakingUtils(this);
	}

	public Activity getActivity() {
		return this;
	}

	public void loadLocal() {
	}

	public void addLoadView() {
	}

	public void setTouchListener() {
	}

	public void initView(LinearLayout layout) {
		loadLayout = layout;
		loading = new TextView(this);
		loading.setGravity(Gravity.CENTER);
		loading.setPadding(20, 20, 20, 20);
		loading.setText("Loading...");
		layout.addView(loading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loadFailed) {
					loadData();
				}
			}
		});
	}

	public void loadData() {
		loadFailed = false;
		loading.setText("Loading...");
		loading.setVisibility(View.VISIBLE);
	}

	public void loadSuccess() {
		loadFailed = false;
		loadLayout.setVisibility(View.GONE);
	}

	public void loadError() {
		showMessage("Please check your network. Tap to retry.");
		loadFailed = true;
	}

	public void loadEmpty(String msg) {
		showMessage(msg);
	}

	void showMessage(String msg) {
		loadFailed = false;
		loading.setText(msg);
		loading.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.VISIBLE);
	}
}
