/*
 * Shows the user's saved stores in a three-column grid, first syncing them with the server and
 * then loading them from the local database. onCreateView shows the loading panel and calls
 * sysn_Stores, which posts local favorites and pending deletions; on a good reply the server's
 * list replaces the database rows. On success or failure loadData starts a background thread that
 * fills the static lstDate and signals HomeHandler. On the UI thread, HomeHandler pads the list
 * with ADD cells and builds the grid adapter. Taps open a store or the add screen, and long
 * presses on a store open the edit screen.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.adapter.BrandItemAdapter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.CollectCategoriesControl;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.widget.NoScrollGridView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongViewCast")
public class HomePage extends BaseFragment implements AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener
{
	/**
	 * Database handle opened in sysn_Stores and reused by its HTTP callback to rewrite the
	 * saved-store table.
	 */
	DbUtils db;
	private NoScrollGridView gridView; 
	/**
	 * Position of the last tapped store cell; stays -1 until onItemClick opens a store.
	 */
	private int gridID=-1;

	BrandItemAdapter   brandItemAdapter;

	RelativeLayout popularstoredatabody;
	LinearLayout popularstoredatabody_loading;
	String keyword;

	TextView bottom_text;

	String Status;
	/**
	 * Static, so it is shared by every instance and outlives one view; it is filled on
	 * HomeStoreThead's background thread, read on the UI thread, and emptied in onStop.
	 */
	public static ArrayList<CollectCategories> lstDate=new ArrayList<CollectCategories>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.homepage, container, false);
		ViewUtils.inject(this, view);  
		gridView = (NoScrollGridView) view.findViewById(R.id.brand_gridView);  
		popularstoredatabody= (RelativeLayout) view.findViewById(R.id.popularstoredatabody);
		popularstoredatabody_loading=(LinearLayout) view.findViewById(R.id.popularstoredatabody_loading);
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		bottom_text=(TextView) view.findViewById(R.id.bottom_text);
		// Only the long-click listener is attached here; the tap listener is attached in
		// IninGrildview, so taps do nothing until the first load finishes.
		gridView.setOnItemLongClickListener(this);		
		popularstoredatabody.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		addLoadView();
		// The sync starts at once; the grid is built only after the request ends, whether it
		// succeeds or fails.
		sysn_Stores();

		return view;
	}





	@Override
	public void loadData() {

		// Database work runs off the UI thread; its result reaches the views through HomeHandler.
		HomeStoreThead  homeStoreThead = new HomeStoreThead();
		homeStoreThead.start();
	}


	class HomeStoreThead extends Thread
	{
		public void run()
		{
			CollectCategoriesControl collectCategoriesControl=new CollectCategoriesControl(getActivity());

			// A non-empty list with an adapter means the grid was already built, so the in-memory
			// list, including any ADD cells that catSize appended, is written back with updateAll;
			// otherwise the list is reloaded from the database with queryAllByIndex.
			if(lstDate!=null && lstDate.size()>0 && brandItemAdapter!=null)
			{
				collectCategoriesControl.updateAll(lstDate);
			}else
			{
				lstDate=  collectCategoriesControl.queryAllByIndex();
			}
			// The empty message only signals completion; handleMessage does not read it.
			Message msg = new Message();
			HomeHandler.sendMessage(msg); 
		} 
	};

	/**
	 * Created without a looper argument, so it is bound to the thread that constructs the
	 * fragment, normally the main thread, where view updates are allowed.
	 */
	Handler HomeHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			loading.setVisibility(View.GONE);
			// catSize must run before IninGrildview so the new adapter sees the padded list.
			catSize();
			IninGrildview();
		}
	};

	private void catSize()
	{
		// The hint is chosen from the list size before any padding cells are added.
		if(lstDate.size() <= 0)
		{
			bottom_text.setText(" Tap the ADD button to edit your favorite store list."); 
		}else
		{
			bottom_text.setText("Long press a store icon to edit your favorite store list."); 
		}

		// pad the grid with "ADD" cells up to a full row of three
		int addSize = (lstDate.size())%3;
		int count=0;
		for (CollectCategories collectCategories : lstDate) 
		{
			// A null entry stops the method before any padding is added.
			if (collectCategories==null) {
				return ;
			}
			if(collectCategories.title.equals("ADD"))
			{
				count++;
			}
		}
		// If ADD cells are already present from an earlier load, nothing more is added, so
		// repeated loads do not grow the list.
		if (count>0) {
			return;
		}
		// One instance is reused for every padding cell. With 4 stores the remainder is 1, so two
		// cells are added for 6 in all. Remainder 2 adds one cell. Remainder 0, which includes an
		// empty list, adds three, so 3 stores become 6 cells and 0 stores become 3.
		CollectCategories collectCategories=new CollectCategories();
		collectCategories.title="ADD";
		switch (addSize) {
		case 0:
			lstDate.add(collectCategories);
			lstDate.add(collectCategories);
			lstDate.add(collectCategories);
			break;
		case 1:
			lstDate.add(collectCategories);
			lstDate.add(collectCategories);
			break;
		case 2:
			lstDate.add(collectCategories);
			break;
		default:
			break;
		} 


	}




	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		if (lstDate!=null && lstDate.size()>0) 
		{
			CollectCategories collectCategories = lstDate.get(position);

			// ADD cells open the add screen. Other cells open the store page with its model, the
			// position in arg as "[n]" (position 2 gives "[2]"), key "HO" and the store's dealID
			// as hometitle.
			if (collectCategories.title.equals("ADD")) 
			{
				Utils.startActivity(getActivity(), AddStoreActivity.class); 
			}else
			{ 
				gridID=position;
				StoreModel  storeModel=CollectCategories.changeCollectCategories(collectCategories);
				Bundle bud = new Bundle();
				bud.putSerializable("data", storeModel); 
				Intent it = new Intent(getActivity(), NewMerchant.class);
				it.putExtras(bud);
				String arg =String.valueOf(gridID);
				it.putExtra("arg", "["+arg+"]");   
				it.putExtra("key", "HO");  
				it.putExtra("hometitle",lstDate.get(gridID).dealID); 
				startActivity(it); 
			}

		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view,
			int position, long arg3) {
		CollectCategories collectCategories = lstDate.get(position);

		if (!collectCategories.title.equals("ADD")) 
		{ 

			Utils.startActivity(getActivity(), EditStoreActivity.class); 
		}
		// Returning true consumes the long press, so onItemClick does not also fire; a long press
		// on an ADD cell is consumed with no action.
		return true;
	}



	public void  IninGrildview()
	{
		popularstoredatabody_loading.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		popularstoredatabody.setVisibility(View.VISIBLE);
		// A new adapter is built on every load over the same static list.
		brandItemAdapter= new BrandItemAdapter(getActivity(), lstDate, 0);
		gridView.setAdapter(brandItemAdapter);
		gridView.setOnItemClickListener(this);
	}


	FileCacheUtils memorycache=new FileCacheUtils();
	ArrayList<Coupon> purpalCoupons=new ArrayList<Coupon>();

	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView()
	{
		// Sets up the base class's loading view inside the loading panel, then tints the inherited
		// loading text black.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void onStart() {
		LogUtils.e("onStart:"); 
		super.onStart();
	}


	@Override
	public void onResume() {
		super.onResume();
		LogUtils.e("onResume:"); 
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtils.e("onAttach:");
	}

	@Override
	public void onStop() { 
		super.onStop();
		// Session identifiers are logged only when the app has left the foreground.
		if (!isAppOnForeground()) { 
			LogUtils.e(">>>basefragment>>>>");
			LogUtils.e(">>>>>>>"+Config.SID);
			LogUtils.e(">>>>>>>"+Config.UID); 
		}

		// Emptying the shared list makes the next HomeStoreThead reload from the database instead
		// of writing back the old list.
		lstDate=new ArrayList<CollectCategories>();
	}


	/**
	 * Opens a coupon from purpalCoupons by position. A seasonal value of "url" opens
	 * NoticeDetailsActivity with the coupon ID as the url. "yes" and every other value open
	 * NewMerchant with a StoreModel built from the coupon's merchant fields. Every branch also
	 * passes seasonal and the coupon ID as settop.
	 */
	class MOnItemClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id)
		{
			StoreModel  storeModel=  new StoreModel();
			Coupon coupon = purpalCoupons.get(position);
			storeModel.ID=coupon.MerchantID;

			storeModel.Name=coupon.StoreName;
			storeModel.Logo=coupon.Logo;

			Bundle bundle=new Bundle();
			bundle.putString("seasonal",coupon.seasonal);
			bundle.putSerializable("settop", coupon.ID);  
			if (coupon.seasonal.equals("yes")) {
				bundle.putSerializable("data", storeModel);
				Utils.startActivity(getActivity(), NewMerchant.class,bundle);

			}else if (coupon.seasonal.equals("url")) {
				bundle.putString("url", coupon.ID);
				Utils.startActivity(getActivity(), NoticeDetailsActivity.class,bundle); 
			}else{
				bundle.putSerializable("data", storeModel);
				Utils.startActivity(getActivity(), NewMerchant.class,bundle); 
			}
		}
	}

	/**
	 * True only when a running process has this app's package name and foreground importance; a
	 * null process list counts as not foreground.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager)  getActivity().getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName =  getActivity().getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getPageName() {		
		return "me_store";
	}

	public void sysn_Stores()
	{ 
		super.loadData();     
		String delids="";// 刪除列表
		String favoriteIds="";  
		String favoriteIdss=""; 
		// userid falls back to an empty string when none was saved.
		SharedPreferences  sharedpreference =  getActivity().getSharedPreferences("username", Context.MODE_APPEND); 
		final String userId = sharedpreference.getString("userid", ""); 
		try {
			db = DbUtils.create(getActivity());
			HashMap<String, String> hashMap =  new HashMap<String, String>();
			List<CollectCategories> dbModels = (List<CollectCategories>) db.findAll(Selector.from(CollectCategories.class));
			if (dbModels!=null) {
				// Builds two encodings of the rows as "id|value," entries. favoriteIds goes
				// through a map from dealID to outTime, so duplicate dealIDs collapse to one
				// entry. favoriteIdss pairs dealID with outTimeDate for every row.
				for (CollectCategories collectCategories : dbModels) {
					hashMap.put(collectCategories.dealID, collectCategories.outTime);
					favoriteIdss+=collectCategories.dealID+"|"+collectCategories.outTimeDate+",";
				}
			}
			// Drops the trailing comma, e.g. "7|100,9|200," becomes "7|100,9|200"; the same is
			// done for delids below.
			if (!favoriteIdss.equals("")) {
				String Cdelids = favoriteIdss.substring(favoriteIdss.length()-1, favoriteIdss.length());
				if (Cdelids.equals(",")) {
					favoriteIdss = favoriteIdss.substring(0, favoriteIdss.length()-1);
				}
			}
			LogUtils.e("favoriteIdss:"+favoriteIdss);
			Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();
			while (iter.hasNext()) 
			{
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				favoriteIds+=key+"|"+val+",";
			}
			delids =CollectCategories.getDeleteStores(db);
			if (!delids.equals("")) {
				String Cdelids = delids.substring(delids.length()-1, delids.length());
				if (Cdelids.equals(",")) {
					delids = delids.substring(0, delids.length()-1);
				}
			}
			LogUtils.e("delids:"+delids);
			LogUtils.e("favoriteIds:"+favoriteIds);
		} catch (DbException e) { 
			e.printStackTrace();
		} 

		RequestParams params = new RequestParams();
		LogUtils.e(""+Config.SID);
		LogUtils.e(""+Config.UID);
		LogUtils.e(""+userId);
		params.addBodyParameter("sid", Config.SID); 
		params.addBodyParameter("uid", Config.UID); 
		params.addBodyParameter("userid", userId); 
		params.addBodyParameter("delids", delids);
		params.addBodyParameter("favorite", favoriteIds);
		params.addBodyParameter("storeid", favoriteIdss);
		String cStr = "https://api.example/mobile/mobile_v18.php?action=syncsavedstores_v2&site=csus&&sid="+Config.SID+"&uid="+Config.UID+"&userid="+userId+"&delids="+delids+"&favorite="+favoriteIds+"&storeid="+favoriteIdss+"";
		final  long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"https://api.example/mobile/mobile_v18.php?action=syncsavedstores_v2&site=csus&",params, 
				new RequestCallBack<String>() {

			@Override
			public void onStart() {} 
			@Override
			public void onLoading(long total, long current, boolean isUploading) {	} 
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {	 


				// Reports timing and response length with status "1"; the failure path reports "0"
				// with the error message.
				trakingUtils.dataNetWorkLoad("update_CouponsTest", String.valueOf(starttime),String.valueOf(responseInfo.result.length()),String.valueOf(Utils.cutDiffer(starttime)),"1","");

				try {
					JSONObject obj = new JSONObject(responseInfo.result);	
					// Expects servdata.data to be an array of objects with ID, Name, Logo and
					// favorite. A missing key in an item becomes an empty string through
					// optString. A missing servdata or data throws JSONException and leaves the
					// table unchanged.
					JSONArray array = obj.getJSONObject("servdata").getJSONArray("data");
					ArrayList<CollectCategories> lists = new ArrayList<CollectCategories>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item =  array.getJSONObject(i);
						CollectCategories collectCategories= new CollectCategories();
						collectCategories.dealID= item.optString("ID");
						collectCategories.title= item.optString("Name");
						collectCategories.noimage=item.optString("Logo");
						collectCategories.favorite=item.optString("favorite");
						// Every returned store gets the current time as outTimeDate.
						collectCategories.outTimeDate=String.valueOf(System.currentTimeMillis()).trim();  
						lists.add(collectCategories);


					} 
					// keep the local order and time of stores already saved
					for (CollectCategories collectCategories: lists) {
						// Stores already saved under the same dealID keep their inIndex and
						// outTime; new ones keep the defaults of a fresh object.
						CollectCategories category  =  db.findById(CollectCategories.class, collectCategories.dealID);
						if(category != null){ 
							collectCategories.inIndex = category.inIndex;
							collectCategories.outTime= category.outTime;
						}
					}
					// The whole table is replaced by the server's list, so a store the server
					// leaves out is removed locally.
					List<CollectCategories> dbModels = ((List<CollectCategories>) db.findAll(Selector.from(CollectCategories.class)));
					db.deleteAll(dbModels);
					db.saveAll(lists);  

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (DbException e) { 
					e.printStackTrace();
				}

				// Runs even after a parse or database error, then the grid reloads from the
				// database.
				CollectCategories.clearDeleteCoupons(db); 

				HomePage.this.loadData(); 

			} 

			@Override
			public void onFailure(HttpException error, String msg ) {


				trakingUtils.dataNetWorkLoad("update_CouponsTest", String.valueOf(starttime),"",String.valueOf(Utils.cutDiffer(starttime)),"0",msg);

				// A failed request still shows the grid from local data.
				HomePage.this.loadData();
			} 
		});
	}

}
