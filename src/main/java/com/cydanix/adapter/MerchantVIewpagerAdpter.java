/*
 * Supplies a ViewPager with one coupon page per tab name, each built as a
 * MerhcnatViewpagerItemView from the coupon list at the same index. Pages are created once, kept
 * in a position-keyed map and never removed, so returning to a tab reuses the same view. Tab
 * titles are mapped from key strings to display text.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cydanix.model.Coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerchantVIewpagerAdpter extends PagerAdapter {

	private List<ArrayList<Coupon>> lists;
	private Activity mContext;
	/**
	 * Cache of pages by position; entries are never removed, because destroyItem does nothing.
	 */
	private HashMap<Integer, MerhcnatViewpagerItemView> mHashMap;
	private String pagekey;
	private ArrayList<String> tabsname;
	ViewPager pager;
	boolean isday;
	String istag;
	String Topurl;
	String merchant_id;
	String store_name;

	public MerchantVIewpagerAdpter(final Activity mContext,
			List<ArrayList<Coupon>> lists, String pagekey, ViewPager pager,
			final ArrayList<String> tabsname,boolean isdaydeal,String istag,String Topurl,String merchant_id,String store_name) {
		this.mContext = mContext;
		this.lists = lists;
		this.pagekey = pagekey;
		this.pager = pager;
		this.mHashMap = new HashMap<Integer, MerhcnatViewpagerItemView>();
		this.tabsname = tabsname;
		this.isday=isdaydeal;
		this.istag=istag;
		this.Topurl=Topurl;
		this.merchant_id=merchant_id;
		this.store_name=store_name;
	}

	@Override
	public int getCount() {
		// The page count follows tabsname, so lists needs an entry for every tab index that gets
		// shown.
		return tabsname.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {

		MerhcnatViewpagerItemView itemView = null;
		// Only a newly built page is added to the container; a cached page is still attached,
		// since destroyItem never detaches it.
		if (mHashMap.containsKey(position)) {
			itemView = mHashMap.get(position);
		} else {
			ArrayList<Coupon> coupon = lists.get(position);
		     itemView = new MerhcnatViewpagerItemView(mContext, pagekey,
					position, pager,isday,istag,Topurl);

			itemView.setupViews(coupon,store_name,merchant_id);
			itemView.setData(coupon);
			mHashMap.put(position, itemView);
			((ViewPager) container).addView(itemView);
		}
		return itemView;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public CharSequence getPageTitle(int position) {
		String name = "";
		String title = tabsname.get(position);

		// Each known key maps to one label, e.g. "instore" gives In-store; an unknown key leaves
		// the title empty.
		if (title.equals("sitewide")) {
			name = "Site-wide";
		}
		if (title.equals("free_shipping")) {
			name = "Free shipping";
		}
		if (title.equals("instore")) {
			name = "In-store";
		}
		if (title.equals("coupon")) {
			name = "Online Coupon";
		} else if (title.equals("sale")) {
			name = "Online sale";
		}

		return name;
	}

	@Override
	public void startUpdate(View view) {

	}

	@Override
	public void finishUpdate(View view) {

	}

}
