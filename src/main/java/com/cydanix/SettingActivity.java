/*
 * Settings screen that keeps two on/off preferences, push alerts and automatic updates, in step
 * with their toggle buttons and stored strings. onCreate injects the views and creates the
 * preference helper, then calls isOpen. isOpen reads the stored values into hasOpen and
 * hasUpdateOpen and picks each button's drawable. Each toggle flips its flag, stores the new
 * string and sends a tracking event when Config.trackingmodel is set. Only the alerts toggle also
 * reports the change to the server, through chang_states. The same screen shows the app version
 * and offers share, feedback, rate and cache clearing.
 */
package com.cydanix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.analytics.tracking.android.Log;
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

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	DbUtils db;
	ProgressDialog progressDialog;
	Button updateopen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting);
		// Injection must run first, because open and version are filled by @ViewInject and are
		// read later in this method through isOpen and the version label.
		ViewUtils.inject(this);
		Button share_btn=(Button)findViewById(R.id.share_btn);
		View Rateuslyout=findViewById(R.id.Rateuslyout);
		Rateuslyout.setOnClickListener(this);

		View feedbacklyout=findViewById(R.id.feedbacklyout);
		feedbacklyout.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		updateopen=(Button)findViewById(R.id.update_open);
		updateopen.setOnClickListener(this);
		// The helper has to exist before isOpen below, which reads both stored states through it.
		sharedpreferenceUtils=new SharedpreferenceUtils(this);
		Log.e("33333"+sharedpreferenceUtils.get_out_setting(this));
		// For a versionName of "2.1" the label reads "V2.1"; when the package lookup fails it
		// reads "V0".
		version.setText("V"+getVersion());
		isOpen();
		trakingUtils.pageChangeAndNetWorkLoad("0", "0", "me", getPageName(), 0, "");
	}

	//初始化设置数据
	public void isOpen(){
		String isOpen=sharedpreferenceUtils.getNatification(this);
		String updateStatus=sharedpreferenceUtils.getUpdateApp(this);
		LogUtils.i("isOpen"+isOpen);
		// Any stored value other than exactly "open" counts as off. The toggle drawable means on
		// and toggled means off, matching what ChangeOpen and ChangeUpdateStatus store.
		if(isOpen.equals("open")){
			open.setBackgroundResource(R.drawable.toggle);
			hasOpen=true;
		}else{
			open.setBackgroundResource(R.drawable.toggled);
			hasOpen=false;
		}
		if(updateStatus.equals("open")){
			updateopen.setBackgroundResource(R.drawable.toggle);
			hasUpdateOpen=true;
		}else{
			updateopen.setBackgroundResource(R.drawable.toggled);
			hasUpdateOpen=false;
		}
	}

	boolean hasOpen;
	boolean hasUpdateOpen;
	@ViewInject(R.id.open)Button open;
	@ViewInject(R.id.version)TextView version;

	SharedpreferenceUtils sharedpreferenceUtils;
	//接收推送消息Open/Close
	public void ChangeOpen(){
		LogUtils.i("isOpen"+hasOpen);
		// The flag, not the button image, decides the direction. True moves to "close" with the
		// off drawable, false moves to "open" with the on drawable, and the flag is flipped last.
		if(hasOpen){
			open.setBackgroundResource(R.drawable.toggled);
			sharedpreferenceUtils.saveNatification(this, "close");
			if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(Config.trackingmodel.me_seetings_alertsOff);
			}
			hasOpen=false;
		}else{
			open.setBackgroundResource(R.drawable.toggle);
			sharedpreferenceUtils.saveNatification(this, "open");
			if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(Config.trackingmodel.me_seetings_alertsOn);
			}
			hasOpen=true;
		}	
		// Runs after hasOpen is updated, so the server receives the new state.
		chang_states(hasOpen);
	}
	//自动更新Open/Close
			public void ChangeUpdateStatus(){
				// Same flip as ChangeOpen, but for the update preference; nothing is sent to the
				// server for this one.
				if(hasUpdateOpen){
					updateopen.setBackgroundResource(R.drawable.toggled);
					sharedpreferenceUtils.saveUpdateApp(this, "close");
					if(Config.trackingmodel!=null){
						trakingUtils.trackingEventAction(Config.trackingmodel.me_settings_updatesOff);
					}
					hasUpdateOpen=false;
				}else{
					updateopen.setBackgroundResource(R.drawable.toggle);
					sharedpreferenceUtils.saveUpdateApp(this, "open");
					if(Config.trackingmodel!=null){
						trakingUtils.trackingEventAction(Config.trackingmodel.me_settings_updatesOn);
					}
					hasUpdateOpen=true;
				}	
			}
	
	public void chang_states(boolean isopen){
		String ACTION;
		if(isopen){
			ACTION="openpushmsg";
		}else{
			ACTION="closepushmsg";
		}
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", ACTION);
		// The registration id is re-read from storage on each call and also written into
		// Config.PUSH_ID, so the token sent is whatever is stored at that moment.
		Config.PUSH_ID=sharedpreferenceUtils.getregregistrationid(this);
		LogUtils.e("》》》》》》》》》:"+Config.PUSH_ID);
		params.addBodyParameter("token",Config.PUSH_ID);
		params.addBodyParameter("os", "android");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://service.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("》》》》》》》》》:"+responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// On failure only a toast is shown; the toggle, flag and stored value
						// already changed by ChangeOpen stay as they are.
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						ToastUtils.showToast(getActivity(), "Network error, please try again.");
					}
				});	
	}


	public void notifi_open(View v){
		// Takes a View so it can act as a click handler; the open button gets no listener in
		// onCreate and is not a case in onClick.
		ChangeOpen();
	}


	public void clear_cache_btnClick(View v){
		FileCacheUtils fileCacheUtils=new FileCacheUtils();
		// The toast follows clearCache directly, so it appears as soon as that call returns.
		fileCacheUtils.clearCache();
		ToastUtils.showToast(getActivity(), " Done.");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.share_btn:
			if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(Config.trackingmodel.me_settings_share);
			}
			// The share intent carries plain text only and goes through a chooser, so the user
			// picks the receiving app each time.
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/plain");
			it.putExtra(Intent.EXTRA_SUBJECT, "DealKit App-A helpful money saving app recommended to you.");
			it.putExtra(Intent.EXTRA_TEXT, "DealKit, a very helpful mobile tool to find online coupons & deals. Hope you can save some money with it!  From DealKit APP. http://www.dealkit.example/app");
			startActivity(Intent.createChooser(it, "DealKit"));
			
			break;
		case R.id.feedbacklyout:
			if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(Config.trackingmodel.me_FeedBack);
			}
			
			
			Utils.startActivity(this, FeedBackActivity.class);
			break;
		case R.id.Rateuslyout:
			if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(Config.trackingmodel.me_RateUs);
			}
			
			Utils.startMarket(this);
			break;
		// Only the update toggle is routed through this switch; the alerts toggle is not one of
		// these cases.
		case R.id.update_open:
			ChangeUpdateStatus();
			break;
			
		default:
			break;
		}
	}
	//当前版本号
	public String getVersion() {
		// Starts at "0" so a failed package lookup still yields a label; the exception is only
		// printed.
		String version = "0";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	@Override
	public String getPageName() {
		return "me_settings";
	}
	@Override
	public void loadLocal() {

	}

	@Override
	public void addLoadView() {

	}
}
