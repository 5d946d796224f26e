package com.cydanix.base;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.utils.TrakingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's tab fragments, with the same loading view as BaseActivity: trakingUtils is set
 * on attach, so it is ready in onCreateView.
 */
public class BaseFragment extends Fragment {
	public TrakingUtils trakingUtils;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.noimage)
			.showImageForEmptyUri(R.drawable.noimage)
			.showImageOnFail(R.drawable.noimage)
			.cacheInMemory(true).cacheOnDisc(true).build();
	public TextView loading;
	LinearLayout loadLayout;
	boolean loadFailed;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		trakingUtils = new TrakingUtils(activity);
	}

	/** Page name used in tracking. */
	public String getPageName() {
		return "";
	}

	public void loadLocal() {
	}

	public void addLoadView() {
	}

	public void initView(LinearLayout layout) {
		loadLayout = layout;
		loading = new TextView(getActivity());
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
		loading.setText("Please check your network. Tap to retry.");
		loading.setVisibility(View.VISIBLE);
		loadLayout.setVisibility(View.VISIBLE);
		loadFailed = true;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}
}
