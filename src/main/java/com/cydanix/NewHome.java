/*
 * Builds a home screen fragment: a pull-to-refresh sticky-header list of offer groups, topped by a
 * header that holds an auto-advancing banner pager and a horizontal strip of store logos. On
 * creation it first draws whatever the file cache holds under "homeoffersforyou" and
 * "popularcoupon_1". Each resume or pull-down then starts PopstoreThead, which fetches the groups
 * off the main thread, falls back to the cache when needed, and hands the result to
 * PopstoreHandler. The handler rebuilds both adapters from the shared lists field, flattens
 * coupons into offer_list for item clicks, and only then loads the banner coupons into
 * purpalCoupons. A Runnable turns the banner every 6 seconds until onDestroyView removes it, and
 * click handlers send banner, strip, offer and footer taps to merchant, notice or category
 * screens.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.adapter.NewHomeGroupAdapter;
import com.cydanix.adapter.ViewPagerAdapter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.custmui.HorizontalListView;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.Coupon;
import com.cydanix.model.HomeAlbumModel;
import com.cydanix.model.HomeCouponModel;
import com.cydanix.model.HomeTagModel;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetService;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.utils.tracking.TrackingUid;
import com.cydanix.widget.PullToRefreshView;
import com.cydanix.widget.TopViewPager;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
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
 * Home Main
 */
@SuppressLint("ResourceAsColor")
public class NewHome extends BaseFragment implements TopViewPager.onSimpleClickListener,AdapterView.OnItemClickListener,PullToRefreshView.OnHeaderRefreshListener,View.OnClickListener,StickyListHeadersListView.OnHeaderClickListener {
	View view, top_view,footer_layout;
	public StickyListHeadersListView top_listview;
	public PullToRefreshView Refresh_listview;
	GetCodes.BroadcastMain receiver;
	Button add_store_btn;
	NetService net;
	public ViewPager pager;
	public TopViewPager viewpager;
	public ImageView top_imageview;
	public List<View> listview;
	RelativeLayout new_home_head;
	List<HomeCouponModel> list = null;
	public ArrayList<CollectCategories> lstDate = new ArrayList<CollectCategories>();
	FileCacheUtils memorycache = new FileCacheUtils();
	public LayoutInflater inflater;
	LayoutInflater inflaters;
	Message msg;
	ProgressBar progress_top;
	LinearLayout popularstoredatabody_loading;
	DbUtils db;
	List<CollectCategories> dbModels = null;
	List<Coupon>dbModelss=null;
	/**
	 * Banner coupons parsed by showTopPopular. This stays null until the first successful parse,
	 * and while it is null the auto-advance runnable and banner clicks do nothing.
	 */
	public ArrayList<Coupon> purpalCoupons;
	private Handler handler;
	List<HomeTagModel> mid_grid_list;
	List<HomeAlbumModel> bottom_grid_list;
	/**
	 * Store groups shared by the logo strip (mAdapter) and the sticky list adapter. Cache or
	 * network data replaces this reference rather than copying into it, and a trailing "ADD" entry
	 * may be appended to it.
	 */
	List<HomeCouponModel>lists=new ArrayList<HomeCouponModel>();
	/**
	 * Scratch buffer for getSaveStoreId, cleared on every call.
	 */
	List<String> storeid_list22 = new ArrayList<String>();
	/**
	 * starttime_screen is the screen-open time that PopstoreHandler reports as the home load
	 * duration.
	 */
	public long starttime_screen,loadPopStoreTime;
	String userId, Status ,homedata ,DataSize;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * True while the banner owns the current gesture. On ACTION_CANCEL it decides whether
	 * interception is handed back to the parent list.
	 */
	private boolean mIsBeingDragged = true;
	/**
	 * Total absolute travel on each axis since the last ACTION_DOWN, used to decide whether a
	 * swipe is mostly horizontal.
	 */
	private float xDistance; 
	private float yDistance;
	public ImageView userimage;
	LinearLayout lineartitle;
	TextView horizoneseof;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		 starttime_screen=Utils.getCurrentData();
		view = inflater.inflate(R.layout.new_home, container, false);
		trakingUtils.trackscreen(getActivity(),"home");
		ViewUtils.inject(this, view);
		inflaters = LayoutInflater.from(getActivity());
		top_view = inflaters.inflate(R.layout.new_home_header_viewpager, null);
		progress_top=(ProgressBar)view.findViewById(R.id.progressBar1);
		HorizontalListView listview=(HorizontalListView)top_view.findViewById(R.id.listview);
		lineartitle=(LinearLayout)top_view.findViewById(R.id.lineartitle);;
		horizoneseof=(TextView)top_view.findViewById(R.id.horizoneseof);;
		net = new NetService();
		viewpager = (TopViewPager) top_view.findViewById(R.id.home_hot_viewpager);
		float density = getResources().getDisplayMetrics().density;
		footer_layout=inflater.inflate(R.layout.new_home_footer, null);
		add_store_btn=(Button)footer_layout.findViewById(R.id.home_add_store);
		add_store_btn.setOnClickListener(this);
		viewpager.setOnSimpleClickListener(this);
		viewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to the pager's gesture detector before the drag logic below, so
				// the detector sees the whole gesture whichever branch runs.
				viewpager.getGestureDetector().onTouchEvent(event);
				
