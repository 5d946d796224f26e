package com.cydanix.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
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
	LoadView loadView;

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

	public boolean isNetworkConnected() {
		return LoadView.isNetworkConnected(getActivity());
	}
}
