/*
 * Runs the login screen: Facebook sign-in through the Facebook SDK, plus buttons that open Google,
 * email and sign-up screens. onCreate wires a UiLifecycleHelper to the session callback and sets a
 * LoginButton callback that stores the fetched GraphUser. Both callbacks funnel into updateUI.
 * Once the session is open, a user is known and onActivityResult has set faceBook_back, updateUI
 * calls facebookLogin. facebookLogin builds the form for login, which POSTs it and hands a success
 * body to loginSuccess. loginSuccess saves the account to preferences, may show earned points,
 * finishes the screen and starts a background setconfig call.
 */
package com.cydanix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.cydanix.utils.Utils;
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

/**
 * Login screen; the UiLifecycleHelper must receive every lifecycle call forwarded below so the
 * Facebook session stays in step with the activity.
 */
public class facebookActivity extends BaseActivity {

    private UiLifecycleHelper uiHelper;
    private GraphUser user;
    /**
     * Static handle to the live instance so other screens can reach it; onDestroy clears it only
     * while it still points at this instance.
     */
    public static Activity act;
    private LoginButton loginButton;
    DbUtils db;
    /**
     * Of these endpoints, loginGoogle passes google_url to Log_in under the key "url".
     */
    String yahoo_url = "https://api.vendor.example/mobile/login/login_with_yahoo.php";
    String google_url = "https://api.vendor.example/mobile/login/login_with_google.php";
    String facebook_url = "https://api.vendor.example/mobile/login/login_with_facebook.php";
    Facebook facebook;
    private SharedPreferences mPrefs;
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
    /**
     * Work to resume after the Facebook token is refreshed; it drops back to NONE when cancelled
     * or once handled.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Holds "error" until loginSuccess reads userId from the server reply; the background
     * setconfig thread sends whatever value it holds then.
     */
    private String userId="error";
    /**
     * Static flag set in onActivityResult so the silent server login runs once, after the user
     * comes back from the Facebook dialog, and not on every session or user-info change.
     */
    public static boolean faceBook_back = false;

