/*
 * Builds one expandable row per Coupon for a "you may like" offer list and wires up each row's
 * actions. getView inflates a new row on every call. It fills in the title, store, expiry and
 * remark text, looks up the local xUtils database to show Save or Saved, and hands code and button
 * setup to valiOut. Row clicks save or unsave the offer both locally and on the server, remove a
 * disliked offer and report it through dislikedata, open the offer link through goUrl or an in-app
 * screen, or expand the details. The index field and hashMap hold the shared row state, and each
 * change calls notifyDataSetChanged so every row is redrawn from that state.
 */
package com.cydanix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @文件说明：优惠码列表适配器
 */
public class MylikeAdapter extends LoadImageBaseAdapter {
	// 上下文文本和数据集合
	private Context context;
	/**
	 * Backing list held by reference, so the dislike handler's remove also shrinks the caller's
	 * list.
	 */
	private List<Coupon> lstDate;
	/**
	 * Local database opened in the constructor; a coupon counts as saved exactly when findById on
	 * its ID returns a row.
	 */
	DbUtils db;
	public String currentPage;
	public TrakingUtils trakingUtils;
	/**
	 * Holds the expand toggle of the first row ever drawn, because getView assigns it only while
	 * it is still null.
	 */
	public View view = null;
	private LayoutInflater inflater;
	/**
	 * Reassigned by the save handler to whichever counter file, "count11" or "count1", the click
	 * needs.
	 */
	public SharedPreferences preferences;
	NetDataContronl netDataContronl;
	/**
	 * Position of the single expanded row, with -1 meaning none; tapping row 3 sets 3 and tapping
	 * it again resets it to -1.
	 */
	public int index = -1;
	/**
	 * Overwritten with the position of the latest getView call.
	 */
	public int indexs = 1;
	public HashMap<String, StoreModel> maps = new HashMap<String, StoreModel>();
	/**
	 * When true, the save handler also asks saveCouponsActivity_tab_sort to drop the coupon from
	 * its saved tab before refreshing.
	 */
	public boolean isSaveTab = false;
	public boolean isDay = false;
	/**
	 * Selection flags keyed by coupon ID, toggled by top_item taps while
	 * SaveCouponTabFragment.hasLongClick is set; a missing key is treated as unselected, so the
	 * first tap stores true.
	 */
	public HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
	SaveCouponsActivity_tab_sort saveCouponsActivity_tab_sort;
	public StoreModel storeModel;
	/**
	 * Filled from the "userName" key in the save handler and from the "userid" key in dislikedata,
	 * so its value depends on which handler ran last.
	 */
	public String userId;
	SharedpreferenceUtils sharedpreferenceUtils;


