/*
 * Sets up a ViewPager with two child fragments under an astuetz PagerSlidingTabStrip: page 0 for
 * offers about to expire and page 1 for expired ones. Both page fragments are created once and
 * kept in fields, so the hosting activity can still reach outTimeCouponsFragment after the view is
 * rebuilt. Selecting a tab invalidates the options menu, and onCreateOptionsMenu adds the edit
 * menu only on page 1.
 */
package com.cydanix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.astuetz.PagerSlidingTabStrip;
import com.cydanix.R;

/**
 * Saved-offer tabs of SaveCouponsActivity_tab: "Expire Soon" and "Expired". On the expired tab it
 * puts delete_action in the action bar; the activity handles it with outTimeCouponsFragment.clearData().
 */
public class SaveCouponTabFragment extends SherlockFragment {
	/** Multi-select (delete) mode of the saved-offer lists; the offer adapters read it. */
	public static boolean hasLongClick = false;
	/**
	 * Read by onCreateOptionsMenu; null until onCreateView runs.
	 */
	public ViewPager pager;
	public OutTimeCouponsFragment outTimeCouponsFragment;
	WillOutTimeCouponsFragment willOutTimeCouponsFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager, container, false);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pager = (ViewPager) view.findViewById(R.id.pager);
		// The guard makes a recreated view reuse the same page fragments rather than new ones.
		if (outTimeCouponsFragment == null) {
			willOutTimeCouponsFragment = new WillOutTimeCouponsFragment();
			outTimeCouponsFragment = new OutTimeCouponsFragment();
		}
		// The child fragment manager ties the pages to this fragment's lifecycle.
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		tabs.setViewPager(pager);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Shows or hides delete_action for the new tab.
				getSherlockActivity().supportInvalidateOptionsMenu();
			}
		});
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// If the menu is built before the view exists, pager is null and no menu is added.
		if (pager != null && pager.getCurrentItem() == 1) {
			inflater.inflate(R.menu.edit_save_coupon_menu, menu);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "Expire Soon", "Expired" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the kept instances, so any position other than 0 maps to the expired
			// page; getCount limits positions to 0 and 1.
			return position == 0 ? willOutTimeCouponsFragment : outTimeCouponsFragment;
		}
	}
}
