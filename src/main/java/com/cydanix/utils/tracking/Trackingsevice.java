/*
 * Runs a background service that holds a SocThread and logs what it hands back. Each start command
 * builds two Handlers for messages from the thread, stops any previous thread, registers
 * BroadcastMain, and then starts a new SocThread with the handlers, this service, host and
 * target_magess. A "close" broadcast calls stopSelf, which leads through onDestroy to stopSocket.
 * sendmessg pushes one tracking record through the running thread.
 */
package com.cydanix.utils.tracking;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.utils.TrackingNetwork;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class Trackingsevice extends Service {

	private String TAG = "===Client===";// 调试用 标识
	private String TAG1 = "===Send===";
	private Context ctx;

	/** 各种控件 */
	private TextView tv1 = null;
	Button btnSetting;
	Button btnsend;
	EditText edtsendms;
	Handler mhandler;
	Handler mhandlerSend;

	/** 通信套接字 */
	SocThread socketThread;
	private Timer timer;
	Socket socket;// Socket类，代表客户端连接
	PrintWriter out;
	BufferedReader in;

	boolean isRun = true; // 套接字控制变量
	private String host = "start";
	private String sendstr="";
	TrackingNetwork tracing;
	private String target_magess = "https://api.example/?ctl=app&act=order&uid=YOUR_UID&token=YOUR_TOKEN&page=1&num=20&is_success=0";

	SharedPreferences sp;
	BroadcastMain receiver;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind, so the service is driven only by start
		// commands and broadcasts.
		return null;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public int onStartCommand(Intent intent, int flags, int startId) {
			mhandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						MyLog.i(TAG, "mhandler接收到msg=" + msg.what);
						Log.e("111", msg.what + "");
						Log.e("222", msg.obj + "");
						// Messages without obj are ignored, and whitespace-only text is logged as
						// having no data.
						if (msg.obj == null)// 判断内容是否为空
							return;
						String s = msg.obj.toString();
						if (s.trim().length() > 0) {
							MyLog.i(TAG, "mhandler接收到obj=" + s);
							MyLog.i(TAG, "开始更新UI");
							Log.e("内容：", s);
							MyLog.i(TAG, "更新UI完毕");
						} else {
							Log.i(TAG, "没有数据返回不更新");
						}
					} catch (Exception ee) {
						MyLog.i(TAG, "加载过程出现异常");
						ee.printStackTrace();
					}
				}
			};

			// A SocThread and receiver left from an earlier start command are stopped first.
			if (socketThread != null) {
				stopSocket();
			}

			// 创建TrackingNetwork对象
			tracing = new TrackingNetwork(this);
			receiver = new BroadcastMain();// 创建BroadcastMain对象，新建广播类，继承自广播。
			IntentFilter filter = new IntentFilter();
			filter.addAction("polly.liu.Image");
			// Registered once per start command and unregistered once in stopSocket, which runs
			// before the next registration and again in onDestroy.
			registerReceiver(receiver, filter);// 动态注册广播

			mhandlerSend = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						MyLog.i(TAG, "mhandlerSend接收到msg.what=" + msg.what);
						// A null obj throws here and is caught below, so such a message is only
						// logged.
						String s = msg.obj.toString();
						if (msg.what == 1) {
							Log.e("sss内容：", s);
						}
					} catch (Exception ee) {
						MyLog.i(TAG, "加载过程出现异常");
						ee.printStackTrace();
					}
				}
			};

			// Each start command creates a new SocThread once both handlers are assigned.
			startSocket();// 启动Socket通讯

			return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopSocket();
		super.onDestroy();
	}

	public void sendmessg() {
		Log.e("99999", "9999");
		 // Fields go out as KEY|value joined by "{}": the SID from Config, then the app version,
		 // device ID, OS and tracking log from TrackingNetwork. socketThread is dereferenced
		 // directly, so this needs a start command to have run and stopSocket not yet.
		 socketThread.Send("SID|"+Config.SID+"{}"+"AP|"+tracing.getAppVesion()+"{}"+"UA|"+tracing.getDeviceId()+"{}"+"OS|"+tracing.getDeviceOs()+"{}"+"LOG|"+tracing.getTracking2());

	}

	public void startSocket() {
		socketThread = new SocThread(mhandler, mhandlerSend, this, host,
				target_magess);
		socketThread.start();
	}
	// 停止Socket线程
	private void stopSocket() {
		Log.e("22222", "2222333");
		unregisterReceiver(receiver);
		// Clears the thread's isRun flag before close, then drops the reference so that
		// startSocket creates a fresh thread.
		socketThread.isRun = false;
		socketThread.close();
		socketThread = null;
		MyLog.i(TAG, "Socket已终止");
	}

	class RefreshTask extends TimerTask {
		@Override
		public void run() {

		}
	}

	public class BroadcastMain extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cmd = intent.getStringExtra("msg");
			// Only "close" acts; "push" is just logged and any other value is ignored.
			if ("close".equals(cmd)) {
				Log.e("22222", "22221111");
				stopSelf();
			}
			if ("push".equals(cmd)) {
				Log.e("22222", "2222");

			}

		}
	}
}
