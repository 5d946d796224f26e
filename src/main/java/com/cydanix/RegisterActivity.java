/*
 * Registration screen: it checks an email and a password typed twice, posts the new account to the
 * server, and on a positive reply stores the returned user fields and opens the user info screen.
 * A click on the register button runs getEmail, then getpassword, and calls register only when
 * both return true. register sends the password as an MD5 hash together with a time-based token.
 * Its response callback either shows the server's message or hands the body to regSuccess, which
 * branches on the userstatus field. Every regSuccess branch finishes this screen and any open
 * LoginActivity through its static act reference.
 */
package com.cydanix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面activity
 * 
 * 
 */
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.login_user)
	EditText login_user;
	@ViewInject(R.id.login_password)
	EditText login_password;
	@ViewInject(R.id.confirm_password)
	EditText confirm_password;
	DbUtils db;
	public static Activity act;

	/**
	 * The preferences file "username" receives userid, userName and userimg after registration;
	 * SaveCouponsActivity_tab reads userid from this same file to decide whether to sync.
	 */
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor;
	
	ProgressDialog progressDialog;
	/**
	 * Label that flashes the awarded points after registration; it is looked up by id in onCreate
	 * rather than injected.
	 */
	Button jifen_yext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(RegisterActivity.this);
		setContentView(R.layout.activity_layout_register);
		// Must follow setContentView so the injected ids resolve against the inflated layout; it
		// also wires the @OnClick handler below.
		ViewUtils.inject(this);
		// Records a page view under the name returned by getPageName, which is "Reg".
		trakingUtils.pageChangeAndNetWorkLoad("0", "0",
				Config.currentActivityName, getPageName(), 0L, "");
		jifen_yext= ((Button)findViewById(R.id.jifen_yext));

	}

	/**
	 * Stops at the first failed check, so one click shows at most one validation toast. The
	 * create-account event is tracked as soon as the request is sent, not when the reply arrives,
	 * and only when Config.trackingmodel is set.
	 */
	@OnClick(R.id.remmenber_pwd_btn)
	public void remmenber_pwd_btn(View v) {
		boolean b = getEmail();
		if (b) {
			boolean b2 = getpassword();
			if (b2) {
				register();
				if (Config.trackingmodel != null)
					trakingUtils
							.trackingEventAction(Config.trackingmodel.me_login_CreateAccount);
			}
		}
	}

	/**
	 * Returns true only when Utils.checkEmail accepts the typed text; a rejected address shows the
	 * toast and returns false.
	 */
	public boolean getEmail() {
		boolean b = false;
		if (login_user.getText().equals("")) {
			ToastUtils.showToast(this,
					"Please enter a valid email address.");
			b = false;
		}

		if (!login_user.getText().equals("")) {
			b = Utils.checkEmail(login_user.getText().toString());
			if (!b) {
				ToastUtils.showToast(this,
						"Please enter a valid email address.");
				b = false;
			} else {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast: password
	 * length of at least 5, a confirmation present, a confirmation length of at least 5, then
	 * exact equality. Example: "abcd" fails on length even when the confirmation matches, while
	 * "abcde" with "abcdf" passes both length checks and fails on the match.
	 */
	public boolean getpassword() {
		boolean b = false;

		if (login_password.getText().equals("")) {
			ToastUtils.showToast(this,
					"please check your password");
			b = false;
		} else {
			int passwordLength = login_password.getText().length();
			int confirmLength = confirm_password.getText().length();
			String passwordText = login_password.getText().toString();
			String confirmText = confirm_password.getText().toString();

			if (passwordLength < 5) {
				ToastUtils
						.showToast(this,
								"Password needs to be at least 5 characters long.");
				b = false;
			} else if (confirm_password.getText().equals("")) {
				ToastUtils.showToast(this,"please check your password");
				b = false;
			} else if (confirmLength < 5) {
				ToastUtils
						.showToast(this,
								"Password needs to be at least 5 characters long.");
				b = false;
			} else if (passwordText.equals(confirmText)) {
				b = true;
			} else {
				ToastUtils
						.showToast(this,
								"The passwords you entered do not match.Try again.");
				b = false;
			}
		}
		return b;

	}

	public void register() {
		// Hides the soft keyboard for the window of the focused view before the request starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(RegisterActivity.this.getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		RequestParams params = new RequestParams();
		params.addBodyParameter("email", login_user.getText().toString());
		// The password leaves the device only as its MD5 hash from MD5Util.
		params.addBodyParameter("pass",
				MD5Util.MD5(login_password.getText().toString()));
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("os", "android");
		
		Nettokentime nettokentime = new Nettokentime();
		// Runs before the token line, which reads Config.nowTime; the token is the MD5 of a fixed
		// prefix joined to that time value.
		nettokentime.getGMTTime();
		params.addBodyParameter("token", MD5Util.MD5("communityregYOUR_TOKEN_SALT"+Config.nowTime));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.couponapp.example/mobile/login/login_v4.php?loginaction=communityreg", params,
				new RequestCallBack<String>() {
					// Shows a modal progress dialog that can't be cancelled; both outcome
					// callbacks dismiss it.
					public void onStart() {
						progressDialog=ProgressDialog.show(RegisterActivity.this, "", "register...Please wait...",
								true, false);
					}

					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					public void onSuccess(ResponseInfo<String> responseInfo) {

						// 判断注册是否成功
						progressDialog.dismiss();
						LogUtils.e(responseInfo.result);
						// Success is decided by whether the raw body contains the text "true"
						// anywhere, not by a parsed field. Any other body is treated as an error,
						// and its msg field is shown.
						if (!responseInfo.result.contains("true")) {

							LogUtils.e("===========hehe======");
							String msg = "error";
							try {
								JSONObject jo = new JSONObject(
										responseInfo.result);
								msg = jo.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// This one server message is replaced by the localized usersout
							// string. Any other msg is shown as it is, and so is "error" when the
							// body has no readable msg.
							if ("Register error? Please send a feedback to us.".equals(msg)) {
								ToastUtils.showToast(RegisterActivity.this,
										"" +
												RegisterActivity.this
														.getResources()
														.getString(
																R.string.usersout));
							} else {
								ToastUtils.showToast(RegisterActivity.this,
										"" + msg);
							}

							progressDialog.dismiss();
							
						} else {
							regSuccess(responseInfo.result.toString());
						}

					}

					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						ToastUtils.showToast(RegisterActivity.this,
								"Please check the internet connection.");
					}
				});

	}

	/**
	 * A missing userId, msg, userName, userimg, point or userstatus field throws JSONException,
	 * which is only printed, so the screen stays open. Every matched status sets Config.issignupok
	 * to "yes", closes LoginActivity if it is open, finishes this screen and starts
	 * UserInfoActivity. Inactive saves nothing, while Active and ReadOnly save the user fields
	 * first.
	 */
	public void regSuccess(String result) {
		JSONObject jo;
		try {
			jo = new JSONObject(result);
			String userid = jo.getString("userId");
			jo.getString("msg");
			String userName = jo.getString("userName");

			String userimg = jo.getString("userimg");
			String point = jo.getString("point");
			String userstatus= jo.getString("userstatus");
			if("Inactive".equals(userstatus)){
				Toast.makeText(this, getResources().getString(R.string.user_inactive), 100).show();
				Config.issignupok = "yes";
				if (LoginActivity.act != null) {
					LoginActivity.act.finish();
				}
				RegisterActivity.this.getActivity().finish();
				Utils.startActivity(RegisterActivity.this.getActivity(), UserInfoActivity.class);
			}
			if("Active".equals(userstatus)){
				// commit writes synchronously, so the values are stored before navigation happens.
				sharedpreference = RegisterActivity.this.getSharedPreferences(
						"username", Context.MODE_APPEND);
				editor = sharedpreference.edit();

				editor.putString("userid", userid);
				editor.putString("userName", userName);
				editor.putString("userimg", userimg);
				editor.commit();
				// With points above zero, the label fades in, and 1500 ms later the second
				// animation starts and the screen changes. For example, point "20" shows "+20" for
				// 1.5 s before UserInfoActivity opens; a null or zero point navigates at once.
				if(point!=null&&Integer.valueOf(point)>0){
					Animation animatin= AnimationUtils.loadAnimation(this, R.anim.alpha);         
					final Animation animatin2= AnimationUtils.loadAnimation(this, R.anim.alaphl); 
					jifen_yext.setVisibility(View.VISIBLE);
					jifen_yext.setText("+"+point);
					jifen_yext.startAnimation(animatin);
					new Handler().postDelayed(new Runnable(){   
						public void run() {   

							jifen_yext.startAnimation(animatin2);
							Config.issignupok = "yes";
							if (LoginActivity.act != null) {
								LoginActivity.act.finish();
							}
							RegisterActivity.this.getActivity().finish();
							Utils.startActivity(RegisterActivity.this.getActivity(), UserInfoActivity.class);

						}   
					}, 1500);  
					

				}else{
					Config.issignupok = "yes";
					if (LoginActivity.act != null) {
						LoginActivity.act.finish();
					}
					RegisterActivity.this.getActivity().finish();
					Utils.startActivity(RegisterActivity.this.getActivity(), UserInfoActivity.class);
				}
			}
			// ReadOnly shows the same inactive message as Inactive, but like Active it still saves
			// the user fields.
			if("ReadOnly".equals(userstatus)){
				Toast.makeText(this, getResources().getString(R.string.user_inactive), 100).show();
				sharedpreference = RegisterActivity.this.getSharedPreferences(
						"username", Context.MODE_APPEND);
				editor = sharedpreference.edit();

				editor.putString("userid", userid);
				editor.putString("userName", userName);
				editor.putString("userimg", userimg);
				editor.commit();
				
				Config.issignupok = "yes";
				if (LoginActivity.act != null) {
					LoginActivity.act.finish();
				}
				RegisterActivity.this.getActivity().finish();
				Utils.startActivity(RegisterActivity.this.getActivity(), UserInfoActivity.class);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
	}

	/**
	 * This screen has no loading view or local data, so both hooks inherited from BaseActivity are
	 * left empty.
	 */
	@Override
	public void addLoadView() {

	}

	/**
	 * Name sent with the page-view event in onCreate.
	 */
	@Override
	public String getPageName() {
		return "Reg";
	}

	@Override
	public void loadLocal() {

	}
}
