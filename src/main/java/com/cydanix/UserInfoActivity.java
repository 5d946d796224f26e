/*
 * Runs the user's profile screen. It adds a tab fragment, refreshes the stored user id and name on
 * each resume, and sends HTTP POST requests to a points endpoint for stats, daily check-in and
 * check-in status. Each request carries an MD5 token built from its action name, and its JSON
 * reply is handled in the callback. A check-in reply sets the sign button's drawable and, while
 * popupWindowopen is true, opens a full-screen popup with the points earned and a day image; that
 * day value is also saved to preferences. Activity results are copied into static fields before a
 * facbook_login broadcast is sent.
 */
package com.cydanix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cydanix.config.Config;
import com.cydanix.custmui.PopMenu;
import com.cydanix.fragments.PageuserTabFragment;
import com.cydanix.model.PointdetailModel;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.analytics.tracking.android.Log;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends SherlockFragmentActivity implements PopMenu.OnItemClickListener {

	@ViewInject(R.id.linearLayout1)
	LinearLayout linearLayout1;
	@ViewInject(R.id.textname)
	TextView textname;
	@ViewInject(R.id.home_sing_btn)
	ImageView home_sing_btn;
	@ViewInject(R.id.relat_top)
	RelativeLayout relat_top;
	@ViewInject(R.id.jifen_yext)
	Button jifen_yext;
	private PopupWindow popupWindow;
	/**
	 * Both check-in paths test this before opening the points popup. Nothing in this class changes
	 * it from true.
	 */
	private Boolean popupWindowopen =true;
	public TrakingUtils trakingUtils;
	FileCacheUtils memorycache = new FileCacheUtils();
	/**
	 * Points from the last check-in, held as a string. showResult sets it from the first record
	 * and the fail branch resets it to "0". openPopupwin shows the +N label only when the value
	 * differs from "0".
	 */
	String checkpoint = "0";
	/**
	 * Copies of the latest onActivityResult arguments. They are written before the facbook_login
	 * broadcast is sent, so they are already set when that broadcast arrives.
	 */
	public static int requestCode1 = 0;
	public static int resultCode1;
	public static Intent data1;
	/**
	 * Filled from the "username" preferences in onResume. loaduserdetail sends this field, while
	 * checkIN and get_jifenConfig each read their own local copy.
	 */
	String userId;
	String username;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fragment);
		ViewUtils.inject(this);
		ActionBar actionBar = getSupportActionBar();
		LogUtils.i("actionBar:" + actionBar);
		actionBar.setIcon(R.drawable.back_arrow);
		actionBar.setTitle("Me");
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The action bar is set up but then hidden, so relat_top is the visible header and a tap
		// on linearLayout1 finishes the activity.
		actionBar.hide();
		trakingUtils = new TrakingUtils(this);
		relat_top.setVisibility(View.VISIBLE);
		// Adds the fragment only on first creation. After a restore the fragment manager
		// re-creates it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			selectItem(0);
		}
		
		linearLayout1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("3333333:"+requestCode);
		requestCode1 = requestCode;
		resultCode1 = resultCode;
		data1 = data;
		Intent intent = new Intent();
		intent.setAction("facbook_login");
		sendBroadcast(intent);
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position) {
		// Only position 0 is handled; any other value adds nothing.
		switch (position) {
		case 0:
					getSupportFragmentManager().beginTransaction()
							.add(R.id.content_frame_mian, PageuserTabFragment.newInstance(), PageuserTabFragment.TAG).commit();
			break;   
		}
	}

	@Override
	public void onItemClick(int index) {

	}


	/**
	 * Posts getuserstats for the userId field. On success the reply goes to showMidData. On
	 * failure the cached "homemiddle" text is parsed instead, and a network toast appears only
	 * when that cache is null or empty.
	 */
	public void loaduserdetail() {
		Log.e("yyyy");
		long starttime = Utils.getCurrentData();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "getuserstats");
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("sid", Config.SID);
		// The token is the MD5 of the action name, the fixed tag "MBG" and Config.nowTime. Every
		// request in this class builds it this way with its own action name, so it changes
		// whenever Config.nowTime does.
		params.addBodyParameter("token", MD5Util.MD5("getuserstats" + "MBG" + Config.nowTime));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.shoppoints.example/mobile/mobile_point_v2.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				showMidData(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(error.getExceptionCode() + ":" + msg);

				String message = memorycache.read("homemiddle");
				if (message != null && !message.equals("")) {
					showMidData(message);
				} else {
					ToastUtils.showToast(UserInfoActivity.this, "Please check your network.");
				}
			}
		});
	}

	/**
	 * Expects string keys "result" and "data", where "data" itself parses as a JSON object. A
	 * missing key or malformed text throws JSONException, which only prints a stack trace.
	 */
	public void showMidData(String result) {
		try {
			Log.e("yyyy");
			JSONObject obj = new JSONObject(result);// 转成Json
			String status = obj.getString("result");
			String datas = obj.getString("data");
			JSONObject datamiddle = new JSONObject(datas);
			if (status.equals("success")) {

			} else if (status.equals("fail")) {

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * A check-in request is made only when a network is connected or connecting; otherwise only a
	 * toast is shown.
	 */
	public void checkNetwork() {
		boolean flag = isNetworkConnected();
		if (!flag) {
			ToastUtils.showToast(this, "Please check your network.");
		} else {
			checkIN();
		}
	}

	/**
	 * 签到
	 */
	public void checkIN() {
		// Tracking is skipped while Config.trackingmodel is null.
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction(Config.trackingmodel.me_checkIn);
		}
		// Reads the user id fresh from preferences, defaulting to empty, instead of using the
		// field set in onResume.
		String userId = getSharedPreferences("username", MODE_APPEND).getString("userid", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "dailycheckin");
		Nettokentime token = new Nettokentime();
		token.getGMTTime();
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("os", "android");
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("token", MD5Util.MD5("dailycheckin" + "MBG" + Config.nowTime));
		// Start time for the tracking calls. Each call reports the action, start time, reply
		// length, elapsed time from Utils.cutDiffer, a flag of "1" for success or "0" for failure,
		// and the failure message.
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.shoppoints.example/mobile/mobile_point_v2.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				trakingUtils.dataNetWorkLoad("dailycheckin", starttime + "", responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");
				try {
					JSONObject obj = new JSONObject(responseInfo.result);// 转成Json
					String status = obj.getString("result");
					// "data" must be a JSON array and "userstatus" must be present even in a fail
					// reply. A missing key throws before the status check, so the UI is not
					// updated.
					JSONArray array = obj.getJSONArray("data");
					Config.USERSTATUS = obj.getString("userstatus");
					// Only Active and ReadOnly users get the check-in handling. Any other status
					// shows the inactive-user message and calls exitLogin.
					if("Active".equals(Config.USERSTATUS)||"ReadOnly".equals(Config.USERSTATUS)){
						if (status.equals("success")) {
							Gson gson = new Gson();
							// Gson maps the data array to PointdetailModel records; showResult
							// reads only the first one.
							List<PointdetailModel> ps = gson.fromJson(array.toString(), new TypeToken<List<PointdetailModel>>() {
							}.getType());
							showResult(ps);
						} else if (status.equals("fail")) {
							home_sing_btn.setBackgroundResource(R.drawable.home_checked_btn);
							if (!"".equals(userId) && null !=userId) {
								Toast.makeText(UserInfoActivity.this, obj.getString("msg"), 100).show();
							}
							checkpoint="0";
							
							SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(UserInfoActivity.this);
							String checktim = sharedpreferenceUtils.getsavecheck_time(UserInfoActivity.this);
							Log.e("uuuuu:"+sharedpreferenceUtils.getsavecheck_time(UserInfoActivity.this));
							if (popupWindowopen) {
								openPopupwin(checktim);
							}
						}
						Config.checkin="no";
					}else{
						
						Toast.makeText(UserInfoActivity.this, getResources().getString(R.string.user_inactive), 300).show();
						SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(UserInfoActivity.this);
						sharedpreferenceUtils.exitLogin();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				trakingUtils.dataNetWorkLoad("dailycheckin", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);
			}
		});

	}

	/**
	 * Example: a first record with CheckinPoint "5" and CheckinTimes "3" checks the button, and
	 * the popup shows +5 with the day-3 image. A negative value checks the button but opens no
	 * popup. An empty list shows the unchecked drawable. A non-numeric value makes Integer.valueOf
	 * throw NumberFormatException, which is not caught here.
	 */
	public void showResult(List<PointdetailModel> list) {
		if (list.size() > 0) {
			checkpoint = list.get(0).CheckinPoint;
			if (Integer.valueOf(checkpoint) > -1) {
				home_sing_btn.setBackgroundResource(R.drawable.home_checked_btn);
				if (popupWindowopen) {
					openPopupwin(list.get(0).CheckinTimes);
				}
			} else {
				home_sing_btn.setBackgroundResource(R.drawable.home_checked_btn);
			}
		} else {
			home_sing_btn.setBackgroundResource(R.drawable.home_check_btn);
		}
	}

	/**
	 * Posts point_getconfig and keeps data.Checkin.Status in Config.CheckinStatus. "done" gives
	 * the checked drawable and any other value the unchecked one. A reply that is not "success"
	 * leaves the button unchanged.
	 */
	public void get_jifenConfig() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "point_getconfig");
		Nettokentime token = new Nettokentime();
		token.getGMTTime();
		String userId = getSharedPreferences("username", MODE_APPEND).getString("userid", "");
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("token", MD5Util.MD5("point_getconfig" + "MBG" + Config.nowTime));
		HttpUtils http = new HttpUtils();
		final long starttime = Utils.getCurrentData();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.shoppoints.example/mobile/mobile_point_v2.php", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				trakingUtils.dataNetWorkLoad("point_getconfig", starttime + "", responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");
				try {
					JSONObject obj = new JSONObject(responseInfo.result);// 转成Json
					String status = obj.getString("result");
					if ("success".equals(status)) {
						JSONObject jsonObj = obj.getJSONObject("data");
						JSONObject jsonobj2 = jsonObj.getJSONObject("Checkin");
						Config.CheckinStatus = jsonobj2.getString("Status");
						if ("done".equals(Config.CheckinStatus)) {
							LogUtils.e("sssdddd");
							home_sing_btn.setBackgroundResource(R.drawable.home_checked_btn);
						} else {
							LogUtils.e("ssdddd1");
							home_sing_btn.setBackgroundResource(R.drawable.home_check_btn);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				trakingUtils.dataNetWorkLoad("point_getconfig", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a login or logout done on another screen updates the name
		// and the sign button; an empty id hides the button.
		SharedPreferences sharedpreference = getSharedPreferences("username", MODE_APPEND);
		userId = sharedpreference.getString("userid", "");
		username = sharedpreference.getString("userName", "");
		if (!"".equals(userId)) {
			textname.setText(username);
			home_sing_btn.setVisibility(View.VISIBLE);
		} else {
			home_sing_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reruns onResume's refresh of the name and sign button for any intent it receives. As an
	 * inner class, it needs an instance of this activity to be created.
	 */
	public class BroadcastMain extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onResume();
		}

	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A null result means there is no active network. Connecting counts as connected here.
		return ni != null && ni.isConnectedOrConnecting();
	}

   /**
    * 签到积分
    */
	private void openPopupwin(String checkinTimes) {
		// Saves checkinTimes before showing the popup, and checkIN's fail path reads it back. The
		// +points label plays one animation, and 1500 ms later a Handler starts the second on the
		// thread that created it.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.point_poplayout, null, true);
		ImageView point_img = (ImageView) menuView.findViewById(R.id.point_img);
		jifen_yext = (Button) menuView.findViewById(R.id.jifen_yext);
		SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(this);
		sharedpreferenceUtils.savecheck_time(this, checkinTimes);
		if (!"0".equals(checkpoint)) {
			final Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
			final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.alaphl);
			jifen_yext.setVisibility(View.VISIBLE);
			jifen_yext.setText("" + "+" + checkpoint);
			jifen_yext.startAnimation(animation);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					jifen_yext.startAnimation(animation2);
				}
			}, 1500);

		}
		// Values "1" to "5" pick the matching day image; any other value keeps the layout's
		// default image.
		if ("1".equals(checkinTimes)) {
			point_img.setImageResource(R.drawable.day1);
		}
		if ("2".equals(checkinTimes)) {
			point_img.setImageResource(R.drawable.day2);
		}
		if ("3".equals(checkinTimes)) {
			point_img.setImageResource(R.drawable.day3);
		}
		if ("4".equals(checkinTimes)) {
			point_img.setImageResource(R.drawable.day4);
		}
		if ("5".equals(checkinTimes)) {
			point_img.setImageResource(R.drawable.day5);
		}
		TextView okbutton = (TextView) menuView.findViewById(R.id.okbutton);
		TextView deata_btn = (TextView) menuView.findViewById(R.id.deata_btn);
		deata_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.shoppoints.example/events/see_detail/check_in.html");
				Utils.startActivity(UserInfoActivity.this, NoticeDetailsActivity.class, bundle);

			}
		});
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 设置允许在外点击消失
		//在这儿防止弹出框不消失  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchored to the view with id sdsad in this activity's layout, centred with no offset.
		popupWindow.showAtLocation(findViewById(R.id.sdsad), Gravity.CENTER, 0, 0);
		// The OK listener dismisses the popup only while it is showing, so a tap after an
		// outside-touch dismissal does nothing.
		okbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		popupWindow.update();
	}
}
