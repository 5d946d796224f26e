/*
 * Runs the launch screen: it records a device-open tracking event, uploads tracking, registers an
 * uninstall feedback URL, stores the first install time, starts the push service, shows a remote
 * loading image and extends a rate counter. A background thread then sends a "setconfig" request
 * for the saved user id when online, waits half a second, opens the intro pages and finishes this
 * activity. getTracking and getConfig are separate POST requests to the same endpoint that fill
 * Config fields and searchok from the JSON reply; nothing in this class calls them. The
 * sharedpreference field is reassigned by onCreate, its thread and installApptime, so it points at
 * whichever preference file was opened last.
 */
package com.cydanix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.TrackingModel;
import com.cydanix.net.NetService;
import com.cydanix.push.CydaNixService;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.TrackingNetwork;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.tracking.TrackingUid;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.h3c.avoidUninstall.AvoidUninstall;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends BaseActivity {
	public static final String TAG = "MainActivity";
	/**
	 * Starts as "YES" and is replaced by the server's "showsearchrequest" value when getConfig
	 * succeeds.
	 */
	public static String searchok = "YES";
	/**
	 * Points at the "username" file in onCreate and its thread, and at the "installapptime" file
	 * after installApptime runs.
	 */
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor;
	public ImageView load_img;
	//加载页面
	String imageurlS="http://www.app-vendor.example/images/app/loading.png";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//防止休眠不断电
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		//!!!!!!!!!!!!!!!!!获取tracking设备的UId!!!!!!!!!!!!!
		TrackingUid track = new TrackingUid(this);
		track.getUId();
		track.getdevice_type();
		//!!!!!!!!!!!!!!!!!!tracking设备的打开!!!!!!!!!!
		sharedpreference = getActivity().getSharedPreferences("username", Context.MODE_APPEND);
		sharedpreference .getString("userid", "");
		TrakingUtils track1=new TrakingUtils(this);
		Log.e("rrrrr", "rrrr"+track.getuserid());
		// The id from TrackingUid is Base64-decoded with default flags and turned into a String
		// with the platform charset before being logged as the device-open user.
		byte[] result = Base64.decode(track.getuserid(), Base64.DEFAULT);
		String res=new String(result);
		track1.trackingdeviceopen(res, "loading_screen", "0",TrackingUid.getCurrentDate());
		//!!!!!!!!!!!!!tracking上传!!!!!!!!!!!!!!!!!
		TrackingNetwork tracing=new TrackingNetwork(this);
		tracing.pushTracking1();
		//卸载反馈
		AvoidUninstall.getInstance().avoidUninstallApp("com.cydanix", "http://app-vendor.example/events/feedback/feedback.php?uid="+Config.UID);
		//加载页面
		load_img =(ImageView)findViewById(R.id.load_img);
		//!!!!!!!!!!!!!!!!!!!!!!Installtime保存!!!!!!!!!!!!!!!!
		installApptime();
		Intent myintent = new Intent(this,CydaNixService.class);  
		this.startService(myintent);
		/**
		 * 加载页面
		 */
		imageLoader.displayImage(imageurlS, load_img, options_home);
		addCount();
		// Runs off the main thread so the request and the pause do not block the UI.
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					sharedpreference = getActivity().getSharedPreferences("username", Context.MODE_APPEND);
					// An empty string is sent when no user has logged in yet.
					String userid=sharedpreference .getString("userid", "");
					if(isNetworkConnected()){
						//设置一次推送
						NetService netS=new NetService();
						netS.PopStoreService("https://partner.partner-vendor.example/mobile/mobile_v18.php","setconfig",userid,"");
					}
					// Keeps the splash visible at least 500 ms after the request returns, or
					// immediately when offline.
					Thread.sleep(500);
					Utils.startActivity(LoadActivity.this,Intro_PagesActivity.class);
					// Finishing here keeps Back on the intro pages from returning to the splash.
					LoadActivity.this.finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}}).start();
		
	}
	/*** 保存安装时间 */
	public void installApptime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String Time = df.format(new Date());
		sharedpreference = getSharedPreferences("installapptime",
		Context.MODE_APPEND);
		String time = sharedpreference.getString("installtime", "");
		LogUtils.e("==========time=========" + time);
		// A non-empty stored value means the time was saved on an earlier launch, so only the
		// first launch writes it and later launches keep that value.
		if (time != null && !"".equals(time)) {
			
		LogUtils.e("==========return=========");
		
		} else {
			
		editor = sharedpreference.edit();
		editor.putString("installtime", Time);
		// commit writes synchronously, so the value is on disk before the next line runs.
		editor.commit();
		
		LogUtils.e("==========time=========" + Time);
		
		}
		
		}
	/**
	 * 评分类型为空时保存评分次数
	 */
	public void addCount() {
			SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(this);
			String count = sharedpreferenceUtils.getRateCount(this);
			String type = sharedpreferenceUtils.getRateType(this);
			// Adds one "s" per launch, so a stored "ss" becomes "sss" and the launch count equals
			// the string length.
			String rCount = count + "s";
			// Counting happens only while the type is "empty"; once another type is saved, the
			// counter stops growing.
			if (type.equals("empty")) {

					sharedpreferenceUtils.saveRate(this, rCount);

					sharedpreferenceUtils.saveRateType(this, "empty");
				}

		}
	@Override
	protected void onStop() {
		super.onStop();
		// Paired with activityStart in onStart so the analytics screen session covers exactly the
		// visible period.
		EasyTracker.getInstance(this).activityStop(this);
		}
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

		}
	@Override
	public String getPageName() {
		// Identifies this screen as "load".
		return "load";
		}
	
	/**
	 * 跟踪网络配置
	 */
	public void getTracking(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "trackingconfig");
		// The start time feeds dataNetWorkLoad, which gets the action, start time, response
		// length, elapsed time and "1" with no message on success or "0" with the error message on
		// failure.
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.partner-vendor.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						trakingUtils.dataNetWorkLoad("trackingconfig", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
						try {
							JSONObject json_data = new JSONObject(responseInfo.result);
							json_data.getString("result");
							JSONArray arr = json_data.getJSONArray("data");
							GsonBuilder gb = new GsonBuilder();
							Gson gson = gb.create();
							// Gson turns the "data" array into TrackingModel objects; the list's
							// toString is saved and its first element becomes
							// Config.trackingmodel.
							List<TrackingModel> trlist =gson.fromJson(arr.toString(),new TypeToken<List<TrackingModel>>() {}.getType());
							sharedpreferenceUtils.saveTracking(LoadActivity.this, trlist.toString());
							Config.trackingmodel= trlist.get(0);	
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}
					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("trackingconfig", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);
						}
					});
		}
	public void getConfig(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "getconfig");
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.partner-vendor.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
							trakingUtils.dataNetWorkLoad("getconfig", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
						try {
							JSONObject json_data = new JSONObject(responseInfo.result);
							// A missing key throws JSONException and stops here, so fields
							// assigned before it keep their new values while later ones keep their
							// old ones.
							Config.IP = json_data.getString("ip");
							Config.Investigation = json_data.getString("Investigation");
							Config.browser = json_data.getString("browser");
							searchok = json_data.getString("showsearchrequest");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
							trakingUtils.dataNetWorkLoad("getconfig", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);
					}
				});

	}
}
