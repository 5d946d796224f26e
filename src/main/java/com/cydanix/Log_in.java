/*
 * Shows a login page in a WebView and exposes a JavaScript object named "updays" whose putSession
 * method receives the login result. pageUrl, set by loadurl and by the WebViewClient on every page
 * start and finish, is passed with the starting url to Utils.isTrustedPage, and the call is
 * ignored when that returns false. A result such as "<42|guest>" is split, the id and name are
 * saved to the "username" preferences, a "setconfig" request runs on a background thread, and the
 * login, register and this activity are closed; error text or a result without two parts closes it
 * with a failure toast. The WebChromeClient drives the progress bar and the back and forward
 * button states.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cydanix.config.Config;
import com.cydanix.net.NetService;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

@SuppressLint("JavascriptInterface")
public class Log_in extends Activity  {
	WebView webview;
	ProgressBar progressBar1;
	EditText titleurl;
	ImageView back_btn,go_foward_btn,refresh;
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor;
	String url = "";
	/**
	 * Volatile because the WebViewClient writes it on the UI thread while putSession, a JavaScript
	 * interface method, reads it on a WebView background thread.
	 */
	private volatile String pageUrl;
	DbUtils db;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_login_web_view);
		webview= (WebView)findViewById(R.id.webwiew);
		sharedpreference = getSharedPreferences("username", Context.MODE_APPEND);
		WebSettings webset=webview.getSettings();
		webset.setJavaScriptEnabled(true);//启用JavaScript
		
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		titleurl=(EditText)findViewById(R.id.titleurl);
		back_btn=(ImageView)findViewById(R.id.back_btn);
		go_foward_btn=(ImageView)findViewById(R.id.go_foward_btn);
		refresh=(ImageView)findViewById(R.id.refresh);
		// 支持缩放
		webset.setSupportZoom(true);
		webset.setBuiltInZoomControls(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// This extra is both the first page loaded and the reference passed to the page check in
		// putSession.
		url=getIntent().getStringExtra("url");
		webview.addJavascriptInterface(new Object() {
			// 页面登录后回传 "<userid|userName>"
			@SuppressWarnings("unused")
			@JavascriptInterface
			public void putSession(String session) {
				if(!Utils.isTrustedPage(pageUrl, url)){
					return;
				}
				// Checked before splitting, so a server error message never reaches the
				// preferences.
				if(session.contains("login error")||session.contains("inactive user")){
					Log_in.this.finish();
					ToastUtils.showToast(Log_in.this, "login fail");
					return;
				}
				LogUtils.e("session:"+session);
				// For "<42|guest>" this gives "<42" and "guest>"; stripping "<" from the first and
				// ">" from the second yields id "42" and name "guest".
				final String arr[] = session.split("\\|");
				LogUtils.e(""+arr[0]);
				// Input without a "|" yields one part and takes the failure branch.
				if(arr!=null&&arr.length>=2){
					LogUtils.e(""+arr[1]);
					new Thread(new Runnable(){
						@Override
						public void run() {
							LogUtils.e("111:"+arr[0].replaceAll("<", "").trim());
							try{
							NetService netS=new NetService();
							String message2=netS.PopStoreService("https://partner.partner-vendor.example/mobile/mobile_v18.php","setconfig", arr[0].replaceAll("<", "").trim(),"");
							LogUtils.e("777:"+message2);
							}catch(Exception e){}
						}}).start();
					
					editor = sharedpreference.edit();
					editor.putString("userid", arr[0].replaceAll("<", "").trim());//保存用户id
					editor.putString("userName", arr[1].replaceAll(">", "").trim());
					editor.commit();
					// Global flag that other screens read to know a user is logged in.
					Config.islogin = "yes";
					// Closes the earlier login and register screens through their static
					// references so the user returns past them.
					if(LoginActivity.act!=null) LoginActivity.act.finish();
					if(RegisterActivity.act!=null){
						RegisterActivity.act.finish();
					}
					Log_in.this.finish();
					ToastUtils.showToast(Log_in.this, "login successfully");
				}else{
					Log_in.this.finish();
					ToastUtils.showToast(Log_in.this, "login fail");
				}
			}
		}, "updays");
		// loadurl sets pageUrl itself, so putSession has a value to check even before
		// onPageStarted fires.
		loadurl(url);
			
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
					pageUrl = url;
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					pageUrl = url;
					// The WebView is hidden by loadurl and shown here once a page has finished
					// loading.
					view.setVisibility(View.VISIBLE);
				}
			});
			webview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					//这个回调函数可以用来显示和实症进度条的功能 
					LogUtils.e("progress-->"+newProgress);
					// At 100 the bar is hidden and both arrows are enabled or greyed out from the
					// current history.
					if (newProgress == 100) {
						LogUtils.i("77777777999");
						progressBar1.setVisibility(View.GONE);
						if(webview.canGoBack()){
							back_btn.setEnabled(true);
							back_btn.setImageResource(R.drawable.browser_leftarrow);
						}else{
							back_btn.setEnabled(false);
							back_btn.setImageResource(R.drawable.browser_leftarrow_disabled);
						}
						if(webview.canGoForward()){
							go_foward_btn.setEnabled(true);
							go_foward_btn.setImageResource(R.drawable.browser_rightarrow);
						}else{
							go_foward_btn.setEnabled(false);
							go_foward_btn.setImageResource(R.drawable.browser_rightarrow_disabled);
						}
					} else {
						progressBar1.setProgress(newProgress);
						progressBar1.setVisibility(View.VISIBLE);
					}
				}
	
				@Override
				public void onReachedMaxAppCacheSize(long spaceNeeded,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
					// Grants twice the requested space, so a request for 5 MB raises the quota to
					// 10 MB.
					quotaUpdater.updateQuota(spaceNeeded * 2);
				}
			});
			back_btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					 if (webview.canGoBack()) {  
						 webview.goBack();  
					 }  
				}});
		}
		public void goForward(View view){
			 if(webview.canGoForward()){
				 webview.goForward(); 
			}
		}
		public void reloadView(View view){
			webview.reload(); 	
		}
		public void onBackBtnClick(View view){
			finish();
		}

		/**
		 * 加载url并显示进度条
		 * @param url
		 */
		private void loadurl(String url) {
		if (webview != null) {
			// Recorded before loading so the page check has the requested address until the
			// WebViewClient replaces it.
			pageUrl = url;
			webview.loadUrl(url);
			progressBar1.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 返回键关闭页面
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			return super.onKeyDown(keyCode, event);
		}

	}
