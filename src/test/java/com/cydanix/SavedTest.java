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
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.lidroid.xutils.DbUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J14 saved offers, J15 saved stores, J16 editing saved stores. */
public class SavedTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DbUtils db = DbUtils.create(app);

	/** A new account on the server, signed in on this install. */
	private void signIn() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/mobile/login/login_v4.php?loginaction=communityreg").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("email=s" + System.nanoTime() + "@t.example&pass=x").getBytes());
		}
		JSONObject user = new JSONObject(new String(c.getInputStream().readAllBytes()));
		app.getSharedPreferences("username", 0).edit().putString("userid", user.getString("userId"))
				.putString("userName", user.getString("userName")).commit();
	}

	private static Map<String, String> last(String action) {
		List<Map<String, String>> r = BackendServer.requests(action);
		return r.get(r.size() - 1);
	}

	private static <T extends Activity> T open(int button, Class<T> screen) {
		launch(MainActivity.class).findViewById(button).performClick();
		Intent it;
		while (!(it = nextActivity()).getComponent().getClassName().equals(screen.getName())) {
		}
		return launch(it);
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

	private static List<String> rows(ListView list) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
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
		SaveCouponsActivity_tab_sort a = open(R.id.coupons_btn, SaveCouponsActivity_tab_sort.class);
		waitFor(() -> BackendServer.requests("syncsavedcoupons_v2").size() > syncs);
		assertTrue(last("syncsavedcoupons_v2").get("savedids").startsWith("505|"));
		db.deleteAll(Coupon.class);
		Config.UID = "deviceB" + System.nanoTime();
		SaveCouponsActivity_tab_sort b = launch(new Intent(app, SaveCouponsActivity_tab_sort.class));
		ListView list = (ListView) b.findViewById(R.id.save_listview);
		waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
		assertEquals(Config.UID, last("syncsavedcoupons_v2").get("uid"));
		assertTrue(rows(list).contains("$100 off laptops"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.save_lyout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		int before = BackendServer.requests("syncsavedcoupons_v2").size();
		b.findViewById(R.id.canjia).performClick();
		waitFor(() -> BackendServer.requests("syncsavedcoupons_v2").size() > before);
		assertTrue(last("syncsavedcoupons_v2").get("delids").startsWith("505|"));
		synced(b);
		TextView empty = (TextView) launch(new Intent(app, SaveCouponsActivity_tab_sort.class)).findViewById(R.id.college_text);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals("No offers.", empty.getText().toString());
	}
}
