/*
 * Drives the account screens end to end under Robolectric against the backend replacement server.
 * Each test seeds the sign-in preferences, launches the activities the app starts from their
 * intents, types into fields and clicks, then waits for the app's threads and checks preferences,
 * toasts, logged requests and which fragment the Me page's third tab holds. Page bridges are
 * called by reflection because no script runs, and the Facebook steps are fed the results its SDK
 * would return. After each test the Config statics are cleared so the next one starts as a fresh
 * process would.
 */
package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.fragments.LoginFragment;
import com.cydanix.fragments.PageuserTabFragment;
import com.cydanix.fragments.PointsFragment;
import com.cydanix.server.BackendServer;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Me, sign in (email, Google page, Facebook), sign up, sign out, event page bridges. */
public class AccountTest extends AppTestBase {

	/**
	 * The application of this Robolectric run, whose preferences the app reads and writes.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Statics a new app process starts without, so later tests do not inherit them. */
	@After
	public void freshProcess() {
		// One chained assignment sets all three fields to null.
		Config.issiginok = Config.issignupok = Config.USERSTATUS = null;
	}

	/**
	 * The preferences file where sign-in leaves userid and userName; mode 0 is private.
	 */
	private SharedPreferences login() {
		return app.getSharedPreferences("username", 0);
	}

	/** Prefs as a sign-in leaves them; seeded ids 100 demo, 101 readonly, 102 inactive. */
	private void signedInAs(String userid, String name, String facebook) {
		// clear() drops keys left by earlier tests, and commit() writes at once, so the screen
		// launched next reads these values.
		login().edit().clear().putString("userid", userid).putString("userName", name).commit();
		app.getSharedPreferences("loginfacebook", 0).edit().putString("facebook", facebook).commit();
	}

