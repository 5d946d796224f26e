/*
 * Searches stores by a typed or spoken keyword, lists the results and opens a tapped store in
 * NewMerchant. Each text change that leaves three or more characters, and the search key pressed
 * while the last typed keyword is shorter than that, starts a SearchTheard. The thread queries the
 * network, parses the reply into StoreModel items, caches a non-empty reply under "search" plus
 * the keyword, and posts the result to SearchHandler. Each thread takes a new searchSeq number,
 * and the handler drops messages carrying an older number. loadHander must run before any search
 * starts, because the threads post to the handler it creates.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.cydanix.adapter.addStoreadpterList;
import com.cydanix.base.BaseActivity;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetService;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.file.FileCacheUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AddStoreActivity extends BaseActivity implements
		OnItemClickListener, OnEditorActionListener {
	ListView searchlist;
	View seachbar;
	EditText edt_operator_name;

	/**
	 * Holds the current results. The handler replaces it on each accepted reply and onItemClick
	 * indexes it, so tap positions match the adapter built from this same list.
	 */
	List<StoreModel> lists = new ArrayList<StoreModel>();
	String keyword;
	addStoreadpterList adpter;
	FileCacheUtils memarycache = new FileCacheUtils();
	PopupWindow popwindow;
	TextView errmessage;
	/**
	 * Set by search threads to the UTF-8 byte length of a reply that parsed to at least one store,
	 * or to "0" otherwise.
	 */
	String DataSize;
	String Status;
	String pagekey;
	TextView title;
	LinearLayout popularstoredatabody_loading;
	View titlebar;
	Handler SearchHandler;
	/**
	 * Number of the newest search. It is raised on the UI thread each time a SearchTheard is
	 * constructed, and SearchHandler compares it with each message's arg1.
	 */
	int searchSeq;
	/**
	 * Links the speech result in onActivityResult to the request made in startVoiceRecognition.
	 */
	private static final int REQUEST_CODE = 12310;

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_store);
		searchlist = (ListView) findViewById(R.id.searchlist);
		title = (TextView) findViewById(R.id.searchtitle);
		errmessage = (TextView) findViewById(R.id.nomessage);
		errmessage.setVisibility(View.VISIBLE);
		errmessage.setText("");
		Intent it = getIntent();
		seachbar = findViewById(R.id.seachbar);
		edt_operator_name = (EditText) findViewById(R.id.edt_operator_name);
		// A fresh activity has not set keyword yet, so the else branch sets the default title.
		if (keyword != null) {
			keyword.trim();
			title.setText("About " + keyword + " Stores");

		} else {
			title.setText("Add Favorite Stores");
		}

		LogUtils.d("keyword:" + keyword);
		pagekey = it.getStringExtra("key");
		searchlist.setOnItemClickListener(this);
		searchlist.setOnScrollListener(new LvScrollEvent());
		titlebar = findViewById(R.id.searchlistbarbody);
		popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);
		RelativeLayout merchantlistbody = (RelativeLayout) findViewById(R.id.merchantlistbody);
		// The handler must exist before a text change can start a thread that posts to it.
		loadHander();
		addLoadView();
		setOnclickListener(merchantlistbody);
		// No request runs until the user types, so the base loading state is marked done and its
		// view is hidden.
		super.loadSuccess();
		loading.setVisibility(View.GONE);
		setTouchListener();
		errmessage.setText("");
		// The loading area does not act on clicks until an error result attaches a listener to it
		// in SearchHandler.
		popularstoredatabody_loading.setOnClickListener(null);
		edt_operator_name.setOnEditorActionListener(this);
		edt_operator_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtils.e("onTextChanged:" + s);
				LogUtils.e("onTextChanged:" + s.length());
				keyword = s.toString();
				// Every change that leaves three or more characters starts its own SearchTheard.
				// Each thread posts its own message, and only the message of the newest search
				// changes the list.
				if (keyword.length() >= 3) {
					loadData();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				LogUtils.e("beforeTextChanged:" + s);

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void setTouchListener() {

	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView() {
		initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	public void loadData() {
		// Status "1" marks a network load. Unlike onEditorAction, this path leaves the title
		// unchanged.
		super.loadData();
		Status = "1";
		popularstoredatabody_loading.setVisibility(View.VISIBLE);
		SearchTheard thead = new SearchTheard();
		thead.start();

	}

	@Override
	public void loadLocal() {

	}

	@Override
	public String getPageName() {
		return "AddStore";
	}

	@Override
	protected void onStart() {
		// adpter stays null until the first non-empty result arrives. Refreshing it here updates
		// rows after returning from another screen.
		if (adpter != null) {
			adpter.notifyDataSetChanged();
		}
		super.onStart();
	}

	/**
	 * Starts voice recognition for the search field.
	 * 
	 * @param v
	 */
	public void startVoiceRecognition(View v) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition...");
		// Without a matching activity, startActivityForResult would throw
		// ActivityNotFoundException, so a toast is shown instead.
		if (isIntentAvailable(this, intent)) {
			startActivityForResult(intent, REQUEST_CODE);
		} else {
			Toast toast = Toast.makeText(this, R.string.no_gooleservice,
					1000);
			toast.show();
		}
	}

	/**
	 * Checks whether any activity can handle the intent.
	 * 
	 * @param context
	 * @param intent
	 * @return
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager mgr = context.getPackageManager();
		List<ResolveInfo> list = mgr.queryIntentActivities(intent,
				PackageManager.GET_ACTIVITIES);
		// Zero matches means no installed app can handle speech recognition.
		return list.size() > 0;
	}

	/**
	 * Puts the first recognized text into the search field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
			final List<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the top-ranked match is used. Setting the text fires onTextChanged, which
			// starts a search when the text has three or more characters.
			if (matches != null && matches.size() > 0) {
				final String matcheStr = matches.get(0);
				edt_operator_name.setText(matcheStr + "");

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the search bar.
	 */
	public void popshow() {
		seachbar.setVisibility(View.VISIBLE);

	}

	/**
	 * Starts a search when the search key is pressed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search key is handled here. Keywords of three or more characters have already
		// started a search in onTextChanged. Returning false lets the editor's default handling
		// run too.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			LogUtils.e("onEditorAction keyword:" + keyword);
			if (keyword != null && keyword.length() < 3) {
				// The field is read again so the search uses its current text rather than the last
				// captured change.
				keyword = edt_operator_name.getText().toString();
				if (keyword.equals("")) {
					ToastUtils.showToast(this, "Please check your network.");

				} else {
					if (keyword != "") {
						title.setText("About " + keyword + " Stores");
						final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// This calls the base loadData directly, then repeats the loading-view and
						// thread steps of this class's override.
						super.loadData();
						popularstoredatabody_loading.setVisibility(View.VISIBLE);
						SearchTheard thead = new SearchTheard();
						thead.start();
					}
				}
			}
		}
		return false;
	}

	// 访问网络
	class SearchTheard extends Thread {
		final String searchKeyword = keyword;
		/**
		 * Pre-increment makes this search the latest. Any later thread raises searchSeq and makes
		 * this thread's messages stale.
		 */
		final int seq = ++searchSeq;

		@Override
		public void run() {
			NetService net = new NetService();
			// Runs off the UI thread and uses the keyword captured when it was created. Views are
			// touched only through SearchHandler.
			final String message = net.addStoreSearch(
					"https://partner.example/mobile/mobile_v18.php", searchKeyword);
			LogUtils.e("message:" + message);
			// The service reports failure with the literal "error", which becomes what=1 so the
			// handler shows the error state.
			if (message.equals("error")) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = seq;
				SearchHandler.sendMessage(msg);
			} else {
				ArrayList<StoreModel> list = net.SearchJson(message);
				// Only replies that parse to at least one store are cached. For example, a
				// 2,048-byte UTF-8 reply sets DataSize to "2048".
				if (list.size() != 0) {
					memarycache.write(message, "search" + searchKeyword);
					int dataSize = 0;
					try {
						byte[] bytes = message.getBytes("UTF-8");
						dataSize = bytes.length;
						DataSize = String.valueOf(dataSize);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					DataSize = "0";
				}
				// The list travels in obj even when empty, so the handler can show the no-result
				// text.
				Message msg = new Message();
				msg.obj = list;
				msg.what = 2;
				msg.arg1 = seq;
				SearchHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Opens the selected store.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row's position in lists.
		final StoreModel storeModel = lists.get(arg2);
		Bundle bud = new Bundle();
		bud.putSerializable("data", storeModel);
		Intent it = new Intent(this, NewMerchant.class);
		it.putExtras(bud);
		final String ziparg = String.valueOf(arg2);
		// Position 3 is sent as "[3]", and the key for keyword "shoe" is "SER-shoe".
		it.putExtra("arg", "[" + ziparg + "]");
		it.putExtra("key", "SER" + "-" + keyword);
		startActivity(it);

	}

	class LvScrollEvent implements OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		// 松开软键盘
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Touch scrolling and flinging both hide the keyboard so it stops covering the
			// results. HIDE_NOT_ALWAYS leaves it open if it was shown with SHOW_FORCED.
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				break;
			// 正在滚动时
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			// 滚动松开时
			case OnScrollListener.SCROLL_STATE_FLING:
				final InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}

		}

	}

	public void loadHander() {
		SearchHandler = new Handler() {
			public void handleMessage(Message msg) {
				// For example, typing "sho" then "shoe" sets searchSeq to 2. A late reply tagged 1
				// is then ignored, so it cannot overwrite newer results.
				if (msg.arg1 != searchSeq) {
					return;
				}
				// On failure the list is hidden, the base loading view shows the error state, and
				// the loading area gets a click listener again.
				if (msg.what == 1) {
					loadError();
					loading.setVisibility(View.VISIBLE);
					searchlist.setVisibility(View.GONE);
					errmessage.setText("");
					setOnclickListener(popularstoredatabody_loading);
					popularstoredatabody_loading.setEnabled(true);
					if (popwindow != null) {
						popwindow.dismiss();
					}
				} else if (msg.what == 2) {
					// The thread always sends an ArrayList of StoreModel here, so the cast holds.
					lists = (List<StoreModel>) msg.obj;
					if (lists.size() != 0) {
						errmessage.setVisibility(View.GONE);
						searchlist.setVisibility(View.VISIBLE);
						popularstoredatabody_loading.setVisibility(View.GONE);
						popularstoredatabody_loading.setOnClickListener(null);
						popularstoredatabody_loading.setEnabled(false);

						adpter = new addStoreadpterList(AddStoreActivity.this,
								lists, searchlist);
						searchlist.setAdapter(adpter);
						errmessage.setText("");
					} else {
						popularstoredatabody_loading.setVisibility(View.GONE);
						searchlist.setVisibility(View.GONE);
						errmessage.setVisibility(View.VISIBLE);
						popularstoredatabody_loading.setOnClickListener(null);
						popularstoredatabody_loading.setEnabled(false);
						errmessage
								.setText("No eligible store was found.\nPlease try another keyword.");
					}
					if (popwindow != null) {
						popwindow.dismiss();
					}
				}
			}
		};

	}
}
