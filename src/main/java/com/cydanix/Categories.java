/*
 * Shows store categories as an expandable list and opens CategoryList for the chosen category or
 * subcategory. On resume it fetches from the network when connected and otherwise reads the cached
 * copy. A failed fetch falls back to the cache, and a non-empty fetch rewrites it. Both paths post
 * the parsed list to AllCategoryHandler, which replaces list and builds a new adapter. Click
 * handlers index list by position, so they rely on the adapter being built from that same list.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;

import com.cydanix.adapter.CategoresListAdapter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.model.Category;
import com.cydanix.net.NetService;
import com.cydanix.utils.DateUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.widget.AnimatedExpandableListView;
import com.lidroid.xutils.ViewUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class Categories extends BaseFragment implements
		OnItemClickListener, OnGroupClickListener {
	// 类型集合
	List<Category> list = new ArrayList<Category>();
	/**
	 * Cached category replies are stored under the key "allcategorypage".
	 */
	FileCacheUtils memarycache = new FileCacheUtils();
	CategoresListAdapter adapter;
	private AnimatedExpandableListView categorylist;
	String Status;
	LinearLayout popularstoredatabody_loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Layout渲染
		final View view = inflater.inflate(R.layout.allcategories, container,
				false);
		ViewUtils.inject(this, view);
		categorylist = (AnimatedExpandableListView) view
				.findViewById(R.id.listView);
		categorylist.setOnGroupClickListener(this);
		categorylist.setGroupIndicator(null);
		popularstoredatabody_loading = (LinearLayout) view
				.findViewById(R.id.popularstoredatabody_loading);
		addLoadView();
		// Cached categories appear right away, and onResume then refreshes them.
		loadLocal();
		categorylist
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Config.currentActivityName = getPageName();
						Intent it = new Intent(getActivity(), CategoryList.class);
						String name = list.get(groupPosition).SubCategory
								.get(childPosition).NAME;
						// A child named "All" stands for its whole group. Under group "Food", it
						// sends the child's ID with the name "Food".
						if (name.equals("All")) {
							name = list.get(groupPosition).Name;
						}
						String[] data = {
								list.get(groupPosition).SubCategory
										.get(childPosition).ID,
								name };
						it.putExtra("data", data);
						// Tracking runs only once a tracking model has been set in Config.
						if (Config.trackingmodel != null)
							trakingUtils.trackingEventAction_Withid_Withname(
									Config.trackingmodel.category_subcat,
									list.get(groupPosition).SubCategory
											.get(childPosition).ID, name);
						startActivity(it);
						return false;

					}
				});

		categorylist.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				if (Config.trackingmodel != null)
					trakingUtils.trackingEventAction_Withid_Withname(
							Config.trackingmodel.category_maincat,
							list.get(groupPosition).ID, list.get(groupPosition).Name);
			}
		});
		return view;
	}

	// Local
	public void loadLocal() {
		// Status "0" marks a load from the cache, and loadData uses "1" for the network.
		Status = "0";
		StartTime = DateUtils.getCurrentData();
		String message = memarycache.read("allcategorypage");
		List<Category> lists = new ArrayList<Category>();
		// A missing cache entry leaves the list empty, and the handler then shows the error state.
		if (message != null) {
			NetService nets = new NetService();
			lists = nets.AllCategoryJson(message);
		}
		Message msg = new Message();
		msg.obj = lists;
		msg.what = 1;
		// Posting through the handler keeps view changes on the main thread, even when
		// AllCategoryThead calls this after a failed fetch. The handler does not read what.
		AllCategoryHandler.sendMessage(msg);
	}

	@Override
	public void loadData() {
		super.loadData();
		Status = "1";
		StartTime = DateUtils.getCurrentData();
		AllCategoryThead thead = new AllCategoryThead();
		thead.start();
	}

	public long loadPopStoreTime;
	String DataSize;
	long EndTime;
	long StartTime;
	String SeparatedTime;

	class AllCategoryThead extends Thread {
		@Override
		public void run() {
			loadPopStoreTime = Utils.getCurrentData();
			NetService net = new NetService();
			final String message = net.AllCategoryService(
					"https://partner.example/mobile/mobile_v18.php", "allcategorypage");
			// A failed fetch falls back to whatever the cache holds.
			if (message.equals("error")) {
				loadLocal();
			} else {
				List<Category> lists = net.AllCategoryJson(message);
				// Only non-empty replies replace the cache. For example, a 1,500-byte UTF-8 reply
				// sets DataSize to "1500".
				if (lists.size() != 0) {
					memarycache.write(message, "allcategorypage");

					int dataSize = 0;

					try {
						byte[] bytes = message.getBytes("UTF-8");
						dataSize = bytes.length;
						DataSize = String.valueOf(dataSize);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					DataSize = "0";
				}
				Message msg = new Message();
				msg.obj = lists;
				AllCategoryHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created with the fragment instance, so it is bound to the looper of the thread that
	 * constructed the fragment.
	 */
	Handler AllCategoryHandler = new Handler() {

		public void handleMessage(Message msg) {
			list = (List<Category>) msg.obj;
			if (list.size() != 0) {
				// A detached fragment has no activity, and then the views are left unchanged.
				if (getActivity() != null) {
					adapter = new CategoresListAdapter(getActivity());
					adapter.setData(list);
					categorylist.setAdapter(adapter);
					categorylist.setVisibility(View.VISIBLE);
					loadSuccess();
					popularstoredatabody_loading.setVisibility(View.GONE);
				}
			} else {
				// An empty list shows the error state, whether it came from the network or the
				// cache.
				loadError();
				categorylist.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	public String getPageName() {
		return "category";
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		boolean flag = false;
		// Groups without subcategories open CategoryList directly. Returning true consumes the
		// click so the group does not expand, while groups with children return false and expand.
		if (list.get(groupPosition).SubCategory.size() == 0) {
			Config.currentActivityName = getPageName();
			Intent it = new Intent(getActivity(), CategoryList.class);
			String[] data = { list.get(groupPosition).ID,
					list.get(groupPosition).Name };
			it.putExtra("data", data);
			flag = true;
			startActivity(it);
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads, from the network when connected and otherwise from the cache.
		if (super.isNetworkConnected()) {
			loadData();
		} else {
			loadLocal();
		}

	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView() {
		initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}
}
