/*
 * Backs a ranked list of coupons, building one row per coupon with its title, store, rank number,
 * expiry text, optional code and expandable details. Each row's save toggle keeps the local xUtils
 * database and the server in step through NetDataContronl, and shows one-time dialogs whose
 * first-use state lives in SharedPreferences counters. The shared fields index and hashMap record
 * which row is expanded and which rows are selected. Click handlers change them and call
 * notifyDataSetChanged, so the next getView pass draws the new state. Shop and code clicks copy
 * the coupon code to the clipboard and open the offer link.
 */
package com.cydanix.adapter;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.GetCodes;
import com.cydanix.LoginActivity;
import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.SaveCouponsActivity_tab_sort;
import com.cydanix.config.Config;
import com.cydanix.fragments.SaveCouponTabFragment;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;

public class TrendigAdpter extends LoadImageBaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<Coupon> lstDate;
	public SharedPreferences preferences;
	public StoreModel storeModel;
	/**
	 * Keyed by coupon ID; holds selection flags that the row click toggles while
	 * SaveCouponTabFragment.hasLongClick is set.
	 */
	public HashMap<String, StoreModel> maps = new HashMap<String, StoreModel>();
	/**
	 * When true, a save toggle also asks the hosting SaveCouponsActivity_tab_sort to remove the
	 * coupon from its saved tab.
	 */
	public boolean isSaveTab = false;
	public boolean isDay = false;
	public TrakingUtils trakingUtils;
	/**
	 * Set to the expandable toggle layout of the first row ever built, and never replaced after
	 * that.
	 */
	public View view = null;
	public String currentPage;
	/**
	 * Position of the single expanded row, or -1 when no row is expanded.
	 */
	public int index = -1;
	public HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
	DbUtils db;
	SharedpreferenceUtils sharedpreferenceUtils;
	NetDataContronl netDataContronl;
	public String userId;
	/**
	 * Non-null only when the constructor's context is a SaveCouponsActivity_tab_sort.
	 */
	SaveCouponsActivity_tab_sort saveCouponsActivity_tab_sort;

	public TrendigAdpter(Context activity, List<Coupon> lists, String pageName) {
		this.lstDate = lists;
		context = activity;
		db = DbUtils.create(activity);
		currentPage = pageName;
		trakingUtils = new TrakingUtils(context);
		netDataContronl = new NetDataContronl(activity);
		if (activity instanceof SaveCouponsActivity_tab_sort) {
			saveCouponsActivity_tab_sort = (SaveCouponsActivity_tab_sort) activity;
		}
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
	public View getView(final int arg0, View convertView, ViewGroup arg2) {
		final Coupon coupon = lstDate.get(arg0);

		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.mylike_item, null);

		final Holder holder = new Holder();

		holder.title = (TextView) view.findViewById(R.id.title);
		holder.save_textview = (TextView) view.findViewById(R.id.save_textview);
		holder.number_icon = (Button) view.findViewById(R.id.number_icon);
		holder.openimg = (ImageView) view.findViewById(R.id.openimg);
		holder.dislike_btn = (ImageView) view.findViewById(R.id.dislike_btn);
		holder.store_name = (TextView) view.findViewById(R.id.store_name);
		holder.item = (RelativeLayout) view
				.findViewById(R.id.expandable_toggle_button);
		holder.up_layout = (RelativeLayout) view.findViewById(R.id.up_layout);
		holder.top_item = (RelativeLayout) view.findViewById(R.id.top_item);
		holder.getcodetitle = (TextView) view.findViewById(R.id.show_code_text);
		holder.front = (LinearLayout) view.findViewById(R.id.front_click);
		holder.list_block_down_linear = (LinearLayout) view
				.findViewById(R.id.list_block_down_linear);
		holder.expandable = (RelativeLayout) view
				.findViewById(R.id.expandable);
		holder.go_btn_text = (TextView) view.findViewById(R.id.go_btn_text);
		holder.use_text = (TextView) view.findViewById(R.id.use_text);
		holder.remark = (TextView) view.findViewById(R.id.details_text_content);
		holder.exp_time_text = (TextView) view
				.findViewById(R.id.restrict_text_content);
		holder.detail_text = (TextView) view.findViewById(R.id.details_text);
		holder.restrict_text = (TextView) view.findViewById(R.id.restrict_text);
		holder.stoe_image = (ImageView) view.findViewById(R.id.store_logo);
		holder.save_lyout = (RelativeLayout) view.findViewById(R.id.save_lyout);
		holder.save_icon = (ImageView) view.findViewById(R.id.save_icon);
		holder.go_shopping_icon = (RelativeLayout) view.findViewById(R.id.go_shopping_icon);
		holder.new_icon_framelyout = (FrameLayout) view.findViewById(R.id.new_icon_framelyout);
		holder.new_icon = (TextView) view.findViewById(R.id.new_icon);
		holder.show_code_layout = (RelativeLayout) view.findViewById(R.id.show_code_layout);

		holder.dislike_btn.setVisibility(View.GONE);
		holder.list_block_down_linear.setGravity(Gravity.CENTER_HORIZONTAL);
		holder.number_icon.setVisibility(View.VISIBLE);
		// The rank shown is one-based: the coupon at position 0 gets "1", position 4 gets "5".
		holder.number_icon.setText(arg0 + 1+"");
		// The whole details block is hidden only when both Restrict and Remark are empty. If
		// either one has text, the block stays and the individual lines below decide what is
		// visible.
		if ("".equals(coupon.Restrict) && "".equals(coupon.Remark)) {
			holder.list_block_down_linear.setVisibility(View.GONE);
		}
		// With an empty Restrict, both the restriction text and its label are hidden. Any other
		// value shows both.
		if (coupon.Restrict.equals("") && coupon.Restrict.length() <= 1) {
			holder.exp_time_text.setText("" + coupon.Restrict);
			holder.exp_time_text.setVisibility(View.GONE);
			holder.restrict_text.setVisibility(View.GONE);
		} else {
			holder.exp_time_text.setText("" + coupon.Restrict);
			holder.exp_time_text.setVisibility(View.VISIBLE);
			holder.restrict_text.setVisibility(View.VISIBLE);
		}

		view.setTag(holder);

		if (this.view == null) {
			this.view = holder.item;
		}

		// Only the row whose position equals index can be expanded, and only if it has a Remark.
		// An expanded row shows the up arrow.
		if (index == arg0) {
			if ("".equals(coupon.Remark)) {
				holder.expandable.setVisibility(View.GONE);
			} else {
				holder.openimg.setImageResource(R.drawable.tap_arrow_up);
				holder.expandable.setVisibility(View.VISIBLE);
			}
		} else {
			holder.expandable.setVisibility(View.GONE);
		}

		// An all-zero date means there is no expiry, so the line shows a single space instead of a
		// date.
		if (coupon.ExpireTime.contains("0000-00-00")) {
			holder.use_text.setText(" ");
		} else {
			// When Utils.getDistance reports "will", the row shows a red "Expires tomorrow".
			// Otherwise it shows the date from Utils.changeDate.
			if (Utils.getDistance(coupon.ExpireTime, coupon.StartTime).equals("will")){
				holder.use_text.setVisibility(View.VISIBLE);
				holder.use_text.setText("Expires tomorrow");
				holder.use_text.setTextColor(context.getResources().getColor(R.color.red));
			} else{
				String expireTime = coupon.ExpireTime;
				holder.use_text.setTextColor(context.getResources().getColor(R.color.extime));
				expireTime=Utils.changeDate(expireTime);
				// Only the first ten characters of the formatted date are kept. A longer string
				// loses everything after its tenth character.
				if (expireTime.length()>10){
					expireTime = expireTime.substring(0,10);
				}
				holder.use_text.setText("Expires "+expireTime);
			}
			holder.use_text.setVisibility(View.VISIBLE);
		}
		if (coupon.Remark.equals("") && coupon.Remark.length() <= 1) {
			holder.remark.setText("" + coupon.Remark);
			holder.remark.setVisibility(View.GONE);
		} else {
			holder.remark.setText("" + coupon.Remark);
			holder.remark.setVisibility(View.VISIBLE);
		}

		holder.title.setText("" + coupon.Title);

		Coupon coupons = null;
		try {
			// A coupon counts as saved when the local database holds a Coupon with the same ID. A
			// database error leaves it as unsaved.
			coupons = db.findById(Coupon.class, coupon.ID);
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (coupons == null) {
			holder.save_icon.setImageResource(R.drawable.merchant_detail_save);
			holder.save_textview.setText("Save");
		} else {
			holder.save_icon.setImageResource(R.drawable.merchant_detail_saved);
			holder.save_textview.setText("Saved");
		}


		LogUtils.i("seasonal" + coupon.seasonal);

		holder.store_name.setText("" + coupon.StoreName);
		holder.store_name.setVisibility(View.VISIBLE);

		// With no Remark there is nothing to expand, so the arrow is hidden.
		if ("".equals(coupon.Remark)) {
			holder.openimg.setVisibility(View.GONE);
		}

		LogUtils.e("====code=====" + coupon.Code);
		// Fills in the code area and the shop button label. It also attaches the copy-on-click
		// handler when the coupon has a code.
		valiOut(coupon.Code, coupon.Type, holder.go_btn_text,
				holder.go_shopping_icon, holder.getcodetitle,holder.show_code_layout,coupon);

		holder.save_lyout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The user name decides only whether the first-save dialog offers sign-in. An
				// empty value means no one is signed in.
				SharedPreferences sp = context.getSharedPreferences("username",
						Context.MODE_APPEND);
				userId = sp.getString("userName", "");


				final Coupon collectCoupons = coupon;
				Coupon coupons = null;
				Config.currentActivityName = "youmaylike";

				try {
					coupons = db.findById(Coupon.class, collectCoupons.ID);
				} catch (DbException e) {
					e.printStackTrace();
				}

				// Already saved, so this click unsaves. The "count11" counter makes only the first
				// unsave in the app's lifetime ask for confirmation.
				if (coupons != null) {
					preferences = context.getSharedPreferences("count11",
							Context.MODE_WORLD_READABLE);
					int counts = preferences.getInt("count11", 0);
					// Only the first unsave asks for confirmation
					if (counts <=0) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("count11", ++counts);
						editor.commit();

						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Unsave Offer");
						builder.setMessage("Your expiration date reminders will be cancelled. Are you sure you want to unsave?");

						builder.setNegativeButton("Keep",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface	dialog,
									int which) {
								dialog.dismiss();
							}
						});

						builder.setPositiveButton("Unsave",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface	dialog,
									int which) {

								// Only the "Unsave" button removes the coupon, first on the server
								// and then in the local database. CollectCoupons.insertDelete then
								// records the removed ID.
								netDataContronl.saveOrDelete(coupon.ID,"coupon", "delete", null);
								try {
									db.delete(coupon);
									if(Config.trackingmodel != null){
										trakingUtils.pageEventAction22(Config.trackingmodel.trending_offer_CancelSave, coupon.ID);
									}

								} catch (DbException e) {
									e.printStackTrace();
								}
								ToastUtils.showToast(context, "Offer unsaved! ");
								LogUtils.i("Has been removed from saved coupons");
								CollectCoupons.insertDelete(coupon.ID, db);

								// Redraws so this row's icon and label switch back to "Save".
								TrendigAdpter.this.notifyDataSetChanged();
								dialog.dismiss();
							}
						});
						builder.create().show();

					} else {

						// After the first unsave, removal happens at once with no dialog, in the
						// same steps as the confirmed path.
						netDataContronl.saveOrDelete(collectCoupons.ID,	"coupon", "delete", null);
						try {
							db.delete(collectCoupons);
							if(Config.trackingmodel != null){
								trakingUtils.pageEventAction22(Config.trackingmodel.trending_offer_CancelSave, collectCoupons.ID);
							}

						} catch (DbException e) {
							e.printStackTrace();
						}
						LogUtils.i("Has been removed from saved coupons");
						CollectCoupons.insertDelete(collectCoupons.ID, db);

						TrendigAdpter.this.notifyDataSetChanged();
						ToastUtils.showToast(context, "Offer unsaved! ");
					}

				} else {

					// Not yet saved, so this click saves. The "count1" counter makes the first
					// save different: it shows the toast, and shows a sign-in dialog if no user
					// name is stored.
					preferences = context.getSharedPreferences("count1",
							Context.MODE_WORLD_READABLE);
					int count = preferences.getInt("count1", 0);
					// Only the first save shows the sign-in hint and the toast
					if (count <=0) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("count1", ++count);
						editor.commit();

						// The sign-in dialog only informs the user. The save below runs whether or
						// not anyone signs in.
						if (userId.equals("")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Save Offer");

							builder.setMessage("Sign in to save your favorite offer and get expiration date reminders.");

							builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							});

							builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Utils.startActivity(context, LoginActivity.class);
									dialog.dismiss();
								}
							});

							builder.create().show();
						}

						if(Config.trackingmodel != null){
							trakingUtils.pageEventAction22(Config.trackingmodel.trending_offer_save, collectCoupons.ID);
						}

						netDataContronl.saveOrDelete(collectCoupons.ID,	"coupon", "add", null);
						// Before the coupon is stored, it is stamped with the current time in
						// milliseconds as a string.
						collectCoupons.outTimeDate = System.currentTimeMillis() + "";
						collectCoupons.outTimeDate = collectCoupons.outTimeDate.trim();
						try {
							db.save(collectCoupons);
						} catch (DbException e) {
							e.printStackTrace();
						}
						ToastUtils.showToast(context, "Offer saved! ");
						LogUtils.i("Has been added to saved coupons.");

					} else {

						// Later saves run the same tracking, server call and database save, but
						// without a toast or dialog.
						if(Config.trackingmodel != null){
							trakingUtils.pageEventAction22(Config.trackingmodel.trending_offer_save, collectCoupons.ID);
						}

						netDataContronl.saveOrDelete(collectCoupons.ID,	"coupon", "add", null);
						collectCoupons.outTimeDate = System.currentTimeMillis() + "";
						collectCoupons.outTimeDate = collectCoupons.outTimeDate.trim();
						try {
							db.save(collectCoupons);
						} catch (DbException e) {
							e.printStackTrace();
						}
						LogUtils.i("Has been added to saved coupons.");

					}
				}

				// This runs right after the click, before any unsave dialog is answered. On the
				// saved tab it needs saveCouponsActivity_tab_sort, which the constructor sets only
				// for that activity.
				if (!isSaveTab) {
					notifyDataSetChanged();
				} else {

					saveCouponsActivity_tab_sort.removeFromSavedTab(collectCoupons);

					Log.i("","saveCouponsActivity_tab_sort: "+saveCouponsActivity_tab_sort.saved_type);
					Log.i("","saveCouponsActivity_tab_sort: "+saveCouponsActivity_tab_sort.activelist.size());
					notifyDataSetChanged();
				}

			}
		});

		holder.go_shopping_icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Config.currentActivityName = "trendig";
				Config.isbanner = "yes";
				if(Config.trackingmodel != null){
					trakingUtils.pageEventAction22(Config.trackingmodel.trending_offer_shop, coupon.ID);
				}

				// Nothing happens unless the coupon has a non-empty outbound URL. Tracking has
				// already been sent by then.
				if (coupon.outurl != null && !coupon.outurl.equals("")) {

					if (!coupon.Code.equals("")) {

						// Build.VERSION.SDK above 11 uses the content clipboard. Older levels fall
						// back to the text clipboard. Either way, the code is copied before the
						// link opens.
						if(getAndroidSDKVersion() > 11){
							ClipboardManager clip = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							if (clip != null) {
								clip.setText(coupon.Code + "");
							}
						}else{
							android.text.ClipboardManager clip = (android.text.ClipboardManager)
									context.getSystemService(Context.CLIPBOARD_SERVICE);
							if (clip != null) {
								clip.setText(coupon.Code + "");
							}
						}
					}

					LogUtils.e("出站链接：" + coupon.outurl);

					// If Config.browser is "external", or the stored out setting is "out_safi",
					// the link opens through an ACTION_VIEW intent. Otherwise GetCodes opens with
					// the store ID, the coupon and the current time.
					if (Config.browser.equals("external")) {
						goUrl(coupon.outurl);
					} else {

						sharedpreferenceUtils = new SharedpreferenceUtils(context);
						Log.e("333", "333" + sharedpreferenceUtils.get_out_setting(context));
						if ("out_safi".equals(sharedpreferenceUtils.get_out_setting(context))) {
							goUrl(coupon.outurl);
						} else {
							Intent it = new Intent(context, GetCodes.class);
							it.putExtra("storeId", coupon.MerchantID);
							it.putExtra("coupon", coupon);
							it.putExtra("times",	Utils.getCurrentData()+"");
							context.startActivity(it);
						}
					}
				}
			}
		});

		holder.top_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				storeModel = new StoreModel();
				storeModel.ID = coupon.MerchantID;

				storeModel.Name = coupon.StoreName;
				storeModel.Logo = coupon.Logo;

				Config.currentActivityName = "store";

				if (!"".equals(coupon.Remark)) {

				}

				// In long-click mode a tap flips the coupon's selection flag. A selected coupon
				// becomes false, an unselected one becomes true, and an unseen ID becomes true.
				// Otherwise the tap expands or collapses the row.
				if (SaveCouponTabFragment.hasLongClick) {
					boolean isContains = hashMap
							.containsKey(coupon.ID);
					if (isContains) {
						boolean isContain = hashMap
								.get(coupon.ID);
						LogUtils.i("isContain:" + isContain);
						LogUtils.i("coupon ID " + coupon.ID);

						if (isContain) {

							hashMap.put(coupon.ID,
									"false".equals(("false")) ? false : true);
						} else {

							hashMap.put(coupon.ID,
									"true".equals(("true")));
						}
					} else {
						hashMap.put(coupon.ID,
								"true".equals(("true")));
					}
					notifyDataSetChanged();
				} else {
					// Tapping the expanded row collapses it back to -1. Tapping another row moves
					// index there, which collapses the old row on redraw. Only the expand case is
					// tracked.
					if (index == arg0) {
						index = -1;
					} else {
						index = arg0;
						if (Config.trackingmodel != null) {
							Log.e("11111",coupon.ID);
							Log.e("11111", storeModel.Name +storeModel.ID);
							trakingUtils.pageEventAction22(	Config.trackingmodel.trending_offer_expand, coupon.ID);
							LogUtils.i("55555store_" + storeModel.Name + "_"	+ storeModel.ID+coupon.ID);
						}

					}
					notifyDataSetChanged();
				}


			}
		});

		holder.top_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {

				// Returning false leaves the long press unconsumed, so other handlers still get
				// it.
				return false;
			}
		});


		holder.stoe_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the logo opens NewMerchant for the coupon's store. The bundle carries a
				// StoreModel built from the coupon's merchant fields.
				StoreModel currentStoreModel = new StoreModel();
				currentStoreModel.ID = coupon.MerchantID;
				currentStoreModel.Name = coupon.StoreName;
				currentStoreModel.Logo = coupon.Logo;

				Bundle bundle = new Bundle();
				bundle.putString("seasonal", "no");
				bundle.putSerializable("settop", "");
				Config.currentActivityName = "home";
				bundle.putSerializable("data", currentStoreModel);
				Utils.startActivity(context, NewMerchant.class, bundle);

			}
		});


		// Loads the store logo through the imageLoader and options inherited from
		// LoadImageBaseAdapter.
		imageLoader.displayImage(coupon.Logo, holder.stoe_image, options);


		return view;
	}

	/**
	 * Holds view references for one row. It is filled fresh on every getView call.
	 */
	static class Holder {
		TextView title, go_btn_text, remark, exp_time_text, save_textview, use_text;
		ImageView openimg, dislike_btn, stoe_image, save_icon;
		TextView store_name, restrict_text, new_icon, detail_text;
		RelativeLayout item, up_layout,expandable, top_item, go_shopping_icon, save_lyout, show_code_layout;
		FrameLayout new_icon_framelyout;
		Button code_btn, code_text, number_icon;
		LinearLayout front, list_block_down_linear;
		TextView getcodetitle;
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW, but only when "http" appears somewhere in
	 * it. A null URL or one without "http" is ignored.
	 */
	public void goUrl(String url) {
		if (url != null) {
			if (url.indexOf("http") >= 0) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
		}
	}

	/**
	 * The code area's visibility depends on the code argument, while the copy handler copies
	 * coupon.Code. getView passes coupon.Code for both, so they match. The button label depends
	 * only on coupon.Type.
	 */
	public void valiOut(final String code, String type,final TextView dealcode,
			final RelativeLayout leads_to_store, final TextView codeview,RelativeLayout show_code_layout,final Coupon coupon) {

		LogUtils.e("====code=====" + coupon.Code);
		// When there is a code, the code area shows it, and a tap copies the code, shows a toast
		// and sends a copy tracking event.
		if (!"".equals(code)) {
			codeview.setVisibility(View.VISIBLE);
			show_code_layout.setVisibility(View.VISIBLE);
			codeview.setText(code);

			show_code_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if(getAndroidSDKVersion() > 11){
						ClipboardManager clip = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText(coupon.Code + "");
						}
					}else{
						android.text.ClipboardManager clip = (android.text.ClipboardManager)
								context.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText(coupon.Code + "");
						}
					}

					ToastUtils.showToast(context, "Code has been copied.");

					if (Config.trackingmodel != null) {
						if(Config.trackingmodel != null){
							trakingUtils.pageEventAction22(Config.trackingmodel.trending_offer_copy, coupon.ID);
						}
					}
				}
			});
		}



		// An empty code hides both the code text and its layout, so the row offers only the shop
		// button.
		if (code.equals("")) {
			codeview.setVisibility(View.GONE);
			show_code_layout.setVisibility(View.GONE);
			final float scale = context.getResources().getDisplayMetrics().density;
			final int pixels = (int) (20 * scale + 0.5f);
		}

		// Type "2" labels the button "Redeem". Any other type, including null, gets "Shop".
		if ("2".equals(coupon.Type)){
			dealcode.setText("Redeem");
		}else {
			dealcode.setText("Shop");
		}
		
	}

	/**
	 * Parses the SDK level from the string Build.VERSION.SDK. If it does not parse, the method
	 * returns 0, which routes clipboard use to the older text clipboard.
	 */
	public int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }

}
