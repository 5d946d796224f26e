/*
 * Shows a list of trending coupons in a fragment, filling it first from the file cache and then
 * from a POST request, and opens a merchant page when a row is tapped. Every data path ends in
 * show_trending_data, which parses the JSON, rewrites the "trending" cache entry on success and
 * rebuilds the adapter over the shared Trending_Coupons list. That method only appends to the
 * list, so each caller clears it first.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydanix.adapter.TrendigAdpter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trending extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * File cache whose "trending" entry holds the last success response; it is read when offline
	 * or when a request fails.
	 */
	FileCacheUtils memorycache = new FileCacheUtils();
	/**
	 * Sent as the "tab" parameter and compared with "instore" in onItemClick; it is not assigned
	 * in this class.
	 */
	public String key;
	Button instore_btn;
	Button online_btn;
	ListView Tredngin_listview;
	/**
	 * UTF-8 byte length of the last cached response, as a decimal string.
	 */
	String DataSize;
	LinearLayout popularstoredatabody_loading;
	/**
	 * Backing list shared with the adapter; row positions in onItemClick index straight into it.
	 */
	public ArrayList<Coupon> Trending_Coupons = new ArrayList<Coupon>();
	public TrendigAdpter adpter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.trending, container, false);
		ViewUtils.inject(this, view);

		popularstoredatabody_loading = (LinearLayout) view.findViewById(R.id.popularstoredatabody_loading);
		Tredngin_listview = (ListView) view.findViewById(R.id.trending_hot_listview);
		// addLoadView must follow the lookup of the loading layout, since it passes that layout to
		// initView; loadLocal then shows any cached list before onResume asks for fresh data.
		addLoadView();
		loadLocal();
		Tredngin_listview.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void loadData() {
		super.loadData();
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		final long time = Utils.getCurrentData();
		RequestParams params = new RequestParams();
		// The POST body carries the action name, the current tab and the UID and SID values from
		// Config.
		params.addBodyParameter("action", "trending");
		params.addBodyParameter("tab", key);
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		// 跟踪-start
		final long starttime = Utils.getCurrentData();
		// 跟踪-end
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php", params, new RequestCallBack<String>() {
				// The load is logged with the start time, response length in characters, elapsed
				// time and "1", then the list is cleared so rows already shown from the cache are
				// replaced rather than doubled.
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 调用后跟踪-start
					trakingUtils.dataNetWorkLoad("trending", starttime + "", responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");
					// 调用后跟踪-end
					Trending_Coupons.clear();
					show_trending_data(responseInfo.result,time);
				}

				// The load is logged with "0" and the error message, then the last cached success
				// response is shown if one exists; the network toast appears in both cases.
				@Override
				public void onFailure(HttpException error, String msg) {
					// 调用后跟踪-start
					trakingUtils.dataNetWorkLoad("trending", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);
					// 调用后跟踪-end
					String trending = memorycache.read("trending");
					if (trending != null && !trending.equals("")) {
						Trending_Coupons.clear();
						show_trending_data(trending,time);
					} else {
						loadError();
					}
					ToastUtils.showToast(getActivity(),
						"Please check your network.");
				}
			});

	}

	/* 加载trending数据 */
	public void show_trending_data(String ii,long starttime) {
		try {
			// Invalid JSON, or a body without a "result" or "data" key, throws JSONException and
			// ends in loadError.
			JSONObject jso = new JSONObject(ii);
			String String_result = jso.getString("result");
			if (String_result.equals("success")) {	
				JSONArray folder_coupons = jso.getJSONArray("data");
				String DataCache = ii + "";
				// Only a "success" response reaches this write, so the entry written here always
				// comes from one; cached input passes here too and rewrites the same text.
				memorycache.write(DataCache, "trending");
				// 跟踪-start
				try {
					// Byte count, not char count, so it can exceed the length logged in onSuccess:
					// a 10-char body holding one "é" gives 11 bytes.
					byte[] b = DataCache.getBytes("UTF-8");
					DataSize = String.valueOf(b.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 跟踪-end
				Gson gson = new Gson();
				// Gson maps each element of "data" onto a Coupon, and the rows are appended after
				// whatever the list already holds.
				List<Coupon> ps = gson.fromJson(folder_coupons.toString(),
					new TypeToken<List<Coupon>>() {
					}.getType());
				for (Coupon debt : ps) {
					Trending_Coupons.add(debt);
				}
				// A new adapter is built over the same list each time instead of notifying the old
				// one.
				show_adpter();
				popularstoredatabody_loading.setVisibility(View.GONE);
			} else {
				// A non-success result keeps the loading area visible before loadError is called.
				popularstoredatabody_loading.setVisibility(View.VISIBLE);
				loadError();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadError();
		}
	}
	

	/** 给adapter添加数据，然后显示 **/
	public void show_adpter() {
		adpter = new TrendigAdpter(getActivity(), Trending_Coupons,"trending");
		Tredngin_listview.setAdapter(adpter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the merchant page reloads the list; offline, the
		// cached list is shown with a network toast.
		if (isNetworkConnected()) {
			//加载网络、及网络本地化
			loadData();
		} else {
			//加载网络缓存
			String trending = memorycache.read("trending");
			if (trending != null && !trending.equals("")) {
				Trending_Coupons.clear();
				show_trending_data(trending,1);
			} else {
				loadError();
			}
			ToastUtils.showToast(getActivity(),
				"Please check your network.");
		}
	}

	@Deprecated
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// Indexing Trending_Coupons by position holds because the adapter is built over this same
		// list.
		Coupon coupons = Trending_Coupons.get(position);
		// The merchant page gets a StoreModel with the coupon's merchant ID, store name and logo,
		// plus seasonal and the coupon ID under "settop".
		StoreModel data = new StoreModel();
		data.ID = coupons.MerchantID;
		data.Name = coupons.StoreName;
		data.Logo = coupons.Logo;
		Bundle bundle = new Bundle();
		bundle.putString("seasonal", coupons.seasonal);
		bundle.putSerializable("settop", coupons.ID);
		Config.currentActivityName = getPageName();
		bundle.putSerializable("data", data);
		// Both tab values log the same expand event with the coupon ID, and logging is skipped
		// while Config.trackingmodel is null.
		if ("instore".equals(key)) {
			if (Config.trackingmodel != null) {
				trakingUtils.tracingingEventAction_Withid(Config.trackingmodel.trending_offer_expand, coupons.ID);
			}
		} else {
			if (Config.trackingmodel != null) {
				trakingUtils.tracingingEventAction_Withid(Config.trackingmodel.trending_offer_expand, coupons.ID);
			}
		}
		// Config.istrending is set to "yes" just before the merchant page starts.
		Config.istrending = "yes";
		Utils.startActivity(getActivity(), NewMerchant.class, bundle);

	}
	@Override
	public String getPageName() {
		return "trend";
	}
	
	// 重写方法 start
	@Override
	@SuppressLint("ResourceAsColor") 
	public void addLoadView() {
		super.initView(popularstoredatabody_loading);
		// loading is an inherited field; its color is set after initView has run on the loading
		// layout.
		loading.setTextColor(getResources().getColor(R.color.black));
	}
	@Override
	public void loadLocal() {
		//加载网络缓存
		String trending = memorycache.read("trending");
		if (trending != null && !trending.equals("")) {
			Trending_Coupons.clear();
			show_trending_data(trending,1);
		} else {
			loadError();
		}
	}
	// 重写方法 end
}
