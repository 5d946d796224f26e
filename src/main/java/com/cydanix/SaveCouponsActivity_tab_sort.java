/*
 * Shows the user's saved coupons in two tabs, active and expired, built from a local `Coupon`
 * table, and keeps that table in step with a server. `sysn_coupons` sends the locally saved IDs
 * and the pending deletions, replaces the table with the server's reply, then calls `initData`.
 * `initData` splits the rows into lists, and `valView` shows whichever list `currentList` points
 * at. A contextual action mode marks rows in the adapter's `hashMap`, and `deleteCoupons` removes
 * them from the database, the server, the lists and `currentList`. `currentList` is the shared
 * state: the tab buttons, `initData`, `deleteAllExpired` and `deleteCoupons` all reassign or read
 * it.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cydanix.adapter.SaveCouponAdpter;
import com.cydanix.base.BaseFragmentActivity;
import com.cydanix.config.Config;
import com.cydanix.fragments.SaveCouponTabFragment;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.net.NetDataContronl;
import com.cydanix.net.NetService;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrackingNetwork;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.tracking.TrackingUid;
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

public class SaveCouponsActivity_tab_sort extends BaseFragmentActivity
		implements View.OnClickListener {
	@ViewInject(R.id.popularstoredatabody_loading)
	private LinearLayout popularstoredatabody_loading;
	@ViewInject(R.id.save_listview)
	private ListView save_listview;
	private RelativeLayout barbody;
	@ViewInject(R.id.college_text)
	protected TextView college_text;
	private ViewLeft viewLeft;
	private ViewCenter viewMiddle;
	private ViewRight viewRight;
	SaveCouponAdpter merchantBaseAdpter;
	/**
	 * Every row read from the `Coupon` table by `initData`, before it is split into the tab lists.
	 */
	List<Coupon> outTimelist;
	/**
	 * Coupons with no expiry date, or that `Utils.getDistance` rates "active" or "will"; the
	 * "will" ones are also in `willOutlist`.
	 */
	public List<Coupon> activelist;
	public List<Coupon> willOutlist;
	/**
	 * Coupons rated "out"; shown when the expired tab is selected.
	 */
	public List<Coupon> outList;
	public String key;
	protected DbUtils db;

	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ExpandTabView expandTabView;
	@ViewInject(R.id.sync_layout)
	private LinearLayout sync_layout;

	@ViewInject(R.id.bottom_image)
	private ImageView bottom_image;
	@ViewInject(R.id.canjia)
	private Button canjia;
	/**
	 * Points at `activelist` or `outList` itself, not a copy, so a removal through it also changes
	 * that list.
	 */
	public List<Coupon> currentList;
	@ViewInject(R.id.bottom_text2)
	private TextView bottom_text2;
	private String url = "";
	/**
	 * Chooses which tab list `deleteCoupons` and `removeFromSavedTab` also remove from; each
	 * compares it against fixed tab names.
	 */
	public String saved_type = "Active";
	public String coupon_type = "All offers";
	public String sort_type = "By popularity";
	TrakingUtils trakingUtils;

	String userId;
	/**
	 * Set when the sync button or `onRestart` starts a sync, so that `showSyncResult` reports the
	 * outcome; automatic syncs leave it false.
	 */
	boolean sync_button = false;
	public String issaveoffer;
	NetDataContronl netDataContronl;
	public boolean isDelete = false;
	MenuItem item;
	ProgressDialog progressDialog;

	/**
	 * `initView` must run before `initVaule`, and `initVaule` before the tracking calls, because
	 * `initVaule` creates `trakingUtils`. It also creates the `db` that `initData` uses when no
	 * user is logged in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_coupon_sort);
		ViewUtils.inject(this);

		Intent it = getIntent();
		url = it.getStringExtra("url");
		issaveoffer = it.getStringExtra("issaveoffer");
		// `messg` is static, so the value outlives this instance; `onOptionsItemSelected` reads it
		// to pick where Home goes.
		messg = it.getStringExtra("messga");
		// A `url` extra of "yes" makes the first adapter built in `initListView` start with index
		// 0. `sysn_coupons` also adds a push parameter to the request.
		if ("yes".equals(url)) {
			Config.issaveoffer = "yes";
		}
		initView();
		initVaule();
		if ("yes".equals(messg)) {
			TrackingNetwork tracing = new TrackingNetwork(this);
			tracing.confirmmsgopen(
					com.cydanix.config.Config.titlee,
					com.cydanix.config.Config.tid);

			TrackingUid trackingUid = new TrackingUid(this);
			// The stored user id is Base64-decoded and passed as the device id of the open event
			// below.
			byte[] result = Base64.decode(trackingUid.getuserid(),
					Base64.DEFAULT);
			String res = new String(result);
			trakingUtils.trackingpushopen(
					com.cydanix.config.Config.tid, "savecoupon", TrackingUid
							.getCurrentDate());

			trakingUtils.trackingdeviceopen(res, "push_screen", "0",
					TrackingUid.getCurrentDate());
			Log.e("cccc", "cccccc");

			trakingUtils
					.pushEvent("push_saveCoupons", "push_saveCoupons",
							com.cydanix.config.Config.tid);

			tracing.pushTracking1();
		}
		trakingUtils.pageChangeAndNetWorkLoad("0", "0", "me",
				"me_SavedOffer", 0L, "");
		// The sync starts before `userId` is read. `sysn_coupons` checks its own "userid"
		// preference, while `userId` here only decides what the button does.
		sysn_coupons();

		userId = getSharedPreferences("username",
				MODE_APPEND).getString("userName", "");

		canjia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.trackingmodel != null) {
					trakingUtils
							.trackingEventAction(Config.trackingmodel.me_SavedOffer_sync);
				}
				// An empty user name sends the user to the login screen. Otherwise a flagged sync
				// starts, and its result is shown by `showSyncResult`.
				if ("".equals(userId)) {
					Intent intent = new Intent(SaveCouponsActivity_tab_sort.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					sync_button = true;
					sysn_coupons();
					// The button stays hidden during the sync; `showSyncResult` hands it to
					// `Utils.showSyncResult` with the outcome.
					canjia.setVisibility(View.GONE);
					bottom_text2.setText("Syncing with other devices …");
				}
			}
		});

	}

	/**
	 * `addLoadView` comes first because it gives the loading layout to the base class. The buttons
	 * start styled with the active tab selected, matching `currentList` being set to `activelist`
	 * by `initData`.
	 */
	private void initView() {
		addLoadView();
		barbody = (RelativeLayout) findViewById(R.id.barbody);
		online_btn = (Button) findViewById(R.id.online_btn);
		online_btn.setOnClickListener(this);
		instore_btn = (Button) findViewById(R.id.instroe_btn);
		instore_btn.setOnClickListener(this);
		online_btn.setBackgroundResource(R.drawable.tabbar_left);
		online_btn.setTextColor(Color.WHITE);
		instore_btn.setBackgroundResource(R.drawable.tabbar_right);
		instore_btn.setTextColor(getResources().getColor(
				R.color.tredning_select_color));

		viewLeft = new ViewLeft(this);
		viewMiddle = new ViewCenter(this);
		viewRight = new ViewRight(this);

		ActionBar actionBar = getSupportActionBar();
		LogUtils.i("actionBar:" + actionBar);
		actionBar.setIcon(R.drawable.back_arrow);
		actionBar.setTitle(" Saved Offers");
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// When opened from a push message, Home starts `MainActivity` before finishing rather than
		// only finishing.
		case android.R.id.home:
			if ("yes".equals(messg)) {
				Intent intent = new Intent();
				intent.setClass(SaveCouponsActivity_tab_sort.this, MainActivity.class);
				startActivity(intent);
				SaveCouponsActivity_tab_sort.this.finish();
			} else {
				finish();
			}
			return true;

		// Any other item also closes the screen.
		default:
			finish();
			return true;
		}
	}

	private void initVaule() {
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("Active");
		mTextArray.add("All offers");
		mTextArray.add("By popularity");

		// Created here so `initData` has a database even when `sysn_coupons` skips the network
		// branch, which makes its own.
		db = DbUtils.create(SaveCouponsActivity_tab_sort.this);
		LogUtils.e(" BaseSaveCouponsFragment onCreateView");
		netDataContronl = new NetDataContronl(this);
		trakingUtils = new TrakingUtils(this);
	}

	/**
	 * A position of -1 starts the action mode with nothing checked. Otherwise the coupon at that
	 * index of `currentList` is marked by its ID in the adapter's `hashMap`. The static
	 * `hasLongClick` flag stays set until the mode is destroyed or a delete runs.
	 */
	public void showDeleteAction(int position) {
		// Start the contextual action bar with mActionModeCallback

		mMode = startActionMode(mActionModeCallback);
		if (merchantBaseAdpter != null) {
			merchantBaseAdpter.index = -1;
			if(position != -1){
				merchantBaseAdpter.hashMap.put(currentList.get(position).ID, true);
				
			}
			merchantBaseAdpter.notifyDataSetChanged();
		}

		SaveCouponTabFragment.hasLongClick = true;
	}

	ActionMode mMode;

	public static String messg = "2";

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Drives the delete action mode. Checked coupons live in the adapter's `hashMap`, keyed by
	 * coupon ID.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.edit_save_coupon_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Leaving the mode by any route clears every check and redraws the rows.
			SaveCouponTabFragment.hasLongClick = false;
			if (merchantBaseAdpter != null) {
				merchantBaseAdpter.hashMap.clear();
				merchantBaseAdpter.notifyDataSetChanged();
			}
		}

		// Called when a contextual menu item is clicked
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			Iterator iter;

			switch (item.getItemId()) {
			case R.id.delete_action:
				SaveCouponTabFragment.hasLongClick = false;
				if (merchantBaseAdpter != null) {
					// delete every coupon checked in the adapter
					Map map = merchantBaseAdpter.hashMap;
					iter = map.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						String key = (String) entry.getKey();
						boolean val = (Boolean) entry.getValue();
						if (val) {
							deleteCoupons(key, false);
						}
					}

					// Finishing the mode calls `onDestroyActionMode`, which clears the map and
					// refreshes the adapter.
					if (mMode != null) {
						mMode.finish();
					}
				}
				return true;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Asks first; only the Yes button calls `deleteAllExpired`.
	 */
	protected void clearExpired() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Do you really want to remove all expired coupons?");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setPositiveButton("Yes，remove it",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteAllExpired();
					}
				});
		builder.create().show();
	}

	public void deleteAllExpired() {
		// `deleteCoupons` looks coupons up in `currentList`, so it is pointed at `outList` for the
		// loop and restored afterwards.
		List<Coupon> previousList = currentList;
		currentList = outList;
		// The loop walks a copy because each `deleteCoupons` call removes from `outList` through
		// `currentList`. For example, `outList` [A, B] becomes [B] after A and [] after B, while
		// the copy still yields both.
		for (Coupon coupon : new ArrayList<Coupon>(outList)) {
			// `isClear` true skips the `outList` removal in the Expired branch, since
			// `currentList` already removed the coupon.
			deleteCoupons(coupon.ID, true);
		}
		outList.clear();
		currentList = previousList;
		// Redraws with the restored list, or shows "No offers." when it is empty.
		valView();
	}

	/**
	 * Finds the coupon by a linear scan of `currentList`, keeping the last match if IDs repeat; an
	 * ID that is not found changes nothing. The database delete, the server request and the
	 * pending-delete record share one try. If the database throws, the later calls are skipped,
	 * but the coupon still leaves the lists.
	 */
	public void deleteCoupons(String id, boolean isClear) {
		LogUtils.e("position:" + id);
		Coupon coupon = null;
		for (Coupon collectCoupons : currentList) {
			if (collectCoupons.ID.equals(id)) {
				coupon = collectCoupons;
			}
		}
		if (coupon != null) {
			try {
				db.delete(coupon);
				netDataContronl.saveOrDelete(coupon.ID, "coupon",
						"delete", null);
				// Recording the ID lets the next `sysn_coupons` send it in `delids`, so the server
				// drops it too.
				CollectCoupons.insertDelete(coupon.ID, db);
			} catch (DbException e) {
				e.printStackTrace();
			}
			currentList.remove(coupon);
			Log.i("", "dataChange:dataChange");

			if (saved_type.equals("Active")) {
				activelist.remove(coupon);
			} else if (saved_type.equals("Expire Soon")) {
				willOutlist.remove(coupon);
			} else if (saved_type.equals("Expired")) {
				if (!isClear) {
					outList.remove(coupon);
				}
			}

			// Only the empty-text view is updated here; the list view is not hidden or refreshed
			// by this method.
			if (currentList.size() <= 0) {
				college_text.setVisibility(View.VISIBLE);
				college_text.setText("No offers.");
			}

		}
	}

	/** Takes a coupon out of the list of the saved tab named by saved_type; another value removes nothing. */
	public void removeFromSavedTab(Coupon coupon) {
		if (saved_type.equals("Active")) {
			activelist.remove(coupon);
		} else if (saved_type.equals("About to Expire")) {
			willOutlist.remove(coupon);
		} else if (saved_type.equals("Expired")) {
			outList.remove(coupon);
		}
	}

	/**
	 * The first call creates the adapter over `currentList`; later calls hand it the current list
	 * and redraw.
	 */
	public void initListView() {
		LogUtils.e("//////=====initsaveview====");
		if (merchantBaseAdpter == null) {
			save_listview.setVisibility(View.VISIBLE);
			LogUtils.e("//////=====initsaveview====" + currentList.size());
			merchantBaseAdpter = new SaveCouponAdpter(this, currentList,
					save_listview, true, "mysave", false);
			// The index-0 start applies only to the first adapter after a push open, and the flag
			// is reset so later screens do not repeat it.
			if (Config.issaveoffer.equals("yes")) {
				merchantBaseAdpter.index = 0;
			}
			save_listview.setAdapter(merchantBaseAdpter);
			Config.issaveoffer = "no";
		} else {
			save_listview.setVisibility(View.VISIBLE);
			merchantBaseAdpter.setData(currentList);
			merchantBaseAdpter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds all three lists from the database and points `currentList` at the tab that was
	 * showing.
	 */
	public void initData() {
		save_listview.setVisibility(View.VISIBLE);
		Utils.getCurrentData();
		try {
			outTimelist = db.findAll(Selector.from(Coupon.class));
			// Taken before `outList` is replaced, since afterwards the old reference no longer
			// matches the new list.
			boolean expiredShown = outList != null && currentList == outList;
			outList = new ArrayList<Coupon>();
			willOutlist = new ArrayList<Coupon>();

			activelist = new ArrayList<Coupon>();

			if (outTimelist != null && outTimelist.size() > 0) {
				LogUtils.e("11111:" + outTimelist.size());
				for (int i = 0; i < outTimelist.size(); i++) {
					Coupon collectCoupons = outTimelist.get(i);
					LogUtils.e("collectCoupons ExpireTime"
							+ collectCoupons.StoreName + collectCoupons.ID
							+ collectCoupons.MerchantID);
					// Rows with a missing or empty title or store name are left out of every list.
					if (collectCoupons.Title != null
							&& collectCoupons.StoreName != null
							&& !"".equals(collectCoupons.Title)
							&& !"".equals(collectCoupons.StoreName)) {
						// An all-zero expiry marks a coupon with no end date.
						if (collectCoupons.ExpireTime.equals("0000-00-00 00:00:00")) {
							// no expiry date: always active
							activelist.add(collectCoupons);
						} else {
							String distance = Utils.getDistance(
									collectCoupons.ExpireTime,
									collectCoupons.StartTime);

							LogUtils.e("distance" + distance);
							// A coupon rated "will" lands in both `activelist` and `willOutlist`;
							// any rating other than the three names lands in no list.
							if (distance.equals("active")
									|| distance.equals("will")) {
								activelist.add(collectCoupons);
							}
							if (distance.equals("out")) {
								// Flags the coupon as expired for the adapter.
								collectCoupons.outTime = "true";
								outList.add(collectCoupons);
							}
							if (distance.equals("will")) {
								willOutlist.add(collectCoupons);
							}
						}
					}
					Log.e("dddd", "dddd1:" + outList);
					Log.e("dddd", "dddd2:" + willOutlist);
					Log.e("dddd", "dddd3:" + activelist);
					Log.e("dddd", "dddd4:" + outTimelist);

				}
			}
			// currentList follows the selected tab, whether or not the table has rows.
			currentList = expiredShown ? outList : activelist;

			// Redraws through `valView`.
			dataChange();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void dataChange() {
		valView();
	}

	private void valView() {
		// A non-empty list fills or refreshes the adapter. An empty or null one hides the list and
		// shows "No offers.".
		if (currentList != null && currentList.size() > 0) {
			initListView();
			college_text.setVisibility(View.GONE);
		} else {
			save_listview.setVisibility(View.GONE);
			college_text.setVisibility(View.VISIBLE);
			college_text.setText("No offers.");
		}
	}

	Button online_btn;
	Button instore_btn;

	/**
	 * `online_btn` is the active tab and `instroe_btn` the expired tab. Each swaps the two button
	 * styles, points `currentList` at its list and redraws.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.online_btn:
			if (Config.trackingmodel != null) {
				trakingUtils.tracingingEventAction_Withid(
						Config.trackingmodel.me_SavedOffer_tab, "active");
			}
			online_btn.setBackgroundResource(R.drawable.tabbar_left);
			instore_btn.setBackgroundResource(R.drawable.tabbar_right);
			online_btn.setTextColor(Color.WHITE);
			instore_btn.setTextColor(getResources().getColor(
					R.color.tredning_select_color));
			currentList = activelist;
			valView();
			break;
		case R.id.instroe_btn:
			if (Config.trackingmodel != null) {
				trakingUtils.tracingingEventAction_Withid(
						Config.trackingmodel.me_SavedOffer_tab, "expired");
			}
			online_btn.setBackgroundResource(R.drawable.tabbar_left2);
			instore_btn.setBackgroundResource(R.drawable.tabbar_right1);
			online_btn.setTextColor(getResources().getColor(
					R.color.tredning_select_color));
			instore_btn.setTextColor(Color.WHITE);
			currentList = outList;
			valView();
			break;
		default:
			break;
		}

	}

	/**
	 * Matches by reference and returns the index in `mViewArray`, or -1 if the view is not there.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView() {

		// `loading` is set up by the base class's `initView`, so it must be called first.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));

	}

	@Override
	public void setTouchListener() {

	}

	@Override
	public void loadLocal() {

	}

	/**
	 * Coming back to the screen with a stored user name runs a flagged sync, so the result is
	 * shown as after a button press.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		SharedPreferences sharedpreference = getSharedPreferences("username",
				MODE_APPEND);
		String userId = sharedpreference.getString("userName", "");
		if (!userId.equals("")){
			sync_button = true;
			sysn_coupons();
			canjia.setVisibility(View.GONE);
			bottom_text2.setText("Syncing with other devices …");
		}
	}
	/**
	 * Endpoint for the sync POST; the same values are also appended as a query string, but only
	 * for logging.
	 */
	String update_Coupons = "https://api.example/mobile/mobile_v18.php?action=syncsavedcoupons_v2&site=csus";

	/**
	 * Shows the loader and, when a "userid" preference exists, posts the local state to the
	 * server. Without one it shows the local table only. Both paths end in `initData`, and
	 * `showSyncResult` reports only flagged syncs.
	 */
	public void sysn_coupons() {
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		save_listview.setVisibility(View.GONE);
		Utils.getCurrentData();

		SharedPreferences sharedpreference =   getActivity().getSharedPreferences("username",
				MODE_APPEND);

		String userId = sharedpreference.getString("userid", "");
		if (!userId.equals("")) {
			super.loadData();
			List<Coupon> dbModels = null;
			try {

				// Recreated from the activity context before the local rows are read.
				db = DbUtils.create(getActivity());

				dbModels = db.findAll(Selector.from(Coupon.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
			ArrayList<Coupon> collectCoupons = (ArrayList<Coupon>) dbModels;
			String listId = "";
			String delids = CollectCoupons.getDeleteCoupons(db);
			String coupons_time = "";
			if (collectCoupons != null) {
				// Builds `savedids` as comma-separated ID|time pairs. For example, coupons 3 and 7
				// stamped t3 and t7 give "3|t3,7|t7", with no comma after the item that equals the
				// last element.
				for (Coupon couponn : collectCoupons) {
					// a coupon still saved locally is not reported as deleted
					delids = CollectCoupons.withoutDelete(delids, couponn.ID);

					if (collectCoupons.get(collectCoupons.size() - 1)
							.equals(couponn)) {
						listId += couponn.ID + "|" + couponn.outTimeDate;
					} else {
						listId += couponn.ID + "|" + couponn.outTimeDate + ",";
					}
				}
			}
			LogUtils.e("listId:" + listId);
			LogUtils.e("coupons_time:" + coupons_time);
			// Removing entries can leave empty segments. For example, "3|t3,7|t7," with 7 still
			// saved becomes ",3|t3,", which split turns into ["", "3|t3"] and rebuilds as "3|t3".
			// Empty segments are skipped.
			String[] delidsArray = delids.split(",");
			delids = "";
			for (int i = 0; i < delidsArray.length; i++) {
				if (delidsArray[i].equals("")) {
					continue;
				}
				if (i == delidsArray.length - 1) {
					delids += delidsArray[i];

				} else {
					delids += delidsArray[i] + ",";
				}
			}
			RequestParams params = new RequestParams();
			LogUtils.e(Config.SID + "");
			LogUtils.e(Config.UID + "");
			LogUtils.e(userId + "");
			LogUtils.e(delids + "");
			if("yes".equals(url)){
				params.addBodyParameter("push", "yes");
			}
			params.addBodyParameter("sid", Config.SID);
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("savedids", listId);
			params.addBodyParameter("delids", delids);
			// Only used by the log line below.
			String update_CouponsTest = update_Coupons + "&sid=" + Config.SID
					+ "&uid=" + Config.UID + "&userid=" + userId
					+ "&savedids=" + listId + "&delids=" + delids;
			LogUtils.e("update_CouponsTest:" + update_CouponsTest);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, update_Coupons, params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtils.e(responseInfo.result);
							// Apostrophes are replaced before the JSON is parsed.
							String result = responseInfo.result.replaceAll(
									"'", "‘");
							boolean synced = false;
							try {
								// Any of the three arrays missing throws `JSONException` before
								// the table is touched, so `synced` stays false and the pending
								// deletes are kept.
								JSONObject obj = new JSONObject(result);
								JSONArray servdata = obj
										.getJSONArray("servdata");
								LogUtils.e("servdata: length"
										+ servdata.length());
								LogUtils.e("servdata:" + servdata.toString());
								NetService net = new NetService();
								List<Coupon> servdataList = net
										.sysn_coupons(servdata.toString());
								LogUtils.e("servdataList:"
										+ servdataList.size());

								JSONArray expiredata = obj
										.getJSONArray("expiredata");
								List<Coupon> expiredataList = net
										.sysn_coupons(expiredata.toString());
								LogUtils.e("expiredataList:"
										+ expiredataList.size());

								JSONArray willexpiredata = obj
										.getJSONArray("willexpiredata");
								List<Coupon> willexpiredataList = net
										.sysn_coupons(willexpiredata.toString());
								LogUtils.e("willexpiredataList:"
										+ willexpiredataList.size());
								List<Coupon> collectCouponsList = new ArrayList<Coupon>();
								
								// Deletes every local row and then saves the server's rows. If the
								// database throws partway, the rows already deleted or saved stay
								// that way and `synced` stays false.
								try {
									// replace the local saved coupons with the server's
									List<Coupon> dbModels = db.findAll(Selector.from(Coupon.class));
									db.deleteAll(dbModels);
								
								collectCouponsList.addAll(servdataList);
								collectCouponsList.addAll(expiredataList);
								collectCouponsList.addAll(willexpiredataList);
								List<Coupon> hashSet = new ArrayList<Coupon>();
								
									for (Coupon cCoupons : collectCouponsList) {
										LogUtils.e("DealID:"
												+ cCoupons.ID);
										// Rows without an ID, merchant ID or store name are not
										// saved.
										if (cCoupons.ID != null
												&& cCoupons.MerchantID != null
												&& cCoupons.StoreName != null) {
											hashSet.add(cCoupons);
										}
									}

									Iterator<Coupon> iterator = hashSet
											.iterator();
									while (iterator.hasNext()) {
										Coupon item = iterator.next();
										// Each saved row is stamped with the current time in
										// milliseconds, which the next sync sends after its ID in
										// `savedids`.
										item.outTimeDate = (System
										 .currentTimeMillis() + "").trim();
										 db.save(item);
										 }
									synced = true;

								} catch (DbException e) {
									e.printStackTrace();
								}
								
								} catch (JSONException e) {
									e.printStackTrace();
									LogUtils.e(e.getMessage() + "");
								}
							// The pending deletes are dropped only once the reply was stored.
							if (synced) {
								CollectCoupons.clearDeleteCoupons(db);
							}

							// Success, failure and the logged-out path all rebuild the lists from
							// whatever the table now holds.
							initData();
							loadSuccess();
							CollectCoupons
							.sysCouponsTime(getActivity());
							popularstoredatabody_loading
								.setVisibility(View.GONE);
						save_listview.setVisibility(View.VISIBLE);
							showSyncResult(synced);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							initData();
							loadSuccess();
							LogUtils.e(error.getExceptionCode() + ":" + msg);
							popularstoredatabody_loading.setVisibility(View.GONE);
							ToastUtils.showToast(getActivity(),
									"Please check your network");
							showSyncResult(false);
						}
					});
		}else{
			loadSuccess();
			// With no user id, the sync layout is shown and only local data is displayed.
			sync_layout.setVisibility(View.VISIBLE);
			popularstoredatabody_loading.setVisibility(View.GONE);
			save_listview.setVisibility(View.VISIBLE);
			initData();
			showSyncResult(false);
		}
	
	}

	/** Shows the result of a sync that the sync button or a return to this screen started. */
	private void showSyncResult(boolean ok) {
		if (!sync_button) {
			return;
		}
		// Reset so that a later automatic sync does not show a result.
		sync_button = false;
		Utils.showSyncResult(ok, bottom_image, bottom_text2, canjia);
	}
}
