/*
 * Lists saved coupons whose expiry has passed and lets the user clear them, on top of
 * BaseSaveCouponsFragment, which supplies db, list, the adapter, netDataContronl and college_text.
 * initData reads every saved Coupon sorted by outTimeDate and keeps only the expired ones.
 * clearData removes each shown coupon locally, tells the server through netDataContronl and
 * records the removal with CollectCoupons.insertDelete.
 */
package com.cydanix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class OutTimeCouponsFragment  extends BaseSaveCouponsFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onStart() {
		LogUtils.e("onStart OutTimeCouponsFragment");
		// initData runs before super.onStart, so the list is rebuilt on every start.
		initData();
		super.onStart();
	}
	@Override
	public void onResume() {
		LogUtils.e("onResume OutTimeCouponsFragment");
		super.onResume();
	}
	 
	 
	public void clearData() {
		// An empty list makes this a no-op and leaves the current message.
		if(list != null && list.size()>0){
			for (Coupon collectCoupons : list) {
				try {
					db.delete(collectCoupons);
					netDataContronl.saveOrDelete(collectCoupons.ID, "coupon", "delete", null);
					CollectCoupons.insertDelete(collectCoupons.ID, db);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			list.clear();
			merchantBaseAdpter.notifyDataSetChanged();
			college_text.setVisibility(View.VISIBLE);
			college_text.setText("No coupon is expired.");
		}
	}
	
	@Override
	public void initData(){
		Utils.getCurrentData();
		try {
			outTimelist = db.findAll(com.lidroid.xutils.db.sqlite.Selector.from(Coupon.class).orderBy("outTimeDate",false));
			list = (ArrayList)outTimelist;
			// findAll may return null, which is replaced with an empty list so the loop below runs
			// safely.
			if(list==null){
				list = new ArrayList<Coupon>();
			}
			ArrayList<Coupon> list2 = new ArrayList<Coupon>();
			for (Coupon collectCoupons : list) {
				LogUtils.e("collectCoupons ExpireTime"+collectCoupons.ExpireTime);
				// coupons without an expiry date are never treated as expired
				if(!collectCoupons.ExpireTime.equals("0000-00-00 00:00:00")){
					String distance = Utils.getDistance(collectCoupons.ExpireTime,collectCoupons.StartTime);
					LogUtils.e("distance"+distance);
					// Only coupons for which Utils.getDistance returns "out" are kept, each marked
					// with outTime "true".
					if(distance.equals("out")){
						collectCoupons.outTime="true";
						list2.add(collectCoupons);
					}
				}
			}
			list = list2;
			// With expired coupons the list view is built and the empty message hidden; otherwise
			// "No coupon is expired." is shown.
			if(list != null && list.size() >0){
				initListView();
				college_text.setVisibility(View.GONE);
				return;
			}else{
				if(list != null && list.size() >0){
					college_text.setVisibility(View.GONE);
				}else{
					college_text.setVisibility(View.VISIBLE);
					college_text.setText("No coupon is expired.");
				}
				LogUtils.d("no data");
			}
		}catch (DbException e) {
			e.printStackTrace();
		}
	}
}
