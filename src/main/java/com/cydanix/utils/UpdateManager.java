/*
 * Checks a server for a newer app version and, depending on how far the installed versionCode
 * lags, forces an update, starts the DownloadApp service, installs a previously downloaded APK or
 * asks the user first; it also shows network-settings and rating prompts. checkUpdate sends an
 * asynchronous GET, and its onSuccess callback parses data.version and data.Remark. Remark goes
 * into Config.VersionRemark, which showNoticeDialog displays, and local_version and net_version
 * are kept for the dialogs' Yes handlers to report. All the builder dialogs share the noticeDialog
 * field, so dismiss() closes only the most recently created one. The rating flow runs showRataUs
 * then showLikeDialog, or showRate with buttons routed to onClick(View), and it records a rate
 * type that later calls to showRataUs check.
 */
package com.cydanix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cydanix.FeedBackActivity;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.utils.tracking.TrackingUid;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the three buttons of the custom layout in showRate can all
 * route to onClick(View).
 */
public class UpdateManager implements View.OnClickListener {
	public static final String IntroLoad = "First_Load";
	SharedpreferenceUtils sharedpreferenceUtils;
	SharedPreferences.Editor editor;
	SharedPreferences sharedpreference;
	HttpUtils http = new HttpUtils();
	private Activity mContext;
	SharedPreferences settings;
	/**
	 * Set in onSuccess before any update dialog is shown, then read by the Yes handlers of both
	 * update dialogs for tracking.
	 */
	String local_version;
	String net_version;
	/**
	 * Holds whichever builder dialog was created last; each show method overwrites it.
	 */
	Dialog noticeDialog;
	/**
	 * Created by showRate and dismissed from onClick(View), so onClick assumes showRate ran first.
	 */
	public AlertDialog dlg;
	public TrakingUtils trakingUtils;
	public UpdateManager(Activity context) {
		this.mContext = context;
		sharedpreferenceUtils=new SharedpreferenceUtils(mContext);
		trakingUtils=new TrakingUtils(mContext);
	}