	/**
	 * Skips started intents until one names cls, discarding the rest, including ones without a
	 * component; nextActivity fails once its 15 s wait runs out.
	 */
	private static Intent next(Class<?> cls) {
		Intent i;
		while ((i = nextActivity()).getComponent() == null || !cls.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	/**
	 * Advances the main looper's clock by ms and runs the posts due by then, which lets the
	 * delayed screen finishes in the tests happen.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Sets the text and gives the field focus, as a user typing into it would.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private WebView eventPage() {
		return launch(new Intent(app, NoticeDetailsActivity.class).putExtra("url", "http://events.example/events/share.html?event=share")).findViewById(R.id.webwiew);
	}

	/**
	 * Each call launches a new sign-in screen from the intent, so one intent serves several
	 * attempts; the email is typed last, so it holds focus at the click.
	 */
	private SigninWithEmailActivity emailSignIn(Intent screen, String email, String password) {
		SigninWithEmailActivity s = launch(screen);
		type(s, R.id.login_password, password);
		type(s, R.id.login_user, email);
		s.findViewById(R.id.login_btn).performClick();
		return s;
	}

	/** Calls a page's JS bridge as the page's script would (Robolectric's WebView runs no script). */
	private static Object js(WebView web, String bridge, String method, Object... args) throws Exception {
		// The object the app registered under this bridge name on the WebView.
		Object o = shadowOf(web).getJavascriptInterface(bridge);
		// The first public method with that name is called, so overloads are not told apart; an
		// unknown name fails the test.
		for (Method m : o.getClass().getMethods())
			if (m.getName().equals(method)) {
				// Needed when the bridge's class itself is not public, even though the method is.
				m.setAccessible(true);
				return m.invoke(o, args);
			}
		throw new AssertionError(method);
	}

	@Test
	public void meShowsSignInPanelThenReopensWithPointsAndName() {
		// No userid, so the Me page opens signed out.
		login().edit().clear().commit();
		launch(MainActivity.class).findViewById(R.id.user_button).performClick();
		// Built by hand rather than through launch so the controller can pause and resume this
		// same instance later.
		ActivityController<UserInfoActivity> me = Robolectric.buildActivity(UserInfoActivity.class, next(UserInfoActivity.class)).setup().visible();
		assertEquals("Points", ((ViewPager) me.get().findViewById(R.id.pager)).getAdapter().getPageTitle(2));
		// While signed out, the Points tab at index 2 holds the sign-in fragment.
		assertTrue(PageuserTabFragment.list_fragment.get(2) instanceof LoginFragment);
		assertEquals(View.GONE, me.get().findViewById(R.id.home_sing_btn).getVisibility());
		me.get().findViewById(R.id.sign_email).performClick();
		emailSignIn(next(SigninWithEmailActivity.class), "demo@app.example", "demo123");
		// Sign-in runs off the main thread; this waits until it has written the userid.
		waitFor(() -> login().contains("userid"));
		// Resuming after the sign-in makes the Me page finish and start itself again, which next
		// picks up.
		me.pause().resume();
		assertTrue(me.get().isFinishing());
		UserInfoActivity again = launch(next(UserInfoActivity.class));
		// Signed in now, the same tab holds the points fragment, and the name field shows the
		// email used.
		assertTrue(PageuserTabFragment.list_fragment.get(2) instanceof PointsFragment);
		assertEquals("demo@app.example", text(again, R.id.textname));
	}

	@Test
	public void meStatusCheckKeepsReadOnlyAndSignsOutInactive() {
		// Two cases, each an id and the status word the backend is expected to give for it.
		for (String[] c : new String[][] { { "MTAx", "ReadOnly" }, { "MTAy", "Inactive" } }) {
			signedInAs(c[0], "someone", "no");
			// Starts from an empty status; launching the main screen must fill it, as the wait
			// below shows.
			Config.USERSTATUS = "";
			MainActivity main = launch(MainActivity.class);
			waitFor(() -> c[1].equals(Config.USERSTATUS));
			main.findViewById(R.id.user_button).performClick();
			launch(next(UserInfoActivity.class));
			// A read-only user keeps the userid and the points tab; an inactive one loses the
			// userid and gets the inactive toast instead.
			boolean kept = c[1].equals("ReadOnly");
			assertEquals(kept, login().contains("userid"));
			assertEquals(!kept, ShadowToast.showedToast(app.getString(R.string.user_inactive)));
			assertEquals(kept, PageuserTabFragment.list_fragment.get(2) instanceof PointsFragment);
		}
	}

	@Test
	public void emailSignInFromLoginScreenGivesFirstSignInBonus() {
		login().edit().clear().commit();
		// Built through a controller so the login screen can be resumed after the sign-in screen
		// closes.
		ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup().visible();
		screen.get().findViewById(R.id.sign_email).performClick();
		SigninWithEmailActivity s = emailSignIn(next(SigninWithEmailActivity.class), "newcomer@app.example", "demo123");
		waitFor(() -> login().contains("userid"));
		assertEquals("Newcomer", login().getString("userName", ""));
		// First sign-in shows a +50 bonus on the sign-in screen.
		assertEquals("+50", text(s, R.id.jifen_yext));
		assertEquals("sign in successfully", ShadowToast.getTextOfLatestToast());
		// No password is kept in the passd preferences after this sign-in.
		assertEquals("", app.getSharedPreferences("passd", 0).getString("passds", ""));
		String id = login().getString("userid", "");
		// Waits until the server has logged a setconfig request carrying the new user's id.
		waitFor(() -> BackendServer.requests("setconfig").stream().anyMatch(r -> id.equals(r.get("userid"))));
		// After 1500 ms the sign-in screen has finished, and resuming the login screen then
		// finishes it too.
		idle(1500);
		assertTrue(s.isFinishing());
		screen.pause().resume();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void emailSignInRefusalsAndStatusBranches() {
		login().edit().clear().commit();
		Intent screen = new Intent(app, SigninWithEmailActivity.class);
		// Request count before the attempts, to show that the empty-field cases never reach the
		// server.
		int sent = BackendServer.requests("communitylogin").size();
		// An empty email is refused first, so its toast comes even with an empty password.
		emailSignIn(screen, "", "");
		assertEquals("please check your username", ShadowToast.getTextOfLatestToast());
		emailSignIn(screen, "demo@app.example", "");
		assertEquals("please check your password", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, BackendServer.requests("communitylogin").size());
		// A wrong password is checked by the server, so its toast arrives asynchronously.
		emailSignIn(screen, "demo@app.example", "wrong1");
		waitFor(() -> ShadowToast.showedToast("Wrong e-mail or password"));
		// An inactive account is refused and no userid is stored.
		emailSignIn(screen, "inactive@app.example", "demo123");
		waitFor(() -> ShadowToast.showedToast(app.getString(R.string.user_inactive)));
		assertFalse(login().contains("userid"));
		// A read-only account is signed in but also gets the read-only warning toast.
		emailSignIn(screen, "readonly@app.example", "demo123");
		waitFor(() -> login().contains("userid"));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.user_readonly)));
	}

