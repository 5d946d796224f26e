/*
 * Shows a paged list of recommended coupons fetched by a POST with action getrecommend, caching
 * each successful response under the key mylike and falling back to that cache when offline or
 * when a request fails. onCreateView wires the header pull and the list's load-more callback and
 * renders the cached copy at once; onResume, the header refresh and load-more all go through
 * loadData, whose callbacks feed show_trending_data. The shared page and pageIndex fields decide
 * whether parsed coupons replace Trending_Coupons and rebuild the adapter (page "1") or are
 * appended and the existing adapter notified. Tapping a row opens the merchant screen for that
 * coupon's store.
 */
package com.cydanix.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.adapter.MylikeAdapter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.widget.PullToRefreshView;
import com.costum.android.widget.NoSwipeLoadMoreListView;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own header-refresh and load-more listener, so both gestures land in loadData.
 */
public class YoumaylikeFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener,NoSwipeLoadMoreListView.OnLoadMoreListener
{

	LinearLayout popularstoredatabody_loading;

	NoSwipeLoadMoreListView Tredngin_listview;

	/**
	 * Disk cache holding the last successful raw response under the key mylike; loadLocal,
	 * onResume and the failure callback all read it.
	 */
	FileCacheUtils memorycache=new FileCacheUtils();
	/**
	 * The data array of the most recently parsed response, which Gson turns into Coupon objects.
	 */
	JSONArray array;

	/**
	 * Rows behind the adapter; page 1 replaces the contents and later pages append, so a list
	 * position maps straight to an index here.
	 */
	public ArrayList<Coupon> Trending_Coupons = new ArrayList<Coupon>();

	public MylikeAdapter adpter;

	/**
	 * UTF-8 byte length of the last successful response, as decimal text.
	 */
	String DataSize;

	PullToRefreshView categorieslist_PullToRefreshView;


	/**
	 * page is the text sent as the page parameter and compared with "1" to choose replace or
	 * append; pageIndex is its numeric twin, and the two are always set together.
	 */
	String page = "1";
	int pageIndex = 1;
	String userId;
	/**
	 * Compared with "instore" in onItemClick to pick the tracking event, so it must be set before
	 * a row is tapped.
	 */
	public String key;

	Button online_btn;

