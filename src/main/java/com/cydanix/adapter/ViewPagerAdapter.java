package com.cydanix.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cydanix.model.Coupon;
import com.cydanix.widget.TopViewPager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home banner: one ViewPagerItemView page per coupon, built on first request and then kept, as in
 * MerchantVIewpagerAdpter. Taps go through TopViewPager's onSimpleClickListener.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<Coupon> lists;
	private Activity mContext;
	private HashMap<Integer, ViewPagerItemView> mHashMap;
	private String pagekey;
	TopViewPager pager;

	public ViewPagerAdapter(Activity mContext, ArrayList<Coupon> lists,
			String pagekey, TopViewPager pager) {
		this.mContext = mContext;
		this.lists = lists;
		this.pagekey = pagekey;
		this.pager = pager;
		this.mHashMap = new HashMap<Integer, ViewPagerItemView>();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ViewPagerItemView itemView = null;
		// destroyItem keeps pages attached, so a cached page is returned without adding it again.
		if (mHashMap.containsKey(position)) {
			itemView = mHashMap.get(position);
		} else {
			itemView = new ViewPagerItemView(mContext, pagekey, position, pager);
			itemView.setupViews();
			itemView.setData(lists.get(position));
			mHashMap.put(position, itemView);
			((ViewPager) container).addView(itemView);
		}
		return itemView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

	}
}
