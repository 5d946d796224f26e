/*
 * Lists notifications in one of two categories, chosen by key ("p" or "c"), with a POST made on
 * every resume. Each reply, or the cached copy "notting" when the request fails, goes to
 * show_trending_data. That method toggles the empty-state panel, caches good replies, fills
 * Trending_Coupons and rebinds the adapter. Tapping an item stores a local Notice and posts a
 * "readnotification" request with radedata. It then opens either a merchant screen or a detail
 * page, depending on the item's MsgType.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydanix.adapter.NotficationAdapter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.Notice;
import com.cydanix.model.StoreModel;
import com.cydanix.model.notficationModel;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * notification（新的通知）
 */
public class NewNotificationActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * A one-element list passed to saveNotfinumber with 0 during onCreate.
	 */
	public static ArrayList coll;
	ListView Tredngin_listview;
	public NotficationAdapter adpter;
	LinearLayout popularstoredatabody_loading,not_null;
	/**
	 * Category sent to the server: "p" by default and from online_btn, "c" from instroe_btn.
	 */
	public String key;
	FileCacheUtils memorycache = new FileCacheUtils();
	public ArrayList<notficationModel> Trending_Coupons = new ArrayList<notficationModel>();
	String DataSize;
	SharedpreferenceUtils sharedpreferenceUtils;
	/**
	 * Set once in onCreate; every later tracking report measures its time from this moment.
	 */
	public long starttime_screen;
	/**
	 * The last tapped item; radedata reads its ID, so it must be set before radedata runs.
	 */
	notficationModel coupon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.newnotfitcion_activity);
		ViewUtils.inject(this);
		popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);
		not_null = (LinearLayout) findViewById(R.id.not_null);
		// Stays hidden until a reply arrives with an empty "data" array.
		not_null.setVisibility(View.GONE);
		key="p";

		Tredngin_listview = (ListView) findViewById(R.id.trending_hot_listview);
		starttime_screen = Utils.getCurrentData();
		coll = new ArrayList();
		coll.add("567");
		sharedpreferenceUtils = new SharedpreferenceUtils(this);
		sharedpreferenceUtils
				.saveNotfinumber(NewNotificationActivity.this, coll, 0);
	    addLoadView();
	    // No data is loaded here; onResume calls loadData, which also covers the first display.
	    Tredngin_listview.setOnItemClickListener(this);
	}


	@Override
	public void loadData() {
		super.loadData();
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		final long time = Utils.getCurrentData();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "getnotificationbox");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("key", key);
		 SharedPreferences shareface=this.getSharedPreferences("installapptime",
		 Context.MODE_APPEND);
		 shareface.getString("installtime", "");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 加载数据成功
						LogUtils.e(responseInfo.result);
						// Cleared before parsing so the reply replaces the old items rather than
						// being added to them.
						Trending_Coupons.clear();
						show_trending_data(responseInfo.result, time);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Falls back to the last successful reply; with no cache, loadError runs.
						// The network toast shows either way.
						String message = memorycache.read("notting");
						if (message != null && !message.equals("")) {
							Trending_Coupons.clear();
							show_trending_data(message, time);
						} else {
							loadError();
						}
						ToastUtils.showToast(getActivity(),
								"Please check your network.");
					}
				});
	}

	public void show_trending_data(String result, long time) {
		try {
			JSONObject obj = new JSONObject(result);
			String status = obj.getString("result");
			JSONArray array = obj.getJSONArray("data");
			Log.e("sssss", " conut:" + array.length());
			// An empty array shows the empty-state panel whatever the status, and a non-empty one
			// hides it.
			if (array.length() == 0) {
				popularstoredatabody_loading.setVisibility(View.GONE);
				not_null.setVisibility(View.VISIBLE);
			} else {
				not_null.setVisibility(View.GONE);
			}
			// Only a "success" reply is cached, parsed and bound. Otherwise the loading panel
			// stays visible.
			if (status.equals("success")) {
				String message = result + "";
				memorycache.write(message, "notting");
				try {
					byte[] b = message.getBytes("UTF-8");
					DataSize = String.valueOf(b.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				Gson gson = new Gson();
				List<notficationModel> ps2 = gson.fromJson(array.toString(),
						new TypeToken<List<notficationModel>>() {
						}.getType());
				for (notficationModel coupon_seasonal : ps2) {
					Trending_Coupons.add(coupon_seasonal);
				}
				// With a successful empty array the adapter is still bound, so the list shows no
				// rows beneath the empty-state panel.
				show_adpter();
				popularstoredatabody_loading.setVisibility(View.GONE);
			} else {
				popularstoredatabody_loading.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON, or a missing "result" or "data" key, leads to loadError.
			loadError();
		}
	}

	public void show_adpter() {
		adpter = new NotficationAdapter(getActivity(), Trending_Coupons,
				"trending");
		Tredngin_listview.setAdapter(adpter);

		// Elapsed time is counted from onCreate, so a reload after resuming reports the total time
		// since the screen was created.
		trakingUtils.onLoad(Utils.cutDiffer(starttime_screen), "notification");
		trakingUtils.pageChangeAndNetWorkLoad("0", "0",
				Config.currentActivityName, "notification",
				Utils.cutDiffer(starttime_screen), "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from a screen opened by onItemClick.
		loadData();
	}

	@Override
	public void loadLocal() {
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void addLoadView() {
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public String getPageName() {
		return "me_notif";
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.online_btn:
			// The adapter is only notified when the list is non-empty; items are only added just
			// before show_adpter creates the adapter, so the adapter exists by then.
			if (Trending_Coupons.size()>0) {	
				Trending_Coupons.clear();
				adpter.notifyDataSetChanged();
			}
			if (Config.trackingmodel!=null) {
				trakingUtils.trackingEventAction(
						Config.trackingmodel.me_NotifPromotions);
	        }
			// Switches to category "p" and refetches; the tracking event is skipped when
			// Config.trackingmodel is null.
			key = "p";
			loadData();
			break;
		case R.id.instroe_btn:
			if (Trending_Coupons.size()>0) {	
				Trending_Coupons.clear();
				adpter.notifyDataSetChanged();
			}
			if (Config.trackingmodel!=null) {
				trakingUtils.trackingEventAction(
						Config.trackingmodel.me_NotifContests);
	        }
			// Same as the other button, but for category "c".
			key = "c";
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		Bundle bundle;
		// Stored in the field so that radedata, called below, posts this item's ID.
		coupon =  Trending_Coupons.get(position);
		StoreModel storeModel = new StoreModel();
		// Both the store ID and the logo are taken from the item's Url.
		storeModel.ID = coupon.Url;
		storeModel.Name = "";
		storeModel.Logo = coupon.Url;
		bundle = new Bundle();
		bundle.putString("seasonal", "");
		bundle.putSerializable("settop",  coupon.ID);
		Config.currentActivityName = getPageName();
		Notice notice = new Notice();
		notice.ID = coupon.ID;
		notice.Title = coupon.Title;
		notice.objid = coupon.Url;
		Log.e("ssss", "xxxxx4"+coupon.ID);
		// Saves the tapped item locally as a Notice, with its Url as objid.
		Notice.insert_notice(notice, this);
		
		radedata();
		
		// "Promotion" items open NewMerchant with the StoreModel under "data"; every other type
		// opens NoticeDetailsActivity with the Url under "url".
		if (coupon.MsgType.equals("Promotion")) {
				if (Config.trackingmodel!=null) {
					trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.me_NotifDetail,coupon.Title, coupon.ID);
			}
				
				bundle.putSerializable("data", storeModel);
				Config.istrending = "yes";
				Utils.startActivity(getActivity(), NewMerchant.class, bundle);
		}else{//url进行转向
			if (Config.trackingmodel!=null) {
				trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.me_NotifDetail,coupon.Title, coupon.ID);
		}
			bundle.putString("url",coupon.Url+"");
			Utils.startActivity(this, NoticeDetailsActivity.class,bundle);
		}
		// Refreshes the rows after the tap.
		adpter.notifyDataSetChanged();
	}
	
	/**
	 * Tells the server that the current coupon was read. The call is not awaited, and its result
	 * only produces a tracking record and, when the status is not "success", a toast.
	 */
	public void radedata(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "readnotification");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("notid", coupon.ID);
		
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 数据加载成功
						trakingUtils.dataNetWorkLoad("readnotification",starttime+"",responseInfo.result.length()+"" , Utils.cutDiffer(starttime)+"", "1", "");
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String status = obj.getString("result");
							if (!status.equals("success")) {
								// Only a non-"success" status shows a toast; a JSON error is just
								// printed.
								ToastUtils.showToast(NewNotificationActivity.this, "Invalid operation, please try again.");
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure records an empty length, "0" and the error message.
						trakingUtils.dataNetWorkLoad("readnotification",starttime+"","" , Utils.cutDiffer(starttime)+"", "0", msg);
						
					}
				});
	}
}
