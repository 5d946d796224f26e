/*
 * Backs a list of stores in which a tap toggles whether a store is saved. setSelectedPosition only
 * records the tapped index; the save or delete happens in the next getView call for that index, so
 * the row has to be redrawn before anything happens. getView uses the store's ink value and the
 * marker's visibility to pick the action. Saves and deletes go to the local DbUtils database and,
 * in most branches, to NetDataContronl and tracking. After each handled tap, selectedPosition goes
 * back to -5 so later redraws do not repeat the action.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.TrakingUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder")
public class AddstoreAdapter extends LoadImageBaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The value -5 matches no row index, so it means "no pending tap"; every branch that handles a
	 * tap sets it back to -5.
	 */
	private int selectedPosition = -5;// 选中的位置
	private List<StoreModel> lists;
	public Context ctx;
	public TrakingUtils trakingUtils;
	/**
	 * Static, so all instances share it; this class only clears it after a stored store is
	 * removed, and otherwise just logs it.
	 */
	public static boolean footerViewEnabless = false;
	NetDataContronl netDataContronl;
	DbUtils db;
	CollectCategories collectCategories;
	public String currentPage;
	public SharedPreferences preferences;

	public AddstoreAdapter(Context activity, List<StoreModel> list) {
		lists = list;
		ctx = activity;
		trakingUtils = new TrakingUtils(ctx);
		netDataContronl = new NetDataContronl(ctx);
		db = DbUtils.create(ctx);
	}

	/**
	 * The new ArrayList is replaced at once, so the adapter keeps and reads the caller's own list.
	 */
	public void setData(List<StoreModel> list) {
		lists = new ArrayList<StoreModel>();
		lists = list;
	}

	/**
	 * Only records the index; the matching save or delete runs when getView next binds this
	 * position.
	 */
	public void setSelectedPosition(int position) {
		Log.e("222", "vvvvvvs:" + position);
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int arg0) {
		return lists.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		final StoreModel tagmodel = lists.get(position);
		if (convertView == null) {
			holder = new Holder();
			inflater = LayoutInflater.from(ctx);
			convertView = inflater.inflate(R.layout.weladdactivity_item, null);
			holder.card_name = (TextView) convertView.findViewById(R.id.store_title1);
			holder.card_image = (ImageView) convertView.findViewById(R.id.grildimage1);
			holder.gift_card_on = (ImageView) convertView.findViewById(R.id.red_circle_image1);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		// A null or empty name blanks the text, so a recycled view does not keep the previous
		// row's name.
		if (tagmodel.Name != null && !"".equals(tagmodel.Name)) {
			holder.card_name.setText(tagmodel.Name);
		} else {
			holder.card_name.setText("");
		}

		// An item named "ADD" is the add-stores tile: it gets a fixed icon and label, no marker
		// and no logo load, and it ignores taps.
		if ("ADD".equals(tagmodel.Name)) {
			holder.card_image.setImageResource(R.drawable.addstores);
			holder.card_name.setText("Add stores");
			holder.gift_card_on.setVisibility(View.GONE);
		} else {
			// When ink is "0" the marker is shown; a tap sets ink to "2", which sends later
			// redraws to the else branch, and hides the marker without touching the database.
			if ("0".equals(tagmodel.ink)) {
				Log.e("fffff11", footerViewEnabless + "");
				holder.gift_card_on.setVisibility(View.VISIBLE);
				if (position == selectedPosition) {
					tagmodel.ink = "2";
					holder.gift_card_on.setVisibility(View.GONE);
					selectedPosition = -5;
				}
			} else {
				// A marked store was tapped again: remove it from the saved stores
				if (holder.gift_card_on.getVisibility() == View.VISIBLE && position == selectedPosition) {
					holder.gift_card_on.setVisibility(View.GONE);
					Log.e("fffff", footerViewEnabless + "");
					selectedPosition = -5;
					CollectCategories collectCategories1 = null;
					collectCategories = new CollectCategories();
					collectCategories = StoreModel.changeModel(tagmodel);
					try {
						collectCategories1 = db.findById(CollectCategories.class, collectCategories.dealID);
					} catch (DbException e1) {
						e1.printStackTrace();
					}
					try {
						db.delete(collectCategories);
					} catch (DbException e1) {
						e1.printStackTrace();
					}

					// The record found before the delete shows whether the store was stored; only
					// then are the server delete, the delete-log insert and the tracking run.
					if (collectCategories1 != null) {
						netDataContronl.saveOrDelete(collectCategories.dealID, "merchant", "delete", null);
						CollectCategories.insertDelete(collectCategories1.dealID, db);
						if (Config.trackingmodel != null) {
							trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.customization_storeCancelSave, tagmodel.ID,
									tagmodel.Name);
						}
						footerViewEnabless = false;
					}

				} else if (position == selectedPosition) {
					// A tap on the first row only saves locally and returns early, which skips the
					// server call, the tracking and the logo load below.
					if (position == 0) {
						StoreModel tagmodel1 = lists.get(0);
						collectCategories = StoreModel.changeModel(tagmodel1);
						try {
							CollectCategories model = db.findById(CollectCategories.class, collectCategories.dealID);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						// The trim applies only to the empty literal, so this is just the current
						// epoch milliseconds as a string.
						collectCategories.outTimeDate = System.currentTimeMillis() + "".trim();
						try {
							db.save(collectCategories);
						} catch (DbException e) {
							e.printStackTrace();
						}
						holder.gift_card_on.setVisibility(View.VISIBLE);
						selectedPosition = -5;
						return convertView;
					} else {
						collectCategories = new CollectCategories();
						collectCategories = StoreModel.changeModel(tagmodel);
						try {
							CollectCategories model = db.findById(CollectCategories.class, collectCategories.dealID);
						} catch (DbException e1) {
							e1.printStackTrace();
						}
						collectCategories.outTimeDate = System.currentTimeMillis() + "".trim();
						try {
							db.save(collectCategories);
						} catch (DbException e) {
							e.printStackTrace();
						}
						// Unlike the first-row branch, this one also reports the add to the server
						// and the tracking event.
						netDataContronl.saveOrDelete(collectCategories.dealID, "merchant", "add", null);
						if (Config.trackingmodel != null) {
							trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.customization_storeSave, tagmodel.ID,
									tagmodel.Name);
						}
						holder.gift_card_on.setVisibility(View.VISIBLE);
						selectedPosition = -5;
					}

				}

			}
			// Every row that is not the ADD tile reaches this load, except a first-row save, which
			// has already returned.
			String imageurl = tagmodel.Logo;
			imageLoader.displayImage(imageurl, holder.card_image, options);
			
		}

		return convertView;
	}

	class Holder {
		ImageView card_image;
		TextView card_name;
		TextView gift_card_point_counts;
		ImageView gift_card_on;
	}

}
