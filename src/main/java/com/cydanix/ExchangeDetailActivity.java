/*
 * Shows the user's points breakdown. Three totals passed in the "point" string-array extra fill a
 * header on a sticky-header list, and the list rows come from a "pointlist" POST. A successful
 * response is written to a file cache under "pointlist". When the network request fails, that
 * cached copy is parsed instead, so the last good list can still appear. Both paths turn the JSON
 * data array into PointStatusDetailModel objects with Gson and pass them to showResult.
 */
package com.cydanix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydanix.adapter.PointDetailGroupAdapter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.PointStatusDetailModel;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeDetailActivity extends BaseActivity {

	public View header_view;
	LayoutInflater inflaters;
	public StickyListHeadersListView detail_listview;

	/**
	 * Read by intentMyPoint; positions 0, 1 and 2 go to the balance, redeemed and total labels.
	 */
	public String[] mypoint_list;
	TextView balance_text;
	TextView redeemed_text;
	TextView total_text;
	
	ProgressBar progressBar1;
	
	PointDetailGroupAdapter adpter ;
	/**
	 * Cache keyed by action name: written on a successful load and read on a failed one.
	 */
	FileCacheUtils memorycache = new FileCacheUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangedetail);
		
		// Passes Config.currentActivityName and this page's name to the tracker when the screen
		// opens.
		trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(), 0L, "");
		// Order matters: intentMyPoint fills mypoint_list for initLayoutView, and initLayoutView
		// binds progressBar1, which loadPointData shows at once.
		intentMyPoint();
		initLayoutView();
		loadPointData();
		
		// Only warns the user; the request has already been sent and falls back to the cache if it
		// fails.
		checkNetwork();
	}

	public void initLayoutView() {
		detail_listview = (StickyListHeadersListView) findViewById(R.id.exchange_detail_listview);

		 inflaters = LayoutInflater.from(getActivity());
		
		// Inflated with no parent and added to the list as a header below.
		header_view = 	inflaters.inflate(R.layout.exchangedetail_header, null);
		balance_text = (TextView)header_view.findViewById(R.id.balance_point);
		redeemed_text = (TextView)header_view.findViewById(R.id.redeemed_point);
		total_text = (TextView)header_view.findViewById(R.id.total_point);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);

		// Any non-empty array is expected to hold at least three values, because indexes 0 to 2
		// are read.
		if(mypoint_list.length>0){
			balance_text.setText(mypoint_list[0]);
			redeemed_text.setText(mypoint_list[1]);
			total_text.setText(mypoint_list[2]);
		}
		// The header is added before showResult sets any adapter.
		detail_listview.addHeaderView(header_view);
	}

	public void intentMyPoint() {
		mypoint_list = getIntent().getStringArrayExtra("point");
		Log.e("uuuuu","uuuu"+mypoint_list.toString());
	}

	@Override
	public String getPageName() {
		return "details";
	}

	public void loadPointData() {
		progressBar1.setVisibility(View.VISIBLE);
		// The user id comes from the "username" preferences and is an empty string if absent.
		String userId = getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "pointlist");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("os", "android");
	Nettokentime nettokentime = new Nettokentime();
		// Called before the token is built from Config.nowTime.
		nettokentime.getGMTTime();
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("sid",Config.SID);
		// The token is the MD5 of a fixed prefix followed by Config.nowTime.
		params.addBodyParameter("token", MD5Util.MD5("pointlistMBG" + Config.nowTime));
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_point_v2.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressBar1.setVisibility(View.GONE);
						trakingUtils.dataNetWorkLoad("pointlist", starttime + "",
								responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String status = obj.getString("result");
							JSONArray array = obj.getJSONArray("data");
							// Only a success body is cached, so an error response never replaces
							// the last good copy.
							if (status.equals("success")) {
								memorycache.write(responseInfo.result,"pointlist");
								Gson gson = new Gson();
								List<PointStatusDetailModel> ps = gson.fromJson(array.toString(), new TypeToken<List<PointStatusDetailModel>>() {
								}.getType());
								showResult(ps);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar1.setVisibility(View.GONE);
						trakingUtils.dataNetWorkLoad("pointlist", starttime + "",
								"", Utils.cutDiffer(starttime) + "", "0", msg);

						// Replays the body stored by the last successful load and parses it the
						// same way as a live response.
						String message = memorycache.read("pointlist");
						
						LogUtils.e("5555:"+message);
						try {
							JSONObject obj = new JSONObject(message);
							String status = obj.getString("result");
							JSONArray array = obj.getJSONArray("data");
							if (status.equals("success")) {
								Gson gson = new Gson();
								List<PointStatusDetailModel> ps = gson.fromJson(array.toString(), new TypeToken<List<PointStatusDetailModel>>() {
								}.getType());
								showResult(ps);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// This warning appears even when cached data was shown.
						ToastUtils.showToast(getActivity(),"Please check your network.");
					}
				});
	}

	public void checkNetwork(){
		// isNetworkConnected is inherited from BaseActivity.
		boolean flag = isNetworkConnected();
		if(!flag){
			ToastUtils.showToast(this,"Please check your network.");
		}
	}
	
	public void showResult(List<PointStatusDetailModel> list) {
		// Each call builds a new adapter, which replaces any previous one.
		adpter = new PointDetailGroupAdapter(list,getActivity());
		detail_listview.setAdapter(adpter);
	}

	@Override
	public void onBackBtnClick(View view) {
		// Stores this page's name in Config.currentActivityName, the field that onCreate passes to
		// trakingUtils along with getPageName().
		Config.currentActivityName = getPageName();
		finish();
	}
}
