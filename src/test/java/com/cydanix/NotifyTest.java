/*
 * Robolectric tests for the inbox, push handling, feedback, rating, sharing, settings, update
 * checks, remote config, tracking upload and error reporting. device() gives each test a fresh UID
 * and SID, so the requests and files a test looks for can be told apart from those of earlier
 * tests. push() delivers a GCM message and runs GCMIntentService until it stops, dialog() waits
 * for an alert by the start of its message, and menu() clicks an entry of MainActivity's popup
 * menu. Tests that change the version BackendServer reports set it back to 1 in a finally block.
 */
package com.cydanix;

import static com.cydanix.server.BackendServer.requests;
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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.model.StoreModel;
import com.cydanix.model.notficationModel;
import com.cydanix.server.BackendServer;
import com.cydanix.utils.DownloadApp;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Inbox, push, feedback, rate, share, settings, update check, config and telemetry. */
public class NotifyTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Market page that both rate paths must open.
	 */
	private static final String MARKET = "https://market.android.com/details?id=com.cydanix";

	@Before
	public void device() {
		// Appending nanoTime makes the IDs differ from one test to the next within a run.
		Config.UID = "dev" + System.nanoTime();
		Config.SID = "sid" + System.nanoTime();
	}

	private static int count(String action) {
		return requests(action).size();
	}

	private static Intent is(Class<?> screen, Intent i) {
		// Fails unless the intent targets the given screen, and returns the intent so its extras
		// can be read in the same expression.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private String pref(String file, String key) {
		// Returns an empty string when the file or the key is absent.
		return app.getSharedPreferences(file, 0).getString(key, "");
	}

	private void menu(MainActivity main, int item) {
		// Opens the popup, then clicks the entry at index item in the newest popup window's list,
		// passing item as both position and id.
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

	private static AlertDialog dialog(String message) {
		// Polls until the newest dialog's message starts with the prefix, so an older dialog is
		// never returned by mistake.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void tap(AlertDialog d, int button) {
		d.getButton(button).performClick();
		waitFor(() -> true);
	}

	/** Delivers a push message as GCM's receiver would and waits until the service has handled it. */
	private void push(String type, String id) {
		// The message JSON carries type, id, title "Deal <id>" and tid "t<id>"; push("merchant",
		// "2") therefore sends title Deal 2 and tid t2.
		app.sendBroadcast(new Intent(GCMBaseIntentService.ACTION_RECEIVE).addCategory(app.getPackageName())
				.putExtra("message", "{\"type\":\"" + type + "\",\"id\":\"" + id + "\",\"title\":\"Deal " + id + "\",\"tid\":\"t" + id + "\"}"));
		waitFor(() -> true);
		// The service intent the receiver started is run by hand, and the wait ends once the
		// service has called stopSelf.
		Intent in = is(GCMIntentService.class, shadowOf(app).getNextStartedService());
		GCMIntentService s = Robolectric.buildService(GCMIntentService.class, in).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(s).isStoppedBySelf());
	}

	@Test
	public void inboxGreysReadItemsAndOpensTheirTargets() throws Exception {
		launch(MainActivity.class).findViewById(R.id.not_btn).performClick();
		Activity inbox = launch(nextActivity());
		ListView list = inbox.findViewById(R.id.trending_hot_listview);
		// The default tab holds two notices: the first opens store 1, and the second's title is
		// checked.
		waitFor(() -> list.getCount() == 2);
		assertEquals("Bolt laptops $100 off", ((notficationModel) list.getItemAtPosition(1)).Title);
		list.performItemClick(null, 0, 0);
		assertEquals("1", ((StoreModel) is(NewMerchant.class, nextActivity()).getSerializableExtra("data")).ID);
		// instroe_btn switches to a one-notice tab, whose notice opens an event URL in
		// NoticeDetailsActivity.
		inbox.findViewById(R.id.instroe_btn).performClick();
		waitFor(() -> list.getCount() == 1);
		assertEquals("Summer giveaway", ((notficationModel) list.getItemAtPosition(0)).Title);
		list.performItemClick(null, 0, 0);
		assertEquals("http://www.app-vendor.example/events/summer.html?event=summer",
				is(NoticeDetailsActivity.class, nextActivity()).getStringExtra("url"));
		// Both opens must have sent readnotification for this test's UID.
		waitFor(() -> requests("readnotification").stream().filter(r -> Config.UID.equals(r.get("uid"))).count() == 2);

		ListView again = launch(NewNotificationActivity.class).findViewById(R.id.trending_hot_listview);
		waitFor(() -> again.getCount() == 2);
		// In a fresh inbox, read notice 0 hides its logo and unread notice 1 shows it.
		assertEquals(View.INVISIBLE, again.getAdapter().getView(0, null, again).findViewById(R.id.store_logo).getVisibility());
		assertEquals(View.VISIBLE, again.getAdapter().getView(1, null, again).findViewById(R.id.store_logo).getVisibility());
		// Reusing a read row's view for an unread notice must set the logo back to visible.
		View readRow = again.getAdapter().getView(0, null, again);
		assertEquals(View.VISIBLE, again.getAdapter().getView(1, readRow, again).findViewById(R.id.store_logo).getVisibility());

		for (String id : new String[] {"32", "31", "33"}) {
			// Notices are deleted one at a time through the backend's HTTP endpoint, each deletion
			// expecting status 200.
			assertEquals(200, ((HttpURLConnection) new URL("https://api.example/mobile/mobile_v18.php?action=delnotification&uid="
					+ Config.UID + "&notid=" + id).openConnection()).getResponseCode());
			if (id.equals("32")) { // no contests left, promotions still there
				Activity inbox2 = launch(NewNotificationActivity.class);
				ListView list2 = inbox2.findViewById(R.id.trending_hot_listview);
				inbox2.findViewById(R.id.instroe_btn).performClick();
				// Once 32 is gone, the instroe tab shows the not_null view; online_btn then shows
				// two notices and hides that view again.
				waitFor(() -> inbox2.findViewById(R.id.not_null).getVisibility() == View.VISIBLE);
				inbox2.findViewById(R.id.online_btn).performClick();
				waitFor(() -> list2.getCount() == 2);
				assertEquals(View.GONE, inbox2.findViewById(R.id.not_null).getVisibility());
			}
		}
		// With all three notices deleted, the empty view shows.
		Activity empty = launch(NewNotificationActivity.class);
		waitFor(() -> empty.findViewById(R.id.not_null).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pushConfirmsAndItsNotificationOpensTheScreenItsTypeNames() throws Exception {
		// Stored registration ID that each confirmmsg must send as deviceid.
		app.getSharedPreferences("registrationid", 0).edit().putString("registrationid", "reg-push").commit();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		// Each row holds a push type, an id and the expected screen; pushes of type list name the
		// screen in their id.
		Object[][] cases = {{"merchant", "2", NewMerchant.class}, {"url", "http://www.app-vendor.example/a.html", NoticeDetailsActivity.class},
				{"list", "savedstore", MySavedStoreActivity.class}, {"list", "homepage", MainActivity.class},
				{"list", "saveoffer", SaveCouponsActivity_tab_sort.class}};
		for (Object[] c : cases) {
			int sent = count("confirmmsg");
			push((String) c[0], (String) c[1]);
			// Notification 0 is read after every push, and its text must be the pushed title.
			Notification n = shadowOf(nm).getNotification(0);
			assertEquals("Deal " + c[1], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Sending its content intent opens the screen; a merchant push carries the store, and
			// a url push carries the address.
			n.contentIntent.send();
			Intent open = is((Class<?>) c[2], nextActivity());
			if (c[2] == NewMerchant.class) assertEquals("2", ((StoreModel) open.getSerializableExtra("data")).ID);
			if (c[2] == NoticeDetailsActivity.class) assertEquals(c[1], open.getStringExtra("url"));
			waitFor(() -> count("confirmmsg") == sent + 1);
			Map<String, String> confirm = requests("confirmmsg").get(sent);
			// tid and deviceid are joined so one assertion checks both; the merchant 2 case
			// expects "t2 reg-push".
			assertEquals("t" + c[1] + " reg-push", confirm.get("tid") + " " + confirm.get("deviceid"));
		}
	}

	@Test
	public void feedbackIsSentAndTheEmailRemembered() {
		menu(launch(MainActivity.class), 1);
		FeedBackActivity fb = launch(nextActivity());
		type(fb, R.id.comment_text, "The store list loads slowly.");
		type(fb, R.id.email_text, "fan@app.example");
		int sent = count("af");
		fb.findViewById(R.id.send).performClick();
		waitFor(() -> "Many thanks for your suggestion.".equals(toast()));
		// The email sent with af is remembered and fills in the next feedback form.
		assertEquals("fan@app.example", requests("af").get(sent).get("email"));
		assertEquals("fan@app.example", ((TextView) launch(FeedBackActivity.class).findViewById(R.id.email_text)).getText().toString());
	}

	@Test
	public void feedbackRefusesShortCommentAndInvalidEmail() {
		FeedBackActivity fb = launch(FeedBackActivity.class);
		int sent = count("af");
		type(fb, R.id.email_text, "fan@app.example");
		// "Ten chars!" is 10 characters and is rejected; "Eleven char" is 11 and passes the length
		// rule.
		type(fb, R.id.comment_text, "Ten chars!");
		fb.findViewById(R.id.send).performClick();
		assertEquals("Give us more details, please!", toast());
		type(fb, R.id.comment_text, "Eleven char");
		// "fan@app" fails the email check, and the field is emptied.
		type(fb, R.id.email_text, "fan@app");
		fb.findViewById(R.id.send).performClick();
		assertEquals("Please input a valid email address. ", toast());
		assertEquals("", ((TextView) fb.findViewById(R.id.email_text)).getText().toString());
		waitFor(() -> true);
		// Neither attempt sent an af request.
		assertEquals(sent, count("af"));
	}

	@Test
	public void rateDialogOnSecondStartAndRateUsOpenTheStorePage() {
		// There is no rate dialog on the first start; the second start shows it.
		launch(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivity main = launch(MainActivity.class);
		// The negative button opens the market page, and menu entry 2 opens the same page.
		tap(dialog("If you enjoy"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(MARKET, nextActivity().getDataString());
		menu(main, 2);
		assertEquals(MARKET, nextActivity().getDataString());
	}

	@Test
	public void shareTheAppFromMenuAndSettings() {
		MainActivity main = launch(MainActivity.class);
		menu(main, 0);
		// Menu entry 0 opens a chooser, and the share intent itself is inside its EXTRA_INTENT.
		Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("CydaNix"));
		// Menu entry 3 opens settings, whose own share button sends a text with a different
		// prefix.
		menu(main, 3);
		launch(nextActivity()).findViewById(R.id.share_btn).performClick();
		send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("DealKit"));
	}

	@Test
	public void settingsSwitchUpdatesAndAlertsClearCacheShowVersion() throws Exception {
		app.getSharedPreferences("registrationid", 0).edit().putString("registrationid", "reg-set").commit();
		launch(MainActivity.class).findViewById(R.id.setting_btn).performClick();
		SettingActivity s = launch(nextActivity());
		assertEquals("V1.0", ((TextView) s.findViewById(R.id.version)).getText().toString());
		// Each click flips updatestatus between open and close.
		s.findViewById(R.id.update_open).performClick();
		assertEquals("open", pref("updateapp", "updatestatus"));
		s.findViewById(R.id.update_open).performClick();
		assertEquals("close", pref("updateapp", "updatestatus"));
		int closes = count("closepushmsg"), opens = count("openpushmsg");
		// Turning notifications off stores close and sends closepushmsg with the registration ID
		// as token.
		s.findViewById(R.id.open).performClick();
		assertEquals("close", pref("natification", "natificationstr"));
		waitFor(() -> count("closepushmsg") == closes + 1);
		assertEquals("reg-set", requests("closepushmsg").get(closes).get("token"));
		int sent = count("confirmmsg");
		// While notifications are off, a push shows no notification and sends no confirmmsg.
		push("merchant", "1");
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
		assertEquals(sent, count("confirmmsg"));
		// Turning them back on stores open and sends openpushmsg.
		s.findViewById(R.id.open).performClick();
		assertEquals("open", pref("natification", "natificationstr"));
		waitFor(() -> count("openpushmsg") == opens + 1);

		// A file written into the cydanix folder on external storage must be gone after Clear
		// Cache.
		File cached = new File(Environment.getExternalStorageDirectory(), "cydanix/notting.txt");
		cached.getParentFile().mkdirs();
		Files.writeString(cached.toPath(), "{}");
		ArrayList<View> clear = new ArrayList<>();
		// The Clear Cache button is found by its text rather than by an id.
		s.getWindow().getDecorView().findViewsWithText(clear, "Clear Cache", View.FIND_VIEWS_WITH_TEXT);
		clear.get(0).performClick();
		assertEquals(" Done.", toast());
		assertFalse(cached.exists());
	}

	@Test
	public void newerVersionOffersTheDownload() {
		// The server reports version 2, above the V1.0 installed, so the release-notes dialog
		// appears.
		BackendServer.appVersion("2");
		try {
			launch(MainActivity.class);
			tap(dialog("Bug fixes and faster sync."), AlertDialog.BUTTON_POSITIVE);
			assertEquals("now", pref("updatenow", "updatenow"));
			// Accepting stores now and starts DownloadApp, and running that service enqueues a
			// download whose id is kept in Config.downloadid.
			ServiceController<DownloadApp> s = Robolectric.buildService(DownloadApp.class, is(DownloadApp.class, shadowOf(app).getNextStartedService())).create().startCommand(0, 1);
			DownloadManager.Request r = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(Config.downloadid);
			assertEquals("http://www.app-downloads.example/download/AppClient.apk", shadowOf(r).getUri().toString());
			// A second "Update" while downloading: one receiver still answers completion
			long first = Config.downloadid;
			// A second start command must still leave exactly one completion receiver registered.
			s.startCommand(0, 2);
			assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
			// A click on a notification of both downloads stops the service once
			app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
					.putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] { first, Config.downloadid }));
			// Idling delivers the click broadcast, after which the service must have stopped
			// itself.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shadowOf(s.get()).isStoppedBySelf());
		} finally {
			BackendServer.appVersion("1");
		}
	}

	@Test
	public void unsupportedVersionForcesTheUpdateAndClosesTheApp() {
		// Version 5 is treated as unsupported: accepting the dialog finishes MainActivity and
		// starts the download service.
		BackendServer.appVersion("5");
		try {
			MainActivity main = launch(MainActivity.class);
			tap(dialog("Your version is not supported"), AlertDialog.BUTTON_POSITIVE);
			assertTrue(main.isFinishing());
			is(DownloadApp.class, shadowOf(app).getNextStartedService());
		} finally {
			BackendServer.appVersion("1");
		}
	}

	@Test
	public void remoteConfigTrackingConfigAndTrackingUpload() throws Exception {
		// Cleared so that the config load below can be observed.
		Config.trackingmodel = null;
		File log = new File(Environment.getExternalStorageDirectory(), "cydanix/action.txt");
		log.getParentFile().mkdirs();
		String marker = "marker-" + Config.SID;
		// A marker written into the action log lets the later upload, and the log's clean-up, be
		// identified.
		Files.writeString(log.toPath(), marker);
		int fetched = count("trackingconfig");
		// The first start fetches the tracking config, applies its browser, IP and four report
		// entries, and saves the config in the tracking preference.
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> Config.trackingmodel != null && pref("tracking", "tracking").contains("me_settings"));
		assertEquals("internal", Config.browser);
		assertEquals("127.0.0.1", Config.IP);
		assertEquals(4, Config.reportList.size());
		assertTrue(pref("tracking", "tracking").contains("me_settings"));
		// The second start, with the model cleared, rebuilds it from the saved preference, so
		// trackingconfig is fetched only once across both starts.
		Config.trackingmodel = null;
		launch(MainActivity.class);
		waitFor(() -> Config.trackingmodel != null && Config.trackingmodel.me_settings != null);
		assertEquals(fetched + 1, count("trackingconfig"));

		// Destroying the first activity uploads the log as a pv request under this SID's path;
		// afterwards the log no longer holds the marker, and String.valueOf turns a null read into
		// "null".
		first.pause().stop().destroy();
		waitFor(() -> requests("pv").stream().anyMatch(r -> r.get("lo").contains(marker) && r.get("_path").equals("/pv/" + Config.SID + "/")));
		waitFor(() -> !String.valueOf(new FileCacheUtils().readOperatingRecord("action")).contains(marker));
	}

	@Test
	public void failedStorePageRequestIsReported() {
		StoreModel m = new StoreModel();
		m.ID = "6";
		m.Name = "Fable Books";
		// The page for store 6 has three tabs, and the third holds send_require.
		NewMerchant store = launch(new Intent(app, NewMerchant.class).putExtra("data", m));
		ViewPager pager = store.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2);
		waitFor(() -> store.findViewById(R.id.send_require) != null);
		int reports = count("mobile_report_error");
		// The next setrequire request fails, which must show a toast and send mobile_report_error
		// with errtype InterfaceError and this UID.
		BackendServer.failNext("setrequire");
		store.findViewById(R.id.send_require).performClick();
		waitFor(() -> "Feedback error done".equals(toast()));
		Map<String, String> report = requests("mobile_report_error").get(reports);
		assertEquals("InterfaceError", report.get("errtype"));
		assertEquals(Config.UID, report.get("uid"));
	}

	@Test
	public void inactiveUserIsSignedOut() {
		// A stored user whom the server reports as inactive is cleared on launch, with the
		// user_inactive toast.
		app.getSharedPreferences("username", 0).edit().putString("userid", "MTAy").putString("userName", "inactive@app.example").commit();
		launch(MainActivity.class);
		waitFor(() -> pref("username", "userid").isEmpty());
		assertEquals(app.getString(R.string.user_inactive), toast());
	}
}
