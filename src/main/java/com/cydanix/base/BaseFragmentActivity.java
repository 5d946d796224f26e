package com.cydanix.base;

import android.app.Activity;
import android.os.Bundle;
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
	LoadView loadView;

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
		loadView = new LoadView(layout, this::loadData);
		loading = loadView.text;
	}

	public void loadData() {
		loadView.loading();
	}

	public void loadSuccess() {
		loadView.success();
	}

	public void loadError() {
		loadView.error();
	}

	public void loadEmpty(String msg) {
		loadView.message(msg);
	}
}