	// 判断新版本和本地版本的大小
	public void checkUpdate() {
		// 比较本地的软件版本号和服务器的软件版本号
		// 下载更新文件

		 final long starttime=Utils.getCurrentData();
		// The request is asynchronous; starttime is captured first so the tracking calls in both
		// callbacks can report elapsed time.
		http.send(HttpRequest.HttpMethod.GET,
				"https://partner.example/mobile/mobile_v18.php?action=getappver&site=csus&app=android", new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Reports a successful load with the response length, elapsed time and
						// status "1"; onFailure reports status "0" with the error message.
						trakingUtils.dataNetWorkLoad("Config.updateUrl", starttime+"",responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"","1","");

						// Stays "0" if the JSON fails to parse before "version" is read, so with a
						// positive versionCode the comparison below is false and nothing more
						// happens.
						String serverVersion = "0";
						String message = responseInfo.result;
						LogUtils.e("message:" + message);
						try {
							JSONObject jsonObj = new JSONObject(message);
							jsonObj = jsonObj.getJSONObject("data");
							serverVersion=jsonObj.getString("version");
							// Read later by showNoticeDialog as its message; if "Remark" is
							// missing, serverVersion is already assigned and the flow continues.
							Config.VersionRemark=jsonObj.getString("Remark");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						PackageManager packageManager = mContext
								.getPackageManager();
						PackageInfo packInfo = null;
						try {
							packInfo = packageManager.getPackageInfo(
									mContext.getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						int version = packInfo.versionCode;

						local_version = version+"";
						net_version = Integer.valueOf(serverVersion)+"";

						LogUtils.e("本地版本：" + version + "服务器版本："
								+ Integer.valueOf(serverVersion));
						// Example: local 10 and server 12 give a gap of 2, so the update-status
						// path runs; server 14 gives a gap of 4, so the forced dialog is shown.
						if (version < Integer.valueOf(serverVersion)) {
							LogUtils.e("本地版本：" + version);

							String UpdateStatus = sharedpreferenceUtils
									.getUpdateApp(mContext);
							// Falling more than three versions behind skips the stored update
							// status and the network type and always shows the forced dialog.
							if (Integer.valueOf(serverVersion) - version > 3) {
								showNoticeDialog2();
							} else if (UpdateStatus.equals("open")) {
								Intent it = new Intent(mContext,
										DownloadApp.class);
										mContext.startService(it);
							} else {

								sharedpreference = mContext
										.getSharedPreferences("appfilename",
												Context.MODE_APPEND);
								String appfilename = sharedpreference
										.getString("appfilename", "");
								LogUtils.e("===========isfile=======" + appfilename);

								if (!"".equals(appfilename)
										&& appfilename != null) {
									appfilename = appfilename
											.replace("file://", "");
								}
								File file = new File(appfilename);

								// An empty path gives a File that is not a file, so the download
								// branch runs; an existing file is installed instead of being
								// downloaded again.
								if (file.isFile()) {
									LogUtils.e("===========isfile=======");
									installAPK(appfilename);
								} else {
									ConnectivityManager connectMgr = (ConnectivityManager) mContext
											.getSystemService(Context.CONNECTIVITY_SERVICE);
									NetworkInfo info = connectMgr
											.getActiveNetworkInfo();
									// With no active network nothing is done, not even a prompt.
									if (info != null) {
										// On Wi-Fi the download starts silently, with updatenow
										// set to "notnow"; on any other network the user is asked,
										// and accepting writes "now".
										if (info.getType() == ConnectivityManager.TYPE_WIFI) {

											sharedpreference = mContext
													.getSharedPreferences(
															"updatenow",
															Context.MODE_APPEND);
											editor = sharedpreference.edit();
											editor.putString("updatenow",
													"notnow");
											editor.commit();

											Intent it = new Intent(mContext,
													DownloadApp.class);
													mContext.startService(it);

										} else {

											showNoticeDialog();

										}
									}

								}
							}
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("Config.updateUrl", starttime+"","", Utils.cutDiffer(starttime)+"","0",msg);

					}
				});
	}

	/*
	 * 安装APk
	 */
	private void installAPK(String apk) {
		LogUtils.e("===========apk=======" + apk);
		// ACTION_VIEW with the APK MIME type hands the file to the system installer; NEW_TASK is
		// added on the intent.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apk),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// 删除下载的安装文件（正在安装的文件除外）
		settings = mContext.getSharedPreferences(
				IntroLoad, Context.MODE_PRIVATE);
		sharedpreference = mContext
				.getSharedPreferences("appfilename",
						Context.MODE_APPEND);
		String appfilename = sharedpreference
				.getString("appfilename", "");

		if (!"".equals(appfilename) && appfilename != null) {
			appfilename = appfilename.replace("file://", "");
		}
		File file = new File(appfilename);

		// Deletes the stored download only when it is a different file from the one being
		// installed; from checkUpdate both paths are the same, so nothing is deleted.
		if (file.isFile() && !file.getAbsolutePath().equals(new File(apk).getAbsolutePath())) {
			LogUtils.e("===========isfile=======");
			file.delete();
		}

		SharedPreferences.Editor editor = settings.edit();
		// Resets the First_Load flag in its own preferences file to false after an install is
		// launched.
		editor.putBoolean(IntroLoad, false);
		editor.commit();

	}

	/*
	 * 发现新版本的更新提示对话框
	 */
	private void showNoticeDialog() {

		if (mContext != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Found a new version!");
			
			builder.setMessage(Config.VersionRemark);

			builder.setPositiveButton("Yes，update",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							sharedpreference = mContext
									.getSharedPreferences(
											"updatenow",
											Context.MODE_APPEND);
							editor = sharedpreference.edit();
							editor.putString("updatenow", "now");
							editor.commit();

							// This local TrakingUtils shadows the field for the upload call and
							// the event call below.
							TrakingUtils	trakingUtils=new TrakingUtils(mContext);
							new TrackingUid(mContext);
							trakingUtils.trackinguploading(local_version,
									net_version, TrackingUid.getCurrentDate());

							Intent it = new Intent(mContext, DownloadApp.class);

							mContext.startService(it);
							// The event is sent only when a tracking model has been configured.
							if (Config.trackingmodel != null) {
								trakingUtils
										.trackingEventAction(Config.trackingmodel.YesNo_downloadNewVersion_yes);

							}

						}
					});

			builder.setNegativeButton("Not Now",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (Config.trackingmodel != null) {
								trakingUtils
										.trackingEventAction(Config.trackingmodel.YesNo_downloadNewVersion_no);

							}
							dialog.dismiss();

						}
					});
			noticeDialog = builder.create();

