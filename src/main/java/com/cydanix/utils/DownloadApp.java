/*
 * Runs as a started service that downloads an APK through the system DownloadManager and, when
 * that download finishes, either installs it or saves its location for later. Each start command
 * calls initDownManager, which queues a Wi-Fi-only download into the app's external files
 * directory. On the first call only, it also registers a completion receiver and a
 * notification-click receiver. The completion receiver first checks that the downloaded archive
 * has this app's package name and signatures. It then reads the "updatenow" preference to choose
 * between launching the installer and storing the file's uri, and the service stops itself after
 * either outcome or after a failed check.
 */
package com.cydanix.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cydanix.config.Config;
import com.lidroid.xutils.util.LogUtils;

import java.util.Arrays;

@SuppressLint("NewApi")
public class DownloadApp extends Service {
	/**
	 * Source of every download request; the file is always saved as AppClient.apk under the app's
	 * external files directory.
	 */
	String apkurl = "http://www.app-downloads.example/download/AppClient.apk";// apk的下载地址
	String updatenow = "";
	SharedPreferences sharedpreference;

	SharedPreferences.Editor editor;

	/**
	 * Set to the ids carried by the latest notification click; only their presence matters, since
	 * the removal uses downid.
	 */
	long[] references;
	DownloadCompleteReceiver receiver;
	private Context mContext;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initDownManager() {

		manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		// A second start command enqueues another download; the receivers the first one registered
		// stay and answer it.
		boolean registered = receiver != null;
		if (!registered) {
			receiver = new DownloadCompleteReceiver();
		}
		down = new DownloadManager.Request(
				Uri.parse(apkurl));

		// Allows Wi-Fi only, so on mobile data the request waits in the queue and no completion
		// broadcast arrives until Wi-Fi is available.
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		down.setVisibleInDownloadsUi(true);

		down.setDestinationInExternalFilesDir(this, null, "AppClient.apk");

		// enqueue returns the id that the completion broadcast later carries; it is kept in downid
		// and copied to Config.downloadid.
		downid = manager.enqueue(down);

		Config.downloadid=downid;
		if (registered) {
			return;
		}

		registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_NOTIFICATION_CLICKED);
		// Clicking the download notification removes this service's download (downid, not the
		// clicked ids), stops the service and unregisters this receiver, once however many ids the
		// click carries.
		receivers = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
					LogUtils.e("pppp:888");
					String extraID = DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS;
					references = intent.getLongArrayExtra(extraID);
					for (long reference : references) {
						LogUtils.e("pppp:" + references.toString());
						manager.remove(downid);
						stopSelf();
						unregisterReceiver(this);
						break;
					}

				}
			}
		};
		registerReceiver(receivers, filter);
	}

	DownloadManager manager;
	DownloadManager.Request down;
	/**
	 * Id of the most recent enqueue; a second start command overwrites it, so a notification click
	 * then removes only the newer download.
	 */
	long downid;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		initDownManager();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		
		// receiver stays null until initDownManager has run, so a service destroyed before any
		// start command skips unregistering.
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}

		super.onDestroy();
	}

	Handler handler;

	BroadcastReceiver receivers;

	class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			DownloadManager dManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long myDwonloadID = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				// The signature check runs before the preference is read, so a file that fails it
				// is neither installed nor recorded.
				if (!isSignedLikeThisApp(myDwonloadID)) {
					LogUtils.e("downloaded apk signature does not match");
					stopSelf();
					return;
				}

				sharedpreference = ctx.getSharedPreferences("updatenow",
						Context.MODE_APPEND);
				String update = sharedpreference.getString("updatenow", "");

				LogUtils.e("===========isfile3=======" + update);
				// Any value other than exactly "notnow", including the empty default, installs
				// right away.
				if (!"notnow".equals(update)) {
					installAPK(manager.getUriForDownloadedFile(myDwonloadID));
				} else {
					// Install later: remember where the downloaded file is
					sharedpreference = ctx.getSharedPreferences("appfilename",
							Context.MODE_APPEND);
					// The stored value is the download's content uri from getUriForDownloadedFile,
					// not a file path.
					editor = sharedpreference.edit();
					editor.putString("appfilename", manager
							.getUriForDownloadedFile(myDwonloadID).toString());
					editor.commit();
					LogUtils.e("===========isfile2======="
							+ manager.getUriForDownloadedFile(myDwonloadID)
									.toString());

				}

				stopSelf();

			}
		}

		/**
		 * Looks up the download's local file path, parses the file as a package archive, and
		 * accepts it only when the package name equals this app's and the two signature arrays are
		 * equal element by element in order. A missing row, null path, unparsable archive, empty
		 * signature list or failed lookup of this app's own info all return false.
		 */
		private boolean isSignedLikeThisApp(long downloadId) {
			String path = null;
			Cursor c = manager.query(new DownloadManager.Query()
					.setFilterById(downloadId));
			try {
				if (c != null && c.moveToFirst()) {
					path = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (path == null) {
				return false;
			}
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			try {
				PackageInfo own = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				return getPackageName().equals(archive.packageName)
						&& Arrays.equals(own.signatures, archive.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		private void installAPK(Uri uri) {
			Log.e("////////", "update" + uri);

			Intent install = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because startActivity is called from a service context rather
			// than an activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Hands the installer the download's own uri and lets it read that uri.
			install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			install.setDataAndType(uri,
					"application/vnd.android.package-archive");
			startActivity(install);

		}

	}

}
