package com.cydanix.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.TrakingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's plain screens. onCreate sets trakingUtils and sharedpreferenceUtils but no
 * content view. A screen hands its loading container to initView (from addLoadView); loadData shows
 * "Loading...", loadSuccess hides the container, loadError and loadEmpty show it with a message, and
 * after loadError a tap on the container (or a view given to setOnclickListener) calls loadData again.
 */
public class BaseActivity extends Activity {
	public TrakingUtils trakingUtils;
	public SharedpreferenceUtils sharedpreferenceUtils;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.noimage)
			.showImageForEmptyUri(R.drawable.noimage)
			.showImageOnFail(R.drawable.noimage)
			.cacheInMemory(true).cacheOnDisc(true).build();
	/** Splash image: no placeholder over the layout's own picture. */
	public DisplayImageOptions options_home = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();
	public TextView loading;
	LoadView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trakingUtils = new TrakingUtils(this);
		sharedpreferenceUtils = new SharedpreferenceUtils(this);
	}

	public Activity getActivity() {
		return this;
	}

	/** Page name used in tracking. */
	public String getPageName() {
		return "";
	}

	public void loadLocal() {
	}

	public void addLoadView() {
	}

	public void onBackBtnClick(View view) {
		finish();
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

	/** A tap on v after loadError loads again. */
	public void setOnclickListener(View v) {
		loadView.retryOn(v);
	}

	public boolean isNetworkConnected() {
		return LoadView.isNetworkConnected(this);
	}
}
