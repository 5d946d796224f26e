/*
 * Shows the user's saved stores as a grid that ends in an "ADD" tile, and keeps the local
 * CollectCategories table in step with the server. With a stored user id, onCreateView first
 * rebuilds from the cached server reply through loadLocal, and every onResume calls sysn_Stores,
 * which posts the local saved and deleted ids, replaces the table with the reply and caches it.
 * Both paths end in loadData, whose background thread reads the rows and hands them to
 * HomeHandler, which builds the grid in IninGrildview. The lists field carries the last parsed
 * reply to the grid, and sync_button ties a button press to its result display.
 */
package com.cydanix.fragments;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.CategoryList;
import com.cydanix.EditStoreActivity;
import com.cydanix.LoginActivity;
import com.cydanix.NewMerchant;
import com.cydanix.NoticeDetailsActivity;
import com.cydanix.R;
import com.cydanix.adapter.BrandItemAdapter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.CollectCategoriesControl;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MysavestoresFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{


	@ViewInject(R.id.bottom_text2)
	private TextView bottom_text2;
	@ViewInject(R.id.bottom_image)
	private ImageView bottom_image;
	@ViewInject(R.id.canjia)
	private Button canjia;

	private GridView gridView;
	TextView bottom_text;
	TextView edit_text;
	String keyword;
	/**
	 * Overwritten in onCreateView by the activity intent's "url" extra; when it equals "yes" the
	 * sync request adds push=yes.
	 */
	private String url = "2";
	RelativeLayout popularstoredatabody;
	LinearLayout popularstoredatabody_loading;
	/**
	 * Grid position of the store last opened from onItemClick, sent on as the "arg" extra.
	 */
	private int gridID = -1;
	public long starttime_screen;
	/**
	 * Rows shown in the grid, the "ADD" tile included; onItemClick indexes it by grid position.
	 */
	public ArrayList<CollectCategories> lstDate = new ArrayList<CollectCategories>();


	BrandItemAdapter brandItemAdapter;


	DbUtils db;
	FileCacheUtils memorycache = new FileCacheUtils();

	ArrayList<Coupon> purpalCoupons = new ArrayList<Coupon>();
	/**
	 * Stores parsed from the latest server reply, cached or live; when a user id is set,
	 * IninGrildview shows a copy of it instead of the rows the loader thread read.
	 */
	ArrayList<CollectCategories> lists = new ArrayList<CollectCategories>();
	/**
	 * Comma-joined ids from CollectCategories.getDeleteStores with the trailing comma removed,
	 * sent as delids.
	 */
	String delids = "";
	/**
	 * Saved stores as "dealID|outTimeDate" pairs joined by commas and sent as storeid; rows
	 * (12,"a") and (40,"b") give "12|a,40|b".
	 */
	String favoriteIdss = "";
	/**
	 * Set only by the sync button, so that showSyncResult reports that sync and not the one
	 * onResume starts.
	 */
	boolean sync_button = false;
	String Status;
	List<CollectCategories> dbModelss;
	List<CollectCategories> dbModels = null;
	@ViewInject(R.id.sync_layout)
	private LinearLayout sync_layout;
	/**
	 * Empty when no one is logged in; then the cached load and the server sync are skipped and the
	 * sync button opens the login screen.
	 */
	String userId ;
	TrakingUtils trakingUtils;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.homepage, container, false);
		ViewUtils.inject(this, view);
		starttime_screen = Utils.getCurrentData();
		url = getActivity().getIntent().getStringExtra("url");
		trakingUtils = new TrakingUtils(getActivity());
		gridView = (GridView) view.findViewById(R.id.brand_gridView);
		bottom_text = (TextView) view.findViewById(R.id.bottom_text);
		edit_text = (TextView) view.findViewById(R.id.edit_text);
		popularstoredatabody = (RelativeLayout) view.findViewById(R.id.popularstoredatabody);
		popularstoredatabody_loading = (LinearLayout) view.findViewById(R.id.popularstoredatabody_loading);
		// Reads the stored user id from the "username" preferences; "" means logged out.
		SharedPreferences sp_username = getActivity().getSharedPreferences("username", Context.MODE_APPEND);
		userId = sp_username.getString("userid", "");

		edit_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utils.startActivity(getActivity(), EditStoreActivity.class);
				if(com.cydanix.config.Config.trackingmodel!=null){
					trakingUtils.trackingEventAction(com.cydanix.config.Config.trackingmodel.me_SavedStore_edit);
				}
			}
		});
		// Grid and body stay hidden behind the loading view until HomeHandler delivers rows.
		popularstoredatabody.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		addLoadView();
		// Logged-out users get no cached load here; their first rows come from onResume, where
		// sysn_Stores falls back to loadData.
		if(!userId.equals("")){
			loadLocal();
		}

		canjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(com.cydanix.config.Config.trackingmodel!=null){
					trakingUtils.trackingEventAction(com.cydanix.config.Config.trackingmodel.me_SavedStore_sync);
				}
				if ("".equals(userId)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}else {
					// The flag is set before the request so that either callback can show the
					// result and bring the button back through showSyncResult.
					sync_button = true;
					sysn_Stores();
					canjia.setVisibility(View.GONE);
					bottom_text2.setText("Syncing with other devices \u2026");
				}
			}
		});
		return view;
	}
	@Override
	public void loadData() {
		super.loadData();
		// Rows are read on a new thread and reach the views only through HomeHandler.
		HomeStoreThead homeStoreThead = new HomeStoreThead();
		homeStoreThead.start();
	}
	public void sysn_loca_Stores(){
		HomeStoreThead homeStoreThead = new HomeStoreThead();
		homeStoreThead.start();
	}
	/**
	 * 同步数据
	 */
	public void sysn_Stores(){
		// Logged out, there is nothing to sync, so only the local rows are loaded.
		if(userId.equals("")){
			loadData();
		}else{
			try {
				db = DbUtils.create(this.getActivity());
				dbModels = db.findAll(com.lidroid.xutils.db.sqlite.Selector.from(CollectCategories.class));
				// Rebuilt from the table on every call so the request reflects stores saved or
				// removed since the last sync.
				favoriteIdss = "";
				if(dbModels != null && dbModels.size() > 0){
					for (CollectCategories mysaveStores : dbModels) {
						favoriteIdss = favoriteIdss + mysaveStores.dealID + "|" + mysaveStores.outTimeDate + ",";
					}
				}
				if(!favoriteIdss.equals("")){
					// Drops the single trailing comma left by the loop.
					if(favoriteIdss.substring(favoriteIdss.length() - 1, favoriteIdss.length()).equals(",")){
						favoriteIdss = favoriteIdss.substring(0, favoriteIdss.length() - 1);
					}
				}
				LogUtils.e("favoriteIdss:"+favoriteIdss);
				delids = CollectCategories.getDeleteStores(db);
				if(!delids.equals("")){
					if(delids.substring(delids.length() - 1, delids.length()).equals(",")){
						delids = delids.substring(0, delids.length() - 1);
					}
				}

				LogUtils.e("delids:"+delids);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// Form fields posted to the server; the reply is parsed as the full saved list under
			// servdata.data.
			RequestParams params = new RequestParams();
			LogUtils.e(""+ Config.SID);
			LogUtils.e(""+ Config.UID);
			LogUtils.e(""+ userId);
			params.addBodyParameter("sid", Config.SID);
			if("yes".equals(url)){
				params.addBodyParameter("push", "yes");
			}
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("delids", delids);//删除的商店id
			params.addBodyParameter("storeid", favoriteIdss);//添加的商店id
			final long starttime =  Utils.getCurrentData();
			String update_CouponsTest="https://partner.example/mobile/mobile_v18.php?action=syncsavedstores_v2&site=csus&&sid="+ Config.SID+"&uid="+ Config.UID+"&userid="+userId+"&delids="+delids+"&storeid="+favoriteIdss;
			LogUtils.e("update_CouponsTest:"+update_CouponsTest);
			HttpUtils http 				  = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://partner.example/mobile/mobile_v18.php?action=syncsavedstores_v2&site=csus&", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {

				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// The raw reply is cached under "mysavastore_u" before parsing, so loadLocal
					// reads it on the next view creation even if parsing below fails.
					memorycache.write(responseInfo.result, "mysavastore_u");
					// Reports the call with its start time, reply length, elapsed time and "1" for
					// success.
					trakingUtils.dataNetWorkLoad("syncsavedstores_v2", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"","1", "");
					boolean synced = false;
					try {
						JSONObject jsobj = new JSONObject(responseInfo.result).getJSONObject("servdata");
						JSONArray jsonArray = jsobj.getJSONArray("data");
						lists.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							CollectCategories collectCategories = new CollectCategories();
							collectCategories.dealID = jsonObject.optString("ID");
							collectCategories.title = jsonObject.optString("Name");
							collectCategories.noimage = jsonObject.optString("Logo");
							collectCategories.favorite = jsonObject.optString("favorite");	
							collectCategories.outTimeDate = jsonObject.optString("AddTime");
							lists.add(collectCategories);
						}
						// Keeps the local inIndex and outTime of each returned store, matched by
						// dealID, because the parsed reply sets neither.
						for (CollectCategories collectCategories : lists) {
							CollectCategories collectCategories2 = db.findById(CollectCategories.class, collectCategories.dealID);
							if(collectCategories2!=null){
								collectCategories.inIndex = collectCategories2.inIndex;
								collectCategories.outTime = collectCategories2.outTime;
							}
						}
						// Every local row is replaced by the server list; unlike loadLocal, no
						// coverage check is made here.
						dbModelss = db.findAll(com.lidroid.xutils.db.sqlite.Selector.from(CollectCategories.class));
						db.deleteAll(dbModelss);
						db.saveAll(lists);
						// Reached only when parsing and both database writes succeed; after any
						// exception synced stays false, yet the grid is still reloaded.
						synced = true;
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
					loadData();
					showSyncResult(synced);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Logs the failure with "0" and the error message, then still reloads local
					// rows so the grid leaves its loading state.
					trakingUtils.dataNetWorkLoad("syncsavedstores_v2", starttime+"", "", Utils.cutDiffer(starttime)+"","0", msg);
					loadData();
					showSyncResult(false);
				}
			});
		}
	}
	/** Shows the result of a sync that the sync button started. */
	private void showSyncResult(boolean ok) {
		// Syncs started by onResume leave the flag false and show nothing; clearing it means each
		// button press shows at most one result.
		if(!sync_button){
			return;
		}
		sync_button = false;
		Utils.showSyncResult(ok, bottom_image, bottom_text2, canjia);
	}
	@Override
	public String getPageName(){
		return "save_store";
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every return to the fragment syncs again, so when logged in the grid is rebuilt from
		// server data each time.
		sysn_Stores();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Position indexes lstDate, whose last entry is the "ADD" tile appended in IninGrildview.
		if(lstDate != null && lstDate.size() > 0){
			CollectCategories stores = lstDate.get(position);
			// The "ADD" tile opens the popular stores list with isaddstore set to "yes"; any other
			// tile opens that store's page.
			if(stores.title.equals("ADD")){
				if(com.cydanix.config.Config.trackingmodel!=null){
					trakingUtils.trackingEventAction(com.cydanix.config.Config.trackingmodel.me_SavedStore_AddStore);
				}
				com.cydanix.config.Config.isaddstore="yes";
				com.cydanix.config.Config.currentActivityName = getPageName();
				Intent it = new Intent(getActivity(),CategoryList.class);
				String data[] = new String[2];
				data[0]="popularstores";
				String str = "Our Most Popular Stores";
				data[1]=str;
				it.putExtra("data", data);
				startActivity(it);
			}else{		
				gridID = position;	
				StoreModel  storeModel = CollectCategories.changeCollectCategories(stores);
				Bundle bud=new Bundle();
				bud.putSerializable("data",storeModel);
				bud.putString("istag", "no");
				com.cydanix.config.Config.issave = "yes";
				LogUtils.e("#####4444######"+com.cydanix.config.Config.issave);
				Intent it=new Intent(getActivity(),NewMerchant.class);
				it.putExtras(bud);
				String arg=String.valueOf(gridID);				
				// The position is sent wrapped in brackets; position 3 gives "[3]".
				it.putExtra("arg", "["+arg+"]");
				it.putExtra("key","HO");
				it.putExtra("hometitle", lstDate.get(gridID).dealID);
				if(com.cydanix.config.Config.trackingmodel!=null){
					trakingUtils.trackingEventAction_Withid_Withname(com.cydanix.config.Config.trackingmodel.me_SavedStore_store,storeModel.ID,storeModel.Name);
				}
				startActivity(it);
			}
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		return true;
	}
	/**
	 * Built with no Looper argument, so it runs on the thread that created the fragment; it
	 * replaces lstDate with the queried rows, toggles the empty text and builds the grid.
	 */
	Handler HomeHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			lstDate = (ArrayList<CollectCategories>) msg.obj;
			loading.setVisibility(View.GONE);
			if(lstDate!=null&&lstDate.size()>0){
				bottom_text.setVisibility(View.GONE);
			}else{
				bottom_text.setVisibility(View.VISIBLE);
			}
			gridView.setVisibility(View.VISIBLE);
			IninGrildview();
		}
	};
	/**
	 * Reads all saved stores through CollectCategoriesControl away from the thread that owns the
	 * views.
	 */
	class HomeStoreThead extends Thread{

		@Override
		public void run() {
			CollectCategoriesControl collectCategoriesControl = new CollectCategoriesControl(getActivity());
			// The rows travel in the message and lstDate is assigned by the handler on its own thread.
			Message msg  = new Message();
			msg.obj = collectCategoriesControl.queryAll();
			HomeHandler.sendMessage(msg);
		}
	}
	/**
	 * Opens a coupon from purpalCoupons by position: seasonal "url" opens NoticeDetailsActivity
	 * with the coupon ID as its url, and every other value opens NewMerchant with a StoreModel
	 * built from the coupon's merchant fields.
	 */
	class  MOnItemClickListener implements
	AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int intPositon,
				long arg3) {
			StoreModel data = new StoreModel();
			Coupon coupon = purpalCoupons.get(intPositon);
			data.ID = coupon.MerchantID;
			data.Name = coupon.StoreName;
			data.Logo =coupon.Logo;
			Bundle bundle = new Bundle();
			bundle.putString("seasonal", coupon.seasonal);
			bundle.putSerializable("settop", coupon.ID);
			if(coupon.seasonal.equals("yes")){
				bundle.putSerializable("data", data);
				com.cydanix.config.Config.issave = "yes";
				LogUtils.e("#####22222######"+com.cydanix.config.Config.issave);
				Utils.startActivity(getActivity(), NewMerchant.class, bundle);
			}else{
				if(coupon.seasonal.equals("url")){
					bundle.putString("url", coupon.ID);
					Utils.startActivity(getActivity(), NoticeDetailsActivity.class, bundle);
				}else{
					bundle.putSerializable("data", data);
					com.cydanix.config.Config.issave = "yes";
					LogUtils.e("#####3333######"+com.cydanix.config.Config.issave);
					Utils.startActivity(getActivity(), NewMerchant.class, bundle);
				}
			}
		}
	}


	/**
	 * When logged in, lstDate is replaced by a copy of lists, so the grid shows the last parsed
	 * server reply rather than the rows the loader thread read; logged out, the queried rows are
	 * shown. Ends by reporting the screen load time.
	 */
	public void IninGrildview() {

		if(!"".equals(userId)){
			this.lstDate = new ArrayList<CollectCategories>(lists);
		}
		popularstoredatabody_loading.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		popularstoredatabody.setVisibility(View.VISIBLE);
		// The trailing "ADD" tile is appended to whichever list object is shown. When logged in
		// that object is a copy of lists, so lists itself never holds the tile.
		CollectCategories stores = new CollectCategories();
		// Filler values; only the title "ADD" is checked, in onItemClick.
		stores.dealID = "ID";
		stores.title = "ADD";
		stores.noimage = "http://www.baidu.com";
		stores.favorite = "ASDA";
		stores.outTimeDate = "SADA";
		lstDate.add(stores);
		brandItemAdapter = new BrandItemAdapter(
				getActivity(), lstDate, 0);
		gridView.setAdapter(brandItemAdapter);
		gridView.setOnItemClickListener(this);
		// Load time is measured from starttime_screen, which is set once in onCreateView.
		trakingUtils.onLoad(Utils.cutDiffer(starttime_screen), "ME");
		trakingUtils.pageChangeAndNetWorkLoad("0","0", com.cydanix.config.Config.currentActivityName, "ME", Utils.cutDiffer(starttime_screen), "");
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void addLoadView() {
		// Attaches the base class loading view inside popularstoredatabody_loading; loading is the
		// text view that HomeHandler hides.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}
	/**
	 * Returns true when every local row's dealID appears in cached, and also for a null or empty
	 * local list. With cached ids {1,2} and local {2,3} it returns false because 3 is missing, so
	 * loadLocal keeps the table as it is.
	 */
	private boolean coversRows(List<CollectCategories> cached, List<CollectCategories> local) {
		if(local == null){
			return true;
		}
		for (CollectCategories row : local) {
			boolean found = false;
			for (CollectCategories c : cached) {
				if(c.dealID.equals(row.dealID)){
					found = true;
					break;
				}
			}
			if(!found){
				return false;
			}
		}
		return true;
	}
	@Override
	public void loadLocal() {
		// Without a cached reply nothing happens here and the grid waits for the onResume sync.
		String json = memorycache.read("mysavastore_u");
		if(json != null && json.length() != 0){
			try {
				// The local table goes through the same merge as a sync success when the last server
				// reply holds every local row, so stores saved since then stay for the next sync.
				db = DbUtils.create(this.getActivity());
				// Builds favoriteIdss and delids the same way sysn_Stores does, in the shared
				// fields.
				dbModels = db.findAll(com.lidroid.xutils.db.sqlite.Selector.from(CollectCategories.class));
				favoriteIdss = "";
				if(dbModels != null && dbModels.size() > 0){
					for (CollectCategories mysaveStores : dbModels) {
						favoriteIdss = favoriteIdss + mysaveStores.dealID + "|" + mysaveStores.outTimeDate + ",";
					}
				}
				if(!favoriteIdss.equals("")){
					if(favoriteIdss.substring(favoriteIdss.length() - 1, favoriteIdss.length()).equals(",")){
						favoriteIdss = favoriteIdss.substring(0, favoriteIdss.length() - 1);
					}
				}
				LogUtils.e("favoriteIdss:"+favoriteIdss);
				delids = CollectCategories.getDeleteStores(db);
				if(!delids.equals("")){
					if(delids.substring(delids.length() - 1, delids.length()).equals(",")){
						delids = delids.substring(0, delids.length() - 1);
					}
				}
				LogUtils.e("delids:"+delids);
			} catch (DbException e) {
				e.printStackTrace();
			}
			try {
				JSONObject jsobj = new JSONObject(json).getJSONObject("servdata");
				JSONArray jsonArray = jsobj.getJSONArray("data");
				// Refills lists from the cached reply, so IninGrildview shows it even when the
				// table is kept.
				lists.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					CollectCategories collectCategories = new CollectCategories();
					collectCategories.dealID = jsonObject.optString("ID");
					collectCategories.title = jsonObject.optString("Name");
					collectCategories.noimage = jsonObject.optString("Logo");
					collectCategories.favorite = jsonObject.optString("favorite");	
					collectCategories.outTimeDate = jsonObject.optString("AddTime");
					lists.add(collectCategories);
				}
				for (CollectCategories collectCategories : lists) {
					CollectCategories collectCategories2 = db.findById(CollectCategories.class, collectCategories.dealID);
					if(collectCategories2!=null){
						collectCategories.inIndex = collectCategories2.inIndex;
						collectCategories.outTime = collectCategories2.outTime;
					}
				}
				dbModelss = db.findAll(com.lidroid.xutils.db.sqlite.Selector.from(CollectCategories.class));
				if(coversRows(lists, dbModelss)){
					db.deleteAll(dbModelss);
					db.saveAll(lists);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
			// Reached after either exception too, so the grid is still built from whatever lists
			// holds.
			loadData();
		}
	}
}
