/*
 * Email sign-in screen: it prefills stored credentials, offers mail-domain completions while the
 * address is typed, and posts the address with a hashed password and a time-based token. login
 * sends the request and reads the reply. A reply containing "false" is shown as an error;
 * otherwise loginSuccess parses the user fields, stores them according to account status and
 * decides when the screen closes. After a successful parse, loginSuccess also sends a config call
 * on a background thread and records a tracking login. The userId field carries the parse result
 * back to login, with "error" meaning parsing failed.
 */
package com.cydanix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class SigninWithEmailActivity extends BaseActivity {
	@ViewInject(R.id.login_user)AutoCompleteTextView login_user;
	@ViewInject(R.id.login_password)AutoCompleteTextView login_password;
	SharedPreferences sharedpreference;
	android.content.SharedPreferences.Editor editor;
	DbUtils db;
	Button jifen_yext;
	SharedpreferenceUtils shareutils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.signwithemail);
		ViewUtils.inject(this);
		shareutils=new SharedpreferenceUtils(getActivity());
		jifen_yext=(Button)findViewById(R.id.jifen_yext);

		// Each field is prefilled only when its stored value is not "20".
		if(!"20".equals(shareutils.getPassd(getActivity()))){
			login_password.setText(shareutils.getPassd(getActivity()));

		}
		if(!"20".equals(shareutils.getUsername(getActivity()))){
			login_user.setText(shareutils.getUsername(getActivity()));
		}
		login_user.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// The array is rebuilt on every call, so the in-place rewriting below never stacks
				// prefixes from an earlier keystroke.
				String hisArrays[] = {"@gmail.com","@yahoo.com","@aol.com","@icloud.com","@facebook.com","@live.com","@outlook.com"}; 
				LogUtils.e(">>>>onTextChanged");
				String s=arg0.toString();
				// Suggestions appear only when the text is longer than two characters and ends in
				// "@". For "bob@" the prefix "bob" is joined to each listed domain, and the list
				// is shown at once.
				if(s.length()>2){
					String fristchar=s.substring(s.length()-1, s.length());
					if(fristchar.equals("@")){
						for(int i=0;i<hisArrays.length;i++){
							String string=hisArrays[i];
							String string2=s.substring(0, s.length()-1);
							string=string2+string;
							hisArrays[i]=string;
							LogUtils.e("<<<<<"+string);
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(SigninWithEmailActivity.this, R.layout.view_sugestion, R.id.text, hisArrays);//创建一个ArrayAdapter对象
						login_user.setAdapter(adapter);
						login_user.showDropDown();
						return;}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				LogUtils.e(">>>>beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				LogUtils.e(">>>>afterTextChanged");

			}
		});

	}

	@OnClick(R.id.login_btn)
	public void login_btn(View v){
		if(Config.trackingmodel!=null){
			trakingUtils.trackingEventAction(Config.trackingmodel.me_login_email);
		}
		emailLogin();
	}
	//返回按钮点击
	@Override
	public  void onBackBtnClick(View v){
		finish();

	}
	/********************** emialLogin*******************************/

	public void emailLogin(){
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// The keyboard is hidden before validation, so it closes even when a field is empty.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		if(login_user.getText().toString().equals("")){
			ToastUtils.showToast(this, "please check your username");
		}else if(login_password.getText().toString().equals("")){
			ToastUtils.showToast(this, "please check your password");
		}else{
			final RequestParams params=new RequestParams();
			params.addBodyParameter("email", login_user.getText().toString());
			// Only the MD5 hash of the password is sent, not the typed text.
			params.addBodyParameter("pass", MD5Util.MD5(login_password.getText().toString()));
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("os", "android");
			Nettokentime nettokentime=new Nettokentime();
			// The result of getGMTTime is discarded; the token on the next line is built from
			// Config.nowTime instead.
			nettokentime.getGMTTime();
			params.addBodyParameter("token", MD5Util.MD5("communityloginMBG"+Config.nowTime));
			login(params);
		}
	}
	public void login(RequestParams params){
		Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://service.example/mobile/login/login_v4.php?loginaction=communitylogin", params,
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The dialog is indeterminate and not cancelable, so the user waits until
				// onSuccess or onFailure dismisses it.
				progressDialog = ProgressDialog.show(SigninWithEmailActivity.this, "", "Login...Please wait...", true, false);				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				progressDialog.dismiss();
				// Any occurrence of "false" in the body, not just a JSON field, sends the reply
				// down the failure path.
				if(responseInfo.result.contains("false")){
					//登录不成功
					String msg = "error";
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						msg = jo.getString("msg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This exact server message is replaced by the local user_inactive string; any
					// other message is shown as received.
					if("Your account was already activated.".equals(msg)){
						Toast.makeText(SigninWithEmailActivity.this, getResources().getString(R.string.user_inactive), 100).show();
					}else{
						Toast.makeText(SigninWithEmailActivity.this, msg, 100).show();
					}

				}else{
					//登录成功
					loginSuccess(responseInfo.result.toString());
					// loginSuccess may already have called finish, but this code still runs. Only
					// a parse failure, which sets userId to "error", stops before the signed-in
					// flags and username are saved.
					if("error".equals(userId)){
						return;
					}
					Log.e("m","mmmmmm:"+responseInfo.result.toString());
					Config.islogin="yes";
					shareutils.saveUsername(getActivity(), login_user.getText().toString());
					// The password itself is not kept on the device; this also clears one kept before.
					shareutils.savePassd(getActivity(), "");
					Config.issiginok="yes";
					ToastUtils.showToast(SigninWithEmailActivity.this, "sign in successfully");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				progressDialog.dismiss();
				LogUtils.e(error.getExceptionCode() +":"+msg);
				ToastUtils.showToast(SigninWithEmailActivity.this, " Please check your network.");
			}
		});
	}
	@Override
	public  String getPageName() {
		return "me_email_login";
	}	
	ProgressDialog progressDialog;
	/**
	 * Starts at "error" and is overwritten with the server's userId by loginSuccess. It is set
	 * back to "error" when parsing fails, and login reads it to decide whether sign-in went
	 * through.
	 */
	private String userId = "error";

	public void loginSuccess(String response){
		try {
			JSONObject jo = new JSONObject(response);
			userId = jo.getString("userId");
			// msg is read only so that a reply without it fails parsing; its value is discarded.
			jo.getString("msg");
			String userName = jo.getString("userName");
			String userimg = jo.getString("userimg");
			String point = jo.getString("point");
			// Every field read above must be present, otherwise JSONException jumps to the catch
			// and nothing is stored.
			String userstatus = jo.getString("userstatus");
			// Active and ReadOnly accounts both store the same three values in the "username"
			// preferences; any other status stores nothing.
			if("Active".equals(userstatus)){
				//新登录缓存
				sharedpreference=getSharedPreferences("username",Context.MODE_APPEND);
				editor=sharedpreference.edit();
				editor.putString("userid", userId);
				editor.putString("userName", userName);
				editor.putString("userimg", userimg);
				editor.commit();
				//积分显示
				if(point != null){
					// point is either a marker or a number. "ex" just closes, "totalex" shows the
					// pointsout message and closes, and a number above zero is shown before
					// closing.
					if("ex".equals(point)){
						finish();
					}else if("totalex".equals(point)){
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pointsout), 300).show();
						finish();
					}else if(Integer.valueOf(point)>0){
						Animation animation=AnimationUtils.loadAnimation(SigninWithEmailActivity.this, R.anim.alpha);
						final Animation animation2=AnimationUtils.loadAnimation(SigninWithEmailActivity.this, R.anim.alaphl);
						jifen_yext.setVisibility(View.VISIBLE);
						jifen_yext.setText("+"+point);
						jifen_yext.startAnimation(animation);
						final Handler handler=new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								jifen_yext.startAnimation(animation2);
								finish();
							}
						}, 1500);

					}else{
						// Zero or negative points close the screen with no label.
						finish();
					}
				}else{
					finish();
				}
			}else if("ReadOnly".equals(userstatus)){
				Toast.makeText(this, getResources().getString(R.string.user_readonly) , 300).show();

				//新登录缓存
				sharedpreference=getSharedPreferences("username",Context.MODE_APPEND);
				editor=sharedpreference.edit();
				editor.putString("userid", userId);
				editor.putString("userName", userName);
				editor.putString("userimg", userimg);
				editor.commit();
				finish();

			}else{
				// Any status other than Active or ReadOnly shows the inactive message and closes
				// without storing the user.
				Toast.makeText(this, getResources().getString(R.string.user_inactive), 100).show();
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Resetting to "error" is what makes login skip the signed-in flags. The return also
			// skips the config call and the tracking below.
			userId = "error";
			ToastUtils.showToast(this, "sign in failed");
			return;
		}

		LogUtils.e("222:"+userId);
		// The network call runs off the main thread and any exception is swallowed, so a failed
		// config call never reaches the user.
		new Thread(new Runnable() {
			@Override
			public void run() {

				LogUtils.e("111:"+userId);

				try {
					NetService _netService = new NetService();
					String message2 = _netService.PopStoreService("https://service.example/mobile/mobile_v18.php", "setconfig", userId, "");
					LogUtils.e("777:"+message2);
				} catch (Exception e) {

				}

			}
		}).start();


		LogUtils.e("ttt:"+userId);
		TrakingUtils trakingUtils=new  TrakingUtils(getActivity());
		TrackingUid uid=new TrackingUid(getActivity());
		// The tracking id is stored Base64-encoded and is decoded to a plain string with the
		// platform charset before trackinglogin gets it.
		byte[] bt = Base64.decode(uid.getuserid(), Base64.DEFAULT);
		String userid = new String(bt);
		trakingUtils.trackinglogin(userid, TrackingUid.getCurrentDate());
	}
	@Override
	protected void onResume() {
		// When Config.issignupok reads "yes" on return, the screen counts the user as signed in
		// and closes. It then resets the flag to "no", so this runs only once for that value.
		if("yes".equals(Config.issignupok)){
			Config.issiginok="yes";
			finish();
			Config.issignupok="no";

		}
		super.onResume();
	}
}
