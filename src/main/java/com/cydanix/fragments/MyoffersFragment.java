/*
 * Shows the user's saved coupons in two tabs, active and expired, and keeps them in step with a
 * server. Each resume calls sysn_coupons, which posts the stored coupon ids, their save times and
 * the pending deletions, replaces the local Coupon table with the server's three lists, and then
 * rebuilds the tab lists from the database through initData. currentList is the shared state that
 * the tab buttons, deletion and valView all read; it points at activelist, servdataList or outList
 * rather than holding its own copy. Deleting a coupon removes its row, tells the server and
 * records a pending deletion for the next sync.
 */
package com.cydanix.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cydanix.LoginActivity;
import com.cydanix.R;
import com.cydanix.adapter.SaveCouponAdpter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.net.NetDataContronl;
import com.cydanix.net.NetService;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.widget.sortview.ExpandTabView;
import com.cydanix.widget.sortview.ViewCenter;
import com.cydanix.widget.sortview.ViewLeft;
import com.cydanix.widget.sortview.ViewRight;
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
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the click handler does work; the item click handler is empty and long clicks return false,
 * so they are not consumed.
 */
public class MyoffersFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	@ViewInject(R.id.sync_layout)
	private LinearLayout sync_layout;
	@ViewInject(R.id.bottom_text2)
	private TextView bottom_text2;
	@ViewInject(R.id.bottom_image)
	private ImageView bottom_image;
	@ViewInject(R.id.canjia)
	private Button canjia;
	/**
	 * The three sort views are built in initView and put into mViewArray by initVaule, where
	 * getPositon looks them up by identity.
	 */
	private ExpandTabView expandTabView;
	private ViewLeft viewLeft;
	private ViewCenter viewMiddle;
	private ViewRight viewRight;
	
	@ViewInject(R.id.popularstoredatabody_loading)
	private LinearLayout popularstoredatabody_loading;

	ProgressDialog progressDialog;
	@ViewInject(R.id.save_listview)
	private ListView save_listview;
	SaveCouponAdpter merchantBaseAdpter;
	@ViewInject(R.id.college_text)
	protected TextView college_text;
	String userId;
	/**
	 * Set only by the sync button, so showSyncResult gives feedback for that one sync and not for
	 * the syncs that onResume starts.
	 */
	boolean sync_button = false;
	/**
	 * Removing from currentList also removes from whichever bucket list it currently points at.
	 */
	public List<Coupon> currentList;
	TrakingUtils trakingUtils;
	NetDataContronl netDataContronl;
	Button online_btn;
	Button instore_btn;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	public static boolean onenow = true; 
	/**
	 * Read from the host activity's intent; the value "yes" sets Config.issaveoffer and adds
	 * push=yes to the sync request.
	 */
	private String url = "";
	/**
	 * Picks the bucket that deleteCoupons also removes from; nothing in this class changes it from
	 * "Active".
	 */
	public String saved_type = "Active";
	public String coupon_type = "All offers";
	public String sort_type = "By popularity";
	protected DbUtils db;
	/**
	 * The sync request sends its values as a POST body to this address; the query-string form
	 * built in sysn_coupons is only logged.
	 */
	String update_Coupons = "https://partner.example/mobile/mobile_v18.php?action=syncsavedcoupons_v2&site=csus";
	public boolean isDelete = false;
	MenuItem item;
	ActionMode mMode;
	public String key;
	List<Coupon> outTimelist;
	public List<Coupon> activelist;
	public List<Coupon> willOutlist;
	public List<Coupon> outList;
	/**
	 * Holds the server's "servdata" list from the last parsed sync reply and stays null until one
	 * is parsed; a logged-in user's active tab shows it.
	 */
	public List<Coupon> servdataList;
	public String issaveoffer;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated before initView, which finds every child in it, and initView runs
		// before initVaule, which needs the three sort views.
		super.onCreateView(inflater, container, savedInstanceState);	
		view=inflater.inflate(R.layout.activity_save_coupon_sort, container, false);
		// The annotated fields are assigned again by initView from the inflated view.
		ViewUtils.inject(getActivity());
		Intent it=getActivity().getIntent();
		url = it.getStringExtra("url");
		issaveoffer = it.getStringExtra("issaveoffer");
		if("yes".equals(url)){
			Config.issaveoffer = "yes";
		}
		initView();
		initVaule();
		// This stored user name decides what the sync button does; sysn_coupons reads the "userid"
		// key from the same preferences instead.
		SharedPreferences sharedpreferences = getActivity().getSharedPreferences("username", Context.MODE_APPEND);
		userId = sharedpreferences.getString("userName", "");
		canjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Config.trackingmodel!= null){
					trakingUtils.trackingEventAction(Config.trackingmodel. me_SavedOffer_sync);
				}
				// With no stored user name the button opens the login screen instead of syncing.
				if("".equals(userId)){
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				}else{
					// Set before the sync starts so that showSyncResult, called when it ends,
					// reports the result.
					sync_button = true;
					sysn_coupons();
					canjia.setVisibility(View.GONE);
					bottom_text2.setText("Syncing with other devices …");
				}
			}
		});
		return view;
	}

	/**
	 * Styles the tabs with the active tab selected, so the screen opens on the active coupons.
	 */
	private void initView() {
		save_listview=(ListView) view.findViewById(R.id.save_listview);
		college_text=(TextView) view.findViewById(R.id.college_text);
		bottom_text2 = (TextView) view.findViewById(R.id.bottom_text2);
		sync_layout=(LinearLayout) view.findViewById(R.id.sync_layout);
		bottom_image=(ImageView) view.findViewById(R.id.bottom_image);
		canjia = (Button) view.findViewById(R.id.canjia);
		popularstoredatabody_loading=(LinearLayout) view.findViewById(R.id.popularstoredatabody_loading);
		

		// Must run after popularstoredatabody_loading is found, because addLoadView hands that
		// layout to the base class.
		addLoadView();
		
		online_btn =(Button) view.findViewById(R.id.online_btn);
		online_btn.setOnClickListener(this);
		instore_btn=(Button) view.findViewById(R.id.instroe_btn);
		instore_btn.setOnClickListener(this);
		
		online_btn.setBackgroundResource(R.drawable.tabbar_left);
		online_btn.setTextColor(Color.WHITE);
		instore_btn.setBackgroundResource(R.drawable.tabbar_right);
		instore_btn.setTextColor(getResources().getColor(R.color.tredning_select_color));
		viewLeft = new ViewLeft(getActivity());
		viewMiddle = new ViewCenter(getActivity());
		viewRight = new ViewRight(getActivity());
	}

	/**
	 * Creates the database handle and the network and tracking helpers that deletion and sync use.
	 */
	private void initVaule() {
		
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("Active");
		mTextArray.add("All offers");
		mTextArray.add("By popularity");
		db = DbUtils.create(this.getActivity());
		
		LogUtils.e(" BaseSaveCouponsFragment onCreateView");
		netDataContronl = new NetDataContronl(getActivity());
		trakingUtils = new TrakingUtils(getActivity());
	}
	/**
	 * Asks for confirmation; only the "Yes" button deletes, and "No" just closes the dialog.
	 */
	protected void clearExpired() {
		AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
		 builder.setMessage("Do you really want to remove all expired coupons?");
		 
		 builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		 
		 builder.setPositiveButton("Yes，remove it", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAllExpired();
			}
		});
		 
		 builder.create().show();
	}
	/**
	 * Passing isClear as true stops deleteCoupons from removing each coupon from outList; the
	 * whole list is emptied after the loop and valView redraws.
	 */
	public void deleteAllExpired(){
		for(Coupon cc:outList){
			deleteCoupons(cc.ID,true);
		}
		outList.clear();
		valView();
	}
	/**
	 * The position argument is a coupon ID; when several entries in currentList match, the last
	 * one is used, and an ID not in currentList changes nothing.
	 */
	public void deleteCoupons(String position,boolean isClear) {
		
		LogUtils.e("position:" + position);
		Coupon cl= null;
		boolean isHavedata = false;
		for(Coupon collectCoupons:currentList){
			if(collectCoupons.ID.equals(position)){
				isHavedata=true;
				cl = collectCoupons;
			}
		}
		if(isHavedata){
			// If the row delete throws, the server call and the pending-deletion record are
			// skipped, but the coupon is still dropped from the lists in memory.
			try {
				db.delete(cl);
				netDataContronl.saveOrDelete(cl.ID, "coupon", "delete", null);
				CollectCoupons.insertDelete(cl.ID,db);
				
			} catch (DbException e) {
				e.printStackTrace();
			}
			currentList.remove(cl);
			Log.i("", "dataChange:dataChange");
			// The coupon is also removed from the bucket named by saved_type, because currentList
			// may point at a different list.
			if(saved_type.equals("Active")){
				activelist.remove(cl);
			}else if(saved_type.equals("Expire Soon")){
				willOutlist.remove(cl);
			}else if(saved_type.equals("Expired")){
				if(!isClear){
					outList.remove(cl);
				}
			}
			if(currentList.size()<=0){
				college_text.setVisibility(View.VISIBLE);
				college_text.setText("No offers.");
			}
		}
		
	}
	/**
	 * Contextual action bar for picking several coupons; its delete item removes every coupon
	 * marked true in the adapter's selection map.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		// Called when the action mode is created
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items 
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.edit_save_coupon_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(
				com.actionbarsherlock.view.ActionMode actionmode, Menu menu) {
			// Returning false tells the action mode that the menu did not change.
			return false;
		}
 
		// Called when a context menu item is selected 
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.delete_action:
					SaveCouponTabFragment.hasLongClick = false;
                    if (null != merchantBaseAdpter) {
                    	  // Read as a map from coupon ID to a selected flag, as the casts below
                    	  // show.
                    	  Map maps = merchantBaseAdpter.hashMap;
                        
						Iterator iter = maps.entrySet().iterator();
                          
						while (iter.hasNext()) {
							Map.Entry entry = (Map.Entry) iter.next();
									String key = (String) entry.getKey();

									boolean val = (Boolean) entry.getValue();
									if (val) {
										deleteCoupons(key,false);
									}
						}
						// Ends the action mode if mMode is set, which calls onDestroyActionMode to
						// clear the selection.
						if(mMode != null){
							mMode.finish();
						}
					}
					return true;
				default:
					break;
			}
			// Items other than delete also report the click as handled.
			return true;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clears the selection map and redraws, so no coupon stays marked after the bar
			// closes.
			SaveCouponTabFragment.hasLongClick = false;
			if (null != merchantBaseAdpter) {
				merchantBaseAdpter.hashMap.clear();
				merchantBaseAdpter.notifyDataSetChanged();
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	/**
	 * The adapter is created once with currentList; later calls pass the new list to setData and
	 * redraw.
	 */
	public void initListView() {
		LogUtils.e("//////=====initsaveview====");
		if (null == merchantBaseAdpter) {
			save_listview.setVisibility(View.VISIBLE);
			LogUtils.e("//////=====initsaveview====" + currentList.size());
			merchantBaseAdpter = new SaveCouponAdpter(getActivity(),
					currentList, save_listview, true,"mysave",false);
			// The index is set only when the adapter is first created, and the flag is reset to
			// "no" so later openings do not repeat it.
			if(Config.issaveoffer.equals("yes")){
				merchantBaseAdpter.index = 0;
			}
			save_listview.setAdapter(merchantBaseAdpter);
			Config.issaveoffer="no";
		} else {
			save_listview.setVisibility(View.VISIBLE);
			merchantBaseAdpter.setData(currentList);
			merchantBaseAdpter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		return false;
	}
	/**
	 * Reads every stored coupon and sorts it into the three bucket lists, then chooses currentList
	 * and redraws.
	 */
	public void initData() {
	
		save_listview.setVisibility(View.VISIBLE);
		Utils.getCurrentData();
		try {
			outTimelist = db.findAll(Selector
							.from(Coupon.class));
			
			// New list objects are made on every call, so references to the old lists held
			// elsewhere no longer change with these.
			outList = new ArrayList<Coupon>();
			willOutlist = new ArrayList<Coupon>();
			activelist = new ArrayList<Coupon>();

			if (null != outTimelist && outTimelist.size() > 0) {
				LogUtils.e("11111:"+outTimelist.size());
				for (int i = 0; i < outTimelist.size(); i++) {
					Coupon collectCoupons = (Coupon) outTimelist.get(i);
					LogUtils.e("collectCoupons ExpireTime"+collectCoupons.StoreName+collectCoupons.ID+collectCoupons.MerchantID);
					// Rows with an empty or null Title or StoreName go into no bucket.
					if(collectCoupons.Title!=null&&collectCoupons.StoreName!=null&&!"".equals(collectCoupons.Title)&&!"".equals(collectCoupons.StoreName)){
						// This expiry value counts as having no end date, so the coupon is active.
						if(collectCoupons.ExpireTime.equals("0000-00-00 00:00:00")){
							activelist.add(collectCoupons);
						}else{
							// A "will" coupon lands in both activelist and willOutlist; an "out"
							// coupon goes only to outList and is marked with outTime "true".
							String distance = Utils.getDistance(collectCoupons.ExpireTime,collectCoupons.StartTime);
							LogUtils.e("distance"+distance);
							if(distance.equals("active")||distance.equals("will")){
								activelist.add(collectCoupons);
							}
							if(distance.equals("out")){
								collectCoupons.outTime = "true";
								
								outList.add(collectCoupons);
							}
							if(distance.equals("will")){
								
								willOutlist.add(collectCoupons);
							}
						}
					}
					
					// Chosen inside the loop, so with no stored rows currentList keeps what it
					// pointed to before; a logged-in user gets servdataList, which is null until a
					// sync reply is parsed.
					if("".equals(userId)){
						currentList = activelist;
					}else{
						currentList = servdataList;
					}
				}
			}
			
			dataChange();
		
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void dataChange() {
		valView();
	
	}

	/**
	 * A null or empty currentList hides the list and shows "No offers." in its place.
	 */
	private void valView() {
		if (null != currentList && currentList.size() > 0) {
			initListView();
			college_text.setVisibility(View.GONE);
		} else {
			save_listview.setVisibility(View.GONE);
			college_text.setVisibility(View.VISIBLE);
			college_text.setText("No offers.");
		}
	
	}

	@Override
	public void onClick(View arg0) {
		// The online button shows the active coupons and the in-store button shows the expired
		// ones.
		switch (arg0.getId()) {
		case R.id.online_btn:
			if(Config.trackingmodel!=null){
				trakingUtils.tracingingEventAction_Withid(Config.trackingmodel. me_SavedOffer_tab, "active");
			}
			
			online_btn.setBackgroundResource(R.drawable.tabbar_left);
			instore_btn.setBackgroundResource(R.drawable.tabbar_right);
			
			online_btn.setTextColor(Color.WHITE);
			instore_btn.setTextColor(getResources().getColor(
					R.color.tredning_select_color));
			// Read again on each click, so a login made after onCreateView is taken into account.
			String userId = getActivity().getSharedPreferences("username",
					Context.MODE_APPEND).getString("userName", "");
			if ("".equals(userId)) {
				currentList = activelist;
			} else {
				currentList = servdataList;
			}

			valView();
			break;
		case R.id.instroe_btn:
			if(Config.trackingmodel!=null){
				trakingUtils.tracingingEventAction_Withid(Config.trackingmodel. me_SavedOffer_tab, "expired");
			}
			
			online_btn.setBackgroundResource(R.drawable.tabbar_left2);
			instore_btn.setBackgroundResource(R.drawable.tabbar_right1);
			
			online_btn.setTextColor(getResources().getColor(
					R.color.tredning_select_color));
			instore_btn.setTextColor(Color.WHITE);
			
			
			// The expired tab always shows outList, whether or not the user is logged in.
			currentList = outList;
			valView();
			
			break;
		}
	}
	/**
	 * Compares by identity and returns -1 for a view not in mViewArray.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	public void onBackPressed() {
		getActivity().finish();
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void addLoadView() {
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void loadLocal() {
		
	}
	/**
	 * Shows the loading view and hides the list before deciding whether a sync is possible.
	 */
	public void sysn_coupons() {
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		save_listview.setVisibility(View.GONE);
		Utils.getCurrentData();
		SharedPreferences sharedpreference = getActivity().getSharedPreferences(
				"username", Context.MODE_APPEND);
		// This "userid" value, not the user name, decides whether a request is sent.
		final String userId = sharedpreference.getString("userid", "");
		if(!userId.equals("")){
			// Starts the base class's loading state, which loadSuccess ends in each branch below.
			super.loadData();
			List<Coupon> dbModels = null;
			try {
				db = DbUtils.create(getActivity());
				dbModels = db.findAll(Selector.from(Coupon.class));
			} catch (DbException e1) {
				e1.printStackTrace();
			}
			ArrayList<Coupon> list = (ArrayList<Coupon>) dbModels;
			String listId = "";
			// Starts from the deletions recorded by deleteCoupons, passed through withoutDelete
			// once for each coupon still stored.
			String delids = CollectCoupons.getDeleteCoupons(db);

			String coupons_time = "";
			if (list != null) {
				for (Coupon collectCoupons : list) {
					delids = CollectCoupons.withoutDelete(delids, collectCoupons.ID);
					
					// The comma is left off only for the element equal to the last one; two
					// coupons with IDs 3 and 9 and times t1 and t2 give "3|t1,9|t2".
					if(list.get(list.size()-1).equals(collectCoupons)){
						listId += collectCoupons.ID + "|" + collectCoupons.outTimeDate;
						
					}else{
						listId += collectCoupons.ID + "|" +collectCoupons.outTimeDate+",";

					}
				}
			}
			LogUtils.e("listId:" + listId);
			LogUtils.e("coupons_time:" + coupons_time );
			
			// With delids "5,7" the result is "5,7". With ",7" the first entry is empty, so the
			// result is "7".
			String[] deliesarr = delids.split(",");
			String usedelids = "";
			// Collects ids, skipping empty entries
			for(int j =0;j<deliesarr.length;j++){
				// An empty delids splits into one empty entry, so usedelids stays empty.
				if(deliesarr[j].equals("")){
					continue;
				}
				// split drops trailing empty strings, so whenever any entry is non-empty the last
				// one is too, and no trailing comma is left.
				if(j==deliesarr.length-1){
					usedelids += deliesarr[j];
				}else{
					usedelids += deliesarr[j]+",";
				}
			}
			delids = usedelids;
			RequestParams params = new RequestParams();
			
			if("yes".equals(url)){
				params.addBodyParameter("push", "yes");
			}
			params.addBodyParameter("sid", Config.SID);
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("savedids", listId);
			params.addBodyParameter("delids", delids);
			String update_CouponsTest = update_Coupons + "&sid="+Config.SID+ "&uid="+Config.UID+"&userid=" + userId + "&savedids="
					+ listId + "&delids=" + delids;
			LogUtils.e("update_CouponsTest:" + update_CouponsTest);
			// Start time used below to report how long the request took.
			final long currTime = Utils.getCurrentData();
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					update_Coupons,
					params, 
					new RequestCallBack<String>(){

						@Override
						public void onStart() {
							
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Records the call name, start time, reply length, elapsed time and
							// "1" for a reply received.
							trakingUtils.dataNetWorkLoad("syncsavedcoupons_v2", currTime+"", responseInfo.result.length()+"", Utils.cutDiffer(currTime)+"", "1", "");
							String result = responseInfo.result;
							// Apostrophes in the reply are replaced with a typographic quote
							// before the JSON is parsed.
							result = result.replaceAll("'", "‘");
							boolean synced = false;
							try {
								JSONObject obj = new JSONObject(
										result);
								// A reply missing any of the three arrays throws JSONException,
								// which skips storage, so synced stays false and the pending
								// deletions are kept.
								JSONArray servdata = obj.getJSONArray("servdata");
								LogUtils.e("servdata: length" + servdata.length());
								LogUtils.e("servdata:" + servdata.toString());
								NetService net = new NetService();
								servdataList = net.sysn_coupons(servdata.toString());
								
								JSONArray expiredata = obj
										.getJSONArray("expiredata");
								List<Coupon> expiredataList = net.sysn_coupons(expiredata
										.toString());
								LogUtils.e("expiredataList:"+expiredataList.size());
								JSONArray willexpiredata = obj
										.getJSONArray("willexpiredata");
								List<Coupon> willexpiredataList = net.sysn_coupons(willexpiredata
										.toString());
								LogUtils.e("willexpiredataList:"+willexpiredataList.size());
								List<Coupon> collectCouponsList = new ArrayList<Coupon>();
								try {
									 // Every local row is deleted and replaced with the server's
									 // three lists together.
									 List<Coupon> dbModels = db.findAll(Selector.from(Coupon.class));
									 db.deleteAll(dbModels);
									 collectCouponsList.addAll(servdataList);
									 collectCouponsList.addAll(expiredataList);
									 collectCouponsList.addAll(willexpiredataList);
									 List<Coupon> hashSet = new ArrayList<Coupon>();
									 for(Coupon cc:collectCouponsList){
										 LogUtils.e("DealID:"+cc.ID);
										 // Entries missing ID, MerchantID or StoreName are not
										 // stored.
										 if(cc.ID!=null&&cc.MerchantID!=null&&cc.StoreName!=null){
											 hashSet.add(cc);
										 }
									 }
									 for (Coupon coupon : hashSet) {
										 // The save time recorded here is what the next sync sends
										 // after each ID in savedids.
										 coupon.outTimeDate = (System.currentTimeMillis()+"").trim();
							            db.save(coupon);
									 }
									 synced = true;
								} catch (DbException e) {
									e.printStackTrace();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LogUtils.e(e.getMessage()+"");
							}
							// The pending deletions are cleared only once the reply was stored.
							if(synced){
								CollectCoupons.clearDeleteCoupons(db);
							}
							// The lists are rebuilt from the database even after a parse failure,
							// so the screen shows whatever rows are stored.
							initData();
							loadSuccess();
							popularstoredatabody_loading.setVisibility(View.GONE);
							save_listview.setVisibility(View.VISIBLE);
							showSyncResult(synced);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a network failure the database is unchanged and the lists are
							// rebuilt from the existing rows.
							initData();
							loadSuccess();
							// Reports "0" and the error message in place of the success flag and
							// reply length.
							trakingUtils.dataNetWorkLoad("syncsavedcoupons_v2", currTime+"", "", Utils.cutDiffer(currTime)+"", "0",msg);
							popularstoredatabody_loading.setVisibility(View.GONE);
							showSyncResult(false);
						}
						
					});
		}else{
			// With no stored "userid" nothing is sent: the sync bar is hidden and the list is
			// built from local rows.
			loadSuccess();
			sync_layout.setVisibility(View.GONE);
			popularstoredatabody_loading.setVisibility(View.GONE);
			save_listview.setVisibility(View.VISIBLE);
			initData();
			showSyncResult(false);
		}
	}

	/** Shows the result of a sync that the sync button started. */
	private void showSyncResult(boolean ok) {
		if(!sync_button){
			return;
		}
		// Cleared before showing, so later syncs started by onResume give no feedback.
		sync_button = false;
		Utils.showSyncResult(ok, bottom_image, bottom_text2, canjia);
	}

	@Override
	public String getPageName() {
		return "saveoffer";
	}
	@Override
	public void onResume() {
		super.onResume();
		// Each resume runs a full sync, and the list is first filled here, because onCreateView
		// loads no data.
		sysn_coupons();
	}
}
