/*
 * Builds the main four-tab pager, a tab strip bound to a ViewPager whose pages are four fragments
 * kept in a static list and shown as Home, You May Like, Trending and Categories. onCreateView
 * inflates the layout, builds the page fragments once per retained instance, hands the pager to
 * the home page, then attaches the adapter and the tab strip and registers a page listener. Each
 * time a page is selected, the listener reports a screen and an event through TrakingUtils. It
 * then stores that page's name in the shared Config.currentActivityName, which the next selection
 * passes on as the previous screen.
 */
package com.cydanix.fragments;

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

import com.cydanix.Categories;
import com.cydanix.NewHome;
import com.cydanix.R;
import com.cydanix.Trending;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.utils.TrakingUtils;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

public class PageSlidingTabStripFragment extends Fragment {
	public static final String TAG = PageSlidingTabStripFragment.class.getSimpleName();
	public ViewPager pager;
	ArrayList<String> page_name=new ArrayList<String>();

	private RadioGroup grouptabs;
	private RadioButton tab_button1,tab_button2,tab_button3;

	private NewHome homePage;
	private Categories categories;
	private Trending  trending;
	private YoumaylikeFragment youmaylike;
	/**
	 * Static, so all instances and the adapter's getItem share one list. Its index order must
	 * match TITLES in MyPagerAdapter, because pager position n returns element n.
	 */
	public static ArrayList<BaseFragment> list_fragment=new ArrayList<BaseFragment>();
	
	
	public static PageSlidingTabStripFragment newInstance() {
		return new PageSlidingTabStripFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps homePage and the other page fields when the view is
		// recreated after a configuration change, so the null check in onCreateView skips
		// rebuilding the list.
		setRetainInstance(true);
	}

	TrakingUtils trakingUtils;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager, container, false);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);


		trakingUtils=new TrakingUtils(this.getActivity());

		pager = (ViewPager) view.findViewById(R.id.pager);
		
		page_name.add("cat");
		page_name.add("home");
		page_name.add("trend");
		page_name.add("youmaylike");


		// Only the first view creation of this instance builds the pages. Clearing first drops
		// fragments left in the static list by an earlier instance, so the list ends up with
		// exactly these four in Home, You May Like, Trending, Categories order.
		if (homePage == null){
			homePage = new NewHome();
			categories=new Categories();
			youmaylike = new YoumaylikeFragment();
			trending = new Trending();
			list_fragment.clear();
			list_fragment.add(homePage);
			list_fragment.add(youmaylike);
			list_fragment.add(trending);
			list_fragment.add(categories);
			
		}
		// Set on every view creation, so the home fragment points at the pager of the current view
		// even when the fragments themselves were kept.
		homePage.pager=  pager;
		MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		// A limit of 2 keeps pages up to two positions from the current one alive. From page 0
		// that means pages 1 and 2, while page 3 may be destroyed and recreated.
		pager.setOffscreenPageLimit(2);
		// Page 0 is shown first without a selection callback, so its name is recorded here to
		// match it.
		Config.currentActivityName="home";
		pager.setCurrentItem(0);

		// The listener goes through the tab strip, which forwards the page changes it gets from
		// the pager bound in setViewPager.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Each branch reports the screen and, if Config.trackingmodel is loaded, its tab
				// event, then overwrites Config.currentActivityName; the home branch alone skips
				// pageChangeAndNetWorkLoad. For example, going from page 0 to page 2 passes "home"
				// as the previous name and "Trending" as the new one, after which the current name
				// is "Trending".
				if(position==0){

					trakingUtils.trackscreen(getActivity(), "home");
						if (Config.trackingmodel != null) {
							trakingUtils.trackingEventAction(Config.trackingmodel.home_tab_home);
						}
					Config.currentActivityName="home";
				}

				if(position==1){

					trakingUtils.trackscreen(getActivity(), "home_tab_youMayLike");


					if (Config.trackingmodel != null) {
						trakingUtils.trackingEventAction(Config.trackingmodel.home_tab_youMayLike);
					}
					trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, "home_tab_youMayLike",0,"");
					Config.currentActivityName="home_tab_youMayLike";
				}

				if(position==2){

					trakingUtils.trackscreen(getActivity(), "Trending");
					if (Config.trackingmodel != null) {
						trakingUtils.trackingEventAction(Config.trackingmodel.home_tab_trending);
					}
					trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, "Trending",0,"");
					Config.currentActivityName="Trending";
				}

				if(position==3){

					trakingUtils.trackscreen(getActivity(), "category");


					if (Config.trackingmodel != null) {
						trakingUtils.trackingEventAction(Config.trackingmodel.home_tab_category);
					}
					trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, "category",0,"");
					Config.currentActivityName="category";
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
	/**
	 * Maps the checked radio button to pager position 0, 1 or 2, highlights that button's icon and
	 * text colour, and resets the other two. An id matching none of the three buttons leaves
	 * position at 0.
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
		 * The array length sets the page count and the index order matches list_fragment, so a new
		 * page must be added to both.
		 */
		private final String[] TITLES = { "  Home   ", "You May Like" ,"Trending", "Categories" };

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
			// FragmentPagerAdapter asks for an item only when the child FragmentManager has no
			// fragment for that position yet; after that it reattaches the existing one.
			return list_fragment.get(position);
		}


	}

}
