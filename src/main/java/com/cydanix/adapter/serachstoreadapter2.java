/*
 * Lists store search results by name, each with an icon that toggles the store as a favorite.
 * Favorites are rows of CollectCategories in a local DbUtils database keyed by dealID; hasColle
 * reads that table to choose the icon on each bind. A click on the icon (refused for ReadOnly
 * users) runs updateCollectList, which deletes or saves the local row, sends a tracking event,
 * tells the server through NetDataContronl.saveOrDelete, and then the list is redrawn. The static
 * saveyes flag is set after any toggle, for other code to read.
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
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.search_storeActivity;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class serachstoreadapter2 extends LoadImageBaseAdapter {

	private List<StoreModel> list = new ArrayList<StoreModel>();
	private LayoutInflater inflater;
	private search_storeActivity mContext;
	DbUtils db;
	NetDataContronl netDataContronl;
	Button btn_jifen;
	/**
	 * Static and shared by all instances; only ever set to true here.
	 */
	public static boolean saveyes=false;

	public serachstoreadapter2(Activity activity, List<StoreModel> lists,Button jifen) {
		super();
		inflater = activity.getLayoutInflater();
		this.list = lists;
		// The activity must be a search_storeActivity, or this cast throws ClassCastException.
		this.mContext = (com.cydanix.search_storeActivity) activity;
		db = DbUtils.create(activity);
		netDataContronl = new NetDataContronl(activity);
		trakingUtils=new TrakingUtils(activity);
		this.btn_jifen=jifen;
	}

	/**
	 * Sets the favorite icon depending on whether the store is saved locally.
	 * @param save_collect_icon
	 * @param dealId
	 */
	public void hasColle(ImageView save_collect_icon, String dealId) {
		// A stored row gives favorite_icon and no row gives favorited_icon; on DbException the
		// icon keeps whatever a recycled row last showed.
		try {

			CollectCategories tipDeal = db.findById(CollectCategories.class,
					dealId);
			if (tipDeal != null) {
				save_collect_icon
						.setBackgroundResource(R.drawable.favorite_icon);
			} else {
				save_collect_icon
						.setBackgroundResource(R.drawable.favorited_icon);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the StoreModel.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.search_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.categorytext);
			holder.add_collect_icon = (ImageView) convertView
					.findViewById(R.id.add_collect_icon);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// Re-evaluated on every bind, so notifyDataSetChanged after a toggle repaints the icon
		// from the database.
		hasColle(holder.add_collect_icon, list.get(position).ID);
		holder.title.setText(list.get(position).Name);
		holder.add_collect_icon.setOnClickListener(new StoreIconOnclick(
				position, holder.add_collect_icon));

		return convertView;
	}

	/**
	 * Captures the position at bind time and reads the store from the list only when clicked.
	 */
	class StoreIconOnclick implements View.OnClickListener {
		public int position = 0;
		public ImageView image;

		public StoreIconOnclick(int position, ImageView image) {
			this.position = position;
			this.image = image;
		}

		@Override
		public void onClick(View v) {
			// Users whose Config.USERSTATUS is "ReadOnly" get a toast and no change.
			if ("ReadOnly".equals(Config.USERSTATUS)) {
				Toast.makeText(
						mContext,
						mContext.getResources().getString(R.string.user_readonly),
						300).show();
			} else {

				StoreModel categoryModel = list.get(position);
				updateCollectList(categoryModel, image);
				notifyDataSetChanged();
				saveyes=true;
			}

		}

	}
	public TrakingUtils trakingUtils;
	/**
	 * Converts the StoreModel with changeModel, then looks up its dealID: if the row exists the
	 * store is unfaved, otherwise it is faved. DbException is printed and aborts whatever steps
	 * remain.
	 */
	public void updateCollectList(StoreModel storeModel, ImageView add_collect_icon) {
		CollectCategories collectModel = new CollectCategories();
		collectModel = StoreModel.changeModel(storeModel);
		try {
			CollectCategories tipDeal = db.findById(CollectCategories.class,
					collectModel.dealID);
			if (tipDeal != null) {
				ToastUtils.showToast(mContext,  "Store unfaved.");
				// The local row is removed before the server delete call; the removed id is then
				// passed to CollectCategories.insertDelete.
				db.delete(collectModel);
				if(Config.trackingmodel!=null){
				    trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.search_store_CancelSave,storeModel.ID,storeModel.Name);
			 }
				netDataContronl.saveOrDelete(collectModel.dealID, "merchant",
						"delete", btn_jifen);
				CollectCategories.insertDelete(tipDeal.dealID, db);
			} else {
				ToastUtils.showToast(mContext, " Store faved! ");
				if(Config.trackingmodel!=null){
				    trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.search_store_save,storeModel.ID,storeModel.Name);
			 }
				// Stamps the saved row with the current time in milliseconds, stored as a string.
				collectModel.outTimeDate = System.currentTimeMillis() + "";
				collectModel.outTimeDate = collectModel.outTimeDate.trim();
				db.save(collectModel);
				netDataContronl.saveOrDelete(collectModel.dealID, "merchant",
						"add", btn_jifen);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Caches the row's title and icon views.
	 */
	static class Holder {
		TextView title;
		LinearLayout store_love_linear;
		ImageView add_collect_icon;
	}
}
