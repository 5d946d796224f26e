package com.cydanix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.adapter.SaveCouponAdpter;
import com.cydanix.model.Coupon;
import com.cydanix.net.NetDataContronl;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the saved-offer tab pages (OutTimeCouponsFragment, WillOutTimeCouponsFragment): the
 * saved-coupon list, its empty-state text and the adapter over list. MyoffersFragment repeats this
 * code; subclasses fill list in initData() and call initListView().
 */
public class BaseSaveCouponsFragment extends Fragment {
	View view;
	ListView save_listview;
	protected TextView college_text;
	protected DbUtils db;
	protected NetDataContronl netDataContronl;
	SaveCouponAdpter merchantBaseAdpter;
	public ArrayList<Coupon> list = new ArrayList<Coupon>();
	List<Coupon> outTimelist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.activity_save_coupon_sort, container, false);
		save_listview = (ListView) view.findViewById(R.id.save_listview);
		college_text = (TextView) view.findViewById(R.id.college_text);
		// SaveCouponTabFragment's tab strip replaces this layout's tab bar, and the sync bar belongs
		// to MyoffersFragment.
		view.findViewById(R.id.barbody).setVisibility(View.GONE);
		view.findViewById(R.id.sync_layout).setVisibility(View.GONE);
		db = DbUtils.create(getActivity());
		LogUtils.e(" BaseSaveCouponsFragment onCreateView");
		netDataContronl = new NetDataContronl(getActivity());
		return view;
	}

	public void initData() {
	}

	/**
	 * The adapter is built once; later calls hand it the current list and refresh it.
	 */
	public void initListView() {
		save_listview.setVisibility(View.VISIBLE);
		if (merchantBaseAdpter == null) {
			merchantBaseAdpter = new SaveCouponAdpter(getActivity(), list,
					save_listview, true, "mysave", false);
			save_listview.setAdapter(merchantBaseAdpter);
		} else {
			merchantBaseAdpter.setData(list);
			merchantBaseAdpter.notifyDataSetChanged();
		}
	}
}
