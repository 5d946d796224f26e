/*
 * Shows the saved coupons whose expiry is near. On every onStart, initData runs before the
 * superclass's onStart and reads all stored Coupon rows through the inherited db. It keeps only
 * the rows that Utils.getWillOut marks as "will", then either shows an empty-state message in
 * college_text or builds the list through initListView.
 */
package com.cydanix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.model.Coupon;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class WillOutTimeCouponsFragment extends BaseSaveCouponsFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup contailner,
                                     Bundle savedInstanceState) {
        return super.onCreateView(inflater, contailner, savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtils.e("onStart WillOutTimeCouponsFragment");
        // Loading here rather than in onCreateView refreshes the list each time the fragment
        // starts again.
        initData();

        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtils.e("onResume OutTimeCouponsFragment");
        super.onResume();
    }

    @Override
    public void initData() {
        Utils.getCurrentData();
        try {

            // The false argument sorts by outTimeDate ascending, and the filter below keeps that
            // order.
            outTimelist = db.findAll(Selector.from(Coupon.class).orderBy("outTimeDate",false));

            list = (ArrayList<Coupon>)outTimelist;
            // A null result becomes an empty list, so the loop runs zero times and the empty
            // message is shown.
            if(list == null){
                list = new ArrayList<Coupon>();
            }

            // Keep only coupons that are about to expire
            ArrayList<Coupon> currentList = new ArrayList<Coupon>();
            String distance;
            for (Coupon collectCoupons : list) {

                LogUtils.e("collectCoupons ExpireTime" + collectCoupons.ExpireTime);
                // Coupons whose ExpireTime equals this literal are skipped without calling
                // getWillOut, so they never appear in this tab.
                if (!collectCoupons.ExpireTime.equals("0000-00-00 00:00:00")) {


                    distance = Utils.getWillOut(collectCoupons.ExpireTime);
                    LogUtils.e("distance" + distance);
                    if (distance.equals("will")) {
                        currentList.add(collectCoupons);
                    }

                }
            }
            list = (currentList);



            // An empty filtered list shows the message. Otherwise initListView runs, and it relies
            // on list already holding only the filtered coupons.
            if (list == null || list.size() <= 0) {
                if (list == null ||list.size() <= 0) {
                    college_text.setVisibility(View.VISIBLE);
                    college_text.setText("No offer is soon to expire.");
                } else {
                    college_text.setVisibility(View.GONE);

                }
                LogUtils.d("no data");

            } else {
                initListView();
                LogUtils.e("" + list.size());
                college_text.setVisibility(View.GONE);
            }


        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
