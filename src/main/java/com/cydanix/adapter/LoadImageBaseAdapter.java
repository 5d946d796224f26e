package com.cydanix.adapter;

import android.widget.BaseAdapter;

import com.cydanix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the adapters that show remote images: options puts noimage in place while an image loads
 * or fails, options3 does the same with default_card for gift cards.
 */
public abstract class LoadImageBaseAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected DisplayImageOptions options3;

	public LoadImageBaseAdapter() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage)
				.cacheInMemory(true).cacheOnDisc(true).build();
		options3 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_card)
				.showImageForEmptyUri(R.drawable.default_card)
				.showImageOnFail(R.drawable.default_card)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}
}