	Button instore_btn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.mylike, container, false);
		ViewUtils.inject(this, v);
		popularstoredatabody_loading=(LinearLayout)v.findViewById(R.id.popularstoredatabody_loading);
		Tredngin_listview = (NoSwipeLoadMoreListView) v.findViewById(R.id.trending_hot_listview);
		categorieslist_PullToRefreshView = (PullToRefreshView)v.findViewById(R.id.categorieslist_PullToRefreshView);
		// Only the header pull is used; paging comes from the list's own load-more callback.
		categorieslist_PullToRefreshView.closeFooterRefresh();
		categorieslist_PullToRefreshView.setOnHeaderRefreshListener(this);
		Tredngin_listview.setOnLoadMoreListener(this);
		// Empty string when no userid preference is stored; it is sent as-is with each request.
		userId = getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		// addLoadView binds the loading view before loadLocal renders the cached response, so
		// cached rows appear before any request finishes.
		addLoadView();
		loadLocal();
		return v;
	}


	@Override
	public void loadData() {
		// The no-argument form always starts from the first page.
		loadData(1);
	}

	/**
	 * num 1 resets to page 1 and any other value advances one page, e.g. after two load-mores
	 * pageIndex is 3 and page is "3". The counter moves before the request, which is why the
	 * failure path steps it back.
	 */
	public void loadData(final int num) {
		super.loadData();
		Log.e("data","ggg2");
		if (num == 1) {
			Log.e("data","ggg3");
			page ="1";
			pageIndex = 1;
		} else {
			pageIndex = pageIndex + 1;
			page=String.valueOf(pageIndex);
		}

		final long time = Utils.getCurrentData();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "getrecommend");
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("page", page);
		// Start timestamp both callbacks use to report the request duration through
		// Utils.cutDiffer.
		final long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		// Parameters travel as a form body; userid may be empty.
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						//添加网络流量统计
						trakingUtils.dataNetWorkLoad("getrecommend",starttime+"",responseInfo.result.length()+"",Utils.cutDiffer(starttime)+"", "1", "");
						Log.e("data","youmaylikedata:"+responseInfo.result);
						// The response is rendered from the callback; show_trending_data decides
						// from its result field whether to cache it.
						show_trending_data(responseInfo.result,time);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Reports the failed request with status "0" and the error message.
						trakingUtils.dataNetWorkLoad("getrecommend",starttime+"","",Utils.cutDiffer(starttime)+"", "0",msg);
						// On network failure, fall back to the last cached response; an absent or
						// empty cache shows the error view. A failed load-more steps the page back.
						String result=memorycache.read("mylike");
						if(result==null||result.equals(""))
						{
							loadError();
						}else if(num != 1){
							// e.g. pageIndex 3 drops back to 2, so the next load-more asks for
							// page 3 again.
							pageIndex = pageIndex - 1;
							page = String.valueOf(pageIndex);
							popularstoredatabody_loading.setVisibility(View.GONE);
							Tredngin_listview.onLoadMoreComplete();
						}else{
							// A failed first-page load renders the cache; page is already "1", so
							// the cached rows replace the list.
							show_trending_data(result,time);
						}
					}
				});
	}

	/**
	 * getString and getJSONArray throw when result or data is missing, which lands in the catch
	 * and shows the error view; only a result of exactly "success" is cached or shown.
	 */
	public void show_trending_data(String result,long time)
	{
		try {
			JSONObject obj = new JSONObject(result);
			String result2= obj.getString("result");
			array = obj.getJSONArray("data");

			if (result2.equals("success"))
			{
				// The cache is written before the coupon count is checked, so an empty page also
				// becomes the cached copy.
				memorycache.write(result,"mylike");
				//保存到本地
				try
				{
					byte[] b=result.getBytes("UTF-8");
					DataSize=String.valueOf(b.length);
				}catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				Gson gson = new Gson();
				List<Coupon> ps = gson.fromJson(array.toString(), new TypeToken<List<Coupon>>() {}.getType());

				// An empty page means no more results: load-more is closed so the list stops
				// asking for further pages.
				if (ps == null || ps.size() == 0)
				{
					String over=getString(R.string.overoffer);
					Toast.makeText(getActivity(), over, 200).show();
					Tredngin_listview.onLoadMoreComplete();
					Tredngin_listview.closeLoadMore();
					categorieslist_PullToRefreshView.onHeaderRefreshComplete();
				}
				else
				{
					// "1" clears the list before filling it; any other page appends, e.g. page 2
					// with 10 coupons after 10 rows gives 20.
					if ("1".equals(page)) {
						Trending_Coupons.clear();
						for (Coupon coupon_seasonal : ps) {
							Trending_Coupons.add(coupon_seasonal);
						}
					}else{
						Trending_Coupons.addAll(ps);
					}
					show_adpter();
				}
				popularstoredatabody_loading.setVisibility(View.GONE);
			}
			else
			{
				// A non-success result leaves the loading view shown and only ends the header
				// refresh.
				popularstoredatabody_loading.setVisibility(View.VISIBLE);
				categorieslist_PullToRefreshView.onHeaderRefreshComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Both refresh indicators are stopped before the error view appears.
			Tredngin_listview.onLoadMoreComplete();
			categorieslist_PullToRefreshView.onHeaderRefreshComplete();
			loadError();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Online always reloads from page 1; offline shows the cache and resets the page
		// counter to page 1.
		if(isNetworkConnected())
		{
			loadData(1);
		}
		else{
			String result=memorycache.read("mylike");
			if(result==null||result.equals(""))
			{
				loadError();
			}else{
				page = "1";
				pageIndex = 1;
				show_trending_data(result,1);
			}
		}
	}

	/**
	 * Page 1 builds a new adapter over Trending_Coupons; later pages reuse adpter, so they rely on
	 * a page-1 render having created it.
	 */
	public void show_adpter() {
		if ("1".equals(page)) {
			adpter = new MylikeAdapter(getActivity(), Trending_Coupons,"trending");
			Tredngin_listview.setAdapter(adpter);
		}else{
			adpter.notifyDataSetChanged();
			Tredngin_listview.onLoadMoreComplete();
		}

		// Ends the header refresh on both paths, since either a pull or a load-more may have
		// started it.
		categorieslist_PullToRefreshView.onHeaderRefreshComplete();
    }

	@Deprecated
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
							long id) {
		// position indexes Trending_Coupons directly.
		Coupon coupon=Trending_Coupons.get(position);

		// The merchant screen gets a StoreModel with only the store id, name and logo.
		StoreModel sssss = new StoreModel();
		sssss.ID=coupon.MerchantID;
		sssss.Name=coupon.StoreName;
		sssss.Logo=coupon.Logo;
		Bundle bb = new Bundle();
		bb.putString("seasonal",coupon.seasonal);
		// settop carries the coupon id next to the store under data and the seasonal flag.
		bb.putSerializable("settop", coupon.ID);
		Config.currentActivityName = getPageName();
		bb.putSerializable("data",sssss);
		// key picks the in-store or online expand event; nothing is tracked when
		// Config.trackingmodel is null.
		if(key.equals("instore")){
			if(Config.trackingmodel!=null){
				trakingUtils.tracingingEventAction_Withid(Config.trackingmodel.trendingInStore_offer_expand,coupon.ID);
			}
		}else{
			if(Config.trackingmodel!=null){
				trakingUtils.tracingingEventAction_Withid(Config.trackingmodel.trendingOnline_offer_expand,coupon.ID);
			}
		}
		Config.istrending = "yes";
		Utils.startActivity(getActivity(), NewMerchant.class, bb);
	}
	@Override
	public String getPageName() {
		return "youmaylike";
	}


	@SuppressLint("ResourceAsColor")
	@Override
	public void addLoadView()
	{
		// Binds the base fragment's loading views to the popularstoredatabody_loading container
		// and colours their text black.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}
	@Override
	public void loadLocal() {
		String result=memorycache.read("mylike");
		// An empty or absent cache shows the error view instead of an empty list.
		if(result==null||result.equals(""))
		{
			loadError();
		}else{
			show_trending_data(result,1);
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadData(1);
	}
	@Override
	public void onLoadMore() {
		LogUtils.e("========onLoadMoreComplete");
		// Offline, the spinner is only stopped, so page and pageIndex stay where they were.
		if(isNetworkConnected()){
			loadData(2);
		}else{
			Tredngin_listview.onLoadMoreComplete();
		}
	}

}
