/*
 * Shows a list of points. onCreate builds the views, then loadPoint posts a "getpointlist" request
 * carrying the stored user id and the configured ids. On success, Gson turns the response's data
 * array into Point objects, which a Pointadpter shows in the list. Any other reply shows the empty
 * state, and a network failure shows the error state. An info dialog with a custom layout and an
 * OK button opens from the icon, and can also open automatically depending on two stored
 * preference values.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydanix.adapter.Pointadpter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.config.SharedpreferenceConfig;
import com.cydanix.model.Point;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointActivity extends BaseActivity{
	@ViewInject(R.id.point_listView)
	ListView point_listView;
	@ViewInject(R.id.info_icon)
	ImageView info_icon;
	@ViewInject(R.id.popularstoredatabody_loading)
	LinearLayout popularstoredatabody_loading;
	SharedpreferenceConfig sharedpreferenceConfig;
    Pointadpter pointadpter;
	List<Point> messageList=new ArrayList<Point>();
	SharedpreferenceUtils sharedpreferenceUtils;
	String cid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(this);
		setContentView(R.layout.activity_layout_point);
		// Injection must run before addLoadView, which passes the injected loading layout to the
		// base class; until then the injected fields are null.
		ViewUtils.inject(this);
		addLoadView();
		sharedpreferenceUtils=new SharedpreferenceUtils(this);
		sharedpreferenceConfig=new SharedpreferenceConfig(this);
		loadPoint();
		// When getPoint returns an empty string, a message is posted to the handler, so the dialog
		// opens only after onCreate has returned; the handler then calls savePoint.
		if(sharedpreferenceUtils.getPoint(this).equals("")){
			new Thread()
			{
				public void run() {
					handler.sendEmptyMessage(1);
				};
			}.start();
		}
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread; it
	 * ignores msg.what, shows the dialog and then saves the point value.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			info_iconOnclck(null);
			sharedpreferenceUtils.savePoint(PointActivity.this);
			super.handleMessage(msg);
		};
	};
	// 弹出对话框
	AlertDialog dlg;
	/**
	 * The view argument is unused, so code that is not a click handler passes null.
	 */
	@OnClick(R.id.info_icon)
    public void info_iconOnclck(View view){
		dlg = new AlertDialog.Builder(PointActivity.this)
				.create();
		dlg.show();
		Window window = dlg.getWindow();
		// The content is set after show() so that the custom layout replaces the default alert
		// layout.
		window.setContentView(R.layout.layout_point_dialog);// 得到对话框
		Button button = (Button) window.findViewById(R.id.ok_btn);
		// 关闭对话框
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}

			}
		});
	}
	public void loadPoint(){
		super.loadData();
		 String userId=sharedpreferenceUtils.getUserids();
		RequestParams params=new RequestParams();
		params.addBodyParameter("site", "csus");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("action", "getpointlist");
		params.addBodyParameter("userid",userId);
		HttpUtils http= new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.coupon-api.example/mobile/mobile_v18.php",
				params
				,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							// data is read before result is checked, so a reply with no data array
							// throws and also ends in the empty state.
							JSONArray array=obj.getJSONArray("data");
							if (obj.getString("result").equals("success")) {
								Gson gson = new Gson();
								// Each successful load replaces messageList with the parsed list
								// and builds a new adapter for it.
								messageList = gson.fromJson(array.toString(),new TypeToken<List<Point>>() {}.getType());
								pointadpter= new Pointadpter(PointActivity.this,messageList);
								point_listView.setAdapter(pointadpter);
								loadSuccess();
								// After a successful load, the dialog is shown only while
								// getPointDialog returns true, and savePointDialog is called right
								// after showing it.
								if (sharedpreferenceConfig.getPointDialog()) {
									info_iconOnclck(null);
									sharedpreferenceConfig.savePointDialog();
								}
								// Returning here skips the empty-state call below, which runs on a
								// non-success result or a JSON error.
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						loadEmpty("Don't have points yet?");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						com.lidroid.xutils.util.LogUtils.e(error.getExceptionCode()+":"+msg);
						loadError();
					}
				});

	}
	@Override
	public void loadLocal() {

	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void addLoadView() {
		super.initView(popularstoredatabody_loading);
		// loading is inherited from BaseActivity; its text colour is set to black here.
		loading.setTextColor(getResources().getColor(R.color.black));
	}
	@Override
	public String getPageName() {
		return "comment";
	}

}
