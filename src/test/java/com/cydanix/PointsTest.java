package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.fragments.PageuserTabFragment;
import com.cydanix.fragments.PointsFragment;
import com.cydanix.server.BackendServer;
import com.cydanix.utils.SharedpreferenceUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J21 points balance and history, J22 check-in, J23 earn points and FAQ, J24 exchange, J25 my gift cards. */
public class PointsTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<UserInfoActivity> me;

	/** Sends a form to the server as another client would (a new account, or a use of it elsewhere). */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** A new account with its sign-in bonus, signed in on this device. */
	private String newUser() throws Exception {
		String email = "p" + System.nanoTime() + "@app.example";
		String id = post("/mobile/login/login_v4.php", "loginaction=communityreg&email=" + email + "&pass=x").getString("userId");
		signIn(id, email);
		return id;
	}

	private void signIn(String id, String name) {
		app.getSharedPreferences("username", 0).edit().putString("userid", id).putString("userName", name).commit();
	}

	private String seededId(String email) throws Exception {
		return post("/mobile/login/login_v4.php", "loginaction=communitylogin&email=" + email + "&pass=" + md5("demo123")).getString("userId");
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	/** Me opened, its Points tab shown and loaded (pointdetail and point_getconfig answered). */
	private PointsFragment points() {
		Config.USERSTATUS = null;
		Config.CheckinStatus = null;
		me = Robolectric.buildActivity(UserInfoActivity.class).setup().visible();
		PointsFragment points = (PointsFragment) PageuserTabFragment.list_fragment.get(2);
		((PageuserTabFragment) me.get().getSupportFragmentManager().findFragmentByTag(PageuserTabFragment.TAG)).pager.setCurrentItem(2);
		waitFor(() -> Config.USERSTATUS != null && Config.CheckinStatus != null);
		return points;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) me.get().findViewById(id);
	}

	private static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	private static String started() {
		return nextActivity().getComponent().getClassName();
	}

	@Test
	public void pointsTabShowsBalancePendingAndHistory() throws Exception {
		signIn(seededId("points@app.example"), "points@app.example");
		Config.USERSTATUS = null;
		MainActivity main = launch(MainActivity.class);
		waitFor(() -> "Active".equals(Config.USERSTATUS));
		main.findViewById(R.id.point_btn).performClick();
		assertEquals(UserInfoActivity.class.getName(), started());
		PointsFragment points = points();
		waitFor(() -> "50".equals(((TextView) view(R.id.gift_card_point)).getText().toString()));
		assertEquals("( 10 pending )", ((TextView) view(R.id.gift_card_pending)).getText().toString());
		assertEquals("Check In", ((TextView) view(R.id.checkin_button)).getText().toString());
		tapRow(points.point_listview, 1);
		Intent history = nextActivity();
		ExchangeDetailActivity detail = launch(history);
		assertEquals("50", ((TextView) detail.header_view.findViewById(R.id.balance_point)).getText().toString());
		waitFor(() -> find(detail.detail_listview, "Disapproved") != null);
		assertTrue(texts(detail.detail_listview).containsAll(java.util.List.of("Purchase at Grove Grocery", "Pending", "+10", "First sign in")));
		find(detail.detail_listview, "Disapproved").performClick();
		assertEquals("http://app.example/events/points/help.html", nextActivity().getStringExtra("url"));
	}

	@Test
	public void signedOutUserGetsTheNewbiePackageDialog() throws Exception {
		newUser();
		PointsFragment points = points();
		new SharedpreferenceUtils(app).exitLogin();
		tapRow(points.point_listview, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Newbie Package", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("First time sign in to get "));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), started());
		tapRow(points.point_listview, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> me.get().isFinishing());
	}

	@Test
	public void checkInFromPointsShowsTheDayPopup() throws Exception {
		View pop = null;
		for (int user = 0; user < 2; user++) {   // a second user of this device checks in too
			String id = newUser();
			points();
			view(R.id.checkin_button).performClick();
			waitFor(() -> "Checked In".equals(((TextView) view(R.id.checkin_button)).getText().toString()));
			assertEquals(1, BackendServer.requests("dailycheckin").stream().filter(r -> id.equals(r.get("userid"))).count());
			PopupWindow popup = shadowOf(app).getLatestPopupWindow();
			pop = popup.getContentView();
			popup.dismiss();
		}
		assertEquals("+5", ((TextView) pop.findViewById(R.id.jifen_yext)).getText().toString());
		assertEquals(R.drawable.day1, shadowOf(((ImageView) pop.findViewById(R.id.point_img)).getDrawable()).getCreatedFromResId());
		pop.findViewById(R.id.deata_btn).performClick();
		assertEquals("http://events.example/events/see_detail/check_in.html", nextActivity().getStringExtra("url"));
	}

	@Test
	public void secondCheckInTheSameDayIsRefusedByTheServer() throws Exception {
		String id = newUser();
		PointsFragment points = points();
		tapRow(points.point_listview, 3);
		GetPointsActivity earn = launch(nextActivity());
		ListView tasks = earn.findViewById(R.id.trending_hot_listview);
		waitFor(() -> tasks.getAdapter() != null && tasks.getCount() == 4);
		tapRow(tasks, 0);
		waitFor(() -> "+5".equals(((TextView) earn.findViewById(R.id.jifen_yext)).getText().toString()));
		tapRow(tasks, 0);
		waitFor(() -> "You have already checked in today".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, BackendServer.requests("checkin").stream().filter(r -> id.equals(r.get("userid"))).count());
	}

	@Test
	public void readOnlyUserIsRefusedCheckIn() throws Exception {
		signIn(seededId("readonly@app.example"), "readonly@app.example");
		PointsFragment points = points();
		int sent = BackendServer.requests("dailycheckin").size() + BackendServer.requests("checkin").size();
		view(R.id.checkin_button).performClick();
		assertEquals(app.getString(R.string.user_readonly), ShadowToast.getTextOfLatestToast());
		tapRow(points.point_listview, 3);
		GetPointsActivity earn = launch(nextActivity());
		ListView tasks = earn.findViewById(R.id.trending_hot_listview);
		waitFor(() -> tasks.getAdapter() != null && tasks.getCount() == 4);
		ShadowToast.reset();
		tapRow(tasks, 0);
		assertEquals(app.getString(R.string.user_readonly), ShadowToast.getTextOfLatestToast());
		assertEquals(sent, BackendServer.requests("dailycheckin").size() + BackendServer.requests("checkin").size());
	}

	@Test
	public void earnPointsTasksAndFaq() throws Exception {
		newUser();
		PointsFragment points = points();
		tapRow(points.point_listview, 4);
		TutorialActivity faq = launch(nextActivity());
		ListView rules = faq.findViewById(R.id.trending_hot_listview);
		waitFor(() -> rules.getAdapter() != null && rules.getCount() == 2);
		TextView first = rules.getAdapter().getView(0, null, rules).findViewById(R.id.tutorial_conunt);
		((android.text.Spanned) first.getText()).getSpans(0, first.length(), android.text.style.ClickableSpan.class)[0].onClick(first);
		GetPointsActivity earn = launch(nextActivity());
		ListView tasks = earn.findViewById(R.id.trending_hot_listview);
		waitFor(() -> tasks.getAdapter() != null && tasks.getCount() == 4);
		assertEquals(java.util.List.of("Check-in", "Do it", "Register", "Done", "Fav Stores", "Do it", "Shop", "Do it"),
				java.util.stream.IntStream.range(0, 4).mapToObj(i -> tasks.getAdapter().getView(i, null, tasks))
						.flatMap(v -> java.util.stream.Stream.of(((TextView) v.findViewById(R.id.point_title)).getText().toString(),
								((TextView) v.findViewById(R.id.point_text)).getText().toString())).toList());
		tapRow(tasks, 2);
		Intent stores = nextActivity();
		assertEquals(CategoryList.class.getName(), stores.getComponent().getClassName());
		assertEquals("popularstores", stores.getStringArrayExtra("data")[0]);
		tapRow(tasks, 3);
		assertTrue(earn.isFinishing());
		me.pause().resume();
		assertTrue(me.get().isFinishing());
		assertEquals("no", Config.gocheckin);
	}

	@Test
	public void exchangeRefusesShortBalanceThenBuysACard() throws Exception {
		newUser();
		points();
		waitFor(() -> view(R.id.change_card_button).getVisibility() == View.VISIBLE);
		view(R.id.change_card_button).performClick();
		ExchangePointActivity shop = launch(nextActivity());
		android.widget.GridView cards = shop.findViewById(R.id.exchange_GridView);
		waitFor(() -> cards.getAdapter() != null);
		assertEquals("50", ((TextView) shop.findViewById(R.id.exchange_rate_size)).getText().toString());
		cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
		int sent = BackendServer.requests("exchange").size();
		shop.findViewById(R.id.exchange_button).performClick();
		assertEquals("Sorry, a 1000  points required for a $10 gift card", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(sent, BackendServer.requests("exchange").size());
		cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
		shop.findViewById(R.id.exchange_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exchange50pts for the card.", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MygifcardActivity.class.getName(), started());
		assertEquals("1", BackendServer.requests("exchange").get(sent).get("cardid"));
		assertEquals("0", ((TextView) shop.findViewById(R.id.exchange_rate_size)).getText().toString());
		assertEquals("Exchanged! Your code is in My Gift Cards.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myGiftCardsCopyAndRedeem() throws Exception {
		String id = newUser();
		PointsFragment points = points();
		tapRow(points.point_listview, 2);
		MygifcardActivity empty = launch(nextActivity());
		waitFor(() -> find(empty.findViewById(R.id.trending_hot_listview), "Earn points") != null);
		find(empty.findViewById(R.id.trending_hot_listview), "Earn points").performClick();
		assertEquals(GetPointsActivity.class.getName(), started());
		find(empty.findViewById(R.id.trending_hot_listview), "Exchange your points for a gift card").performClick();
		assertTrue(empty.isFinishing());
		assertEquals(ExchangePointActivity.class.getName(), started());
		post("/mobile/mobile_point_v2.php", "action=exchange&cardid=1&userid=" + id);
		MygifcardActivity cards = launch(MygifcardActivity.class);
		ListView list = cards.findViewById(R.id.trending_hot_listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		String code = ((TextView) row.findViewById(R.id.card_number)).getText().toString();
		row.findViewById(R.id.copy_lyout).performClick();
		assertEquals(code, ((ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals(app.getString(R.string.coppycode), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.go_shopping_icon).performClick();
		Intent store = nextActivity();
		assertEquals(NoticeDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("http://www.app-vendor.example/giftcards/1.html", store.getStringExtra("url"));
	}
}