	@Test
	public void googleSignInFromMePanelThroughThePageBridge() throws Exception {
		login().edit().clear().commit();
		// Sets the static to null before the Me page opens the Google page.
		LoginActivity.act = null; // LoginActivity not opened in this run of the app
		launch(UserInfoActivity.class).findViewById(R.id.login_google_btn).performClick();
		Log_in page = launch(next(Log_in.class));
		WebView web = page.findViewById(R.id.webwiew);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page loaded is the Google login page on the backend.
		assertTrue(url, url.endsWith("/mobile/login/login_with_google.php"));
		// The user submits the page's form; the reply page calls updays.putSession(...)
		String html = new String(new URL(url + "?name=Gina&email=gina@mail.example").openStream().readAllBytes(), "UTF-8");
		// Captures the quoted argument of putSession; the lazy .*? stops at the first quote
		// followed by a closing parenthesis.
		Matcher m = Pattern.compile("putSession\\((\".*?\")\\)").matcher(html);
		assertTrue(m.find());
		// Gson unquotes and unescapes the JSON string, giving the plain value the page's script
		// would pass.
		js(web, "updays", "putSession", new Gson().fromJson(m.group(1), String.class));
		assertEquals("Gina", login().getString("userName", ""));
		assertEquals("login successfully", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void facebookSignInPostsTheGraphUser() throws Exception {
		login().edit().clear().commit();
		LoginActivity screen = launch(LoginActivity.class);
		LoginButton button = screen.findViewById(R.id.login_button);
		button.performClick();
		// The login button starts the SDK's own LoginActivity, whose intent carries the auth
		// request.
		Intent fb = next(com.facebook.LoginActivity.class);
		// Facebook's sign-in is not rebuilt: return the token result the SDK's LoginActivity would
		Object request = fb.getSerializableExtra("request");
		// createTokenResult is not public, so it is looked up by name and made accessible.
		Method ok = Class.forName("com.facebook.AuthorizationClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
		ok.setAccessible(true);
		// A token granted the email permission, sourced from a web-view sign-in.
		Object result = ok.invoke(null, request, AccessToken.createFromExistingAccessToken("fb-token", null, null, AccessTokenSource.WEB_VIEW, Arrays.asList("email")));
		// Returned as the activity result, under the extra key the SDK reads.
		shadowOf(screen).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) result));
		waitFor(() -> Session.getActiveSession().isOpened());
		// Counts communitylogin requests so the one the graph user causes can be read by index.
		int sent = BackendServer.requests("communitylogin").size();
		// Fires the callback as if the graph call had returned this user; the app then posts it.
		button.getUserInfoChangedCallback().onUserInfoFetched(
				GraphObject.Factory.create(new JSONObject("{id:'fb-4711',first_name:'Fay',last_name:'Book',gender:'female'}"), GraphUser.class));
		waitFor(() -> login().contains("userid"));
		Map<String, String> req = BackendServer.requests("communitylogin").get(sent);
		// The request pairs the facebook source with the graph id as openid.
		assertEquals("facebook fb-4711", req.get("source") + " " + req.get("openid"));
		assertEquals("Fay Book", login().getString("userName", ""));
		assertEquals("+50", text(screen, R.id.jifen_yext));
		assertEquals("yes", app.getSharedPreferences("loginfacebook", 0).getString("facebook", ""));
		// Closes the session so an open one does not carry into later tests.
		Session.getActiveSession().closeAndClearTokenInformation();
	}

	@Test
	public void signUpRefusesBadInputThenSignsIn() {
		login().edit().clear().commit();
		LoginActivity screen = launch(LoginActivity.class);
		screen.findViewById(R.id.signup_btn).performClick();
		RegisterActivity reg = launch(next(RegisterActivity.class));
		int sent = BackendServer.requests("communityreg").size();
		// Each row holds email, password, confirmation and expected toast; only the last row is
		// valid, so it has no toast.
		String[][] cases = { { "not-an-email", "abcde", "abcde", "Please enter a valid email address." },
				{ "sam@mail.example", "abc", "abc", "Password needs to be at least 5 characters long." },
				{ "sam@mail.example", "abcde", "abcdf", "The passwords you entered do not match.Try again." },
				{ "sam@mail.example", "abcde", "abcde", null } };
		for (String[] c : cases) {
			type(reg, R.id.login_password, c[1]);
			type(reg, R.id.confirm_password, c[2]);
			type(reg, R.id.login_user, c[0]);
			reg.findViewById(R.id.remmenber_pwd_btn).performClick();
			// For the valid row both sides are null, so only the refused rows compare toasts.
			assertEquals(c[3], c[3] == null ? null : ShadowToast.getTextOfLatestToast());
		}
		waitFor(() -> login().contains("userid"));
		// Only the valid row sent a registration.
		assertEquals(sent + 1, BackendServer.requests("communityreg").size());
		assertEquals("sam@mail.example", login().getString("userName", ""));
		assertEquals("+50", text(reg, R.id.jifen_yext));
		idle(1500);
		// After 1500 ms both the registration and login screens have finished, and the Me page was
		// started.
		assertTrue(reg.isFinishing() && screen.isFinishing());
		next(UserInfoActivity.class);
	}

