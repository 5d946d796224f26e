/*
 * Runs the login screen: Facebook sign-in through the SDK session helper, plus buttons that open
 * the Google, email and sign-up screens. The UiLifecycleHelper passes lifecycle calls and activity
 * results on to the Facebook session. Session callbacks and user-info callbacks both end in
 * updateUI, which builds a form from the GraphUser and posts it to the community login endpoint
 * once per return from Facebook. A JSON reply is parsed by loginSuccess, which stores the user's
 * id, name and image in the "username" preferences, may show earned points, and closes the
 * activity.
 */
package com.cydanix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.net.NetService;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.tracking.TrackingUid;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.android.Facebook;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	Facebook facebook;
	private UiLifecycleHelper uiHelper;
	/**
	 * Set by onActivityResult and cleared by updateUI after one server login, so repeated session
	 * or user-info callbacks don't post the login again; being static, it is shared by every
	 * instance.
	 */
	public static boolean faceBook_back = false;
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	private PendingAction pendingAction = PendingAction.NONE;
	private LoginButton loginButton;

	private GraphUser user;
	String yahoo_url = "https://partner.example/mobile/login/login_with_yahoo.php";
	String google_url = "https://partner.example/mobile/login/login_with_google.php";
	String facebook_url = "https://partner.example/mobile/login/login_with_facebook.php";
	/**
	 * Points at the current instance from onCreate on; onDestroy clears it only while it still
	 * points at that instance, so a newer instance's reference is kept.
	 */
	public static Activity act;
	/**
	 * 本地持久化
	 */
	SharedPreferences sharedpreference;
	/**
	 * Stays at "error" until loginSuccess reads a userId, and is set back to "error" when the
	 * reply can't be parsed; login checks it after loginSuccess to decide whether to show the
	 * success toast.
	 */
	private String userId = "error";
	private SharedPreferences mPrefs;
	String FILENAME = "AndroidSSO_data";
	SharedPreferences.Editor editor;
	SharedpreferenceUtils shareutils;
	DbUtils db;

	Button jifen_yext;

	ProgressDialog progressDialog;

	/**
	 * Receives each Facebook session state change through uiHelper and hands it to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Passed to uiHelper.onActivityResult; it only logs the outcome of a Facebook dialog.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
				Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// A cancelled or refused authorization drops any pending action, and a refreshed token
		// runs it instead; either way updateUI runs afterwards, and updateUI is where the server
		// login starts.
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();
		}
		updateUI();
	}

	private void handlePendingAction() {
		// The field is cleared before the switch, so the action runs at most once even if another
		// state change arrives.
		PendingAction previouslyPendingAction = pendingAction;
		LogUtils.e("handlePendingAction");
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {

		case POST_PHOTO:

			break;
		case POST_STATUS_UPDATE:

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper must exist and receive onCreate here, because onResume, onPause,
		// onActivityResult and onDestroy all forward to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.activity_layout_login);
		// Injection binds the @OnClick handlers below to their views, so it has to come after
		// setContentView.
		ViewUtils.inject(this);
		act = this;
		facebook = new Facebook(getResources().getString(
				R.string.cydanix_app_id));
		loginButton = (LoginButton) findViewById(R.id.login_button);
		// The email and birthday permissions let the GraphUser carry the properties that
		// facebookLogin sends.
		loginButton.setReadPermissions(Arrays.asList("email", "user_likes",
				"public_profile", "user_birthday"));

		trakingUtils.pageChangeAndNetWorkLoad("0", "0",
				Config.currentActivityName, getPageName(), 0, "");

		shareutils = new SharedpreferenceUtils(getActivity());
		jifen_yext = (Button) findViewById(R.id.jifen_yext);

		// Each profile fetch caches the user and makes updateUI check again whether to log in; a
		// null user makes updateUI skip the login.
		loginButton
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {
						LogUtils.i(user + "");
						LoginActivity.this.user = user;
						if (user != null) {
							LogUtils.i(user.getId());
						}
						updateUI();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "onActivityResult");
		// Marks that control has come back from the Facebook flow, which allows the one-time
		// server login in updateUI.
		faceBook_back = true;
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	private void updateUI() {
		Session session = Session.getActiveSession();
		// Login needs both an open session and a fetched profile; these arrive through separate
		// callbacks, so whichever arrives last triggers the post.
		boolean enableButtons = (session != null && session.isOpened());

		if (enableButtons && user != null) {
			LogUtils.i(user.getId());
			LogUtils.i(user.getFirstName());
			// Only log in to the server once after returning from Facebook
			if (faceBook_back) {
				if (Config.trackingmodel != null) {
					trakingUtils
							.trackingEventAction(Config.trackingmodel.me_login_FaceBook);
					LogUtils.e(">>>>>facebook>>>>");
				}
				facebookLogin(user);
				faceBook_back = false;
			}
		} else {
			LogUtils.i("null");
		}
	}

	@OnClick(R.id.google_btn)
	public void loginGoogle(View v) {
		// Records that this login is not through Facebook, then opens the web login screen with
		// the Google URL in its extras.
		shareutils.save_login_withfacebook(getActivity(), "no");
		if (Config.trackingmodel != null) {
			trakingUtils
					.trackingEventAction(Config.trackingmodel.me_login_Google);
		}
		Bundle b = new Bundle();
		b.putString("url", google_url);
		Utils.startActivity(LoginActivity.this, Log_in.class, b);

	}

	@OnClick(R.id.test)
	public void login_btn(View view) {
		shareutils.save_login_withfacebook(getActivity(), "no");
	}

	@OnClick(R.id.sign_email)
	public void sign_email(View v) {
		Utils.startActivity(LoginActivity.this, SigninWithEmailActivity.class);
	}

	@OnClick(R.id.signup_btn)
	public void signup_btn(View v) {
		if (Config.trackingmodel != null) {
			trakingUtils
					.trackingEventAction(Config.trackingmodel.me_login_SignUp);
		}
		Utils.startActivity(LoginActivity.this, RegisterActivity.class);
	}

	@Override
	public String getPageName() {
		return "me_login";
	}

	@Override
	public void addLoadView() {

	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void onBackBtnClick(View view) {
		// Sets Config.loginback to "yes" before closing, the same as the back key does.
		Config.loginback = "yes";
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event is handled here; repeated events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Config.loginback = "yes";
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void facebookLogin(GraphUser user) {
		// The whole profile is serialized only for logging; the request is built from single
		// fields, with an empty password and the source "facebook".
		String jsonstrin = user.getInnerJSONObject().toString();
		LogUtils.e("========GraphUser========" + jsonstrin);
		RequestParams Params = new RequestParams();
		Params.addBodyParameter("email", (String) user.getProperty("email"));
		Params.addBodyParameter("pass", "");
		Params.addBodyParameter("source", "facebook");
		Params.addBodyParameter("openid", user.getId());
		Params.addBodyParameter("firstname", user.getFirstName());
		Params.addBodyParameter("lastname", user.getLastName());
		Params.addBodyParameter("birthday",
				(String) user.getProperty("birthday"));
		Params.addBodyParameter("gender", (String) user.getProperty("gender"));
		Params.addBodyParameter("uid", Config.UID);
		Params.addBodyParameter("os", "android");
		/**
		 * token = MD5("communityloginMBG" + 当前时间)
		 */
		Nettokentime nettokentime = new Nettokentime();
		// The return value is not used; the token below hashes a fixed prefix with Config.nowTime.
		nettokentime.getGMTTime();
		Params.addBodyParameter("token", MD5Util.MD5("communityloginMBG"
				+ Config.nowTime));
		// The "yes" Facebook marker is saved before the request is sent, so it stays saved even if
		// the request fails.
		shareutils.save_login_withfacebook(getActivity(), "yes");
		login(Params);
	}

	public void login(RequestParams Params) {
		Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		// onStart shows a progress dialog that can't be cancelled, and each success and failure
		// path dismisses it.
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.example/mobile/login/login_v4.php?loginaction=communitylogin", Params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						progressDialog = ProgressDialog.show(LoginActivity.this, "",
								"Login...Please wait...", true, false);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						// A reply containing the text "false" counts as a rejection. Its msg is
						// shown, or "error" if the body has no readable msg. The already-activated
						// message is replaced by the localized inactive-user string.
						if(responseInfo.result.contains("false")){
							String msg= "error";
							try {
								JSONObject jo = new JSONObject(responseInfo.result);
								msg = jo.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if("Your account was already activated.".equals(msg))
								Toast.makeText(LoginActivity.this, getResources().getString(R.string.user_inactive),100).show();
							else
								Toast.makeText(LoginActivity.this, msg,100).show();
							progressDialog.dismiss();
						}else{
							progressDialog.dismiss();
							loginSuccess(responseInfo.result.toString());
							// Because loginSuccess leaves userId at "error" when parsing fails,
							// the success toast appears only after a userId was read.
							if (!"error".equals(userId))
								ToastUtils.showToast(LoginActivity.this, "sign in successfully");
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						ToastUtils.showToast(LoginActivity.this,
								" Please check your network.");
					}
				});

	}

	public void loginSuccess(String str) {
		try {
			JSONObject jo = new JSONObject(str);
			// getString throws when a key is missing, so a reply without any of these fields goes
			// to the catch; msg is read only to require that key. The catch then returns before
			// the config and tracking calls below.
			userId = jo.getString("userId");
			jo.getString("msg");
			String username = jo.getString("userName");
			String userimg = jo.getString("userimg");
			String point = jo.getString("point");
			String userstatus = jo.getString("userstatus");
			// Active and ReadOnly users both get their id, name and image saved; any other status
			// only shows the inactive message. All three branches finish the activity.
			if("Active".equals(userstatus)){
				sharedpreference = getSharedPreferences("username",
						Context.MODE_APPEND);
				editor = sharedpreference.edit();
				editor.putString("userid", userId);
				editor.putString("userName", username);
				editor.putString("userimg", userimg);
				editor.commit();
				// point decides how the screen closes: "ex" closes at once, "totalex" first shows
				// the points-exhausted message, and zero or less closes at once. A positive number
				// shows "+N" on jifen_yext with a fade and closes after a delay; for example "5"
				// shows "+5" and the screen finishes 3000 ms later.
				if (point != null) {
					if ("ex".equals(point)) {
						finish();
					} else if("totalex".equals(point)){
						Toast toast = Toast.makeText(getActivity(), getActivity()
								.getResources().getString(R.string.pointsout), 300);
						toast.show();
						finish();
					}
					else if (Integer.valueOf(point) > 0) {
						Animation animation = AnimationUtils.loadAnimation(this,
								R.anim.alpha);
						final Animation animation1 = AnimationUtils.loadAnimation(
								this, R.anim.alaphl);
						jifen_yext.setVisibility(View.VISIBLE);
						jifen_yext.setText("+" + point);
						jifen_yext.startAnimation(animation);
						// The fade-out animation and finish are posted to run after 3000 ms, so
						// the gained points stay visible until then.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								jifen_yext.startAnimation(animation1);
								finish();
							}
						}, 3000);
					} else {
						finish();
					}
				} else {
					finish();
				}
			}else if("ReadOnly".equals(userstatus)){
				Toast toast = Toast.makeText(this, getResources().getString(R.string.user_readonly),300);
				toast.show();
				sharedpreference = getSharedPreferences("username",
						Context.MODE_APPEND);
				editor = sharedpreference.edit();
				editor.putString("userid", userId);
				editor.putString("userName", username);
				editor.putString("userimg", userimg);
				editor.commit();
				finish();
			}else{
				Toast.makeText(this, getResources().getString(R.string.user_inactive),100).show();
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userId = "error";
			ToastUtils.showToast(LoginActivity.this, "Login failed, please try again.");
			return;
		}
		LogUtils.e("222:" + userId);
		// Runs after any parse that didn't throw, including the ReadOnly and inactive cases. It
		// sends userId to the setconfig service on a background thread, only logs the result and
		// ignores any exception.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("111:" + userId);
				try {
					NetService net = new NetService();

					String message2 = net
							.PopStoreService(
									"https://partner.example/mobile/mobile_v18.php",
									"setconfig", userId, "");
					LogUtils.e("777:" + message2);
				} catch (Exception e) {
				}
			}
		}).start();

		TrakingUtils trakingUtils = new TrakingUtils(LoginActivity.this);
		TrackingUid trackingUid = new TrackingUid(LoginActivity.this);
		// The value from getuserid is Base64-decoded into a string with the platform default
		// charset, then reported with the current date as a login event.
		byte[] userid = Base64.decode(trackingUid.getuserid(), Base64.DEFAULT);
		String uid = new String(userid);
		trakingUtils.trackinglogin(uid, TrackingUid.getCurrentDate());
	}

	@Override
	protected void onResume() {
		LogUtils.e("=====finisher=====");
		// When Config.issiginok is "yes" on resume, the screen closes and resets the flag to "no",
		// so this check acts only once.
		if ("yes".equals(Config.issiginok)) {
			finish();
			Config.issiginok = "no";
		}
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		if (act == this) {
			act = null;
		}
	}

}
