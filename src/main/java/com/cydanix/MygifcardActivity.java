/*
 * Shows the signed-in user's gift cards in a list. onCreate builds the list and a footer with two
 * links, then loadData starts MyThread2, which posts a "mygiftcard" request. A good reply, or the
 * last cached reply when the network fails, goes to show_trending_data. That method fills
 * Trending_Coupons and calls show_adpter to rebind the list. The footer appears only when no cards
 * were parsed.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.adapter.mygifcardAdapter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.mygifcardmodel;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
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

public class MygifcardActivity extends BaseActivity {
	
	
	public static ArrayList coll;
	ListView Tredngin_listview;
	public mygifcardAdapter adpter;
	LayoutInflater inflaters;
	LinearLayout popularstoredatabody_loading;
	View footer_view;
	Button online_btn,instore_btn;
	public String key;
	/**
	 * Stores the last successful raw reply under the key "mygiftcard", so the list can still be
	 * shown when a later request fails.
	 */
	FileCacheUtils memorycache = new FileCacheUtils();
	String DataSize;
	TextView no_title_des;
	SharedpreferenceUtils sharedpreferenceUtils;
	TextView go_to_point;
	/**
	 * Backs the adapter. It is cleared on each successful reply before parsing, so repeated loads
	 * do not pile up duplicate entries.
	 */
	public ArrayList<mygifcardmodel> Trending_Coupons = new ArrayList<mygifcardmodel>();
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		 setContentView(R.layout.mygifcard_activity); 
		 ViewUtils.inject(this);
		 popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);	
		 Tredngin_listview=(ListView) findViewById(R.id.trending_hot_listview);
		
			trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(), 0L,"");
	    inflaters = LayoutInflater.from(getActivity());
	    // The footer is inflated once and reused; show_adpter attaches it only when the list is
	    // empty.
	    footer_view = inflaters.inflate(R.layout.mygiftcard_footer, null);
	    go_to_point=(TextView)footer_view.findViewById(R.id.go_point);
	    no_title_des=(TextView)footer_view.findViewById(R.id.no_title_des);
	    go_to_point.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Utils.startActivity(MygifcardActivity.this, GetPointsActivity.class);
			}
		});
	    no_title_des.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				// finish() runs before the exchange screen starts, so this screen leaves the back
				// stack rather than sitting behind it.
				Utils.startActivity(MygifcardActivity.this, ExchangePointActivity.class);
			}
		});
	    sharedpreferenceUtils = new SharedpreferenceUtils(this);

	  // Uses the same remove-if-present guard as show_adpter, so the footer is never attached
	  // twice.
	  if (Tredngin_listview.getFooterViewsCount()>0) {
			 Tredngin_listview.removeFooterView(footer_view);
		 }
	    // addLoadView prepares the loading panel that loadData then makes visible.
	    addLoadView();
	    loadData();
	}
	
	
	@Override
	public void loadData() {
		 super.loadData();
		 Nettokentime nettime = new Nettokentime();
		 nettime.getGMTTime();
		 // The request is built on a separate thread, and the loading panel is shown as soon as
		 // that thread starts.
		 MyThread2 my = new MyThread2();
		 my.start();
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.e("bbbbbb:"+Config.gocheckin);
		// While the shared flag Config.gocheckin holds "yess", this screen closes itself on every
		// resume.
		if ("yess".equals(Config.gocheckin)) {
			finish();
		}
		}
	

	/**加载数据*/
	public void show_trending_data(String result){
		try {
			// getString and getJSONArray throw JSONException when "result" or "data" is missing;
			// the catch still rebinds the list and hides the loading panel.
			JSONObject obj = new JSONObject(result);
			String status = obj.getString("result");
			JSONArray array = obj.getJSONArray("data");
	
			// Only a "success" status is cached and parsed. Any other status leaves the list as it
			// was, so show_adpter then shows the footer if the list is empty.
			if (status.equals("success")) {
				String message = result+"";
				memorycache.write(message, "mygiftcard");
				try {
					byte[] b = message.getBytes("UTF-8");
					 // Byte length of the reply in UTF-8; for example, a 120-character ASCII reply
					 // gives "120".
					 DataSize = String.valueOf(b.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		
				
				Gson gson = new Gson();
				List<mygifcardmodel> ps2 = gson.fromJson(array.toString(), new TypeToken<List<mygifcardmodel>>(){}.getType()); 				
				for (mygifcardmodel coupon_seasonal:ps2) {
						Trending_Coupons.add(coupon_seasonal);
				}
			}
			
			show_adpter();
			popularstoredatabody_loading.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			show_adpter();
			popularstoredatabody_loading.setVisibility(View.GONE);
		}		
	}
	public void show_adpter() {
		// Removing the footer first and adding it back only for an empty list keeps at most one
		// footer attached.
		if (Tredngin_listview.getFooterViewsCount()>0) {
			 Tredngin_listview.removeFooterView(footer_view);
		 }
		if (Trending_Coupons.size()<=0) {
			LogUtils.e("^^^^^^^ksksksksksksk^^^^^");
			Tredngin_listview.addFooterView(footer_view);
		}
		// A new adapter is created on each call rather than the old one being notified.
		adpter = new mygifcardAdapter(getActivity(), Trending_Coupons, "myGiftCards");
		Tredngin_listview.setAdapter(adpter);
	}

	@Override
	public void onBackBtnClick(View view) {
		Config.currentActivityName = getPageName();
		finish();
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void addLoadView() {
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}
	@Override
	public void loadLocal() {
		
	}
	@Override
	public String getPageName() {
		return "myGiftCards";
	}
	
	public class  MyThread2 extends Thread {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void run() {
			SharedPreferences pre=getSharedPreferences("username", MODE_APPEND);
			// Falls back to an empty string when no user id has been stored.
			String userId=pre.getString("userid", "");
			
			Nettokentime nettime = new Nettokentime();
			nettime.getGMTTime();
			
			LogUtils.e("444:"+userId);
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "mygiftcard");
			
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("os", "android");
			params.addBodyParameter("sid", Config.SID);
			// The token is the MD5 of the fixed text "mygiftcardMBG" followed by Config.nowTime.
			params.addBodyParameter("token", MD5Util.MD5("mygiftcardMBG"+Config.nowTime));
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://api.example/mobile/mobile_point_v2.php",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e("333:"+responseInfo.result);
							Trending_Coupons.clear();
							show_trending_data(responseInfo.result);
						}
						@Override
						public void onFailure(HttpException error, String msg) {
					
								// On failure, the cached reply is used if there is one; otherwise
								// loadError runs. The network toast shows in both cases.
								String message =memorycache.read("mygiftcard");
								if (message != null&&!message.equals("")) {
									show_trending_data(message);
								} else {
									loadError();
								}
					 ToastUtils.showToast(MygifcardActivity.this.getActivity(),
								"Please check your network.");
						}
					});

		}
		
	}

}
