/*
 * Shows the stores of one category, fetched from a remote service on worker threads and handed to
 * Handlers that build or extend a StoreAdapter over the shared `lists`. The first load falls back
 * to a file cache keyed by category ID when the service answers "error". Pull-to-refresh reloads
 * page 1, and reaching the list end fetches the next page and appends it. The sort key lives in
 * the static `order`, set from the menu or by CategorySortActivity, which clears the static
 * `hasSort` so onStart refreshes on return. Every request also sends the IDs of stores saved in
 * the local database.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cydanix.adapter.StoreAdapter;
import com.cydanix.base.BaseFragmentActivity;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetService;
import com.cydanix.utils.DateUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.widget.PullToRefreshView;
import com.costum.android.widget.NoSwipeLoadMoreListView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryList extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		NoSwipeLoadMoreListView.OnLoadMoreListener {
	View titlebar;
	LinearLayout back_layout, popularstoredatabody_loading;
	ActionBar actionBar;
	/**
	 * Static so CategorySortActivity can clear it; false means a new sort key was picked and
	 * onStart must refresh once, after which it is set back to true.
	 */
	public static boolean hasSort = true;
	NoSwipeLoadMoreListView listview;
	PullToRefreshView categorieslist_PullToRefreshView;
	/**
	 * DataSize holds the UTF-8 byte length of the last non-empty reply, or "0" after an empty
	 * refresh or load-more page.
	 */
	String RANDOMMERID, DataSize, Loadstatus, pagekey, SeparatedTime;
	String Status, ID;
	StoreAdapter adpter;
	PopupWindow popwindow;
	long StartTime;
	/**
	 * Backing list of the current adapter: load-more appends to it, while the first load and each
	 * refresh replace it.
	 */
	List<StoreModel> lists = new ArrayList<StoreModel>();
	String keyword;
	DbUtils db;
	String[] data;
	/**
	 * Sort key sent with every request: "click", "traffic", "a", or a letter or "other" from
	 * CategorySortActivity. Being static, it outlives this activity until onDestroy resets it.
	 */
	public static String order = "click";
	TextView title;
	/**
	 * i is the last page fetched; load-more asks for i + 1, and a refresh sets it back to 1.
	 */
	int i = 1, lastitemindex;
	FileCacheUtils memorycache = new FileCacheUtils();
	public String Catname = "";
	Button jifen_yext;
	EditText edittext;
	private GoogleAnalytics mGaInstance;
	protected Tracker mGaTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorieslist);
		actionBar = getSupportActionBar();
		LogUtils.i("actionBar:" + actionBar);
		actionBar.setIcon(R.drawable.back_arrow);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The "data" extra must be a string array of at least two items, category ID then name.
		Intent it = getIntent();
		data = it.getStringArrayExtra("data");
		ID = data[0];
		Catname = data[1];
		// Initview must run after actionBar and Catname are set, since it titles the bar and
		// checks the category name.
		Initview();
		jifen_yext = (Button)findViewById(R.id.jifen_yext);
		trakingUtils.trackscreen(getActivity(), "StoreList_" + Catname + "_"
				+ ID);
		trakingUtils.pageChangeAndNetWorkLoad("1", "0", Config.currentActivityName,
				"StoreList_" + Catname + "_" + ID, 0, ID);
		pagekey = it.getStringExtra("key");
		Loadstatus = pagekey;
		// Any non-null "traffic" extra selects traffic order, whatever its value.
		order = it.getStringExtra("traffic");
		if (order != null) {
			order = "traffic";
		} else {
			order = "click";
		}


		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker(getString(R.string.ga_trackingId));

		// Must be found before addLoadView, which passes it to the base class.
		popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);
		addLoadView();
		setTouchListener();
		loadData();

	}


	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes only after a sort pick and only once a list has already been shown, so the
		// first start does not duplicate loadData.
		if (!hasSort && adpter != null) {
			categorieslist_PullToRefreshView.startHeaderRefreshing();
			startRefresh();
			hasSort = true;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add("search").setIcon(R.drawable.cate_search_icon)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// The sort submenu is left out when Config.isaddstore is "yes"; the flag is reset to "no"
		// below, so the next menu build shows it again.
		if(!Config.isaddstore.equals("yes")){
			SubMenu sub = menu.addSubMenu("sort");

			sub.add("By popularity");
			sub.add("By A-Z");
			MenuItem subMenu1Item = sub.getItem();
			subMenu1Item.setIcon(android.R.drawable.ic_menu_sort_by_size);
			subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		}

		Config.isaddstore ="no";
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtils.e("" + item.getTitle().toString());
		// Items are matched by title text, so these strings must stay equal to the ones added in
		// onCreateOptionsMenu.
		String title = item.getTitle().toString();
		boolean b = false;
		if (title.equals("search")) {
			Config.currentActivityName = getPageName();
			Utils.startActivity(this, Search.class);
			if(Config.trackingmodel != null) {
				trakingUtils.trackingEventAction_withstore(
						Config.trackingmodel.StoreList_search,
						ID, Catname);
			}

		} else if (title.equals("By popularity")) {

			order = "click";

			categorieslist_PullToRefreshView.startHeaderRefreshing();
			startRefresh();
			if (Config.trackingmodel != null) {
				if (Config.trackingmodel != null) {
					trakingUtils.trackingEventAction_withstore(
							Config.trackingmodel.StoreList_pop,
							ID, Catname);
				}
			}

		} else if(title.equals("By A-Z")){
			// No refresh here; CategorySortActivity overwrites order with the picked key, and
			// onStart reloads on return.
			order = "a";
			if (Config.trackingmodel != null) {
				trakingUtils.trackingEventAction_withstore(
						Config.trackingmodel.StoreList_letter,
						ID, Catname);
			}
			Utils.startActivity(CategoryList.this, CategorySortActivity.class);
		}


		// The up arrow has no title branch and is handled by its id here.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				b = true;
				break;
			default:
				b = super.onOptionsItemSelected(item);
				break;
		}

		return b;
	}

	@Override
	public void loadData() {
		super.loadData();
		StartTime = DateUtils.getCurrentData();
		CategoryDetailThead thead = new CategoryDetailThead();
		thead.start();
	}

	@Override
	public void loadLocal() {
		StartTime = DateUtils.getCurrentData();
		// Same key CategoryDetailThead writes, e.g. "categorycouponpage12" for category 12.
		String message = memorycache.read("categorycouponpage" + ID);
		List<StoreModel> list = new ArrayList<StoreModel>();
		if (message != null) {
			NetService nets = new NetService();
			list = nets.CategoryDetailJson(message);
		}
		Message msg = new Message();
		msg.obj = list;
		// what 1 makes the handler show the connection toast and then still show any cached
		// stores.
		msg.what = 1;
		CategoryDetailHander.sendMessage(msg);

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. what 2 (an
	 * empty data array) shows the empty view; an empty or null list otherwise shows the error
	 * view.
	 */
	Handler CategoryDetailHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			lists = (List<StoreModel>) msg.obj;
			if (msg.what == 1) {
				Toast.makeText(CategoryList.this, "Please check the internet connection.",
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 2) {
				categorieslist_PullToRefreshView.setVisibility(View.GONE);
				loadEmpty("No stores ");
			} else if (lists == null || lists.size() == 0) {
				loadError();
				categorieslist_PullToRefreshView.setVisibility(View.GONE);
			} else {
				// Pages hold up to 10 stores; a first page of fewer than 10 turns off load-more.
				if (lists.size() < 10) {
					listview.closeLoadMore();
					listview.onLoadMoreComplete();
				}
				adpter = new StoreAdapter(CategoryList.this, lists,
						getPageName(), Catname, ID, jifen_yext);
				listview.setAdapter(adpter);
				categorieslist_PullToRefreshView.setVisibility(View.VISIBLE);
				popularstoredatabody_loading.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		click_action(position);
	}

	public void click_action(int positon) {
		// Skips positions past the end of the list.
		if (lists != null && lists.size() > positon) {
			StoreModel storeModel = lists.get(positon);
			if(Config.trackingmodel != null) {
				trakingUtils.trackingEventAction_withoffer(
						Config.trackingmodel.StoreList_store,
						ID, Catname, new StringBuilder().append(storeModel.Name).append("_").append(storeModel.ID).toString());
			}
			Bundle bud = new Bundle();
			bud.putSerializable("data", storeModel);
			bud.putString("istag", "no");
			Intent it = new Intent(getActivity(), NewMerchant.class);
			it.putExtras(bud);
			startActivity(it);
		}
	}

	/**
	 * Joins the dealID of every saved CollectCategories row; a DbException or no rows gives "".
	 */
	public String getSaveStoreId() {
		List<CollectCategories> dbModels = null;
		List<String> storeid_list = new ArrayList<String>();
		db = DbUtils.create(getActivity());
		try {
			dbModels = db.findAll(Selector
					.from(CollectCategories.class));
		} catch (DbException e) {

			e.printStackTrace();
		}
		if (dbModels != null) {

			for (CollectCategories collectCategories : dbModels) {

				storeid_list.add(collectCategories.dealID);
			}
		}
		String storeids_string = "";
		if (storeid_list.size() > 0) {

			// "[a, b]" -> "a, b"
			storeids_string = storeid_list.toString().replace("]", "")
					.replace("[", "");
		}
		LogUtils.e("===saveid=====" + storeids_string);
		return storeids_string;

	}

	/**
	 * First page load, sent with the stored user id, which is "" if none is stored.
	 */
	class CategoryDetailThead extends Thread {
		@Override
		public void run() {

			NetService net = new NetService();

			SharedPreferences sharedpreference = getActivity().getSharedPreferences(
					"username", Context.MODE_APPEND);
			String userId = sharedpreference.getString("userid", "");

			String message = net.CategoryDetailService("https://api.example/mobile/mobile_v18.php",
					"categorycouponpage", ID, "1", userId, order,
					getSaveStoreId());
			LogUtils.e("message:" + message);
			Message msg = new Message();
			try {
				// what 2 is set only when the reply parses and its data array is empty; a reply
				// that is not JSON, such as "error", throws here and leaves what at 0.
				JSONObject jsonObject = new JSONObject(message);
				JSONArray array = jsonObject.getJSONArray("data");
				if(array == null || array.length() == 0){
					msg.what = 2;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// On "error" the cached copy is shown instead; loadLocal runs on this worker thread
			// and posts its own message.
			if (message.equals("error")) {
				loadLocal();
			} else {
				List<StoreModel> list = net.CategoryDetailJson(message);
				// Only a non-empty page overwrites the cache, so an empty reply keeps the last
				// stored list.
				if (list.size() != 0) {
					memorycache.write(message, "categorycouponpage" + ID);
					try {
						byte[] by = message.getBytes("UTF-8");
						DataSize = String.valueOf(by.length);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				msg.obj = list;
				CategoryDetailHander.sendMessage(msg);
			}
		}
	}

	public void Initview() {
		listview = (NoSwipeLoadMoreListView) findViewById(R.id.categorieslist);
		categorieslist_PullToRefreshView = (PullToRefreshView) findViewById(R.id.categorieslist_PullToRefreshView);
		categorieslist_PullToRefreshView.closeFooterRefresh();
		categorieslist_PullToRefreshView.setOnHeaderRefreshListener(this);
		titlebar = (View) findViewById(R.id.barbody);

		listview.setOnItemClickListener(this);
		// "Our Most Popular Stores" gets no load-more listener, so it shows only the first page.
		if (!Catname.equals("Our Most Popular Stores")) {
			listview.setOnLoadMoreListener(this);
		} else {
			listview.onLoadMoreComplete();
		}
		Intent intent = getIntent();
		String[] data = intent.getStringArrayExtra("data");
		ID = data[0];
		actionBar.setTitle("   " + data[1]);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the default because the static field outlives this activity.
		order = "click";
	}

	@Override
	public void onLoadMore() {
		LogUtils.e("////////onLoadMore");
		// Restores ID from the launch extra before the page request uses it.
		ID = data[0];
		Loadstatus = "loadmorecat-list";
		StartTime = DateUtils.getCurrentData();
		LoadmoreThead loadthead = new LoadmoreThead();
		// A thread built on the line above has not been started, so isAlive is false and start
		// runs.
		if (loadthead.isAlive()) {
			loadthead.stop();
		} else {
			loadthead.start();
		}
	}

	class LoadmoreThead extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			// The page is advanced before the request and stepped back on "error", so the next
			// load-more asks again for the same page: i 1 → 2 fails → back to 1.
			i++;
			String pageNo = String.valueOf(i);
			NetService net = new NetService();
			String message = net.CategoryDetailService("https://api.example/mobile/mobile_v18.php",
					"categorycouponpage", ID, pageNo, RANDOMMERID, order,
					getSaveStoreId());
			if (message.equals("error")) {
				i--;
				msg.what = 1;
			} else {
				List<StoreModel> list = net.CategoryDetailJson(message);
				if (list == null || list.size() == 0) {
					DataSize = "0";
				} else {
					try {
						byte[] by = message.getBytes("UTF-8");
						DataSize = String.valueOf(by.length);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				msg.obj = list;
			}

			LoadmoreHand.sendMessage(msg);
		}
	}

	/**
	 * Runs on the main thread; what 1 means the request failed and only a toast is shown.
	 */
	Handler LoadmoreHand = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {

				ToastUtils.showToast(CategoryList.this, "Please check the internet connection.");
			} else {

				List<StoreModel> list = (List<StoreModel>) msg.obj;
				// A page with fewer than 10 stores means no further pages, so load-more is closed.
				if (list.size() < 10) {

					listview.closeLoadMore();
					listview.onLoadMoreComplete();

				}
				if (list == null || list.size() == 0) {
					String over = getString(R.string.over);
					Toast.makeText(CategoryList.this, over,
							200).show();
					listview.closeLoadMore();

				} else {

					// Appends to the list the adapter holds, then notifies it so the new rows
					// appear.
					lists.addAll(list);
					adpter.notifyDataSetChanged();

				}

			}

			LogUtils.e("========onLoadMoreComplete");
			// Ends the load-more spinner in every case: failed, short or full page.
			listview.onLoadMoreComplete();
		};
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		startRefresh();
	}

	public void startRefresh() {
		Loadstatus = "onrefreshcat-list";
		Status = "1";
		StartTime = DateUtils.getCurrentData();
		onRefreshThead thead = new onRefreshThead();
		thead.start();
	}

	/**
	 * Reloads page 1 with the current order and an empty user id.
	 */
	class onRefreshThead extends Thread {
		@Override
		public void run() {
			Message msg = new Message();

			NetService net = new NetService();
			String message = net.CategoryDetailService("https://api.example/mobile/mobile_v18.php",
					"categorycouponpage", ID, "1", "", order,
					getSaveStoreId());
			if (message.equals("error")) {
				msg.what = 1;
			} else {
				List<StoreModel> list = net.CategoryDetailJson(message);
				// An empty reply leaves msg.obj null, which the handler treats as keeping the
				// cleared list.
				if (list == null || list.size() == 0) {
					DataSize = "0";
				} else {
					// Runs on the worker thread, so closeLoadMore is posted to the UI thread; it
					// tests the size of the list still shown, not the new page.
					if (lists == null || lists.size() < 10) {
						listview.post(listview::closeLoadMore);
					}
					try {
						byte[] by = message.getBytes("UTF-8");
						DataSize = String.valueOf(by.length);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					msg.obj = list;
				}
			}
			onRefreshHander.sendMessage(msg);
		}
	}

	/**
	 * Main-thread handler; on success it clears the old list, resets paging and builds a fresh
	 * adapter if the new page is non-empty.
	 */
	Handler onRefreshHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(CategoryList.this, "Please check the internet connection.",
						200).show();
			} else {

				if (lists != null && lists.size() > 0) {
					// Empties the list the current adapter still holds; an empty reply keeps it,
					// shown empty.
					lists.clear();
				}
				// Load-more goes on from page 1 of the new reply.
				i = 1;
				if (msg.obj != null) {
					lists = (List<StoreModel>) msg.obj;
				}
				if (lists == null || lists.size() == 0) {
					Toast.makeText(CategoryList.this, "No store.", 200).show();
					if (adpter != null) {
						adpter.notifyDataSetChanged();
					}
				} else {
					if (lists.size() < 10) {
						listview.closeLoadMore();
						listview.onLoadMoreComplete();
					}
					adpter = new StoreAdapter(CategoryList.this, lists,
							getPageName(), Catname, ID, jifen_yext);
					listview.setAdapter(adpter);

				}
			}

			// Ends the header spinner in every case, including failure.
			categorieslist_PullToRefreshView.onHeaderRefreshComplete();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// linearLayout1 closes the screen.
		case R.id.linearLayout1:
			finish();
			break;

		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView() {
		// loading is the base-class text view set up by initView, so its color can only be set
		// after this call.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));

	}

	@Override
	public void setTouchListener() {

	}


	/**
	 * Used as the page name for StoreAdapter and for Config.currentActivityName when search opens.
	 */
	public String getPageName() {
		return "StoreList";
	}


	@Override
	protected void onStop() {
		super.onStop();

	}

}
