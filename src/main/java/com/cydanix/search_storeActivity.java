/*
 * Runs a store and coupon search screen: typing at least three characters, pressing the keyboard's
 * search action, picking a hot keyword or speaking a phrase starts a background SearchTheard that
 * queries the server. The thread posts its parsed result to SearchHandler on the main thread,
 * which drops stale replies, fills search_list, or shows the no-result widgets with notify and
 * Google buttons. Below three characters the screen shows the locally stored search history and
 * the server's hot keywords instead. Tapping a result saves it to the history table through
 * DbUtils, reports tracking events and opens NewMerchant. The views, the keyword field, the
 * DbUtils handle and the handler are set up in onCreate and must exist before any search starts.
 */
package com.cydanix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.adapter.SearchCouponadpterList;
import com.cydanix.adapter.SearchHistoryAdpter;
import com.cydanix.adapter.SearchHotKeyWordsadpterList;
import com.cydanix.adapter.serachstoreadapter2;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.Coupon;
import com.cydanix.model.HistoryHotKeyWord;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetService;
import com.cydanix.utils.DateUtils;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.analytics.tracking.android.Log;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class search_storeActivity extends BaseActivity implements
		TextView.OnEditorActionListener, TextWatcher, View.OnClickListener,
		AdapterView.OnItemClickListener {

	// 定义语音识别请求码
	private static final int REQUEST_CODE = 12310;
	/**
	 * Created with the activity but not read anywhere in this class.
	 */
	FileCacheUtils memarycache = new FileCacheUtils();
	/**
	 * Built by loadHander on the main thread; search threads post to it, so handleMessage always
	 * runs on the UI thread where views can be touched.
	 */
	Handler SearchHandler;
	String DataSize;
	long StartTime;
	long EndTime;
	String SeparatedTime;
	DbUtils db;
	public SharedpreferenceUtils sharedpreferenceUtils;
	@ViewInject(R.id.noty_button)
	Button noty_button;
	/**
	 * 显示搜索商家列表界面
	 */
	@ViewInject(R.id.merchantlistbody)
	RelativeLayout merchantlistbody;

	@ViewInject(R.id.noty_text)
	TextView noty_text;
	// 商家列表下载提示
	@ViewInject(R.id.popularstoredatabody_loading)
	LinearLayout popularstoredatabody_loading;

	@ViewInject(R.id.layoutewl)
	RelativeLayout layoutewl;

	@ViewInject(R.id.hot_keyword_layout223)
	LinearLayout hot_keyword_layout223;
	@ViewInject(R.id.hot_keyword_gridView)
	GridView hot_keyword_gridView;

	@ViewInject(R.id.google_button)
	Button google_button;

	@ViewInject(R.id.history_list)
	ListView history_list;

	@ViewInject(R.id.clear_history_text)
	Button clear_history_text;

	@ViewInject(R.id.edt_operator_name)
	public static AutoCompleteTextView edt_operator_name;

	@ViewInject(R.id.searchtitle)
	TextView title;
	@ViewInject(R.id.history_list_linear)
	RelativeLayout history_list_linear;
	serachstoreadapter2 adpter;

	@ViewInject(R.id.hot_keyword_layout)
	LinearLayout hot_keyword_layout; // 热门搜索列表

	@ViewInject(R.id.search_list)
	ListView search_list; // 搜索结果列表

	SearchCouponadpterList couponadpterList;

	List<StoreModel> lists = new ArrayList<StoreModel>();

	/**
	 * Trimmed text of the search field, set by onTextChanged; it stays null until the user types,
	 * and onEditorAction does nothing while it is null.
	 */
	String keyword;
	String pagekey;
	List<Coupon> coupon_lists = new ArrayList<Coupon>();

	String[] typeArr = new String[2];

	/**
	 * Prefix for the Google fallback; the typed text plus " coupons" is URL-encoded and appended,
	 * so "shoes" becomes "...#q=shoes%20coupons".
	 */
	String googlekey = "https://www.google.com/#q=";

	/**
	 * Picks how a reply is parsed and shown: "suggest" gives StoreModel rows, any other value
	 * gives Coupon rows. onItemClick uses the same value to decide which list to index.
	 */
	String type = "suggest";

	/**
	 * Static flag that search threads set to true when the text was longer than three characters
	 * and keyword_no is false; the explicit search paths reset it to false.
	 */
	public static boolean keyword_nonull = false;

	/**
	 * Static flag set to true whenever the user explicitly searches or opens a result; while it is
	 * true, search threads leave keyword_nonull alone.
	 */
	public static boolean keyword_no = false;

	Button jifen_yext;

	/**
	 * History rows loaded from the database; it stays null if the query fails, which later null
	 * checks rely on.
	 */
	List<HistoryHotKeyWord> historyHotKeyWord_lists = null;

	/**
	 * Filled only when the hot keyword request succeeds; hot_keyword_onItemClick indexes into it
	 * by grid position.
	 */
	ArrayList<StoreModel> hot_list;

	SearchHistoryAdpter searchHistoryAdpter;

	SearchHotKeyWordsadpterList searchHotKeyWordsadpterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.search);
		
		// Toggles the soft keyboard when the screen opens.
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// Binds every @ViewInject field, including the static edt_operator_name. It must run
		// before any of those views is used below.
		ViewUtils.inject(this);

		sharedpreferenceUtils = new SharedpreferenceUtils(
				search_storeActivity.this);

		// keyword is still null at this point in onCreate, so the title reads "Search".
		if (keyword != null) {
			keyword.trim();
			title.setText("About " + keyword + " Stores");
		} else {
			title.setText("Search");
		}

		this.initView(this.popularstoredatabody_loading);

		super.loadSuccess();

		// The handler must exist before any code path can start a SearchTheard that posts to it.
		this.loadHander();

		this.setOnclickListener(this.merchantlistbody);

		this.setTouchListener();

		serachstoreadapter2.saveyes = false;

		// Opens the database used by loadHotKeyWord, the clear-history button and onItemClick, so
		// it must be created before loadHotKeyWord runs.
		db = DbUtils.create(this);

		edt_operator_name.setOnEditorActionListener(this);

		jifen_yext = (Button) findViewById(R.id.jifen_yext);

		edt_operator_name.addTextChangedListener(this);

		// Starts an asynchronous request for hot keywords; its callback fills the grid later,
		// while loadHotKeyWord below fills the history list at once.
		getHotKeyWords();

		loadHotKeyWord();

		// Begins in the idle state: history and hot keywords are shown and the result list is
		// hidden.
		this.searchContentGone();

		trakingUtils.pageChangeAndNetWorkLoad("0", "0",
				Config.currentActivityName, getPageName(), 0, "");

		// One listener class is shared by all three scrolling lists so the keyboard closes as soon
		// as any of them is dragged or flung.
		search_list.setOnScrollListener(new LvScrollEvent());

		history_list.setOnScrollListener(new LvScrollEvent());

		hot_keyword_gridView.setOnScrollListener(new LvScrollEvent());

	}

	/**
	 * Only the scroll state matters here: touch scrolling and flinging both hide the soft keyboard
	 * from the focused window, and idle does nothing.
	 */
	class LvScrollEvent implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				((InputMethodManager) search_storeActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(search_storeActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				((InputMethodManager) search_storeActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(search_storeActivity.this
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			default:
				break;
			}
		}
	}

	/***
	 * 获取从Activity里获取的数据并调用服务获取数据
	 */
	@Override
	public void loadData() {

		// Empty text starts no request; otherwise the loading view is shown, the no-result widgets
		// are hidden and a SearchTheard is started.
		if (!edt_operator_name.getText().toString().equals("")) {
			super.loadData();

			this.popularstoredatabody_loading.setVisibility(View.VISIBLE);

			// Start time of the search, kept in a field.
			StartTime = DateUtils.getCurrentData();

			noty_button.setVisibility(View.GONE);

			google_button.setVisibility(View.GONE);

			layoutewl.setVisibility(View.GONE);

			noty_text.setVisibility(View.GONE);

			SearchTheard thead = new SearchTheard();

			thead.start();

		}
	}

	/**
	 * Sequence number of the newest search, read and written only on the main thread. Each
	 * SearchTheard takes the next value when it is constructed, and the handler ignores replies
	 * carrying an older value.
	 */
	int searchSeq = 0;

	/**
	 * Snapshots the keyword, a new sequence id and the text length at construction on the main
	 * thread, so later typing cannot change what this thread searches for. Example: typing "abc"
	 * then "abcd" creates ids 1 and 2; if id 1 answers last, searchSeq is already 2 and its reply
	 * is dropped.
	 */
	class SearchTheard extends Thread {
		final String searchKeyword = keyword;
		final int searchId = ++searchSeq;
		final int textLength = edt_operator_name.getText().length();

		@Override
		public void run() {

			NetService net = new NetService();
			// Blocking network call on this worker thread; the reply is a raw string that is
			// checked for error markers before it is parsed.
			String message = net.SearchService(
					"https://api.example/mobile/mobile_v18.php", searchKeyword, type);
			// Stored as text, sixteen times the reply length; a 100-character reply gives "1600".
			DataSize = 16 * message.length() + "";
			LogUtils.e("message:" + message);
			LogUtils.e("1111" + keyword_no);

			// Uses the length captured when the thread was built, so "abcd" (length 4) sets the
			// flag but "abc" (length 3) does not, unless an explicit search has set keyword_no.
			if (textLength > 3 && !keyword_no) {
				LogUtils.e("1111111");
				keyword_nonull = true;
			}

			// The "error" string or a reply containing "No search" posts what=1, which shows the
			// empty state; anything else is parsed and posted as what=2.
			if (message.equals("error") || message.contains("No search")) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = searchId;
				SearchHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				// The parser is chosen from type when the thread runs, and the handler checks type
				// again when it casts msg.obj, so both sides have to agree.
				if (type.equals("suggest")) {
					ArrayList<StoreModel> list = net.SearchJson(message);
					msg.obj = list;
				} else {
					List<Coupon> coupons_list = net.getCoupons(message);
					msg.obj = coupons_list;
				}
				msg.what = 2;
				msg.arg1 = searchId;
				SearchHandler.sendMessage(msg);
			}

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// edt_operator_name is static, so after this activity is destroyed it would still point at
		// this activity's view. It is cleared only when the view was created with this activity's
		// context, so a newer instance that has already injected its own field keeps it.
		if (edt_operator_name != null && edt_operator_name.getContext() == this) {
			edt_operator_name = null;
		}
		super.onDestroy();
	}

	/**
	 * Closes the keyboard, then asks the system speech recognizer for free-form input; if no
	 * activity can handle the intent, a toast is shown instead.
	 */
	public void startVoiceRecognition(View v) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		// 通过Intent传递语音识别的模式，开启语音
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// 语言模式和自由形式语音
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// 提示语音开始
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition...");
		// 开始执行我们的Intent、语音识别
		if (isIntentAvailable(this, intent)) {
			// The answer arrives in onActivityResult under REQUEST_CODE.
			startActivityForResult(intent, REQUEST_CODE);
		} else {
			Toast.makeText(this, "There is no Google services on your device!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 检查指定的Intent调用是否可以被处理
	 * 
	 * @param context
	 * @param intent
	 * @return true if this intent can be handled by at least one application
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// Asks the package manager for the activities that resolve the intent; an empty list means
		// nothing could receive it, so the method returns false.
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		return list.size() > 0;
	}

	// 重写该函数，获得语音识别的结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled results are passed straight to the superclass.
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			// 取得语音的字符
			ArrayList<String> results_data = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results_data != null && results_data.size() > 0) {
				String matcheStr = results_data.get(0);
				// Only the first recognition result is used. Setting the text fires onTextChanged,
				// which starts a search when the phrase has at least three characters.
				edt_operator_name.setText(matcheStr + "");

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the keyboard's search key is handled; every other action falls through to return
		// false.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			Log.e("ppppp");
			LogUtils.e("onEditorAction keyword:" + keyword);

			// An explicit search clears keyword_nonull and sets keyword_no, so the search threads
			// it starts do not raise keyword_nonull again.
			search_storeActivity.keyword_nonull = false;
			LogUtils.e("PPPPP:" + search_storeActivity.keyword_nonull);

			search_storeActivity.keyword_no = true;

			Log.e("55555:" + search_size);

			// keyword is null until the user has typed something, so pressing search in a field
			// that was never edited does nothing, not even tracking.
			if (keyword != null) {
				keyword = edt_operator_name.getText().toString();
				// Empty text starts no search, but the keyword tracking call below still runs with
				// the empty string.
				if (keyword.equals("") || keyword == "") {

				} else {
					title.setText("About " + keyword + " Stores");

					StartTime = Utils.getCurrentData();

					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

					// A new thread takes a new sequence id, which makes any search still running
					// from typing stale.
					SearchTheard thead = new SearchTheard();
					thead.start();
				}
				trakingUtils.keyWordAction(edt_operator_name.getText()
						.toString(), search_size, "10", "no");
			}
		}
		// Returning false lets the system handle the editor action as well.
		return false;
	}

	/**
	 * Static count of stores in the latest "suggest" reply; it is set to 0 on an error reply and
	 * sent with the tracking calls.
	 */
	public static int search_size = 0;

	/**
	 * Creates the main-thread handler. For each current reply it first empties both result lists
	 * and detaches the adapter, then either shows the empty state with the notify and Google
	 * buttons (what=1) or installs an adapter for the new results (what=2).
	 */
	public void loadHander() {
		SearchHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Drops any reply whose sequence id is not the newest, so an older, slower request
				// cannot overwrite newer results.
				if (msg.arg1 != searchSeq) {
					return;
				}
				if (lists.size() > 0) {
					lists.clear();
				}
				if (coupon_lists.size() > 0) {
					coupon_lists.clear();
				}
				// Detaching the adapter before reading the reply keeps old rows from showing if
				// the new reply is empty.
				search_list.setAdapter(null);
				if (msg.what == 1) {
					// The network hint appears only when the device is offline; the no-store
					// message is shown either way.
					if (!isNetworkConnected()) {
						ToastUtils.showToast(search_storeActivity.this,
								"Please check your network.");
					}
					Log.e("555551xxxxxx");
					history_list_linear.setVisibility(View.GONE);
					hot_keyword_layout.setVisibility(View.GONE);

					// Calls the base class's empty-state display directly, since this code runs
					// inside the anonymous handler.
					search_storeActivity.super.loadEmpty("No store found. Try searching on Google.");
					search_size = 0;
					search_list.setVisibility(View.GONE);

					noty_button.setVisibility(View.VISIBLE);

					google_button.setVisibility(View.VISIBLE);

					layoutewl.setVisibility(View.VISIBLE);

					noty_text.setVisibility(View.VISIBLE);

					// The click listeners are attached again on every empty reply; each read the
					// field's text at click time, not at the time of the search.
					noty_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Config.trackingmodel != null) {
								trakingUtils
										.trackingEventAction(Config.trackingmodel.search_return_notify);
							}

							getnotify();
						}
					});

					google_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (Config.trackingmodel != null) {
								trakingUtils
										.trackingEventAction(Config.trackingmodel.search_return_google);
							}

							Bundle bundle = new Bundle();
							// Uri.encode escapes the spaces and symbols in the typed text and the
							// " coupons" suffix before they are added to the search prefix.
							bundle.putString("url", googlekey
									+ Uri.encode(edt_operator_name.getText() + " coupons"));
							Utils.startActivity(getActivity(),
									NoticeDetailsActivity.class, bundle);

						}
					});

				} else if (msg.what == 2) {
					// loadSuccess is the base class call that ends the loading state.
					search_list.setVisibility(View.VISIBLE);
					loadSuccess();
					Log.e("555551:" + type);
					if (type.equals("suggest")) {
						lists = (List<StoreModel>) msg.obj;
						// Records the result count for later tracking; a reply with zero stores
						// shows the Google and notify options, as an error does.
						search_size = lists.size();

						Log.e("555551:" + lists.size());

						if (lists.size() > 0) {
							google_button.setVisibility(View.GONE);
							noty_button.setVisibility(View.GONE);
							noty_text.setVisibility(View.GONE);
							layoutewl.setVisibility(View.GONE);
						} else {
							google_button.setVisibility(View.VISIBLE);
							noty_button.setVisibility(View.VISIBLE);
							noty_text.setVisibility(View.VISIBLE);
							layoutewl.setVisibility(View.VISIBLE);
						}

						history_list_linear.setVisibility(View.GONE);
						hot_keyword_layout.setVisibility(View.GONE);
						// An adapter is attached only when there are rows; an empty reply leaves
						// the list without one.
						if (lists != null && lists.size() != 0) {
							serachstoreadapter2 searchBaseadpterList = new serachstoreadapter2(
									search_storeActivity.this, lists,
									jifen_yext);
							search_list.setAdapter(searchBaseadpterList);
						}
					} else {
						Log.e("555552:" + lists.size());

						// Coupon replies replace coupon_lists, which onItemClick indexes when type
						// is not "suggest".
						coupon_lists = (List<Coupon>) msg.obj;
						if (lists.size() > 0) {
							google_button.setVisibility(View.GONE);
							noty_button.setVisibility(View.GONE);
							noty_text.setVisibility(View.GONE);
							layoutewl.setVisibility(View.GONE);
						} else {
							google_button.setVisibility(View.VISIBLE);
							noty_button.setVisibility(View.VISIBLE);
							noty_text.setVisibility(View.VISIBLE);
							layoutewl.setVisibility(View.VISIBLE);
						}

						// An adapter is attached only when coupons were parsed.
						if (coupon_lists != null && coupon_lists.size() != 0) {
							SearchCouponadpterList searchCouponadpterList = new SearchCouponadpterList(
									search_storeActivity.this, coupon_lists);
							search_list.setAdapter(searchCouponadpterList);
						}
					}
				}

			}
		};
	}

	/**
	 * Reads up to ten saved history rows ordered by id, newest first, and shows the history
	 * section only when at least one row exists; a database error leaves the list null and the
	 * section hidden.
	 */
	public void loadHotKeyWord() {

		try {
			historyHotKeyWord_lists = db.findAll(Selector
					.from(HistoryHotKeyWord.class).orderBy("id", true)
					.limit(10));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (historyHotKeyWord_lists != null && historyHotKeyWord_lists.size() > 0) {
			LogUtils.d("historyHotKeyWord_lists size:"+historyHotKeyWord_lists.size());
			searchHistoryAdpter = new SearchHistoryAdpter(this, historyHotKeyWord_lists);
			history_list.setAdapter(searchHistoryAdpter);
			// The clear button gets its listener only when there is history to clear, so
			// searchHistoryAdpter is always set before onClick can use it.
			clear_history_text.setOnClickListener(this);
			hot_keyword_layout223.setVisibility(View.VISIBLE);
			history_list_linear.setVisibility(View.VISIBLE);
		} else {
			hot_keyword_layout223.setVisibility(View.GONE);
			history_list_linear.setVisibility(View.GONE);
		}

	}
	public void setTouchListener() {

	}
	@Override
	public String getPageName() {
		return "search";
	}



	/**
	 * 搜索文字变化的监听 长度不小于3时，查询搜索内容
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		LogUtils.e("onTextChanged:" + arg0);
		LogUtils.e("onTextChanged:" + arg0.length());

		keyword = arg0.toString().trim();

		// Below three characters the history and hot keywords come back and any loading view is
		// hidden; "ab" stays idle while "abc" switches to the results area and calls loadData.
		if (keyword.length() < 3 && keyword.length() >= 0) {
			popularstoredatabody_loading.setVisibility(View.GONE);
			searchContentGone();
		} else {

			// The results area must be visible before loadData starts the request, so the
			// handler's output is not hidden again.
			searchContentVisible();

			loadData();
		}
	}

	/**
	 * Idle state: shows history and hot keywords and hides the result list, leaving the no-result
	 * widgets as they are.
	 */
	public void searchContentGone() {

		history_list.setVisibility(View.VISIBLE);
		hot_keyword_gridView.setVisibility(View.VISIBLE);
		history_list_linear.setVisibility(View.VISIBLE);
		hot_keyword_layout.setVisibility(View.VISIBLE);

		search_list.setVisibility(View.GONE);

	}

	/**
	 * Search state: hides the idle panels and all no-result widgets and shows the result list.
	 */
	public void searchContentVisible() {
		noty_text.setVisibility(View.GONE);

		noty_button.setVisibility(View.GONE);

		google_button.setVisibility(View.GONE);

		history_list.setVisibility(View.GONE);

		layoutewl.setVisibility(View.GONE);
		hot_keyword_gridView.setVisibility(View.GONE);
		// The history header stays visible while there are saved rows and is hidden only when
		// there is no history.
		if (historyHotKeyWord_lists == null || historyHotKeyWord_lists.size() <= 0) {
			history_list_linear.setVisibility(View.GONE);
		}
		hot_keyword_layout.setVisibility(View.GONE);

		search_list.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		LogUtils.e("beforeTextChanged:" + arg0);
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	/**
	 * Only the clear-history button is handled; it is registered only when history exists.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_history_text:
			if (Config.trackingmodel != null) {
				trakingUtils
						.trackingEventAction(Config.trackingmodel.search_clear);
			}

			try {
				// Deletes every history row; a database error is only printed, and the on-screen
				// list is cleared either way.
				db.deleteAll(HistoryHotKeyWord.class);
			} catch (DbException e) {
				e.printStackTrace();
			}

			// The adapter is handed a new empty list, so the old rows disappear at once without
			// reloading from the database.
			historyHotKeyWord_lists = new ArrayList<HistoryHotKeyWord>();
			searchHistoryAdpter.setData(historyHotKeyWord_lists);
			searchHistoryAdpter.notifyDataSetChanged();
			if (historyHotKeyWord_lists.size() <= 0) {
				history_list_linear.setVisibility(View.GONE);
			}

			break;
		}

	}

	/**
	 * Rebuilds a StoreModel from the saved row by list position and opens NewMerchant with it; the
	 * saved coupon id goes in as "settop", which is null for store rows saved without one.
	 */
	@OnItemClick(R.id.history_list)
	public void history_list_onItemClick(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
		HistoryHotKeyWord historyHotKeyWord = historyHotKeyWord_lists.get(arg2);
		StoreModel storeModel = new StoreModel();
		storeModel.Name = historyHotKeyWord.Name;
		storeModel.ID = historyHotKeyWord.hot_ID;
		storeModel.Logo = historyHotKeyWord.Logo;
		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction_Withid_Withname(
					Config.trackingmodel.search_History, storeModel.ID,
					storeModel.Name);
		}
		Bundle bud = new Bundle();
		// Config.serchpage is a global set to "yes" before each launch of NewMerchant from this
		// screen.
		bud.putSerializable("settop", historyHotKeyWord.couponid);
		bud.putSerializable("data", storeModel);
		bud.putString("istag", "no");
		Config.serchpage = "yes";
		Intent it = new Intent(getActivity(), NewMerchant.class);
		it.putExtras(bud);
		startActivity(it);
	}

	/**
	 * Copies the tapped hot store's name into the field and searches for it directly, as an
	 * explicit search.
	 */
	@OnItemClick(R.id.hot_keyword_gridView)
	public void hot_keyword_onItemClick(AdapterView<?> arg0, View arg1,
			int arg2, long arg3) {
		// The flags are set before setText, because setText runs onTextChanged, which may start a
		// search of its own.
		search_storeActivity.keyword_no = true;
		keyword_nonull = false;
		StoreModel storeModel = hot_list.get(arg2);
		// When the name has three or more characters, onTextChanged has already started one search
		// here; the one started below gets the newer id, so only its reply is shown.
		edt_operator_name.setText(storeModel.Name);
		keyword = edt_operator_name.getText().toString();
		if (keyword.equals("") || keyword == "") {

		} else {
			title.setText("About " + keyword + " Stores");

			StartTime = Utils.getCurrentData();

			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			SearchTheard thead = new SearchTheard();
			thead.start();
		}
	}

	/**
	 * Opens the store behind a result row: the position indexes lists in "suggest" mode or
	 * coupon_lists otherwise, a history row is saved for it, tracking is sent and NewMerchant is
	 * started.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		LogUtils.i("onItemClick:"+arg2);
		StoreModel storeModel;
		HistoryHotKeyWord historyHotKeyWord = new HistoryHotKeyWord();
		// Store results are saved with type "s" and the store name as the words; coupon results
		// with type "c", the coupon title and the coupon id.
		if (type.equals("suggest")) {

			storeModel = lists.get(arg2);
			historyHotKeyWord.words = storeModel.Name;
			historyHotKeyWord.type = "s";
		} else {
			// A coupon row is turned into a StoreModel from its store name, merchant id and logo,
			// so NewMerchant gets the same data type in both modes.
			Coupon coupon = coupon_lists.get(arg2);

			LogUtils.e(coupon.Title+"");
			
			storeModel = new StoreModel();
			storeModel.Name = coupon.StoreName;
			storeModel.ID = coupon.MerchantID;
			storeModel.Logo =coupon.Logo;
			historyHotKeyWord.type = "c";
			historyHotKeyWord.words = coupon.Title;
			historyHotKeyWord.couponid = coupon.ID;
		}
		// The store fields are copied the same way in both modes, so history_list_onItemClick can
		// rebuild a StoreModel from any saved row.
		historyHotKeyWord.Name=storeModel.Name;
		historyHotKeyWord.hot_ID=storeModel.ID;
		historyHotKeyWord.Logo=storeModel.Logo;
		// A failed save is only printed; navigation still goes ahead.
		try {
			db.save(historyHotKeyWord);
			LogUtils.e("???????saved");
		} catch (DbException e) {
			e.printStackTrace();
		}

		if (Config.trackingmodel != null) {
			trakingUtils.trackingEventAction_Withid_Withname(
					Config.trackingmodel.search_store, historyHotKeyWord.hot_ID,
					historyHotKeyWord.Name);
		}

		Bundle bud = new Bundle();
		bud.putSerializable("data", storeModel);
		bud.putString("istag", "no");
		Config.serchpage = "yes";
		Log.e("2222:::" + storeModel.Name);
		search_storeActivity.keyword_no = true;
		keyword_nonull = false;

		Log.e("55555:" + search_size);

		// Reports the typed text, the last result count and the chosen store id.
		trakingUtils.keyWordAction(edt_operator_name.getText().toString(),
				search_size, "20", storeModel.ID);
		LogUtils.e(edt_operator_name.getText().toString() + "");

		Intent it = new Intent(getActivity(), NewMerchant.class);
		it.putExtras(bud);
		startActivity(it);
	}

	/**
	 * Posts the "gethtks" action with the session ids and fills the hot keyword grid from the
	 * reply. The section stays hidden from the start of the request until it succeeds.
	 */
	public void getHotKeyWords() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("action", "gethtks");
		params.addBodyParameter("site", "csus");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {

				// Hidden while the request runs, so an empty grid is never shown.
				hot_keyword_layout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				LogUtils.i(responseInfo.result);

				NetService net = new NetService();
				// Hot keywords are parsed with the same parser as store search results, so each
				// grid cell is a StoreModel.
				hot_list = net.SearchJson(responseInfo.result);
				searchHotKeyWordsadpterList = new SearchHotKeyWordsadpterList(
						search_storeActivity.this, hot_list);
				hot_keyword_gridView.setAdapter(searchHotKeyWordsadpterList);
				hot_keyword_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// On failure the section stays hidden and a network hint is shown; hot_list keeps
				// its old value, null on the first load.
				LogUtils.e(error.getExceptionCode() + ":" + msg);
				hot_keyword_layout.setVisibility(View.GONE);

				ToastUtils.showToast(search_storeActivity.this,
						"Please check your network.");
			}
		});

	}



	/**
	 * Back sends keyword tracking, finishes and consumes the key. Home sends the same tracking and
	 * then passes through to the superclass, as every other key does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			trakingUtils.keyWordAction(edt_operator_name.getText().toString(),
					search_size, "20", "no");
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			trakingUtils.keyWordAction(edt_operator_name.getText().toString(),
					search_size, "20", "no");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the "setrequire" action with the current field text and user ids, then shows the
	 * server's "msg" text followed by "!".
	 */
	public void getnotify() {
		Log.e(Config.UID + "66666");
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "setrequire");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("key", edt_operator_name.getText().toString());
		params.addBodyParameter("userid", Config.USERID);
		params.addBodyParameter("type", "se");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// getString throws JSONException when "result" is missing, so in that case no
					// message is shown and the error is only printed.
					obj.getString("result");
					String status2 = obj.getString("msg");
					ToastUtils.showToast(search_storeActivity.this, status2
							+ "!");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A transport failure is logged with its code and the user sees a network hint.
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(error.getExceptionCode() + ":" + msg);
				ToastUtils.showToast(search_storeActivity.this,
						"Please check your network.");
			}
		});
	}
}
