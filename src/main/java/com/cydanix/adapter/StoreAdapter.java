/*
 * Lists stores with their logo, name, offer count and a favorite toggle, and opens the merchant
 * screen when a row is tapped. Favorite state comes from a local DbUtils table of
 * CollectCategories keyed by store ID. A tap on the icon runs updateCollectList, which saves or
 * deletes the local record, syncs the change through netDataContronl.saveOrDelete, may send a
 * tracking event, and calls notifyDataSetChanged. That makes getView run hasColle again and redraw
 * the icons. Prompts shown only on the first favorite or unfavorite are counted in
 * SharedPreferences.
 */
package com.cydanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.LoginActivity;
import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoreAdapter extends LoadImageBaseAdapter {
	private List<StoreModel> lstDate;
	private Context context;
	DbUtils db;
	public String currentPage;
	public TrakingUtils trakingUtils;
	NetDataContronl netDataContronl;
	/**
	 * These identify the merchant context, and are used in Config.currentActivityName and in every
	 * tracking call.
	 */
	public String merchantid = "";
	public String merchantname = "";
	/**
	 * This button is passed to every saveOrDelete call; it stays null when the constructor
	 * receives null.
	 */
	public Button btn_jifen;
	public HashMap<String, StoreModel> maps = new HashMap<>();

	public StoreAdapter(Context activity, List<StoreModel> lists,
			String pageName, String Storename, String Storeid, Button jifen_btn) {

		this.lstDate = lists;
		this.context = activity;
		this.db = DbUtils.create(activity);
		this.currentPage = pageName;
		this.trakingUtils = new TrakingUtils(context);
		this.netDataContronl = new NetDataContronl(activity);

		this.merchantid = Storeid;
		this.merchantname = Storename;

		if (jifen_btn != null)
			this.btn_jifen = jifen_btn;

	}

	private LayoutInflater inflater;

	/**
	 * Only the reference is replaced; notifyDataSetChanged is not called here, so the caller must
	 * call it to redraw.
	 */
	public void setData(List<StoreModel> lstDate) {
		this.lstDate = new ArrayList<>();
		this.lstDate = lstDate;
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
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LogUtils.e(" getView:");
		StoreModel mode = lstDate.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.layout_pop_store_item, null);

			viewHolder.textAndImageView = (ImageView) convertView
					.findViewById(R.id.store_img);

			viewHolder.add_fav_btn = (ImageView) convertView
					.findViewById(R.id.add_fav_btn);
			viewHolder.add_fav_linear = (LinearLayout) convertView
					.findViewById(R.id.add_fav_linear);

			viewHolder.expandable_toggle_button = (LinearLayout) convertView
					.findViewById(R.id.expandable_toggle_button);

			viewHolder.store_title = (TextView) convertView
					.findViewById(R.id.store_title);

			viewHolder.coupon_total = (TextView) convertView
					.findViewById(R.id.coupon_total);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String imageurl = mode.Logo;
		String title = mode.Name;

		viewHolder.store_title.setText(title);

		String total = mode.totalcpcnt;

		// totalcpcnt is parsed as an integer, so a null or non-numeric value throws; "0" and "1"
		// give "0 offer" and "1 offer", and "5" gives "5 offers".
		if (Integer.valueOf(total) <= 1) {
			viewHolder.coupon_total.setText(mode.totalcpcnt + " offer");
		} else {
			viewHolder.coupon_total.setText(mode.totalcpcnt + " offers");
		}
		imageLoader.displayImage(imageurl, viewHolder.textAndImageView,
				options);

		// New listeners are attached on every bind because rows are recycled and must act on the
		// current position; the icon and the layout around it trigger the same toggle.
		viewHolder.add_fav_btn.setOnClickListener(new StoreIconOnclick(
				position, viewHolder.add_fav_btn));

		viewHolder.add_fav_linear.setOnClickListener(new StoreIconOnclick(
				position, viewHolder.add_fav_btn));

		// The icon is redrawn on every bind, so a recycled row does not keep another store's
		// favorite state.
		hasColle(viewHolder.add_fav_btn, mode.ID);
		// An empty couponId is passed, so the "settop" extra is always an empty string from this
		// adapter.
		viewHolder.expandable_toggle_button.setOnClickListener(new ItemOnclick(
				position, "", ""));

		return convertView;
	}

	class ViewHolder {
		ImageView textAndImageView;
		ImageView add_fav_btn;
		LinearLayout add_fav_linear;
		LinearLayout expandable_toggle_button;
		TextView store_title;
		TextView coupon_total;

	}

	/**
	 * Looks the ID up in the local CollectCategories table: a record found shows favorite_icon,
	 * and none found shows favorited_icon. On a DbException the icon is left as it was.
	 */
	public void hasColle(ImageView save_collect_icon, String dealId) {
		try {
			CollectCategories categories = db.findById(CollectCategories.class,
					dealId);
			if (categories != null) {
				save_collect_icon.setImageResource(R.drawable.favorite_icon);
			} else {
				save_collect_icon.setImageResource(R.drawable.favorited_icon);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	class ItemOnclick implements View.OnClickListener {
		public int position;
		public String couponId="";
		public String more="";

		public ItemOnclick(int pos, String couponId,String more) {
			position = pos;
			
			this.couponId=couponId;
			this.more=more;
		}

		@Override
		public void onClick(View arg0) {

			// This is set before the merchant screen starts; for example, page "Catlist", merchant
			// "Shoes" and id "12" give "Catlist_Shoes_12".
			Config.currentActivityName = currentPage + "_"
					+ merchantname + "_" + merchantid;
			// The store is read at click time, so if setData has replaced the list since binding,
			// the position refers to the new list.
			StoreModel mode = lstDate.get(position);
			Bundle bud = new Bundle();
			bud.putSerializable("data", mode);
			bud.putSerializable("settop",couponId);
			bud.putString("istag", "no");
			// No FLAG_ACTIVITY_NEW_TASK is set, so the context must be an Activity.
			Intent it = new Intent(context, NewMerchant.class);
			it.putExtras(bud);
			context.startActivity(it);
		}
	}

	/**
	 * The Remove button's callback reads this field when it is pressed, so a later toggle made
	 * before then changes which record it deletes.
	 */
	CollectCategories collectCategories;

	public void updateCollectList(final StoreModel topic,
			final ImageView add_collect_icon) {
		try {
			collectCategories = new CollectCategories();
			collectCategories = StoreModel.changeModel(topic);
			final CollectCategories categories = db.findById(
					CollectCategories.class, collectCategories.dealID);
			// A record found means the store is already a favorite, so this branch unfavorites it.
			if (categories != null) {
				preferences = context.getSharedPreferences("count33",
						Context.MODE_WORLD_READABLE);
				// the confirmation dialog is only shown on the first unfav
				int count = preferences.getInt("count33", 0);
				// The count is saved before the user answers, so pressing Keep still uses up the
				// one-time confirmation.
				if (count <= 0) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("count33", ++count);
					editor.commit();

					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Unfav Store");
					builder.setMessage("You will no longer be notified with the new offers from XXX. Do you still want to remove it from your favorites?");
					builder.setNegativeButton("Keep",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.setPositiveButton(
							"Remove",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									try {
										// A failed local delete is only logged; the server delete
										// and the insertDelete record still run.
										db.delete(collectCategories);
									} catch (DbException e) {
										e.printStackTrace();
									}
									netDataContronl.saveOrDelete(
											collectCategories.dealID, "merchant",
											"delete", btn_jifen);

									CollectCategories.insertDelete(
											categories.dealID, db);
									// Tracking runs only on the "Catlist" page and only when a
									// tracking model is loaded; a null currentPage would throw
									// here.
									if (currentPage.equals("Catlist") && Config.trackingmodel != null) {
										trakingUtils
												.trackingEventAction_withoffer(
														Config.trackingmodel.StoreList_store_CancelSave,
														merchantid,
														merchantname,
														topic.Name + "_"
																+ topic.ID);
									}

									// Re-binding the rows makes hasColle redraw each icon from the
									// database.
									notifyDataSetChanged();
									ToastUtils.showToast(context,
											"Store unfaved");
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();

				} else {
					// Every unfavorite after the first takes the same steps immediately, with no
					// confirmation.
					try {
						db.delete(collectCategories);
					} catch (DbException e) {
						e.printStackTrace();
					}

					netDataContronl.saveOrDelete(collectCategories.dealID,
							"merchant", "delete", btn_jifen);
					CollectCategories.insertDelete(categories.dealID, db);
					if (currentPage.equals("Catlist") && Config.trackingmodel != null) {
						trakingUtils.trackingEventAction_withoffer(
								Config.trackingmodel.StoreList_store_CancelSave,
								merchantid, merchantname, topic.Name + "_"
										+ topic.ID);
					}

					ToastUtils.showToast(context, "Store unfaved");
					notifyDataSetChanged();
				}
			} else {
				// An empty userid here is treated as not signed in.
				final SharedPreferences sp2 = context.getSharedPreferences(
						"username", Context.MODE_APPEND);
				String hasNoticeFavorite = sp2.getString("hasNoticeFavorite",
						"");
				final String userid = sp2.getString("userid", "");
				preferences = context.getSharedPreferences("count44",
						Context.MODE_WORLD_READABLE);
				// the sign-in prompt is only shown on the first fav
				int count = preferences.getInt("count44", 0);
				// On the first favorite, the sign-in dialog is shown only to users who are not
				// signed in. The dialog does not block, so the save below runs whether or not the
				// user signs in.
				if (count <= 0) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("count44", ++count);
					editor.commit();

					if (userid.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Save Store");
						builder.setMessage("Sign in to sync your favorites to the cloud.");
						builder.setNegativeButton("Not now",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						builder.setPositiveButton("Sign in",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Sign in records hasNoticeFavorite as "true" before
										// opening LoginActivity.
										SharedPreferences.Editor editor = sp2.edit();
										editor.putString("hasNoticeFavorite",
												"true");
										editor.commit();
										Utils.startActivity(context,
												LoginActivity.class);
										dialog.dismiss();
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}

					// Appending "".trim() (an empty string) turns the millisecond time into a
					// String, so 12345 becomes "12345".
					collectCategories.outTimeDate = System.currentTimeMillis()
							+ "".trim();
					// If db.save throws, the outer catch skips the server sync, tracking, toast
					// and refresh.
					db.save(collectCategories);
					netDataContronl.saveOrDelete(collectCategories.dealID,
							"merchant", "add", btn_jifen);

					if (currentPage.equals("Catlist") && Config.trackingmodel != null) {
						trakingUtils.trackingEventAction_withoffer(
								Config.trackingmodel.StoreList_store_save,
								merchantid, merchantname, topic.Name + "_"
										+ topic.ID);
					}

					ToastUtils.showToast(context, "Store faved!");
					notifyDataSetChanged();
				} else {
					// Every favorite after the first is saved the same way, with no sign-in
					// prompt.
					collectCategories.outTimeDate = System.currentTimeMillis()
							+ "".trim();
					db.save(collectCategories);
					netDataContronl.saveOrDelete(collectCategories.dealID,
							"merchant", "add", btn_jifen);

					if (currentPage.equals("Catlist") && Config.trackingmodel != null) {
						trakingUtils.trackingEventAction_withoffer(
								Config.trackingmodel.StoreList_store_save,
								merchantid, merchantname, topic.Name + "_"
										+ topic.ID);
					}

					ToastUtils.showToast(context, "Store faved!");

					notifyDataSetChanged();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is reassigned to the count33 or the count44 preferences file on each toggle.
	 */
	public SharedPreferences preferences;

	class StoreIconOnclick implements View.OnClickListener {

		public int position;
		public ImageView image;

		public StoreIconOnclick(int position, ImageView image) {
			this.position = position;
			this.image = image;
		}

		@Override
		public void onClick(View arg0) {

			// Putting the constant first means a null USERSTATUS falls through to the toggle
			// instead of throwing.
			if ("ReadOnly".equals(Config.USERSTATUS)) {
				Toast toast = Toast.makeText(
						context,
						context.getResources().getString(
								R.string.user_readonly),
						300);
				toast.show();
			} else {
				// The position captured at bind time selects the store from the current list.
				StoreModel topic = lstDate.get(position);
				updateCollectList(topic, image);
			}
		}

	}
}