	@Test
	public void signOutAsksFirstFromButtonAndMenu() {
		signedInAs("MTAw", "demo@app.example", "yes");
		MainActivity main = launch(MainActivity.class);
		View avatar = main.findViewById(R.id.user_button);
		// A signed-in user's avatar is drawn from avatar_sign_btn.
		assertEquals(R.drawable.avatar_sign_btn, shadowOf(avatar.getBackground()).getCreatedFromResId());
		main.findViewById(R.id.exit_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you really want to sign out CydaNix?", shadowOf(ask).getMessage().toString());
		// The negative button cancels, so the userid stays.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the tasks already pending on the main looper, without advancing the clock.
		idle(0);
		assertTrue(login().contains("userid"));
		main.findViewById(R.id.popmen_btn).performClick();
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		// The popup menu's item at position 4 is Sign out; clicking it asks the same question.
		assertEquals("Sign out", menu.getAdapter().getItem(4));
		menu.performItemClick(null, 4, 4);
		// Confirming drops the userid, sets the facebook flag to no and swaps the avatar back.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(login().contains("userid"));
		assertEquals("no", app.getSharedPreferences("loginfacebook", 0).getString("facebook", ""));
		assertEquals(R.drawable.avatar_login_btn, shadowOf(avatar.getBackground()).getCreatedFromResId());
	}

	@Test
	public void eventPageAsksSignInSharesBySheetOrFacebookFeedAndBrowses() throws Exception {
		// With an empty userid, startFunction returns an empty string and opens the login screen.
		signedInAs("", "", "no");
		assertEquals("", js(eventPage(), "testlogin", "startFunction"));
		next(LoginActivity.class);
		signedInAs("MTAw", "demo@app.example", "no");
		WebView web = eventPage();
		// Signed in, the page URL gets the userid appended.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&userid=MTAw"));
		assertEquals("MTAw", js(web, "testlogin", "startFunction"));
		// A link on the page leads to another site: the bridges do not answer it
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.other.example/", null);
		assertEquals("", js(web, "testlogin", "startFunction"));
		// Back on the event page's URL, the bridges answer again.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		// Sets the share text and link; with the facebook flag at no, shareApp opens a chooser.
		js(web, "share", "setShareContent", "Win $50! ", "http://events.example/e");
		js(web, "login", "shareApp");
		Intent chooser;
		// The chooser is the first started intent without a component.
		while ((chooser = nextActivity()).getComponent() != null) {
		}
		// The shared text is the content followed directly by the link.
		assertEquals("Win $50! http://events.example/e", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// The result goes back to the page as a javascript: URL naming the channel and outcome.
		assertEquals("javascript:setShareResult('other|yes')", shadowOf(web).getLastLoadedUrl());
		signedInAs("MTAw", "Fay Book", "yes");
		shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET); // granted at install on a device
		// With the facebook flag at yes, shareApp opens the SDK feed dialog instead of a chooser.
		js(web, "login", "shareApp");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
		// The dialog's web view is a private field, so it is read by reflection.
		Field f = WebDialog.class.getDeclaredField("webView");
		f.setAccessible(true);
		WebView feed = (WebView) f.get(ShadowDialog.getLatestDialog());
		assertTrue(shadowOf(feed).getLastLoadedUrl().contains("feed"));
		// Facebook's feed page redirects to the SDK's redirect address once the user has posted
		shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, "fbconnect://success?post_id=1_2");
		idle(0);
		// Posting through Facebook reports facebook|yes to the page.
		assertEquals("javascript:setShareResult('facebook|yes')", shadowOf(web).getLastLoadedUrl());
		View bar = web.getRootView();
		// Two history entries give the back and forward buttons somewhere to move.
		shadowOf(web).pushEntryToHistory("http://events.example/events/share.html?event=share");
		shadowOf(web).pushEntryToHistory("http://events.example/e");
		bar.findViewById(R.id.back_btn).performClick();
		bar.findViewById(R.id.go_foward_btn).performClick();
		// Forward was called exactly once.
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertTrue(bar.findViewById(R.id.refresh).isShown());
		bar.findViewById(R.id.refresh).performClick();
		// The refresh button reloaded the page exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
