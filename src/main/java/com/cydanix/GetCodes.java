/*
 * Shows a coupon's destination either as a zoomable image or in an in-app browser, and lets the
 * user copy its code or email the offer. onCreate binds the views and reads the Coupon from the
 * launching intent. It then calls isVisible, which picks the URL and the display path and starts
 * loading, before the WebView clients are attached. The WebChromeClient drives the top progress
 * bar, the first-load overlay, deferred network images and the back and forward arrow states.
 * Tapping the code copies it and confirms with a dialog, while the email icon and link text open a
 * dialog whose send button POSTs through sendEmail.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.adapter.DetailListBaseAdpter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.fragments.InvestigationFragment;
import com.cydanix.model.Coupon;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.hipmob.gifanimationdrawable.GifAnimationDrawable;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;

@SuppressLint({"JavascriptInterface", "NewApi"})
public class GetCodes extends BaseActivity {
	private  GifAnimationDrawable big;
	private PhotoViewAttacher mAttacher;
	// Set true by Initwebview when it blocks network images; the first progress report of 100
	// unblocks them and clears this flag, so later pages skip the call.
	public boolean blockLoadingNetworkImage = true;
	WebView webview;
	String weburl;
	// Start of the current page load, taken in onPageStarted and turned into seconds by cutDiffer
	// in onPageFinished.
	long webtime;
	// Taken by loadurl just before loadUrl and only logged when progress reaches 100.
	long time;
	ImageView back_btn,canGoForward;
	PhotoView codeimage;
	ImageView load_imageView;
	TextView showcode,get_code_text;
	ProgressDialog progressDialog;
	ProgressBar detail_progressbar,progressbar_center;
	public List<Coupon> lists = new ArrayList<Coupon>();
	public int type = 0;
	String storeId = "";
	RelativeLayout drag_box_layout,webbody,load_relative;
	DetailListBaseAdpter adpter;
	Coupon currentCoupon;
	ProgressBar progressBar1;
	// Destination chosen by isVisible: AffUrl when the coupon Type is "2", otherwise outurl; the
	// browser icon also opens it.
	private String URL;
	String dsturltype;
	ImageView safari_icon,send_email_icon;
	// True until the first page reaches 100; while true, early progress also shows the full
	// load_relative overlay.
	boolean isFristLoad = true;
	Handler handler;
	// Cleared once progress reaches 70; MyThread reads it after its sleep.
	boolean isShowTip = true;
	@Override
	@SuppressWarnings("deprecation")
	@SuppressLint("WrongViewCast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getcode);
		webview= (WebView) findViewById(R.id.webview);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		safari_icon= (ImageView) findViewById(R.id.safari_icon);
		load_imageView = (ImageView) findViewById(R.id.load_imageview);
		send_email_icon=(ImageView) findViewById(R.id.send_email_icon);
		drag_box_layout=(RelativeLayout) findViewById(R.id.drag_box_layout);
		loadGif();
		// 设置GIF加载动画
		if(load_imageView.getDrawable()==null){
			// The loop built by loadGif is used only when the layout gave load_imageView no
			// drawable; setVisible(true, true) asks the drawable to start again from its first
			// frame.
			load_imageView.setImageDrawable(big);
			big.setVisible(true, true);
		}
		load_imageView.setVisibility(View.VISIBLE);
		canGoForward = (ImageView) findViewById(R.id.go_foward_btn);
		webbody = (RelativeLayout) findViewById(R.id.webbody);
		load_relative= (RelativeLayout) findViewById(R.id.load_relative);
		codeimage = (PhotoView) findViewById(R.id.showimage);
		mAttacher = new PhotoViewAttacher(codeimage);
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		detail_progressbar =(ProgressBar) findViewById(R.id.detail_progressbar);
		progressbar_center=(ProgressBar) findViewById(R.id.progressbar_center);
		showcode = (TextView) findViewById(R.id.getcodetitle);
		get_code_text = (TextView) findViewById(R.id.get_code_text);
		SpannableString msp = new SpannableString("Having trouble loading?  Click here to email yourself this offer.");
		// "Having trouble loading?" is 23 characters followed by two spaces, so index 24 is the
		// second space and the colour covers " Click here to email yourself this offer."
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bule_sky)), 24,msp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		get_code_text.setText(msp);
		Intent intent = getIntent();
		storeId = intent.getStringExtra("storeId");
		// currentCoupon must be present: isVisible and the click handlers read its fields
		// directly.
		currentCoupon =(Coupon) intent.getSerializableExtra("coupon");
		trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName,getPageName(), 0, storeId);
		send_email_icon.setOnClickListener(new SendEmailOnclick());
		get_code_text.setOnClickListener(new SendEmailOnclick());
		// isVisible finds progressBar1, which the WebChromeClient below and InitImageview's
		// completion callback both use, and starts the web or image load.
		isVisible();
		/**
		 * webview 事件
		 */
		webview.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				LogUtils.i("shouldOverrideUrlLoading"+url);

				// Returning the default lets the WebView load clicked links itself instead of
				// handing them to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				super.onPageStarted(view, url, favicon);
				LogUtils.i("onPageStarted"+url);
				weburl=url;
				webtime=Utils.getCurrentData();
			};
			public void onPageFinished(WebView view, String url){
				super.onPageFinished(view, url);
				// Whole seconds since onPageStarted; the value is only logged.
				long finishTime=cutDiffer(webtime);
				LogUtils.i("onPageFinished finishTime:"+finishTime);
				LogUtils.i("onPageFinished"+url);
			}
		});
		webview.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress){
				LogUtils.e("progress-->"+newProgress);
				// Progress below 15 still draws the bar at 15, so a report of 5 shows 15.
				if(newProgress<15){
					progressBar1.setProgress(15);
					progressBar1.setVisibility(View.VISIBLE);
					progressbar_center.setVisibility(View.VISIBLE);
					if(isFristLoad){
						load_relative.setVisibility(View.VISIBLE);
					}else{
						load_relative.setVisibility(View.GONE);
					}
				}else{
					// From 70 on, the centre spinner and overlay are hidden and isShowTip is
					// cleared while the bar keeps updating, e.g. 80 hides the spinner and sets the
					// bar to 80.
					if(newProgress>=70){
						progressbar_center.setVisibility(View.GONE);
						load_relative.setVisibility(View.GONE);
						isShowTip=false;
					}
					if(newProgress==100){
						progressBar1.setVisibility(View.GONE);
						LogUtils.e("time-->"+time);
						// Initwebview blocked images so text renders first; they are unblocked at
						// the first 100, and the flag stops the call from repeating.
						if(blockLoadingNetworkImage==true){
							webview.getSettings().setBlockNetworkImage(false);
							blockLoadingNetworkImage = false;
						}
						if(isFristLoad){
							isFristLoad = false;
						}
						// The arrow images and enabled states are refreshed only at 100, so they
						// reflect the history once each page finishes.
						if(webview.canGoBack()==true){
							back_btn.setEnabled(true);
							back_btn.setImageResource(R.drawable.browser_leftarrow);
						}else{
							back_btn.setEnabled(false);
							back_btn.setImageResource(R.drawable.browser_leftarrow_disabled);
						}
						if(webview.canGoForward()==true){
							canGoForward.setEnabled(true);
							canGoForward.setImageResource(R.drawable.browser_rightarrow);
						}else {
							canGoForward.setEnabled(false);
							canGoForward.setImageResource(R.drawable.browser_rightarrow_disabled);
						}
					}
					else{
						progressBar1.setProgress(newProgress);
						progressBar1.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webview.canGoBack()==true){
					webview.goBack();
				}
			}
		});
		showcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reachable only when the code is non-empty, because isVisible hides showcode
				// otherwise; the drag box is hidden, the code copied, then confirmed.
				drag_box_layout.setVisibility(View.GONE);
				((android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(currentCoupon.Code);
				ShowDialog();
			}
		});
		safari_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				com.lidroid.xutils.util.LogUtils.i("URL:"+URL);
				// Does nothing when URL is null or lacks "http"; otherwise the URL goes to
				// whatever app handles ACTION_VIEW.
				if(URL!=null&&URL.contains("http")){
					Uri uri = Uri.parse(URL);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browserIntent);
				}
			}
		});

	}
	public  void loadGif(){
		try{
			// Reads the raw loading resource; setOneShot(false) makes it loop. If the read throws
			// IOException, big keeps its previous value.
			big=new GifAnimationDrawable(this.getResources().openRawResource(R.raw.loading));
			big.setOneShot(false);
		}catch(IOException e){

		}
	}
	public long cutDiffer(long requestTime){
		long EndTime=Utils.getCurrentData();
		LogUtils.d("requestTime:"+requestTime);
		LogUtils.d("EndTime:"+EndTime);
		// Absolute difference divided by 1000 with truncation: a start of 1500 and an end of 4200
		// give 2700, returned as 2.
		long test=Math.abs(EndTime-requestTime);
		LogUtils.d("cutDiffer time:"+test/1000);
		return  (test/1000);
	}
	public  void isVisible(){
		String codes = currentCoupon.Code;
		dsturltype = currentCoupon.DstUrlType;
		LogUtils.e("codes:"+codes);
		LogUtils.e("dsturltype:"+dsturltype);
		LogUtils.e("dsturltype:"+dsturltype);
		// Type must be non-null here, since equals is called on it.
		if(currentCoupon.Type.equals("2")){
			URL=currentCoupon.AffUrl;
		}
		else{
			URL=currentCoupon.outurl;
		}
		// A null or empty code hides both the code title and the drag box.
		if(codes==null||codes.equals("")){
			showcode.setVisibility(View.GONE);
			drag_box_layout.setVisibility(View.GONE);
		}else{
			showcode.setText(codes);
			showcode.setVisibility(View.VISIBLE);
			drag_box_layout.setVisibility(View.VISIBLE);
		}
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		LogUtils.e("URL :"+URL);
		// Only a non-null DstUrlType of "img" selects the PhotoView path; any other value, null
		// included, loads URL in the WebView.
		if(dsturltype!=null&&dsturltype.equals("img")){
			codeimage.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
			InitImageview();
		}else{
			codeimage.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			/**
			 * 初始化webview
			 */
			Initwebview();
		}
	}
	public void reloadView(View v){
		webview.reload();
	}
	// Back finishes the screen unless the stored value is not "no", Config.investigation is set
	// and Config.Investigation is "yes". In that case InvestigationFragment is shown and both
	// Config.Investigation and the stored value become "no", so the next back press finishes.
	public void onBackBtnClick(View view) {
		SharedpreferenceUtils sharedpreferenceUtils=new SharedpreferenceUtils(this);
		String investigationIDs = sharedpreferenceUtils.getInverstigation(this);
		if(investigationIDs.equals("no")){
			finish();
		}else{
			if(Config.investigation==null){
				finish();
			}
			else {
				if(Config.Investigation.equals("yes")){
					InvestigationFragment mdf = new InvestigationFragment();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					mdf.show(ft, "df");
					Config.Investigation="no";
					sharedpreferenceUtils.saveInverstigation(this, "no");
				}else {
					finish();
				}
			}
		}
	}
	public void goForward(View view){
		if(webview.canGoForward()==true){
			webview.goForward();
		}
	}

	// The hardware back key walks WebView history first and consumes the event; only with no
	// history left does the activity handle it.
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK&&webview.canGoBack())
		{
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void loadurl(String url)
	{
		// Skips the load when webview is null.
		if(webview!=null){
			time= Utils.getCurrentData();
			webview.loadUrl(url);
		}
	}
	/**
	 * 优惠码提示框
	 */
	public void ShowDialog() {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setMessage("Code has been copied. Paste it at checkout.");
		// The button has no action of its own; AlertDialog buttons dismiss the dialog themselves.
		dialog.setNegativeButton("close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}

		});
		dialog.create().show();
	}
	/**
	 * 初始化 WebView
	 */
	public void Initwebview(){

		WebSettings webset = webview.getSettings();
		webset.setJavaScriptEnabled(true);
		webset.setUseWideViewPort(true);
		webset.setLoadWithOverviewMode(true);
		webset.setSupportMultipleWindows(true);
		webset.setJavaScriptEnabled(true);
		webset.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Blocking images before the first load, together with setting the flag below, is what
		// lets onProgressChanged unblock them at 100.
		webset.setBlockNetworkImage(true);
		webset.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//优先使用缓存
		blockLoadingNetworkImage = true;
		webset.setSupportZoom(true);
		webset.setBuiltInZoomControls(true);
		int density = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity;
		zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		loadurl(URL);
	}
	/**
	 * 初始化imageView
	 */
	public void InitImageview(){
		// A null or empty URL loads nothing and leaves progressBar1 visible.
		if(URL!=null&&!URL.equals("")){

			imageLoader.displayImage(URL,codeimage ,options,new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}
				@Override
				public void onLoadingFailed(String arg0, View arg1,
											FailReason arg2) {
				}
				@Override
				public void onLoadingComplete(String arg0, View arg1,
											  Bitmap arg2) {
					// Only completion hides progressBar1; after a failure or cancellation it stays
					// shown.
					progressBar1.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
		}
	}
	@Override
	public void loadLocal() {

	}
	@Override
	public void addLoadView() {
	}
	@Override
	public String getPageName() {
		// Name passed to tracking in onCreate.
		return "Out";
	}
	AlertDialog dlg;
	Button send_cancel_btn, send_btn;
	EditText sendemail_edit;
	SharedpreferenceUtils sha;

	/**
	 * 将优惠券发送到邮箱
	 *
	 * @param cid 优惠券ID
	 */
	public void sendEmail(final String cid) {
		// showSendEmailDialog must have run first, since it sets sendemail_edit and sha. Checks
		// run in order: empty, then Utils.checkEmail; only an address passing both is sent.
		final String email = sendemail_edit.getText().toString();
		if (email.equals("")) {
			ToastUtils.showToast(GetCodes.this, "E-mail can not be empty.");
		} else if (!Utils.checkEmail(email)) {
			ToastUtils.showToast(GetCodes.this, "Email  is not invalid");
		} else {
			// The progress dialog is modal and not cancelable, so it stays until one of the
			// callbacks dismisses it.
			progressDialog = ProgressDialog.show(GetCodes.this, "", "Load...Please wait...", true, false);
			com.lidroid.xutils.util.LogUtils.i("devicetoken:"+Config.PUSH_ID.trim());
			RequestParams params=new RequestParams();
			// POST body: action "sendtome", the coupon ID, the address and Config.SID.
			params.addBodyParameter("action", "sendtome");
			params.addBodyParameter("cid", cid);
			params.addBodyParameter("email",""+email);
			params.addBodyParameter("sid",""+Config.SID);
			HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					"https://partner.coupon-api.example/mobile/mobile_v18.php",
					params ,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String>responseInfo) {
							LogUtils.i("sendEmail:"+responseInfo.result);
							// 发送成功

							try {
								JSONObject object = new JSONObject(responseInfo.result.toString());
								// getString throws JSONException when "msg" is absent, which skips
								// the toast and the saved address but still reaches the dismissals
								// below.
								String msg = object.getString("msg");
								if (!msg.trim().equals("")) {
									ToastUtils.showToast(GetCodes.this, msg);
								}
								// Saving the address lets showSendEmailDialog prefill it next
								// time.
								sha.saveFeedback(GetCodes.this, email);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							progressDialog.dismiss();
							// Success closes the email dialog as well; onFailure leaves it open so
							// the user can send again.
							if (dlg != null && dlg.isShowing()) {
								dlg.dismiss();
							}

						}

						@Override
						public void onFailure(HttpException error,String msg) {
							// 发送失败
							ToastUtils.showToast(GetCodes.this, "Please check your network.");
							progressDialog.dismiss();
						}

					});
		}
	}
	// 弹出发送邮件对话框
	public void showSendEmailDialog(String id) {
		// Each call builds a new dialog and replaces dlg, sha and the widget fields that sendEmail
		// reads.
		sha = new SharedpreferenceUtils(GetCodes.this);
		dlg = new AlertDialog.Builder(GetCodes.this).create();
		dlg.setCancelable(true);// 是否点击back键
		// The dialog is shown before setContentView is called on its window, and the buttons and
		// edit text are then looked up in that window.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.layout_send_email_dialog);// 得到对话框
		send_cancel_btn = (Button) window.findViewById(R.id.send_cancel_btn);
		sendemail_edit = (EditText) window.findViewById(R.id.sendemail_edit);
		send_btn = (Button) window.findViewById(R.id.send_btn);
		// Prefills the address saved by sendEmail after the last successful send.
		sendemail_edit.setText(sha.getFeedback(GetCodes.this));
		// 允许EditText弹出软键盘
		dlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		send_cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dlg.dismiss();
			}
		});
		send_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends currentCoupon.ID rather than the id argument.
				sendEmail(currentCoupon.ID);
			}
		});
	}
	// Shared by the email icon and the link text set up in onCreate.
	class SendEmailOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			showSendEmailDialog(currentCoupon.ID);
		}

	}
	public void updateLoadMore() {
		// Does nothing while adpter is null.
		if(adpter!=null){
			adpter.notifyDataSetChanged();
		}
	}
	public class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				// After 5000 ms the tip branch runs only if progress has not reached 70, since
				// onProgressChanged clears isShowTip there.
				Thread.sleep(5000);
				if(isShowTip){
					Message msg =new Message();
					msg.what = 1;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	private class PhotoTapListener implements OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// PhotoView reports the tap as fractions of the image; multiplying by 100 turns 0.25
			// into 25.
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;
		}
	}
	// Like UserInfoActivity.BroadcastMain: a broadcast refreshes the page. Nothing registers it yet.
	public class BroadcastMain extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			webview.reload();
		}

	}
}
