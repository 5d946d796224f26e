/*
 * Walks the app from its launcher intent through intro, welcome, the main tabs and most screens
 * reachable from them, using touch events sent to each window instead of performClick, with
 * drawing done natively. Every screen reached through next, and some popups and dialogs, go
 * through fits, which saves a picture and checks layout against a 360 by 740 display. touch checks
 * that its target is drawn and fully on that display before tapping, so a control placed off
 * screen fails the walk where it is reached. One test method covers the whole path, so each step
 * depends on the screens opened before it.
 */
package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydanix.fragments.PageSlidingTabStripFragment;
import com.cydanix.widget.PullToRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The ways in from the first screen, followed by touch on a phone of 360 by 740 dp: each control touched and each
 * text or control shown outside a scrolling list has a size and lies on the screen. Pictures go to target/phone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneScreensTest extends AppTestBase {

	/**
	 * The application whose package gives the launcher intent and whose shadow gives the latest
	 * popup window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void screensWithinReachFitAndTakeTouches() throws Exception {
		// The tab fragment list is static; clearing it makes index 0 below the home fragment
		// created in this run.
		PageSlidingTabStripFragment.list_fragment.clear();
		// The launch intent resolves to the same entry screen the launcher would start.
		show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity intro = next(Intro_PagesActivity.class);
		// The button on the intro pages shows only after the gallery is swiped to the next page.
		swipeLeft(intro.findViewById(R.id.gallery));
		waitFor(() -> intro.findViewById(R.id.textView1).isShown());
		touch(intro.findViewById(R.id.textView1));
		Activity welcome = next(WelcomeAddstoreActivity.class);
		GridView stores = welcome.findViewById(R.id.exchange_GridView);
		waitFor(() -> stores.getChildCount() > 1);
		// Picks the second store in the welcome grid before pressing its button, so the main
		// screen starts with a store chosen.
		touch(stores.getChildAt(1));
		touch(welcome.findViewById(R.id.exchange_button));
		Activity main = next(MainActivity.class);
		// The main screen opens with a how-to popup, which is checked and then tapped away.
		View howto = shadowOf(app).getLatestPopupWindow().getContentView();
		fits(howto, "how-to");
		touch(howto);
		// The tab strip holds its tabs in its first child; positions 0 to 3 are the home, you may
		// like, trending and categories tabs.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
		touch(tabs.getChildAt(3));
		ExpandableListView groups = main.findViewById(R.id.listView);
		// Waits until at least four groups are laid out, so the fourth group tapped below exists.
		waitFor(() -> groups.getChildCount() > 3);
		fits(main, "MainActivity-categories");
		touch(groups.getChildAt(3));
		ListView travel = (ListView) next(CategoryList.class).findViewById(R.id.categorieslist);
		waitFor(() -> travel.getChildCount() > 1);
		touch(travel.getChildAt(1));
		Activity noOffers = next(NewMerchant.class);
		waitFor(() -> noOffers.findViewById(R.id.noty_button).isShown());
		fits(noOffers, "NewMerchant-no-offers");
		touch(tabs.getChildAt(2));
		fits(main, "MainActivity-trending");
		touch(tabs.getChildAt(1));
		fits(main, "MainActivity-youmaylike");
		touch(tabs.getChildAt(0));
		// The home list is a sticky-header list; getWrappedList gives the inner ListView, whose
		// children are WrapperView rows with a header and an item.
		ListView home = ((NewHome) PageSlidingTabStripFragment.list_fragment.get(0)).top_listview.getWrappedList();
		waitFor(() -> home.getChildCount() > 2);
		View offer = home.getChildAt(1);
		touch(offer.findViewById(R.id.go_shopping_icon));
		next(GetCodes.class);
		// Tapping the row's header, not its item, opens the store page.
		touch(((WrapperView) offer).getHeader());
		Activity store = next(NewMerchant.class);
		ListView offers = store.findViewById(R.id.merhcant_list);
		waitFor(() -> offers.getChildCount() > 0);
		touch(offers.getChildAt(0).findViewById(R.id.top_item));
		View row = offers.getChildAt(0); // drawn again, open
		waitFor(() -> row.findViewById(R.id.offer_comment).isShown());
		fits(store, "NewMerchant-offer");
		touch(row.findViewById(R.id.offer_comment));
		next(CommitActivity.class);
		touch(row.findViewById(R.id.offer_report));
		next(SendReportActivity.class);
		touch(row.findViewById(R.id.offer_email));
		fits(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "email");
		// Touches to the main screen go to its own window: next only builds the screens started in
		// between and does not stack them over main.
		touch(main.findViewById(R.id.search_button));
		Activity search = next(Search.class);
		// A query that matches no store leaves the notify button shown on the search screen.
		type(search.findViewById(R.id.edt_operator_name), "zqx");
		waitFor(() -> search.findViewById(R.id.noty_button).isShown());
		fits(search, "Search-no-store");
		touch(main.findViewById(R.id.stores_btn));
		next(MySavedStoreActivity.class);
		touch(main.findViewById(R.id.coupons_btn));
		next(SaveCouponsActivity_tab_sort.class);
		touch(main.findViewById(R.id.not_btn));
		ListView notices = next(NewNotificationActivity.class).findViewById(R.id.trending_hot_listview);
		waitFor(() -> notices.getChildCount() > 0);
		touch(notices.getChildAt(0));
		next(NewMerchant.class);
		touch(main.findViewById(R.id.popmen_btn));
		AbsListView menu = (AbsListView) shadowOf(app).getLatestPopupWindow().getContentView();
		fits(menu, "menu");
		// The last entry of the popup menu opens Settings.
		touch(menu.getChildAt(menu.getCount() - 1));
		touch(next(SettingActivity.class).findViewById(R.id.feedbacklyout));
		next(FeedBackActivity.class);
		touch(main.findViewById(R.id.user_button));
		Activity me = next(UserInfoActivity.class);
		ViewGroup meTabs = (ViewGroup) ((ViewGroup) me.findViewById(R.id.tabs)).getChildAt(0);
		touch(meTabs.getChildAt(1));
		fits(me, "UserInfoActivity-offers");
		touch(meTabs.getChildAt(2));
		fits(me, "UserInfoActivity-points");
		touch(me.findViewById(R.id.creat_account));
		next(RegisterActivity.class);
		touch(me.findViewById(R.id.sign_email));
		Activity signIn = next(SigninWithEmailActivity.class);
		type(signIn.findViewById(R.id.login_user), "points@app.example");
		type(signIn.findViewById(R.id.login_password), "demo123");
		touch(signIn.findViewById(R.id.login_btn));
		// Signing in finishes its screen; the UserInfoActivity opened next therefore reflects the
		// signed-in user.
		waitFor(signIn::isFinishing);
		touch(main.findViewById(R.id.user_button));
		Activity mine = next(UserInfoActivity.class);
		touch(((ViewGroup) ((ViewGroup) mine.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(2));
		ListView points = mine.findViewById(R.id.giftcard_listview);
		// More than four children means rows 1 to 4 exist for the loop below.
		waitFor(() -> points.getChildCount() > 4);
		fits(mine, "UserInfoActivity-signed-in");
		// Rows 1 to 4 of the points list open these screens in this order; row 0 is not tapped.
		List<Class<? extends Activity>> rows = List.of(ExchangeDetailActivity.class, MygifcardActivity.class, GetPointsActivity.class, TutorialActivity.class);
		for (int i = 0; i < rows.size(); i++) {
			touch(points.getChildAt(i + 1));
			next(rows.get(i));
		}
		touch(mine.findViewById(R.id.change_card_button));
		next(ExchangePointActivity.class);
	}

	/** The next screen the app started, shown and checked. */
	private static <T extends Activity> T next(Class<T> expected) throws Exception {
		// Each screen the app starts is built here, its class checked, then settled and measured.
		Activity screen = show(nextActivity());
		assertEquals(expected, screen.getClass());
		waitFor(() -> true);
		// The sleep is wall-clock time, not the looper's clock; the waits before and after it run
		// what was posted on the main thread.
		Thread.sleep(500);
		waitFor(() -> true);
		fits(screen, expected.getSimpleName());
		return expected.cast(screen);
	}

	/** Starts the activity as Android does, up to the focus of its window. */
	private static Activity show(Intent intent) throws Exception {
		// The activity class comes from the intent's component; asSubclass fails at once if that
		// class is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// visible and a window focus change are added after setup so views that wait for focus
		// finish their layout as on a device.
		return Robolectric.buildActivity(cls, intent).setup().visible().windowFocusChanged(true).get();
	}

	private static void fits(Activity screen, String name) throws Exception {
		fits(screen.getWindow().getDecorView(), name);
	}

	/** Writes the window's picture, and checks each shown text and control outside a scrolling list. */
	private static void fits(View window, String name) throws Exception {
		// The root view is used so a dialog or popup view is drawn and checked with its whole
		// window.
		View root = window.getRootView();
		Bitmap picture = frame(root);
		// Pictures are written under the working directory, and a screen reached twice overwrites
		// its earlier file of the same name.
		new File("target/phone").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/phone/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Every pair of gathered views must be the same view, nested one in the other, apart on
		// screen, or a text resting on a clickable control; anything else is an overlap and fails
		// with both views named.
		List<View> shown = new ArrayList<>();
		check(root, name, shown);
		for (View a : shown) {
			for (View b : shown) {
				assertTrue(name + ": " + a + " lies on " + b, a == b || inside(a, b) || inside(b, a) || !Rect.intersects(place(a), place(b))
						|| label(a, b) || label(b, a));
			}
		}
	}

	/** A word laid on a control that has no word of its own. */
	private static boolean label(View text, View control) {
		// True only when a non-clickable view lies wholly inside a clickable one's screen
		// rectangle, such as a caption drawn on a button.
		return !text.isClickable() && control.isClickable() && place(control).contains(place(text));
	}

	private static boolean inside(View v, View group) {
		// Walks up the parents until the parent is no longer a View, so any ancestor counts, not
		// just the direct parent.
		return v.getParent() == group || v.getParent() instanceof View && inside((View) v.getParent(), group);
	}

	private static void check(View v, String screen, List<View> shown) {
		// A view that is not VISIBLE hides its whole subtree, so nothing under it is checked.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only controls and texts with at least one character are checked and gathered for the
		// overlap check; empty texts and plain containers are skipped.
		if (v.isClickable() || v instanceof TextView && ((TextView) v).getText().length() > 0) {
			onScreen(v, screen);
			shown.add(v);
		}
		// The walk does not go into lists, grids, scroll views, pagers or the pull-to-refresh
		// container, whose children may lie beyond the display by design.
		if (v instanceof ViewGroup && !(v instanceof AdapterView || v instanceof ScrollView
				|| v instanceof HorizontalScrollView || v instanceof ViewPager || v instanceof PullToRefreshView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(((ViewGroup) v).getChildAt(i), screen, shown);
			}
		}
	}

	private static Rect place(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// Screen coordinates plus size; a view of zero width or height gives an empty rectangle.
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	private static void onScreen(View v, String screen) {
		Rect place = place(v);
		// The display rectangle is the size named in the class's qualifiers.
		Rect display = new Rect(0, 0, 360, 740);
		String what = screen + ": " + v + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " at " + place;
		// isShown also needs every ancestor visible, and the empty check fails zero-sized views.
		assertTrue(what + " is drawn", v.isShown() && !place.isEmpty());
		assertTrue(what + " is on the screen", display.contains(place));
	}

	/** A finger's tap at the control's middle, given to its window as the screen would. */
	private static void touch(View v) {
		// A tap is refused on anything not drawn or not fully on the display, so it cannot land on
		// some other view by mistake.
		onScreen(v, "touch");
		int[] at = new int[2];
		// Window coordinates are used because the events are dispatched to the window's root view,
		// not to the screen.
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = v.getRootView();
		// Down and up share the same down time and come 80 ms apart, a short tap that is not read
		// as a long press.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
		// Eight steps of 100 ms give 800 ms of looper time, with a frame drawn after each step.
		for (int i = 0; i < 8; i++) { // lists click once pressed; pages scroll as frames are drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame(window);
		}
		waitFor(() -> true);
	}

	private static Bitmap frame(View window) {
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		return picture;
	}

	private static void type(View field, String text) {
		touch(field);
		// The text is set after the touch, so the field is both focused and filled as typing would
		// leave it.
		shadowOf((Activity) field.getContext()).setCurrentFocus(field); // Robolectric keeps the activity's focus itself
		((TextView) field).setText(text);
	}

	private static void swipeLeft(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = v.getRootView();
		// The finger starts at 90% of the view's width and moves left 10% every 10 ms; at step 8
		// it is at 10% at t + 80, and it lifts there at t + 90, a drag of 80% of the width.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + v.getWidth() * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, at[0] + v.getWidth() * (0.9f - 0.1f * i), y, 0));
		}
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, at[0] + v.getWidth() * 0.1f, y, 0));
		// 100 tasks with 16 ms of clock each give the fling 1.6 seconds to settle.
		for (int i = 0; i < 100; i++) { // the gallery's fling posts itself until its scroller's time is up
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}
}
