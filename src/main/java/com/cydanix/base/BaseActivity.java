package com.cydanix.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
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
	LinearLayout loadLayout;
	boolean loadFailed;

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
		loadLayout = layout;
		loading = new TextView(this);
		loading.setGravity(Gravity.CENTER);
		loading.setPadding(20, 20, 20, 20);
		loading.setText("Loading...");
		layout.addView(loading, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setOnclickListener(layout);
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

	/** A tap on v after loadError loads again. */
	public void setOnclickListener(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (loadFailed) {
					loadData();
				}
			}
		});
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
