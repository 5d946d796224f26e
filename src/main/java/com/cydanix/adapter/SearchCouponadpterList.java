/*
 * Shows coupon search results as title rows; tapping one records it in search history and opens
 * that coupon's store. ItemOnclick builds a StoreModel from the coupon's store fields and a
 * HistoryHotKeyWord of type "c" holding the coupon and store data. It saves that history entry,
 * then starts NewMerchant with the store under "data" and the coupon ID under "settop".
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.model.Coupon;
import com.cydanix.model.HistoryHotKeyWord;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SearchCouponadpterList extends BaseAdapter {
	private List<Coupon> list = new ArrayList<Coupon>();
	private LayoutInflater inflater;
	Context ctx;

	/**
	 * Local database where each tapped coupon is stored as a history entry.
	 */
	DbUtils db;
	NetDataContronl netDataContronl;

	public SearchCouponadpterList(Activity activity, List<Coupon> lists) {
		inflater = activity.getLayoutInflater();
		list = lists;
		ctx = activity;
		db = DbUtils.create(activity);
		netDataContronl = new NetDataContronl(activity);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_search_coupon_item,
					null);
			holder = new Holder();
			holder.coupon_item = (LinearLayout) convertView
					.findViewById(R.id.coupon_item);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Only the title is bound; the click listener is replaced on each bind so a recycled row
		// opens its current coupon.
		holder.title.setText(list.get(position).Title);

		holder.coupon_item.setOnClickListener(new ItemOnclick(position));
		return convertView;
	}

	static class Holder {
		TextView title;
		TextView remark;
		LinearLayout coupon_item;
		Button coupon_icon;

	}

	class ItemOnclick implements View.OnClickListener {
		public int position;

		public ItemOnclick(int postion) {
			this.position = postion;
		}

		@Override
		public void onClick(View v) {
			HistoryHotKeyWord historyHotKeyWord = new HistoryHotKeyWord();
			Coupon coupon = list.get(position);

			StoreModel storeModel = new StoreModel();
			storeModel.Name = coupon.StoreName;
			storeModel.ID = coupon.MerchantID;
			storeModel.Logo = coupon.Logo;

			// Type "c" marks the entry as a coupon, which the history list shows with the coupon
			// icon.
			historyHotKeyWord.type = "c";
			historyHotKeyWord.words = coupon.Title;
			historyHotKeyWord.couponid = coupon.ID;
			historyHotKeyWord.Name = storeModel.Name;
			historyHotKeyWord.hot_ID = storeModel.ID;
			historyHotKeyWord.Logo = storeModel.Logo;
			// A failed save is only printed; navigation to the store still happens.
			try {
				db.save(historyHotKeyWord);
			} catch (DbException e) {
				e.printStackTrace();
			}
			Bundle bud = new Bundle();

			bud.putSerializable("data", storeModel);
			// The coupon ID goes under its own key next to the store model, so the store screen
			// receives which coupon was picked.
			bud.putSerializable("settop", historyHotKeyWord.couponid);
			Intent it = new Intent(ctx, NewMerchant.class);
			it.putExtras(bud);
			ctx.startActivity(it);

		}
	}

}
