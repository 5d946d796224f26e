/*
 * Runs a store search screen that looks up stores as the user types and otherwise shows local
 * search history and a grid of hot keywords. Once the trimmed text reaches three characters, a
 * background SearchTheard posts the query to a remote service and sends the parsed results to
 * SearchHandler on the UI thread. SearchHandler then shows either a result list or an empty state
 * with notify and Google buttons. History rows come from the DbUtils database, and the hot
 * keywords are fetched once at startup. Tapping a result saves it as history and opens
 * NewMerchant. searchSeq ties each thread to a request so that stale replies are dropped, and
 * voice input fills the same text field.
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

import com.cydanix.adapter.SearchBaseadpterList;
import com.cydanix.adapter.SearchCouponadpterList;
import com.cydanix.adapter.SearchHistoryAdpter;
import com.cydanix.adapter.SearchHotKeyWordsadpterList;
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

public class Search extends BaseActivity implements TextView.OnEditorActionListener,
				TextWatcher, View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Static flag that SearchTheard sets to true when the sent text is longer than three
	 * characters and keyword_no is false; the editor action and every item-click handler reset it
	 * to false.
	 */
	public static boolean keyword_nonull=false;
	/**
	 * Static flag set to true by the editor search action and by the hot-keyword and result item
	 * clicks; while it is true, SearchTheard skips raising keyword_nonull.
	 */
	public static boolean keyword_no=false;
	/**
	 * Result count of the last successful suggest search, reset to 0 on the empty path; it is
	 * passed to every keyWordAction tracking call.
	 */
	public static int  search_size=0;
	String keyword;
	/**
	 * Request counter that each SearchTheard increments when it is constructed; the handler only
	 * applies a message whose arg1 equals the current value.
	 */
	int searchSeq=0;
	Handler SearchHandler;
	SearchBaseadpterList adpter;
	SearchCouponadpterList couponadpterList;
	public SharedpreferenceUtils sharedpreferenceUtils;
	@ViewInject(R.id.merchantlistbody)
	RelativeLayout merchantlistbody;
	@ViewInject(R.id.popularstoredatabody_loading)
	LinearLayout popularstoredatabody_loading;
	@ViewInject(R.id.layoutewl)
	RelativeLayout layoutewl;
	@ViewInject(R.id.noty_text)
	TextView noty_text;
	@ViewInject(R.id.noty_button)
	Button noty_button;
	@ViewInject(R.id.searchtitle)
	TextView title;
	@ViewInject(R.id.search_list)
	ListView search_list;
	/**
	 * Static, so other code can reach the field without an instance; onDestroy only nulls it if it
	 * still points at this activity's view.
	 */
	@ViewInject(R.id.edt_operator_name)
	public static AutoCompleteTextView edt_operator_name;
	@ViewInject(R.id.google_button)
	Button google_button;

	String DataSize;
	long StartTime;
	long EndTime;
	String SeparatedTime;
	SearchHistoryAdpter searchHistoryAdpter;
	SearchHotKeyWordsadpterList searchHotKeyWordsadpterList;
	@ViewInject(R.id.history_list_linear)
	RelativeLayout history_list_linear;
	@ViewInject(R.id.history_list)
	ListView history_list;
	@ViewInject(R.id.hot_keyword_gridView)
	GridView hot_keyword_gridView;
	@ViewInject(R.id.hot_keyword_layout)
	LinearLayout hot_keyword_layout;
	@ViewInject(R.id.hot_keyword_layout223)
	LinearLayout hot_keyword_layout223;
	@ViewInject(R.id.clear_history_text)
	Button clear_history_text;

	FileCacheUtils memarycache = new FileCacheUtils();
	DbUtils db;
	Button jifen_yext;
	
	
	/**
	 * Result buffers filled from handler messages; onItemClick indexes whichever one matches the
	 * current type.
	 */
	List<StoreModel> lists=new ArrayList<StoreModel>();
	 List<Coupon> coupon_lists=new ArrayList<Coupon>();
	 List<HistoryHotKeyWord> historyHotKeyWord_lists=null;
	/**
	 * Filled by the getHotKeyWords reply and indexed by hot_keyword_onItemClick using the grid
	 * position.
	 */
	ArrayList<StoreModel> hot_list;
	String [] typeArr=new String[2];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before ViewUtils.inject, which resolves the @ViewInject fields
		// from it.
		setContentView(R.layout.search);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard so the user can start typing straight away.
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Injection has to come before any use of the annotated views below; without it those
		// fields would still be null.
		ViewUtils.inject(this);
		sharedpreferenceUtils=new SharedpreferenceUtils(this);
		// keyword is only assigned by onTextChanged and onEditorAction, so this branch depends on
		// keyword already being non-null when onCreate runs.
		if (keyword!=null) {
			keyword.trim();
			title.setText("About "+keyword+" Stores");
		}else {
			title.setText("Search");
		}
		initView(popularstoredatabody_loading);
		super.loadSuccess();
		// The handler must exist before any SearchTheard is started, because the thread posts its
		// results to SearchHandler.
		loadHander();
		this.setOnclickListener(this.merchantlistbody);
		setTouchListener();
		// The database has to be opened before loadHotKeyWord reads history from it.
		db = DbUtils.create(this);
		edt_operator_name.setOnEditorActionListener(this);
		jifen_yext=(Button)findViewById(R.id.jifen_yext);
		edt_operator_name.addTextChangedListener(this);
		search_list.setOnItemClickListener(this);
		
		getHotKeyWords();
		loadHotKeyWord();
		
		// Starts in the idle state, with history and hot keywords shown and the result list
		// hidden.
		searchContentGone();
		trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(), 0L, "");
		// All three scrollable views share one listener that hides the keyboard when scrolling
		// starts.
		search_list.setOnScrollListener(new LvScrollEvent());
		history_list.setOnScrollListener(new LvScrollEvent());
		hot_keyword_gridView.setOnScrollListener(new LvScrollEvent());
	}

	@Override
	public void loadData() {
		// An empty field starts no request; otherwise the loading view is shown, the empty-state
		// views are hidden, and a new SearchTheard is launched.
		if (!edt_operator_name.getText().toString().equals("")) {
			super.loadData();
			popularstoredatabody_loading.setVisibility(View.VISIBLE);
			StartTime=DateUtils.getCurrentData();
			noty_button.setVisibility(View.GONE);
			google_button.setVisibility(View.GONE);
			layoutewl.setVisibility(View.GONE);
			noty_text.setVisibility(View.GONE);
			SearchTheard thead = new SearchTheard();
			thead.start();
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
		// Clears the static reference only if it still points at this activity's own view, so a
		// field already reassigned to another instance's view is left alone.
		if (edt_operator_name==findViewById(R.id.edt_operator_name)) {
			edt_operator_name=null;
		}
		super.onDestroy();
	}
	
	
	
	/**
	 * Request code that onActivityResult matches to recognise the speech result.
	 */
	private static final int REQUEST_CODE = 12310;
	public void startVoiceRecognition(View v) {
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the speech prompt is launched.
		imm.hideSoftInputFromWindow(Search.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
 		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
 		RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
 		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice recognition...");

  // 检查语音识别服务是否可用
  if (isIntentAvailable(this, intent)) {
   // 开始识别并等待返回结果
   startActivityForResult(intent, REQUEST_CODE);
  } else {
   // Reached when no installed activity can handle ACTION_RECOGNIZE_SPEECH.
   Toast.makeText(this, "There is no Google services on your device!", Toast.LENGTH_LONG).show();
  }
 }

 public static boolean isIntentAvailable(Context context, Intent intent) {
  final PackageManager packageManager = context.getPackageManager();
  List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
  // Returns true when at least one activity resolves the intent, and false when the resolved list
  // is empty.
  return list.size() > 0;
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
   // 取得语音的字符
	  List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
   if (matches != null && matches.size() > 0) {
    String matcheStr = matches.get(0);
    // Setting the text fires onTextChanged, so a spoken phrase of three or more characters starts
    // a search just as typing does.
    edt_operator_name.setText(""+matcheStr);
   }
  }
  super.onActivityResult(requestCode, resultCode, data);
 }
	
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			Log.e("ppppp");
			// Only the keyboard's search action is handled here; every other action falls through
			// to the false return, leaving default handling in place.
			LogUtils.e("onEditorAction keyword:"+keyword);
			keyword_nonull=false;
			LogUtils.e("PPPPP:"+keyword_nonull);
			keyword_no=true;
			 Log.e("55555:"+search_size);
				// The field text is only re-read when keyword is not null, and keyword is only set
				// once onTextChanged has run; a non-empty text restarts the search and hides the
				// keyboard.
				if (keyword!=null) {
					keyword=edt_operator_name.getText().toString();
					if (!keyword.equals("")&&keyword!="") {
						title.setText("About "+keyword+" Stores");
					StartTime=Utils.getCurrentData();
					InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(Search.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					SearchTheard thead = new SearchTheard();
					thead.start();
					}
				// Records the keyword action with the last result count, even when the text is
				// empty.
				trakingUtils.keyWordAction(edt_operator_name.getText().toString(), search_size, "10", "no");
				}
		}
		return false;
	}
	/**
	 * Selects both the request kind and how the reply is parsed: "suggest" yields StoreModel
	 * lists, and any other value yields Coupon lists and the coupon adapter.
	 */
	String type="suggest";
  /**
   * Prefix for the Google web search that the empty-state button opens with the text plus "
   * coupons", URI-encoded.
   */
  String googlekey="https://www.google.com/#q=";
	public void loadHander() {
		SearchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					// Drops stale replies. For example, typing "ama" and then "amaz" starts
					// threads with seq 1 and 2; if seq 1 answers last, its arg1 of 1 does not
					// equal searchSeq of 2, so it is ignored.
					if (msg.arg1!=searchSeq) {
						return;
					}
					// Clears the old results and detaches the adapter before either branch runs,
					// so that neither the empty state nor a new list shows stale rows.
					if(lists.size()>0){
						lists.clear();
					}
					if(coupon_lists.size()>0){
					coupon_lists.clear();
					}
					search_list.setAdapter(null);
				// A what of 1 means the reply was "error" or contained "No search"; in that case
				// the empty state is shown and search_size becomes 0.
				if (msg.what == 1) {
					if (!isNetworkConnected()) {
						ToastUtils.showToast(Search.this,"Please check your network.");
					}
					
					Log.e("555551xxxxxx");
					history_list_linear.setVisibility(View.GONE);
					hot_keyword_layout.setVisibility(View.GONE);
					loadEmpty("No store found. Try searching on Google.");
					search_size=0;
					search_list.setVisibility(View.GONE);
					noty_button.setVisibility(View.VISIBLE);
					google_button.setVisibility(View.VISIBLE);
					layoutewl.setVisibility(View.VISIBLE);
					noty_text.setVisibility(View.VISIBLE);
					// The listeners are reattached on each empty result, and they read the field
					// text at click time rather than the query that failed.
					noty_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Config.trackingmodel!=null) {
								trakingUtils.trackingEventAction(Config.trackingmodel.search_return_notify);
							}
							getnotify();
						}
					});
					
					google_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Config.trackingmodel!=null) {
								trakingUtils.trackingEventAction(Config.trackingmodel.search_return_google);
							}
							Bundle bundle=new Bundle();
							bundle.putString("url", googlekey+Uri.encode(edt_operator_name.getText()+" coupons"));
							Utils.startActivity(getActivity(), NoticeDetailsActivity.class, bundle);
						}
					});
				
					
					
				} else if (msg.what == 2) {
					// A what of 2 carries parsed results in msg.obj, whose element type follows
					// the current type.
					search_list.setVisibility(View.VISIBLE);
					loadSuccess();
					
					Log.e("555551:"+	type);
					if (type.equals("suggest")) {
					 lists=(List<StoreModel>) msg.obj;
					 search_size=lists.size();
						Log.e("555551:"+	lists.size());
						// An empty but successful list still shows the notify and Google buttons.
						if (lists.size()>0) {
							google_button.setVisibility(View.GONE);
							noty_button.setVisibility(View.GONE);
							noty_text.setVisibility(View.GONE);
							layoutewl.setVisibility(View.GONE);
						}else {
							google_button.setVisibility(View.VISIBLE);
							noty_button.setVisibility(View.VISIBLE);
							noty_text.setVisibility(View.VISIBLE);
							layoutewl.setVisibility(View.VISIBLE);
						}
						history_list_linear.setVisibility(View.GONE);
						hot_keyword_layout.setVisibility(View.GONE);
						// An adapter is only attached for a non-empty list; otherwise the list
						// stays detached from the earlier setAdapter(null).
						if (lists!=null&&lists.size()!=0) {
							SearchBaseadpterList searchBaseadpterList=new SearchBaseadpterList(Search.this, lists,jifen_yext);
							search_list.setAdapter(searchBaseadpterList);
						}
					}else {
						Log.e("555552:"+	lists.size());
						// Coupon results replace coupon_lists, and the visibility test below is
						// based on lists.
						coupon_lists=(List<Coupon>) msg.obj;
						if (lists.size()>0) {
							google_button.setVisibility(View.GONE);
							noty_button.setVisibility(View.GONE);
							noty_text.setVisibility(View.GONE);
							layoutewl.setVisibility(View.GONE);
						}else {
							google_button.setVisibility(View.VISIBLE);
							noty_button.setVisibility(View.VISIBLE);
							noty_text.setVisibility(View.VISIBLE);
							layoutewl.setVisibility(View.VISIBLE);
						}
					if (coupon_lists!=null&&coupon_lists.size()!=0) {
					SearchCouponadpterList	searchCouponadpterList = new SearchCouponadpterList(Search.this,coupon_lists);
					search_list.setAdapter(searchCouponadpterList);
					}
				}
				}
			}
		};
	}
	public void loadHotKeyWord(){
				try {
					// Reads at most ten history rows ordered on id with the descending flag set; a
					// database error leaves the previous value in place.
					historyHotKeyWord_lists=db.findAll(Selector.from(HistoryHotKeyWord.class).orderBy("id",true).limit(10));
				} catch (DbException e) {
					e.printStackTrace();
				}
				// With no saved rows, both the history section and hot_keyword_layout223 are
				// hidden, and the clear button gets no listener.
				if (historyHotKeyWord_lists!=null&&historyHotKeyWord_lists.size()>0) {
					LogUtils.d("historyHotKeyWord_lists size:"+historyHotKeyWord_lists.size());
					searchHistoryAdpter=new SearchHistoryAdpter(Search.this, historyHotKeyWord_lists);
					history_list.setAdapter(searchHistoryAdpter);
					clear_history_text.setOnClickListener(this);
					hot_keyword_layout223.setVisibility(View.VISIBLE);
					history_list_linear.setVisibility(View.VISIBLE);
				}else {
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

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		LogUtils.e("onTextChanged:"+arg0);
		LogUtils.e("onTextChanged:"+arg0.length());
		keyword=arg0.toString().trim();
		// Below three trimmed characters the idle panels are shown and the loading view is hidden.
		// For example, "ab " trims to "ab" and searches nothing, while "abc" shows the result area
		// and calls loadData.
		if (keyword.length()<3&&keyword.length()>=0) {
			popularstoredatabody_loading.setVisibility(View.GONE);
			searchContentGone();
		}else {
			searchContentVisible();
			loadData();
		}
	}
	
	
	public void searchContentGone(){
		history_list.setVisibility(View.VISIBLE);
		hot_keyword_gridView.setVisibility(View.VISIBLE);
		history_list_linear.setVisibility(View.VISIBLE);
		hot_keyword_layout.setVisibility(View.VISIBLE);
		search_list.setVisibility(View.GONE);
	}
	
	
	public void searchContentVisible(){
		noty_text.setVisibility(View.GONE);
		noty_button.setVisibility(View.GONE);
		google_button.setVisibility(View.GONE);
		history_list.setVisibility(View.GONE);
		layoutewl.setVisibility(View.GONE);
		hot_keyword_gridView.setVisibility(View.GONE);
		// The history container is only hidden here when there is no history; otherwise it keeps
		// its current visibility.
		if (historyHotKeyWord_lists==null||historyHotKeyWord_lists.size()<=0) {
			history_list_linear.setVisibility(View.GONE);
		}
		hot_keyword_layout.setVisibility(View.GONE);
		search_list.setVisibility(View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		LogUtils.e("beforeTextChanged:"+arg0);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void onClick(View view) {
		// Only the clear-history button is handled; it is the only view registered to this
		// listener in the code, and only when history exists.
		switch (view.getId()) {
		case R.id.clear_history_text:
			if (Config.trackingmodel!=null) {
				trakingUtils.trackingEventAction(Config.trackingmodel.search_clear);
			}
			try {
				// Deletes every saved history row; if the delete fails, the adapter is still
				// emptied below.
				db.deleteAll(HistoryHotKeyWord.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
			historyHotKeyWord_lists=new ArrayList<HistoryHotKeyWord>();
			searchHistoryAdpter.setData(historyHotKeyWord_lists);
			searchHistoryAdpter.notifyDataSetChanged();
			if (historyHotKeyWord_lists.size()<=0) {
				history_list_linear.setVisibility(View.GONE);
			}
			break;
		}
	}

	@OnItemClick(R.id.history_list)
	public void history_list_onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
		// Rebuilds a StoreModel from the saved history row so that NewMerchant receives the same
		// extras as a fresh result tap.
		HistoryHotKeyWord historyHotKeyWord=historyHotKeyWord_lists.get(arg2);
		StoreModel storeModel=new StoreModel();
		storeModel.Name=historyHotKeyWord.Name;
		storeModel.ID=historyHotKeyWord.hot_ID;
		storeModel.Logo=historyHotKeyWord.Logo;
		if (Config.trackingmodel!=null) {
			trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.search_History,storeModel.ID,storeModel.Name);
		}
		
		Bundle bud = new Bundle();
		// Passes the saved coupon id under "settop"; this is null for store ("s") entries, which
		// never set it.
		bud.putSerializable("settop",historyHotKeyWord.couponid);
		bud.putSerializable("data", storeModel);
		bud.putString("istag", "no");
		Config.serchpage = "yes";
		Intent it = new Intent(getActivity(), NewMerchant.class);
		it.putExtras(bud);
		startActivity(it);
	}
	
	@OnItemClick(R.id.hot_keyword_gridView)
	public void hot_keyword_onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
		keyword_no=true;
		keyword_nonull=false;
		// The grid position indexes hot_list directly, so the grid adapter must have been built
		// from that same list.
		StoreModel storeModel=hot_list.get(arg2);
		if (Config.trackingmodel!=null) {
			trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.search_hot,storeModel.ID,storeModel.Name);
		}
		Bundle bud = new Bundle();
		bud.putSerializable("data", storeModel);
		bud.putString("istag", "no");
		Config.serchpage = "yes";
		Intent it = new Intent(getActivity(), NewMerchant.class);
		it.putExtras(bud);
		startActivity(it);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		LogUtils.i("onItemClick:"+arg2);
		StoreModel storeModel;
		HistoryHotKeyWord historyHotKeyWord=new HistoryHotKeyWord();
		// Maps the tapped row to a StoreModel and a history record: a store result is saved with
		// type "s" and its name as words, while a coupon is saved with type "c", its title and its
		// coupon id.
		if (type.equals("suggest")) {
			storeModel=lists.get(arg2);
			historyHotKeyWord.words=storeModel.Name;
			historyHotKeyWord.type="s";
		}else {
			Coupon  coupon=coupon_lists.get(arg2);
			LogUtils.e(""+coupon.Title);
			storeModel=new StoreModel();
			storeModel.Name=coupon.StoreName;
			storeModel.ID=coupon.MerchantID;
			storeModel.Logo=coupon.Logo;
			historyHotKeyWord.type="c";
			historyHotKeyWord.words=coupon.Title;
			historyHotKeyWord.couponid=coupon.ID;
		}

		// Shared store fields are copied after the branch so that both kinds of history rows carry
		// name, id and logo.
		historyHotKeyWord.Name=storeModel.Name;
		historyHotKeyWord.hot_ID=storeModel.ID;
		historyHotKeyWord.Logo=storeModel.Logo;
				try {
					// A failed save is only logged, and navigation still goes ahead.
					db.save(historyHotKeyWord);
					LogUtils.e("???????saved");
				} catch (DbException e) {
					e.printStackTrace();
				}
		if (Config.trackingmodel!=null) {
			trakingUtils.trackingEventAction_Withid_Withname(Config.trackingmodel.search_store,historyHotKeyWord.hot_ID,historyHotKeyWord.Name);
		}
		Bundle bud = new Bundle();
		bud.putSerializable("data", storeModel);
		bud.putString("istag", "no");
		Config.serchpage = "yes";
		Log.e("2222:::"+storeModel.Name);
		keyword_no=true;
		keyword_nonull=false;
		 Log.e("55555:"+search_size);
		 // Logs the keyword action with the current text, the last result count and the chosen
		 // store id.
		 trakingUtils.keyWordAction(edt_operator_name.getText().toString(), search_size, "20", storeModel.ID);
		 LogUtils.e(edt_operator_name.getText().toString());
		Intent it = new Intent(getActivity(), NewMerchant.class);
		it.putExtras(bud);
		startActivity(it);
	}
	
	
	class SearchTheard extends Thread {
		/**
		 * The query, text length and sequence are captured when the thread is constructed on the
		 * UI thread, so later typing cannot change what this request sends or how its reply is
		 * matched.
		 */
		final String query=keyword;
		final int textLength=edt_operator_name.getText().length();
		final int seq=++searchSeq;
		@Override
		public void run() {
			NetService net = new NetService();
			String message = net.SearchService("https://api.example/mobile/mobile_v18.php",query,type);
			// Stores the reply length times 16 as a string; for example, a 100-character reply
			// gives "1600".
			DataSize=new StringBuilder().append(message.length()*16).toString();
			LogUtils.e("message:"+message);
			LogUtils.e("1111"+keyword_no);
			// Uses the text length captured at construction; for example, "amaz" (4 characters)
			// sets keyword_nonull when keyword_no is false, while "ama" does not.
			if (textLength>3&&!keyword_no) {
				LogUtils.e("1111111");
				keyword_nonull=true;
			}
			// Both the literal "error" and any reply containing "No search" take the empty path,
			// without being parsed.
			if (message.equals("error")||message.contains("No search")) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = seq;
				SearchHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				// The type is read here on the worker thread, so the parser and the handler branch
				// both follow whatever value it has at each moment.
				if (type.equals("suggest")) {
					ArrayList<StoreModel> list = net.SearchJson(message);
					msg.obj = list;
				}else{
					List<Coupon>  coupons_list=net.getCoupons(message);
					msg.obj = coupons_list;
				}
				msg.what = 2;
				msg.arg1 = seq;
				SearchHandler.sendMessage(msg);
			}
		}
	}
	
	
	public void getHotKeyWords() {
		RequestParams params=new RequestParams();
		// Posts the "gethtks" action with the session and user ids to the same endpoint used for
		// searches.
		params.addBodyParameter("sid",Config.SID);
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("action","gethtks");
		params.addBodyParameter("site","csus");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(error.getExceptionCode()+":"+msg);
				hot_keyword_layout.setVisibility(View.GONE);
				ToastUtils.showToast(Search.this, "Please check your network.");
			}

			@Override
			public void onStart() {
				// The hot-keyword section stays hidden while the request is in flight and after a
				// failure, and only becomes visible on success.
				hot_keyword_layout.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
	          	NetService net = new NetService();
	          	// Parses the reply with the same parser as store suggestions, so the hot keywords
	          	// are StoreModel entries.
	          	hot_list=net.SearchJson(responseInfo.result);
				searchHotKeyWordsadpterList=new SearchHotKeyWordsadpterList(Search.this, hot_list);
				hot_keyword_gridView.setAdapter(searchHotKeyWordsadpterList);
				hot_keyword_layout.setVisibility(View.VISIBLE);
			}
					});
	}
	
	
	
	class LvScrollEvent implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Hides the keyboard as soon as the user drags or flings any of the lists; an idle
			// state does nothing.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(Search.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				InputMethodManager imm2=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm2.hideSoftInputFromWindow(Search.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back records the keyword action, then finishes and consumes the event.
		 if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			 trakingUtils.keyWordAction(edt_operator_name.getText().toString(), search_size, "20", "no");
			 finish();
			 return true;
		 }else if (keyCode==KeyEvent.KEYCODE_HOME&&event.getAction()==KeyEvent.ACTION_DOWN) {
			 trakingUtils.keyWordAction(edt_operator_name.getText().toString(), search_size, "20", "no");
		}
		 return super.onKeyDown(keyCode, event);
	}
	String pagekey;
	public void getnotify() {
		Log.e(Config.UID+"66666");
		RequestParams params=new RequestParams();
		// Posts a "setrequire" request carrying the current field text, so the user can ask to be
		// notified about a store that was not found.
		params.addBodyParameter("action", "setrequire");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("key", edt_operator_name.getText().toString());
		params.addBodyParameter("userid",Config.USERID);
		params.addBodyParameter("type","se");
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.e(responseInfo.result);
				JSONObject obj;
				try {
					obj = new JSONObject(responseInfo.result);
					// The "result" field is read but not used; only "msg" is shown, followed by
					// "!". A missing field or a non-JSON reply ends in the catch without a toast.
					obj.getString("result");
					String status2=obj.getString("msg");
					ToastUtils.showToast(Search.this,status2+"!");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e(error.getExceptionCode()+":"+msg);
				ToastUtils.showToast(Search.this, "Please check your network.");
			}
		});
	}

}
