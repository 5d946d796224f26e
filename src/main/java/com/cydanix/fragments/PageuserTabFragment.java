/*
 * Builds the three-tab user page, a custom tab strip bound to a ViewPager whose pages come from a
 * static list: saved stores, saved offers, and then either a login page or a points page. The
 * third page depends on whether a user id is stored in the "username" shared preferences when the
 * pages are first built. onCreateView builds the pages once per retained instance, attaches the
 * adapter and the strip, and registers a listener. On each tab selection, that listener reports
 * the tab through TrakingUtils and stores its name in Config.currentActivityName.
 */
package com.cydanix.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydanix.NewHome;
import com.cydanix.R;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.custmui.PagerSlidingTabStrip_3;
import com.cydanix.utils.TrakingUtils;
import com.google.analytics.tracking.android.Log;

import java.util.ArrayList;

public class PageuserTabFragment extends Fragment {
	public static final String TAG = PageuserTabFragment.class.getSimpleName();
	public ViewPager pager;
	ArrayList<String> page_name=new ArrayList<String>();

	private RadioGroup grouptabs;
	private RadioButton tab_button1,tab_button2,tab_button3;
	private NewHome homePage;
	private MysavestoresFragment stores;
	private MyoffersFragment offer;
	private PointsFragment points;
	private LoginFragment login;
	
	/**
	 * Static and shared by every instance. The order here must match TITLES, because getItem
	 * returns element n for pager position n.
	 */
	public static ArrayList<BaseFragment> list_fragment=new ArrayList<BaseFragment>();

	public static PageuserTabFragment newInstance() {
		return new PageuserTabFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps homePage non-null when the view is recreated, so the list
		// and the login-or-points choice are not rebuilt then.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page2, container, false);
		
		PagerSlidingTabStrip_3 tabs = (PagerSlidingTabStrip_3) view.findViewById(R.id.tabs);

		trakingUtils=new TrakingUtils(this.getActivity());

		pager = (ViewPager) view.findViewById(R.id.pager);
		
		page_name.add("cat");
		page_name.add("home");
		page_name.add("trend");

		// The home fragment is created and given the pager here but is never added to the list.
		// The list therefore holds exactly three pages, matching the three titles, and
		// homePage.pager is set only on this first build.
		if (homePage == null){
			list_fragment.clear();
			homePage = new NewHome();
			homePage.pager=  pager;
			stores=new MysavestoresFragment();
			offer=new MyoffersFragment();
			points=new PointsFragment();
			login=new LoginFragment();
			
			// Logged-in users get the points tab, others the login tab
			SharedPreferences useridsp = getActivity().getSharedPreferences("username", Context.MODE_APPEND);
			// When no id is stored, the empty default comes back, which selects the login page
			// below.
			String userid = useridsp.getString("userid", "");
			Log.e("gggggg");
			list_fragment.add(stores);
			list_fragment.add(offer);
			
			
			// Both an empty id and a null id choose the login page, and any other value chooses
			// points. The choice stays fixed until the list is rebuilt by a new instance.
			if("".equals(userid)||userid==null){
				list_fragment.add(login);
				Log.e("gggggg1");
			}else{
				list_fragment.add(points);
				Log.e("gggggg2");
			}
		}
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		
		tabs.setViewPager(pager);
		// With three pages, a limit of 2 keeps every page alive once all have been created.
		pager.setOffscreenPageLimit(2);
		pager.setCurrentItem(0);
		
		  tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
										  
			  @Override
			public void onPageSelected(int arg0) {
					  // Only the third tab calls pageChangeAndNetWorkLoad, passing the previous
					  // Config.currentActivityName before overwriting it. The same
					  // "me_tab_myPoints" name is reported whether the third page holds the login
					  // fragment or the points fragment.
					  if(arg0==0){
						  trakingUtils.trackscreen(getActivity(), "me_tab_saveStores");

						  if (Config.trackingmodel != null) {
							  trakingUtils.trackingEventAction(Config.trackingmodel.me_tab_saveStores);
						  }
						  Config.currentActivityName="me_tab_saveStores";
					  }

					  if(arg0==1){
						  Log.e("222");
						  trakingUtils.trackscreen(getActivity(), "me_tab_SaveOffers");

						  if (Config.trackingmodel != null) {
							  trakingUtils.trackingEventAction(Config.trackingmodel.me_tab_SaveOffers);
						  }
						  Config.currentActivityName="me_tab_SaveOffers";
					  }

					  if(arg0==2){
						  Log.e("333");
						  trakingUtils.trackscreen(getActivity(), "me_tab_myPoints");
						  if (Config.trackingmodel != null) {
							  trakingUtils.trackingEventAction(Config.trackingmodel.me_tab_myPoints);
						  }
						  trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, "me_tab_myPoints",0,"");
						  Config.currentActivityName="me_tab_myPoints";
					  }

				  }

				  @Override
				  public void onPageScrolled(int arg0, float arg1, int arg2) {

				  }

				  @Override
				  public void onPageScrollStateChanged(int arg0) {


				  }
			  });
		  return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	TrakingUtils trakingUtils;
	/**
	 * Maps the checked radio button to pager position 0, 1 or 2, highlights that button, and
	 * resets the other two. An unmatched id falls back to position 0.
	 */
	private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			System.out.println(checkedId);
			int position=0;
			int id = tab_button1.getId();
			int id2= tab_button2.getId();
			int id3= tab_button3.getId();

			if(checkedId==id){
				position=0;
				tab_button1.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav1_b,0,0);
				tab_button1.setTextColor(Color.parseColor("#fe5073"));

				tab_button2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav2_a,0,0);
				tab_button2.setTextColor(Color.parseColor("#ffffff"));
				tab_button3.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav3_a,0,0);
				tab_button3.setTextColor(Color.parseColor("#ffffff"));

			}
			if(checkedId==id2){
				position=1;

				tab_button1.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav1_a,0,0);
				tab_button1.setTextColor(Color.parseColor("#ffffff"));

				tab_button2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav2_b,0,0);
				tab_button2.setTextColor(Color.parseColor("#fe5073"));
				tab_button3.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav3_a,0,0);
				tab_button3.setTextColor(Color.parseColor("#ffffff"));

			}
			if(checkedId==id3){
				position=2;

				tab_button1.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav1_a,0,0);
				tab_button1.setTextColor(Color.parseColor("#ffffff"));

				tab_button2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav2_a,0,0);
				tab_button2.setTextColor(Color.parseColor("#ffffff"));
				tab_button3.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.nav3_b,0,0);
				tab_button3.setTextColor(Color.parseColor("#fe5073"));

			}

			pager.setCurrentItem(position);
		}
	};

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The third title reads "Points" even when the third page is the login fragment. The array
		 * length gives getCount its three pages.
		 */
		private final String[] TITLES = { "Favorite stores", "Saved offers" ,"Points" };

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
			// Called by FragmentPagerAdapter only when the child FragmentManager has no fragment
			// for that position yet.
			return list_fragment.get(position);
		}
	}
}
