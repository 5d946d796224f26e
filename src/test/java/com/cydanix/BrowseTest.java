/*
 * Robolectric tests that drive MainActivity's browsing tabs and CategoryList through real views,
 * then check what the screens show and which requests BackendServer recorded. A typical test seeds
 * saved stores with DbUtils, starts the app with main(), takes a fragment from the static tab list
 * with tab(), and waits for its load with waitFor. It then clicks, taps, scrolls or refreshes.
 * started(), last() and sent() reduce each outcome to one string or one request's parameters, so
 * every assertion compares plain values. Tests that stop the server start it again in a finally
 * block, so later tests can still reach it.
 */
package com.cydanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.cydanix.adapter.StoreAdapter;
import com.cydanix.config.Config;
import com.cydanix.custmui.HorizontalListView;
import com.cydanix.fragments.PageSlidingTabStripFragment;
import com.cydanix.fragments.YoumaylikeFragment;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.lidroid.xutils.DbUtils;

import java.time.Duration;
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

/** Home, Trending, You May Like, categories, and their error paths. */
public class BrowseTest extends AppTestBase {

	/**
	 * Application of the current Robolectric run, used for the DbUtils database, string resources
	 * and the intents of launched activities.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/** MainActivity as a fresh process starts it (its tab list is static). */
	static void main() {
		// The tab list is static and survives from one test to the next, so it is emptied first;
		// without this, tab(i) could return a fragment left over from an earlier launch.
		PageSlidingTabStripFragment.list_fragment.clear();
		launch(MainActivity.class);
		// Each call removes one queued activity intent, so draining them all means the next
		// nextActivity() or started() sees only intents that the test itself causes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T tab(int i) {
		// Unchecked cast to whatever type the caller assigns the result to, so a wrong index shows
		// up as a ClassCastException at that assignment.
		return (T) PageSlidingTabStripFragment.list_fragment.get(i);
	}

	static String started(String extra) {
		Intent it = nextActivity();
		// Reads the given extra from the next started activity and appends it to the short class
		// name. A null key appends "", and a StoreModel extra is reduced to its ID, so NewMerchant
		// opened with a model of ID 501 under settop gives ".NewMerchant501".
		Object v = extra == null ? "" : it.getExtras().get(extra);
		return it.getComponent().getShortClassName() + (v instanceof StoreModel ? ((StoreModel) v).ID : v);
	}

	static Map<String, String> last(String action) {
		List<Map<String, String>> r = BackendServer.requests(action);
		// Returns the most recent request for the action; if none was recorded, get(-1) throws.
		return r.get(r.size() - 1);
	}

	static boolean sent(String action, String key, String value) {
		// Calling value.equals means a request that lacks the key never matches, but a null value
		// would throw.
		return BackendServer.requests(action).stream().anyMatch(r -> value.equals(r.get(key)));
	}

