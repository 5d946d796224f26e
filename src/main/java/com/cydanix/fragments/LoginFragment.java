/*
 * Runs the sign-in screen, offering Facebook login through the SDK's LoginButton, a Google web
 * login, email sign-in and account creation. On the Facebook path, a login result from
 * onActivityResult or the "facbook_login" broadcast sets faceBook_back. The session and user-info
 * callbacks then call updateUI, which passes the fetched GraphUser to facebookLogin. That method
 * posts the profile through login, and loginSuccess stores the returned user fields in the
 * "username" preferences, closes the screen and may open UserInfoActivity. uiHelper and the
 * receiver are created in onCreateView, so every later lifecycle method and the receiver depend on
 * that having run first.
 */
package com.cydanix.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.Log_in;
import com.cydanix.R;
import com.cydanix.RegisterActivity;
import com.cydanix.SigninWithEmailActivity;
import com.cydanix.UserInfoActivity;
import com.cydanix.base.BaseFragment;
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
import com.facebook.widget.LoginButton.UserInfoChangedCallback;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener {

	View view;
	private GraphUser users;
	SharedpreferenceUtils shareutils;
	TextView creat_account;
	Button jifen_yext;
	ImageView login_google_btn;
	/*******
	 * facebook
	 *******/
	public static Activity act;
	/**
	 * Facebook login button whose read permissions are set in onCreateView; its user-info callback
	 * feeds users and then updateUI.
	 */
	private LoginButton loginButton;
	private SharedPreferences mPrefs;
	/**
	 * Reassigned in loginSuccess each time an Active or ReadOnly login stores the user's fields.
	 */
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor;
	Facebook facebook;
	/******
	 * yahoo
	 *******/
	// OpenID provider details
	String yahoo_url = "https://api.example/mobile/login/login_with_yahoo.php";
	String google_url = "https://api.example/mobile/login/login_with_google.php";
	String facebook_url = "https://api.example/mobile/login/login_with_facebook.php";
	DbUtils db;

	ProgressDialog progressDialog;

	Button sign_email;

	/********* facebook **********/

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * Reset to NONE by handlePendingAction and by cancelled or failed authorization in
	 * onSessionStateChange.
	 */
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Forwards fragment lifecycle and activity results to the Facebook session; it is created in
	 * onCreateView, and onResume, onPause, onDestroy, onActivityResult and the receiver all call
	 * it.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Static flag set true by onActivityResult and the broadcast receiver and cleared by updateUI
	 * after facebookLogin runs, so an open session alone never posts a server login; only a
	 * returning login result does.
	 */
	public static boolean faceBook_back = false;
	public static boolean faceBook_s = false;
	/**
	 * Holds "error" until loginSuccess parses a user id, and is reset to "error" on a parse
	 * failure; login reads it right after loginSuccess to decide whether to show the success
	 * toast.
	 */
	private String userId = "error";
	String FILENAME = "AndroidSSO_data";

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public String getPageName() {
		return "me_login";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.login_fragment, container, false);

		// start Facebook Login
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		// Receives savedInstanceState so the helper can restore a Facebook session across
		// recreation.
		uiHelper.onCreate(savedInstanceState);

		// Binds the @OnClick methods; the setOnClickListener calls below run afterwards, so for
		// those three views the anonymous listeners replace the injected ones, though they call
		// the same methods.
		ViewUtils.inject(this, view);
		act = getActivity();
		facebook = new Facebook(getResources().getString(R.string.cydanix_app_id));
		loginButton = (LoginButton) view.findViewById(R.id.login_button);
		// The "email" and "user_birthday" permissions supply the email and birthday properties
		// that facebookLogin reads from the GraphUser.
		loginButton.setReadPermissions(Arrays.asList("email", "user_likes", "public_profile", "user_birthday"));

		trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(),0L,"");

		shareutils=new SharedpreferenceUtils(getActivity());
		jifen_yext = (Button) view.findViewById(R.id.jifen_yext);
		sign_email = (Button) view.findViewById(R.id.sign_email);
		login_google_btn = (ImageView) view.findViewById(R.id.login_google_btn);
		creat_account = (TextView) view.findViewById(R.id.creat_account);

		// 广播
		receiver = new BroadcastMain_facbook();
		IntentFilter filter = new IntentFilter();
		filter.addAction("facbook_login");
		// Registered against the activity here and unregistered in onDestroy, so each created view
		// must be paired with a destroy.
		getActivity().registerReceiver(receiver, filter);

		sign_email.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sign_email(v);
			}
		});

		login_google_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loginGoogle(v);
			}
		});

		creat_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signup_btn(v);
			}
		});

		/* add login */
		loginButton.setUserInfoChangedCallback(new UserInfoChangedCallback() {

			@Override
			public void onUserInfoFetched(GraphUser user) {
				LogUtils.i(user + "");
				// Kept so that updateUI can send it; updateUI still runs when user is null, and
				// then it only logs.
				users = user;
				if (user != null) {
					LogUtils.i(user.getId());
					LogUtils.e("444441:::" + user.getId());

				}

				LogUtils.e("444441");
				updateUI();
			}
		});

		return view;
	}

	/**
	 * Routes every Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Cancellation or authorization errors only clear a pending action when one exists; a token
	 * update runs the pending action; in every case updateUI then checks whether a login can be
	 * sent.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (pendingAction != PendingAction.NONE
				&& (exception instanceof FacebookOperationCanceledException || exception instanceof FacebookAuthorizationException)) {
			pendingAction = PendingAction.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
			handlePendingAction();

		}
		updateUI();
	}

	@SuppressWarnings("incomplete-switch")
	private void handlePendingAction() {
		// Copies the action before resetting it to NONE, so the action runs at most once even if a
		// callback re-enters.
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "onActivityResult");
		// Set before forwarding the result, so any updateUI reached while the helper handles it
		// sees the flag.
		faceBook_back = true;
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
	}

	/**
	 * Sends the Facebook user to the server only when the active session is open, a user has been
	 * fetched and faceBook_back is true; any missing condition leaves it logging only.
	 */
	private void updateUI() {
		Session session = Session.getActiveSession();
		boolean enableButtons = (session != null && session.isOpened());
		LogUtils.e("11111");
		LogUtils.e("22222:" + users + "ddd:" + enableButtons);
		if (enableButtons && users != null) {
			LogUtils.i(users.getId());
			LogUtils.i(users.getFirstName());
			LogUtils.e("444");
			
			if (faceBook_back) {
				if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(Config.trackingmodel.me_login_FaceBook);
				LogUtils.e(">>>>>facebook>>>>");
				}
				facebookLogin(users);
				// Cleared after the call so that a repeated session or user-info callback does not
				// post the login a second time.
				faceBook_back = false;
			}

		} else {
			LogUtils.i("null");
		}

	}

	/**
	 * Only logs the outcome of Facebook dialog results handed to uiHelper.
	 */
	private FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("HelloFacebook", "Success!");
		}
	};

	@OnClick(R.id.login_google_btn)
	public void loginGoogle(View v) {
		// Marks the login source as "no"; facebookLogin sets it to "yes" for Facebook logins.
		shareutils.save_login_withfacebook(getActivity(), "no");
		if(Config.trackingmodel!=null){
			trakingUtils.trackingEventAction(Config.trackingmodel.me_login_Google);
		}
		Bundle bundle = new Bundle();
		// Passes the Google login endpoint to Log_in under the key "url".
		bundle.putString("url", google_url);
		Utils.startActivity(getActivity(), Log_in.class, bundle);
	}

	@OnClick(R.id.login_button)
	public void login_btn(View v) {
		shareutils.save_login_withfacebook(getActivity(), "no");
	}

	@OnClick(R.id.sign_email)
	public void sign_email(View v) {
		Utils.startActivity(getActivity(), SigninWithEmailActivity.class);
	}

	@OnClick(R.id.creat_account)
	public void signup_btn(View v) {
		if(Config.trackingmodel!=null){
			trakingUtils.trackingEventAction(Config.trackingmodel.me_login_SignUp);
		}
		// finish only schedules the close, so getActivity() still returns the activity for the
		// startActivity call that follows.
		getActivity().finish();
		Utils.startActivity(getActivity(), RegisterActivity.class);
	}

	public void onBackBtnClick(View v) {
		// Records in the shared Config that the user left by going back, then closes the screen.
		Config.loginback = "yes";
		getActivity().finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back-key event; repeats from holding the key return false, and
		// the first one returns true to consume it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Config.loginback = "yes";
			getActivity().finish();
			return true;
		}
		return false;
	}

	@Override
	public void addLoadView() {

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void loadLocal() {
	}

	/**
	 * Builds the form for the server's community login from the Facebook profile, with source
	 * "facebook" and the Facebook id as openid, then sends it through login.
	 */
	public void facebookLogin(GraphUser user) {
		
		String jsonstrin = user.getInnerJSONObject().toString();
		LogUtils.e("========GraphUser========" + jsonstrin);

		 /***** facebookUser *********/
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("email", (String)user.getProperty("email"));
		 // Sent empty because the account is identified by openid and source rather than a
		 // password.
		 params.addBodyParameter("pass","");
		 params.addBodyParameter("source", "facebook");
		 params.addBodyParameter("openid", user.getId());
		 params.addBodyParameter("firstname", user.getFirstName());
		 params.addBodyParameter("lastname", user.getLastName());
		 params.addBodyParameter("birthday", (String)user.getProperty("birthday"));
		 params.addBodyParameter("gender", (String)user.getProperty("gender"));
		 params.addBodyParameter("uid", Config.UID);
		 params.addBodyParameter("os", "android");
		 Nettokentime token = new Nettokentime();
		 // The return value of getGMTTime is discarded; the token is the MD5 of a fixed prefix
		 // followed by Config.nowTime.
		 token.getGMTTime();
		 params.addBodyParameter("token",MD5Util.MD5("YOUR_TOKEN_SALT"+Config.nowTime));
		 // Stored as "yes" before the request completes, so it stays set even if the login then
		 // fails.
		 shareutils.save_login_withfacebook(getActivity(), "yes");
		 login(params);
		
	}
	/*******
	 * login client
	 * 
	 * @param params
	 ********/
	public void login(RequestParams params) {
		// Start time used to report the request duration to tracking in both onSuccess and
		// onFailure.
		final long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.example/mobile/login/login_v4.php?loginaction=communitylogin", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Indeterminate and not cancellable, so the user waits; onSuccess and onFailure
				// dismiss it in every branch.
				progressDialog = ProgressDialog.show(getActivity(), "", "Login...Please wait...", true, false);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// Reports the response length, elapsed time and status "1"; onFailure reports "0"
				// with the error message.
				trakingUtils.dataNetWorkLoad("Config.loginUrl",String.valueOf(starttime),String.valueOf(responseInfo.result.length()),String.valueOf(Utils.cutDiffer(starttime)),"1","");
				
				// Failure is judged by the substring "false" anywhere in the raw body, not by a
				// parsed field; msg stays "error" if the body has no "msg" string.
				if (responseInfo.result.contains("false")) {
					String msg = "error";
					try {
						msg = new JSONObject(responseInfo.result).getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This one server message is shown as the localized user_inactive string; any
					// other message is shown as received.
					if("Your account was already activated.".equals(msg)){
					 Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.user_inactive), 100).show();
				 	}else{
				 		Toast.makeText(getActivity(),msg, 100).show();
				 	}
					progressDialog.dismiss();
				} else {
					progressDialog.dismiss();
					// Runs before the userId check below because loginSuccess sets userId.
					loginSuccess(responseInfo.result.toString());
					LogUtils.e("ccccc2");
					if (!"error".equals(userId))
						ToastUtils.showToast(getActivity(),"sign in successfully");
					
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
				trakingUtils.dataNetWorkLoad("Config.loginUrl",String.valueOf(starttime),"",String.valueOf(Utils.cutDiffer(starttime)),"0",msg);
				
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Reads userId, msg, userName, userimg, point and userstatus with getString, so a missing
	 * field throws JSONException, resets userId and returns before the config and tracking calls
	 * below.
	 */
	public void loginSuccess(String result) {
		LogUtils.e("ccccc1");
		try {
			JSONObject jo = new JSONObject(result);
			userId = jo.getString("userId");
			jo.getString("msg");
			String userName=jo.getString("userName");
			String userimg=jo.getString("userimg");
			String point = jo.getString("point");
			String userstatus =jo.getString("userstatus");
		    // Active stores the user and routes by point; ReadOnly stores the user, warns and
		    // closes; any other status warns that the user is inactive and closes without storing
		    // anything.
		    if("Active".equals(userstatus)){
				 sharedpreference = getActivity().getSharedPreferences("username",Context.MODE_APPEND);
				 editor = sharedpreference.edit();
				 editor.putString("userid", userId);
				 editor.putString("userName", userName);
				 editor.putString("userimg", userimg);
				 editor.commit();
				if (point != null) {
					// "ex" closes at once, and "totalex" first shows the pointsout message; a
					// positive number such as "5" shows "+5" on jifen_yext, animates it and, 3000
					// ms later, closes and opens UserInfoActivity.
					if ("ex".equals(point)) {

						getActivity().finish();
					} else if ("totalex".equals(point)) {
						Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.pointsout), 300).show();
						getActivity().finish();
					} else if (Integer.valueOf(point) > 0) {
						final Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.alpha);
						final Animation animation2 = AnimationUtils.loadAnimation(getActivity(),R.anim.alaphl);
						jifen_yext.setVisibility(View.VISIBLE);
						jifen_yext.setText("+" + point);
						jifen_yext.startAnimation(animation);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								// The fragment may be detached during the 3-second delay, and
								// getActivity() then returns null.
								if (getActivity() == null) {
									return;
								}
								jifen_yext.startAnimation(animation2);
								getActivity().finish();
								Utils.startActivity(getActivity(),UserInfoActivity.class);
							}
						}, 3000);
					}else {
						getActivity().finish();
						Utils.startActivity(getActivity(),UserInfoActivity.class);
					}
				} else {
					getActivity().finish();
					Utils.startActivity(getActivity(),UserInfoActivity.class);
				}
			}else if("ReadOnly".equals(userstatus)){
				Toast.makeText(getActivity(),getResources().getString(R.string.user_readonly), 300).show();
				sharedpreference = getActivity().getSharedPreferences("username",Context.MODE_APPEND);
				editor = sharedpreference.edit();
				editor.putString("userid", userId);
				editor.putString("userName", userName);
				editor.putString("userimg", userimg);
				editor.commit();
				getActivity().finish();
			 }else{
				Toast.makeText(getActivity(),getResources().getString(R.string.user_inactive), 100).show();
				getActivity().finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userId = "error";
			ToastUtils.showToast(getActivity(), "Login failed, please try again.");
			return;
		}
		LogUtils.e("222:"+userId);
		// Sends the setconfig call for userId on a background thread because it is blocking
		// network work; the reply is only logged and any exception is discarded.
		new Thread(new Runnable() {
			public void run() {
				LogUtils.e("111:" + userId);
				try {
					NetService net = new NetService();
					String message2 = net.PopStoreService("https://api.example/mobile/mobile_v18.php", "setconfig", userId, "");
					LogUtils.e("777:" + message2);
				} catch (Exception e) {
				}
			}
		}).start();
		LogUtils.e("ccccc:"+userId);
		// This local instance shadows the inherited trakingUtils field for the login-tracking
		// call.
		TrakingUtils trakingUtils=new TrakingUtils(getActivity());
		TrackingUid trackingUid=new TrackingUid(getActivity());
		// The stored tracking user id is kept Base64-encoded and is decoded to a string before it
		// is passed to trackinglogin with the current date.
		byte[] result_byte = Base64.decode(trackingUid.getuserid(), Base64.DEFAULT);
		String res = new String(result_byte);
		trakingUtils.trackinglogin(res, TrackingUid.getCurrentDate());
	}

	@Override
	public void onResume() {
		LogUtils.e("=====finisher=====");
		// A sign-in finished on another screen leaves issiginok as "yes"; on return, this closes
		// the login screen, opens UserInfoActivity and resets the flag so it happens only once.
		if ("yes".equals(Config.issiginok)) {
			getActivity().finish();
			Utils.startActivity(getActivity(), UserInfoActivity.class);
			Config.issiginok = "no";
		}
		super.onResume();
		// Keeps the Facebook session helper's resume and pause in step with the fragment.
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	/**
	 * Receives the "facbook_login" broadcast and forwards the stored Facebook result
	 */
	public class BroadcastMain_facbook extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replays the activity result saved in UserInfoActivity's static fields, setting the
			// flag first just as onActivityResult does.
			faceBook_back = true;
			uiHelper.onActivityResult(UserInfoActivity.requestCode1, UserInfoActivity.resultCode1, UserInfoActivity.data1, dialogCallback);
		}
	}

	BroadcastMain_facbook receiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreateView.
		getActivity().unregisterReceiver(receiver);
		uiHelper.onDestroy();
		// Clears the static reference only if it still points to this fragment's activity, so a
		// reference set by a newer instance is kept.
		if (act == getActivity()) {
			act = null;
		}
	}

}
