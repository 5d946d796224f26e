/*
 * Builds device identity strings, stores them in Config's static fields and reports logins to a
 * server. getUId assembles Config.UID from build and package data plus a device ID, then derives
 * Config.SID by hashing UID together with the current time and stamps Config.UIDTime. When a user
 * id is saved in the "username" preferences, getUId also calls getOnceUser. IsInOnTimes later
 * compares Config.UIDTime with the current time, so getUId has to run first for it to return true.
 */
package com.cydanix.utils.tracking;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cydanix.config.Config;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * login-uid
 */
public class TrackingUid {
	public SharedpreferenceUtils sharedpreferenceUtils;
	public TrakingUtils trakingUtils;
	/**
	 * Starts as "phone" and is only ever switched to "pad", so once a call sets pad this instance
	 * keeps it.
	 */
	private String device_type = "phone";
	Context context;

	public TrackingUid(Context context) {
		sharedpreferenceUtils = new SharedpreferenceUtils(context);
		this.context = context;
		trakingUtils = new TrakingUtils(context);

	}

	public String getUId() {
		String brand = Build.BRAND;// 手机品牌
		String model = Build.MODEL;// 手机型号
		String releaseversion = Build.VERSION.RELEASE;// android系统版本号
		String version = Getversioninfo();// 应用版本号
		// Config.UIDTime, the time inside SID and the logged time each come from a separate
		// getCurrentDate call, so they can differ by a second.
		Config.UIDTime = getCurrentDate();

		/* 唯一标识 */
		String SerialNumber = Build.SERIAL;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When getDeviceId returns null, the build serial is used instead.
		String uid = telephonyManager.getDeviceId();
		if (uid == null) {
			uid = SerialNumber;
		}
		Log.d("uid", "uid:" + uid);

		// Example: brand "Acme", model "X1", release "9", app version "2.0" and id "123" give
		// "AcmeX1|android9|android2.0|123".
		Config.UID = brand + model + "|" + "android" + releaseversion + "|"
				+ "android" + version + "|" + uid;
		Config.SID = Config.UID + getCurrentDate();
		// SID is the MD5 of UID followed by a "yyyy-MM-dd HH:mm:ss" time, so it changes every
		// second while UID stays fixed for a given device and app version.
		Config.SID = MD5Util.MD5(Config.SID);
		Log.d("UID", "UID:" + Config.UID);
		Log.d("SID", "SID:" + Config.SID);
		Log.e("SID", "time:" + getCurrentDate());

		SharedPreferences usersp = context.getSharedPreferences("username",
				Context.MODE_APPEND);
		String getuserid = usersp.getString("userid", "");
		if (!"".equals(getuserid) && getuserid != null)
			getOnceUser();
		return Config.UID;

	}

	/*
	 * 多用户登录后调用
	 */
	public void getOnceUser() {
		// Posts whatever Config.UID holds at call time, which is set by getUId; the userid is read
		// again here and may be empty when this is called directly.
		SharedPreferences usersp = context.getSharedPreferences("username",
				Context.MODE_APPEND);
		String getuserid = usersp.getString("userid", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "loginlog");
		Nettokentime net = new Nettokentime();
		net.getGMTTime();
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("userid", getuserid);
		// starttime feeds both callbacks, which report the name, start time, response length or an
		// empty string, elapsed time from Utils.cutDiffer, status "1" or "0", and the failure
		// message.
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						trakingUtils.dataNetWorkLoad("loginlog",
								starttime + "",
								responseInfo.result.length() + "",
								Utils.cutDiffer(starttime) + "", "1", "");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("loginlog",
								starttime + "", "",
								Utils.cutDiffer(starttime) + "", "0",
								msg);

					}
				});
	}

	/**
	 * 生成UID
	 * 
	 * @return
	 */
	public boolean insertUID() {
		getUId();
		return true;
	}

	/**
	 * 获取userid
	 * 
	 * @return
	 */
	public String getuserid() {
		byte[] result = Base64.decode(sharedpreferenceUtils.getUserids(),
				Base64.DEFAULT);
		String res = new String(result);
		Log.e("", "base 64 result = " + res);
		// The decoded text is only logged; Config.USERID and the return value are the stored
		// string, still in Base64.
		Config.USERID = sharedpreferenceUtils.getUserids();
		return Config.USERID;
	}

	public String getdevice_type() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.getDeviceId();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// x and y are the squared width and height in inches; the division is float because xdpi
		// is a float.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		Log.e("设备宽度:", x + "");
		if (telephonyManager.getDeviceId() == null) {
			// Only squared width is tested: x > 11.0 means a width above about 3.32 inches. For
			// example, 1600 px at 320 dpi is 5 in and x = 25, which gives pad. A non-null device
			// ID keeps phone regardless of size.
			if (x > 11.0) {
				device_type = "pad";
			}
		}
		Config.DEVICE_TYPE = device_type;

		return Config.DEVICE_TYPE;

	}

	/** 获取版本号 */
	public String Getversioninfo() {
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;

	}

	public boolean IsInOnTimes() {
		boolean intimes = false;
		try {
			// Any exception, including an unset Config.UIDTime, is caught and yields false.
			intimes = calculateDate(Config.UIDTime, getCurrentDate());
		} catch (Exception e) {

			e.printStackTrace();
		}
		return intimes;
	}

	/*
	 * 获取当前时间
	 */

	@SuppressLint("SimpleDateFormat")
	public static String getCurrentDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/*
	 * 获取时间小时数校验
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean calculateDate(String date1, String date2)
			throws Exception {
		boolean isintime = false;
		Log.d("date", "date:" + date1);
		Log.d("currentDate", "currentDate:" + date2);

		// Single-letter M and d still parse the two-digit month and day that getCurrentDate
		// produces.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
		java.util.Date d1 = sdf.parse(date1);
		java.util.Date d2 = sdf.parse(date2);
		// 毫秒ms
		long diff = d2.getTime() - d1.getTime();
		// 相差小时数
		double dh = diff * 1.0 / (60 * 60 * 1000);
		// A diff of 86,400,000 ms is exactly 24.0 h and passes, while 90,000,000 ms is 25 h and
		// fails. A negative diff, where date2 is earlier, also passes.
		if (dh <= 24.0) {
			isintime = true;
		} else {

			isintime = false;
		}
		return isintime;
	}

}
