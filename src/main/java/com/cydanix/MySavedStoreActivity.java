/*
 * Shows the user's saved stores in a grid. A worker thread reads them from the local database and
 * hands the list to the UI thread through HomeHandler, which rebuilds the adapter with a trailing
 * "ADD" tile. The sync button sends the locally saved store IDs with their add times, plus the IDs
 * deleted locally, to the server. On a parsed response it replaces the whole local table with the
 * server's list and reloads. Tapping a store opens NewMerchant with it, and tapping the ADD tile
 * opens the popular-stores category list. onStart reloads once an adapter exists, so edits made
 * elsewhere show on return.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.adapter.BrandItemAdapter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.CollectCategoriesControl;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.TrackingNetwork;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.utils.tracking.TrackingUid;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MySavedStoreActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	// 其它的显示
	TextView bottom_text;
	TextView edit_text;
	RelativeLayout barbody;
	RelativeLayout popularstoredatabody;
	LinearLayout popularstoredatabody_loading;
	/**
	 * Set from the "messga" extra; the exact value "yes" marks an open from a push notification
	 * and triggers the push-open tracking in onCreate.
	 */
	public static String messg;
	// 需要用到的对象定义
	BrandItemAdapter brandItemAdapter;
	DbUtils db;
	String userId;
	String keyword;
	TrakingUtils trakingUtils;
	@ViewInject(R.id.bottom_image)
	private ImageView bottom_image;
	@ViewInject(R.id.bottom_text2)
	private TextView bottom_text2;
	@ViewInject(R.id.canjia)
	private Button canjia;
	@ViewInject(R.id.sync_layout)
	private LinearLayout sync_layout;

	/**
	 * Overwritten in onCreate by the "url" extra, which may be null; only the exact value "yes"
	 * adds push=yes to the sync request.
	 */
	private String url = "2";
	String Status;
	/**
	 * Position of the last tapped store, sent to NewMerchant as the string "[n]".
	 */
	private int gridID = -1;
	private GridView gridView;
	/**
	 * Backing list of the grid, replaced by each database read or by the synced server list;
	 * IninGrildview appends the ADD placeholder to it.
	 */
	public ArrayList<CollectCategories> lstDate = new ArrayList<CollectCategories>();
	;// 手动数据库取
	/**
	 * Server list from the last sync that parsed; IninGrildview uses it once and then nulls it.
	 */
	ArrayList<CollectCategories> lists;// 服务器返回

	FileCacheUtils memorycache = new FileCacheUtils();
	// 内容列表
	ArrayList<Coupon> purpalCoupons = new ArrayList<Coupon>();

	boolean sync_button = false;
	// 数据库收藏数据取完后刷新界面
	Handler HomeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The empty-state text shows only when the list is null or empty, yet the grid is
			// still shown because IninGrildview adds the ADD tile.
			lstDate = (ArrayList<CollectCategories>) msg.obj;
			loading.setVisibility(View.GONE);
			if (lstDate != null && lstDate.size() > 0) {
				// 如果有收藏
				bottom_text.setVisibility(View.GONE);
			} else {
				bottom_text.setVisibility(View.VISIBLE);
			}
			// 显示收藏数据
			gridView.setVisibility(View.VISIBLE);
			IninGrildview();

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(MySavedStoreActivity.this);
		setContentView(R.layout.homepage);
		// Must follow setContentView so the @ViewInject fields resolve against the inflated
		// layout; canjia and bottom_text2 are used later.
		ViewUtils.inject(this);
		Intent it = getIntent();
		url = it.getStringExtra("url");
		messg = it.getStringExtra("messga");
		trakingUtils = new TrakingUtils(this);

		gridView = (GridView) findViewById(R.id.brand_gridView);
		bottom_text = (TextView) findViewById(R.id.bottom_text);
		edit_text = (TextView) findViewById(R.id.edit_text);
		barbody = (RelativeLayout) findViewById(R.id.barbody);// tab栏
		popularstoredatabody = (RelativeLayout) findViewById(R.id.popularstoredatabody);
		popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);
		popularstoredatabody_loading.setVisibility(View.VISIBLE);

		// onItemLongClick returns true, so a long press is consumed and does not also count as a
		// click.
		gridView.setOnItemLongClickListener(this);

		// 埋点 - 打开我的商店页面
		this.trakingUtils.pageChangeAndNetWorkLoad("0", "0", "me", getPageName(), 0L, "");

		barbody.setVisibility(View.VISIBLE);

		if ("yes".equals(messg)) {

			trakingUtils.pushEvent("push_savedstore", "push_savedstore", Config.tid);
			TrackingNetwork tracing = new TrackingNetwork(this);
			tracing.confirmmsgopen(Config.titlee, Config.tid);
			TrackingUid trackingUid = new TrackingUid(this);
			// The stored user id is Base64 text; the decoded bytes become a String with the
			// platform default charset and are sent as the device id.
			byte[] result = Base64.decode(trackingUid.getuserid(), Base64.DEFAULT);
			String res = new String(result);
			trakingUtils.trackingpushopen(Config.tid, "savestore", TrackingUid.getCurrentDate());
			trakingUtils.trackingdeviceopen(res, "push_screen", "0", TrackingUid.getCurrentDate());
			tracing.pushTracking1();
		}

		// 编辑-按钮
		edit_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startActivity(MySavedStoreActivity.this, EditStoreActivity.class);

				// 埋点 - 我的商店页面 编辑 按钮
				if (Config.trackingmodel != null)
					trakingUtils.trackingEventAction(Config.trackingmodel.me_SavedStore_edit);

			}
		});

		// Content and grid stay hidden until the first database read arrives; meanwhile
		// addLoadView shows the spinner.
		popularstoredatabody.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		addLoadView();// 开始转圈加载

		sysn_loca_Stores();// 取数据库

		// The listener reads "userName" on every click, so a login done after leaving for
		// LoginActivity is seen on the next tap.
		SharedPreferences sharedPreferences = getSharedPreferences("username", Context.MODE_APPEND);
		canjia.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				userId = sharedPreferences.getString("userName", "");

				// 点击同步-埋点
				if (Config.trackingmodel != null)
					trakingUtils.trackingEventAction(Config.trackingmodel.me_SavedStore_sync);// ME SavedStore 同步按钮

				// 点击“同步”-处理
				if ("".equals(userId)) {
					// An empty "userName" means no login, so the user is sent to log in instead of
					// syncing.
					Intent intent = new Intent(MySavedStoreActivity.this, LoginActivity.class);
					startActivity(intent);
				} else {
					// 同步操作
					canjia.setVisibility(View.GONE);
					bottom_text2.setText("Syncing with other devices …");
					sysn_Stores();// 同步到服务器
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		Config.islogin = "yes";
		// brandItemAdapter exists only after the first IninGrildview, so the first onStart does
		// not start a second read alongside the one from onCreate.
		if (brandItemAdapter != null) {
			loadData();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// 加载数据-异步刷新数据库
	@Override
	public void loadData() {
		// Each call starts its own HomeStoreThead, and each finished read posts a message that
		// rebuilds the grid.
		HomeStoreThead dealthread = new HomeStoreThead();
		dealthread.start();// 线程启动
	}

	// 后台线程读取数据库收藏数据
	class HomeStoreThead extends Thread {
		@Override
		public void run() {
			CollectCategoriesControl control = new CollectCategoriesControl(getActivity());
			Message msg = new Message();
			// queryAll runs off the UI thread; its result travels in msg.obj and is cast back in
			// HomeHandler.
			msg.obj = control.queryAll();// a new list; the UI thread puts it in place
			HomeHandler.sendMessage(msg);
		}
	}

	/**
	 * 从本地数据库加载收藏的商店
	 */
	public void sysn_loca_Stores() {
		HomeStoreThead dealthread = new HomeStoreThead();
		dealthread.start();// 线程启动
	}

	/**
	 * 自己手动执行了同步,同步到服务器
	 */
	public void sysn_Stores() {

		String delids = "";
		String savedstoresids = "";

		// Reads the "userid" preference; when it is empty no request is sent and a failed result
		// is shown.
		String userId = getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		// Refreshes the grid from local data at once; another reload follows the response or
		// failure.
		this.loadData();
		// 如果用户存在
		if (!userId.equals("")) {
			// 从数据库收集收藏的商店
			try {
				db = DbUtils.create(this.getActivity());
				List<CollectCategories> dbModels = db.findAll(Selector.from(CollectCategories.class));
				if (dbModels != null) {
					for (CollectCategories collectCategories : dbModels) {
						// Each row adds "dealID|outTimeDate,"; for stores 12 and 34 this gives
						// "12|t1,34|t2,", and the step below trims it to "12|t1,34|t2".
						savedstoresids = savedstoresids + collectCategories.dealID + "|" + collectCategories.outTimeDate + ",";
					}
				}

				if (!savedstoresids.equals("")) {
					String ceng = savedstoresids.substring(savedstoresids.length() - 1, savedstoresids.length());
					if (ceng.equals(","))
						savedstoresids = savedstoresids.substring(0, savedstoresids.length() - 1);

				}
				LogUtils.e("favoriteIdss:" + savedstoresids);

				// 获取用户删除的商店数据
				delids = CollectCategories.getDeleteStores(db);
				if (!delids.equals("")) {
					String ceng = delids.substring(delids.length() - 1, delids.length());
					if (ceng.equals(","))
						delids = delids.substring(0, delids.length() - 1);
				}

				LogUtils.e("delids:" + delids);

			} catch (DbException e) {
				e.printStackTrace();
			}

			RequestParams params = new RequestParams();
			LogUtils.e("" + Config.SID);
			LogUtils.e("" + Config.UID);
			LogUtils.e("" + userId);
			params.addBodyParameter("sid", Config.SID);

			if ("yes".equals(url)) {
				params.addBodyParameter("push", "yes");
			}

			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("delids", delids);
			params.addBodyParameter("storeid", savedstoresids);

			// This query-string form is only logged; the request itself posts the same values as
			// body parameters.
			String update_CouponsTest = "https://api.example/mobile/mobile_v18.php?action=syncsavedstores_v2&site=csus&&sid=" + Config.SID + "&uid=" + Config.UID + "&userid=" + userId + "&delids=" + delids + "&storeid="
					+ savedstoresids;
			LogUtils.e("update_CouponsTest:" + update_CouponsTest);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php?action=syncsavedstores_v2&site=csus&", params, new RequestCallBack<String>() {

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				// 同步成功
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e(responseInfo.result);
					boolean synced = false;

					try {
						// Expects {"servdata":{"data":[...]}}; a missing key throws JSONException
						// and leaves synced false.
						JSONObject object_loc = new JSONObject(responseInfo.result);
						JSONObject json11 = object_loc.getJSONObject("servdata");
						JSONArray array = json11.getJSONArray("data");

						lists = new ArrayList<CollectCategories>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							CollectCategories collectCategories = new CollectCategories();
							// optString yields an empty string for a missing field, so an
							// incomplete item still builds an entry.
							collectCategories.dealID = item.optString("ID");
							collectCategories.title = item.optString("Name");
							collectCategories.noimage = item.optString("Logo");
							collectCategories.favorite = item.optString("favorite");
							collectCategories.outTimeDate = item.optString("AddTime");

							lists.add(collectCategories);
						}

						// inIndex and outTime exist only locally, so they are copied from the row
						// with the same ID to survive the replacement below.
						for (CollectCategories collectCategories : lists) {
							CollectCategories b_collectCategories = db.findById(CollectCategories.class, collectCategories.dealID);

							if (b_collectCategories != null) {

								collectCategories.inIndex = b_collectCategories.inIndex;
								collectCategories.outTime = b_collectCategories.outTime;
							}
						}

						// The local table is replaced as a whole: every row is deleted, the server
						// list is saved, then the delete records are cleared.
						List<CollectCategories> dbModels = db.findAll(Selector.from(CollectCategories.class));
						db.deleteAll(dbModels);
						db.saveAll(lists);
						CollectCategories.clearDeleteCoupons(db);
						synced = true;

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DbException e) {
						e.printStackTrace();
					}
					// The reload's HomeHandler call reaches IninGrildview, which shows lists
					// (still holding the server data) instead of the database read.
					loadData();
					Utils.showSyncResult(synced, bottom_image, bottom_text2, canjia);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// On network failure the grid is reloaded from local data and a failed result
					// is shown.
					LogUtils.e(error.getExceptionCode() + ":" + msg);
					loadData();
					Utils.showSyncResult(false, bottom_image, bottom_text2, canjia);
				}
			});

		} else {
			Utils.showSyncResult(false, bottom_image, bottom_text2, canjia);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Guards clicks before any data has loaded.
		if (lstDate == null || lstDate.size() <= 0) {
			return;
		}

		CollectCategories collectCategories = lstDate.get(position);

		// The ADD placeholder from IninGrildview is recognised by its title.
		if (collectCategories.title.equals("ADD")) {
			if (Config.trackingmodel != null)
				trakingUtils.trackingEventAction(Config.trackingmodel.me_SavedStore_AddStore);
			// 添加收藏
			Config.isaddstore = "yes";// 添加商店
			Config.currentActivityName = getPageName();

			Intent it = new Intent(this, com.cydanix.CategoryList.class);
			String name = "Our Most Popular Stores";
			String[] data = new String[] { "popularstores", name };
			it.putExtra("data", data);
			startActivity(it);

		} else {
			int gridId = position;
			gridID = position;

			// 点击进商铺，数据准备
			StoreModel storeModel = CollectCategories.changeCollectCategories(lstDate.get(gridId));
			Bundle bud = new Bundle();
			bud.putSerializable("data", storeModel);
			bud.putString("istag", "no");
			Config.issave = "yes";
			LogUtils.e("#####4444######" + Config.issave);
			Intent it = new Intent(this.getActivity(), NewMerchant.class);
			it.putExtras(bud);
			// For position 3 this gives "[3]".
			String grid_json = "[" + gridID + "]";
			it.putExtra("arg", grid_json);
			it.putExtra("key", "HO");
			it.putExtra("hometitle", lstDate.get(gridID).dealID);

			// 点击具体商店，发送事件
			if (Config.trackingmodel != null)
				trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.me_SavedStore_store, storeModel.ID, storeModel.Name);// ME SavedStore:STORE
			startActivity(it);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press without any action.
		return true;
	}

	public void IninGrildview() {

		// userId is set only by the sync click, so the server list is used only after a sync
		// started here; nulling it makes later reloads come from the database.
		if (userId != null && lists != null) {
			lstDate = lists;
			lists = null;
		}

		popularstoredatabody_loading.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		popularstoredatabody.setVisibility(View.VISIBLE);

		// Placeholder appended as the last item; its title "ADD" is what onItemClick checks, and
		// its other fields are fixed values.
		CollectCategories collectCategories = new CollectCategories();
		collectCategories.dealID = "ID";
		collectCategories.title = "ADD";
		collectCategories.noimage = "http://www.baidu.com";
		collectCategories.favorite = "ASDA";
		collectCategories.outTimeDate = "SADA";
		lstDate.add(collectCategories);

		// A new adapter is built on each reload instead of updating the old one.
		brandItemAdapter = new BrandItemAdapter(getActivity(), lstDate, 0);
		gridView.setAdapter(brandItemAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Maps the coupon at the clicked position in purpalCoupons to a StoreModel: seasonal "url"
	 * opens NoticeDetailsActivity with the coupon ID as its url, and any other value opens
	 * NewMerchant.
	 */
	class MOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			StoreModel couponmodel = new StoreModel();
			Coupon coupon = purpalCoupons.get(position);
			couponmodel.ID = coupon.MerchantID;
			couponmodel.Name = coupon.StoreName;
			couponmodel.Logo = coupon.Logo;
			Bundle bundle = new Bundle();
			bundle.putString("seasonal", coupon.seasonal);
			bundle.putSerializable("settop", coupon.ID);
			if (coupon.seasonal.equals("yes")) {
				bundle.putSerializable("data", couponmodel);
				Config.issave = "yes";
				LogUtils.e("#####22222######" + Config.issave);
				Utils.startActivity(getActivity(), NewMerchant.class, bundle);

			} else if (coupon.seasonal.equals("url")) {

				bundle.putString("url", coupon.ID);
				Utils.startActivity(getActivity(), NoticeDetailsActivity.class, bundle);
			} else {
				bundle.putSerializable("data", couponmodel);
				Config.issave = "yes";
				LogUtils.e("#####3333######" + Config.issave);
				Utils.startActivity(getActivity(), NewMerchant.class, bundle);
			}

		}

	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView() {
		// Sets up the base class's loading view inside popularstoredatabody_loading and applies
		// black text to loading, the view HomeHandler later hides.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void loadLocal() {

	}

	@Override
	public String getPageName() {
		// Returns an empty page name, which is what the tracking calls and
		// Config.currentActivityName receive.
		return "";
	}

}
