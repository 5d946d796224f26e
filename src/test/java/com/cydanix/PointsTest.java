/*
 * Checks the points features of the Me screen: balance and history, check-in, earning tasks, the
 * exchange of points for gift cards, and the gift card list. Accounts are created or signed in by
 * posting straight to the server, and the id it returns is written into the "username" preferences
 * the app reads. points opens Me on its Points tab and keeps the controller in the me field, which
 * shown and later finish checks depend on, so points must run before them. Assertions read shown
 * texts, the next started activity, toasts and the requests BackendServer recorded for each user
 * id.
 */
package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.fragments.PageuserTabFragment;
import com.cydanix.fragments.PointsFragment;
import com.cydanix.server.BackendServer;
import com.cydanix.utils.SharedpreferenceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Points balance and history, check-in, earn points and FAQ, exchange, my gift cards. */
public class PointsTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by points; shown and the finish checks read it, so it is null until points has run in
	 * the current test.
	 */
	private ActivityController<UserInfoActivity> me;

	/** A form sent to the server as another client would (a new account, a sign-in, a use of it elsewhere). */
	private static JSONObject post(String path, String form) throws Exception {
		// The form goes in the request body; getInputStream throws for an error status, so a
		// refused form fails the calling test at once.
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.example" + path).openConnection();
		c.setDoOutput(true);
		// The output is closed before the reply is read, which ends the request body.
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Signs in on this device a new account (with its sign-in bonus), else a seeded one (password demo123, sent as MD5). */
	private String signIn(String seeded) throws Exception {
		String email = seeded != null ? seeded : "p" + System.nanoTime() + "@app.example";
		// A seeded account signs in with its fixed password field; a new one is registered under
		// its unique e-mail.
		String id = post("/mobile/login/login_v4.php", (seeded != null ? "loginaction=communitylogin&pass=62cc2d8b4bf2d8728120d052163a77df"
				: "loginaction=communityreg&pass=x") + "&email=" + email).getString("userId");
		// commit is synchronous, so the app sees this user on its very next read.
		app.getSharedPreferences("username", 0).edit().putString("userid", id).putString("userName", email).commit();
		return id;
	}

	/** Me opened on its Points tab, loaded (pointdetail and point_getconfig answered). */
	private PointsFragment points() {
		// The three fields are reset so the wait below sees values from this load, not from an
		// earlier screen; gocheckin "no" is set alongside them.
		Config.USERSTATUS = null;
		Config.CheckinStatus = null;
		Config.gocheckin = "no";
		me = Robolectric.buildActivity(UserInfoActivity.class).setup().visible();
		((PageuserTabFragment) me.get().getSupportFragmentManager().findFragmentByTag(PageuserTabFragment.TAG)).pager.setCurrentItem(2);
		waitFor(() -> Config.USERSTATUS != null && Config.CheckinStatus != null);
		return (PointsFragment) PageuserTabFragment.list_fragment.get(2);
	}

	private String shown(int id) {
		return text(me.get().getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The row view is built fresh from the adapter and clicked with its position as id, so rows
	 * need not be laid out or visible.
	 */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static ListView list(Activity a, int rows) {
		ListView list = a.findViewById(R.id.trending_hot_listview);
		// Waits until the adapter exists and holds exactly the expected number of rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Depth first, returning the first TextView whose whole text matches, or null.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	private static String started() {
		// Returns the full class name of the next started activity, so callers compare with
		// getName.
		return nextActivity().getComponent().getClassName();
	}

	private long sent(String action, String id) {
		// Counts recorded requests of that action made for this user id, so other accounts on the
		// device are not counted.
		return BackendServer.requests(action).stream().filter(r -> id.equals(r.get("userid"))).count();
	}

	@Test
	public void pointsTabShowsBalancePendingAndHistory() throws Exception {
		signIn("points@app.example");
		Config.USERSTATUS = null;
		MainActivity main = launch(MainActivity.class);
		// The status must read Active before the points button is used.
		waitFor(() -> "Active".equals(Config.USERSTATUS));
		main.findViewById(R.id.point_btn).performClick();
		assertEquals(UserInfoActivity.class.getName(), started());
		PointsFragment points = points();
		waitFor(() -> "50".equals(shown(R.id.gift_card_point)));
		assertEquals("( 10 pending )", shown(R.id.gift_card_pending));
		assertEquals("Check In", shown(R.id.checkin_button));
		// Row 1 of the points list opens the history screen.
		tapRow(points.point_listview, 1);
		ExchangeDetailActivity history = launch(nextActivity());
		assertEquals("50", text(history.header_view, R.id.balance_point));
		waitFor(() -> find(history.detail_listview, "Disapproved") != null);
		assertTrue(texts(history.detail_listview).containsAll(List.of("Purchase at Grove Grocery", "Pending", "+10", "First sign in")));
		find(history.detail_listview, "Disapproved").performClick();
		assertEquals("http://app.example/events/points/help.html", nextActivity().getStringExtra("url"));
	}

	@Test
	public void signedOutUserGetsTheNewbiePackageDialog() throws Exception {
		signIn(null);
		PointsFragment points = points();
		new SharedpreferenceUtils(app).exitLogin();
		// Row 2 while signed out offers the newbie dialog, whose positive button leads to sign in.
		tapRow(points.point_listview, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Newbie Package", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("First time sign in to get "));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		tapRow(points.point_listview, 3);
		// For row 3 the negative button finishes Me itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> me.get().isFinishing());
	}

	@Test
	public void checkInFromPointsShowsTheDayPopup() throws Exception {
		View pop = null;
		for (int user = 0; user < 2; user++) {   // a second user of this device checks in too
			String id = signIn(null);
			points();
			me.get().findViewById(R.id.checkin_button).performClick();
			waitFor(() -> "Checked In".equals(shown(R.id.checkin_button)));
			assertEquals(1, sent("dailycheckin", id));
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			pop = popup.getContentView();
			// Dismissing the popup makes the next user's popup the latest one.
			popup.dismiss();
		}
		assertEquals("+5", text(pop, R.id.jifen_yext));
		assertEquals(R.drawable.day1, shadowOf(((ImageView) pop.findViewById(R.id.point_img)).getDrawable()).getCreatedFromResId());
		pop.findViewById(R.id.deata_btn).performClick();
		assertEquals("http://events.example/events/see_detail/check_in.html", nextActivity().getStringExtra("url"));
	}

	@Test
	public void secondCheckInTheSameDayIsRefusedByTheServer() throws Exception {
		String id = signIn(null);
		tapRow(points().point_listview, 3);
		GetPointsActivity earn = launch(nextActivity());
		ListView tasks = list(earn, 4);
		tapRow(tasks, 0);
		waitFor(() -> "+5".equals(text(earn.getWindow().getDecorView(), R.id.jifen_yext)));
		tapRow(tasks, 0);
		waitFor(() -> "You have already checked in today".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, sent("checkin", id));
	}

	@Test
	public void readOnlyUserIsRefusedCheckIn() throws Exception {
		String id = signIn("readonly@app.example");
		PointsFragment points = points();
		me.get().findViewById(R.id.checkin_button).performClick();
		assertEquals(app.getString(R.string.user_readonly), ShadowToast.getTextOfLatestToast());
		tapRow(points.point_listview, 3);
		GetPointsActivity earn = launch(nextActivity());
		ListView tasks = list(earn, 4);
		// Resetting toasts makes sure the next assertion reads the toast from the task tap, not
		// the one left by the button.
		ShadowToast.reset();
		tapRow(tasks, 0);
		assertEquals(app.getString(R.string.user_readonly), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sent("dailycheckin", id) + sent("checkin", id));
	}

	@Test
	public void earnPointsTasksAndFaq() throws Exception {
		signIn(null);
		tapRow(points().point_listview, 4);
		ListView rules = list(launch(nextActivity()), 2);
		TextView link = rules.getAdapter().getView(0, null, rules).findViewById(R.id.tutorial_conunt);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		GetPointsActivity earn = launch(nextActivity());
		ListView tasks = list(earn, 4);
		List<String> rows = new ArrayList<>();
		// Texts from all four task rows are gathered, so each task name and its state or action
		// label can be checked together.
		for (int i = 0; i < 4; i++) rows.addAll(texts(tasks.getAdapter().getView(i, null, tasks)));
		assertTrue(rows.containsAll(List.of("Check-in", "Register", "Done", "Fav Stores", "Shop", "Do it")));
		tapRow(tasks, 2);
		Intent stores = nextActivity();
		assertEquals(CategoryList.class.getName(), stores.getComponent().getClassName());
		// The fav stores task opens the category list for popular stores.
		assertEquals("popularstores", stores.getStringArrayExtra("data")[0]);
		tapRow(tasks, 3);
		assertTrue(earn.isFinishing());
		// Tapping the shop task finished the earn screen; after that, pausing and resuming Me
		// finishes it too.
		me.pause().resume();
		assertTrue(me.get().isFinishing());
	}

	@Test
	public void exchangeRefusesShortBalanceThenBuysACard() throws Exception {
		signIn(null);
		points();
		waitFor(() -> me.get().findViewById(R.id.change_card_button).getVisibility() == View.VISIBLE);
		me.get().findViewById(R.id.change_card_button).performClick();
		ExchangePointActivity shop = launch(nextActivity());
		GridView cards = shop.findViewById(R.id.exchange_GridView);
		waitFor(() -> cards.getAdapter() != null);
		// A new account starts with the 50-point sign-in bonus shown on the exchange screen.
		assertEquals("50", text(shop.getWindow().getDecorView(), R.id.exchange_rate_size));
		cards.performItemClick(null, 1, 1);
		int sent = BackendServer.requests("exchange").size();
		shop.findViewById(R.id.exchange_button).performClick();
		assertEquals("Sorry, a 1000  points required for a $10 gift card", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The count is unchanged, so a refused exchange is never sent.
		assertEquals(sent, BackendServer.requests("exchange").size());
		cards.performItemClick(null, 0, 0);
		shop.findViewById(R.id.exchange_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exchange50pts for the card.", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MygifcardActivity.class.getName(), started());
		// The request at index sent is the first made after the count was taken; grid position 0
		// goes out as card id "1".
		assertEquals("1", BackendServer.requests("exchange").get(sent).get("cardid"));
		assertEquals("0", text(shop.getWindow().getDecorView(), R.id.exchange_rate_size));
		assertEquals("Exchanged! Your code is in My Gift Cards.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myGiftCardsCopyAndRedeem() throws Exception {
		String id = signIn(null);
		tapRow(points().point_listview, 2);
		MygifcardActivity empty = launch(nextActivity());
		waitFor(() -> find(empty.getWindow().getDecorView(), "Earn points") != null);
		find(empty.getWindow().getDecorView(), "Earn points").performClick();
		assertEquals(GetPointsActivity.class.getName(), started());
		find(empty.getWindow().getDecorView(), "Exchange your points for a gift card").performClick();
		// The exchange link finishes the gift card screen as it opens the exchange screen.
		assertTrue(empty.isFinishing());
		assertEquals(ExchangePointActivity.class.getName(), started());
		// Posting the exchange directly uses the new account's bonus to buy card 1 without going
		// through the screens.
		post("/mobile/mobile_point_v2.php", "action=exchange&cardid=1&userid=" + id);
		ListView cards = list(launch(MygifcardActivity.class), 1);
		View row = cards.getAdapter().getView(0, null, cards);
		row.findViewById(R.id.copy_lyout).performClick();
		// Copy puts the shown card number on the clipboard and shows the same copied toast as
		// offer codes.
		assertEquals(text(row, R.id.card_number), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(app.getString(R.string.coppycode), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.go_shopping_icon).performClick();
		Intent store = nextActivity();
		assertEquals(NoticeDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("http://www.app-vendor.example/giftcards/1.html", store.getStringExtra("url"));
	}
}