	/**
	 * 适配器构造函数
	 */
	public MylikeAdapter(Context activity, List<Coupon> lists, String pageName) {
		// Each adapter gets its own database handle and its own tracking and network helpers built
		// from the same context.
		lstDate = lists;
		context = activity;
		db = DbUtils.create(activity);
		currentPage = pageName;
		trakingUtils = new TrakingUtils(context);
		netDataContronl = new NetDataContronl(activity);
		// The cast runs only when isSaveTab is already true, and it throws ClassCastException if
		// the context is a different activity.
		if (isSaveTab) {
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
		// The row position doubles as the item ID.
		return arg0;
	}

	/**
	 * Views found in one inflated row, gathered so the listeners below can reach them.
	 */
	static class Holder {
		TextView save_textview;
		TextView title; // 优惠券标题
		TextView store_name; // 商家名称
		ImageView dislike_btn;
		TextView remark; // 备注
		TextView exp_time_text;
		RelativeLayout up_layout;
		RelativeLayout item; // 优惠券详情展开列表
		RelativeLayout top_item;
		RelativeLayout expandable;
		TextView use_text;
		Button code_btn;
		LinearLayout list_block_down_linear;
		TextView go_btn_text;
		LinearLayout front;
		Button code_text;
		TextView getcodetitle;
		TextView detail_text;
		TextView restrict_text;
		ImageView stoe_image;
		ImageView openimg;
		ImageView save_icon;
		RelativeLayout save_lyout;
		RelativeLayout go_shopping_icon;
		FrameLayout new_icon_framelyout;
		TextView new_icon;
		RelativeLayout show_code_layout;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		Holder holder = null;

		// Position and coupon are final so the anonymous listeners can capture the values from the
		// moment this row was drawn.
		final int postion = arg0;
		final Coupon coupon = lstDate.get(arg0);
		indexs = postion;
		inflater = LayoutInflater.from(context);
		// convertView is ignored, so nothing carries over from recycled rows and every visible
		// state is rebuilt from the coupon, index and the database.
		View view = inflater.inflate(R.layout.mylike_item, null);
		holder = new Holder();
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.save_textview = (TextView) view.findViewById(R.id.save_textview);
		holder.dislike_btn = (ImageView) view.findViewById(R.id.dislike_btn);
		holder.store_name = (TextView) view.findViewById(R.id.store_name);
		holder.item = (RelativeLayout) view.findViewById(R.id.expandable_toggle_button);
		holder.up_layout = (RelativeLayout) view.findViewById(R.id.up_layout);
		holder.top_item = (RelativeLayout) view.findViewById(R.id.top_item);
		holder.getcodetitle = (TextView) view.findViewById(R.id.show_code_text);
		holder.front = (LinearLayout) view.findViewById(R.id.front_click);
		holder.list_block_down_linear = (LinearLayout) view.findViewById(R.id.list_block_down_linear);
		holder.expandable = (RelativeLayout) view.findViewById(R.id.expandable);
		holder.go_btn_text = (TextView) view.findViewById(R.id.go_btn_text);
		holder.use_text = (TextView) view.findViewById(R.id.use_text);
		holder.remark = (TextView) view.findViewById(R.id.details_text_content);
		holder.exp_time_text = (TextView) view.findViewById(R.id.restrict_text_content);
		holder.detail_text = (TextView) view.findViewById(R.id.details_text);
		holder.restrict_text = (TextView) view.findViewById(R.id.restrict_text);
		holder.stoe_image = (ImageView) view.findViewById(R.id.store_logo);
		holder.save_lyout = (RelativeLayout) view.findViewById(R.id.save_lyout);
		holder.openimg = (ImageView) view.findViewById(R.id.openimg);
		holder.save_icon = (ImageView) view.findViewById(R.id.save_icon);
		holder.go_shopping_icon = (RelativeLayout) view.findViewById(R.id.go_shopping_icon);
		holder.new_icon_framelyout = (FrameLayout) view.findViewById(R.id.new_icon_framelyout);
		holder.new_icon = (TextView) view.findViewById(R.id.new_icon);
		holder.show_code_layout = (RelativeLayout) view.findViewById(R.id.show_code_layout);

		holder.list_block_down_linear.setGravity(Gravity.CENTER_HORIZONTAL);
		// The whole details block is hidden only when both texts are empty; Restrict "" with
		// Remark "Min spend" keeps it visible.
		if ("".equals(coupon.Restrict) && "".equals(coupon.Remark)) {
			holder.list_block_down_linear.setVisibility(View.GONE);
		}
		// An empty Restrict hides both the restriction label and its text, and any other value
		// shows them.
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
		// this.view is the field, shadowed here by the local row view of the same name.
		if (this.view == null) {
			this.view = holder.item;
		}
		// A row opens only if it is the indexed one and has a remark; opening also turns the arrow
		// to point up.
		if (index == postion) {
			if ("".equals(coupon.Remark)) {
				holder.expandable.setVisibility(View.GONE);
			} else {
				holder.openimg.setImageResource(R.drawable.tap_arrow_up);
				holder.expandable.setVisibility(View.VISIBLE);
			}
		} else {
			holder.expandable.setVisibility(View.GONE);
		}

		// An expiry containing the all-zero date placeholder is shown as a blank instead of a
		// date.
		if (coupon.ExpireTime.contains("0000-00-00")) {
			holder.use_text.setText(" ");
		} else {
			// When Utils.getDistance reports "will", the text reads "Expires tomorrow" in red;
			// otherwise the date from Utils.changeDate is cut to its first 10 characters, so a
			// 16-character result keeps only the date part.
			if (Utils.getDistance(coupon.ExpireTime, coupon.StartTime).equals(
					"will")) {
				holder.use_text.setVisibility(View.VISIBLE);
				holder.use_text.setText("Expires tomorrow");
				holder.use_text.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				String expireTime = coupon.ExpireTime;
				holder.use_text.setTextColor(context.getResources().getColor(R.color.extime));
				expireTime = Utils.changeDate(expireTime);
				if (expireTime.length() > 10) {
					expireTime = expireTime.substring(0, 10);
				}
				holder.use_text.setText("Expires " + expireTime);
			}
			holder.use_text.setVisibility(View.VISIBLE);
		}

		// Without a remark there is nothing to expand, so the arrow is hidden.
		if ("".equals(coupon.Remark)) {
			holder.openimg.setVisibility(View.GONE);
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
		// Looked up again on every draw; if the query throws, coupons stays null and the row shows
		// "Save".
		try {
			coupons = db.findById(Coupon.class, coupon.ID);

		} catch (DbException e) {
			e.printStackTrace();
		}

		if (coupons == null) {
			holder.save_icon
					.setImageResource(R.drawable.merchant_detail_save);
			holder.save_textview.setText("Save");
		} else {
			holder.save_icon
					.setImageResource(R.drawable.merchant_detail_saved);
			holder.save_textview.setText("Saved");
		}
		LogUtils.i("seasonal" + coupon.seasonal);
		holder.store_name.setText("" + coupon.StoreName);

        LogUtils.e("====code=====" + coupon.Code);
		// The code area and the Shop/Redeem label are set up in valiOut.
		valiOut(coupon.Code, coupon.Type, holder.go_btn_text,holder.go_shopping_icon, holder.getcodetitle, holder.show_code_layout, coupon);

		holder.save_lyout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty stored name means no one is signed in, which later decides whether the
				// sign-in prompt appears.
				SharedPreferences sp = context.getSharedPreferences("username",Context.MODE_APPEND);
				userId = sp.getString("userName", "");
				Coupon collectCoupons = coupon;
				Coupon coupons = null;
				Config.currentActivityName = "youmaylike";
				try {
					// The saved state is re-read at click time instead of trusting the icon drawn
					// earlier.
					coupons = db.findById(Coupon.class, collectCoupons.ID);
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (coupons != null) {
					// The "count11" counter makes the confirmation dialog appear only on the first
					// unsave ever: count 0 shows the dialog and becomes 1, and from then on the
					// count is 1 and the offer is removed at once.
					preferences = context.getSharedPreferences("count11",Context.MODE_PRIVATE);
					int count = preferences.getInt("count11", 0);
					if (count <= 0) {
						SharedPreferences.Editor editor = preferences.edit();
						count++;
						editor.putInt("count11", count);
						editor.commit();
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("Unsave Offer");
						builder.setMessage("Your expiration date reminders will be cancelled. Are you sure you want to unsave?");
						builder.setNegativeButton("Keep",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
						builder.setPositiveButton("Unsave",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Confirming unsave deletes the offer on the server and in the
								// local table, records the deletion through
								// CollectCoupons.insertDelete, then redraws.
								netDataContronl.saveOrDelete(coupon.ID,"coupon", "delete", null);
								try {
									db.delete(coupon);
									if (Config.trackingmodel!=null){
										trakingUtils.pageEventAction22(Config.trackingmodel.youMayLike_offer_CancelSave,coupon.ID);
									}
								} catch (DbException e) {
									e.printStackTrace();
								}
								ToastUtils.showToast(context, R.string.offer_unsaved);
								LogUtils.i("Has been removed from saved coupons");
								CollectCoupons.insertDelete(coupon.ID,db);
								notifyDataSetChanged();
								dialog.dismiss();
							}
						});
						builder.create().show();
					}else{
						// Later unsaves run the same delete steps without asking.
						netDataContronl.saveOrDelete(collectCoupons.ID,"coupon", "delete", null);
						try {
							db.delete(collectCoupons);
							if (Config.trackingmodel!=null){
								trakingUtils.pageEventAction22(Config.trackingmodel.youMayLike_offer_CancelSave,collectCoupons.ID);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						LogUtils.i("Has been removed from saved coupons");
						CollectCoupons.insertDelete(collectCoupons.ID,db);
						notifyDataSetChanged();
                        ToastUtils.showToast(context,R.string.offer_unsaved);
					}
				} else {
					// The "count1" counter does the same for saves: only the very first save can
					// show the sign-in prompt, and only when userId is empty.
					preferences = context.getSharedPreferences("count1",Context.MODE_PRIVATE);
					int count = preferences.getInt("count1", 0);
					if (count <= 0) {
						SharedPreferences.Editor editor = preferences.edit();
						count++;
						editor.putInt("count1", count);
						editor.commit();
						if (userId.equals("")){
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("Save Offer");
							builder.setMessage("Sign in to save your favorite offer and get expiration date reminders.");
							builder.setNegativeButton("Not now",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									dialog.dismiss();
								}
							});
							builder.setPositiveButton("Sign in",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									Utils.startActivity(context,LoginActivity.class);
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
						// The save goes ahead right after the prompt is shown, whether or not the
						// user signs in.
						if (Config.trackingmodel!=null){
							trakingUtils.pageEventAction22(Config.trackingmodel.youMayLike_offer_save,collectCoupons.ID);
						}
						netDataContronl.saveOrDelete(collectCoupons.ID,"coupon", "add", null);
						// The save time in milliseconds is stored as text on the coupon before it
						// is written to the table.
						collectCoupons.outTimeDate=(System.currentTimeMillis()+"").trim();
						try {
							db.save(collectCoupons);
						} catch (DbException e) {
							e.printStackTrace();
						}
                        ToastUtils.showToast(context,R.string.offer_saved);
						LogUtils.i("Has been added to saved coupons.");
					}else{
						if (Config.trackingmodel!=null){
							trakingUtils.pageEventAction22(Config.trackingmodel.youMayLike_offer_save,collectCoupons.ID);
						}
						netDataContronl.saveOrDelete(collectCoupons.ID,"coupon", "add", null);
						collectCoupons.outTimeDate=(System.currentTimeMillis()+"").trim();
						try {
							db.save(collectCoupons);
						} catch (DbException e) {
							e.printStackTrace();
						}
						LogUtils.i("Has been added to saved coupons.");
					}
				}
				// Both branches redraw, so the Save/Saved label follows the new database state;
				// the saved-tab case first removes the coupon from that activity's list.
				if (!isSaveTab) {
					notifyDataSetChanged();
				} else {
					saveCouponsActivity_tab_sort.removeFromSavedTab(collectCoupons);
					Log.i("", "saveCouponsActivity_tab_sort: "+ saveCouponsActivity_tab_sort.saved_type);
					Log.i("", "saveCouponsActivity_tab_sort: "+ saveCouponsActivity_tab_sort.activelist.size());
					notifyDataSetChanged();
				}
			}
		});
		holder.dislike_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Config.trackingmodel!=null) {
					trakingUtils.pageEventAction22(Config.trackingmodel.youMayLike_offer_delete, coupon.ID);
				}
				// Removes by the position captured when this row was drawn, then redraws before
				// reporting the dislike to the server.
				lstDate.remove(postion);
				notifyDataSetChanged();
				dislikedata(coupon.MerchantID, coupon.ID);
			}
		});
		holder.go_shopping_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Config.currentActivityName="youmaylike";
				Config.isbanner="yes";
				if (Config.trackingmodel != null) {
					trakingUtils.pageEventAction22(Config.trackingmodel.youMayLike_offer_shop, coupon.ID);
				}
				// Shop does nothing unless the coupon has a non-empty outurl.
				boolean hasoutUrl = (coupon.outurl != null) && (!coupon.outurl.equals(""));
				if (hasoutUrl) {

					// A non-empty code is copied to the clipboard before leaving, using the newer
					// clipboard class above API 11 and the older one otherwise.
					if (!coupon.Code.equals("")) {
						if (getAndroidSDKVersion() > 11) {
							android.content.ClipboardManager clip = (android.content.ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							if (clip != null) {
								clip.setText(coupon.Code + "");
							}
						} else {
							android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							if (clip != null) {
								clip.setText(coupon.Code + "");
							}
						}
					}
					LogUtils.e("出站链接：" + coupon.outurl);
					// The external browser opens when Config.browser is "external" or the stored
					// out setting is "out_safi"; otherwise GetCodes opens with the store ID, the
					// coupon and the current time.
					if (Config.browser.equals("external")) {
						goUrl(coupon.outurl);
					} else {
						sharedpreferenceUtils=new SharedpreferenceUtils(context);
						Log.e("333", "333" + sharedpreferenceUtils.get_out_setting(context));
						if ("out_safi".equals(sharedpreferenceUtils.get_out_setting(context))){
							goUrl(coupon.outurl);
						}else{
							Intent it = new Intent(context, GetCodes.class);
							it.putExtra("storeId", coupon.MerchantID);
							it.putExtra("coupon", coupon);
							it.putExtra("times", Utils.getCurrentData() + "");
							context.startActivity(it);
						}
					}
				}
			}
		});
		holder.top_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 展开或收缩子列表
				storeModel = new StoreModel();
				storeModel.ID=coupon.MerchantID;
				storeModel.Name=coupon.StoreName;
				storeModel.Logo=coupon.Logo;
				Config.currentActivityName = "store";
				if ("".equals(coupon.Remark)) {


				} else {

				}
				// While long-click mode is on, a tap toggles this coupon's flag in hashMap instead
				// of expanding the row.
				if (SaveCouponTabFragment.hasLongClick) {
					boolean isContains = hashMap.containsKey(coupon.ID);
					if (isContains) {
						boolean isContain = hashMap.get(coupon.ID);
						LogUtils.i("isContain:" + isContain);
						LogUtils.i("coupon ID " + coupon.ID);
						if (isContain) {
							hashMap.put(coupon.ID, false);
						} else {
							hashMap.put(coupon.ID, true);
						}
					} else {
						hashMap.put(coupon.ID, true);
					}
					notifyDataSetChanged();

				} else {
					// Tapping the open row closes it and tapping any other row moves the expansion
					// there, and only opening is tracked.
					if (index == postion) {
						index = -1;

					} else {
						index = postion;
						if (Config.trackingmodel != null) {
							Log.e("11111", coupon.ID);
							Log.e("11111", storeModel.Name + storeModel.ID);
							trakingUtils.pageEventAction22(
									Config.trackingmodel.youMayLike_offer_expand,
									coupon.ID);
							LogUtils.i("55555store_" + storeModel.Name + "_" + storeModel.ID + coupon.ID);
						}
					}
					notifyDataSetChanged();
				}
			}
		});
		holder.top_item.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so other handlers may still
				// receive it.
				return false;
			}
		});
		holder.stoe_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo opens NewMerchant with this StoreModel under "data" and seasonal set to
				// "no".
				StoreModel mStoreModel = new StoreModel();
				mStoreModel.ID = coupon.MerchantID;
				mStoreModel.Name = coupon.StoreName;
				mStoreModel.Logo = coupon.Logo;
				Bundle bundle = new Bundle();
				bundle.putString("seasonal", "no");
				bundle.putSerializable("settop", "");
				Config.currentActivityName = "home";
				bundle.putSerializable("data", mStoreModel);
				Utils.startActivity(context, NewMerchant.class, bundle);
			}
		});
		// imageLoader and options come from LoadImageBaseAdapter.
		imageLoader.displayImage(coupon.Logo, holder.stoe_image, options);
		return view;
	}

	/**
	 * 有优惠码时显示优惠码区域并可点击复制，否则隐藏；
	 * 类型为2时按钮显示Redeem，否则显示Shop
	 * */
	public void valiOut(final String code, final String type, TextView dealcode,
			RelativeLayout shop_layout, TextView codeview,
			RelativeLayout show_code_layout, final Coupon coupon) {
		LogUtils.e("====code=====" + coupon.Code);
		// A non-empty code is shown, and tapping its area copies coupon.Code, shows a toast and
		// sends a tracking event; getView passes the same coupon, so code and coupon.Code match.
		if (!"".equals(code)) {
			codeview.setVisibility(View.VISIBLE);
			show_code_layout.setVisibility(View.VISIBLE);
			codeview.setText(code);
			show_code_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getAndroidSDKVersion() > 11) {
						android.content.ClipboardManager clip = (android.content.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText(coupon.Code + "");
						}
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText(coupon.Code + "");
						}

					}
					ToastUtils.showToast(context,R.string.coppycode);
					if (Config.trackingmodel != null) {
						if (Config.trackingmodel != null) {
							trakingUtils.pageEventAction22(
									Config.trackingmodel.youMayLike_offer_copy,
									coupon.ID);
						}

					}

				}
			});
		}
		// With no code, the code text and its layout are both hidden.
		if (code.equals("")) {
			codeview.setVisibility(View.GONE);
			show_code_layout.setVisibility(View.GONE);			
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float density = dm.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
			int boxHeight = (int) (20 * density + 0.5f);
		}
		// The label reads "Redeem" only for Type "2" and "Shop" for anything else; coupon.Type is
		// used here, which getView also passes as type.
		if ("2".equals(coupon.Type)) {
			dealcode.setText("Redeem");
		} else {
			dealcode.setText("Shop");
		}
	}
	

	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			// Build.VERSION.SDK is a string, and a non-numeric value leaves the result at 0, which
			// sends callers to the older clipboard class.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}

	/**
	 * 用浏览器打开链接
	 */
	public void goUrl(String outurl) {
		// The link is opened only if it is non-null and contains "http" somewhere; anything else
		// is silently ignored.
		if (outurl != null && outurl.contains("http")) {
			Uri uri = Uri.parse(outurl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		}
	}

	/**
	 * 调用不喜欢接口
	 */
	public void dislikedata(String storeid,String couponid){
		// Reads "userid" from the "username" preferences, giving an empty string when it is
		// absent.
		userId = context.getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		Log.e("tttttttt","ttt:userid:"+userId+"couponid:"+couponid+"storeid:"+storeid);
		// POST form with the setnotlike action, the user, coupon and store IDs, and the app's UID
		// and SID.
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "setnotlike");
        params.addBodyParameter("userid", userId);
        params.addBodyParameter("couponid",couponid);
        params.addBodyParameter("storeid",storeid);
        params.addBodyParameter("uid", Config.UID);
        params.addBodyParameter("sid", Config.SID);
		// Start time for the timing figures that dataNetWorkLoad records in both callbacks.
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://partner.example/mobile/mobile_v18.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						// Success is logged as status "1" with the response length and the elapsed
						// time.
						trakingUtils.dataNetWorkLoad("setnotlike", starttime + "", responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");
                        try {
                            JSONObject jb = new JSONObject(responseInfo.result);
                            String result = jb.getString("result");
                            // Any result other than "success" shows the invalid-operation toast,
                            // while JSON that cannot be parsed is only printed.
                            if (!result.equals("success")) {
                                ToastUtils.showToast(context, R.string.Invalid_operation);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
						// Failure is logged as status "0" with the error message; the row already
						// removed from the list is not restored.
						trakingUtils.dataNetWorkLoad("setnotlike", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);
                    }
                });
	}

}
