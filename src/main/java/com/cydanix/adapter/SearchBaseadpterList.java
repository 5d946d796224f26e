/*
 * Lists store search results as search_item rows, each with a fave icon backed by the local
 * CollectCategories table. getView sets the store name and calls hasColle, which picks the icon by
 * whether a record with that store ID exists. Tapping the icon runs StoreIconOnclick, which blocks
 * read-only users. Otherwise it calls updateCollectList to add or remove the record and report the
 * change to the server and tracking. It then calls notifyDataSetChanged so each visible row
 * reloads its icon from the table.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.R;
import com.cydanix.Search;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SearchBaseadpterList extends LoadImageBaseAdapter {
	private List<StoreModel> list = new ArrayList<StoreModel>();
	private LayoutInflater inflater;
	private Search mContext;
	/**
	 * Passed to NetDataContronl.saveOrDelete with every add or delete call.
	 */
	Button btn_jifen;
	DbUtils db;
	NetDataContronl netDataContronl;

	public TrakingUtils trakingUtils;

	public SearchBaseadpterList(Activity activity, List<StoreModel> lists,
			Button jifen) {
		inflater = activity.getLayoutInflater();
		list = lists;
		// The cast requires the activity to be a Search; any other activity throws
		// ClassCastException here.
		mContext = (Search) activity;
		db = DbUtils.create(activity);
		netDataContronl = new NetDataContronl(activity);
		trakingUtils = new TrakingUtils(activity);
		this.btn_jifen = jifen;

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
			convertView = inflater.inflate(R.layout.search_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView
					.findViewById(R.id.categorytext);
			holder.add_collect_icon = (ImageView) convertView
					.findViewById(R.id.add_collect_icon);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The icon is read from the database on every bind, so a recycled row never keeps the
		// previous store's icon.
		hasColle(holder.add_collect_icon, list.get(position).ID);
		holder.title.setText(list.get(position).Name);
		holder.add_collect_icon.setOnClickListener(new StoreIconOnclick(
				position, holder.add_collect_icon));

		return convertView;
	}

	static class Holder {
		TextView title;
		LinearLayout store_love_linear;
		ImageView add_collect_icon;

	}

	/**
	 * A DbException is only printed and leaves the icon background unchanged.
	 */
	public void hasColle(ImageView save_collect_icon, String dealId) {

		try {
			CollectCategories collectCategories = db.findById(
					CollectCategories.class, dealId);

			if (collectCategories != null) {
				save_collect_icon.setBackgroundResource(R.drawable.favorite_icon);
			} else {
				save_collect_icon
						.setBackgroundResource(R.drawable.favorited_icon);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public void updateCollectList(StoreModel storeModel,
			ImageView add_collect_icon) {
		// Toggles the store's fave. If a record is already stored under the converted dealID, it
		// is deleted, sent to the server as delete and logged through insertDelete. Otherwise one
		// is saved with a timestamp and sent as add. Each toast runs before its database call, so
		// it shows even if that call throws.
		CollectCategories collectCategories = new CollectCategories();
		collectCategories = StoreModel.changeModel(storeModel);
		try {
			CollectCategories cCategories = db.findById(
					CollectCategories.class, collectCategories.dealID);
			if (cCategories != null) {
				ToastUtils.showToast(mContext, "Store unfaved.");
				db.delete(collectCategories);
				if (Config.trackingmodel != null) {
					trakingUtils.trackingEventAction_Withid_Withname(
							Config.trackingmodel.search_store_CancelSave,
							storeModel.ID, storeModel.Name);
				}
				netDataContronl.saveOrDelete(collectCategories.dealID,
						"merchant", "delete", btn_jifen);
				CollectCategories.insertDelete(cCategories.dealID, db);
			} else {
				ToastUtils.showToast(mContext, " Store faved! ");

				if (Config.trackingmodel != null) {
					trakingUtils.trackingEventAction_Withid_Withname(
							Config.trackingmodel.search_store_save,
							storeModel.ID, storeModel.Name);
				}
				// Concatenating with an empty string turns the current time in milliseconds into
				// its decimal string.
				collectCategories.outTimeDate = System.currentTimeMillis()
						+ "".trim();
				db.save(collectCategories);
				netDataContronl.saveOrDelete(collectCategories.dealID,
						"merchant", "add", btn_jifen);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	class StoreIconOnclick implements View.OnClickListener {
		public int position;
		public ImageView image;

		public StoreIconOnclick(int postion, ImageView image) {
			this.position = postion;
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			// Read-only users get a toast and nothing changes.
			if ("ReadOnly".equals(Config.USERSTATUS)) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.user_readonly), 300).show();
			} else {
				StoreModel storeModel = list.get(position);

				updateCollectList(storeModel, image);
				// Rebinds every visible row so hasColle redraws the icons from the updated table.
				notifyDataSetChanged();
			}

		}
	}

}
