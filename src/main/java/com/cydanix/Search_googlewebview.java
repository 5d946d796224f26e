/*
 * Shows a web page in a WebView and, for event pages, lets the page's JavaScript ask for the
 * signed-in user id and start a share, then reports share outcomes back by calling the page's
 * setShareResult function. onCreate reads the "url" extra and either loads it as is or, when it
 * contains "?event", goes through load_event, which appends the stored user id and registers the
 * bridges named share, testlogin and login. The Facebook login path runs load_facebook,
 * getuser_id, facebookLogin, login and loginSuccess in that order, ending with the user id saved
 * to shared preferences. onStart reloads event pages so that a user id stored in the meantime
 * reaches the page.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.net.NetService;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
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

@SuppressLint("JavascriptInterface")
public class Search_googlewebview extends BaseActivity {

	WebView webview;
	String url = "";
	// The page shown now; the bridges below answer only pages on the host of url.
	private volatile String pageUrl;
	private String userId;
	static String flag = "no";
	public TrakingUtils trakingUtils;
	Facebook mFacebook;
	boolean login_facebook = false;
	ProgressDialog progressDialog;
	ProgressBar progressBar1;
	SharedPreferences sharedpreference;
	SharedpreferenceUtils sharedpreferenceUtils;
	SharedPreferences.Editor editor;
	String FILENAME = "AndroidSSO_data";
	/**
	 * Built with the activity on the main thread, so runnables posted to it run there. The bridge
	 * methods need it because WebView calls them on its own background thread, and WebView methods
	 * must be called from the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Share title and text, set by the page through the share bridge and read later when shareApp
	 * builds the share intent or the feed dialog.
	 */
	String content, content_url;

	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_login_web_view);
		mFacebook = new Facebook(getResources().getString(R.string.cydanix_app_id));
		webview = (WebView) findViewById(R.id.webwiew);
		WebSettings webset = webview.getSettings();
		trakingUtils = new TrakingUtils(this);
		webset.setJavaScriptEnabled(true);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		webset.setSupportZoom(true);
		webset.setBuiltInZoomControls(true);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		Intent it = getIntent();
		// The launching intent must carry a non-null "url" extra, because indexOf is called on it
		// without a check below.
		url = it.getStringExtra("url");
		String notification = it.getStringExtra("notification");
		if (notification != null) {
			if (notification.equals("notification")) {
			}
		}

		webview.setWebChromeClient(new WebChromeClient());
		// event pages get the user id appended and expose the JS bridges
		if (url.indexOf("?event") == -1) {
			loadurl(url);
		} else {
			load_event();
		}
		trakingUtils.pageChangeAndNetWorkLoad("0", "0",
				Config.currentActivityName, "google_search", 0, "");

		// onPageStarted keeps pageUrl in step with each navigation, so the bridge checks follow
		// the page that is actually loading rather than the first URL.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default WebViewClient returns false here, so links keep loading inside this
				// WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.setVisibility(View.VISIBLE);
			};
		});

		// Replaces the plain WebChromeClient set above. The progress bar hides only at 100, and
		// any earlier update makes the web view visible again after loadurl hid it.
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar1.setVisibility(View.GONE);

				} else {
					progressBar1.setVisibility(View.VISIBLE);
					webview.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	/**
	 * pageUrl is set before loadUrl so that a bridge call arriving before onPageStarted is checked
	 * against the target URL. The view stays hidden until a progress update or onPageFinished
	 * shows it.
	 */
	private void loadurl(String url) {
		if (webview != null) {
			pageUrl = url;
			webview.loadUrl(url);
			progressBar1.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}
	}

	@Override
	public String getPackageName() {
		return super.getPackageName();
	}

	@SuppressLint("NewApi")
	private void load_event() {
		SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(
				this);
		sharedpreferenceUtils.getUserid();
		String userId = sharedpreferenceUtils.getUserids();
		login_facebook = sharedpreferenceUtils
				.get_login_withfacebook(Search_googlewebview.this);
		if (!userId.equals("")) {
			url = url + "&" + "userid=" + userId;
		}
		// Turning off the cache makes each load fetch the page again instead of serving a cached
		// copy.
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		loadurl(url);

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setShareContent(final String title, final String message) {
				// Each bridge method returns early, doing nothing or returning "", when the
				// current page fails the host check against url.
				if (!Utils.isTrustedPage(pageUrl, url)) {
					return;
				}
				content = title;
				content_url = message;
			}

		}, "share");

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public String startFunction() {
				if (!Utils.isTrustedPage(pageUrl, url)) {
					return "";
				}
				String userinfo = "";
				userinfo = Checklogin();
				if (userinfo.equals("no")) {
					if (login_facebook) {
						load_facebook();
					} else {
						Intent ist = new Intent(Search_googlewebview.this,
								LoginActivity.class);
						startActivity(ist);
					}
					userinfo = "";
				}
				return userinfo;
			}
		}, "testlogin");
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void shareApp() {
				if (!Utils.isTrustedPage(pageUrl, url)) {
					return;
				}
				SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(
						Search_googlewebview.this);
				String user_Ids = sharedpreferenceUtils.getUserid();
				login_facebook = sharedpreferenceUtils
						.get_login_withfacebook(Search_googlewebview.this);
				if (user_Ids.equals("")) {
					if (login_facebook) {
						load_facebook();
						// The JavaScript result is posted to the main thread because this method
						// runs on the WebView bridge thread.
						mHandler.post(new Runnable() {
							public void run() {
								webview.loadUrl("javascript:setShareResult('facebook|no')");
							}
						});
					} else {
						Intent ist = new Intent(Search_googlewebview.this,
								LoginActivity.class);
						startActivity(ist);
						mHandler.post(new Runnable() {
							public void run() {
								webview.loadUrl("javascript:setShareResult('other|no')");
							}
						});
					}
				} else {
					if (!login_facebook) {
						mHandler.post(new Runnable() {
							public void run() {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT,
										"Share and win $50 cash @CouponHub coupon app");
								PackageManager pm = getPackageManager();
								pm.queryIntentActivities(intent, 0);
								// Title and text are joined with no separator, so "Deal" and
								// "link" give "Deallink".
								String intent_text = content + content_url;
								intent.putExtra(Intent.EXTRA_TEXT, intent_text);
								startActivityForResult(
										Intent.createChooser(intent, "Share"),
										2);
								webview.loadUrl("javascript:setShareResult('other|yes')");
							}
						});
					} else {
						// The feed dialog is posted only when isSessionValid returns false. With a
						// valid session, this branch reports nothing back to the page.
						if (!mFacebook.isSessionValid()) {
							mHandler.post(new Runnable() {
								public void run() {
									Bundle params = new Bundle();
									params.putString("name", content);
									if (content_url != null) {
										params.putString("link", content_url);
									}
									params.putString("picture",
											"http://www.couponhub.example/imgv4/app/share_fb.png");
									mFacebook.dialog(
											Search_googlewebview.this,
											"feed",
											params,
											new com.facebook.android.Facebook.DialogListener() {
												@Override
												public void onFacebookError(
														FacebookError e) {
													flag = "no";
													webview.loadUrl("javascript:setShareResult('facebook|no')");
												}

												@Override
												public void onError(
														DialogError e) {
													flag = "no";
													webview.loadUrl("javascript:setShareResult('facebook|no')");
												}

												@Override
												public void onComplete(
														Bundle values) {
													// The feed dialog counts as posted only when its
													// result bundle carries a post_id. A completed
													// dialog without one is reported as 'facebook|no'.
													Object mssg = values
															.get("post_id");
													if (mssg == null) {
														webview.loadUrl("javascript:setShareResult('facebook|no')");

													} else {
														webview.loadUrl("javascript:setShareResult('facebook|yes')");
													}
												}

												@Override
												public void onCancel() {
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
	 * Asks for no extra permissions and does nothing when a session is already valid. Only a
	 * completed authorization moves on, to getuser_id; errors and cancellation are ignored.
	 */
	private void load_facebook() {
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(Search_googlewebview.this, new String[] {},
					new com.facebook.android.Facebook.DialogListener() {
						@Override
						public void onComplete(Bundle values) {
							getuser_id(mFacebook.getAccessToken());
						}

						@Override
						public void onFacebookError(FacebookError error) {

						}

						@Override
						public void onError(DialogError e) {
						}

						@Override
						public void onCancel() {

						}
					});
		}
	}

	/**
	 * mFacebook.request("me") does network I/O, so it runs on a new thread. Any URL, I/O or JSON
	 * error is printed and ends the login chain there, so facebookLogin is never called.
	 */
	public void getuser_id(String token) {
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
		// The Facebook id goes in as openid with source "facebook", and email and pass are sent
		// empty.
		RequestParams params = new RequestParams();
		params.addBodyParameter("email", "");
		params.addBodyParameter("pass", "");
		params.addBodyParameter("source", "facebook");
		params.addBodyParameter("openid", facebookid);
		params.addBodyParameter("firstname", firstname);
		params.addBodyParameter("lastname", lastname);
		login(params);
	}

	/**
	 * Posts the form with xUtils. A response body that contains "false" anywhere counts as
	 * failure, and its "msg" field is shown, or "error" when the body is not valid JSON. Example:
	 * {"ok":"false","msg":"bad"} shows "bad". Any other body goes to loginSuccess.
	 */
	public void login(RequestParams params) {
		Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.mobileapi.example/mobile/login/login_v4.php?loginaction=communitylogin", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						if (responseInfo.result.contains("false")) {
							String msg = "error";
							try {
								msg = new JSONObject(responseInfo.result)
										.getString("msg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ToastUtils.showToast(Search_googlewebview.this, ""
									+ msg);
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						} else {
							loginSuccess(responseInfo.result.toString());
							ToastUtils.showToast(Search_googlewebview.this,
									"login successfully");
							
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						ToastUtils.showToast(Search_googlewebview.this,
								" Please check your network.");
					}
				});
	}

	/**
	 * If any of userId, msg, userName or userimg is missing or the result is not JSON, it returns
	 * before anything is stored. userId is a field and is assigned before the thread starts, so
	 * the thread reads the parsed value.
	 */
	public void loginSuccess(String result) {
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
		// Sends a "setconfig" request for the user on a background thread. Its result is only
		// logged, and exceptions are swallowed, so a failure here does not stop the preferences
		// below from being written.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.e("111:" + userId);

				try {
					NetService net = new NetService();
					String message2 = net.PopStoreService(
							"https://partner.mobileapi.example/mobile/mobile_v18.php", "setconfig", userId, "");
					LogUtils.e("777:" + message2);
				} catch (Exception e) {

				}
			}
		}).start();
		// The user id, name and image go into the "username" preferences file. commit writes them
		// synchronously before this method returns.
		sharedpreference = getSharedPreferences("username", MODE_APPEND);
		editor = sharedpreference.edit();
		editor.putString("userid", userId);
		editor.putString("userName", userName);
		editor.putString("userimg", userimg);
		editor.commit();
		
	}

	/**
	 * Returns the stored user id, or the marker "no" after starting LoginActivity when none is
	 * stored.
	 */
	public String Checklogin() {
		String userinfo = "";
		SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(
				Search_googlewebview.this);
		sharedpreferenceUtils.getUserid();
		String userId = sharedpreferenceUtils.getUserids();
		if (userId.equals("")) {
			Intent it = new Intent(Search_googlewebview.this,
					LoginActivity.class);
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
		 // Forwards every result to the Facebook SDK so that an authorize call started by
		 // load_facebook can finish.
		 mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	/**
	 * Runs again when the user comes back from LoginActivity, so an event page is reloaded and
	 * picks up a user id stored during that login.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(webview!=null){
			SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(
					this);
			sharedpreferenceUtils.getUserid();
			String userId = sharedpreferenceUtils.getUserids();
			if (url.indexOf("?event") != -1) {
				// The "userid=" check stops the id from being appended a second time, since
				// load_event may already have added it.
				if (!userId.equals("") && url.indexOf("userid=") == -1) {
					url = url + "&" + "userid=" + userId;
				}
				pageUrl = url;
				webview.loadUrl(url);
			}
		}
	}
}
