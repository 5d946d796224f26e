/*
 * Lists point or gift-card menu rows from two parallel arrays: an icon resource id and a title for
 * each index. Rows reuse views through a Holder stored as the view tag. Only the first row can
 * show a red marker, and only while Config.pointdetail is "yes".
 */
package com.cydanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.utils.TrakingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MypontgiftcardAdpter extends BaseAdapter {
	public Context context;
	protected LayoutInflater inflater;
	public int[] image_items;
	public String[] title_items;
	public TrakingUtils trakingUtils;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The arrays pair up by index, so image_items needs at least as many entries as title_items.
	 */
	public MypontgiftcardAdpter(int[] image_items, String[] title_items,
			Context context) {
		this.image_items = image_items;
		this.title_items = title_items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		trakingUtils = new TrakingUtils(context);
		init();
	}

	public void init() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	/**
	 * The row count comes from the titles alone; with 3 titles and 4 icons, 3 rows are shown.
	 */
	@Override
	public int getCount() {
		return this.title_items.length;
	}

	@Override
	public Object getItem(int position) {
		return this.title_items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	static class Holder {
		ImageView tag_icon, red_icon;
		TextView tag_title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.point_item, null);
			holder = new Holder();
			holder.tag_icon = (ImageView) convertView
					.findViewById(R.id.image_item);
			holder.tag_title = (TextView) convertView
					.findViewById(R.id.title_item);
			holder.red_icon = (ImageView) convertView
					.findViewById(R.id.right_image_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tag_icon.setImageResource(image_items[position]);
		holder.tag_title.setText(title_items[position]);
		// The marker is set in every branch because a recycled row keeps the visibility from its
		// previous position.
		if (position == 0) {
			if ("yes".equals(Config.pointdetail)) {
				holder.red_icon.setVisibility(View.VISIBLE);
			} else {
				holder.red_icon.setVisibility(View.GONE);
			}

		} else {
			holder.red_icon.setVisibility(View.GONE);
		}

		return convertView;
	}
}
