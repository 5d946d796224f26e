/*
 * Feedback form that pre-fills the email saved from a previous send and posts the comment and
 * email to the server. onCreate inflates the layout and then injects the annotated views, which
 * must happen before email_text is filled. The send button runs sendFeedBack, which stores the
 * email, hides the keyboard and validates the input. Only then does it send the request, and a
 * modal progress dialog stays open until one of the callbacks dismisses it.
 */
package com.cydanix;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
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

public class FeedBackActivity extends BaseActivity
{
    /**
     * Bound by ViewUtils.inject in onCreate; the field is null before that call.
     */
    @ViewInject(R.id.email_text)
    EditText email_text;
    @ViewInject(R.id.comment_text)
    EditText comment_text;

    SharedpreferenceUtils sharedpreferenceUtils;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideTitle(this);
        setContentView(R.layout.activity_layout_feedback);
        // Must follow setContentView, because injection looks the annotated ids up in the inflated
        // layout.
        ViewUtils.inject(this);
        sharedpreferenceUtils=new SharedpreferenceUtils(this);
        String email=sharedpreferenceUtils.getFeedback(this);
        // Concatenating with an empty string ensures setText receives a String built from whatever
        // getFeedback returned.
        email_text.setText(""+email);
        trakingUtils.pageChangeAndNetWorkLoad("0", "0",
                Config.currentActivityName, getPageName(), 0L, "");
    }
    @OnClick(R.id.send)
    public void loginFacebook(View view){
        if(null!=Config.trackingmodel){
            trakingUtils.trackingEventAction(Config.trackingmodel.me_FeedBack_send);
        }
        sendFeedBack();
    }

    @Override
    public void addLoadView() {

    }

    @Override
    public String getPageName() {
        return "me_feedback";
    }

    @Override
    public void loadLocal() {

    }
    public void sendFeedBack(){
        // The email is saved before validation, so an address rejected below is still remembered
        // for next time.
        sharedpreferenceUtils.saveFeedback(this,email_text.getText().toString());
        Utils.getCurrentData();
        InputMethodManager inputManager =(InputMethodManager)FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(FeedBackActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        // The comment must be longer than 10 characters: 10 characters are rejected, 11 pass on to
        // the email check.
        if(comment_text.getText().equals("") ||(comment_text.getText().toString().length()<=10)){
            ToastUtils.showToast(this, "Give us more details, please!");
        }else if(!Utils.isEmail(email_text.getText().toString())){
            ToastUtils.showToast(this, "Please input a valid email address. ");
            // Only the field is cleared on an invalid email; the value saved above is kept.
            email_text.setText("");
        }else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("msg",comment_text.getText().toString());
            params.addBodyParameter("email", email_text.getText().toString());
            params.addBodyParameter("action","af");
            params.addBodyParameter("sid", Config.SID);
            params.addBodyParameter("uid", Config.UID);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    "https://partner.example/mobile/mobile_v18.php",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            // Non-cancelable dialog shown when the request starts; both callbacks
                            // dismiss it, so it always closes.
                            progressDialog = ProgressDialog.show(FeedBackActivity.this, "", "Load...Please wait...", true, false);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            progressDialog.dismiss();
                            LogUtils.e(responseInfo.result);
                            // Success is judged by the substring "success" anywhere in the raw
                            // body, not by parsing JSON.
                            if (responseInfo.result.toString().contains("success")){
                                ToastUtils.showToast(FeedBackActivity.this, "Many thanks for your suggestion.");
                                 // Only the comment is cleared, leaving the email ready for
                                 // another message.
                                 comment_text.setText("");
                            } else {
                                ToastUtils.showToast(FeedBackActivity.this, "Failed to comment, please try again.");
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            progressDialog.dismiss();
                            LogUtils.e(error.getExceptionCode() + ":" + msg);
                            ToastUtils.showToast(FeedBackActivity.this, " Please check your network.");
                        }
                    });

        }




    }
}
