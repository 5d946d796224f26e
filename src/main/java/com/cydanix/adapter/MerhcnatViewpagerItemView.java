/*
 * Shows one merchant's page inside a ViewPager as a FrameLayout, and handles the subscribe,
 * request and related-tag actions for it. setupViews must run first: it picks the content layout,
 * and in the coupon case it finds list_view. setData then attaches a MerchantBaseAdpter and an
 * optional header image to that list. Several calls read the first coupon's MerchantID or
 * StoreName, so setData must have run before them: load_tagstore_data, the send_btn click and
 * showSendEmailDialog. The subscribe path needs showSendEmailDialog before sendSubsribe, because
 * the email field and the dialog both come from it.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.model.TagStoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.FeederrorUtils;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerhcnatViewpagerItemView extends FrameLayout implements
		View.OnClickListener {
	DbUtils db;
	public boolean workState = true;
	View layout;
	ImageView topimg;
	ImageView bannerimg;
	TextView titlename;
	RelativeLayout barbody_barbody;
	Button save_btn, work_btn;
	Button dealcode;
	TextView dealexp;

	TextView description;
	MerchantBaseAdpter adpter;
	RelativeLayout tag_view_layout;
	LinearLayout tag_layout1, tag_layout2, tag_layout3, tag_layout4;
	TextView tag_btn1, tag_btn2, tag_btn3, tag_btn4;
	View footerview;
	TextView enter_text, enter_title;
	FileCacheUtils memorycache = new FileCacheUtils();
	ListView list_view;
	public TrakingUtils trakingUtils;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	ImageView bodyimg;
	String pagekey;
	int postion;
	Activity context;
	public ViewPager pager;
	View headView;
	RelativeLayout send_linear;
	EditText sendemail_edit;
	String merchantid;
	/**
	 * Coupon list given to setData; requests and tracking read only its first element.
	 */
	private ArrayList<Coupon> mObject;
	/**
	 * Set by setupViews; used in the request text, as the setrequire key and in tracking labels.
	 */
	String store_name, store_id;
	String DataSize;
	String Status;
	boolean isDay;
	NetDataContronl netDataContronl;
	ProgressDialog progressDialog;

	/**
	 * Only the exact string "yes" makes load_tagstore_data send type=tag; null or any other value
	 * sends type=merchant.
	 */
	String IS_TAG;
	/**
	 * Header image URL; it must be non-null because addHeadView calls equals on it, and an empty
	 * string means no header.
	 */
	String topUrl;

	/**
	 * Sets only the context, so db, netDataContronl, sha, trakingUtils and options stay null; the
	 * methods that use them need the other constructor.
	 */
	public MerhcnatViewpagerItemView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Builds the helpers the page uses later; initLoadImage runs here so options exists before any
	 * image is displayed with it.
	 */
	public MerhcnatViewpagerItemView(Activity context, String pagekey,
			int postion, ViewPager pager, boolean isDay, String IS_TAG,
			String topUrl) {
		super(context);
		this.context = context;
		this.pagekey = pagekey;
		this.postion = postion;

		db = DbUtils.create(context);
		netDataContronl = new NetDataContronl(context);
		initLoadImage();
		trakingUtils = new TrakingUtils(context);
		this.pager = pager;
		this.isDay = isDay;
		this.IS_TAG = IS_TAG;
		sha = new SharedpreferenceUtils(context);
		this.topUrl = topUrl;
	}

	@SuppressLint("CutPasteId")
	public void setupViews(ArrayList<Coupon> coupon_list, String store_name,
			String merchant_id) {

		store_id = merchant_id;
		this.store_name = store_name;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// A null list or a null first element selects the "request offers" layout; any other list
		// selects the coupon list layout.
		if (coupon_list == null || coupon_list.get(0) == null) {
			layout = inflater.inflate(R.layout.email_require, null);
			require_layout_btn = (Button) layout.findViewById(R.id.send_require);
			require_text = (TextView) layout.findViewById(R.id.new_require_text);
			require_text
					.setText("We will pass your request on to "
							+ store_name
							+ ". When we have in-store offers from them, we'll send you a notification.");
			require_layout_btn.setOnClickListener(this);
		} else {
			layout = inflater.inflate(R.layout.new_merchant_layout_listview,
					null);
			list_view = (ListView) layout.findViewById(R.id.merhcant_list);
		}
		addView(layout);
	}

	/**
	 * Posts action getrlttag with the session ids and the first coupon's MerchantID. On success
	 * the raw body goes to Load_tag_view; on failure the error code and message are reported
	 * through FeederrorUtils and logged.
	 */
	public void load_tagstore_data() {
		// Taken before the request is sent, so it marks when the request started, not when the
		// response arrived.
		final long time = Utils.getCurrentData();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "getrlttag");
		params.addBodyParameter("site", "csus");
		if (IS_TAG != null && IS_TAG.equals("yes")) {
			params.addBodyParameter("type", "tag");
		} else {
			params.addBodyParameter("type", "merchant");
		}
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("mid", mObject.get(0).MerchantID);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Load_tag_view(responseInfo.result, time);
						LogUtils.i("" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						FeederrorUtils feederrorUtils = new FeederrorUtils(context);
						feederrorUtils.feedtoerror(
								"InterfaceError",
								error.getExceptionCode() + ":" + msg,
								"https://api.example/mobile/mobile_v18.php"
										+ "action=getrlttag");
						LogUtils.e(error.getExceptionCode() + ":" + msg);
					}
				});
	}

	List<TagStoreModel> tag_listdata;

	/**
	 * Both "result" and "data" are read before the status check, so a body missing either key
	 * throws JSONException, and the catch block hides the whole tag area.
	 */
	public void Load_tag_view(String result, long time) {
		try {
			JSONObject obj = new JSONObject(result);
			String status = obj.getString("result");
			JSONArray array = obj.getJSONArray("data");
			if (status.equals("success")) {
				tag_view_layout.setVisibility(View.VISIBLE);
				byte[] by;
				try {
					by = result.getBytes("UTF-8");
					// UTF-8 byte length of the response; for example a 1,024-byte body gives
					// "1024".
					DataSize = String.valueOf(by.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				tag_listdata = gson.fromJson(array.toString(),
						new TypeToken<List<TagStoreModel>>() {
						}.getType());
				LogUtils.i("" + tag_listdata.size());
				// A list of 1 to 4 tags shows that many rows, in order, and hides the rest. A list
				// of 0 tags or more than 4 leaves every row's visibility as it was.
				if (tag_listdata.size() == 1) {
					tag_layout1.setVisibility(View.VISIBLE);
					tag_layout2.setVisibility(View.GONE);
					tag_layout3.setVisibility(View.GONE);
					tag_layout4.setVisibility(View.GONE);
					tag_btn1.setText(tag_listdata.get(0).Name);
				} else if (tag_listdata.size() == 2) {
					tag_layout1.setVisibility(View.VISIBLE);
					tag_layout2.setVisibility(View.VISIBLE);
					tag_layout3.setVisibility(View.GONE);
					tag_layout4.setVisibility(View.GONE);
					tag_btn1.setText(tag_listdata.get(0).Name);
					tag_btn2.setText(tag_listdata.get(1).Name);
				} else if (tag_listdata.size() == 3) {
					tag_layout1.setVisibility(View.VISIBLE);
					tag_layout2.setVisibility(View.VISIBLE);
					tag_layout3.setVisibility(View.VISIBLE);
					tag_layout4.setVisibility(View.GONE);
					tag_btn1.setText(tag_listdata.get(0).Name);
					tag_btn2.setText(tag_listdata.get(1).Name);
					tag_btn3.setText(tag_listdata.get(2).Name);
				} else if (tag_listdata.size() == 4) {
					tag_layout1.setVisibility(View.VISIBLE);
					tag_layout2.setVisibility(View.VISIBLE);
					tag_layout3.setVisibility(View.VISIBLE);
					tag_layout4.setVisibility(View.VISIBLE);
					tag_btn1.setText(tag_listdata.get(0).Name);
					tag_btn2.setText(tag_listdata.get(1).Name);
					tag_btn3.setText(tag_listdata.get(2).Name);
					tag_btn4.setText(tag_listdata.get(3).Name);
				}
			} else {
				tag_view_layout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tag_view_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * When the list and its first element are non-null, this creates the adapter for the list_view
	 * found by setupViews. The flag is consumed by the first page to call this with data. If that
	 * page is not at position 0, no page gets index 0.
	 */
	public void setData(ArrayList<Coupon> coupon) {
		this.mObject = coupon;
		if (mObject != null && mObject.get(0) != null) {
			adpter = new MerchantBaseAdpter(context, mObject, list_view, false,
					"merchant", isDay);
			if (Config.istrending.equals("yes")) {
				if (postion == 0) {
					adpter.index = 0;
				}
			}

			list_view.setAdapter(adpter);
			Config.istrending = "no";

			addHeadView();
		}
	}

	/**
	 * The headView null check means repeated setData calls add the header only once. An empty
	 * topUrl never creates one.
	 */
	public void addHeadView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		if (headView == null && !topUrl.equals("")) {
			headView = inflater.inflate(R.layout.activity_layout_head_img, null);
			topimg = (ImageView) headView.findViewById(R.id.topimg);
			imageLoader.displayImage(topUrl, topimg);
			topimg.setOnClickListener(this);
			list_view.addHeaderView(headView);
		}
	}

	/**
	 * Shows the placeholder first, so a reused view doesn't keep the old logo while the first
	 * coupon's Logo loads.
	 */
	private void setimg() {
		String url = mObject.get(0).Logo;
		bodyimg.setImageResource(R.drawable.noimage);
		imageLoader.displayImage(url, bodyimg, options);
	}

	/**
	 * Uses the same noimage drawable while loading, for an empty URI and on failure, and caches
	 * results in memory and on disc.
	 */
	public void initLoadImage() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();

	}

	/**
	 * Chooses an action by the clicked view's id; ids with no case fall through and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_linear:
			showSendEmailDialog();
			break;

		// Records a tracking event labelled store name plus store_id only when a tracking model
		// exists, then sends the subscription.
		case R.id.send_btn:
			if (Config.trackingmodel != null) {
				trakingUtils.pageEventAction2(
						Config.trackingmodel.store_store_subscribe,
						mObject.get(0).StoreName + "_" + store_id,
						mObject.get(0).ID);
			}
			sendSubsribe();
			break;

		// tag 界面
		case R.id.interest_btn_layout1:
			go_to_tagpage(0);
			break;
		case R.id.interest_btn_layout2:
			go_to_tagpage(1);
			break;
		case R.id.interest_btn_layout3:
			go_to_tagpage(2);
			break;
		case R.id.interest_btn_layout4:
			go_to_tagpage(3);
			break;
		case R.id.send_require:
			send_require();
			break;
		}
	}

	/**
	 * 发送Require
	 */
	public void send_require() {
		if (Config.trackingmodel != null) {
			trakingUtils.pageEventAction2(
					Config.trackingmodel.store_store_InstoreWant, store_name
							+ "_" + store_id, "no");
		}
		progressDialog = ProgressDialog.show(context, "",
				"Load...Please wait...", true, false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "setrequire");
		params.addBodyParameter("site", "csus");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		LogUtils.e(">>>>>>>><<<<<<<<<" + Config.UID);
		params.addBodyParameter("key", store_id);
		String userid = sha.getUserids();
		// The userid is added only when a non-empty one is stored; otherwise the request carries
		// uid and sid alone.
		if (userid != null && !userid.equals("")) {
			params.addBodyParameter("userid", userid);
		}
		params.addBodyParameter("type", "mer");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php",
				params, new RequestCallBack<String>() {

					// Shows the server's msg only when it isn't blank. The dismiss comes after the
					// try block, so the spinner closes even if the JSON can't be parsed.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject o = new JSONObject(responseInfo.result.toString());
							String message = o.getString("msg");
							if (!message.trim().equals("")) {
								ToastUtils.showToast(context, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						FeederrorUtils feederrorUtils = new FeederrorUtils(
								context);
						feederrorUtils
								.feedtoerror(
										"InterfaceError",
										error.getExceptionCode() + ":" + msg,
										"https://api.example/mobile/mobile_v18.php"
												+ "action=setrequire");
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Copies ID, Name and Logo of the chosen tag into a StoreModel and opens NewMerchant with
	 * seasonal and istag both set to "yes".
	 */
	public void go_to_tagpage(int tag) {
		TagStoreModel tagstore = tag_listdata.get(tag);
		Bundle bd = new Bundle();
		StoreModel storemodel = new StoreModel();
		storemodel.ID = tagstore.ID;
		storemodel.Name = tagstore.Name;
		storemodel.Logo = tagstore.Logo;
		bd.putSerializable("data", storemodel);
		bd.putString("seasonal", "yes");
		bd.putString("istag", "yes");
		Utils.startActivity(context, NewMerchant.class, bd);
	}

	/**
	 * 发送订阅
	 */
	public void sendSubsribe() {
		String email = sendemail_edit.getText().toString();
		if (email.equals("")) {
			ToastUtils.showToast(context, R.string.email_notempty);
			return;
		} else if (!Utils.checkEmail(email)) {
			ToastUtils.showToast(context, R.string.email_notinvalid);
			return;
		}
		progressDialog = ProgressDialog.show(context, "",
				"Load...Please wait...", true, false);
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "couponalert");
		params.addBodyParameter("mid", mObject.get(0).MerchantID);
		params.addBodyParameter("email",
				"" + sendemail_edit.getText().toString());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("sendDeviceInfo:" + responseInfo.result);
						try {
							JSONObject o = new JSONObject(responseInfo.result.toString());
							String message = o.getString("msg");
							if (!message.trim().equals("")) {
								ToastUtils.showToast(context, message);
							}
							// Saving the email lets the next showSendEmailDialog fill the field
							// in; this line and the dialog close run only when the response
							// parses.
							sha.saveFeedback(context, sendemail_edit.getText().toString());
							dlg.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						FeederrorUtils feederrorUtils = new FeederrorUtils(
								context);
						feederrorUtils
								.feedtoerror(
										"InterfaceError",
										error.getExceptionCode() + ":" + msg,
										"https://api.example/mobile/mobile_v18.php"
												+ "action=couponalert");
						// On failure both the spinner and the email dialog close, so the user has
						// to open the dialog again to retry.
						ToastUtils.showToast(context, "Sending failed, please try again.");
						progressDialog.dismiss();
						dlg.dismiss();
					}
				});
	}

	/**
	 * The dialog most recently opened by showSendEmailDialog; the sendSubsribe callbacks dismiss
	 * whichever dialog this holds when they run.
	 */
	AlertDialog dlg;
	Button send_btn, send_cancel_btn, require_layout_btn;
	SharedpreferenceUtils sha;
	TextView new_letter_text, require_text;
	RelativeLayout linearLayout_new_letter;

	/**
	 * Each call creates and shows a new dialog, then sets its content on the dialog window and
	 * looks up the views there. The field is filled with the email from getFeedback when one is
	 * stored.
	 */
	public void showSendEmailDialog() {
		if (Config.trackingmodel != null) {
			trakingUtils.pageEventAction2(
					Config.trackingmodel.store_store_subscribe,
					mObject.get(0).StoreName + "_" + mObject.get(0).MerchantID,
					"no");
		}
		dlg = new AlertDialog.Builder(context).create();
		dlg.setCancelable(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_send_email_dialog);
		send_cancel_btn = (Button) window.findViewById(R.id.send_cancel_btn);
		sendemail_edit = (EditText) window.findViewById(R.id.sendemail_edit);
		enter_text = (TextView) window.findViewById(R.id.enter_text);
		enter_title = (TextView) window.findViewById(R.id.enter_title);
		enter_title.setText("Subscribe");
		enter_text.setText("Enter your email and get our email alerts.");
		send_btn = (Button) window.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		Context activity = context;
		String email = sha.getFeedback(activity);
		if (email != null) {
			sendemail_edit.setText(email);
		}
		// lets the soft keyboard show for the email field
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Cancel only closes the dialog; nothing is sent.
		send_cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
}
