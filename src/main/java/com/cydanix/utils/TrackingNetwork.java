/*
 * Collects device, OS and app-version details and uploads the locally cached tracking records
 * ("action" through file, "action2" through file2) to a stats endpoint, deleting a record once an
 * upload is accepted. The three POST variants differ in when they send and when they delete, and
 * getpush sends the same data as a GET on its own thread. confirmmsgopen reports a message open,
 * then fires getsTracking to refresh the tracking config and pushTracking to upload. API calls log
 * their timing through trakingUtils, and a fetched config is stored in SharedPreferences and in
 * the global Config.trackingmodel.
 */
package com.cydanix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cydanix.config.Config;
import com.cydanix.model.TrackingModel;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingNetwork {
	/**
	 * Used for system services, package info and preferences, so it must be non-null before any
	 * method here is called.
	 */
	public Context context;
	/**
	 * Each FileCacheUtils serves one record name: file reads and deletes "action", file2 reads and
	 * deletes "action2".
	 */
	FileCacheUtils file=new FileCacheUtils();
	FileCacheUtils file2=new FileCacheUtils();
	public  TrakingUtils trakingUtils;
	/**
	 * Stays null until getsTracking assigns it.
	 */
	SharedpreferenceUtils sharedpreferenceUtils;
	public TrackingNetwork (Context context){
		this.context=context;
		trakingUtils=new TrakingUtils(context);
	}
/*
 * 获取设备id
 */
	public  String getDeviceId() {
		String DEVICE_ID;
		 // Uses the telephony device ID and falls back to Build.SERIAL when it is null. The
		 // "android" prefix turns an ID of "123" into "android123", and if both are null the
		 // concatenation yields "androidnull".
		 TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		 DEVICE_ID = tm.getDeviceId();
		 if (DEVICE_ID==null) {
			String SerialNumber = android.os.Build.SERIAL;
			DEVICE_ID=SerialNumber;
		}
		 return "android"+ DEVICE_ID;
	}
/*
 * 获取设备操作系统型号

 */
	public  String getDeviceOs(){
		String brand=android.os.Build.BRAND;//获取设备品牌 
		String model=android.os.Build.MODEL;//获取设备型号 
		String version=android.os.Build.VERSION.RELEASE;//获取操作系统版本 
		// Brand and model are joined with no separator, e.g. "Foo", "X1", "10" gives
		// "FooX1|android10".
		String device_os=brand+model+"|"+"android"+version;
		return device_os;
	}
	/*
	 * 获取app当前版本
	 */
	public String getAppVesion(){
		String versioncode1=null;
		try {
			// Returns null when the package lookup throws NameNotFoundException.
			versioncode1=context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode1;
	}
	public String  getTracking(){
		String message=file.readOperatingRecord("action");
		return message;
	}
	public String  getTracking2(){
		String message=file2.readOperatingRecord("action2");
		return message;
	}
	public void deletTracking(){
		file.deleteFile("action");
	}
	public void deletTracking2(){
		file2.deleteFile("action2");
	}
	public void  getpush(){
		// The request runs on a new thread because it does blocking network I/O, and the response
		// is not passed back to the caller.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
				// Each value is URL-encoded as UTF-8, so spaces and the "|" in the OS string are
				// escaped in the query.
				String url = "https://stats.example/pv/"+Config.SID+"/?ua="+encodeQueryValue(getDeviceId())+"&lo="+encodeQueryValue(getTracking())
						+"&os="+encodeQueryValue(getDeviceOs())+"&ap="+encodeQueryValue(getAppVesion());


				// Collects the response body with each line prefixed by a newline.
				String result = "";
				BufferedReader in = null;
				try {
					URL realUrl = new URL(url);
					// 打开和URL之间的连接
					URLConnection connection = realUrl.openConnection();
					// 设置通用的请求属性
					connection.setRequestProperty("accept", "*/*");
					connection.setRequestProperty("connection", "Keep-Alive");
					connection.setRequestProperty("user-agent",
							"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
					// 建立实际的连接
					connection.connect();

					// 遍历所有的响应头字段
					Map<String, List<String>> map = connection.getHeaderFields();
					// Prints every response header to standard output.
					for (String key : map.keySet()) {
						System.out.println(key + "--->" + map.get(key));
					}

					// 定义 BufferedReader输入流来读取URL的响应
					in = new BufferedReader(new InputStreamReader(connection
							.getInputStream()));
					String line;
					while ((line = in.readLine()) != null) {
						result += "\n" + line;
					}
					// Reached only when the connection and the full read finish without an
					// exception, so a failed request keeps the "action" record for a later send.
					deletTracking();
				} catch (Exception e) {
					System.out.println("发送GET请求出现异常！" + e);
					LogUtils.e("ddddd");
					e.printStackTrace();
				}
				// 使用finally块来关闭输入流
				finally {
					// Runs on success and on failure so the reader is closed whenever it was
					// opened.
					try {
						if (in != null) {
							in.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			
			}
		}).start();
	}
	private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
		// String.valueOf turns a null value into the text "null" before encoding.
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
	public void pushTracking(){
		// Sends only while connected and once the "action" record is longer than 1000 characters,
		// so smaller records keep accumulating.
		if (isNetworkConnected() && (getTracking() != null) && (getTracking().length() >1000)) {
				String url = "https://stats.example/pv/"+Config.SID+"/";
			RequestParams params =new RequestParams();
			params.addBodyParameter("ua", getDeviceId());
			params.addBodyParameter("lo", getTracking());
			params.addBodyParameter("os", getDeviceOs());
			params.addBodyParameter("ap", getAppVesion());
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
               private String mess;
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result!=null) {//获取返回的结果
						try {
						 // optString returns "" for a missing key, so the equals check cannot
						 // throw, and the record is deleted only when "succ" is "1".
						 mess=new JSONObject(responseInfo.result).optString("succ");
						if (mess.equals("1")) {
							LogUtils.e(">>>>>>>>>>>>>"+mess);
							deletTracking();
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				

				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	public void pushTracking1(){

		// Same upload as pushTracking but without the 1000-character threshold.
		if (isNetworkConnected() && (getTracking() != null)) {
			String url = "https://stats.example/pv/"+Config.SID+"/";
			RequestParams params =new RequestParams();
			params.addBodyParameter("ua", getDeviceId());
			params.addBodyParameter("lo", getTracking());
			params.addBodyParameter("os", getDeviceOs());
			params.addBodyParameter("ap", getAppVesion());
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
               private String mess;
                @Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result!=null) {//获取返回的结果
						try {
						 mess=new JSONObject(responseInfo.result).optString("succ");
						if (mess.equals("1")) {
							LogUtils.e(">>>>>>>>>>>>>"+mess);
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sits outside the "succ" check, so any successful response deletes the
					// "action" record, while onFailure leaves it in place.
					deletTracking();


				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}
	public void pushTracking22(){
		// Gated only on connectivity, and it sends the "action2" record.
		if (isNetworkConnected()) {
				String url = "https://stats.example/pv/"+Config.SID+"/";
			RequestParams params =new RequestParams();
			params.addBodyParameter("ua", getDeviceId());
			params.addBodyParameter("lo", getTracking2());
			params.addBodyParameter("os", getDeviceOs());
			params.addBodyParameter("ap", getAppVesion());
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
               private String mess;
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo.result!=null) {//获取返回的结果
						try {
						 mess=new JSONObject(responseInfo.result).optString("succ");
						if (mess.equals("1")) {
							LogUtils.e(">>>>>>>>>>>>>"+mess);
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Any successful response clears "action2", whatever "succ" holds.
					deletTracking2();
					
					

				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		}
	}

	/**
	 * Posts a message-open event carrying the message tid, its title and Config.PUSH_ID.
	 */
	public void confirmmsgopen(String title,String tid){
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "openmsg");
		params.addBodyParameter("site", "csus");
		params.addBodyParameter("tid", tid);
		params.addBodyParameter("deviceid", Config.PUSH_ID);
		params.addBodyParameter("title", title);
		// Start time for the timing log, in which dataNetWorkLoad receives the action name, start
		// time, response length, elapsed time from Utils.cutDiffer, "1" or "0" for success or
		// failure, and the error message.
		final long starttime=Utils.getCurrentData();
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				trakingUtils.dataNetWorkLoad("openmsg", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				trakingUtils.dataNetWorkLoad("openmsg", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);
					
			}
		});
		// Both calls start right after the send without waiting for its callback, so the three
		// requests run independently.
		getsTracking(context);
		pushTracking();
	}

	public  void getsTracking(final Context context){		
		// Assigned before the request is sent so the success callback can use it.
		sharedpreferenceUtils=new SharedpreferenceUtils(context);		
		 			RequestParams params=new RequestParams();
		 			params.addBodyParameter("action", "trackingconfig");
		 			final long starttime=Utils.getCurrentData();
		 			HttpUtils http=new HttpUtils();
		 			http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params, new RequestCallBack<String>() {

		 				@Override
		 				public void onSuccess(ResponseInfo<String> responseInfo) {
		 					trakingUtils.dataNetWorkLoad("trackingconfig", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");				
		 					try {
								JSONObject obj=new JSONObject(responseInfo.result);
								// Throws JSONException when "result" is missing, which skips both
								// the save and the model update.
								obj.getString("result");
								JSONArray array=obj.getJSONArray("data");
								GsonBuilder builder =new GsonBuilder();
								 Gson gson=builder.create();
								 // Gson maps the "data" array onto a list of TrackingModel.
								 List<TrackingModel> retList=gson.fromJson(array.toString(), 
											new TypeToken<List<TrackingModel>>(){}.getType());
								 // The raw response is saved only after the "data" array has
								 // parsed.
								 sharedpreferenceUtils.saveTracking(context, responseInfo.result);
								 if (retList!=null && !retList.isEmpty()) {
									 // The first entry becomes the global tracking model, and an
									 // empty list leaves the previous one in place.
									 Config.trackingmodel=retList.get(0);
								 }
								 LogUtils.e("0000000022"+ Config.trackingmodel);
							} catch (JSONException e) {
								e.printStackTrace();
							}
		 					
		 				}

		 				@Override
		 				public void onFailure(HttpException error, String msg) {
		 					// Failures are logged with status "0", the elapsed time and the error
		 					// message.
		 					trakingUtils.dataNetWorkLoad("trackingconfig", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);

		 				}
		 			});
 	}	
/*
 * 判断网络是否连接 
 */
	public  boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		  NetworkInfo ni = cm.getActiveNetworkInfo(); 
		  // Returns true while a connection is still being set up, not only once it is
		  // established.
		  return ni != null && ni.isConnectedOrConnecting();
		
	}
	
}
