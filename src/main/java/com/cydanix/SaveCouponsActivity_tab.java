/*
 * Saved-offers screen that reconciles the locally stored coupons with the server before it shows
 * the tab fragment. onCreate sets up the loading view and calls sysn_coupons. For a signed-in
 * user, sysn_coupons posts the stored coupon ids with their times and the pending deletion ids,
 * then replaces the local Coupon rows with the server's saved, expired and soon-to-expire lists.
 * Whether the request succeeds, fails or is skipped for lack of a user id, initData then adds
 * SaveCouponTabFragment, and the loading view gives way to the tab content. The action bar's
 * delete item clears data in that fragment's expired-coupon child.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cydanix.base.BaseFragmentActivity;
import com.cydanix.config.Config;
import com.cydanix.fragments.OutTimeCouponsFragment;
import com.cydanix.fragments.PageSlidingTabStripFragment;
import com.cydanix.fragments.SaveCouponTabFragment;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.model.TextAndImage;
import com.cydanix.net.NetService;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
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
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveCouponsActivity_tab extends BaseFragmentActivity{
	/**
	 * Created inside sysn_coupons and reused by the response callback; it is set only on the
	 * signed-in path.
	 */
	private DbUtils db;
	private LinearLayout popularstoredatabody_loading;
	/**
	 * Sync endpoint; the parameters travel in the POST body.
	 */
	String update_Coupons = "https://api.couponapp.example/mobile/mobile_v18.php?action=syncsavedcoupons_v2&site=csus";
	@ViewInject(R.id.save_tab_content)
	private LinearLayout save_tab_content;
	/**
	 * addLoadView must run after popularstoredatabody_loading is found, and sysn_coupons after
	 * both, because it toggles these views and the injected save_tab_content.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save_coupons_layout_tab);
		ViewUtils.inject(this); 	//注入view和事件
		popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);
		addLoadView();
		sysn_coupons();
		ActionBar actionBar = getSupportActionBar();

		LogUtils.i("actionBar:"+actionBar);
		actionBar.setIcon(R.drawable.back_arrow);
		actionBar.setTitle("     My Saved Offers");
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * The home arrow closes the screen. The delete item reaches the expired-coupon child through
	 * saveCouponTabFragment, which initData creates only after the sync ends.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();//finish掉当前activity，会回到原来的activity 
			return true;
		case R.id.delete_action:
			OutTimeCouponsFragment outTimeCouponsFragment = saveCouponTabFragment.outTimeCouponsFragment;
			if (outTimeCouponsFragment != null) {
				outTimeCouponsFragment.clearData();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Created by the first initData call that finds goBack unset; later calls reuse it.
	 */
	SaveCouponTabFragment saveCouponTabFragment;

	/**
	 * When the inherited goBack flag is set, this call only clears it and adds nothing. Otherwise
	 * the fragment is added once under PageSlidingTabStripFragment.TAG. commitAllowingStateLoss
	 * lets the add go through from a network callback after the activity state has been saved.
	 */
	private void initData() {
		LogUtils.e("initData");
		if(goBack){
			goBack = false;
		}else{
			if (saveCouponTabFragment == null) {
				saveCouponTabFragment = new SaveCouponTabFragment();
				getSupportFragmentManager().beginTransaction()
						.add(R.id.save_tab_content, saveCouponTabFragment, PageSlidingTabStripFragment.TAG)
						.commitAllowingStateLoss();
			}
		}

	}

	@SuppressLint("ResourceAsColor")
	public void addLoadView() {
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void loadLocal() {
	}
	
	@Override
	public void setTouchListener() {
	}

	@Override
	public void onStart() {
		super.onStart();
		LogUtils.e("super.onStart");
	}
	
	public void sysn_coupons(){
		// The loading view covers the tabs until each branch below swaps them back.
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		save_tab_content.setVisibility(View.GONE);
		Utils.getCurrentData();
		SharedPreferences sharedpreference = getActivity().getSharedPreferences(
				"username", Context.MODE_APPEND);
		// An empty or missing userid skips the network sync and shows the locally stored tabs
		// straight away.
		String userId = sharedpreference.getString("userid", "");
		if(!userId.equals("")){
			loadData();
			List<Coupon> dbModels = null;
			try {
				db = DbUtils.create(getActivity());
				dbModels = db.findAll(Selector.from(Coupon.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			ArrayList<Coupon> list=(ArrayList<Coupon>) dbModels;
			String listId = "";
			String coupons_time = "";
			String delids = "";
			// delids starts from CollectCoupons.getDeleteCoupons and is passed through
			// withoutDelete once for each stored coupon ID.
			delids = CollectCoupons.getDeleteCoupons(db);
			if (list != null) {
				for (Coupon collectCoupons : list) {
					delids = CollectCoupons.withoutDelete(delids, collectCoupons.ID);
					// Builds savedids as "ID|outTimeDate" pairs joined by commas, with no comma
					// after the last one; coupons 12 and 34 give "12|t1,34|t2".
					if (list.get(list.size() - 1).equals(collectCoupons)) {
						listId += collectCoupons.ID + "|" + collectCoupons.outTimeDate;
						continue;
					}
					listId += collectCoupons.ID + "|" + collectCoupons.outTimeDate + ",";
				}
			}
			LogUtils.e("listId:" + listId);
			LogUtils.e("coupons_time:" + coupons_time);
			// For example, ",5,,7," becomes "5,7".
			String[] split = delids.split(",");
			delids = "";
			// skips empty entries
			for (int i = 0; i < split.length; i++) {
				if(split[i].equals("")){
					continue;
				}
				if (!delids.equals("")) {
					delids += ",";
				}
				delids += split[i];
			}

			RequestParams params = new RequestParams();
			LogUtils.e(""+Config.SID);
			LogUtils.e(""+Config.UID);
			LogUtils.e(""+userId);
			LogUtils.e(""+delids);

			params.addBodyParameter("sid", Config.SID);
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("userid", userId);
			params.addBodyParameter("savedids", listId);
			params.addBodyParameter("delids", delids);
			// Only logged; the request itself posts to update_Coupons with the body parameters.
			String update_CouponsTest = update_Coupons+"&sid="+Config.SID+"&uid="+Config.UID+"&userid="+userId+"&savedids="+listId+"&delids="+delids;
			LogUtils.e("update_CouponsTest:"+update_CouponsTest);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, update_Coupons, params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e(responseInfo.result);
					// Straight apostrophes are replaced with U+2018 before parsing.
					String result = responseInfo.result.replaceAll("'", "\u2018");
					try {
						JSONObject obj = new JSONObject(result);
						// A missing servdata, expiredata or willexpiredata array throws before any
						// row is deleted, which leaves the local table as it was.
						JSONArray servdata = obj.getJSONArray("servdata");
						LogUtils.e("servdata: length" + servdata.length());
						LogUtils.e("servdata:" + servdata.toString());
						NetService net = new NetService();
						List<Coupon> servdataList = net.sysn_coupons(servdata.toString());
						LogUtils.e("servdataList:" + servdataList.size());
						JSONArray expiredata = obj.getJSONArray("expiredata");
						
						List<Coupon> expiredataList = net.sysn_coupons(expiredata.toString());
						LogUtils.e("expiredataList:" + expiredataList.size());
						JSONArray willexpiredata = obj.getJSONArray("willexpiredata");
						List<Coupon> willexpiredataList = net.sysn_coupons(willexpiredata.toString());
						LogUtils.e("willexpiredataList:" + willexpiredataList.size());
						List<Coupon> collectCouponsList = new ArrayList<Coupon>();
						try {
							// Every local Coupon row is deleted and replaced by the union of the
							// three lists. The HashSet drops duplicates as judged by Coupon's
							// equals and hashCode, and each kept coupon gets the current time in
							// milliseconds as its outTimeDate.
							List<Coupon> dbModels = db.findAll(Selector.from(Coupon.class));
							db.deleteAll(dbModels);
							collectCouponsList.addAll(servdataList);
							collectCouponsList.addAll(expiredataList);
							collectCouponsList.addAll(willexpiredataList);
							HashSet<Coupon> hashSet = new HashSet<Coupon>();
							for (Coupon  collectCoupons : collectCouponsList) {
								LogUtils.e("DealID:"+collectCoupons.ID);
								hashSet.add(collectCoupons);
							}
							
							for (Coupon coupon : hashSet) {
								coupon.outTimeDate = System.currentTimeMillis()+"";
								db.save(coupon);
							}
							
						} catch (DbException e) {
							e.printStackTrace();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtils.e(""+e.getMessage());
					}
					// Runs after a parsed reply and after a parse failure alike: the pending
					// deletions are cleared, the fragment is added and sysCouponsTime is called.
					CollectCoupons.clearDeleteCoupons(db);
					initData();
					loadSuccess();
					CollectCoupons.sysCouponsTime(getActivity());
					popularstoredatabody_loading.setVisibility(View.GONE);
					save_tab_content.setVisibility(View.VISIBLE);
					
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					// The network-failure path never calls clearDeleteCoupons, so the pending
					// deletions are sent again on the next sync, and the tabs show what is already
					// stored.
					initData();
					loadSuccess();
					LogUtils.e(error.getExceptionCode() + ":" + msg);
					popularstoredatabody_loading.setVisibility(View.GONE);
					save_tab_content.setVisibility(View.VISIBLE);
					ToastUtils.showToast(getActivity(), "Please check your network");
				}

			});
	
		}else {
			loadSuccess();
			popularstoredatabody_loading.setVisibility(View.GONE);
			save_tab_content.setVisibility(View.VISIBLE);
			initData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Copies a TextAndImage's fields into a new CollectCoupons and returns it without writing
	 * anything to the database; outimageurl receives the same value as Other, and storeImage
	 * receives the image.
	 */
	public CollectCoupons saveCollectCoupons(TextAndImage temptextImages) {
		CollectCoupons tempCoupon = new CollectCoupons();
		tempCoupon.DealID = temptextImages.getDealID();
		tempCoupon.Description = temptextImages.getDescription();
		tempCoupon.promotiondetail = temptextImages.getPromotionDetail();
		tempCoupon.PromotionOff = temptextImages.getPromotionOff();
		tempCoupon.Title = temptextImages.getTitle();
		tempCoupon.Type = temptextImages.getType();
		tempCoupon.storeName=temptextImages.getStorename();
		tempCoupon.OutUrl = temptextImages.getOutUrl();
		tempCoupon.ExpireTime=temptextImages.getExpireTime();
		tempCoupon.Code=temptextImages.getCode();
		tempCoupon.Other=temptextImages.getOther();
		tempCoupon.Restrict=temptextImages.getRestrict();
		tempCoupon.Dsturltype=temptextImages.getDsturltype();
		tempCoupon.Merchantid=temptextImages.getMerchantid();
		tempCoupon.outimageurl=temptextImages.getOther();
		tempCoupon.storeImage=temptextImages.getImage();
		return tempCoupon;
	}
	

}
