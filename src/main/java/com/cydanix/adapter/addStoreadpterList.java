/*
 * Lists store search results for AddStoreActivity, each row showing a store name, its logo and a
 * favorite icon. Favorite state lives in a local DbUtils table of CollectCategories and is read
 * for each row as it is bound. Tapping a row's favorite area toggles that state: it deletes or
 * saves the local record, sends the matching delete or add call through NetDataContronl, shows a
 * toast and a preference-driven dialog, then redraws the list. Logo loading uses the imageLoader
 * and options supplied by LoadImageBaseAdapter.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.AddStoreActivity;
import com.cydanix.R;
import com.cydanix.config.SharedpreferenceConfig;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class addStoreadpterList extends LoadImageBaseAdapter {
	private List<StoreModel> list = new ArrayList<StoreModel>();
	private LayoutInflater inflater;
	private AddStoreActivity mContext;
	DbUtils db;
	NetDataContronl netDataContronl;

	public addStoreadpterList(Activity activity, List<StoreModel> lists,
			ListView listview) {
		inflater = activity.getLayoutInflater();
		list = lists;
		// The activity is cast to AddStoreActivity, so passing any other activity throws
		// ClassCastException here.
		mContext = (AddStoreActivity) activity;
		db = DbUtils.create(activity);
		netDataContronl = new NetDataContronl(activity);
	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position index, not the StoreModel; the click handler reads the list directly
	 * instead.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_store_search_item, null);
			holder = new Holder();
			holder.imgview = (ImageView) convertView
					.findViewById(R.id.categoryitemimage);
			holder.title = (TextView) convertView.findViewById(R.id.categorytext);
			// Setting the tag before the remaining lookups still works, because the tag holds the
			// same holder object that is filled in afterwards.
			convertView.setTag(holder);
			holder.store_love_linear = (LinearLayout) convertView
					.findViewById(R.id.store_love_linear);
			holder.store_love_icon = (ImageView) convertView
					.findViewById(R.id.store_love_icon);
			holder.imgview.setVisibility(View.VISIBLE);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(list.get(position).Name);
		String imageUrl = list.get(position).Logo;
		holder.imgview.setImageResource(R.drawable.noimage);
		// Queries the database on every bind, so the icon reflects the stored state even on a
		// recycled row.
		hasColle(holder.store_love_icon, list.get(position).ID);
		// A new listener is made on each bind so it captures this row's current position rather
		// than one left from a recycled view.
		holder.store_love_linear.setOnClickListener(new StoreIconOnclick(
				position, holder.imgview));
		imageLoader.displayImage(imageUrl, // 路径
				holder.imgview, options); // 图片显示的控件 options显示设置
		return convertView;
	}

	static class Holder {
		ImageView imgview;
		TextView title;
		LinearLayout store_love_linear;
		ImageView store_love_icon;
	}

	/**
	 * A found record gets favorite_icon and a missing one favorited_icon; on DbException the icon
	 * is left unchanged and the trace is printed.
	 */
	public void hasColle(ImageView collect_icon, String ID) {
		try {
			CollectCategories c = db.findById(CollectCategories.class, ID);
			if (c != null) {
				collect_icon.setBackgroundResource(R.drawable.favorite_icon);
			} else {
				collect_icon.setBackgroundResource(R.drawable.favorited_icon);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	class StoreIconOnclick implements View.OnClickListener {
		public int position;
		public ImageView image;

		public StoreIconOnclick(int position, ImageView image) {
			this.position = position;
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			StoreModel category = (StoreModel) list.get(position);
			updateCollectList(category, image);
			// Redrawing reruns getView, so hasColle picks up the row's new database state.
			notifyDataSetChanged();
		}
	}

	public void updateCollectList(StoreModel category, ImageView collect_icon) {
		CollectCategories tempcGroup = new CollectCategories();
		// The existing record is looked up by the converted model's dealID to decide between
		// removing and adding.
		CollectCategories group_category = StoreModel.changeModel(category);
		try {
			tempcGroup = db.findById(CollectCategories.class,
					group_category.dealID);

			// Removal path: deletes the local record, asks the server to delete the merchant, then
			// records the removed dealID through CollectCategories.insertDelete.
			if (tempcGroup != null) {
				ToastUtils.showToast(mContext, R.string.remove_store);
				db.delete(group_category);
				netDataContronl.saveOrDelete(group_category.dealID, "merchant",
						"delete", null);
				CollectCategories.insertDelete(tempcGroup.dealID, db);
				SharedpreferenceConfig config = new SharedpreferenceConfig(
						mContext);
				config.noticedeletotreDialog();
			} else {
				ToastUtils.showToast(mContext, R.string.added_store);
				// Stores the current time in epoch milliseconds as a decimal string.
				group_category.outTimeDate = new StringBuilder().append(
						System.currentTimeMillis()).toString().trim();
				db.save(group_category);
				netDataContronl.saveOrDelete(group_category.dealID, "merchant",
						"add", null);
				SharedpreferenceConfig config = new SharedpreferenceConfig(
						mContext);
				config.noticeFavistoreDialog();
			}
		} catch (DbException e2) {
			e2.printStackTrace();
		}
	}
}
