/*
 * Drives the coupon screens under Robolectric against a BackendServer that records each request by
 * action, so each check reads either the app's local database, a toast or dialog, or the requests
 * the app sent. The helpers work together: login writes the signed-in user into the "username"
 * preferences, store opens a store page, row and at find an offer row, sync looks for a recorded
 * syncsingle request, and button presses a button on the latest dialog. Shared static state such
 * as Config.Investigation, Config.browser and Config.USERSTATUS is changed only inside try blocks
 * and restored in finally, so later tests see the usual values.
 */
package com.cydanix;

import static com.cydanix.BrowseTest.last;
import static com.cydanix.BrowseTest.sent;
import static com.cydanix.BrowseTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.Coupon;
import com.cydanix.model.CouponsDeleteData;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.cydanix.utils.file.FileCacheUtils;
import com.lidroid.xutils.DbUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Save/unsave, use an offer, the offer row extras, store page, favourite store, notify me. */
public class OfferTest extends AppTestBase {

	/**
	 * The same application context whose preferences and database the app reads, so helpers and
	 * assertions see what the app wrote.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * commit rather than apply writes synchronously, so the very next click already sees this user
	 * id in the "username" preferences.
	 */
	void login(String userid) {
		app.getSharedPreferences("username", 0).edit().putString("userid", userid).putString("userName", "demo@app.example").commit();
	}

	/**
	 * Only ID and Name are filled in; the model travels as the "data" extra that the store page
	 * reads.
	 */
	NewMerchant store(String id, String name) {
		StoreModel s = new StoreModel();
		s.ID = id;
		s.Name = name;
		return launch(new Intent(app, NewMerchant.class).putExtra("data", s));
	}