			if (noticeDialog != null) {
				if (!noticeDialog.isShowing()) {
					noticeDialog.show();
				}
			}
		}
	}

	/*
	 * 版本过旧时的强制更新对话框，无论选择哪项都会关闭当前界面
	 */
	private void showNoticeDialog2() {

		// Both buttons finish the activity, so the user cannot stay on this screen with the old
		// version.
		if (mContext != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Found a new version!");
			builder.setMessage("Your version is not supported, please update immediately");

			builder.setPositiveButton("Yes，update",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							TrakingUtils	trakingUtils=new TrakingUtils(mContext);
							new TrackingUid(mContext);
							trakingUtils.trackinguploading(local_version,
									net_version, TrackingUid.getCurrentDate());
							Intent it = new Intent(mContext, DownloadApp.class);

							mContext.startService(it);
							// The download service was already started, so finishing the activity
							// does not cancel it.
							mContext.finish();

						}
					});

			builder.setNegativeButton("Not Now",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mContext.finish();

						}
					});
			noticeDialog = builder.create();

			if (noticeDialog != null) {
				if (!noticeDialog.isShowing()) {
					noticeDialog.show();
				}
			}
		}

	}

	// 判断网络是否已连接
	public boolean isConn() {

		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) mContext
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();

		if (network != null) {
			// Returns false when there is no active network; otherwise it reports whether that
			// network is available.
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	/**
	 * Function：弹出网络设置提示
	 */

	public void showNetWorkDialog() {

		if (mContext != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			builder.setTitle("No network");

			builder.setMessage("Please Check your network?");

			builder.setPositiveButton("Yes，do it",
					new android.content.DialogInterface.OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent intent = null;

							// API levels above 10 (Android 3.0 and later) use the wireless
							// settings action; older builds name the settings component directly.
							if (Build.VERSION.SDK_INT > 10) {

								// 3.0以上直接用ACTION_WIRELESS_SETTINGS打开无线设置界面

								intent = new Intent(

								Settings.ACTION_WIRELESS_SETTINGS);

							} else {

								intent = new Intent();

								ComponentName component = new ComponentName(

								"com.android.settings",

								"com.android.settings.WirelessSettings");

								intent.setComponent(component);

								intent.setAction("android.intent.action.VIEW");

							}

							mContext.startActivity(intent);

							dialog.dismiss();

						}

					});

			builder.setNegativeButton("No",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();

						}

					});

			noticeDialog = builder.create();

			// Unlike the update dialogs, this is shown without an isShowing check.
			noticeDialog.show();

		}
	}

	public void showRataUs() {

		SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(
				mContext);

		String type = sharedpreferenceUtils.getRateType(mContext);
		// "thanks" and "Rate_Finish" suppress the prompt for good. The count test checks the
		// length of the trimmed string, not its value: "100" passes and "99" does not. The type
		// must then be exactly "empty".
		if (!type.equals("thanks") && !type.equals("Rate_Finish")) {
			if (sharedpreferenceUtils.getRateCount(mContext).trim().length() >= 3) {

				if (sharedpreferenceUtils.getRateType(mContext)
						.equals("empty")) {

					showLikeDialog();
				}
			}

		}

	}

	public void showRate() {
		// The custom layout is set on the window only after show(), once the dialog's window
		// exists.
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.show();

		Window window = dlg.getWindow();
		// 绑定Window和xml文件
		window.setContentView(R.layout.layout_rate_dialog);
		Button rate_btnk = (Button) window.findViewById(R.id.rate_btn);
		Button remind_btn = (Button) window.findViewById(R.id.remind_btn);
		Button no_btn = (Button) window.findViewById(R.id.no_btn);

		rate_btnk.setOnClickListener(this);
		remind_btn.setOnClickListener(this);
		no_btn.setOnClickListener(this);
	}

	public void showLikeDialog() {

		if (mContext != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("");
			builder.setMessage("Do you like CydaNix?");

			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Either answer writes a final rate type, so showRataUs will not show
							// this dialog again.
							Utils.startMarket(mContext);
							sharedpreferenceUtils.saveRateType(mContext,
									"Rate_Finish");
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.startActivity(mContext,
									FeedBackActivity.class);
							sharedpreferenceUtils.saveRateType(mContext,
									"thanks");
							dialog.dismiss();
						}
					});
			noticeDialog = builder.create();
			noticeDialog.show();

		}
	}

	public void dismiss() {
		if (noticeDialog != null) {
			noticeDialog.dismiss();
		}
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {
		case R.id.rate_btn:
			Utils.startMarket(mContext);
			sharedpreferenceUtils.saveRateType(mContext, "Rate_Finish");
			dlg.dismiss();
			break;
		case R.id.remind_btn:
			// Writing "empty" keeps the user eligible, so showRataUs can prompt again once the
			// count test passes.
			sharedpreferenceUtils.saveRateType(mContext, "empty");
			dlg.dismiss();
			break;
		case R.id.no_btn:
			sharedpreferenceUtils.saveRateType(mContext, "thanks");
			dlg.dismiss();

			break;

		}
	}

}
