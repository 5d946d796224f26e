/*
 * Robolectric tests for saved offers and saved stores. Each test seeds rows directly into the
 * local xUtils database, drives the screens, and checks the requests that BackendServer recorded
 * under the offer and store sync actions. Before acting, a test reads the size of an action's
 * request log and then waits for it to grow, so requests made earlier do not count. signIn must
 * run before any sync that should reach the server; without it, tapping the sync bar opens the
 * login screen. Config.UID is a static value that the first test changes to pose as two devices.
 */
package com.cydanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.cydanix.config.Config;
import com.cydanix.model.*;
import com.cydanix.server.BackendServer;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgid.DynamicGridView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Saved offers, saved stores, editing saved stores. */
public class SavedTest extends AppTestBase {

	/**
	 * Opens the app's default xUtils database, where the tests seed rows and check what the
	 * screens removed or recorded.
	 */
	private final DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());
	/**
	 * The action names that BackendServer files the offer and store sync requests under; they are
	 * the keys passed to requests() and last().
	 */
	private static final String OFFERS = "syncsavedcoupons_v2", STORES = "syncsavedstores_v2";

	/** Signs this install in to a new account. */
	private static void signIn() throws Exception {
		// The e-mail address contains System.nanoTime(), so each call registers a separate, empty
		// account.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/mobile/login/login_v4.php?loginaction=communityreg&pass=x&email=s"
				+ System.nanoTime() + "@t.example").openConnection();
		JSONObject user = new JSONObject(new String(c.getInputStream().readAllBytes()));
		// The saved userid and userName are what mark the install as signed in; the logged-out
		// test skips this step and sees sync open the login screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("username", 0).edit().putString("userid", user.getString("userId"))
				.putString("userName", user.getString("userName")).commit();
	}

	/**
	 * Each id becomes a saved store titled "Store <id>", so the grid shows "Store 3" until a sync
	 * reply replaces it with the server's name.
	 */
	private void saveStores(String... ids) throws Exception {
		for (String id : ids) {
			CollectCategories store = new CollectCategories();
			store.dealID = id;
			store.title = "Store " + id;
			db.save(store);
		}
	}

	/**
	 * An ExpireTime of "0000-00-00 00:00:00" is how the tests write an offer with no end ("Never
	 * ends").
	 */
	private void saveCoupon(String id, String title, String storeName, String expires, String start) throws Exception {
		Coupon c = new Coupon();
		c.ID = id;
		c.Title = title;
		c.StoreName = storeName;
		c.ExpireTime = expires;
		c.StartTime = start;
		db.save(c);
	}

	/**
	 * Builds a new view for every adapter position (convertView is null) and collects its texts in
	 * row order, so the result can be compared with a List.of(...) of tile titles.
	 */
	private static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** Taps the sync bar and returns the request it sent. */
	private static String sync(Activity screen, String action, String field) {
		// The count is read before the click, so the wait ends on this tap's request and not on an
		// earlier sync.
		int before = BackendServer.requests(action).size();
		screen.findViewById(R.id.canjia).performClick();
		waitFor(() -> BackendServer.requests(action).size() > before);
		return last(action, field);
	}

	private static String last(String action, String field) {
		List<Map<String, String>> r = BackendServer.requests(action);
		// Gives null when no request for the action has been recorded yet; otherwise it reads the
		// field of the newest request.
		return r.isEmpty() ? null : r.get(r.size() - 1).get(field);
	}

	/** The intent MainActivity's button starts. */
	private static Intent tap(int button, Class<?> screen) {
		launch(MainActivity.class).findViewById(button).performClick();
		Intent it;
		// Skips the other activities started along the way until it reaches one aimed at the
		// requested screen.
		while (!(it = nextActivity()).getComponent().getClassName().equals(screen.getName())) {
		}
		return it;
	}

	/** The sync bar says "synced" once the sync's reply is stored. */
	private static void synced(Activity screen) {
		waitFor(() -> "All offers synced".equals(((TextView) screen.findViewById(R.id.bottom_text2)).getText().toString()));
	}

	/** The Me tab's saved stores and offers pages sync and show the item too. */
	private static void meShows(String item) {
		Activity me = launch(UserInfoActivity.class);
		waitFor(() -> texts(me.getWindow().getDecorView()).contains(item));
	}

	@Test
	public void offerSavedOnOneDeviceAppearsOnAnotherAfterSync() throws Exception {
		signIn();
		// Only device A holds offer 505 locally at this point.
		saveCoupon("505", "$100 off laptops", "Bolt", "0000-00-00 00:00:00", "");
		int syncs = BackendServer.requests(OFFERS).size();
		Config.UID = "deviceA";
		launch(tap(R.id.coupons_btn, SaveCouponsActivity_tab_sort.class));
		// Opening the saved offers screen syncs on its own; no tap is needed.
		waitFor(() -> BackendServer.requests(OFFERS).size() > syncs);
		// Sync sends the ids joined with '|', so one saved offer goes out as "505|...".
		assertTrue(last(OFFERS, "savedids").startsWith("505|"));
		// Emptying the table makes device B start with no local offers, so the row can only come
		// from the sync reply.
		db.deleteAll(Coupon.class);
		Config.UID = "deviceB";
		SaveCouponsActivity_tab_sort b = launch(SaveCouponsActivity_tab_sort.class);
		ListView list = (ListView) b.findViewById(R.id.save_listview);
		waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		assertEquals("deviceB", last(OFFERS, "uid"));
		assertTrue(rows(list).contains("$100 off laptops"));
		meShows("$100 off laptops");
		// Tapping the row's save area asks for confirmation, and the positive button removes the
		// offer.
		list.getAdapter().getView(0, null, list).findViewById(R.id.save_lyout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertFalse(rows(list).contains("$100 off laptops"));
		// The removed id goes out under delids on the next manual sync.
		assertTrue(sync(b, OFFERS, "delids").startsWith("505|"));
		synced(b);
	}

	@Test
	public void savedStoresShowWithAddTileSyncOpenAndStayAfterKeep() throws Exception {
		// The intent is taken before signIn and then used to build the screen by hand, so the
		// controller can later run the lifecycle.
		Intent it = tap(R.id.stores_btn, MySavedStoreActivity.class);
		signIn();
		saveStores("3");
		ActivityController<MySavedStoreActivity> c = Robolectric.buildActivity(MySavedStoreActivity.class, it).setup().visible();
		MySavedStoreActivity screen = c.get();
		AdapterView<?> grid = screen.findViewById(R.id.brand_gridView);
		// The "Add stores" tile always comes after the saved stores.
		waitFor(() -> grid.getAdapter() != null && rows(grid).equals(List.of("Store 3", "Add stores")));
		assertTrue(sync(screen, STORES, "storeid").startsWith("3|"));
		// The sync reply replaces the local placeholder title with the server's name for store 3.
		waitFor(() -> rows(grid).equals(List.of("Cedar Home", "Add stores")));
		synced(screen);
		meShows("Cedar Home");
		grid.performItemClick(null, 0, 0);
		Intent open = nextActivity();
		assertEquals("3", ((StoreModel) open.getSerializableExtra("data")).ID);
		launch(open).findViewById(R.id.add_collect_icon).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Adapter shown = grid.getAdapter();
		c.pause().stop().restart().resume();
		// A new adapter object is the sign that the grid reloaded after restart.
		waitFor(() -> grid.getAdapter() != shown);
		assertEquals(List.of("Cedar Home", "Add stores"), rows(grid));
		// An empty delids shows that keeping the store queued no deletion.
		assertEquals("", sync(screen, STORES, "delids"));
	}

	@Test
	public void storeRemovedInEditModeIsGoneAfterSync() throws Exception {
		signIn();
		saveStores("3", "4");
		MySavedStoreActivity screen = launch(MySavedStoreActivity.class);
		AdapterView<?> grid = screen.findViewById(R.id.brand_gridView);
		sync(screen, STORES, "storeid");
		synced(screen); // the reply is stored before the edit starts
		// Three tiles: stores 3 and 4 plus the "Add stores" tile.
		waitFor(() -> grid.getCount() == 3);
		screen.findViewById(R.id.edit_text).performClick();
		EditStoreActivity edit = launch(nextActivity());
		DynamicGridView tiles = edit.findViewById(R.id.dynamic_grid);
		tiles.getOnItemLongClickListener().onItemLongClick(tiles, null, 0, 0);
		assertTrue(tiles.isEditMode());
		// Tile order is not fixed, so this finds the position of store 3 (0 if it is first,
		// otherwise 1).
		int gone = "3".equals(((CollectCategories) tiles.getAdapter().getItem(0)).dealID) ? 0 : 1;
		tiles.getAdapter().getView(gone, null, tiles).findViewById(R.id.delete_icon).performClick();
		assertEquals(1, tiles.getCount());
		assertNull(db.findById(CollectCategories.class, "3"));
		// Deleting in edit mode removes the row and records a pending delete for the next full
		// sync.
		assertEquals("3", db.findAll(StoreDeleteData.class).get(0).id);
		// Besides the pending delete, a single-item "syncsingle" request with operate "delete" is
		// sent right away.
		waitFor(() -> "3".equals(last("syncsingle", "objid")) && "delete".equals(last("syncsingle", "operate")));
		edit.edit_doneClick(null);
		assertTrue(!tiles.isEditMode() && edit.isFinishing());
		assertTrue(sync(screen, STORES, "delids").startsWith("3|"));
		waitFor(() -> rows(grid).equals(List.of("Dune Shoes", "Add stores")));
	}

	@Test
	public void pendingDeleteKeepsItsIdBesideASavedOfferAndAFailedSyncSaysSo() throws Exception {
		signIn();
		saveCoupon("5", "$5 off", "A", "0000-00-00 00:00:00", "");
		// The pending delete is for 505, which was never saved here; only offer 5 is.
		CollectCoupons.insertDelete("505", db);
		int before = BackendServer.requests(OFFERS).size();
		launch(SaveCouponsActivity_tab_sort.class);
		waitFor(() -> BackendServer.requests(OFFERS).size() > before);
		assertTrue(last(OFFERS, "delids").startsWith("505|"));
		saveStores("3");
		MySavedStoreActivity stores = launch(MySavedStoreActivity.class);
		BackendServer.failNext(STORES);
		stores.findViewById(R.id.canjia).performClick();
		TextView status = stores.findViewById(R.id.bottom_text2);
		waitFor(() -> "Sync failed".equals(status.getText().toString()));
		// Two more seconds of main-looper time show that the failure text is not replaced on a
		// timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Sync failed", status.getText().toString());
		assertEquals(View.VISIBLE, stores.findViewById(R.id.canjia).getVisibility());
	}

	@Test
	public void loggedOutSyncAsksToSignIn() {
		int offers = BackendServer.requests(OFFERS).size(), stores = BackendServer.requests(STORES).size();
		Activity coupons = launch(SaveCouponsActivity_tab_sort.class);
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.sync_layout).getVisibility());
		assertTrue(texts(coupons.getWindow().getDecorView()).contains("No offers."));
		coupons.findViewById(R.id.canjia).performClick();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		launch(MySavedStoreActivity.class).findViewById(R.id.canjia).performClick();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		// Neither screen sent a sync request while signed out.
		assertEquals(offers + stores, BackendServer.requests(OFFERS).size() + BackendServer.requests(STORES).size());
	}

	@Test
	public void offersSplitIntoActiveAndExpired() throws Exception {
		saveCoupon("1", "Never ends", "A", "0000-00-00 00:00:00", "");
		// The start is before the end, so the offer counts as active.
		saveCoupon("2", "Ends soon", "A", "2030-01-01 12:00:00", "2030-01-01 10:00:00");
		// The start (Jan 2) comes after the end (Jan 1), and the offer ends up on the expired tab.
		saveCoupon("3", "Ended", "A", "2030-01-01 00:00:00", "2030-01-02 00:00:00");
		// An empty store name keeps the offer off both tabs, as the expired count of 1 shows.
		saveCoupon("4", "No store", "", "0000-00-00 00:00:00", "");
		Activity screen = launch(SaveCouponsActivity_tab_sort.class);
		ListView list = (ListView) screen.findViewById(R.id.save_listview);
		List<String> active = rows(list);
		assertTrue(active.containsAll(List.of("Never ends", "Ends soon")));
		assertFalse(active.contains("Ended") || active.contains("No store"));
		screen.findViewById(R.id.instroe_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rows(list).contains("Ended"));
		// An offer that ends days from now is active, neither about to expire nor expired
		assertEquals("active", Utils.getWillOut("2030-01-01 12:00:00"));
	}
}