	static void tap(View v) {
		// Sends a down and then an up at (10,10) with zero event times, straight to the view, so
		// the view's own touch handling decides whether this was a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * The list must itself implement OnScrollListener. Reporting a touch scroll and then a window
	 * that starts at 0 and covers all getCount() rows makes the last row visible, which is how
	 * reaching the bottom is simulated.
	 */
	static void scrollToEnd(ListView l) {
		((AbsListView.OnScrollListener) l).onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		((AbsListView.OnScrollListener) l).onScroll(l, 0, l.getCount(), l.getCount());
	}

	@Test
	public void homeStripShowsASingleSavedStore() throws Exception {
		CollectCategories c = new CollectCategories();
		c.dealID = "1";
		// Exactly one saved store, so the strip below must hold exactly one entry.
		DbUtils.create(app).save(c);
		main();
		NewHome home = tab(0);
		waitFor(() -> home.top_listview.getAdapter() != null);
		// The condition already holds, so this wait ends at its first check, before the strip is
		// read.
		waitFor(() -> true);
		assertEquals(1, ((HorizontalListView) home.top_view.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void homeShowsMyStoresOffersBannerAndStrip() throws Exception {
		// Five saved ids; the offers request must send them joined as "1, 2, 3, 4, 5".
		for (String id : "1 2 3 4 5".split(" ")) {
			CollectCategories c = new CollectCategories();
			c.dealID = id;
			DbUtils.create(app).save(c);
		}
		main();
		NewHome home = tab(0);
		waitFor(() -> home.top_listview.getAdapter() != null && home.viewpager.getAdapter() != null);
		assertTrue(sent("homeoffersforyou", "storeids", "1, 2, 3, 4, 5") && sent("setconfig", "_action", "setconfig"));
		ListView rows = home.top_listview.getWrappedList();
		// Child 1 of the wrapped list is taken as the first offer row: its sticky header carries
		// the store name and its body carries the offer.
		WrapperView first = (WrapperView) rows.getChildAt(1);
		assertTrue(texts(first.getHeader()).contains("Acme Outfitters"));
		// The header opens the store with its model under data, and the row body opens offer 501
		// under settop.
		first.getHeader().performClick();
		assertEquals(".NewMerchant1", started("data"));
		rows.performItemClick(first, 1, 1);
		assertEquals(".NewMerchant501", started("settop"));
		// The banner has three pages: the first opens store 505 and the third opens an event page
		// by url.
		assertEquals(3, home.viewpager.getAdapter().getCount());
		tap(home.viewpager);
		assertEquals(".NewMerchant505", started("settop"));
		home.viewpager.setCurrentItem(2);
		tap(home.viewpager);
		assertEquals(".NoticeDetailsActivityhttp://www.app-vendor.example/events/summer.html?event=summer", started("url"));
		int banner = home.viewpager.getCurrentItem();
		// Idling the main looper for twelve seconds lets the banner's timed advance run, so the
		// current page must have changed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertNotEquals(banner, home.viewpager.getCurrentItem());
		home.add_store_btn.performClick();
		// The add-store button opens the popular stores list, passing its key and title together
		// in one array.
		assertArrayEquals(new String[] { "popularstores", "Our Most Popular Stores" }, nextActivity().getStringArrayExtra("data"));
		HorizontalListView strip = home.top_view.findViewById(R.id.listview);
		// The first strip entry opens a store and the last opens CategoryList; horizoneseof opens
		// the saved stores screen.
		strip.performItemClick(null, 0, 0);
		assertEquals(".NewMerchant", started(null));
		strip.performItemClick(null, strip.getAdapter().getCount() - 1, 0);
		assertEquals(".CategoryList", started(null));
		home.horizoneseof.performClick();
		assertEquals(".MySavedStoreActivity", started(null));
		// The count is taken before the refresh, so the refresh must issue exactly one more offers
		// request.
		int loads = BackendServer.requests("homeoffersforyou").size();
		home.onHeaderRefresh(home.Refresh_listview);
		waitFor(() -> BackendServer.requests("homeoffersforyou").size() == loads + 1);
	}

	@Test
	public void serverDownShowsErrorViewsThenRetryAndCacheWork() throws Exception {
		NewHome home;
		YoumaylikeFragment like;
		// With the server down at launch, every tab must show its network error text and a toast
		// must appear.
		BackendServer.stop();
		try {
			main();
			home = tab(0);
			like = tab(1);
			Trending trending = tab(2);
			waitFor(() -> home.loading.isShown() && like.loading.getText().toString().contains("network")
					&& trending.loading.getText().toString().contains("network"));
			assertTrue(home.loading.getText().toString().contains("network"));
			assertEquals("Please check your network.", ShadowToast.getTextOfLatestToast());
		} finally {
			BackendServer.start();
		}
		((View) like.loading.getParent()).performClick();
		waitFor(() -> like.adpter != null && like.adpter.getCount() == 10);
		((View) home.loading.getParent()).performClick();
		waitFor(() -> home.top_listview.getAdapter() != null && home.top_listview.getAdapter().getCount() > 0);
		// With the server stopped again and the adapter dropped, a refresh must still refill the
		// list, so the rows have to come from data stored earlier rather than from the server.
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
		// Ten trending offers, and the first row shows rank 1.
		waitFor(() -> trending.adpter != null && trending.adpter.getCount() == 10);
		ListView list = trending.getView().findViewById(R.id.trending_hot_listview);
		assertTrue(texts(list.getChildAt(0)).contains("1"));
		// A row click opens the offer's store by coupon ID under settop, while the logo opens it
		// by MerchantID under data.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(".NewMerchant" + trending.Trending_Coupons.get(0).ID, started("settop"));
		list.getChildAt(1).findViewById(R.id.store_logo).performClick();
		assertEquals(".NewMerchant" + trending.Trending_Coupons.get(1).MerchantID, started("data"));
	}

	@Test
	public void youMayLikePagesToTheEndAndDropsANotLikedOffer() {
		main();
		YoumaylikeFragment like = tab(1);
		// Paging starts only once ten offers are shown and Config.trackingmodel has been set.
		waitFor(() -> like.adpter != null && like.adpter.getCount() == 10 && Config.trackingmodel != null);
		ListView list = like.getView().findViewById(R.id.trending_hot_listview);
		// Reaching the bottom after a full page of 10 asks for page 2, and the list grows past 10.
		scrollToEnd(list);
		waitFor(() -> like.Trending_Coupons.size() > 10);
		assertEquals("2", last("getrecommend").get("page"));
		int all = like.Trending_Coupons.size();
		// A second bottom reach shows the overoffer toast and adds nothing, so the count stays at
		// all.
		scrollToEnd(list);
		waitFor(() -> app.getString(R.string.overoffer).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, like.Trending_Coupons.size());
		String id = like.Trending_Coupons.get(0).ID;
		// Disliking the first offer sends setnotlike with its coupon ID and removes it from the
		// list right away.
		list.getChildAt(0).findViewById(R.id.dislike_btn).performClick();
		waitFor(() -> sent("setnotlike", "couponid", id));
		assertEquals(all - 1, like.Trending_Coupons.size());
		// The refresh starts again from page 1 with 10 offers, none of which is the disliked one.
		like.onHeaderRefresh(null);
		waitFor(() -> "1".equals(last("getrecommend").get("page")) && like.Trending_Coupons.size() == 10);
		assertTrue(like.Trending_Coupons.stream().noneMatch(c -> c.ID.equals(id)));
	}

	@Test
	public void categoryListAsksForTheNextPageAfterAFullOneUntilEmpty() {
		// Category 33 opens with a full first page of 10 stores.
		CategoryList list = launch(new Intent(app, CategoryList.class).putExtra("data", new String[] { "33", "Grocery" }));
		ListView stores = (ListView) list.findViewById(R.id.categorieslist);
		waitFor(() -> list.adpter != null && list.adpter.getCount() == 10);
		// The full page leads to a page 2 request, which comes back empty and shows the over
		// toast.
		scrollToEnd(stores);
		waitFor(() -> app.getString(R.string.over).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", last("categorycouponpage").get("page"));
		// After a pull-to-refresh, load-more goes on from page 1 again
		StoreAdapter shown = list.adpter;
		// A new adapter object marks the refresh as done, and the toast count tells when the
		// load-more answer has arrived.
		list.onHeaderRefresh(null);
		waitFor(() -> list.adpter != shown);
		int toasts = ShadowToast.shownToastCount();
		list.onLoadMore();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("2", last("categorycouponpage").get("page"));
		// A refresh that finds no store empties the shown list, and the list is told
		CategoryList.order = "Q";
		list.onHeaderRefresh(null);
		waitFor(() -> ShadowToast.showedToast("No store."));
		// Only the footer views remain, so no store row is left in the list.
		assertEquals(stores.getFooterViewsCount(), stores.getCount());
	}

	@Test
	public void categoriesOpenStoreListsThatSortAndOpenStores() {
		main();
		// Moving the pager to page 3 lets the categories tab load its groups.
		PageSlidingTabStripFragment.list_fragment.get(0).getActivity().<android.support.v4.view.ViewPager>findViewById(R.id.pager).setCurrentItem(3);
		Categories cats = tab(3);
		ExpandableListView groups = cats.getView().findViewById(R.id.listView);
		waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 4);
		// Group 3 opens CategoryList straight away with id 40, while group 0 expands instead,
		// adding child rows.
		groups.performItemClick(groups.getChildAt(3), 3, 3);
		assertArrayEquals(new String[] { "40", "Travel & Dining" }, nextActivity().getStringArrayExtra("data"));
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		waitFor(() -> groups.getChildCount() > 5);
		// After group 0 expands, flat position 1 is its first child, which opens Fashion with id
		// 11.
		groups.performItemClick(groups.getChildAt(1), 1, 0);
		assertArrayEquals(new String[] { "11", "Fashion" }, nextActivity().getStringArrayExtra("data"));
		// The controller is kept so this list activity can be paused and resumed later in the
		// test.
		ActivityController<CategoryList> c = Robolectric.buildActivity(CategoryList.class,
				new Intent(app, CategoryList.class).putExtra("data", new String[] { "40", "Travel & Dining" })).setup().visible();
		CategoryList list = c.get();
		ListView stores = (ListView) list.findViewById(R.id.categorieslist);
		waitFor(() -> list.adpter != null && list.adpter.getCount() == 2);
		// Without a chosen sort, the request carries the order click.
		assertEquals("click", last("categorycouponpage").get("order"));
		stores.performItemClick(stores.getChildAt(0), 0, 0);
		assertEquals(".NewMerchant7", started("data"));
		// The second store's fav button saves the store, shows a toast and opens the Save Store
		// dialog.
		stores.getChildAt(1).findViewById(R.id.add_fav_btn).performClick();
		assertEquals("Store faved!", ShadowToast.getTextOfLatestToast());
		assertEquals("Save Store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// The A-Z menu item opens CategorySortActivity; choosing its eighth letter row sets the
		// order that the later request must carry as H.
		RoboMenuItem az = new RoboMenuItem(list);
		az.setTitle("By A-Z");
		list.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, az);
		CategorySortActivity sort = launch(nextActivity());
		ListView letters = sort.findViewById(R.id.cate_sort_listView);
		letters.performItemClick(letters.getChildAt(7), 7, 7);
		// Running the lifecycle back to resumed makes the list reload with the new order, which
		// yields one store.
		c.pause().stop().restart().start().resume();
		waitFor(() -> "H".equals(last("categorycouponpage").get("order")) && list.adpter.getCount() == 1);
	}
}
