/*
 * Displays a notice page in a WebView with back, forward and reload controls. For event pages (a
 * url containing "?event") it adds the stored user id to the query and exposes three JavaScript
 * bridges named share, testlogin and login. Pages use them to hand over share text, ask for the
 * logged-in user id and start a share, and get results back through their setShareResult function.
 * With no stored user, the bridges open LoginActivity or a Facebook authorization. A Facebook
 * login posts the profile to a server and saves the returned user id, name and image in the
 * "username" preferences, and onStart reloads event pages so a new login shows in the url.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.net.NetService;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrackingNetwork;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.tracking.TrackingUid;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Shows the content of a clicked notice in a web view.
 */
@SuppressLint("JavascriptInterface")
public class NoticeDetailsActivity extends BaseActivity {

	WebView webview;
	EditText titleurl;
	ProgressBar progressBar1;
	ProgressDialog progressDialog;
	ImageView back_btn, go_foward_btn, refresh;
	/**
	 * Address taken from the intent; for event pages load_event and onStart append "&userid=<id>"
	 * to it, so it can differ from the original extra.
	 */
	String url = "";
	// The page shown now; the bridges below answer only pages on the host of url.
	private volatile String pageUrl;
	/**
	 * Share text and link supplied by the page through the share bridge; shareApp reads them when
	 * it builds the share intent or the feed dialog.
	 */
	String content;
	String content_url;
	String FILENAME = "AndroidSSO_data";
	static String flag="no";
	Facebook mFacebook;
	private Handler mHandler = new Handler();
	boolean login_facebook = false;
	/**
	 * "yes" marks an open from a push notification. onCreate then sends tracking events, and
	 * onBackBtnClick returns to MainActivity instead of only finishing. Because it is static and
	 * public, it holds the value from the most recently created instance.
	 */
	public static String messg="2";
	/**
	 * Written by loginSuccess and then read by the background thread that loginSuccess starts,
	 * which is why it is a field and not a local.
	 */
	private String userId;
	SharedpreferenceUtils sharedpreferenceUtils;
	SharedPreferences sharedpreference;
	SharedPreferences.Editor editor;
	public TrakingUtils trakingUtils;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_login_web_view);
		mFacebook = new Facebook(getResources().getString(R.string.cydanix_app_id));
		webview = (WebView) this.findViewById(R.id.webwiew);
		titleurl = (EditText) this.findViewById(R.id.titleurl);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		go_foward_btn = (ImageView) findViewById(R.id.go_foward_btn);
		refresh = (ImageView) findViewById(R.id.refresh);
		WebSettings webset = webview.getSettings();
		trakingUtils =new TrakingUtils(this);
        // JavaScript is required both for the bridges added in load_event and for the
        // javascript:setShareResult calls made back into the page.
        webset.setJavaScriptEnabled(true);
		progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
		webset.setSupportZoom(true);
		webset.setBuiltInZoomControls(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// The intent must carry a non-null "url" extra, because setText and indexOf below use it
		// directly.
		Intent it = getIntent();
		url = it.getStringExtra("url");
		messg=it.getStringExtra("messga");
		titleurl.setText(url);
		titleurl.setVisibility(View.GONE);
		String notification=it.getStringExtra("notification");
		if(notification!=null){
			notification.equals("notification");
		}
		if("yes".equals(messg)){
			trakingUtils.pushEvent("push_notif", "push_notif", Config.tid);
			TrackingNetwork tracing=new TrackingNetwork(this);
			tracing.confirmmsgopen(Config.titlee,Config.tid);
			TrackingUid trackingUid=new TrackingUid(this);
	    	// The tracking user id is stored Base64-encoded; the decoded bytes become a String
	    	// with the platform charset and are passed to trackingdeviceopen.
	    	byte[] result = Base64.decode(trackingUid.getuserid(),Base64.DEFAULT);
	    	String res=new String(result);
	    	trakingUtils.trackingpushopen(Config.tid, "noticeDetails", TrackingUid.getCurrentDate());
			trakingUtils.trackingdeviceopen(res, "push_screen", "0", TrackingUid.getCurrentDate());
			tracing.pushTracking1();
		}
		
		
		titleurl.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Hides the soft keyboard before loading the typed address. Returning false lets
				// the default editor action run as well.
				InputMethodManager imm = (InputMethodManager) titleurl
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				loadurl(titleurl.getText().toString().trim());
				return false;
			}
		});
		webview.setWebChromeClient(new WebChromeClient());
		// Only urls containing "?event" go through load_event, which adds the user id and the
		// bridges; any other url is loaded as is.
		if (url.indexOf("?event") == -1) {
			loadurl(url);
		} else {
			load_event();
		}

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				// Recording every page start keeps pageUrl current after redirects and link
				// clicks, not only after loadurl, so the bridge checks follow the page actually
				// shown.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Shows the view again after loadurl hid it, so a half-loaded page is never
				// visible.
				view.setVisibility(View.VISIBLE);
			}

		});

		// This client replaces the plain WebChromeClient set earlier; only the last one set is
		// active.
		webview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtils.e("progress-->"+newProgress);
				// Only at 100 is the progress bar hidden and the arrow state refreshed. For
				// example, after going back from a second page, canGoForward is true and the
				// forward arrow becomes enabled.
				if (newProgress == 100) {
					LogUtils.i("77777777999");
					progressBar1.setVisibility(View.GONE);
					if (webview.canGoBack()) {
						back_btn.setEnabled(true);
						back_btn.setImageResource(R.drawable.browser_leftarrow);
					} else {
						back_btn.setEnabled(false);
						back_btn.setImageResource(R.drawable.browser_leftarrow_disabled);
					}
					if (webview.canGoForward()) {
						go_foward_btn.setEnabled(true);
						go_foward_btn
								.setImageResource(R.drawable.browser_rightarrow);
					} else {
						go_foward_btn.setEnabled(false);
						go_foward_btn
								.setImageResource(R.drawable.browser_rightarrow_disabled);
					}
				} else {

					progressBar1.setProgress(newProgress);

					progressBar1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the requested space, so a request for 5 MB raises the quota to 10
				// MB.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webview.canGoBack()) {
					webview.goBack();
				}
			}
		});
	}

	public void goForward(View view) {
		if (webview.canGoForward()) {
			webview.goForward();
		}
	}

	public void reloadView(View view) {
		webview.reload();
	}

	private void loadurl(String url) {
		if (webview != null) {
			// pageUrl is set before the load begins, so a bridge call arriving before
			// onPageStarted is checked against the new target. The view stays hidden until
			// onPageFinished.
			pageUrl = url;
			webview.loadUrl(url);
			progressBar1.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackBtnClick(View view) {
		// A notice opened from a push has no earlier screen of this app to return to, so
		// MainActivity is started first.
		if("yes".equals(messg)){
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}else{
		finish();
		}
	}

	@SuppressLint("NewApi")
	private void load_event() {

		SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(this);
		sharedpreferenceUtils.getUserid();
		String userId = sharedpreferenceUtils.getUserids();
		login_facebook = sharedpreferenceUtils.get_login_withfacebook(this);

		if (!userId.equals("")) {

			url += "&" + "userid=" + userId;
		}
		WebSettings macseting = webview.getSettings();

		// Caching is disabled so that each load fetches the page for the current user id.
		macseting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		loadurl(url);
		// WebView calls JavascriptInterface methods on its own background thread, not the main
		// thread; for that reason the calls back into webview below are posted through mHandler.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setShareContent(String content, String url) {
				// The outer class name is needed here because the parameter named url shadows the
				// activity field.
				if (!Utils.isTrustedPage(pageUrl, NoticeDetailsActivity.this.url)) {
					return;
				}
				NoticeDetailsActivity.this.content = content;
				content_url = url;
			}
		}, "share");
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String startFunction() {
				if (!Utils.isTrustedPage(pageUrl, url)) {
					return "";
				}
				// Checklogin returns the sentinel "no" when no user id is stored, and has already
				// started LoginActivity in that case.
				String userinfo = Checklogin();
				if (userinfo.equals("no")) {
					if (login_facebook) {
						load_facebook();
					} else {
						Intent ist = new Intent(NoticeDetailsActivity.this,
								LoginActivity.class);
						startActivity(ist);
					}
					// An empty string tells the page that no user is logged in yet.
					userinfo = "";
					return userinfo;
				} else {
					return userinfo;
				}

			}

		}, "testlogin");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void shareApp() {
				if (!Utils.isTrustedPage(pageUrl, url)) {
					return;
				}
				SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(NoticeDetailsActivity.this);
				String user_Ids = sharedpreferenceUtils.getUserid();
				login_facebook = sharedpreferenceUtils.get_login_withfacebook(NoticeDetailsActivity.this);
				// With no stored user, the page is told straight away that sharing did not happen;
				// the login started here does not retry the share.
				if (user_Ids.equals("")) {
					if (login_facebook) {
						load_facebook();
						mHandler.post(new Runnable() {
							public void run() {
								webview.loadUrl("javascript:setShareResult('facebook|no')");
							}
						});
					} else {
						Intent ist = new Intent(NoticeDetailsActivity.this,LoginActivity.class);
						startActivity(ist);
						mHandler.post(new Runnable() {
							public void run() {
								webview.loadUrl("javascript:setShareResult('other|no')");
							}
						});
					}
				} else {
					// Outside Facebook mode, a plain-text chooser is opened with request code 2.
					if (!login_facebook) {
						mHandler.post(new Runnable() {

							public void run() {

								Intent intent = new Intent(
										Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT,
										"Share and win $50 cash @ExampleCoupons coupon app");
								final PackageManager pm = getPackageManager();
								pm.queryIntentActivities(intent, 0);
								// If setShareContent has not run yet, both fields are null and the
								// concatenation produces the text "nullnull".
								String intent_text = content + content_url;
								intent.putExtra(Intent.EXTRA_TEXT,
										intent_text);
								startActivityForResult(Intent
										.createChooser(intent,
												"Share"), 2);
								// 'other|yes' is sent as soon as the chooser opens, before the
								// user picks a target or cancels.
								webview.loadUrl("javascript:setShareResult('other|yes')");
							}

						});
					} else {
						// The feed dialog is posted only while isSessionValid() is false.
						if (!mFacebook.isSessionValid()) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Bundle params = new Bundle();
									params.putString("name", content);

									if (content_url != null) {
										params.putString("link",
												content_url);
									}
									params.putString(
											"picture",
											"http://www.examplecoupons.example/imgv4/app/share_fb.png");
									mFacebook.dialog(
											NoticeDetailsActivity.this,
											"feed", params,
											new Facebook.DialogListener() {
												public void onComplete(
														Bundle values) {

													// The dialog reports success through a post_id
													// entry; when it is absent, the share counts as not
													// done.
													Object mssg = values
															.get("post_id");

													if (mssg == null) {
														webview.loadUrl("javascript:setShareResult('facebook|no')");

													} else {
														webview.loadUrl("javascript:setShareResult('facebook|yes')");
													}
												}

												public void onCancel() {
													webview.loadUrl("javascript:setShareResult('facebook|no')");
												}

												public void onError(
														DialogError e) {
													flag = "no";
													webview.loadUrl("javascript:setShareResult('facebook|no')");
												}

												@Override
												public void onFacebookError(
														FacebookError e) {
													flag = "no";
													webview.loadUrl("javascript:setShareResult('facebook|no')");
												}
											});
								}

							});

						}
					}

				}

			}
		}, "login");
	}

	/**
	 * Facebook login
	 */
	private void load_facebook() {
		// Authorization starts only without a valid session; its result arrives through
		// authorizeCallback in onActivityResult.
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(this, new String[] {},
					new Facebook.DialogListener() {
						@Override
						public void onFacebookError(FacebookError error) {
						}

						@Override
						public void onError(DialogError e) {
						}

						@Override
						public void onComplete(Bundle values) {
							// On success the profile is fetched using the session held by
							// mFacebook.
							getuser_id(mFacebook.getAccessToken());
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	public void getuser_id(final String token) {

		// The "me" request is blocking network I/O, so it runs on a new thread. A response missing
		// id, first_name or last_name throws JSONException, and then no login is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject me = new JSONObject(mFacebook.request("me"));

					String id = me.getString("id");
					String first_name = me.getString("first_name");
					String last_name = me.getString("last_name");
					facebookLogin(id, first_name, last_name);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void facebookLogin(String facebookid, String firstname,
			String lastname) {
		RequestParams params = new RequestParams();
		// A Facebook login sends empty email and password and identifies the user by openid with
		// source "facebook".
		params.addBodyParameter("email", "");
		params.addBodyParameter("pass", "");
		params.addBodyParameter("source", "facebook");
		params.addBodyParameter("openid", facebookid);
		params.addBodyParameter("firstname", firstname);
		params.addBodyParameter("lastname", lastname);
		login(params);
	}

	public void login(RequestParams params) {
		Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.examplevendor.example/mobile/login/login_v4.php?loginaction=communitylogin",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						LogUtils.e(responseInfo.result);
						// Any response containing the substring "false" counts as failure. For
						// {"status":false,"msg":"Bad"} the toast shows "Bad"; if the JSON cannot
						// be parsed, it shows "error".
						if (responseInfo.result.contains("false")) {
							String msg = "error";
							try {
								JSONObject json = new JSONObject(
										responseInfo.result);

								msg = json.getString("msg");
							} catch (JSONException e) {

								e.printStackTrace();
							}
							ToastUtils.showToast(NoticeDetailsActivity.this,
									msg + "");
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} else {

							loginSuccess(responseInfo.result.toString());
							ToastUtils.showToast(NoticeDetailsActivity.this,
									"login successfully");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						ToastUtils.showToast(NoticeDetailsActivity.this,
								" Please check your network.");
					}
				});
	}

	public void loginSuccess(final String result) {
		// If any of userId, msg, userName or userimg is missing, the method returns before the
		// thread starts and nothing is saved.
		userId = "error";
		String userName = "error";
		String userimg = "error";
		try {
			JSONObject jo = new JSONObject(result);
			userId = jo.getString("userId");
			jo.getString("msg");
			userName = jo.getString("userName");
			userimg = jo.getString("userimg");

		} catch (JSONException e) {

			e.printStackTrace();
			return;
		}
		// Sends the new user id with the "setconfig" action on a separate thread; its result is
		// only logged, and any exception is ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("111:" + userId);
				String service_url = "https://partner.examplevendor.example/mobile/mobile_v18.php";
				String config = "setconfig";
				try {
					NetService net = new NetService();
					String message2 = net
							.PopStoreService(service_url, config, userId, "");

					LogUtils.e("777:" + message2);
				} catch (Exception ex1) {

				}
			}
		}).start();
		sharedpreference = getSharedPreferences("username", MODE_APPEND);
		editor = sharedpreference.edit();
		// commit() writes synchronously. Checklogin and onStart read the user id through
		// SharedpreferenceUtils rather than from this editor.
		editor.putString("userid", userId);
		editor.putString("userName", userName);
		editor.putString("userimg", userimg);
		editor.commit();

	}

	public String Checklogin() {
		String userinfo;
		SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(this);
		sharedpreferenceUtils.getUserid();
		String userId = sharedpreferenceUtils.getUserids();
		// An empty stored id means no login: LoginActivity is started and "no" is returned.
		// Otherwise the id itself is returned.
		if (userId.equals("")) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			userinfo = "no";
		} else {
			userinfo = userId;
		}
		return userinfo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so that the Facebook authorization started in load_facebook
		// can complete.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (webview != null) {
			SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(this);
			sharedpreferenceUtils.getUserid();
			String userId = sharedpreferenceUtils.getUserids();
			// onStart runs after onCreate and again whenever the activity returns to the
			// foreground, for example after LoginActivity. The "&userid=" check keeps the id from
			// being appended twice, and event pages reload each time.
			if (url.indexOf("?event") != -1) {
				if (!userId.equals("") && url.indexOf("&userid=") == -1) {
					url += "&" + "userid=" + userId;
				}
				pageUrl = url;
				webview.loadUrl(url);
			}
		}
	}

}
