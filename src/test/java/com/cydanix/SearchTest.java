/*
 * Robolectric tests for store search. Setting text on the static Search.edt_operator_name box
 * makes the screen send "suggest" requests, which BackendServer records and answers with stores
 * for the results list. Opening a result stores a HistoryHotKeyWord row and starts the store
 * screen with a StoreModel extra. A search with no results shows the Google and notify-me options.
 */
package com.cydanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import com.cydanix.model.CollectCategories;
import com.cydanix.model.HistoryHotKeyWord;
import com.cydanix.model.StoreModel;
import com.cydanix.server.BackendServer;
import com.lidroid.xutils.DbUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search for a store. */
public class SearchTest extends AppTestBase {

	private final DbUtils db = DbUtils.create(RuntimeEnvironment.getApplication());

	/** Types into the search box and waits for the suggest request it sends; returns that request. */
	private static Map<String, String> type(String text) {
		int before = BackendServer.requests("suggest").size();
		Search.edt_operator_name.setText(text);
		waitFor(() -> BackendServer.requests("suggest").size() > before);
		// Returns the first suggest request sent after typing (index before), not the newest one.
		return BackendServer.requests("suggest").get(before);
	}

	private static void click(AdapterView<?> list, int pos) {
		// The item id passed equals the position.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void searchListsStoresFavouritesAndOpensTheStore() throws Exception {
		launch(MainActivity.class).findViewById(R.id.search_button).performClick();
		Intent it;
		while (!(it = nextActivity()).getComponent().getClassName().equals(Search.class.getName())) {
		}
		Search search = launch(it);
		AdapterView<?> hot = search.findViewById(R.id.hot_keyword_gridView), results = search.findViewById(R.id.search_list);
		waitFor(() -> hot.getAdapter() != null && hot.getCount() > 0);
		shadowOf(search).setCurrentFocus(Search.edt_operator_name);
		type("bolt");
		waitFor(() -> results.getAdapter() != null && results.getVisibility() == View.VISIBLE);
		View row = results.getAdapter().getView(0, null, results);
		assertEquals(List.of("Bolt Electronics"), texts(row));
		row.findViewById(R.id.add_collect_icon).performClick();
		// The collect icon on a result saves that store, Bolt Electronics with id 2, as a
		// CollectCategories row.
		assertNotNull(db.findById(CollectCategories.class, "2"));
		click(results, 0);
		assertEquals("2", ((StoreModel) nextActivity().getSerializableExtra("data")).ID);
		assertEquals(1, db.findAll(HistoryHotKeyWord.class).size());
		((ViewGroup) Search.edt_operator_name.getParent()).getChildAt(1).performClick();
		assertEquals("There is no Google services on your device!", ShadowToast.getTextOfLatestToast());
		CategoryList stores = launch(new Intent(search, CategoryList.class).putExtra("data", new String[] {"popularstores", "Popular"}));
		Menu menu = new PopupMenu(stores, row).getMenu();
		stores.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// The first options item on the category list opens Search.
		stores.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		assertEquals(Search.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void shortTextWaitsForSearchKeyAndNoResultOffersGoogleOrNotify() {
		Search search = launch(Search.class);
		AdapterView<?> results = search.findViewById(R.id.search_list);
		View google = search.findViewById(R.id.google_button);
		// Two letters send nothing, which is why the next suggest request carries "zqx" and not
		// "zq".
		Search.edt_operator_name.setText("zq");
		assertEquals("zqx", type("zqx").get("keyword"));
		waitFor(() -> google.getVisibility() == View.VISIBLE);
		assertTrue(texts(search.getWindow().getDecorView()).contains("No store found. Try searching on Google."));
		google.performClick();
		assertEquals("https://www.google.com/#q=zqx%20coupons", nextActivity().getStringExtra("url"));
		search.findViewById(R.id.noty_button).performClick();
		waitFor(() -> "We will let you know!".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, String>> asked = BackendServer.requests("setrequire");
		// The notify request sends type "se" and the typed text as key.
		assertEquals("se zqx", asked.get(asked.size() - 1).get("type") + " " + asked.get(asked.size() - 1).get("key"));
		shadowOf(search).setCurrentFocus(Search.edt_operator_name);
		Search.edt_operator_name.setText("ac");
		// "ac" is short as well and only goes out once the search key is pressed; the last two
		// suggest keywords then read "zqx" and "ac".
		Search.edt_operator_name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> results.getVisibility() == View.VISIBLE && results.getCount() == 1);
		List<Map<String, String>> sent = BackendServer.requests("suggest");
		assertEquals("zqx ac", sent.get(sent.size() - 2).get("keyword") + " " + sent.get(sent.size() - 1).get("keyword"));
		assertEquals(View.GONE, google.getVisibility());
	}

	@Test
	public void historyKeepsOneRowPerStoreShowsTenAndClears() throws Exception {
		// Eleven older history rows, with ids "90" to "910".
		for (int i = 0; i < 11; i++) {
			HistoryHotKeyWord h = new HistoryHotKeyWord();
			h.hot_ID = "9" + i;
			db.save(h);
		}
		launch(Search.class);
		for (int i = 0; i < 2; i++) {
			AdapterView<?> results = Search.edt_operator_name.getRootView().findViewById(R.id.search_list);
			type("acme");
			waitFor(() -> results.getAdapter() != null && results.getCount() == 1);
			click(results, 0);
			nextActivity();
			launch(Search.class);
		}
		// 11 + 1 = 12: opening Acme twice added only one row.
		assertEquals(12, db.findAll(HistoryHotKeyWord.class).size());
		AdapterView<?> history = Search.edt_operator_name.getRootView().findViewById(R.id.history_list);
		assertEquals(10, history.getCount());
		// The history shows 10 rows, with the store opened last on top.
		assertEquals(List.of("Acme Outfitters"), texts(history.getAdapter().getView(0, null, history)));
		Search.edt_operator_name.getRootView().findViewById(R.id.clear_history_text).performClick();
		assertEquals(0, db.findAll(HistoryHotKeyWord.class).size());
		assertEquals(View.GONE, Search.edt_operator_name.getRootView().findViewById(R.id.history_list_linear).getVisibility());
	}
}