	/** The n-th offer row on screen (a list child holding a top_item). */
	static View row(View root, int n) {
		// Inside a ListView only children holding a top_item count, and n is decremented only for
		// those because && skips the n-- otherwise. For n = 1 and children [header, offer A, offer
		// B]: the header is skipped, A compares 1 == 0 (false) and leaves n at 0, and B compares 0
		// == 0 and is returned.
		if (root instanceof ListView) {
			ListView l = (ListView) root;
			for (int i = 0; i < l.getChildCount(); i++) {
				if (l.getChildAt(i).findViewById(R.id.top_item) != null && n-- == 0) {
					return l.getChildAt(i);
				}
			}
		}
		// Searches every child subtree depth first and returns the first match, so nested lists
		// inside other layouts are found too; null means no such row exists yet.
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View r = row(((ViewGroup) root).getChildAt(i), n);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** The n-th offer row, once laid out. */
	static View at(View root, int n) {
		// waitFor only reports the condition, so row is called once more to return the view; lists
		// recycle their children, so a fresh lookup is needed after every click anyway.
		waitFor(() -> row(root, n) != null);
		return row(root, n);
	}

	/**
	 * True when any recorded syncsingle request carries this object id, operation ("add" or
	 * "delete") and user id; calling equals on the arguments keeps a missing map entry from
	 * throwing.
	 */
	static boolean sync(String id, String op, String user) {
		return BackendServer.requests("syncsingle").stream()
				.anyMatch(r -> id.equals(r.get("objid")) && op.equals(r.get("operate")) && user.equals(r.get("userid")));
	}

	/**
	 * Presses the given button of the most recent AlertDialog, then calls waitFor with a condition
	 * that is already true, the same settle step used after every dialog button here.
	 */
	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> true);
	}

	@Test
	public void savingAndUnsavingAnOfferKeepsItLocallyAndSyncsWhenSignedIn() throws Exception {
		BrowseTest.main();
		Trending t = BrowseTest.tab(2);
		// The trending list is ready only when its adapter holds all ten seeded offers; clicking
		// earlier could hit a row that is not laid out.
		waitFor(() -> t.adpter != null && t.adpter.getCount() == 10);
		View list = t.getView();
		// The ids are read from the data list before any click, so later checks do not depend on
		// how the rows are redrawn.
		String first = t.Trending_Coupons.get(0).ID, second = t.Trending_Coupons.get(1).ID;
		at(list, 0).findViewById(R.id.save_lyout).performClick();
		assertEquals("Save Offer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		button(DialogInterface.BUTTON_POSITIVE);
		// While signed out, the positive button both stores the offer locally and opens the login
		// screen.
		assertEquals(".LoginActivity", started(null));
		assertNotNull(DbUtils.create(app).findById(Coupon.class, first));
		// The label is polled because the row is redrawn after the save and the old view may not
		// be updated.
		waitFor(() -> "Saved".equals(((TextView) row(list, 0).findViewById(R.id.save_textview)).getText().toString()));
		login("MTAw");
		at(list, 1).findViewById(R.id.save_lyout).performClick();
		waitFor(() -> sync(second, "add", "MTAw"));
		// The first save happened with no user, so no add request for it may exist, not even one
		// with an empty user id.
		assertFalse(sync(first, "add", ""));
		at(list, 1).findViewById(R.id.save_lyout).performClick();
		assertEquals("Unsave Offer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		button(DialogInterface.BUTTON_POSITIVE);
		// Confirming the unsave removes the offer from the local table at once, before the server
		// is told.
		assertNull(DbUtils.create(app).findById(Coupon.class, second));
		assertEquals("Offer unsaved! ", ShadowToast.getTextOfLatestToast());
		waitFor(() -> sync(second, "delete", "MTAw"));
		assertTrue(DbUtils.create(app).findAll(CouponsDeleteData.class).size() > 0);
		// A click on the first offer's save control removes it locally as well, with no dialog
		// button pressed here.
		at(list, 0).findViewById(R.id.save_lyout).performClick();
		assertNull(DbUtils.create(app).findById(Coupon.class, first));
	}

	@Test
	public void usingAnOfferCopiesTheCodeOpensTheStoreSiteAndAsksTheSurveyOnce() {
		BackendServer.config("Investigation", "yes");
		try {
			BrowseTest.main();
			waitFor(() -> "yes".equals(Config.Investigation));
		} finally {
			BackendServer.config("Investigation", "no");
		}
		NewHome home = BrowseTest.tab(0);
		// The home list's adapter appears only after its data loads; the row and its data item at
		// position 0 are read together so the expected code matches the row tapped.
		waitFor(() -> home.top_listview.getAdapter() != null);
		View r = row(home.getView(), 0);
		Coupon c = (Coupon) home.top_listview.getAdapter().getItem(0);
		r.findViewById(R.id.show_code_layout).performClick();
		assertEquals(c.Code, ((ClipboardManager) app.getSystemService(app.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(app.getString(R.string.coppycode), ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.go_shopping_icon).performClick();
		Intent shop = nextActivity();
		// Class and store id are joined into one string, so one assertion checks that GetCodes
		// opens for the offer's merchant.
		assertEquals(".GetCodes" + c.MerchantID, shop.getComponent().getShortClassName() + shop.getStringExtra("storeId"));
		GetCodes codes = launch(shop);
		ArrayList<View> done = new ArrayList<>();
		// The Done control is located by its visible text rather than by an id.
		codes.getWindow().getDecorView().findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_TEXT);
		done.get(0).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog survey = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("How did you find this offer?", shadowOf(survey).getTitle());
		ArrayList<View> friend = new ArrayList<>();
		survey.getWindow().getDecorView().findViewsWithText(friend, "A friend", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(texts(survey.getWindow().getDecorView()).containsAll(List.of("Search", "A friend", "An e-mail")));
		friend.get(0).performClick();
		survey.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The chosen answer is written into the operating record under "action"; String.valueOf
		// turns a missing record into "null" so contains does not throw while polling.
		waitFor(() -> String.valueOf(new FileCacheUtils().readOperatingRecord("action")).contains("investigation1_2"));
		// Tapping the code copies it again, as its dialog says
		((ClipboardManager) app.getSystemService(app.CLIPBOARD_SERVICE)).setText("other");
		codes.showcode.performClick();
		assertEquals(c.Code, ((ClipboardManager) app.getSystemService(app.CLIPBOARD_SERVICE)).getText().toString());
		// The second Done finishes GetCodes.
		done.get(0).performClick();
		assertTrue(codes.isFinishing());
		// With the external browser setting, Go shopping opens the offer's out URL directly
		// instead of GetCodes; the finally block restores the internal browser for other tests.
		Config.browser = "external";
		try {
			r.findViewById(R.id.go_shopping_icon).performClick();
			assertEquals(c.outurl, nextActivity().getDataString());
		} finally {
			Config.browser = "internal";
		}
	}

	@Test
	public void offerRowExtrasReachCommentsReportVoteShareAndEmail() {
		BrowseTest.main();
		// Waits until both config fields are set before the store page is opened.
		waitFor(() -> Config.reportList != null && Config.trackingmodel != null);
		NewMerchant m = store("2", "Bolt Electronics");
		View root = m.getWindow().getDecorView();
		// The count of getcouponpoll requests made so far is kept so the wait below notices only
		// the poll caused by this expansion.
		int polls = BackendServer.requests("getcouponpoll").size();
		at(root, 0).findViewById(R.id.top_item).performClick();
		waitFor(() -> at(root, 0).findViewById(R.id.expandable).getVisibility() == View.VISIBLE
				&& BackendServer.requests("getcouponpoll").size() > polls);
		// The offer id is taken from that poll request, so every later request can be matched
		// against the same offer.
		String cid = last("getcouponpoll").get("cid");
		for (int id : new int[] {R.id.offer_work_count, R.id.offer_comment, R.id.offer_report, R.id.offer_share, R.id.offer_email}) {
			// A width above zero shows that each extra control was laid out in the expanded row,
			// not just inflated.
			assertTrue(at(root, 0).findViewById(id).getWidth() > 0);
		}
		at(root, 0).findViewById(R.id.offer_work).performClick();
		waitFor(() -> sent("iswork", "couponid", cid));
		// A second tap on the same control undoes the vote and sends cancelwork for the same
		// offer.
		at(root, 0).findViewById(R.id.offer_work).performClick();
		waitFor(() -> sent("cancelwork", "couponid", cid));
		at(root, 0).findViewById(R.id.offer_share).performClick();
		// Share goes through a chooser; the real ACTION_SEND intent is wrapped inside it as
		// EXTRA_INTENT.
		Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		at(root, 0).findViewById(R.id.offer_report).performClick();
		SendReportActivity report = launch(nextActivity());
		// The report screen offers four reasons, and submitting with none picked still finishes
		// it.
		assertEquals(4, ((RadioGroup) report.findViewById(R.id.radiogroup_id)).getChildCount());
		report.findViewById(R.id.submit_id).performClick();
		waitFor(() -> report.isFinishing());
		// The newest iswork request carries "0".
		assertEquals("0", last("iswork").get("iswork"));
		at(root, 0).findViewById(R.id.offer_comment).performClick();
		CommitActivity comment = launch(nextActivity());
		EditText text = comment.findViewById(R.id.send_content);
		// Focus is set on both the field and the shadow activity so the send handler finds a
		// focused input.
		text.requestFocus();
		shadowOf(comment).setCurrentFocus(text);
		comment.findViewById(R.id.send_icon).performClick();
		// An empty message is refused with a toast and nothing is sent.
		assertEquals("Please check your message", ShadowToast.getTextOfLatestToast());
		text.setText("Worked at checkout");
		comment.findViewById(R.id.send_icon).performClick();
		ListView said = (ListView) comment.findViewById(R.id.commit_listView);
		// After a real message the comment list holds exactly one entry, and the setcpcm request
		// names the same offer.
		waitFor(() -> said.getAdapter() != null && said.getCount() == 1);
		assertEquals(cid, last("setcpcm").get("cid"));
		at(root, 0).findViewById(R.id.offer_email).performClick();
		AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) mail.findViewById(R.id.sendemail_edit)).setText("not-an-address");
		mail.findViewById(R.id.send_btn).performClick();
		assertEquals(app.getString(R.string.email_notinvalid), ShadowToast.getTextOfLatestToast());
		((EditText) mail.findViewById(R.id.sendemail_edit)).setText("me@mail.example");
		mail.findViewById(R.id.send_btn).performClick();
		waitFor(() -> "Sent! Check your inbox.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void storePageShowsTabsAndPhoneAndGoesBack() {
		NewMerchant m = store("1", "Acme Outfitters");
		waitFor(() -> m.viewpager.getAdapter() != null);
		assertEquals(3, m.viewpager.getAdapter().getCount());
		// After Settings' "Clear cache" the page loads again on return, with the same three tabs
		new FileCacheUtils().clearCache();
		// The current adapter is kept so the wait can tell a new one was set rather than the old
		// one reused.
		Object shown = m.viewpager.getAdapter();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
		waitFor(() -> m.viewpager.getAdapter() != shown);
		assertEquals(3, m.viewpager.getAdapter().getCount());
		assertEquals("555-0101", m.phone_number.getText().toString());
		m.take_phone_layout.performClick();
		// The shown number keeps its dash, while the dial intent holds only digits.
		assertEquals("tel:5550101", nextActivity().getDataString());
		m.findViewById(R.id.back).performClick();
		assertTrue(m.isFinishing());
		StoreModel s = new StoreModel();
		s.ID = "2";
		// This launch carries only the store id plus the "messga" extra.
		NewMerchant pushed = launch(new Intent(app, NewMerchant.class).putExtra("data", s).putExtra("messga", "yes"));
		pushed.findViewById(R.id.back).performClick();
		assertEquals(".MainActivity", started(null));
	}

	@Test
	public void favouritingAStoreSavesSyncsPromptsOnThirdVisitAndIsRefusedWhenReadOnly() throws Exception {
		// The static visit list is emptied so the three visits below are counted from zero.
		NewMerchant.listhh.clear();
		store("5", "Ember Beauty");
		store("5", "Ember Beauty");
		// Two visits to the same store bring up no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		store("5", "Ember Beauty");
		// The positive button of the third-visit prompt stores the store locally, and the latest
		// dialog is then the one titled Save Store.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Save Store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNotNull(DbUtils.create(app).findById(CollectCategories.class, "5"));
		assertFalse(sync("5", "add", ""));
		// Registers a new account straight on the server, and nanoTime keeps the e-mail different
		// on each run.
		HttpURLConnection reg = (HttpURLConnection) new URL("https://api.example/mobile/login/login_v4.php?loginaction=communityreg").openConnection();
		reg.setDoOutput(true);
		reg.getOutputStream().write(("email=fav" + System.nanoTime() + "@mail.example&pass=x").getBytes());
		// The greedy regex keeps only the quoted value after "userId" in the JSON reply, which
		// becomes the signed-in user below.
		String user = new String(reg.getInputStream().readAllBytes()).replaceAll(".*\"userId\":\"([^\"]+)\".*", "$1");
		login(user);
		NewMerchant m = store("7", "7th Street Pizza");
		m.add_collect_icon.performClick();
		assertEquals("Store faved! ", ShadowToast.getTextOfLatestToast());
		assertNotNull(DbUtils.create(app).findById(CollectCategories.class, "7"));
		// The fav shows +5 points and syncs an add for this user.
		waitFor(() -> "+5".equals(m.jifen_yext.getText().toString()) && sync("7", "add", user));
		// Switching to another user id here shows that the unfav dialog and delete do not depend
		// on who made the fav.
		login("MTAx");
		m.add_collect_icon.performClick();
		assertEquals("Unfav Store", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		button(DialogInterface.BUTTON_POSITIVE);
		assertNull(DbUtils.create(app).findById(CollectCategories.class, "7"));
		// This tap favs the store again.
		m.add_collect_icon.performClick();
		try {
			// The wait lasts until Config.USERSTATUS reads ReadOnly; the finally block clears it
			// so other tests start with no status.
			waitFor(() -> "ReadOnly".equals(Config.USERSTATUS));
			m.add_collect_icon.performClick();
			assertEquals(app.getString(R.string.user_readonly), ShadowToast.getTextOfLatestToast());
			// The refused tap leaves the earlier fav in place.
			assertNotNull(DbUtils.create(app).findById(CollectCategories.class, "7"));
		} finally {
			Config.USERSTATUS = "";
		}
	}

	@Test
	public void notifyMeAsksForOffersOfAnEmptyStore() {
		NewMerchant m = store("8", "Harbor Travel");
		waitFor(() -> m.noty_button.isShown());
		m.noty_button.performClick();
		waitFor(() -> "We will let you know!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("nocoupon", last("setrequire").get("type"));
		assertEquals("Harbor Travel", last("setrequire").get("key"));
	}
}