    /**
     * Forwards every Facebook session state change to onSessionStateChange; it is passed to the
     * UiLifecycleHelper in onCreate.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Handed to uiHelper.onActivityResult for share-dialog results; both outcomes are only logged.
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

    //---------
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // A cancel or authorization error while an action is pending clears it; a token update
        // runs it instead. Either way updateUI is called, so a session that becomes open can start
        // the server login.
        if (pendingAction != PendingAction.NONE &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        updateUI();
    }

    private void handlePendingAction() {
        // The pending action is copied and reset before the switch, so a later state change cannot
        // run the same action a second time.
        PendingAction previouslyPendingAction = pendingAction;
        LogUtils.e("handlePendingAction");
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                break;
        }
    }

    String FILENAME = "AndroidSSO_data";
    SharedPreferences sharedpreference;
    ProgressDialog progressDialog;
    SharedPreferences.Editor editor;
    Button jifen_yext;
    SharedpreferenceUtils shareutils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created with the session callback before anything else, because onResume,
        // onPause, onDestroy and onActivityResult all forward to it.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        Utils.hideTitle(facebookActivity.this);
        setContentView(R.layout.activity_layout_login);
        ViewUtils.inject(this);
        act = this;
        facebook = new Facebook(getResources().getString(
                R.string.cydanix_app_id));
        loginButton = (LoginButton) findViewById(R.id.login_button);
        // email, user_birthday and public_profile are requested because facebookLogin later reads
        // email, birthday and gender from the GraphUser.
        loginButton.setReadPermissions(Arrays.asList("email", "user_likes",
                "public_profile", "user_birthday"));
        // Records this page load under the name from getPageName.
        trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(), 0, "");
        shareutils = new SharedpreferenceUtils(getActivity());
        jifen_yext = (Button) findViewById(R.id.jifen_yext);
        //拉取用户信息
        // 设置callback,在callback设置listener
        loginButton
                .setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
                    @Override
                    public void onUserInfoFetched(GraphUser user) {
                        LogUtils.i(user + "");
                        facebookActivity.this.user = user;
                        // UPDATE UI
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
        // Raised before the helper handles the result, so the updateUI triggered by that result
        // sees it.
        faceBook_back = true;
        uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
    }


    private void updateUI() {
        Session session = Session.getActiveSession();
        // Buttons count as enabled only when there is an active session and it is opened.
        boolean enableButtons = (session != null && session.isOpened());
        if (enableButtons && user != null) {
            LogUtils.i(user.getId());
            LogUtils.i(user.getFirstName());
            // Runs only after a return from Facebook; the flag is cleared right after
            // facebookLogin so a later user-info callback does not send a second request.
            if(faceBook_back){	//------------执行隐式登陆
                if(Config.trackingmodel!=null){
                    trakingUtils.trackingEventAction(Config.trackingmodel.me_login_FaceBook);
                    LogUtils.e(">>>>>facebook>>>>");
                }
                facebookLogin(user);
                faceBook_back = false;
            }
        } else {
            LogUtils.i("null");
        }

    }

    /**
     * Google 登录
     *
     * @param view
     */
    @OnClick(R.id.login_button4x2)
    public void loginGoogle(View view) {
        // Marks this as a non-Facebook login before opening the Google login page with its
        // endpoint in the bundle.
        shareutils.save_login_withfacebook(getActivity(), "no");
        if(Config.trackingmodel!=null){
            trakingUtils.trackingEventAction(Config.trackingmodel.me_login_Google);
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", google_url);
        Utils.startActivity(this, Log_in.class, bundle);

    }

    /**
     * 登录按钮：标记为非 facebook 登录
     *
     * @param view
     */
    @OnClick(R.id.imageButton_login)
    public void login_btn(View view) {
        // Only resets the stored Facebook-login marker to "no"; it opens no screen.
        shareutils.save_login_withfacebook(getActivity(), "no");
    }


    /**
     * 用email登录
     *
     * @param view
     */
    @OnClick(R.id.button_signEmail)
    public void sign_email(View view) {
        Utils.startActivity(this, SigninWithEmailActivity.class);
    }

    /**
     * 注册
     *
     * @param view
     */
    @OnClick(R.id.button_SignUp)
    public void signup_btn(View view) {
        if(Config.trackingmodel!=null){
            trakingUtils.trackingEventAction(Config.trackingmodel.me_login_SignUp);
        }
        Utils.startActivity(this, RegisterActivity.class);
    }

    @Override
    public void onBackBtnClick(View view) {
        // Sets Config.loginback to "yes" before closing, the same as the hardware back key below.
        Config.loginback = "yes";
        finish();

    }

    /**
     * 返回键：关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; repeated key events fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Config.loginback = "yes";
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * facebook登录
     */

    public void facebookLogin(GraphUser user) {
        // The whole Graph profile is logged as JSON before its fields are copied into the form.
        String jsonstrin = user.getInnerJSONObject().toString();
        LogUtils.e("========GraphUser========" + jsonstrin);
        RequestParams params = new RequestParams();
        params.addBodyParameter("email", (String) user.getProperty("email"));
        // An empty password is sent because the account is identified by the Facebook id in openid
        // and source "facebook".
        params.addBodyParameter("pass", "");
        params.addBodyParameter("source", "facebook");
        params.addBodyParameter("openid", (String) user.getId());
        params.addBodyParameter("firstname", (String) user.getFirstName());
        params.addBodyParameter("lastname", (String) user.getLastName());
        params.addBodyParameter("birthday",
                (String) user.getProperty("birthday"));
        params.addBodyParameter("gender", (String) user.getProperty("gender"));
        // Config.UID is sent as "uid" alongside the profile fields.
        params.addBodyParameter("uid", Config.UID);
        params.addBodyParameter("os", "android");

        Nettokentime portAllURL = new Nettokentime();
        portAllURL.getGMTTime();
        // The token is the MD5 digest of a fixed prefix joined with Config.nowTime, read right
        // after getGMTTime runs.
        String md5url = MD5Util.MD5("communityloginMBG" + Config.nowTime);
        params.addBodyParameter("token", md5url);
        // Marked as a Facebook login before the request is sent, so the marker is "yes" whatever
        // the server answers.
        shareutils.save_login_withfacebook(getActivity(), "yes");
        login(params);


    }

    /**
     * 隐式登录
     */
    public void login(RequestParams params) {

        // Utils.getCurrentData runs first; the form itself was already built by facebookLogin.
        Utils.getCurrentData();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.vendor.example/mobile/login/login_v4.php?loginaction=communitylogin",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // Shown as indeterminate and not cancelable, so the user waits until
                        // onSuccess or onFailure dismisses it.
                        progressDialog = ProgressDialog
                                .show(facebookActivity.this, "", "Login...Please wait...", true, false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        LogUtils.e(responseInfo.result);
                        // Any body containing the text "false" counts as a refusal. Its "msg"
                        // field is shown, or "error" if the body is not JSON with a msg.
                        if (responseInfo.result.contains("false")) {
                            String msg = "error";
                            try {
                                msg = new JSONObject(responseInfo.result)
                                        .getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // That server message is replaced with the localized user_inactive
                            // text; any other message is shown as sent.
                            if ("Your account was already activated.".equals(msg)) {
                                Toast.makeText(facebookActivity.this, getResources().getString(R.string.user_inactive), 100).show();
                            } else {
                                Toast.makeText(facebookActivity.this, msg, 100).show();
                            }
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            // The dialog is dismissed before loginSuccess, because loginSuccess
                            // may finish the activity.
                            loginSuccess(responseInfo.result.toString());

                            ToastUtils.showToast(facebookActivity.this, "sign in successfully");
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network failures only log the code and show a toast; the user stays on
                        // this screen to retry.
                        progressDialog.dismiss();
                        LogUtils.e(error.getExceptionCode() + ":" + msg);
                        ToastUtils.showToast(facebookActivity.this, " Please check your network.");
                    }
                });
    }

    /**
     * 根据返回的最终结果，在本地保存登录的USERID
     *
     * @param result
     */
    public void loginSuccess(String result) {


        try {
            // userId, msg, userName, userimg, point and userstatus are all read with getString, so
            // if any is missing a JSONException skips everything up to the catch.
            JSONObject jo = new JSONObject(result);
            userId = jo.getString("userId");
            jo.getString("msg");
            String userName = jo.getString("userName");
            String userimg = jo.getString("userimg");
            String point = jo.getString("point");
            String userstatus= jo.getString("userstatus");
            // Active accounts are saved to the "username" preferences and then finish according to
            // point; ReadOnly accounts are saved with a warning; any other status only shows the
            // inactive message.
            if("Active".equals(userstatus)){
                sharedpreference = getSharedPreferences("username", Context.MODE_APPEND);
                editor = sharedpreference.edit();
                editor.putString("userid", userId);
                editor.putString("userName", userName);
                editor.putString("userimg", userimg);
                editor.commit();
                // Example: point "5" shows "+5" on jifen_yext with the alpha animation, then after
                // 3000 ms plays the second animation and finishes. "ex" finishes at once,
                // "totalex" shows the pointsout message first, and "0" finishes without animation.
                if (point != null) {    //显示积分
                    if ("ex".equals(point)) {
                        finish();

                    } else if ("totalex".equals(point)) {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.pointsout), 300).show();
                        finish();
                    } else if (Integer.valueOf(point) > 0) {

                        final Animation animation = AnimationUtils.loadAnimation(
                                this, R.anim.alpha);
                        final Animation animation2 = AnimationUtils.loadAnimation(
                                this, R.anim.alaphl);
                        jifen_yext.setVisibility(View.VISIBLE);
                        jifen_yext.setText("+" + point);
                        jifen_yext.startAnimation(animation);
                        // The delay keeps the activity alive long enough for the points to be seen
                        // before finish.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                jifen_yext.startAnimation(animation2);
                                finish();
                            }
                        }, 3000);

                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
            } else if("ReadOnly".equals(userstatus)){
                Toast.makeText(this, getResources().getString(R.string.user_readonly), 300).show();
                sharedpreference = getSharedPreferences("username", Context.MODE_APPEND);
                editor = sharedpreference.edit();
                editor.putString("userid", userId);
                editor.putString("userName", userName);
                editor.putString("userimg", userimg);
                editor.commit();
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.user_inactive), 100).show();
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.e("222:" + userId);
        // Runs whether or not parsing succeeded; the setconfig call is made off the main thread,
        // and its reply is only logged, with any exception ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("111:" + userId);
                String message2 = "";
                try {
                    NetService net = new NetService();

                    message2 = net.PopStoreService("https://api.vendor.example/mobile/mobile_v18.php", "setconfig",
                            userId, "");
                    LogUtils.e("777:" + message2);
                } catch (Exception e) {

                }
            }
        }).start();


    }

    @Override
    public String getPageName() {

        // Name used for this screen by the tracking call in onCreate.
        return "me_login";
    }

    @Override
    public void addLoadView() {


    }


    @Override
    public void loadLocal() {


    }

    @Override
    protected void onResume() {
        LogUtils.e("=====finisher=====");
        // When Config.issiginok is "yes", this screen closes and the flag goes back to "no", so it
        // fires once.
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
        // Clears the static handle only if no newer instance has replaced it.
        if (act == this) {
            act = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the helper store the pending Facebook session data so it survives recreation of the
        // activity.
        uiHelper.onSaveInstanceState(outState);
    }
}
