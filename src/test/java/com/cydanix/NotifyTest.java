package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.cydanix.utils.DownloadApp;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J26 inbox, J27 push, J28 feedback, J29 rate, J30 share, J33 settings, J34 update check, J37 config and telemetry. */
public class NotifyTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private static final String STORE = "https://market.android.com/details?id=com.cydanix";

	@Before
	public void device() {
		Config.UID = "dev" + System.nanoTime();
		Config.SID = "sid" + System.nanoTime();
	}

	private static int count(String action) {
		return BackendServer.requests(action).size();
	}

	private static String name(Intent i) {
		return i.getComponent().getClassName();
	}

	private void menu(MainActivity main, int item) {
		main.findViewById(R.id.popmen_btn).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
	}

	/** The user taps the field (Robolectric's activity reports the focus it is told of) and types. */
	private static void type(Activity screen, int id, String text) {
		EditText e = screen.findViewById(id);
		e.requestFocus();
		shadowOf(screen).setCurrentFocus(e);
		e.setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static AlertDialog dialog(String title) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Delivers a push message as GCM's receiver would and waits until the service has handled it. */
	private void push(String type, String id, String tid) {
		Intent in = new Intent(GCMBaseIntentService.ACTION_RECEIVE).setClass(app, GCMIntentService.class).putExtra("message",
				"{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"Deal " + tid + "\",\"tid\":\"" + tid + "\"}");
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, in).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void inboxGreysReadItemsAndOpensTheirTargets() throws Exception {
		launch(MainActivity.class).findViewById(R.id.not_btn).performClick();
		NewNotificationActivity inbox = launch(nextActivity());
		ListView list = inbox.findViewById(R.id.trending_hot_listview);
		waitFor(() -> list.getCount() == 3);
		list.performItemClick(null, 0, 0);
		Intent store = nextActivity();
		assertEquals(NewMerchant.class.getName(), name(store));
		assertEquals("1", ((StoreModel) store.getSerializableExtra("data")).ID);
		list.performItemClick(null, 1, 1);
		Intent page = nextActivity();
		assertEquals(NoticeDetailsActivity.class.getName(), name(page));
		assertEquals("http://www.app-vendor.example/events/summer.html?event=summer", page.getStringExtra("url"));
		waitFor(() -> BackendServer.requests("readnotification").stream().filter(r -> Config.UID.equals(r.get("uid"))).count() == 2);

		ListView again = launch(NewNotificationActivity.class).findViewById(R.id.trending_hot_listview);
		waitFor(() -> again.getCount() == 3);
		assertEquals(View.INVISIBLE, again.getAdapter().getView(0, null, again).findViewById(R.id.store_logo).getVisibility());
		assertEquals(View.VISIBLE, again.getAdapter().getView(2, null, again).findViewById(R.id.store_logo).getVisibility());

		for (String id : new String[] {"31", "32", "33"}) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/mobile/mobile_v18.php?action=delnotification&uid="
					+ Config.UID + "&notid=" + id).openConnection();
			assertEquals(200, c.getResponseCode());
		}
		NewNotificationActivity empty = launch(NewNotificationActivity.class);
		waitFor(() -> empty.findViewById(R.id.not_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pushConfirmsAndItsNotificationOpensTheScreenItsTypeNames() throws Exception {
		app.getSharedPreferences("registrationid", 0).edit().putString("registrationid", "reg-push").commit();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		String[][] cases = {{"merchant", "2", NewMerchant.class.getName()}, {"url", "http://www.app-vendor.example/a.html",
				NoticeDetailsActivity.class.getName()}, {"list", "savedstore", MySavedStoreActivity.class.getName()},
				{"list", "homepage", MainActivity.class.getName()}, {"list", "saveoffer", SaveCouponsActivity_tab_sort.class.getName()}};
		for (String[] c : cases) {
			int sent = count("confirmmsg");
			push(c[0], c[1], "t" + c[1]);
			Notification n = shadowOf(nm).getNotification(0);
			assertEquals("Deal t" + c[1], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			n.contentIntent.send();
			Intent open = nextActivity();
			assertEquals(c[2], name(open));
			if (c[0].equals("merchant")) assertEquals("2", ((StoreModel) open.getSerializableExtra("data")).ID);
			if (c[0].equals("url")) assertEquals(c[1], open.getStringExtra("url"));
			waitFor(() -> count("confirmmsg") == sent + 1);
			Map<String, String> confirm = BackendServer.requests("confirmmsg").get(sent);
			assertEquals("t" + c[1], confirm.get("tid"));
			assertEquals("reg-push", confirm.get("deviceid"));
		}
	}

	@Test
	public void pushShowsNothingWhenAlertsAreOff() {
		launch(SettingActivity.class).findViewById(R.id.open).performClick();
		int sent = count("confirmmsg");
		push("merchant", "1", "off");
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		assertEquals(sent, count("confirmmsg"));
	}

	@Test
	public void feedbackIsSentAndTheEmailRemembered() {
		MainActivity main = launch(MainActivity.class);
		menu(main, 1);
		FeedBackActivity fb = launch(nextActivity());
		type(fb, R.id.comment_text, "The store list loads slowly.");
		type(fb, R.id.email_text, "fan@app.example");
		int sent = count("af");
		fb.findViewById(R.id.send).performClick();
		waitFor(() -> "Many thanks for your suggestion.".equals(toast()));
		assertEquals("The store list loads slowly.", BackendServer.requests("af").get(sent).get("msg"));
		assertEquals("fan@app.example", BackendServer.requests("af").get(sent).get("email"));
		assertEquals("fan@app.example", ((TextView) launch(FeedBackActivity.class).findViewById(R.id.email_text)).getText().toString());
	}

	@Test
	public void feedbackRefusesShortCommentAndInvalidEmail() {
		FeedBackActivity fb = launch(FeedBackActivity.class);
		int sent = count("af");
		type(fb, R.id.email_text, "fan@app.example");
		type(fb, R.id.comment_text, "Ten chars!");
		fb.findViewById(R.id.send).performClick();
		assertEquals("Give us more details, please!", toast());
		type(fb, R.id.comment_text, "Eleven char");
		type(fb, R.id.email_text, "fan@app");
		fb.findViewById(R.id.send).performClick();
		assertEquals("Please input a valid email address. ", toast());
		assertEquals("", ((TextView) fb.findViewById(R.id.email_text)).getText().toString());
		waitFor(() -> true);
		assertEquals(sent, count("af"));
	}

	@Test
	public void rateDialogOnSecondStartAndRateUsOpenTheStorePage() {
		launch(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity main = launch(MainActivity.class);
		dialog("Rate CydaNix").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(STORE, nextActivity().getDataString());
		menu(main, 2);
		assertEquals(STORE, nextActivity().getDataString());
	}

	@Test
	public void shareTheAppFromMenuAndSettings() {
		MainActivity main = launch(MainActivity.class);
		menu(main, 0);
		Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("CydaNix"));
		menu(main, 3);
		launch(nextActivity()).findViewById(R.id.share_btn).performClick();
		Intent chooser = nextActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("DealKit"));
	}

	@Test
	public void settingsToggleAlertsClearCacheAndShowVersion() throws Exception {
		app.getSharedPreferences("registrationid", 0).edit().putString("registrationid", "reg-set").commit();
		launch(MainActivity.class).findViewById(R.id.setting_btn).performClick();
		SettingActivity s = launch(nextActivity());
		assertEquals("V1.0", ((TextView) s.findViewById(R.id.version)).getText().toString());
		int closes = count("closepushmsg"), opens = count("openpushmsg");
		s.findViewById(R.id.open).performClick();
		assertEquals("close", app.getSharedPreferences("natification", 0).getString("natificationstr", ""));
		waitFor(() -> count("closepushmsg") == closes + 1);
		assertEquals("reg-set", BackendServer.requests("closepushmsg").get(closes).get("token"));
		s.findViewById(R.id.open).performClick();
		assertEquals("open", app.getSharedPreferences("natification", 0).getString("natificationstr", ""));
		waitFor(() -> count("openpushmsg") == opens + 1);

		File cached = new File(Environment.getExternalStorageDirectory(), "cydanix/notting.txt");
		cached.getParentFile().mkdirs();
		Files.writeString(cached.toPath(), "{}");
		List<View> clear = new java.util.ArrayList<>();
		s.getWindow().getDecorView().findViewsWithText((java.util.ArrayList<View>) clear, "Clear Cache", View.FIND_VIEWS_WITH_TEXT);
		clear.get(0).performClick();
		assertEquals(" Done.", toast());
		assertFalse(cached.exists());
	}

	@Test
	public void newerVersionOffersTheDownload() {
		BackendServer.appVersion("2");
		try {
			launch(MainActivity.class);
			AlertDialog d = dialog("Found a new version!");
			assertEquals("Bug fixes and faster sync.", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> true);
			assertEquals("now", app.getSharedPreferences("updatenow", 0).getString("updatenow", ""));
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(DownloadApp.class.getName(), name(service));
			Robolectric.buildService(DownloadApp.class, service).create().startCommand(0, 1);
			DownloadManager.Request r = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(Config.downloadid);
			assertEquals("http://www.app-downloads.example/download/AppClient.apk", shadowOf(r).getUri().toString());
		} finally {
			BackendServer.appVersion("1");
		}
	}

	@Test
	public void unsupportedVersionForcesTheUpdateAndClosesTheApp() {
		BackendServer.appVersion("5");
		try {
			MainActivity main = launch(MainActivity.class);
			AlertDialog d = dialog("Found a new version!");
			assertEquals("Your version is not supported, please update immediately", shadowOf(d).getMessage().toString());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> true);
			assertTrue(main.isFinishing());
			assertEquals(DownloadApp.class.getName(), name(shadowOf(app).getNextStartedService()));
			MainActivity later = launch(MainActivity.class);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != d && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Your version"));
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(() -> true);
			assertTrue(later.isFinishing());
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			BackendServer.appVersion("1");
		}
	}

	@Test
	public void remoteConfigTrackingConfigAndTrackingUpload() throws Exception {
		Config.trackingmodel = null;
		File log = new File(Environment.getExternalStorageDirectory(), "cydanix/action.txt");
		log.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(log)) {
			w.write("marker-" + Config.SID);
		}
		int fetched = count("trackingconfig");
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> Config.trackingmodel != null);
		assertEquals("internal", Config.browser);
		assertEquals("127.0.0.1", Config.IP);
		assertEquals(4, Config.reportList.size());
		assertTrue(app.getSharedPreferences("tracking", 0).getString("tracking", "").contains("me_settings"));
		Config.trackingmodel = null;
		launch(MainActivity.class);
		waitFor(() -> Config.trackingmodel != null && Config.trackingmodel.me_settings != null);
		assertEquals(fetched + 1, count("trackingconfig"));

		first.pause().stop().destroy();
		waitFor(() -> BackendServer.requests("pv").stream().anyMatch(r -> r.get("lo").contains("marker-" + Config.SID)));
		assertEquals("/pv/" + Config.SID + "/", BackendServer.requests("pv").stream()
				.filter(r -> r.get("lo").contains("marker-" + Config.SID)).findFirst().get().get("_path"));
		waitFor(() -> {
			try {
				return !log.exists() || !Files.readString(log.toPath()).contains("marker");
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@Test
	public void inactiveUserIsSignedOut() {
		app.getSharedPreferences("username", 0).edit().putString("userid", "MTAy").putString("userName", "inactive@app.example").commit();
		launch(MainActivity.class);
		waitFor(() -> app.getSharedPreferences("username", 0).getString("userid", "").isEmpty());
		assertEquals(app.getString(R.string.user_inactive), toast());
	}
}
