package com.cydanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.cydanix.model.CollectCategories;
import com.cydanix.model.HistoryHotKeyWord;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J13 search for a store. */
public class SearchTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	private Search openSearch() {
		launch(MainActivity.class).findViewById(R.id.search_button).performClick();
		Intent it;
		while (!(it = nextActivity()).getComponent().getClassName().equals(Search.class.getName())) {
		}
		return launch(it);
	}

	private static void click(AdapterView<?> list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void searchListsStoresFavouritesAndOpensTheStore() throws Exception {
		Search search = openSearch();
		AdapterView<?> hot = search.findViewById(R.id.hot_keyword_gridView);
		waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
		ListView results = search.findViewById(R.id.search_list);
		shadowOf(search).setCurrentFocus(Search.edt_operator_name);
		Search.edt_operator_name.setText("bolt");
		waitFor(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE);
		assertEquals(1, results.getAdapter().getCount());
		View row = results.getAdapter().getView(0, null, results);
		assertTrue(texts(row).contains("Bolt Electronics"));
		row.findViewById(R.id.add_collect_icon).performClick();
		assertTrue(DbUtils.create(app).findById(CollectCategories.class, "2") != null);
		click(results, 0);
		Intent store = nextActivity();
		assertEquals(NewMerchant.class.getName(), store.getComponent().getClassName());
		assertEquals("2", ((StoreModel) store.getSerializableExtra("data")).ID);
		assertEquals(1, DbUtils.create(app).findAll(HistoryHotKeyWord.class).size());
		voice().performClick();
		assertEquals("There is no Google services on your device!", ShadowToast.getTextOfLatestToast());
		CategoryList stores = launch(new Intent(app, CategoryList.class).putExtra("data", new String[] {"popularstores", "Popular"}));
		Menu menu = new PopupMenu(stores, Search.edt_operator_name).getMenu();
		stores.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		stores.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals(Search.class.getName(), nextActivity().getComponent().getClassName());
	}

	private static View voice() {
		ViewGroup bar = (ViewGroup) Search.edt_operator_name.getParent();
		return bar.getChildAt(1);
	}

	private static void type(String text) {
		int sent = BackendServer.requests("suggest").size();
		Search.edt_operator_name.setText(text);
		waitFor(() -> BackendServer.requests("suggest").size() > sent);
	}

	@Test
	public void shortTextWaitsForSearchKeyAndNoResultOffersGoogleOrNotify() {
		Search search = launch(Search.class);
		ListView results = search.findViewById(R.id.search_list);
		int sent = BackendServer.requests("suggest").size();
		Search.edt_operator_name.setText("zq");
		type("zqx");
		assertEquals(sent + 1, BackendServer.requests("suggest").size());
		assertEquals("zqx", BackendServer.requests("suggest").get(sent).get("keyword"));
		View google = search.findViewById(R.id.google_button);
		waitFor(() -> google.getVisibility() == View.VISIBLE);
		assertTrue(texts(search.getWindow().getDecorView()).contains("No store found. Try searching on Google."));
		google.performClick();
		Intent web = nextActivity();
		assertEquals(NoticeDetailsActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.google.com/#q=zqx coupons", web.getStringExtra("url"));
		int asked = BackendServer.requests("setrequire").size();
		search.findViewById(R.id.noty_button).performClick();
		waitFor(() -> BackendServer.requests("setrequire").size() > asked);
		assertEquals("se", BackendServer.requests("setrequire").get(asked).get("type"));
		assertEquals("zqx", BackendServer.requests("setrequire").get(asked).get("key"));
		waitFor(() -> "We will let you know!".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(search).setCurrentFocus(Search.edt_operator_name);
		sent = BackendServer.requests("suggest").size();
		Search.edt_operator_name.setText("ac");
		Search.edt_operator_name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1);
		assertEquals(sent + 1, BackendServer.requests("suggest").size());
		assertEquals("ac", BackendServer.requests("suggest").get(sent).get("keyword"));
		assertEquals(View.GONE, google.getVisibility());
	}

	@Test
	public void historyKeepsOneRowPerStoreShowsTenAndClears() throws Exception {
		DbUtils db = DbUtils.create(app);
		for (int i = 0; i < 11; i++) {
			HistoryHotKeyWord h = new HistoryHotKeyWord();
			h.hot_ID = "9" + i;
			h.words = "old " + i;
			db.save(h);
		}
		Search search = launch(Search.class);
		ListView results = search.findViewById(R.id.search_list);
		for (int i = 0; i < 2; i++) {
			type("acme");
			waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
			click(results, 0);
			nextActivity();
			Search.edt_operator_name.setText("");
		}
		assertEquals(12, db.findAll(HistoryHotKeyWord.class).size());
		search = launch(Search.class);
		ListView history = search.findViewById(R.id.history_list);
		assertEquals(10, history.getAdapter().getCount());
		assertTrue(texts(history.getAdapter().getView(0, null, history)).contains("Acme Outfitters"));
		search.findViewById(R.id.clear_history_text).performClick();
		assertEquals(0, db.findAll(HistoryHotKeyWord.class).size());
		assertEquals(View.GONE, search.findViewById(R.id.history_list_linear).getVisibility());
	}
}