				float x = event.getRawX();
				float y = event.getRawY();
				switch (event.getAction()) {
				// There is no break here, so a down event falls into the MOVE case with zero
				// deltas. Both sums are then 0, the near-equal test passes, and the parent is
				// barred from intercepting from the very first touch.
				case MotionEvent.ACTION_DOWN: {
					yDistance = xDistance = 0f;
					mLastMotionX = x;
					mLastMotionY = y;
				}
				case MotionEvent.ACTION_MOVE: {
					final float curX = x;
					final float curY = y;

					xDistance += Math.abs(curX - mLastMotionX);
					yDistance += Math.abs(curY - mLastMotionY);
					
					float diffX = xDistance - yDistance;
					
					// A horizontal or tied swipe keeps the gesture in the pager. For example,
					// moving dx=10 and dy=4 gives xDistance 10 > yDistance 4, so the parent list
					// cannot steal it. The last position only advances in this branch, so after a
					// vertical step the next deltas are measured from the last horizontal point.
					if (xDistance > yDistance || Math.abs(diffX) < 0.00001f) {
						mIsBeingDragged = true;
						mLastMotionX = curX;
						mLastMotionY = curY;
						v.getParent().requestDisallowInterceptTouchEvent(true);
					} else {
						// When vertical travel leads, interception is released so the surrounding
						// list can scroll.
						mIsBeingDragged = false;
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
				
					break;
				}

				case MotionEvent.ACTION_CANCEL:
					if (mIsBeingDragged) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
					break;
				}

				// Returning false leaves the event unconsumed, so the pager still pages normally.
				return false;
			}

			
		});
		// Created during onCreateView on the main thread, so the banner runnable posted to it
		// updates views on that thread.
		handler=new Handler();
		popularstoredatabody_loading = (LinearLayout) view.findViewById(R.id.home_loading);
		top_listview = (StickyListHeadersListView) view.findViewById(R.id.home_hot_listview);
		Refresh_listview=(PullToRefreshView)view.findViewById(R.id.list_PullToRefreshView);
		Refresh_listview.closeFooterRefresh();
		Refresh_listview.setOnHeaderRefreshListener(this);
		// If any header is present, top_view is removed so the add below leaves a single copy.
		int count_head= top_listview.getHeaderViewsCount();
		if(count_head>0){
			top_listview.removeHeaderView(top_view);
		}
		top_listview.setOnItemClickListener(this);
		top_listview.setOnHeaderClickListener(this);
		// addLoadView styles popularstoredatabody_loading, so it has to run after that view is
		// looked up above.
		addLoadView();
		top_listview.addHeaderView(top_view);
		// Draws cached data at once, before any network request.
		loadLocal();
		postdelayedLoad();
		// The runnable is only built inside postdelayedLoad, so it must run before this post.
		// Posting first would post a null runnable.
		handler.postDelayed(runnable, 6000);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes lists directly. The sentinel "ADD" entry opens the
				// popular-store category list in add-store mode instead of a merchant page.
				if(lists.get(position).Name.equals("ADD")){
					if(Config.trackingmodel!=null){
						trakingUtils.trackingEventAction(
								Config.trackingmodel.home_AddStore);
					}
					Config.isaddstore="yes";
				    Config.currentActivityName=getPageName();
		  			Intent it=new Intent(getActivity(),CategoryList.class);
	  		    	String[] data={"popularstores","Our Most Popular Stores"};
	  		    	it.putExtra("data", data);
	  		    	startActivity(it);
				}else{
					// Other entries open the merchant page with no preselected coupon ("settop" is
					// empty).
					StoreModel storeModel = new StoreModel();
		  			storeModel.ID = lists.get(position).ID;
		  			storeModel.Name = lists.get(position).Name;
		  			storeModel.Logo = lists.get(position).Logo;
		  			Bundle bundle = new Bundle();
		  			bundle.putString("seasonal", "no");
		  			bundle.putSerializable("settop","");
		  			Config.currentActivityName="home";
					bundle.putSerializable("data", storeModel);
					Utils.startActivity(getActivity(), NewMerchant.class,bundle);
				}
			}
		});
	
		return view;
	}

	/**
	 * getCount reads the lists field on every call, so assigning a new list and calling
	 * notifyDataSetChanged is enough to refresh the strip.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() {
			return lists.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		// inflate a new item view for each position referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewitem, null);
			ImageView image = (ImageView) retval.findViewById(R.id.image);
			// The "ADD" sentinel shows a local drawable. Every other entry loads its Logo URL
			// through the base class's imageLoader.
			if(lists.get(position).Name.equals("ADD")){
				image.setImageResource(R.drawable.store_add_btn);
			}else{
				imageLoader.displayImage(lists.get(position).Logo, image,options);
			}
			return retval;
		}
	};
	/**
	 * Next banner page to show, advanced by the runnable and wrapped back to 0.
	 */
	private int current = 0; 
	
	/**
	 * Only builds the runnable. Scheduling is done by the caller in onCreateView.
	 */
	public void  postdelayedLoad(){
		runnable = new Runnable() {
			@Override
			public void run() {
				/** runs every 6 seconds */
				handler.postDelayed(this, 6000);
				// Rescheduling comes before this check, so the loop keeps ticking even before
				// coupons arrive. With 3 coupons the pager shows 0, 1, 2, and then current reaches
				// 3, resets, and shows 0 again.
				if (purpalCoupons != null) {
						if (current >= purpalCoupons.size()) {
							current = 0;
						}
					viewpager.setCurrentItem(current);
					current++;
				}
			}
		};
	}
	private Runnable runnable;
	@Override
	public void loadData() {
		super.loadData();
		PopstoreThead popstore = new PopstoreThead();
		popstore.start();
	  }
	/********** load popular stores ***********/
	class PopstoreThead extends Thread {
		/**
		 * Both fields are set when the thread object is built on the caller's thread, so the
		 * activity and connectivity are captured before run begins.
		 */
		private final Context context = getActivity();
		private final boolean online = isNetworkConnected();
		@Override
		public void run() {
			loadPopStoreTime=Utils.getCurrentData();
			TrackingUid trakingUid=new TrackingUid(context);
			SharedPreferences spf = context.getSharedPreferences("username", Context.MODE_APPEND);
			String userId = spf.getString("userid", "");
			// The dealIDs of saved CollectCategories rows go to the server as a comma-separated
			// list.
			String storeids =getSaveStoreId(context);
			String datas;
			if (online) {// If have network,get data from Json and write to cache
				// A "setconfig" request is sent before the offers request, and its response is
				// discarded.
				net.PopStoreService("https://api.example/mobile/mobile_v18.php", "setconfig", userId, "");
				datas = net.PopStoreService("https://api.example/mobile/mobile_v18.php","homeoffersforyou", userId, storeids);
				// NetService returns the literal string "error" on failure. The code then falls
				// back to the last cached response and reports what=1 if no cache exists.
				if (datas.equals("error")) {
					datas = memorycache.read("homeoffersforyou");
					LogUtils.e("888:"+datas);
					if (datas== null || datas.equals("")) {
						PopstoreHandler.sendEmptyMessage(1);
						return;
					} 
				}
			} else {// no network,get data from cache
				datas = memorycache.read("homeoffersforyou");
			}
			if (datas!= null && !datas.equals("")) { // If have data
				Message msg = new Message();
				List<HomeCouponModel> list = null;
				if (datas!= null && !datas.equals("")) {
					list = net.TopstoreJson(datas);
				}
				// The cache is overwritten only when the response parses to a non-empty list, so
				// an empty reply does not erase the last good data.
				if (list.size() != 0) {
					memorycache.write(datas, "homeoffersforyou");
					msg.obj = list;
				} else {
					List<HomeCouponModel> lists = new ArrayList<HomeCouponModel>();
					msg.obj = lists;
				}
				// msg.what stays 0 here, which PopstoreHandler treats as "list in obj", as opposed
				// to 1 for "no data".
				PopstoreHandler.sendMessage(msg);
			} else {// if no data
				PopstoreHandler.sendEmptyMessage(1);
			}
		}//run
	}//PopstoreThead
	
	/**
	 * Posts action=popularcoupon with the UID and SID from Config. On failure it falls back to the
	 * "popularcoupon_1" cache, and if that is also empty it calls loadError.
	 */
	public void loadPopularCoupon() {
		final long time=Utils.getCurrentData();
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "popularcoupon");
		params.addBodyParameter("site", "csus");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		final long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Logs the request start time, response length, elapsed time and a "1"
						// success flag before parsing.
						trakingUtils.dataNetWorkLoad("popularcoupon", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
				       showTopPopular(responseInfo.result,time);
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("popularcoupon", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						// Failures are tracked with flag "0" and the error message, then the last
						// cached banner response is shown instead.
						String datas = memorycache.read("popularcoupon_1");
						if (datas== null || datas.equals("")) {
							loadError();
						}else{
							showTopPopular(datas,time);
						}
					}
				});
	}
	/**
	 * Logs the raw response and parses its "result" and "data" fields. A malformed body is caught
	 * and its stack trace printed.
	 */
	public void showMidData(String result) {
		try {
			Log.e("yyyy", "yyy:"+result);
			JSONObject obj = new JSONObject(result);
			String status = obj.getString("result");
			String datas = obj.getString("data");
			new JSONObject(datas);
			status.equals("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public String getPageName() {
		return "home";
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void addLoadView() {
		// initView from the base class binds the loading view, which sets the loading field
		// recolored below.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(
				   getResources().getColor(R.color.black));
	}
	@Override
	public void loadLocal(){
		// Everything below is inside this cache check. With nothing cached, no adapter is set and
		// the loading view stays up until PopstoreHandler runs.
		homedata = memorycache.read("homeoffersforyou");
		if (homedata != null && homedata.length() != 0) {
			list= net.TopstoreJson(homedata);
			lists= list;
			if (lists!= null && lists.size() != 0) {// have data
				getOffer_list(lists);
				Refresh_listview.setVisibility(View.VISIBLE);
				top_listview.setVisibility(View.VISIBLE);
				popularstoredatabody_loading.setVisibility(View.GONE);
			}else{
				top_listview.setVisibility(View.VISIBLE);
				popularstoredatabody_loading.setVisibility(View.GONE);
			}
		 // Banner coupons are restored from their own cache key, independent of the store groups.
		 String datas = memorycache.read("popularcoupon_1");
		 if (datas== null || datas.equals("")) {
				loadError();
			}else{
				showTopPopular(datas,1);
			}
		 if(lists.size()>3){
			 lineartitle.setVisibility(View.VISIBLE);
			 // With 4 or 5 groups an "ADD" tile is appended. For example, 5 groups become 6
			 // entries, so the "see all" link below also appears, while 4 groups become 5 and the
			 // link stays hidden.
			 if(lists.size()==4 ||lists.size()==5 ){
				 HomeCouponModel   collectCategories=new HomeCouponModel();
				 collectCategories.ID="ID";
				 collectCategories.Name="ADD";
				 collectCategories.Logo="ss";
				 collectCategories.Description="ASDA";
				 lists.add(collectCategories);
			  }
			 // Six or more entries show a link to the saved-store screen.
			 if(lists.size()>=6){
				 horizoneseof.setVisibility(View.VISIBLE);
				 horizoneseof.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 Utils.startActivity(getActivity(), MySavedStoreActivity.class);
					 }
				});
			 }
			 mAdapter.notifyDataSetChanged();
		 }else{
			 lineartitle.setVisibility(View.GONE);
			 horizoneseof.setVisibility(View.GONE);
		 }
		
		 
		progress_top.setVisibility(View.GONE);
		// The same list, including any "ADD" entry, also backs the sticky offer list.
		final NewHomeGroupAdapter groupadpter=new NewHomeGroupAdapter(lists, getActivity());
		top_listview.setAdapter(groupadpter);
		// If any footer is present, footer_layout is removed before it is re-added, so repeated
		// loads leave only one add-store footer.
		int count= top_listview.getFooterViewsCount();
		if(count>0){
			top_listview.removeFooterView(footer_layout);
		}
		top_listview.addFooterView(footer_layout);
		// Ends any pull-to-refresh animation that a header refresh started.
		Refresh_listview.onHeaderRefreshComplete();
		}
	}
	/**
	 * Expects a "result" string and a "data" array. A missing field throws JSONException, which is
	 * caught, so nothing changes. The time argument is not read here.
	 */
	public void showTopPopular(String result,long time) {
		try {
			JSONObject obj = new JSONObject(result);
			String status = obj.getString("result");
			JSONArray array= obj.getJSONArray("data");
			if (status.equals("success")) {
				String message=result+"";
				// Only a "success" response is cached, so "popularcoupon_1" always holds the last
				// good banner payload.
				memorycache.write(message, "popularcoupon_1");
				Gson gson = new Gson();
				try {
					// DataSize records the response length in UTF-8 bytes, not characters.
					byte[] b=message .getBytes("UTF-8");
					DataSize=String.valueOf(b.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				List<Coupon> ps = gson.fromJson(array.toString(),
						new TypeToken<List<Coupon>>() {
						}.getType());
				// A fresh list is created each time, so the runnable and banner clicks never see a
				// list that is half filled.
				purpalCoupons = new ArrayList<Coupon>();
				for (Coupon coupon_seasonal : ps) {
					purpalCoupons.add(coupon_seasonal);
				
				}
				// The banner adapter is rebuilt on every successful parse.
				load_top_viewpager();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void load_top_viewpager() {
		// The adapter receives the pager itself along with the current coupon list.
		ViewPagerAdapter adpter = new ViewPagerAdapter(getActivity(),purpalCoupons, "aa", viewpager);
		viewpager.setAdapter(adpter);
	}
    @Override
    public void onDestroyView() {
    	// Stops the 6-second loop. Without this it would keep reposting itself and turning a pager
    	// whose view is gone.
    	handler.removeCallbacks(runnable);
    	super.onDestroyView();
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
	@Override 
	public void onResume() {
		super.onResume();
		// Every return to the fragment triggers a network reload.
		loadData();
	}
	/**
	 * Re-adds the header and starts a background load. Any exception here is swallowed.
	 */
	public void dataload() {
		try {
			int count_head= top_listview.getHeaderViewsCount();
			if(count_head>0){
				top_listview.removeHeaderView(top_view);
			}
			top_listview.addHeaderView(top_view);
			PopstoreThead popstore = new PopstoreThead();
			popstore.start();
		} catch (Exception e) {
		}
	
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears the banner flag that banner and offer clicks set before opening a merchant.
		Config.isbanner="no";
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * Flat list of every group's coupons in list order, filled by getOffer_list. Positions in the
	 * offer list map into it.
	 */
	ArrayList<Coupon> offer_list=new ArrayList<Coupon>();
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header, so offers start at position 1
		if(offer_list!=null && position>=1 && position<=offer_list.size()){
			// Shifted by one for the header. With 5 offers, position 1 maps to offer_list[0] and
			// position 5 to offer_list[4].
			Coupon store_offer_coupon=offer_list.get(position-1);
			StoreModel storeModel = new StoreModel();
			storeModel.ID = store_offer_coupon.MerchantID;
			storeModel.Name = store_offer_coupon.StoreName;
			storeModel.Logo = store_offer_coupon.Logo;
			LogUtils.e(">>>aaa>>>>"+store_offer_coupon.ID);
			Bundle bundle = new Bundle();
			// The coupon ID passed as "settop" lets the merchant screen open on this offer.
			bundle.putString("seasonal", "yess");
			bundle.putSerializable("settop",store_offer_coupon.ID);
			Config.currentActivityName="home";
			Config.istrending="yes";
			bundle.putSerializable("data", storeModel);
			if(Config.trackingmodel!=null){
				trakingUtils.tracingingEventAction_Withid(Config.trackingmodel.home_offer_expand,
						store_offer_coupon.ID);
			}
			Config.isbanner="yes";
			Utils.startActivity(getActivity(), NewMerchant.class, bundle);
		}
	}
	/**
	 * Flattens coupons in group order, skipping groups whose coupons are null or empty. For
	 * example, groups holding 2, 0 and 3 coupons produce 5 offers, and index 2 is the third
	 * group's first coupon.
	 */
	public void getOffer_list(List<HomeCouponModel> lists){
		// The list is cleared first, so each load replaces the offers instead of adding to them.
		if(offer_list.size()>0){
			offer_list.clear();
		}
		for(int i=0;i<lists.size();i++){
			List<Coupon> list_offer=new ArrayList<Coupon>();
			list_offer=lists.get(i).coupons;
			if(list_offer!=null&&list_offer.size()!=0){
				for(int j=0;j<list_offer.size();j++){
					offer_list.add(list_offer.get(j));
				}
			}
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down runs the same full reload as onResume.
		loadData();
	}
	@Override
	public void setOnSimpleClickListenr(int position) {
		// Position indexes purpalCoupons, the list the current banner adapter was built from.
		if (purpalCoupons  != null) {
			Coupon mObject=purpalCoupons.get(position);
			StoreModel storeModel = new StoreModel();
			storeModel.ID = mObject.MerchantID;
			storeModel.Name=mObject.StoreName;
			storeModel.Logo=mObject.Logo;
			
			Bundle bundle = new Bundle();
			bundle.putString("seasonal", mObject.seasonal);
			bundle.putSerializable("settop",mObject.ID);
			bundle.putString("homepage", "yes");
			// "seasonal" picks the target screen: "yes" opens the merchant page and marks the
			// banner, and any value other than "yes" or "url" does the same.
			if(mObject.seasonal.equals("yes")){
				bundle.putSerializable("data", storeModel);
				if(Config.trackingmodel!=null){
					trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.home_Store,
							mObject.MerchantID,mObject.StoreName);
				}
				Config.isbanner="yes";
				LogUtils.e("666666"+Config.isbanner);
				Config.bannername=storeModel.Name;
				Utils.startActivity(getActivity(), NewMerchant.class, bundle);
			}else if(mObject.seasonal.equals("url")){
				if(Config.trackingmodel!=null){
					trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.home_Store,
							mObject.MerchantID,mObject.StoreName);
				}
				// For "url" banners, the coupon ID field is passed as the url to the notice
				// screen.
				bundle.putString("url", mObject.ID);
				Utils.startActivity(getActivity(), NoticeDetailsActivity.class, bundle);
			}else{
					// Same banner flags and merchant target as the "yes" case.
					Config.isbanner="yes";
					LogUtils.e("666666"+Config.isbanner);
					Config.bannername=storeModel.Name;
			  		bundle.putSerializable("data", storeModel);
			  		if(Config.trackingmodel!=null){
			  			trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.home_Store,
			  					mObject.MerchantID,mObject.StoreName);
			  		}
					Utils.startActivity(getActivity(), NewMerchant.class, bundle);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_add_store:
			if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(
						Config.trackingmodel.home_AddStore);
			}
			Config.isaddstore="yes";
		    Config.currentActivityName=getPageName();
  			Intent it=new Intent(getActivity(),CategoryList.class);
  		    String[] data={"popularstores","Our Most Popular Stores"};
  		    it.putExtra("data", data);
  		    startActivity(it);
			break;

		default:
			break;
		}
	}
	@Override
	public void onHeaderClick(StickyListHeadersListView listView, View header, int position, long id,
			boolean isSticky) {
		// The header position is used directly as an index into offer_list.
		Coupon store_offer_coupon=offer_list.get(position);
		StoreModel storeModel = new StoreModel();
		storeModel.ID = store_offer_coupon.MerchantID;
		storeModel.Name = store_offer_coupon.StoreName;
		storeModel.Logo = store_offer_coupon.Logo;
		
		if(Config.trackingmodel!=null){
			trakingUtils.trackingEventAction_Withid_Withname(
					Config.trackingmodel.home_SeeMore,storeModel.ID,storeModel.Name);
		}
		Bundle bundle = new Bundle();
		// Opens the merchant page without a preselected coupon and logs a "see more" event.
		bundle.putString("seasonal", "no");
		bundle.putSerializable("settop","");
		Config.currentActivityName="home";
		bundle.putSerializable("data", storeModel);
		Utils.startActivity(getActivity(), NewMerchant.class, bundle);
	}
	/**
	 * Joins saved dealIDs using List.toString with the brackets stripped. For example, ["12","34"]
	 * gives "[12, 34]", which becomes "12, 34". If there are no rows or a DbException occurs, the
	 * result is "".
	 */
	public String getSaveStoreId(Context context) {
		List<CollectCategories> dbModels = null;
		db = DbUtils.create(context);
		try {
			dbModels = db.findAll(Selector.from(CollectCategories.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		storeid_list22.clear();
		if (dbModels != null) {
			for (CollectCategories collectCategories : dbModels) {
				storeid_list22.add(collectCategories.dealID);
			}
		}
		String storeids_string2 = "";
		if (storeid_list22.size() > 0) {
			storeids_string2 = storeid_list22.toString().replace("]", "")
					.replace("[", "");
		}
		LogUtils.e("===saveid====="+storeids_string2);
		return storeids_string2;
	}
	/**
	 * A Handler with no Looper argument binds to the looper of the thread that builds the
	 * fragment. PopstoreThead posts here so the view work below runs on that thread.
	 */
	Handler PopstoreHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The home may have left its activity while the load ran.
			if (getActivity() == null) {
				return;
			}
			// what=1 comes from PopstoreThead when neither the network nor the cache had data.
			if (msg.what == 1) {// if no data
				top_listview.setVisibility(View.GONE);
				Refresh_listview.setVisibility(View.GONE);
				progress_top.setVisibility(View.GONE);
				loadError();
				ToastUtils.showToast(getActivity(), "Please check your network.");

			} else {// popularstores
				// The list from the worker thread replaces the shared lists field, and mAdapter
				// reads that field.
				lists = (List<HomeCouponModel>) msg.obj;
			 if (lists != null && lists.size() != 0) {// have data
				 getOffer_list(lists);
					Refresh_listview.setVisibility(View.VISIBLE);
				top_listview.setVisibility(View.VISIBLE);
				popularstoredatabody_loading.setVisibility(View.GONE);
				}else{
					top_listview.setVisibility(View.VISIBLE);
					popularstoredatabody_loading.setVisibility(View.GONE);
				}
			 // Same "ADD" tile and "see all" rules as loadLocal. For example, 4 groups become 5
			 // entries with no link.
			 if(lists.size()>3){
					 lineartitle.setVisibility(View.VISIBLE);
					 if(lists.size()==4 ||lists.size()==5 ){
						 HomeCouponModel   collectCategories=new HomeCouponModel();
						 collectCategories.ID="ID";
						 collectCategories.Name="ADD";
						 collectCategories.Logo="ss";
						 collectCategories.Description="ASDA";
						 lists.add(collectCategories);
					 }
					 if(lists.size()>=6){
						 horizoneseof.setVisibility(View.VISIBLE);
						 horizoneseof.setOnClickListener(new View.OnClickListener() {
						 @Override
							 public void onClick(View v) {
								 Utils.startActivity(getActivity(), MySavedStoreActivity.class);
							 }
						});
					 }
					 mAdapter.notifyDataSetChanged();
				 }else{
					 lineartitle.setVisibility(View.GONE);
					 horizoneseof.setVisibility(View.GONE);
				 }
				progress_top.setVisibility(View.GONE);
				final NewHomeGroupAdapter groupadpter=new NewHomeGroupAdapter(lists, getActivity());
				top_listview.setAdapter(groupadpter);
				int count= top_listview.getFooterViewsCount();
				if(count>0){
					top_listview.removeFooterView(footer_layout);
				}
				top_listview.addFooterView(footer_layout);
				Refresh_listview.onHeaderRefreshComplete();
				 // Banner coupons load only after the store groups are drawn. When offline they
				 // come from the cache instead.
				 if (isNetworkConnected()) {
						loadPopularCoupon();
					}else{
						final String datas = memorycache.read("popularcoupon_1");
						if (datas== null || datas.equals("")) {
							loadError();
						}else{
							showTopPopular(datas,1);
						}
					}
				 
					// Reports the time from screen creation to this point as the home page load
					// time.
					trakingUtils.onLoad(Utils.cutDiffer(starttime_screen), "home");
					trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, "home", Utils.cutDiffer(starttime_screen),"");
				}
		}
	}; 
	
}
