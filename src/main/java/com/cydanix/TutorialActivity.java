/*
 * Shows a tutorial list in an activity by sending a token-carrying POST request from a worker
 * thread and filling a list view from the JSON reply. Each success reply is written to the
 * "tutorial" file cache, which is read back only when the request fails. show_trending_data
 * parses, caches and appends into Trending_Coupons, and show_adpter binds a fresh adapter over
 * that list. The activity finishes itself on resume while Config.gocheckin is "yess".
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydanix.adapter.TutorialAdapter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.tutorial_model;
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

public class TutorialActivity extends BaseActivity {
	/**
	 * File cache whose "tutorial" entry holds the last reply whose result was "success".
	 */
	FileCacheUtils memorycache = new FileCacheUtils();
	public String key;
	SharedpreferenceUtils sharedpreferenceUtils;
	Button instore_btn;
	Button online_btn;
	ListView Tredngin_listview;
	String DataSize;
	LinearLayout popularstoredatabody_loading;
	/**
	 * Rows of the tutorial list; the adapter is built over this same list.
	 */
	public ArrayList<tutorial_model> Trending_Coupons = new ArrayList<tutorial_model>();
	public static ArrayList coll;
	public TutorialAdapter adpter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		Utils.hideTitle(this);
		setContentView(R.layout.tutorial_activity);
		ViewUtils.inject(this);
		popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);
		Tredngin_listview = (ListView) findViewById(R.id.trending_hot_listview);
		// Passes Config.currentActivityName and this page's name to the page-change log before any
		// data is loaded.
		trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(), 0L,"");
		sharedpreferenceUtils = new SharedpreferenceUtils(this);
		// addLoadView must follow the lookup of the loading layout; loadData then starts the
		// request at once, with no cache preload since loadLocal is empty.
		addLoadView();
		loadData();
	}
	//返回按钮
	@Override
	public void onBackBtnClick(View view) {
		// Records this page's name in Config before closing.
		Config.currentActivityName = getPageName();
		finish();
	}
	@Override
	public void loadData() {
		super.loadData();
		// getGMTTime is called here and again on the worker thread before the token is built; the
		// loading area is shown after the thread has been started.
		Nettokentime n = new Nettokentime();
		n.getGMTTime();
		MyThread2 mThread = new MyThread2(); 
		mThread.start();
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		}
	//内部类、继承线程	
	public class MyThread2 extends Thread{	
	        /**
	         * run builds the request on this thread and hands it to HttpUtils.send together with
	         * the result callbacks.
	         */
	        @SuppressLint("SimpleDateFormat")
			@Override    
	         public void run() {
	            //这里面写耗时的操作，例如联网请求数据等。
	        	Nettokentime n = new Nettokentime();
	    		n.getGMTTime();
				RequestParams params = new RequestParams();
				params.addBodyParameter("action", "tutorial");
				params.addBodyParameter("uid", Config.UID);
				params.addBodyParameter("sid", Config.SID);
				params.addBodyParameter("os", "android");
				// The token is the MD5 of the action name, the "MBG" marker and Config.nowTime
				// joined together, so it uses nowTime as it stands when this line runs.
				String mstr1 = "tutorial"+"MBG"+Config.nowTime;
				params.addBodyParameter("token", MD5Util.MD5(mstr1));
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,
				 "https://api.example/mobile/mobile_point_v2.php", params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
	
					}
	
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
	
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The raw reply is logged, then the list is cleared so the parsed rows
						// replace any earlier ones.
						LogUtils.e("333:"+(String)responseInfo.result);
						Trending_Coupons.clear();
						show_trending_data(responseInfo.result);
					}
	
					@Override
					public void onFailure(HttpException error, String msg) {
						// Falls back to the last cached success reply if present, else loadError;
						// the network toast appears in both cases.
						String trending = memorycache.read("tutorial");
						if (trending != null && !trending.equals("")) {
							show_trending_data(trending);
						} else {
							loadError();
						}
						ToastUtils.showToast(getActivity(),
							"Please check your network.");
					}
				});
		}}
	
	/* 加载trending数据 */
	public void show_trending_data(String ii) {
		try {
			JSONObject jso = new JSONObject(ii);
			String String_result = jso.getString("result");
			// "data" is read before "result" is checked, so a reply lacking it throws and reaches
			// loadError whatever its result; {"result":"fail"} ends in the catch with the loading
			// area left as loadData set it.
			JSONArray folder_coupons = jso.getJSONArray("data");
			if (String_result.equals("success")) {	
				String DataCache = ii + "";
				// Only success replies reach this write; a cached reply shown on failure passes
				// here too and rewrites the same text.
				memorycache.write(DataCache, "tutorial");
				try {
					byte[] b = DataCache.getBytes("UTF-8");
					// UTF-8 byte count of the cached reply, stored as a decimal string.
					DataSize = String.valueOf(b.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				// Gson maps each element of "data" onto a tutorial_model, and the rows are
				// appended to the list.
				List<tutorial_model> ps = gson.fromJson(folder_coupons.toString(),
					new TypeToken<List<tutorial_model>>() {
					}.getType());
				for (tutorial_model debt : ps) {
					Trending_Coupons.add(debt);
				}
				show_adpter();
				popularstoredatabody_loading.setVisibility(View.GONE);
			} else {
				popularstoredatabody_loading.setVisibility(View.VISIBLE);
				loadError();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadError();
		}
	}
	
	/** 给adapter添加数据，然后显示 **/
	public void show_adpter() {
		// A new adapter is built over the same list on every call.
		adpter = new TutorialAdapter(getActivity(), Trending_Coupons,"tutorial");
		Tredngin_listview.setAdapter(adpter);

	}
	@Override
	public String getPageName() {
		return "tutorial";
	}
	
	// 重写方法 start
	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView() {
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}
	@Override
	public void loadLocal() {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, including the first, so the activity closes as soon as it comes
		// back while the flag is set.
		if ("yess".equals(Config.gocheckin)) {
			finish();
		}
	}
	// 重写方法 end
}
