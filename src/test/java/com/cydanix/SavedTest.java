package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreDeleteData;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.lidroid.xutils.DbUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.askerov.dynamicgid.DynamicGridView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14 saved offers, J15 saved stores, J16 editing saved stores. */
public class SavedTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DbUtils db = DbUtils.create(app);

	private static JSONObject post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes());
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes()));
	}

	/** A new account on the server, signed in on this install; returns its user id. */
	private String signIn() throws Exception {
		JSONObject user = post("http://api.example/mobile/login/login_v4.php?loginaction=communityreg", "email=s" + System.nanoTime() + "@t.example&pass=x");
		app.getSharedPreferences("username", 0).edit().putString("userid", user.getString("userId"))
				.putString("userName", user.getString("userName")).commit();
		return user.getString("userId");
	}

	private void saveStore(String id) throws Exception {
		CollectCategories store = new CollectCategories();
		store.dealID = id;
		store.title = "Store " + id;
		store.outTimeDate = String.valueOf(System.currentTimeMillis());
		db.save(store);
	}

	private static List<String> tiles(AdapterView<?> grid) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.addAll(texts(grid.getAdapter().getView(i, null, grid)));
		}
		return out;
	}

	private static void sync(Activity screen, String action) {
		int before = BackendServer.requests(action).size();
		screen.findViewById(R.id.canjia).performClick();
		waitFor(() -> BackendServer.requests(action).size() > before);
	}

	private static Map<String, String> last(String action) {
		List<Map<String, String>> r = BackendServer.requests(action);
		return r.get(r.size() - 1);
	}

	/** The intent MainActivity's button starts. */
	private static Intent tap(int button, Class<?> screen) {
		launch(MainActivity.class).findViewById(button).performClick();
		Intent it;
		while (!(it = nextActivity()).getComponent().getClassName().equals(screen.getName())) {
		}
		return it;
	}

	private static Coupon coupon(String id, String title, String expires, String start) {
		Coupon c = new Coupon();
		c.ID = id;
		c.Title = title;
		c.StoreName = "Store " + id;
		c.MerchantID = "1";
		c.ExpireTime = expires;
		c.StartTime = start;
		c.outTimeDate = String.valueOf(System.currentTimeMillis());
		return c;
	}


	/** The sync bar tells "synced" after its fixed two seconds. */
	private static void synced(Activity screen) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("All offers synced", ((TextView) screen.findViewById(R.id.bottom_text2)).getText().toString());
	}

	@Test
	public void offerSavedOnOneDeviceAppearsOnAnotherAfterSync() throws Exception {
		signIn();
		db.save(coupon("505", "$100 off laptops", "0000-00-00 00:00:00", ""));
		int syncs = BackendServer.requests("syncsavedcoupons_v2").size();
		Config.UID = "deviceA" + System.nanoTime();
		launch(tap(R.id.coupons_btn, SaveCouponsActivity_tab_sort.class));
		waitFor(() -> BackendServer.requests("syncsavedcoupons_v2").size() > syncs);
		assertTrue(last("syncsavedcoupons_v2").get("savedids").startsWith("505|"));
		db.deleteAll(Coupon.class);
		Config.UID = "deviceB" + System.nanoTime();
		SaveCouponsActivity_tab_sort b = launch(new Intent(app, SaveCouponsActivity_tab_sort.class));
		ListView list = (ListView) b.findViewById(R.id.save_listview);
		waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		assertEquals(Config.UID, last("syncsavedcoupons_v2").get("uid"));
		assertTrue(tiles(list).contains("$100 off laptops"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.save_lyout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		sync(b, "syncsavedcoupons_v2");
		assertTrue(last("syncsavedcoupons_v2").get("delids").startsWith("505|"));
		synced(b);
		TextView empty = (TextView) launch(new Intent(app, SaveCouponsActivity_tab_sort.class)).findViewById(R.id.college_text);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No offers.", empty.getText().toString());
	}

	@Test
	public void savedStoresShowWithAddTileSyncAndOpen() throws Exception {
		Intent it = tap(R.id.stores_btn, MySavedStoreActivity.class);
		String user = signIn();
		saveStore("3");
		post("http://api.example/mobile/mobile_v18.php", "action=syncsingle&objtype=merchant&objid=4&operate=add&userid=" + user);
		MySavedStoreActivity screen = launch(it);
		GridView grid = screen.findViewById(R.id.brand_gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 2);
		assertEquals(List.of("Store 3", "Add stores"), tiles(grid));
		sync(screen, "syncsavedstores_v2");
		assertTrue(last("syncsavedstores_v2").get("storeid").startsWith("3|"));
		waitFor(() -> grid.getCount() == 3);
		assertEquals(List.of("Dune Shoes", "Cedar Home", "Add stores"), tiles(grid));
		assertEquals(2, db.findAll(CollectCategories.class).size());
		synced(screen);
		grid.performItemClick(null, 0, 0);
		Intent store = nextActivity();
		assertEquals(NewMerchant.class.getName(), store.getComponent().getClassName());
		assertEquals("4", ((StoreModel) store.getSerializableExtra("data")).ID);
	}

	@Test
	public void storeRemovedInEditModeIsGoneAfterSync() throws Exception {
		signIn();
		saveStore("3");
		saveStore("4");
		MySavedStoreActivity screen = launch(MySavedStoreActivity.class);
		GridView grid = screen.findViewById(R.id.brand_gridView);
		sync(screen, "syncsavedstores_v2");
		waitFor(() -> grid.getCount() == 3);
		screen.findViewById(R.id.edit_text).performClick();
		EditStoreActivity edit = launch(nextActivity());
		DynamicGridView tiles = edit.findViewById(R.id.dynamic_grid);
		tiles.getOnItemLongClickListener().onItemLongClick(tiles, null, 0, 0);
		assertTrue(tiles.isEditMode());
		int gone = ((CollectCategories) tiles.getAdapter().getItem(0)).dealID.equals("3") ? 0 : 1;
		tiles.getAdapter().getView(gone, null, tiles).findViewById(R.id.delete_icon).performClick();
		assertEquals(1, tiles.getCount());
		assertNull(db.findById(CollectCategories.class, "3"));
		assertEquals("3", db.findAll(StoreDeleteData.class).get(0).id);
		waitFor(() -> "3".equals(last("syncsingle").get("objid")) && "delete".equals(last("syncsingle").get("operate")));
		edit.edit_doneClick(null);
		assertFalse(tiles.isEditMode());
		assertTrue(edit.isFinishing());
		sync(screen, "syncsavedstores_v2");
		assertTrue(last("syncsavedstores_v2").get("delids").startsWith("3|"));
		waitFor(() -> tiles(grid).equals(List.of("Dune Shoes", "Add stores")));
	}

	@Test
	public void loggedOutSyncAsksToSignIn() {
		int offers = BackendServer.requests("syncsavedcoupons_v2").size(), stores = BackendServer.requests("syncsavedstores_v2").size();
		SaveCouponsActivity_tab_sort coupons = launch(SaveCouponsActivity_tab_sort.class);
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.sync_layout).getVisibility());
		coupons.findViewById(R.id.canjia).performClick();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		launch(MySavedStoreActivity.class).findViewById(R.id.canjia).performClick();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(offers, BackendServer.requests("syncsavedcoupons_v2").size());
		assertEquals(stores, BackendServer.requests("syncsavedstores_v2").size());
	}

	@Test
	public void offersSplitIntoActiveAndExpired() throws Exception {
		db.save(coupon("1", "Never ends", "0000-00-00 00:00:00", ""));
		db.save(coupon("2", "Ends soon", "2030-01-01 12:00:00", "2030-01-01 10:00:00"));
		db.save(coupon("3", "Ended", "2030-01-01 00:00:00", "2030-01-02 00:00:00"));
		Coupon nameless = coupon("4", "No store", "0000-00-00 00:00:00", "");
		nameless.StoreName = "";
		db.save(nameless);
		SaveCouponsActivity_tab_sort screen = launch(SaveCouponsActivity_tab_sort.class);
		ListView list = (ListView) screen.findViewById(R.id.save_listview);
		List<String> active = tiles(list);
		assertTrue(active.containsAll(List.of("Never ends", "Ends soon")));
		assertFalse(active.contains("Ended") || active.contains("No store"));
		screen.findViewById(R.id.instroe_btn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(tiles(list).contains("Ended"));
		screen.findViewById(R.id.online_btn).performClick();
		assertEquals(2, list.getAdapter().getCount());
	}
}
