/*
 * Robolectric tests of the first-run path. LoadActivity records the install time, starts the push
 * service and opens the intro. The intro clears the first-load flag and then routes by whether any
 * store is saved, and the store picker saves what is picked. Push registration ends in a
 * push_deviceinfo request. Tests read started intents and SharedPreferences, and count
 * BackendServer requests before acting so that only the new ones are checked.
 */
package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.server.BackendServer;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, intro and routing, picking stores, push registration. */
public class FirstRunTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launchRecordsInstallStartsPushAndOpensIntro() {
		// Counted before the launch, so exactly one new setconfig request is required.
		int setconfigs = BackendServer.requests("setconfig").size();
		LoadActivity load = launch(LoadActivity.class);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(com.cydanix.push.CydaNixService.class.getName(), service.getComponent().getClassName());
		assertFalse(app.getSharedPreferences("installapptime", 0).getString("installtime", "").isEmpty());
		assertEquals(Intro_PagesActivity.class.getName(), nextActivity().getComponent().getClassName());
		// The backend request is checked only after LoadActivity has finished.
		waitFor(load::isFinishing);
		assertEquals(setconfigs + 1, BackendServer.requests("setconfig").size());
	}

	@Test
	public void firstRunShowsIntroThenRoutesToStorePicking() {
		Intro_PagesActivity intro = launch(Intro_PagesActivity.class);
		// Showing the intro once sets Load to false (it defaults to true), so a later start skips
		// the intro.
		assertFalse(app.getSharedPreferences("First_Load", 0).getBoolean("Load", true));
		android.widget.Gallery gallery = intro.findViewById(R.id.gallery);
		assertEquals(2, gallery.getCount());
		// Selecting the second and last page makes the continue text visible.
		gallery.setSelection(1);
		waitFor(() -> intro.findViewById(R.id.textView1).getVisibility() == View.VISIBLE);
		intro.findViewById(R.id.textView1).performClick();
		assertEquals(WelcomeAddstoreActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void laterRunRoutesByStoresSaved() throws Exception {
		// With the flag already false and no saved store, the intro routes to store picking; once
		// a store is saved, it routes to MainActivity.
		app.getSharedPreferences("First_Load", 0).edit().putBoolean("Load", false).commit();
		launch(Intro_PagesActivity.class);
		assertEquals(WelcomeAddstoreActivity.class.getName(), nextActivity().getComponent().getClassName());
		CollectCategories store = new CollectCategories();
		store.dealID = "1";
		DbUtils.create(app).save(store);
		launch(Intro_PagesActivity.class);
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void pickingStoresSavesThemAndContinues() throws Exception {
		WelcomeAddstoreActivity welcome = launch(WelcomeAddstoreActivity.class);
		GridView grid = welcome.findViewById(R.id.exchange_GridView);
		waitFor(() -> grid.getCount() > 1);
		// Continuing with nothing picked only shows the choose toast.
		welcome.findViewById(R.id.exchange_button).performClick();
		assertEquals(app.getString(R.string.choose), ShadowToast.getTextOfLatestToast());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		waitFor(() -> true);
		assertNotNull(DbUtils.create(app).findAll(CollectCategories.class));
		assertEquals(1, DbUtils.create(app).findAll(CollectCategories.class).size());
		// Drawing the picked row again must not save the same store a second time.
		grid.getAdapter().getView(1, grid.getChildAt(1), grid); // the row is drawn again
		assertEquals(1, DbUtils.create(app).findAll(CollectCategories.class).size());
		welcome.findViewById(R.id.exchange_button).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void pushRegistrationReachesTheBackend() {
		// Starting the push service queues a registration service intent, which GCMIntentService
		// handles to fill Config.PUSH_ID.
		Robolectric.buildService(com.cydanix.push.CydaNixService.class).create().startCommand(0, 1);
		Intent registration = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		waitFor(() -> !Config.PUSH_ID.isEmpty());
		int sent = BackendServer.requests("push_deviceinfo").size();
		// The next MainActivity start sends that ID as devicetoken, in exactly one new request.
		launch(MainActivity.class);
		waitFor(() -> BackendServer.requests("push_deviceinfo").size() == sent + 1);
		assertEquals(Config.PUSH_ID, BackendServer.requests("push_deviceinfo").get(sent).get("devicetoken"));
	}
}
