/*
 * Backs a scrolling list of coupons with shared click handling: each inner listener keeps a row
 * position, reads the coupon at that position from list when clicked, and then opens a store page,
 * expands a row, toggles a selection mark, copies a code and opens its link, shares, saves or
 * unsaves in the local database, starts comment or report screens, emails the coupon, or votes.
 * Voting keeps the IDs voted through this adapter in list_ids and posts each change to the coupon
 * service, while getWorkCount fetches a vote total into a button. The coupon and storeModel fields
 * are shared by the listeners, so tracking in some handlers reads whatever store the last store or
 * expand click set. The four adapter overrides return fixed empty values.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.CommitActivity;
import com.cydanix.GetCodes;
import com.cydanix.LoginActivity;
import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.SaveCouponsActivity_tab_sort;
import com.cydanix.SendReportActivity;
import com.cydanix.config.Config;
import com.cydanix.fragments.SaveCouponTabFragment;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.FeederrorUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCouponBaseAdpter extends BaseAdapter {
	protected LayoutInflater inflater = null;
	/**
	 * Coupons shown by the list; listeners index into it by their captured position, so removing
	 * an item shifts the coupon every later position refers to.
	 */
	public List<Coupon> list = null;
	/**
	 * When true, vote count changes are written back to the database and unsaved coupons are
	 * removed from list.
	 */
	public boolean isSaveTab = false;
	/**
	 * Coupon IDs voted on through sayWorkClick; getWorkState searches it to decide whether a click
	 * adds or cancels a vote.
	 */
	protected List<String> list_ids = new ArrayList<String>();
	/**
	 * Position of the one expanded row, or -1 when none is expanded; OpenCellOnclick toggles it.
	 */
	public int index = -1; // 指定的位置
	/**
	 * Keyed by coupon ID; in long-click mode true marks a row as selected, and deselecting stores
	 * false instead of removing the key.
	 */
	public HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();// 标记选择哪些item
	protected Context mContext;
	protected DbUtils db;
	/**
	 * Last coupon read by a click listener; each handler overwrites it before use.
	 */
	public Coupon coupon;
	public String pageName;
	public boolean isDay;
	/**
	 * Starts as a fresh model and is replaced only by GoStoreOnclick and OpenCellOnclick; vote,
	 * comment and report tracking read its Name and ID, so those events carry the store of the
	 * last such click.
	 */
	public StoreModel storeModel;
	public TrakingUtils trakingUtils;
	protected NetDataContronl netDataContronl;
	public SharedPreferences preferences;
	/**
	 * Holds the remembered email address used to prefill and update the send-email dialog.
	 */
	SharedpreferenceUtils sha;
	 SharedpreferenceUtils sharedpreferenceUtils;
	 Dialog noticeDialog;
	 /**
	  * dlg and sendemail_edit are set by showSendEmailDialog and read by sendEmail, so sendEmail
	  * needs that dialog to have been opened first.
	  */
	 AlertDialog dlg;
	 EditText sendemail_edit;
	 Button send_cancel_btn, send_btn;
	/**
	 * Shown by sendEmail and dismissed by either of its request callbacks.
	 */
	ProgressDialog progressDialog;
	SaveCouponsActivity_tab_sort  saveCouponsActivity_tab_sort;
	ListView listview ;
	/**
	 * Keeps the activity as mContext for starting activities and building dialogs, opens the
	 * xUtils database for it, and creates the tracking, network and preference helpers the
	 * listeners use.
	 */
	public SaveCouponBaseAdpter(Activity activity,List<Coupon> lists,ListView listview,boolean isSaveTab,String pageName,boolean isDay) {
		if (this.inflater != null) {
			this.inflater = activity.getLayoutInflater();
		}
		this.list = lists;
		this.listview= listview;
		this.mContext = activity;
		db = DbUtils.create(activity);
		this.isSaveTab = isSaveTab;
		this.pageName = pageName;
		this.isDay = isDay;
		storeModel = new StoreModel();
		trakingUtils = new TrakingUtils(activity);
		netDataContronl = new NetDataContronl(activity);
		sha = new SharedpreferenceUtils(activity);
	}

	/**
	 * Returns a fixed value; no row count is taken from list here.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	/**
	 * Parses the string form of the platform API level; a non-numeric value leaves 0. OutOnclick
	 * compares the result against 11 to choose a clipboard class.
	 */
	public int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }
	// 打开网页
		public void goUrl(String url) {
			// Only strings containing "http" anywhere are opened in a viewer activity; null or any
			// other string is ignored without notice.
			if ((url == null) || (url.contains("http") == false)) {
			} else {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(it);
			}
		}
		
		// 分享
		public void share(Coupon coupon) {
			// Sends the coupon as text through the system chooser titled with the coupon title;
			// the subject is "StoreName:Title".
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/html");
			it.putExtra(Intent.EXTRA_SUBJECT, coupon.StoreName + ":"+ coupon.Title);
			// The Code line is added only for a non-empty code; null fields are concatenated as
			// the text "null".
			if (coupon.Code != null && !coupon.Code.equals("")) {
				it.putExtra(Intent.EXTRA_TEXT, coupon.StoreName + ":" + coupon.Title + "\n"+"Code:"+coupon.Code+"\n"+"Click shop:"+coupon.DstUrl+"\n"+coupon.outurl+"\n");
			} else {
				it.putExtra(Intent.EXTRA_TEXT, coupon.StoreName + ":" + coupon.Title + "\n"+"Click shop:"+coupon.DstUrl+"\n"+coupon.outurl);
			}
			mContext.startActivity(Intent.createChooser(it, coupon.Title));

		}
		
		/**
		 * Posts the getcouponpoll action for one coupon ID, then writes the returned count, padded
		 * with spaces, into the button and enables it on success and on failure alike; the start
		 * time feeds the tracking of request duration.
		 */
		public void getWorkCount(String ID,final Button work_btn ){
			final long starttime = Utils.getCurrentData();
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "getcouponpoll");
			params.addBodyParameter("cid", ID);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://partner.couponservice.example/mobile/mobile_v18.php", params, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
				       		// Success is tracked with the response length, elapsed time and status
				       		// "1".
				       		trakingUtils.dataNetWorkLoad("getcouponpoll",
									String.valueOf(starttime),
									String.valueOf(responseInfo.result.length()),
									String.valueOf(Utils.cutDiffer(starttime)), "1",
									"");
					
							// cnt stays empty when the response is not JSON or lacks "cnt"; any
							// value Utils.isNumeric rejects is shown as 0.
							String cnt = "";
							try {
								cnt = new JSONObject(responseInfo.result
										.toString()).getString("cnt");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							boolean isNumber = Utils.isNumeric(String.valueOf(cnt));
							if(isNumber){
								work_btn.setText(String.valueOf(cnt)+"         ");
								work_btn.setEnabled(true);
							}else{
								work_btn.setText("0"+"         ");
								work_btn.setEnabled(true);
							}
				
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						      
							// Failures are tracked under "pc" with status "0" and the error
							// message, then the button shows 0.
							trakingUtils.dataNetWorkLoad("pc",
									String.valueOf(starttime),
									"",
									String.valueOf(Utils.cutDiffer(starttime)), "0",
									msg);
						
							work_btn.setText("0"+"         ");
							work_btn.setEnabled(true);
						}
					});
		}
		
		/**
		 * Linear search of list_ids; id must be non-null because equals is called on it.
		 */
		public boolean getWorkState(String id) {
			boolean s = false;
			for (String list_id : list_ids) {
				if (id.equals(list_id)) {
					s = true;
					break;
				}
			}
			return s;
		}
		/**
		 * workState true means the coupon is already voted, so the click cancels; false adds a
		 * vote. Both branches change isworkcount by one, put the same coupon back at its position,
		 * persist it on the save tab, adjust the visible counter, swap the icon and post the
		 * change.
		 */
		public void sayWorkClick(boolean workState, ImageView work_btn,
				String ID,TextView textview, Coupon coupon, int position) {
			if (workState) {// 如果是取消操作
				list_ids.remove(ID);
				// isworkcount must be an integer string or Integer.valueOf throws; for example "5"
				// becomes "4".
				int workcount = Integer.valueOf(coupon.isworkcount);
				list.remove(position);
				coupon.isworkcount = String.valueOf(workcount - 1);
				if (isSaveTab) {
					try {
						db.update(coupon);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				list.add(position, coupon);
				// The counter text must hold an integer here; only the adding branch maps empty
				// text to 0.
				int count = Integer.valueOf(textview.getText().toString().trim());
				count=count-1;
				textview.setText(String.valueOf(count));
				// initSayWork gets the old state, so a cancelled vote shows the unvoted icon.
				initSayWork(workState, work_btn);
				// false asks sayWork to send cancelwork.
				sayWork(false, ID);
			} else {
				// Vote tracking fires only when adding, and labels the event with storeModel, not
				// with the clicked coupon's store.
				if (Config.trackingmodel != null) {
					trakingUtils.pageEventAction2(
							Config.trackingmodel.offer_like,
							storeModel.Name+ "_"+ storeModel.ID, "no");
				}
				list_ids.add(ID);
				list.remove(position);
				int workcount = Integer.valueOf(coupon.isworkcount);
				coupon.isworkcount = String.valueOf(workcount + 1);
				if (isSaveTab) {
					try {
						db.update(coupon);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				list.add(position, coupon);
				initSayWork(workState, work_btn);
				sayWork(true, ID);
				// Empty counter text counts as 0, so "" becomes "1" after the vote.
				String textCount = textview.getText().toString().trim();
				if(textview.getText().toString().trim().equals("")){
					textCount = "0";
				}
				int count = Integer.valueOf(textCount);
				count= count+1;
				textview.setText(String.valueOf(count));
			}
		}

		/**
		 * Picks the icon from the state before the click: true shows the unvoted image, false the
		 * voted one.
		 */
		public void initSayWork(boolean workState, ImageView work_btn) {
			if (workState) {
				work_btn.setImageResource(R.drawable.vote);// 未选中的
			} else {
				work_btn.setImageResource(R.drawable.voted);// 选中的
			}
		}

		/**
		 * Posts the vote change with the user and session IDs from Config; the response is only
		 * logged and failures are ignored, so list_ids and the counters keep the local change
		 * either way.
		 */
		public void sayWork(boolean isCancel, String ID) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("couponid", ID);
			params.addBodyParameter("site", "csus");
			params.addBodyParameter("iswork", "1");
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("sid", Config.SID);
			// isCancel false sends cancelwork and true sends iswork; sayWorkClick passes true when
			// adding a vote.
			if (!isCancel) {
				params.addBodyParameter("action", "cancelwork");
			} else {
				params.addBodyParameter("action", "iswork");
			}

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://partner.couponservice.example/mobile/mobile_v18.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
		
		/**
		 * Shows the dialog before calling setContentView on its window, prefills the saved email,
		 * and clears FLAG_ALT_FOCUSABLE_IM so the custom EditText can bring up the soft keyboard
		 * inside an AlertDialog.
		 */
		public void showSendEmailDialog(int position) {
			final Coupon coupon = list.get(position);
			dlg = new AlertDialog.Builder(mContext).create();
			dlg.setCancelable(true);
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.layout_send_email_dialog);
			send_cancel_btn = (Button) window.findViewById(R.id.send_cancel_btn);
			sendemail_edit = (EditText) window.findViewById(R.id.sendemail_edit);
			send_btn = (Button) window.findViewById(R.id.send_btn);
			sendemail_edit.setText(sha.getFeedback(mContext));
	        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM); 
	          
			send_cancel_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
			send_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the coupon captured when the dialog opened, not the current contents of
					// list.
					sendEmail(coupon.ID);
				}
			});

		}

		/**
		 * Rejects an empty address, then one Utils.checkEmail refuses, before any request; the
		 * email dialog stays open after a failure so the user can retry.
		 */
		public void sendEmail(String cid) {
			final String email = sendemail_edit.getText().toString();
			if (email.equals("")) {
				ToastUtils.showToast(mContext, "Please put your email address.");
				return;
			}
			if (!Utils.checkEmail(email)) {
				ToastUtils.showToast(mContext, "Invalid Email");
				return;
			}
			// Indeterminate and not cancelable, so only the request callbacks close it.
			progressDialog = ProgressDialog.show(mContext, "",
					"Load...Please wait...", true, false);
			// Config.PUSH_ID must be non-null because trim is called on it.
			LogUtils.i("devicetoken:" + Config.PUSH_ID.trim() + "");
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "sendtome");
			params.addBodyParameter("cid", cid);
			params.addBodyParameter("email", "" + email);
			params.addBodyParameter("sid", "" + Config.SID);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://partner.couponservice.example/mobile/mobile_v18.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String msg;
							LogUtils.i("sendEmail:" + responseInfo.result+"");
							try {
								msg = new JSONObject(responseInfo.result
										.toString()).getString("msg");
								if (!msg.trim().equals("")) {
									ToastUtils.showToast(mContext,msg);
								}
								// The address is remembered only when the response parsed and
								// contained "msg".
								sha.saveFeedback(mContext, email);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
							// Closes the email dialog after a reply, whether or not a message was
							// shown.
							if (dlg != null && dlg.isShowing()) {
								dlg.dismiss();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							FeederrorUtils feederrorUtils = new FeederrorUtils(
									mContext);
							// Reports the failure with the error code, message and request action.
							feederrorUtils.feedtoerror(
									"InterfaceError",
									error.getExceptionCode()+":"+msg,"https://partner.couponservice.example/mobile/mobile_v18.php"+"action=sendtome");
							ToastUtils.showToast(mContext,"Please check your network.");
							progressDialog.dismiss();
						}
					});
		}

	// 跳往商家
	class GoStoreOnclick implements OnClickListener {
		public int position;

		public GoStoreOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Ignored while long-click selection mode is on, so taps in that mode only select.
			if (!SaveCouponTabFragment.hasLongClick) {
				LogUtils.i("ShareOnclick");
				// Logs the store from before this click, since storeModel is replaced below.
				LogUtils.i("55555store_" + storeModel.Name + "_"
						+ storeModel.ID);
				coupon = list.get(position);
				storeModel = new StoreModel();
				storeModel.ID = coupon.MerchantID;
				storeModel.Name = coupon.StoreName;
				storeModel.Logo = coupon.Logo;
				Bundle bundle = new Bundle();
				bundle.putString("seasonal", coupon.seasonal);
				bundle.putSerializable("settop", coupon.ID);
				// NewMerchant receives the coupon's seasonal flag, its ID under "settop" and a
				// StoreModel built from the coupon's merchant fields.
				bundle.putSerializable("data", storeModel);
				Utils.startActivity(mContext,
						NewMerchant.class, bundle);
			}
		}
	}

	// 打开大封面
	class OpenCellOnclick implements OnClickListener {
		public int position;
		public Coupon coupon;

		public OpenCellOnclick(int position) {
			this.position = position;
			// The coupon read here is replaced in onClick, which reads the current item at this
			// position.
			coupon = list.get(position);
		}

		@Override
		public void onClick(View v) {

			coupon = list.get(position);
			storeModel = new StoreModel();
			storeModel.ID = coupon.MerchantID;
			storeModel.Name = coupon.StoreName;
			storeModel.Logo = coupon.Logo;

			Config.currentActivityName = "me_SavedOffer";
			String remark = coupon.Remark;
			if ("".equals(remark)) {
			}
			// In selection mode the mark toggles: a missing ID becomes true, true becomes false,
			// false becomes true; the refresh redraws the marks.
			if (SaveCouponTabFragment.hasLongClick) {
				boolean isContains = hashMap.containsKey(coupon.ID);
				if (isContains) {
					boolean isContain = hashMap.get(coupon.ID);// 如果已经包含了
					LogUtils.i("isContain:" + isContain);
					LogUtils.i("coupon ID " + coupon.ID);
					if (isContain) {
						// 取消选择
						hashMap.put(coupon.ID, false);
					} else {
						// 选择此项
						hashMap.put(coupon.ID, true);
					}
				} else {
					hashMap.put(coupon.ID, true);
				}
				notifyDataSetChanged();
			} else {
				// Tapping the expanded row collapses it to -1; tapping another row moves the
				// expansion there, so one row at most is open, and only expanding is tracked.
				if (index == position) {
					index = -1;
				} else {
					index = position;

					if (Config.trackingmodel != null) {
						Log.e("11111", coupon.ID);
						Log.e("11111", storeModel.Name
								+ storeModel.ID);
						trakingUtils.pageEventAction2(
								Config.trackingmodel.me_SavedOffer_offer_expand,
								storeModel.Name + "_"
										+ storeModel.ID, coupon.ID);
						LogUtils.i("55555store_" + storeModel.Name + "_"
								+ storeModel.ID + coupon.ID);
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	// 出站链接
	class OutOnclick implements OnClickListener {
		public int position;

		public OutOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			LogUtils.i("ShareOnclick");
			coupon = list.get(position);
			LogUtils.i("55555store_" + coupon.StoreName + "_"
					+ coupon.MerchantID + coupon.ID);

			Config.currentActivityName = "me_SavedOffer";
			if (Config.trackingmodel != null) {
				trakingUtils.pageEventAction2(Config.trackingmodel.me_SavedOffer_offer_shop,
						coupon.StoreName + "_"
								+ coupon.MerchantID, coupon.ID);
			}
			// Without an outbound URL the click only logs and tracks.
			boolean hasoutUrl = (coupon.outurl != null) && (!coupon.outurl.equals(""));
			if (hasoutUrl) {
				// A non-empty code is copied to the clipboard before the link opens, so the user
				// can paste it on the store site.
				if (coupon.Code != null && !coupon.Code.equals("")) {
					// Level 12 and above use android.content.ClipboardManager; level 11 and below
					// use the older text class.
					if(getAndroidSDKVersion()>11){
						android.content.ClipboardManager clip = (android.content.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);// 获取剪切板管理服务
						if (clip != null)
						clip.setText(coupon.Code+""); // 把文本数据复制到剪切板
					}else{
						android.text.ClipboardManager clip = (android.text.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);// 获取剪切板管理服务
						if (clip != null)
						clip.setText(coupon.Code+""); // 把文本数据复制到剪切板
					}
				}
				LogUtils.e("出站链接：" + coupon.outurl);
				// Config.browser must be non-null; "external" opens the system browser, otherwise
				// the stored out setting "out_safi" also does, and any other setting opens
				// GetCodes with the store ID, coupon and click time.
				if (Config.browser.equals("external")) {
					goUrl(coupon.outurl); // 用外置浏览器打开
				} else {
					sharedpreferenceUtils = new SharedpreferenceUtils(mContext);
					Log.e("333", "333" + sharedpreferenceUtils.get_out_setting(mContext));
					if ("out_safi".equals(sharedpreferenceUtils.get_out_setting(mContext))) {
						goUrl(coupon.outurl);
					} else {
						Intent it = new Intent(mContext, GetCodes.class);
						it.putExtra("storeId", coupon.MerchantID);
						it.putExtra("coupon", coupon);
						it.putExtra("times",
								String.valueOf(Utils.getCurrentData()));
						mContext.startActivity(it);
					}
				}
			}
		}
	}

	// 分享 链接
	class ShareOnclick implements OnClickListener {
		public int position;

		public ShareOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			LogUtils.i("ShareOnclick");
			// Reads the coupon at click time so shifts in list are followed.
			coupon = list.get(position);

			share(coupon);

		}
	}

	// 收藏优惠券
	class CouponsOnclick implements OnClickListener {
		public int position;

		public CouponsOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			// Whether the coupon is saved is decided by a database lookup by ID, not by its
			// presence in list; a failed lookup is treated as not saved.
			final Coupon collectCoupons = list.get(position);
			// 判断是否已经保存
			Coupon coupons = null;
			Config.currentActivityName = "me_SavedOffer";
			try {
				coupons = db.findById(Coupon.class, collectCoupons.ID);
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			if (coupons != null) {// 已经保存过
				preferences = mContext.getSharedPreferences("count11",
						Context.MODE_WORLD_READABLE);
				// The count11 counter is bumped when the confirmation is shown, so only the first
				// unsave shows it; later unsaves run at once.
				int counts = preferences.getInt("count11", 0);
				if (counts <= 0) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("count11", ++counts);
					editor.commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("Unsave Offer");
					builder.setMessage("Your expiration date reminders will be cancelled. Are you sure you want to unsave?");
					builder.setNegativeButton("Keep",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();
								}
							});
					builder.setPositiveButton("Unsave",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming sends the delete to the server, deletes the local
									// row, and records the ID through CollectCoupons.insertDelete.
									netDataContronl
											.saveOrDelete(collectCoupons.ID,
													"coupon", "delete", null);
									try {
										db.delete(collectCoupons);
										if (Config.trackingmodel != null) {
											trakingUtils.pageEventAction2(
													Config.trackingmodel.store_offer_CancelSave,
													collectCoupons.StoreName
															+ "_"
															+ collectCoupons.MerchantID,
													collectCoupons.ID);
										}
									} catch (DbException e) {
										e.printStackTrace();
									}
									ToastUtils.showToast(mContext,
											"Offer unsaved! ");
									LogUtils.i("Has been removed from saved coupons");
									CollectCoupons.insertDelete(collectCoupons.ID, db);
									if (isSaveTab) {
										// List.remove(Object) drops the first element equal to
										// this coupon, and only on the save tab.
										list.remove(collectCoupons);
									}
									notifyDataSetChanged();
									dialog.dismiss();
								}
							});
					builder.create().show();
				} else {
					netDataContronl
							.saveOrDelete(collectCoupons.ID, "coupon",
									"delete", null);
					try {
						db.delete(collectCoupons);
						if (Config.trackingmodel != null) {
							trakingUtils
									.pageEventAction2(
											Config.trackingmodel.me_SavedOffer_offer_CancelSave,
											collectCoupons.StoreName
													+ "_"
													+ collectCoupons.MerchantID,
											collectCoupons.ID);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					LogUtils.i("Has been removed from saved coupons");
					CollectCoupons.insertDelete(collectCoupons.ID, db);
					if (isSaveTab) {
						list.remove(collectCoupons);
					}
					notifyDataSetChanged();
					ToastUtils.showToast(mContext,
							"Offer unsaved! ");
				}
			} else {
				// A separate counter, count1, limits the sign-in prompt to the first save.
				preferences = mContext.getSharedPreferences("count1",
						Context.MODE_WORLD_READABLE);
				int count = preferences.getInt("count1", 0);
				if (count <= 0) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("count1", ++count);
					editor.commit();
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext);
					builder.setTitle("Save Offer");
					builder.setMessage("Sign in to save your favorite offer and get expiration date reminders.");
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
									Utils.startActivity(mContext,
											LoginActivity.class);
									dialog.dismiss();
								}
							});
					// The dialog does not block, so the save below proceeds whatever button the
					// user picks.
					builder.create().show();

					netDataContronl.saveOrDelete(collectCoupons.ID,
							"coupon", "add", null);

					// outTimeDate is set to the current time in milliseconds as text before the
					// coupon is stored.
					collectCoupons.outTimeDate = String.valueOf(System
							.currentTimeMillis()).trim();
					try {
						db.save(collectCoupons);
					} catch (DbException e) {
						e.printStackTrace();
					}
					ToastUtils.showToast(mContext,
							"Offer saved! ");
					LogUtils.i("Has been added to saved coupons.");
				} else {
					netDataContronl.saveOrDelete(collectCoupons.ID,
							"coupon", "add", null);
					collectCoupons.outTimeDate = String.valueOf(System
							.currentTimeMillis()).trim();
					try {
						db.save(collectCoupons);
					} catch (DbException e) {
						e.printStackTrace();
					}
					LogUtils.i("Has been added to saved coupons.");
				}
			}
			if (!isSaveTab) {
				notifyDataSetChanged();
			} else {
				notifyDataSetChanged();
			}

		}
	}

	// 评论
	class CommitOnclick implements OnClickListener {
		public int position;

		public CommitOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.i("--------------", "hello");
			coupon = list.get(position);
			// Tracking uses storeModel, not the clicked coupon's store; CommitActivity receives
			// only the coupon ID as "cid".
			if (Config.trackingmodel != null) {
				trakingUtils
						.pageEventAction2(
								Config.trackingmodel.offer_comment,
										storeModel.Name + "_"
												+ storeModel.ID, coupon.ID);
				LogUtils.i("55555store_" + storeModel.Name + "_"
						+ storeModel.ID + coupon.ID);
			}
			Bundle bundle = new Bundle();
			bundle.putString("cid", coupon.ID);
			Utils.startActivity(mContext, CommitActivity.class,
					bundle);
		}
	}

	// 报告过期
	class ReportOnclick implements OnClickListener {
		public int position;

		public ReportOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Log.i("--------------", "hello");
			coupon = list.get(position);
			// The report screen gets the coupon ID, store name and merchant ID; tracking again
			// reads storeModel.
			if (Config.trackingmodel != null) {
				trakingUtils
						.pageEventAction2(Config.trackingmodel.offer_dislike,
								storeModel.Name
										+ "_" + storeModel.ID, coupon.ID);
				LogUtils.i("55555store_" + storeModel.Name + "_"
						+ storeModel.ID + coupon.ID);
			}
			Bundle bundle = new Bundle();
			bundle.putString("cid", coupon.ID);
			bundle.putString("storename", coupon.StoreName);
			bundle.putString("store_id", coupon.MerchantID);
			Utils.startActivity(mContext, SendReportActivity.class, bundle);
		}
	}

	class SendEmailOnclick implements OnClickListener {
		public int position;

		public SendEmailOnclick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Opens the email dialog for the coupon at this position.
			showSendEmailDialog(position);
		}
	}

	class SayWorkOnclick implements OnClickListener {
		public int position;
		public ImageView imageview;
		public TextView textView;

		public SayWorkOnclick(int position,final  ImageView imageview,final  TextView textView) {
			this.position = position;
			this.imageview = imageview;
			this.textView = textView;
		}

		@Override
		public void onClick(View v) {
			// Vote state comes from list_ids at click time, so repeated clicks alternate between
			// adding and cancelling.
			coupon = list.get(position);
			boolean workState = getWorkState(coupon.ID);
			sayWorkClick(workState, imageview, coupon.ID, textView,
					coupon, position);
		}
	}
	/**
	 * Caches the views of one row; it has no logic of its own.
	 */
	static class Holder {
		LinearLayout item, front;
		ImageView share_btn, save_coupons_btn;
		TextView used_text, exp_time_text, title, remark;
		Button coupon_icon;
	}

}
