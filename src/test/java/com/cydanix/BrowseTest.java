package com.cydanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import android.view.Window;

import com.cydanix.config.Config;
import com.cydanix.custmui.HorizontalListView;
import com.cydanix.fragments.PageSlidingTabStripFragment;
import com.cydanix.fragments.YoumaylikeFragment;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.lidroid.xutils.DbUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.WrapperView;

/** J4 Home, J5 Trending, J6 You May Like, J9 categories, J10 store page, J12 notify me, and their error paths. */
public class BrowseTest extends AppTestBase {

	final Application app = RuntimeEnvironment.getApplication();

	/** MainActivity as a fresh process starts it (the tab list is static). */
	static MainActivity main() {
		PageSlidingTabStripFragment.list_fragment.clear();
		MainActivity m = launch(MainActivity.class);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static <T> T tab(int i) {
		return (T) PageSlidingTabStripFragment.list_fragment.get(i);
	}

	static String started(String extra) {
		Intent it = nextActivity();
		return it.getComponent().getShortClassName() + (extra == null ? "" : ":" + it.getExtras().get(extra));
	}

	static Map<String, String> last(String action) {
		List<Map<String, String>> r = BackendServer.requests(action);
		return r.get(r.size() - 1);
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	static void scrollToEnd(ListView l) {
		AbsListView.OnScrollListener s = (AbsListView.OnScrollListener) l;
		s.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		s.onScroll(l, 0, l.getCount(), l.getCount());
	}

	@Test
	public void homeShowsMyStoresOffersBannerAndStrip() throws Exception {
		for (String id : new String[] { "1", "2", "3", "4", "5" }) {
			CollectCategories c = new CollectCategories();
			c.dealID = id;
			DbUtils.create(app).save(c);
		}
		main();
		NewHome home = tab(0);
		waitFor(() -> home.top_listview.getAdapter() != null && home.viewpager.getAdapter() != null);
		assertTrue(BackendServer.requests("homeoffersforyou").stream().anyMatch(r -> r.get("storeids").equals("1, 2, 3, 4, 5")));
		assertTrue(BackendServer.requests("setconfig").size() > 0);
		ListView rows = home.top_listview.getWrappedList();
		WrapperView first = (WrapperView) rows.getChildAt(1);
		assertTrue(texts(first.getHeader()).contains("Acme Outfitters"));
		first.getHeader().performClick();
		assertEquals("1", ((StoreModel) nextActivity().getSerializableExtra("data")).ID);
		rows.performItemClick(first, 1, 1);
		assertEquals(".NewMerchant:501", started("settop"));
		assertEquals(3, home.viewpager.getAdapter().getCount());
		tap(home.viewpager);
		assertEquals(".NewMerchant:505", started("settop"));
		home.viewpager.setCurrentItem(2);
		tap(home.viewpager);
		assertEquals(".NoticeDetailsActivity:http://www.app-vendor.example/events/summer.html?event=summer", started("url"));
		home.add_store_btn.performClick();
		assertArrayEquals(new String[] { "popularstores", "Our Most Popular Stores" }, nextActivity().getStringArrayExtra("data"));
		HorizontalListView strip = home.top_view.findViewById(R.id.listview);
		strip.performItemClick(null, strip.getAdapter().getCount() - 1, 0);
		assertEquals(".CategoryList", started(null));
		home.horizoneseof.performClick();
		assertEquals(".MySavedStoreActivity", started(null));
		int loads = BackendServer.requests("homeoffersforyou").size();
		home.onHeaderRefresh(home.Refresh_listview);
		waitFor(() -> BackendServer.requests("homeoffersforyou").size() == loads + 1);
	}

	@Test
	public void serverDownShowsErrorViewsThenRetryAndCacheWork() throws Exception {
		BackendServer.stop();
		try {
			main();
			NewHome home = tab(0);
			YoumaylikeFragment like = tab(1);
			Trending trending = tab(2);
			waitFor(() -> home.loading.getVisibility() == View.VISIBLE && home.loading.getText().toString().contains("network")
					&& like.loading.getText().toString().contains("network") && trending.loading.getText().toString().contains("network"));
			assertEquals("Please check your network.", ShadowToast.getTextOfLatestToast());
		} finally {
			BackendServer.start();
		}
		YoumaylikeFragment like = tab(1);
		((View) like.loading.getParent()).performClick();
		waitFor(() -> like.adpter != null && like.adpter.getCount() == 10);
		NewHome home = tab(0);
		((View) home.loading.getParent()).performClick();
		waitFor(() -> home.top_listview.getAdapter() != null && home.top_listview.getAdapter().getCount() > 0);
		BackendServer.stop();
		try {
			home.top_listview.setAdapter(null);
			home.onHeaderRefresh(home.Refresh_listview);
			waitFor(() -> home.top_listview.getAdapter() != null && home.top_listview.getAdapter().getCount() > 0);
		} finally {
			BackendServer.start();
		}
	}

	@Test
	public void trendingListsRankedOffersAndOpensTheStore() {
		main();
		Trending trending = tab(2);
		waitFor(() -> trending.adpter != null && trending.adpter.getCount() == 10);
		ListView list = trending.getView().findViewById(R.id.trending_hot_listview);
		assertTrue(texts(list.getChildAt(0)).contains("1"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(".NewMerchant:" + trending.Trending_Coupons.get(0).ID, started("settop"));
		list.getChildAt(1).findViewById(R.id.store_logo).performClick();
		assertEquals(trending.Trending_Coupons.get(1).MerchantID, ((StoreModel) nextActivity().getSerializableExtra("data")).ID);
	}

	@Test
	public void youMayLikePagesToTheEndAndDropsANotLikedOffer() {
		main();
		YoumaylikeFragment like = tab(1);
		waitFor(() -> like.adpter != null && like.adpter.getCount() == 10 && Config.trackingmodel != null);
		ListView list = like.getView().findViewById(R.id.trending_hot_listview);
		scrollToEnd(list);
		waitFor(() -> like.Trending_Coupons.size() > 10);
		assertEquals("2", last("getrecommend").get("page"));
		int all = like.Trending_Coupons.size();
		scrollToEnd(list);
		waitFor(() -> app.getString(R.string.overoffer).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, like.Trending_Coupons.size());
		String id = like.Trending_Coupons.get(0).ID;
		list.getChildAt(0).findViewById(R.id.dislike_btn).performClick();
		waitFor(() -> BackendServer.requests("setnotlike").size() > 0 && id.equals(last("setnotlike").get("couponid")));
		assertEquals(all - 1, like.Trending_Coupons.size());
		like.onHeaderRefresh(null);
		waitFor(() -> "1".equals(last("getrecommend").get("page")) && like.Trending_Coupons.size() == 10);
		assertTrue(like.Trending_Coupons.stream().noneMatch(c -> c.ID.equals(id)));
	}

	@Test
	public void categoriesOpenStoreListsThatPageSortAndOpenStores() {
		MainActivity m = main();
		((android.support.v4.view.ViewPager) m.findViewById(R.id.pager)).setCurrentItem(3);
		Categories cats = tab(3);
		ExpandableListView groups = cats.getView().findViewById(R.id.listView);
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 4);
		groups.performItemClick(groups.getChildAt(3), 3, 3);
		assertArrayEquals(new String[] { "40", "Travel & Dining" }, nextActivity().getStringArrayExtra("data"));
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertTrue(groups.isGroupExpanded(0));
		waitFor(() -> groups.getChildCount() > 5);
		groups.performItemClick(groups.getChildAt(1), 1, 0);
		Intent it = nextActivity();
		assertArrayEquals(new String[] { "11", "Fashion" }, it.getStringArrayExtra("data"));
		ActivityController<CategoryList> c = Robolectric.buildActivity(CategoryList.class,
				new Intent(app, CategoryList.class).putExtra("data", new String[] { "40", "Travel & Dining" })).setup().visible();
		CategoryList list = c.get();
		ListView stores = (ListView) list.findViewById(R.id.categorieslist);
		waitFor(() -> list.adpter != null && list.adpter.getCount() == 2);
		assertEquals("click", last("categorycouponpage").get("order"));
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		assertEquals(".NewMerchant", started(null));
		stores.getChildAt(1).findViewById(R.id.add_fav_btn).performClick();
		assertEquals("Store faved!", ShadowToast.getTextOfLatestToast());
		assertEquals("Save Store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		RoboMenuItem az = new RoboMenuItem(list);
		az.setTitle("By A-Z");
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, az);
		CategorySortActivity sort = launch(nextActivity());
		ListView letters = sort.findViewById(R.id.cate_sort_listView);
		letters.performItemClick(letters.getChildAt(7), 7, 7);
		assertTrue(sort.isFinishing());
		c.pause().stop().restart().start().resume();
		waitFor(() -> "H".equals(last("categorycouponpage").get("order")) && list.adpter.getCount() == 1);
	}
}
