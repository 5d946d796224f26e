/*
 * Main screen activity that hosts the tabbed content fragment and the side controls for sign-in,
 * check-in, saved items, notifications and settings. On each start it loads remote configuration
 * into static Config fields, including the server address, the survey, the browser setting, the
 * report reasons and the tracking event names. Tracking names come from a cached response or from
 * the server, which getConfig chooses between. Device info is posted once per process, and notices
 * are loaded. On each resume it rebuilds the overflow menu for the current sign-in state and
 * fetches the points configuration, whose user status can sign the user out locally. Every request
 * posts a form body and reports its timing through trakingUtils.dataNetWorkLoad with status "1" on
 * success or "0" on failure.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cydanix.config.Config;
import com.cydanix.custmui.PopMenu2;
import com.cydanix.fragments.PageSlidingTabStripFragment;
import com.cydanix.model.Investigation;
import com.cydanix.model.Notice;
import com.cydanix.model.PointdetailModel;
import com.cydanix.model.ReportItem;
import com.cydanix.model.SubNoticeModel;
import com.cydanix.model.TrackingModel;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrackingNetwork;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.UpdateManager;
import com.cydanix.utils.Utils;
import com.cydanix.utils.tracking.TrackingUid;
import com.facebook.Session;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends SherlockFragmentActivity implements
		PopMenu2.OnItemClickListener {

	/**
	 * Static, so it lives for the whole process. It is set only when push_deviceinfo succeeds, so
	 * onStart keeps retrying on later starts until one post gets through.
	 */
	public static boolean isSendDevice = false;

	@ViewInject(R.id.user_button)
	ImageView user_button;

	@ViewInject(R.id.point_icon)
	ImageView point_icon;

	@ViewInject(R.id.notic_icon)
	ImageView notic_icon;

	@ViewInject(R.id.exit_linear)
	LinearLayout exit_linear;

	@ViewInject(R.id.point_name)
	TextView point_name;

	@ViewInject(R.id.search_button)
	Button search_button;

	private CharSequence mTitle;

	private CharSequence mDrawerTitle;

	// when second pressed quit system
	private long exitTime = 0;
	/*##########database#######################*/
	DbUtils db;

	public UpdateManager updateManager;

	public TrakingUtils trakingUtils;

	public SharedPreferences preferences;

	@ViewInject(R.id.relat_top)
	RelativeLayout relat_top;

	@ViewInject(R.id.username)
	TextView username;

	@ViewInject(R.id.point_btn)
	LinearLayout point_btn;

	@ViewInject(R.id.notice_listview)
	ListView notice_listview;

	@ViewInject(R.id.exit_text)
	TextView exit_text;

	@ViewInject(R.id.user_info_linear)
	LinearLayout user_info_linear;

	/**
	 * Assigned only inside loadHander, so it stays null until that method runs.
	 */
	Handler SearchHandler;

	/**
	 * Receives the showsearchrequest value in getConfig. The decision in onCreate to show the top
	 * search bar reads LoadActivity.searchok instead of this field.
	 */
	private String searchok;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;
	private Boolean searchnew = false;

	DrawerLayout mDrawerLayout;

	ActionBarDrawerToggle mDrawerToggle;

	RelativeLayout left_drawer;

	Button login_btn;

	@ViewInject(R.id.textcont)
	TextView textcont;

	Button jifen_yext;

	@ViewInject(R.id.user_icon_)
	ImageView user_icon_;

	/**
	 * Holds the "messga" intent extra. "yes" marks a launch from a push message, and the value is
	 * null when the extra is absent.
	 */
	public static String messg = "2";

	TrackingNetwork tracing;

	public static final int CMD_STOP_SERVICE = 0x00;

	private MenuItem menuItem;

	/**
	 * Rebuilt in every onResume, so the item list always matches the sign-in state at that moment.
	 */
	private PopMenu2 popMenu;

	@ViewInject(R.id.vinsion)
	TextView vinsion;

	SharedpreferenceUtils sharedpreferenceUtils;

	/**
	 * Sets up the layout, the action bar and the helpers, records a push-open launch, adds the
	 * main fragment on a fresh start, checks for updates and drives the launch counter behind the
	 * rating prompt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_layout);
		// Injection must follow setContentView so the annotated view fields can be found and the
		// @OnClick methods bound. The fields used before this call would still be null.
		ViewUtils.inject(this); // 注入view和事件
		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.logo);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		tracing = new TrackingNetwork(this);

		// These two buttons have no annotation, so they are looked up by hand. checkIN and
		// showResult later change their text, background and state.
		jifen_yext = (Button) findViewById(R.id.jifen_yext);
		login_btn = (Button) findViewById(R.id.user_login_btns);

		LogUtils.e(">>>>>>>" + Config.SID);
		LogUtils.e(">>>>>>>" + Config.UID);

		Intent intent = getIntent();
		// The extra may be missing, which gives null. The test further down uses
		// "yes".equals(messg), so a null value does not throw.
		messg = intent.getStringExtra("messga");

		// The action bar is swapped for the top search layout when the load screen flag is "YES".
		// LoadActivity.searchok must be non-null here because equals is called on it.
		Log.e("33333" + LoadActivity.searchok);
		// 点开顶部的搜索框
		if (LoadActivity.searchok.equals("YES")) {
			actionBar.hide();
			relat_top.setVisibility(View.VISIBLE);
		}
		trakingUtils = new TrakingUtils(this);
		// Runs only for a launch from a push. It logs the push event with Config.tid, confirms the
		// message open with Config.titlee and Config.tid, and sends the pending tracking data.
		if ("yes".equals(messg)) {
			// tracking message OPEN
			trakingUtils.pushEvent("push_homepage", "push_homepage", Config.tid);
			TrackingNetwork tracing = new TrackingNetwork(this);
			tracing.confirmmsgopen(Config.titlee, Config.tid);
			TrackingUid tracking = new TrackingUid(this);
			// Flag 0 is Base64.DEFAULT. The decoded bytes are turned into a String using the
			// platform default charset.
			byte[] result = Base64.decode(tracking.getuserid(), 0);
			String user_Id = new String(result);
			tracing.pushTracking();
		}
		sharedpreferenceUtils = new SharedpreferenceUtils(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// select first item as default
		if (savedInstanceState == null) {
			// The FragmentManager re-adds the fragments it saved on its own. Adding here only on a
			// fresh start keeps a second copy out of content_frame_mian after a restore.
			selectItem(0);
		}

		updateManager = new UpdateManager(this);
		// The update check runs only when UpdateManager reports a connection.
		if (updateManager.isConn()) {
			updateManager.checkUpdate();
		}
		// 第二次启动时弹出评分对话框
		preferences = getSharedPreferences("count78", MODE_WORLD_READABLE);

		// 取得相应的值，如果没有该值，说明还未写入，用0作为默认值
		int count = preferences.getInt("count7", 0);
		// The launch counter lives in the "count78" preferences under "count7" and defaults to 0.
		Editor editor = preferences.edit();

		// At 0 the counter becomes 1 and no dialog is shown. At 1 the rating dialog is shown and
		// the counter becomes 2. From 2 on nothing happens, so the prompt appears only on the
		// second creation of this activity.
		if (count <= 0) {
			// First Login
			count = count + 1;
			editor.putInt("count7", count);
			editor.commit();
		} else if (count == 1) {
		
			// 2th login
			RateDialog();
			count = count + 1;
			editor.putInt("count7", count);
			editor.commit();
			
		}
	}

	/**
	 * Called each time the window gains focus. checkwelcome keeps a saved counter, so the welcome
	 * popup itself still appears only once.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {   
         if(hasFocus){   
        	 checkwelcome();
         }   
	}

	/**
	 * Returns the package versionName, such as "1.0", or "0" when the package lookup throws.
	 */
	@SuppressWarnings("deprecation")
	public String getVersion() {
		String versionName;
		try {
			// get the app version
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo;
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName; // eg. "1.0"
		} catch (Exception e) {
			e.printStackTrace();

			versionName = "0"; // default value
		}
		return versionName;

	}

	/**
	 * Registers the push token with the server, but only when Config.PUSH_ID has text after
	 * trimming. The uid and sid from Config go in the same form.
	 */
	public void sendDeviceInfo() {
		if (!Config.PUSH_ID.trim().equals("")) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("action", "push_deviceinfo");
			params.addBodyParameter("devicetoken", Config.PUSH_ID.trim());
			params.addBodyParameter("os", "android");
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("sid", Config.SID);
			// The start time is captured as a final local so both callbacks can report the elapsed
			// time through Utils.cutDiffer.
			final long starttime = Utils.getCurrentData();

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://partner.vendor.example/mobile/mobile_v18.php", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> data) {
							// The arguments are the action name, the start time, the response
							// length, the elapsed time, the status flag "1", and an empty error
							// text. The failure branch passes an empty length, "0" and the error
							// message.
							trakingUtils.dataNetWorkLoad("push_deviceinfo", ""
									+ starttime, ""
									+ data.result.length(), ""
									+ Utils.cutDiffer(starttime), "1", "");
							isSendDevice = true;
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							trakingUtils.dataNetWorkLoad("push_deviceinfo", ""
									+ starttime, "",
									"" + Utils.cutDiffer(starttime), "0", arg1);

						}
					});
		}
	}

	/**
	 * Fetches the app configuration and copies its values into static Config fields, then resolves
	 * the tracking names. A failure falls back to the cached tracking response so
	 * Config.trackingmodel can still be filled offline.
	 */
	public void getConfig() {
		LogUtils.e("=========getConfig=======");
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "getconfig");
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.vendor.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {

						trakingUtils.dataNetWorkLoad("getconfig", ""
								+ starttime, "" + data.result.length(),
								"" + Utils.cutDiffer(starttime), "1", "");
						JSONObject jsons = null;
						try {
							jsons = new JSONObject(data.result);

							// Each getString throws JSONException when its key is missing. That
							// jumps to the catch, so the later Config fields keep their earlier
							// values, and no tracking is resolved either.
							Config.IP = jsons.getString("ip");
							Config.Investigation = jsons
									.getString("Investigation");
							// The investigation object is parsed with Gson only when the flag
							// equals "yes". Any other value leaves Config.investigation as it was.
							if (Config.Investigation.equals("yes")) {
								Config.investigation = new Gson().fromJson(
										jsons.getString("investigation"), Investigation.class);
							}
							Config.browser = jsons.getString("browser");

							searchok = jsons.getString("showsearchrequest");
							String trackingstatus = jsons
									.getString("definitionchange");
							String tracking = sharedpreferenceUtils
									.getTracking(MainActivity.this);
							LogUtils.e("======tracking==========" + tracking);
							// Without a cached tracking response, or when definitionchange is
							// "YES", a fresh one is fetched. Otherwise the cached one is parsed
							// right away, which saves a request.
							if (tracking == null || tracking.equals("")) {
								getTracking();
								LogUtils.e(">>>>>>>>>>>!");

							} else if (trackingstatus.equals("YES")) {
								LogUtils.e(">>>>>>>>>>>2");
								getTracking();
							}

							else {
								JSONObject jsonObj = new JSONObject(tracking);
								String result1 = jsonObj.getString("result");
								JSONArray jsonArr = jsonObj
										.getJSONArray("data");
								LogUtils.e(">>>>>>>>>>>3:"
										+ jsonObj.getJSONArray("data"));
								GsonBuilder builder = new GsonBuilder();
								Gson gson = builder.create();
								List<TrackingModel> retList = gson.fromJson(
										jsonArr.toString(),
										new TypeToken<List<TrackingModel>>() {
										}.getType());
								// The first entry of the data array becomes the active tracking
								// model. The cached array is expected to hold at least one entry.
								Config.trackingmodel = retList.get(0);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The array starts empty, so when the first parse failed or
						// "cpnotworkreason" is missing, "[]" is handed to Gson and
						// Config.reportList becomes an empty list rather than null.
						JSONArray array = new JSONArray();
						if (jsons != null) {
							try {
								array = jsons.getJSONArray("cpnotworkreason");
							} catch (JSONException e2) {

								e2.printStackTrace();
							}
						}
						String datares = array.toString();
						LogUtils.e(">>>>>>>>>>" + datares);
						GsonBuilder builder = new GsonBuilder();
						Gson gson = builder.create();
						List<ReportItem> retList = gson.fromJson(datares,
								new TypeToken<List<ReportItem>>() {
								}.getType());
						Config.reportList = retList;

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Offline path: the attempt is reported as failed, then
						// Config.trackingmodel is filled from the last saved tracking response if
						// there is one.
						trakingUtils.dataNetWorkLoad("getconfig", ""
								+ starttime, "",
								"" + Utils.cutDiffer(starttime), "0", arg1);
						String tracking = sharedpreferenceUtils
								.getTracking(MainActivity.this);
						LogUtils.e("////////////////" + tracking);
						// Only null is skipped here. An empty or malformed cached string fails in
						// the JSONObject constructor, and that JSONException is caught below.
						if (tracking != null) {
							JSONObject jsonObj;
							try {
								jsonObj = new JSONObject(tracking);

								String result1 = jsonObj.getString("result");
								JSONArray jsonArr = jsonObj
										.getJSONArray("data");
								GsonBuilder builder = new GsonBuilder();
								Gson gson = builder.create();
								List<TrackingModel> retList = gson.fromJson(
										jsonArr.toString(),
										new TypeToken<List<TrackingModel>>() {
										}.getType());
								Config.trackingmodel = retList.get(0);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * Fetches the tracking event names and saves the raw response for later offline use.
	 */
	public void getTracking() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "trackingconfig");
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.vendor.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {
						trakingUtils.dataNetWorkLoad("trackingconfig", ""
								+ starttime, "" + data.result.length(),
								"" + Utils.cutDiffer(starttime), "1", "");

						try {
							JSONObject jsonObj = new JSONObject(data.result);
							String result1 = jsonObj.getString("result");
							JSONArray jsonArr = jsonObj.getJSONArray("data");
							GsonBuilder builder = new GsonBuilder();
							Gson gson = builder.create();
							List<TrackingModel> retList = gson.fromJson(
									jsonArr.toString(),
									new TypeToken<List<TrackingModel>>() {
									}.getType());
							// The response is saved only after its data array has parsed into a
							// list. A response whose JSON fails to parse never replaces the cache.
							sharedpreferenceUtils.saveTracking(
									MainActivity.this, data.result);
							Config.trackingmodel = retList.get(0);

							Log.e("88888" + jsonArr.toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("trackingconfig", ""
								+ starttime, "",
								"" + Utils.cutDiffer(starttime), "0", msg);

					}
				});
	}
	
	/**
	 * Loads the notice list into Config.lstDate, then counts how many of those notices are already
	 * stored on the device.
	 */
	public void loadNotice() {
		final long starttime = Utils.getCurrentData();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "pc");
		params.addBodyParameter("site", "csus");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.vendor.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {
						trakingUtils.dataNetWorkLoad("pc", "" + starttime,
								"" + data.result.length(),
								"" + Utils.cutDiffer(starttime), "1", "");
						try {
							JSONObject jsonObj = new JSONObject(data.result);
							String result = jsonObj.getString("result");
							JSONArray jsonArr = jsonObj.getJSONArray("data");
							// The data array is read before result is checked, so the response
							// must carry "data" even when the result is not "success".
							if (result.equals("success")) {

								Gson gson = new Gson();
								Config.lstDate = gson.fromJson(
										jsonArr.toString(),
										new TypeToken<List<SubNoticeModel>>() {
										}.getType());

								if (Config.lstDate != null) {

									Notice notic = new Notice();
									List<Notice> list_noti = Notice
											.select_notice(notic, MainActivity.this);
									// The nested loop counts matching pairs, not distinct notices.
									// For local IDs {a, b} and server IDs {b, c, b}, the count is
									// 2 because b matches twice. The count is only logged.
									if (list_noti != null && list_noti.size() > 0) {
										int count = 0;
										for (Notice notice : list_noti) {
											for (SubNoticeModel notice2 : Config.lstDate) {
												// Each locally stored Notice must have a non-null ID
												// because equals is called on it.
												if (notice.ID.equals(notice2.ID)) {
													count++;
												}
											}
										}
										LogUtils.e("count=====" + count);
										LogUtils.e("count====="
												+ Config.lstDate.size());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("pc", "" + starttime, "",
								"" + Utils.cutDiffer(starttime), "0", msg);
						LogUtils.e("======error======:" + msg);
					}
				});
	}

	/**
	 * Runs on each start, not only the first. It sets the avatar, loads the configuration or the
	 * cached tracking, retries the device registration, starts analytics and reloads notices.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SharedpreferenceUtils su = new SharedpreferenceUtils(MainActivity.this);
		String userid = su.getUserid();
		user_button.setVisibility(View.VISIBLE);

		// getUserid must return non-null here. An empty id means signed out, which shows the login
		// avatar, and any other value shows the signed-in avatar.
		if (userid.equals("")) {
			user_button
					.setBackgroundResource(R.drawable.avatar_login_btn);
		} else {
			user_button.setBackgroundResource(R.drawable.avatar_sign_btn);
		}

		// Tapping the avatar runs the same handler as point_btn, so it gets the same tracking,
		// status check and navigation.
		user_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				point_btnClick(arg0);
			}
		});

		// Online, getConfig resolves the tracking itself. Offline, the cached response is the only
		// source for Config.trackingmodel.
		if (isNetworkConnected()) {

			getConfig();

		} else {
			String tracking = sharedpreferenceUtils
					.getTracking(MainActivity.this);
			LogUtils.e("////////////////" + tracking);
			if (tracking != null) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(tracking);

					String result1 = jsonObj.getString("result");
					JSONArray jsonArr = jsonObj.getJSONArray("data");
					GsonBuilder builder = new GsonBuilder();
					Gson gson = builder.create();
					List<TrackingModel> retList = gson.fromJson(
							jsonArr.toString(),
							new TypeToken<List<TrackingModel>>() {
							}.getType());
					Config.trackingmodel = retList.get(0);
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		}

		// The static flag stops a repeat post after a success in this process. Analytics
		// activityStart just below pairs with activityStop in onStop.
		if (isSendDevice == false) {
			sendDeviceInfo();
		}
		// onBecameForeground.
		EasyTracker.getInstance(this).activityStart(this);

		// 广播通知
		loadNotice();

		// A "yes" for pointadd switches both point-detail flags on for the screens that read them.
		if ("yes".equals(Config.pointadd)) {
			Config.pointmenudetail = "yes";
			Config.pointdetail = "yes";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * The home button only logs the "me" screen, and the search item opens Search. Every item is
	 * still passed to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			trakingUtils.trackscreen(this, "me");
			break;
		case R.id.action_search:

			Utils.startActivity(this, Search.class);

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Swaps fragments in the main content view
	 */
	private void selectItem(int position) {

		// Only position 0 does anything. It adds the sliding tab fragment under its TAG so it can
		// be found again later.
		switch (position) {
		case 0:

			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame_mian,
							PageSlidingTabStripFragment.newInstance(),
							PageSlidingTabStripFragment.TAG).commit();
			break;
		default:
			break;

		}

	}

	/**
	 * Offline, the user gets a toast and no request is sent. Online, the check-in request goes
	 * out.
	 */
	public void checkNetwork() {

		boolean flag = isNetworkConnected();
		if (!flag) {
			ToastUtils.showToast(MainActivity.this,
					"Please check your network.");
		} else {
			checkIN();
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// prompts the user to sign in for the first-login points
	public void showAlertDialog() {

		// Config.currentActivityName is set to "me" before the dialog, as the other handlers that
		// open screens from the "me" area do.
		Config.currentActivityName = "me";

		Builder builder = new Builder(MainActivity.this);

		builder.setTitle("Newbie Package");
		builder.setMessage("First time sign in to earn" + Config.loginvalue
				+ "points");

		builder.setNegativeButton("Not now",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("Sign in",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Utils.startActivity(MainActivity.this,
								LoginActivity.class);
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Builds the image options: the noimage drawable shows while loading, for an empty URI and on
	 * failure, and images are cached in memory and on disk. options stays null until this runs.
	 */
	public void initImageLoad() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimage) // resource or
														// drawable
				.showImageForEmptyUri(R.drawable.noimage) // resource or
															// drawable
				.showImageOnFail(R.drawable.noimage) // resource or drawable
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Like the other click handlers, this logs its tracking event only once Config.trackingmodel
	 * has been loaded, then opens its screen. Before the tracking config arrives, navigation still
	 * works but no event is logged.
	 */
	@OnClick(R.id.stores_btn)
	public void stores_btnClick(View v) {
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction(Config.trackingmodel.me_SavedStore);
		}
		Utils.startActivity(MainActivity.this, MySavedStoreActivity.class);
	}

	@OnClick(R.id.popmen_btn)
	public void popmen_btnClick(View v) {
		// popMenu is created in onResume, which the lifecycle runs before any click can arrive.
		popMenu.showAsDropDown(v);
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction(Config.trackingmodel.home_tab_more);
		}
	}

	@OnClick(R.id.not_btn)
	public void not_btnClick(View v) {
		if (Config.trackingmodel != null) {
			trakingUtils
					.trackingEventAction(Config.trackingmodel.home_tab_notifications);
		}
		Utils.startActivity(MainActivity.this, NewNotificationActivity.class);
	}

	/**
	 * Clicks on the user info area are taken with no action.
	 */
	@OnClick(R.id.user_info_linear)
	public void user_info_linearClick(View v) {
	}

	@OnClick(R.id.setting_btn)
	public void setting_btnClick(View v) {
		Config.currentActivityName = "me";
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction(Config.trackingmodel.me_settings);
		}
		Utils.startActivity(MainActivity.this, SettingActivity.class);

	}

	@OnClick(R.id.point_btn)
	public void point_btnClick(View v) {
		Config.currentActivityName = "me";
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction(Config.trackingmodel.home_tab_me);
		}
		SharedpreferenceUtils su = new SharedpreferenceUtils(this);
		String userid = su.getUserid();
		// Only "Active" and "ReadOnly" keep the session. Any other status, including a null one
		// before get_jifenConfig has answered, signs the user out locally before UserInfoActivity
		// opens.
		if ("Active".equals(Config.USERSTATUS)
				|| "ReadOnly".equals(Config.USERSTATUS)) {
			Config.pointmenudetail = "no";
		} else {

			su.exitLogin();
		}

		Utils.startActivity(MainActivity.this, UserInfoActivity.class);

	}

	@OnClick(R.id.coupons_btn)
	public void couponsClick(View v) {

		Config.currentActivityName = "me";
		if (Config.trackingmodel != null) {
			trakingUtils
					.trackingEventAction(Config.trackingmodel.me_saveoffer);
		}
		Utils.startActivity(MainActivity.this,
				SaveCouponsActivity_tab_sort.class);
	}

	@OnClick(R.id.exit_btn)
	public void exit_btnClick(View v) {
		Config.currentActivityName = "me";

		exitDialog();
		if (Config.trackingmodel != null) {
			trakingUtils
					.trackingEventAction(Config.trackingmodel.me_login_out);
		}

	}

	@OnClick(R.id.search_button)
	public void search_buttonClick(View v) {

		Log.e("ssssseeeeee22");
		Config.currentActivityName = "home";
		if (Config.trackingmodel != null) {
			Log.e("ssssseeeeee");
			trakingUtils
					.trackingEventAction(Config.trackingmodel.home_TopSearch);
		}

		Utils.startActivity(MainActivity.this, Search.class);

	}

	@OnClick(R.id.notifocation_Btn)
	public void notifocation_Click(View v) {
		Config.currentActivityName = "me";
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction(Config.trackingmodel.me_Notif);
		}
		Utils.startActivity(MainActivity.this, NewNotificationActivity.class);
		// The notification badge is hidden once the notification screen has been opened.
		notic_icon.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The item order gives the indices used by onItemClick: 0 share, 1 feedback, 2 rate, 3
		// settings, 4 sign out. Index 4 exists only while a user id is stored.
		popMenu = new PopMenu2(this);
		SharedpreferenceUtils su = new SharedpreferenceUtils(this);
		String userid = su.getUserid();
		if ("".equals(userid)) {
			popMenu.addItems(new String[] { "Share with Friends", "Feedback",
					"Rate Us", "Settings" });
		} else {
			popMenu.addItems(new String[] { "Share with Friends", "Feedback",
					"Rate Us", "Settings", "Sign out" });
		}
		popMenu.setOnItemClickListener(this);

		// The points configuration is refreshed on every resume while online, so a change in user
		// status is seen soon after returning to this screen.
		if (isNetworkConnected()) {
			get_jifenConfig();
		}
	}

	/**
	 * Fetches the point values for check-in, screenshots, login and saving a store, plus the user
	 * status, and stores them in Config.
	 */
	public void get_jifenConfig() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "point_getconfig");

		// The token is the MD5 of "point_getconfigMBG" followed by Config.nowTime, which is read
		// after getGMTTime has been called.
		Nettokentime nowTime = new Nettokentime();
		nowTime.getGMTTime();
		SharedPreferences perf = getSharedPreferences("username",
				Context.MODE_APPEND);
		// The user id comes from the "username" preferences and is an empty string when absent.
		String uid = perf.getString("userid", "");
		params.addBodyParameter("userid", uid);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("token",
				MD5Util.MD5("point_getconfigMBG" + Config.nowTime));

		HttpUtils http = new HttpUtils();
		final long starttime = Utils.getCurrentData();
		LogUtils.e("=======point_getconfig======" + uid);
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.vendor.example/mobile/mobile_point_v2.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> data) {

						trakingUtils.dataNetWorkLoad("point_getconfig", ""
								+ starttime, "" + data.result.length(),
								"" + Utils.cutDiffer(starttime), "1", "");
						try {
							JSONObject jsonObj = new JSONObject(data.result);

							String result = jsonObj.getString("result");
							if ("success".equals(result)) {

								// The keys are read in this order: Checkin, ScreenSnapshot,
								// SnapshotUrlInclude, UserStatus, Login, SaveStore. A missing key
								// throws, which leaves the later Config fields unchanged and skips
								// the status check below.
								JSONObject jsonArr = jsonObj
										.getJSONObject("data");

								JSONObject CheckinPoint = jsonArr
										.getJSONObject("Checkin");

								Config.checkinvalue = CheckinPoint
										.getString("Value");
								Config.CheckinStatus = CheckinPoint
										.getString("Status");

								/**
								 * 获取截图图片的积分
								 */
								JSONObject ScreenSnapshot = jsonArr
										.getJSONObject("ScreenSnapshot");

								Config.Snapshotvalue = ScreenSnapshot
										.getString("Value");

								JSONObject SnapshotUrlIncludeJSON = jsonArr
										.getJSONObject("SnapshotUrlInclude");

								// Get User Status
								JSONObject UserStatusJson = jsonArr
										.getJSONObject("UserStatus");
								Config.USERSTATUS = UserStatusJson
										.getString("Value");

								Config.SnapshotUrlInclude = SnapshotUrlIncludeJSON
										.getString("Value");

								LogUtils.e("====SnapshotUrlInclude===="
										+ SnapshotUrlIncludeJSON
												.getString("Value"));

								JSONObject LoginPoint = jsonArr
										.getJSONObject("Login");

								Config.loginvalue = LoginPoint
										.getString("Value");
								LogUtils.e("====Value===="
										+ LoginPoint.getString("Value"));

								JSONObject SaveStore = jsonArr
										.getJSONObject("SaveStore");

								Config.savestorevalue = SaveStore
										.getString("Value");

								// Any status other than "Active" or "ReadOnly" shows the
								// inactive-user message and clears the local login.
								if (!"Active".equals(Config.USERSTATUS)
										&& !"ReadOnly"
												.equals(Config.USERSTATUS)) {
									Toast.makeText(
											MainActivity.this,
											getResources().getString(
													R.string.user_inactive),
											100).show();
									SharedpreferenceUtils su = new SharedpreferenceUtils(
											MainActivity.this);
									su.exitLogin();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						trakingUtils.dataNetWorkLoad("point_getconfig", ""
								+ starttime, "",
								"" + Utils.cutDiffer(starttime), "0", arg1);
					}
				});

	}

	/*
	 * Asks the user to confirm signing out.
	 */
	protected void exitDialog() {
		// Asks before signing out. "No" only closes the dialog. "Yes" clears the local, Facebook
		// and menu state in the order below.
		Builder builder = new Builder(MainActivity.this);
		builder.setMessage("Do you really want to sign out CydaNix?");

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Yes，exit it",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// A "user_signout" broadcast goes out with no target, so any receiver
						// registered for that action can react to the sign-out.
						Intent intent = new Intent();
						intent.setAction("user_signout");
						// 发送一个无序广播
						sendBroadcast(intent);

						user_button
								.setBackgroundResource(R.drawable.avatar_login_btn);

						SharedpreferenceUtils su = new SharedpreferenceUtils(
								MainActivity.this);
						su.exitLogin();
						dialog.dismiss();

						// getActiveSession may return null when no Facebook login happened. Only a
						// live session is closed and has its stored token cleared.
						Session session = Session.getActiveSession();
						if (session != null) {

							// Clear any saved session for facebook
							session.closeAndClearTokenInformation();

						}

						// onResume is invoked directly so the overflow menu is rebuilt without the
						// "Sign out" item now that the login is gone.
						Config.islogin = "yes";
						onResume();
						// 退出的时候清除facebook登陆的情况
						su.save_login_withfacebook(MainActivity.this, "no");
					}
				});

		builder.create().show();

	}

	/**
	 * Back needs a second press within 2000 ms to finish. For example, a press at 10,000 ms shows
	 * the toast and stores 10,000. A second press at 11,500 ms differs by 1,500 and finishes. A
	 * press at 12,500 ms differs by 2,500, so it shows the toast again and resets the timer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// exitTime starts at 0, so the first back press always shows the toast.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						"Press again to exit Cydanix", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back press is consumed, so the default back handling never runs for it.
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_HOME)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The home key only shows the toast, then falls through to the default handling.
			Toast.makeText(getApplicationContext(),
					"Press again to exit Cydanix", Toast.LENGTH_SHORT).show();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Analytics activityStop pairs with the activityStart in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// onBecameBackground.
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Both tracking pushes on the TrackingNetwork made in onCreate run before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		LogUtils.e(">>>>>>>" + Config.SID);
		LogUtils.e(">>>>>>>" + Config.UID);
		tracing.pushTracking1();
		tracing.pushTracking22();
		super.onDestroy();

	}

	/**
	 * Creates the handler for search view changes. Message 1 sets the menu avatar icon, hides the
	 * action bar and shows the top search layout. Message 2 applies the same icon settings but
	 * keeps the bar visible. Other codes are ignored.
	 */
	public void loadHander() {

		SearchHandler = new Handler() {
			public void handleMessage(Message msg) {

				// Some search view
				if (msg.what == 1) {
					ActionBar actionBar = getSupportActionBar();
					actionBar.setIcon(R.drawable.menu_avatar);
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setDisplayUseLogoEnabled(false);
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.hide();
					relat_top.setVisibility(View.VISIBLE);
				} else if (msg.what == 2) {
					ActionBar actionBar = getSupportActionBar();
					actionBar.setIcon(R.drawable.menu_avatar);
					actionBar.setDisplayShowTitleEnabled(false);
					actionBar.setDisplayUseLogoEnabled(false);
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
		};
	}

	/**
	 * Signed-in state is taken from a non-empty "userName" in the "username" preferences. A
	 * signed-out user is offered sign-in, and a signed-in user goes straight to the saved stores.
	 */
	public void noticeFavistoreDialog() {

		SharedPreferences perf = getSharedPreferences("username",
				Context.MODE_APPEND);

		String hasNotice = perf.getString("hasNoticeFavorite", "");
		String userName = perf.getString("userName", "");
		if (userName.equals("")) {

			Builder builder = new Builder(MainActivity.this);
			builder.setTitle("Save Store");
			builder.setMessage("Sign in to save your favorite store and receive latest offers.");

			builder.setNegativeButton("Not now",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("Sign in",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.startActivity(MainActivity.this,
									LoginActivity.class);
							dialog.dismiss();

						}
					});

			builder.create().show();

		} else {
			Utils.startActivity(MainActivity.this, MySavedStoreActivity.class);
		}
	}

	/**
	 * Same sign-in test as noticeFavistoreDialog, but it leads to the saved offers screen.
	 */
	public void noticeSaveofferDialog() {

		SharedPreferences perf = getSharedPreferences("username",
				Context.MODE_APPEND);

		String hasNotice = perf.getString("hasNoticeFavorite", "");
		String userName = perf.getString("userName", "");
		if (userName.equals("")) {

			Builder builder = new Builder(MainActivity.this);
			builder.setTitle("Save Offer");
			builder.setMessage("Sign in to save your favorite offer and get expiration date reminders.");

			builder.setNegativeButton("Not now",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("Sign in",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.startActivity(MainActivity.this,
									LoginActivity.class);
							dialog.dismiss();

						}
					});

			builder.create().show();

		} else {
			Utils.startActivity(MainActivity.this,
					SaveCouponsActivity_tab_sort.class);
		}
	}

	public void RateDialog() {
		Builder builder = new Builder(MainActivity.this);
		builder.setTitle("Rate CydaNix");
		builder.setMessage("If you enjoy using our service, please take a moment to rate it.Thanks for your support!");

		// Each of the three buttons logs its own tracking page event with "no" when tracking is
		// loaded. "Rate" opens the app market, "Send Feedback" opens FeedBackActivity, and "No,
		// thanks" just closes.
		builder.setNegativeButton("Rate CydaNix",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (Config.trackingmodel != null) {
							trakingUtils.pageEventAction(
									Config.trackingmodel.home_rate_rate, "no");
						}

						Utils.startMarket(MainActivity.this);
						dialog.dismiss();
					}
				});

		builder.setPositiveButton("Send Feedback",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (Config.trackingmodel != null) {
							trakingUtils.pageEventAction(
									Config.trackingmodel.home_rate_feedback,
									"no");
						}

						Utils.startActivity(MainActivity.this,
								FeedBackActivity.class);
						dialog.dismiss();

					}
				});
		builder.setNeutralButton("No, thanks",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (Config.trackingmodel != null) {
							trakingUtils.pageEventAction(
									Config.trackingmodel.home_rate_norate, "no");
						}
						dialog.dismiss();

					}
				});

		builder.create().show();

	}

	/**
	 * Scans the running processes for one whose name equals the package name and whose importance
	 * is foreground.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and that case counts as not in the foreground.
		if (appProcesses == null)
			return false;

		// Only an exact name match counts, so a process named with a suffix after the package name
		// is not treated as this app.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	private void checkwelcome() {
		// 第一次弹出 欢迎图片
		preferences = getSharedPreferences("countwel", MODE_WORLD_READABLE);

		// 取得相应的值，如果没有该值，说明还未写入，用0作为默认值
		int count = preferences.getInt("countwel", 0);

		// The "countwel" counter goes from 0 to 1 and the welcome popup opens once. After that,
		// later focus gains do nothing.
		if (count <= 0) {
			Editor editor = preferences.edit();
			count = count + 1;
			editor.putInt("countwel", count);
			editor.commit();
			openPopupwin(0);
		} 
	}

	private PopupWindow popupWindow;

	/**
	 * Only index 0 is handled. It shows the how-to layout full screen, centred over the sdsad
	 * view.
	 */
	private void openPopupwin(int i) {
		final LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (i == 0) {
			final ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(
					R.layout.main_howto, null, true);
			popupWindow = new PopupWindow(menuView,
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, true);

			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);

			// A PopupWindow needs a background drawable before outside touches and the back key
			// can dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(findViewById(R.id.sdsad), Gravity.CENTER,
					0, 0);

			// A tap anywhere on the popup content closes it. The isShowing check avoids a second
			// dismiss.
			menuView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}

			});
			popupWindow.update();
		}
	}

	/*
	 * Do Check-In
	 */
	public void checkIN() {
		// Sends the daily check-in. The token is the MD5 of "checkinMBG" followed by
		// Config.nowTime, and uid is final so the callback can tell whether a user is signed in.
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction(Config.trackingmodel.me_checkIn);
		}
		SharedPreferences perf = getSharedPreferences("username",
				Context.MODE_APPEND);
		final String uid = perf.getString("userid", "");

		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "checkin");
		Nettokentime nowTime = new Nettokentime();
		nowTime.getGMTTime();
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("os", "android");
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("userid", uid);
		params.addBodyParameter("token", MD5Util.MD5("checkinMBG"
				+ Config.nowTime));
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.vendor.example/mobile/mobile_point_v2.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> data) {

						trakingUtils.dataNetWorkLoad("checkin", ""
								+ starttime, "" + data.result.length(),
								"" + Utils.cutDiffer(starttime), "1", "");
						try {
							JSONObject jsonObj = new JSONObject(data.result);
							String result = jsonObj.getString("result");
							JSONArray jsonArr = jsonObj.getJSONArray("data");

							// userstatus is read before anything else is handled. If it is
							// missing, the whole response is dropped in the catch.
							Config.USERSTATUS = jsonObj
									.getString("userstatus");

							// An inactive status signs the user out locally and skips the check-in
							// result entirely.
							if (!"Active".equals(Config.USERSTATUS)
									&& !"ReadOnly".equals(Config.USERSTATUS)) {
								Toast.makeText(
										MainActivity.this,
										getResources().getString(
												R.string.user_inactive), 300)
										.show();
								SharedpreferenceUtils su = new SharedpreferenceUtils(
										MainActivity.this);
								su.exitLogin();

							} else {

								// "success" hands the parsed point rows to showResult. "fail"
								// marks the button as checked in and keeps it clickable.
								if (result.equals("success")) {

									Gson gson = new Gson();
									List<PointdetailModel> ps = gson
											.fromJson(
													jsonArr.toString(),
													new TypeToken<List<PointdetailModel>>() {
													}.getType());
									showResult(ps);

								} else if (result.equals("fail")) {
									login_btn.setText("Checked In");
									login_btn
											.setBackgroundResource(R.drawable.checkin_after);
									login_btn.setClickable(true);
									// The server message is shown only when a user id is stored.
									if (null != uid && !"".equals(uid)) {
										Toast.makeText(MainActivity.this,
												jsonObj.getString("msg"), 100)
												.show();
									}
								}

								// Config.checkin becomes "no" after either result, but not on the
								// inactive path or on a parse error.
								Config.checkin = "no";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("checkin", ""
								+ starttime, "",
								"" + Utils.cutDiffer(starttime), "0", msg);
					}
				});

	}

	/*
	 * Updates the check-in button and shows the points earned.
	 */
	@SuppressLint("ShowToast")
	public void showResult(List<PointdetailModel> ps) {

		// An empty list resets the button to "Check In". Otherwise the first row's CheckinPoint
		// decides the outcome and must be a numeric string for Integer.valueOf.
		if (ps.size() > 0) {
			String point = ps.get(0).CheckinPoint;
			// With a value of "5", the button is locked as "Checked In" and "+5" fades in, then
			// fades out 1500 ms later.
			if (Integer.valueOf(point) > 0) {
				login_btn.setClickable(false);
				login_btn.setBackgroundResource(R.drawable.checkin_after);
				login_btn.setText("Checked In");

				// This sends the same "user_signout" action that exitDialog sends, so the same
				// receivers are notified after a check-in.
				Intent intent = new Intent();
				intent.setAction("user_signout");
				// 发送一个无序广播
				sendBroadcast(intent);

				Animation fadeIn = AnimationUtils.loadAnimation(this,
						R.anim.alpha);
				final Animation fadeOut = AnimationUtils.loadAnimation(this,
						R.anim.alaphl);
				jifen_yext.setVisibility(View.VISIBLE);
				jifen_yext.setText("+" + ps.get(0).CheckinPoint);
				jifen_yext.startAnimation(fadeIn);

				new Handler().postDelayed(new Runnable() {
					public void run() {
						jifen_yext.startAnimation(fadeOut);
					}
				}, 1500);
			} else {
				// A value of 0 or less still shows "Checked In" but leaves the button clickable.
				login_btn.setText("Checked In");
				login_btn.setBackgroundResource(R.drawable.checkin_after);
				login_btn.setClickable(true);
			}
		} else {
			login_btn.setText("Check In");
			login_btn.setBackgroundResource(R.drawable.checkin_before);
			login_btn.setClickable(true);
		}

	}

	/**
	 * Each index matches the item order built in onResume. Each branch logs its event when
	 * tracking is loaded, then acts.
	 */
	@Override
	public void onItemClick(int index) {
		if (index == 0) {
			if (Config.trackingmodel != null) {
				trakingUtils
						.trackingEventAction(Config.trackingmodel.me_settings_share);
			}
			// A plain-text send intent with a subject and body is wrapped in a chooser so the user
			// picks the sharing app.
			Intent it = new Intent(Intent.ACTION_SEND);

			it.setType("text/plain"); // 纯文本

			// 调用系统信息
			it.putExtra(
					Intent.EXTRA_SUBJECT,
					"CydaNix App-A helpful money saving app recommended to you.");

			it.putExtra(Intent.EXTRA_TEXT,
					"CydaNix, a very helpful mobile tool to find online coupons & deals. "
							+ "Hope you can save some money with it!  From CydaNix APP. http://www.couponapp.example/app");

			startActivity(Intent.createChooser(it, "CydaNix"));

		}
		if (index == 1) {
			if (Config.trackingmodel != null) {
				trakingUtils.trackingEventAction(Config.trackingmodel.me_FeedBack);
			}
			Utils.startActivity(MainActivity.this, FeedBackActivity.class);
		}
		if (index == 2) {
			if (Config.trackingmodel != null) {
				trakingUtils.trackingEventAction(Config.trackingmodel.me_RateUs);
			}
			Utils.startMarket(MainActivity.this);
		}
		if (index == 3) {
			Config.currentActivityName = "me";
			if (Config.trackingmodel != null) {
				trakingUtils.trackingEventAction(Config.trackingmodel.me_settings);
			}
			Utils.startActivity(MainActivity.this, SettingActivity.class);
		}
		// Index 4 exists only when a user id is stored, and it runs the same path as the exit
		// button.
		if (index == 4) {
			Config.currentActivityName = "me";

			exitDialog();
			if (Config.trackingmodel != null) {
				trakingUtils
						.trackingEventAction(Config.trackingmodel.me_login_out);
			}
		}
	}
}
