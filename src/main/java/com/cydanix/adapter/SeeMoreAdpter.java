/*
 * Shows each HomeCouponModel in the list as a row with its name and logo, using the imageLoader
 * and options inherited from LoadImageBaseAdapter. getView inflates a row only when no recycled
 * view is given, keeps that row's views in a ViewHolder stored as the view's tag, and then binds
 * the item at the requested position.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.HomeCouponModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class SeeMoreAdpter extends LoadImageBaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HomeCouponModel> lstDate;
	DbUtils db;
	public String currentPage;
	public TrakingUtils trakingUtils;
	NetDataContronl netDataContronl;

	/**
	 * The list is held by reference, not copied, so getCount and getView always read the caller's
	 * current list, and a null list makes getCount throw.
	 */
	public SeeMoreAdpter(Context activity, List<HomeCouponModel> lists,
			String pageName) {

		this.lstDate = lists;
		this.context = activity;
		this.db = DbUtils.create(activity);
		this.currentPage = pageName;
		this.trakingUtils = new TrakingUtils(context);

		this.netDataContronl = new NetDataContronl(activity);
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int arg0) {
		return lstDate.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids are not stable if items are inserted or removed.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The row is inflated and its views are looked up only for a new view; a recycled view
		// gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.see_more_item, null);
			viewHolder.top_store_layout1 = (RelativeLayout) convertView
					.findViewById(R.id.more_layout_index1);
			viewHolder.top_image1 = (ImageView) convertView
					.findViewById(R.id.view_index_logo1);
			viewHolder.top_title1 = (TextView) convertView
					.findViewById(R.id.view_index_title1);

			// smaller title text on narrow screens
			int with = Integer.valueOf(Utils.getScreen(context)[0]);
			if (with <= 560) {
				int i = (with - 20) / 3 - 20;
				viewHolder.top_title1.setTextSize(10);
			}

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HomeCouponModel coupon_stores = lstDate.get(position);

		// A null item is not bound, so a recycled row still shows whatever it showed before.
		if (coupon_stores != null) {
			viewHolder.top_title1.setText(coupon_stores.Name);
			imageLoader.displayImage(coupon_stores.Logo,
					viewHolder.top_image1, options);
			viewHolder.top_store_layout1.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class SeeMoreItemOnclick implements View.OnClickListener {

		String store_id;
		String store_type;

		public SeeMoreItemOnclick(String store_type, String store_id) {
			this.store_type = store_type;
			this.store_id = store_id;
		}

		@Override
		public void onClick(View arg0) {

			// store_type is compared with equals, so a null type throws when the view is clicked.
			if (store_type.equals("store")) {
			} else if (store_type.equals("category")) {
			}
		}
	}

	class ViewHolder {
		RelativeLayout top_store_layout1;
		ImageView top_image1;
		TextView top_title1;

		RelativeLayout top_store_layout2;
		ImageView top_image2;
		TextView top_title2;

		RelativeLayout top_store_layout3;
		ImageView top_image3;
		TextView top_title3;
	}
	
	int count = 0;
}
