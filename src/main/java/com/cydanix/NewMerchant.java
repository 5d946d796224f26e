/*
 * Shows one store's offers as swipeable tabs, with a call button and a favorite toggle. The store
 * comes from the launching Intent's "data" extra or, failing that, from a VIEW Uri's query.
 * onCreate renders any cached response through loadLocal, and onResume's loadData contacts the
 * server only when that cache is unusable. Server text, from the tag request's callback or from
 * PopstoreThead via PopstoreHandler, is cached under MEMARY_CATCH_NAME + store ID + "online" and
 * passed to analysisData, which splits coupons into pages with load_array and binds them in
 * loadDataSucc. onStart counts visits to unsaved stores in the static listhh list and offers to
 * save the store on the third one.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.adapter.MerchantVIewpagerAdpter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.CollectCategoriesControl;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetService;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrackingNetwork;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.utils.tracking.TrackingUid;
import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewMerchant extends BaseActivity implements View.OnClickListener {

	public PagerSlidingTabStrip tabs;
	public ViewPager viewpager;
	public MerchantVIewpagerAdpter viewpageradpter;
	public static final String IntroLoad = "First_MAN";
	private AnimationDrawable animationDrawable;
	/**
	 * Tab names in page order, rebuilt by load_array; it can be shorter than type_array because
	 * sale and coupon types with no matching coupons get no page.
	 */
	public ArrayList<String> tabls_array = new ArrayList<String>();
	public  StoreModel storeModel;
	RelativeLayout phone_call_view;
	@ViewInject(R.id.merchant_name)
	TextView merchant_name;
	@ViewInject(R.id.phone_call_number)
	TextView phone_number;
	RelativeLayout take_phone_layout;
	/**
	 * Pages handed to the pager adapter, one inner list per entry of tabls_array.
	 */
	List<ArrayList<Coupon>> list;
	@ViewInject(R.id.add_collect_icon)
	ImageView add_collect_icon;
	FileCacheUtils memorycache = new FileCacheUtils();
	/**
	 * Set in onCreate; analysisData reports the time elapsed since it as the page load time.
	 */
	public long starttime_screen;
	/**
	 * Filled from the response's MerchantBanner and BannerUrl keys; topUrl is passed on to the
	 * pager adapter.
	 */
	public String topUrl = "", topLinkUrl = "";
	public ArrayList<Coupon> lists;
	/**
	 * Every coupon parsed from the response's data array; its first entry supplies the phone
	 * number and, for push launches, the title.
	 */
	List<Coupon> merchant_list;
	/**
	 * Tab types from getType, in label order and possibly repeated.
	 */
	public ArrayList<String> type_array;
	Button noty_button, jifen_yext;
	/**
	 * Holds the "istag" extra; "yes" switches the request, its ID parameter and the cache key to
	 * tag mode.
	 */
	String IS_TAG;
	LinearLayout popularstoredatabody_loading, ppl;

	public String settop;
	public static String seasonal = "";
	public static String session = "";
	/**
	 * Static, so the latest launch's extras are also seen by other instances; messg is "yes" for
	 * push launches, which changes the title source, back navigation and tracking.
	 */
	public static String homepage = "", messg = "2";
	/**
	 * SUB_ID is the request parameter name for the ID and MEMARY_CATCH_NAME the cache key prefix,
	 * both set by loadLocal; a merchant with ID 42 is cached as "merchantpage42online", a tag as
	 * "gettagpage42online".
	 */
	String notification, Merchant_name, SUB_ID, MEMARY_CATCH_NAME;
	DbUtils db;
	SharedPreferences settings;
	public static StoreModel merchant_model;
	/**
	 * One store ID per recorded visit to a store that is not yet saved; Collections.frequency over
	 * it gives that store's visit count, and Writenum stores it in a file.
	 */
	public static ArrayList<String> listhh = new ArrayList<String>();
	SharedpreferenceUtils sha;
	SharedpreferenceUtils sharedpreferenceUtils;
	FileCacheUtils file = new FileCacheUtils();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_merchant_layout);
		ViewUtils.inject(this);
		starttime_screen = Utils.getCurrentData();
		take_phone_layout = (RelativeLayout) findViewById(R.id.take_phone_layout);
		phone_call_view = (RelativeLayout) findViewById(R.id.phone_call_layout);
		jifen_yext = (Button) findViewById(R.id.jifen_yext);
		phone_call_view.setVisibility(View.GONE);
		viewpager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		popularstoredatabody_loading = (LinearLayout) findViewById(R.id.popularstoredatabody_loading);
		ppl = (LinearLayout) findViewById(R.id.ppl);
		noty_button = (Button) findViewById(R.id.noty_button);
		add_collect_icon = (ImageView) findViewById(R.id.add_collect_icon);
		add_collect_icon.setOnClickListener(this);
		TrackingUid tracing = new TrackingUid(this);
		Intent it = this.getIntent();
		Bundle bd = it.getExtras();
		// A serializable "data" extra means a launch carrying full extras; otherwise only a VIEW
		// Intent's Uri can supply the store, through its name, id and logo query parameters.
		if (bd != null && bd.getSerializable("data") != null) {
			settop = bd.getString("settop");
			seasonal = bd.getString("seasonal");
			IS_TAG = bd.getString("istag");
			messg = bd.getString("messga");
			homepage = bd.getString("homepage");
			notification = it.getStringExtra("notification");
			storeModel = (StoreModel) bd.getSerializable("data");
			if (notification != null && notification.equals("notification")) {
				session = "yes";
			}
		}

		else {
			String action = it.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				Uri uri = it.getData();
				if (uri != null) {
					storeModel = new StoreModel();
					storeModel.Name = uri.getQueryParameter("name");
					storeModel.ID = uri.getQueryParameter("id");
					storeModel.Logo = uri.getQueryParameter("logo");
					LogUtils.i("" + storeModel.Name);
					LogUtils.i("" + storeModel.ID);
					LogUtils.i("" + storeModel.Logo);

				}

			}

		}
		merchant_model = storeModel;
		
		LogUtils.i("55555"+ Config.isbanner);
    	trakingUtils.trackscreen(getActivity(), "store_"+storeModel.Name+"_"+storeModel.ID);
		LogUtils.i("55555"+"store_"+storeModel.Name+"_"+storeModel.ID);
		// The database must exist before updateCollect here and onStart later query the favorites
		// table.
		db = DbUtils.create(this);

		// loadLocal must run before onResume calls loadData, because it sets MEMARY_CATCH_NAME;
		// without it the cache key would begin with "null".
		updateCollect();
		InitData();
		addLoadView();
		loadLocal();
		if ("yes".equals(messg)) {
			LogUtils.i("bbbb：" + messg);
			trakingUtils.pushEvent("push_merchant", "push_merchant", Config.tid);
			TrackingNetwork tracing1 = new TrackingNetwork(this);
			tracing1.confirmmsgopen(Config.titlee, Config.tid);
			// TrackingUid keeps the user ID Base64-encoded; it is decoded to a string with the
			// platform charset for the device-open event.
			byte[] result2 = Base64.decode(tracing.getuserid(), Base64.DEFAULT);
			String res = new String(result2);
			trakingUtils.trackingpushopen(Config.tid, "merchant", TrackingUid.getCurrentDate());
			trakingUtils.trackingdeviceopen(res, "push_screen", "0", TrackingUid.getCurrentDate());
			tracing1.pushTracking1();
		}
	}

	@Override
	public void loadData() {
		super.loadData();
		// When a usable cache exists loadLocal has already rendered it, so nothing is requested;
		// an absent, blank or "No More" cache triggers a fresh request for the current mode.
		String result = memorycache
				.read(MEMARY_CATCH_NAME + storeModel.ID+"online");
		if (result == null || result.toString().trim().equals("") || result.toString().contains("No More")) {
			if (IS_TAG != null&& IS_TAG.equals("yes")) {
				SUB_ID = "tid";
				MEMARY_CATCH_NAME = "gettagpage";
				LogUtils.e("load_tag_data");
				load_tag_data();
	
			} else {
				SUB_ID = "merchantid";
				MEMARY_CATCH_NAME = "merchantpage";
				load_notice_data();
			}
		}
		
	}

	/**
	 * The result comes back to the main thread through PopstoreHandler and ends in loadComplete.
	 */
	public void load_notice_data() {
		PopstoreThead thead = new PopstoreThead();
		thead.start();

	}

	/**
	 * analysisData may later replace this title with the first coupon's StoreName for push
	 * launches.
	 */
	public void InitData() {

		merchant_name.setText("" + storeModel.Name);
		Merchant_name = storeModel.Name;
	}

	/**
	 * Tag-mode request for page 1, posting the tag ID under SUB_ID ("tid") together with the
	 * pending operating record stored as "action", which analysisData deletes once a response
	 * reports logstatus "success".
	 */
	public void load_tag_data() {
		Utils.getCurrentData();
		RequestParams params = new RequestParams();
		params.addBodyParameter("site", "csus");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid",Config.SID);
		params.addBodyParameter("table", "all");
		params.addBodyParameter("action", "gettagpage");
		params.addBodyParameter(SUB_ID, storeModel.ID);
		LogUtils.i("storeModel ID"+storeModel.ID);
		params.addBodyParameter("page", "1");
		String logStr = file.readOperatingRecord("action");
		params.addBodyParameter("log", logStr);
		LogUtils.i("uid:" + Config.UID);
		LogUtils.i("sid:" + Config.SID);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);
						popularstoredatabody_loading.setVisibility(View.GONE);
						LogUtils.e(responseInfo.result);
						// The fresh response replaces the cache before parsing, so the next
						// loadData finds it and sends no request.
						memorycache.write(responseInfo.result,
								MEMARY_CATCH_NAME + storeModel.ID + "online");
						lists = new ArrayList<Coupon>();
						analysisData(responseInfo.result, "local");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						ToastUtils.showToast(NewMerchant.this,"Please check your network.");
						// On failure the last cached response is shown instead, or the error view
						// when none is usable.
						String result = memorycache.read(MEMARY_CATCH_NAME + storeModel.ID + "online");
						LogUtils.e("result:"+result);
						if (result != null
								&& !result.toString().trim().equals("")
								&& !result.toString().contains("No More")) {
							analysisData(result, "local");
						} else {
							loadError();
						}
					}
				});

	}

	/**
	 * Finishes the merchant request: success caches and renders the text and resets
	 * Config.serchpage and Config.issave to "no", so the next PopstoreThead sends issave "no";
	 * failure falls back to the cached text or loadError.
	 */
	public void loadComplete(boolean succ, String msg) {

		if (succ) {
			popularstoredatabody_loading.setVisibility(View.GONE);
			LogUtils.e(msg);
			memorycache.write(msg, MEMARY_CATCH_NAME + storeModel.ID+"online");
			analysisData(msg, "local");
			Config.serchpage = "no";
			Config.issave = "no";
		} else {
			LogUtils.e("load error");
			String result = memorycache
					.read(MEMARY_CATCH_NAME + storeModel.ID+"online");
			LogUtils.e("result:"+result);
			if (result != null && !result.toString().trim().equals("")
					&& !result.toString().contains("No More")) {
				analysisData(result, "local");
				Config.serchpage = "no";
			} else {
				loadError();
			}
		}

	}

	@SuppressLint("NewApi")
	public void analysisData(String result, String type) {
		JSONArray array = null;
		String resultStr = "0";
		sharedpreferenceUtils = new SharedpreferenceUtils(this);
		// The raw text is saved before parsing, even when it turns out not to parse.
		sharedpreferenceUtils.save_merchant_data(this, result);
		
		try {
			JSONObject obj = new JSONObject(result);

			array = obj.getJSONArray("data");
			resultStr = obj.getString("result");
			// The value is discarded; reading it only makes a response without "thumb" throw here
			// and skip the remaining keys.
			obj.getString("thumb");
			String objs1 = obj.getString("lable");
			LogUtils.i("ttttttttt:"+objs1);
			 type_array = getType(objs1);
			String status = (String) obj.getString("logstatus");
			// Once the server confirms the log, the local "action" record that load_tag_data sent
			// is removed.
			if (status.equals("success")) {
				file.deleteFile("action");
			}
			topUrl = obj.getString("MerchantBanner");
			topLinkUrl = obj.getString("BannerUrl");
			LogUtils.i("topUrl:"+topUrl);
			LogUtils.i("topLinkUrl:"+topLinkUrl);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A result of "0" passes an empty type, so loadDataAnalysis shows the notify panel rather
		// than calling loadError.
		if (resultStr.equals("0")) {
			loadDataAnalysis("");
		} else {
			Gson gson = new Gson();
			merchant_list = gson.fromJson(array.toString(),
					new TypeToken<List<Coupon>>() {
					}.getType());
			if ("yes".equals(messg) && merchant_list != null && merchant_list.size() > 0) {
				merchant_name.setText("" + merchant_list.get(0).StoreName);
				Merchant_name = merchant_list.get(0).StoreName;
			}

			if (merchant_list != null && merchant_list.size() > 0) {
				tabs.setVisibility(View.VISIBLE);
				load_array(merchant_list);
				 
				 // Each page switch reports the store and the type_array entry at the selected
				 // index, then calls pushTracking; nothing is reported while Config.trackingmodel
				 // is null.
				 tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

						@Override
						public void onPageSelected(int arg0) {
							LogUtils.i("nnnn1"+Config.trackingmodel);
							if(Config.trackingmodel!=null){
							trakingUtils.pageEventAction2(Config.trackingmodel.store_store_tag, Merchant_name+"_"+storeModel.ID, type_array.get(arg0));
							
							LogUtils.i("nnnn2"+"store_"+storeModel.Name+"_"+storeModel.ID);
							TrackingNetwork tracing1 = new TrackingNetwork(
									NewMerchant.this);
							tracing1.pushTracking();}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
							
							
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {
							
							
						}
						 
					 });
			} else {
				// Every caller in this class passes "local", so an empty coupon list ends in
				// loadError.
				loadDataAnalysis(type);
			}

			popularstoredatabody_loading.setVisibility(View.GONE);
			trakingUtils.onLoad(Utils.cutDiffer(starttime_screen), "Store");
			trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, "store_"+storeModel.Name+"_"+storeModel.ID, Utils.cutDiffer(starttime_screen),"");

			}

	}

	
	/**
	 * An in-store type collects coupons whose tables equals it or is sale_instore or
	 * coupon_instore and always gets a page. A sale or coupon type collects coupons whose tables
	 * equals it or is any of coupon, sale, sale_instore or coupon_instore, and gets a page only
	 * when something matched. Other types get no page. Example: types [instore, coupon] with
	 * coupon tables [coupon, sale_instore] give an instore page holding the sale_instore coupon
	 * and a coupon page holding both.
	 */
	public void load_array(List<Coupon> lists) {
		List<ArrayList<Coupon>> list_array = new ArrayList<ArrayList<Coupon>>();
		tabls_array = new ArrayList<String>();

		for (int i = 0; i < type_array.size(); i++) {
			ArrayList<Coupon> sub_list = new ArrayList<Coupon>();
			String table = type_array.get(i);
			Log.e("yyyyyy:"+table+lists.size()); 
			if (table.equals("instore") || table.equals("sale_instore")||table.equals("coupon_instore")) {
					for (int j = 0; j < lists.size(); j++) {

						String tabes = lists.get(j).tables;
						Log.e("zzzz:"+tabes);
						// Each coupon's tables must be non-null, since the else branch calls
						// equals on it.
						if (table.equals(tabes)) {
							sub_list.add(lists.get(j));
						}else if(tabes.equals("sale_instore")||tabes.equals("coupon_instore")){
							sub_list.add(lists.get(j));	
						}

					}
					if(sub_list.size()>0){
						list_array.add(sub_list);
					}else{
						// an empty in-store tab still gets a page
						sub_list.add(null);
						list_array.add(sub_list);
					}
					tabls_array.add(table);
					LogUtils.e("^^^^^^^^^^^^^^"+sub_list);
			}

			// Not an else; a type in both groups would keep adding to the same sub_list, but
			// getType never emits sale_instore or coupon_instore, so for its output at most one
			// block runs.
			if (table.equals("sale") || table.equals("sale_instore")
					|| table.equals("coupon") || table.equals("coupon_instore")) {

					for (int j = 0; j < lists.size(); j++) {
						String tabes = lists.get(j).tables;
						Log.e("www:"+tabes);
						if (table.equals(tabes)) {
							sub_list.add(lists.get(j));
						}else if(tabes.equals("coupon")||tabes.equals("sale")||tabes.equals("sale_instore")||tabes.equals("coupon_instore")){
							sub_list.add(lists.get(j));
							}

					}


				// The tab name is added only together with its page, keeping tabls_array and
				// list_array the same length.
				if (sub_list.size() > 0) {
					Log.e("wwwwee:"+sub_list.size());
					list_array.add(sub_list);
					tabls_array.add(table);
				}

			}

		}
		LogUtils.e("<<<<<>>>>>>>>"+list_array);
		loadDataSucc(list_array);
	}

	

	/**
	 * "local" means no offers from a parsed response and shows the error view; any other type
	 * shows the ppl panel, whose button asks to be notified about this store.
	 */
	public void loadDataAnalysis(String type) {
		LogUtils.e("%%%%%%%%%%%%%%%"+type);
		if (type.equals("local")) {

			loadError();
		} else {
			ppl.setVisibility(View.VISIBLE);
			noty_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(Config.trackingmodel!=null){
					  trakingUtils.trackingEventAction(Config.trackingmodel.search_notify);}
					getnotify();

				}
			});
		}
	}

	/**
	 * Registers a "nocoupon" request keyed by the store name; the server's msg is shown as a
	 * toast, and request timing is reported on success and failure.
	 */
	public void getnotify() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "setrequire");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("key", storeModel.Name);
		params.addBodyParameter("userid", Config.USERID);
		params.addBodyParameter("type", "nocoupon");
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						trakingUtils.dataNetWorkLoad("setrequire", starttime+"",responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1","");
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Read only to require the key; a missing result throws and no toast
							// appears.
							obj.getString("result");
							String status2 = (String) obj.getString("msg");
							ToastUtils.showToast(NewMerchant.this, status2+"!");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("setrequire", starttime+"","", Utils.cutDiffer(starttime)+"", "0",msg);

					}
				});
	}

	@Override
	public String getPageName() {
		return "store";
	}

	/**
	 * Runs the blocking merchant request off the main thread and hands its text to
	 * PopstoreHandler, since views may only be touched on the main thread.
	 */
	class PopstoreThead extends Thread {

		public void run() {
			NetService net = new NetService();
			String issave;
			// Mirrors Config.issave, sending "no" for any value other than "yes".
			if (Config.issave.equals("yes")) {
				issave = "yes";
			} else {
				issave = "no";
			}
			LogUtils.e("000000"+settop);
			// The user ID comes from the "username" preferences and is empty when none is stored.
			SharedPreferences close = getActivity() .getSharedPreferences("username",Context.MODE_APPEND); 
			String userid=close.getString("userid", ""); 
			String result = net.notic_service(SUB_ID, storeModel.ID, "all",
					settop, "https://api.example/mobile/mobile_v18.php", issave, userid);

			System.out.println("发送POST请求出现异常！" + result);
			Config.hometagid = "";
			Message msg = new Message();
			msg.obj = result;
			PopstoreHandler.sendMessage(msg);

		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the literal text
	 * "error" marks a failed request and anything else is treated as response text.
	 */
	Handler PopstoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean load = true;
			String res = msg.obj.toString();
			if (res.equals("error")) {
				load = false;
			}
			loadComplete(load, res);
		}
	};

	/**
	 * Reached only through load_array after analysisData found coupons, so merchant_list has at
	 * least one entry and its first coupon supplies the phone number.
	 */
	public void loadDataSucc(List<ArrayList<Coupon>> ps) {

		list = new ArrayList<ArrayList<Coupon>>();
		list = ps;
		// Any seasonal value other than "yes", including null, counts as false.
		boolean isseasonal = (seasonal != null && seasonal.equals("yes")) ? true : false;
		viewpageradpter = new MerchantVIewpagerAdpter(this, list, "", viewpager,tabls_array, isseasonal, IS_TAG, topUrl,storeModel.ID,Merchant_name);
		viewpager.setAdapter(viewpageradpter);
		tabs.setViewPager(viewpager);
		if (merchant_list.size() > 0) {

			Coupon coupon = merchant_list.get(0);
			String phone_number = coupon.phonenumber;
			
			LogUtils.i("phone==========:"+phone_number);
			if(phone_number!=null&&!phone_number.equals("")){
				add_Phone_call(phone_number);
			}

		}

	}

	/**
	 * The number is displayed as given but dialled with dashes removed, e.g. "555-010-1234"
	 * becomes tel:5550101234; ACTION_CALL starts the call directly instead of opening the dialer.
	 */
	public void add_Phone_call(final String number) {
		final String call_number = number.replaceAll("-", "");
		phone_call_view.setVisibility(View.VISIBLE);
		phone_number.setText(number);
		take_phone_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if(Config.trackingmodel!=null){
				trakingUtils.pageEventAction2(Config.trackingmodel.store_store_call, Merchant_name+"_"+storeModel.ID, "no");}
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + call_number));
				startActivity(intent);
			}
		});
	}

	/**
	 * Matches each comma-separated label part by substring, so one part can yield several types:
	 * "sale_instore" adds instore then sale. Repeats are kept, and instore is never added when
	 * homepage is "yes". For "coupon,sale_instore" with homepage not "yes" the result is [coupon,
	 * instore, sale]; an empty label gives an empty list.
	 */
	public ArrayList<String> getType(String lable) {
		String[] str = lable.split(",");
		ArrayList<String> lists = new ArrayList<String>();
		for (String string : str) {
			if(string.contains("free_shipping")){
				lists.add("free_shipping");
			}
			if(!"yes".equals(homepage)){
			if (string.contains("instore")) {
				lists.add("instore");
			}
		}
			
			if (string.contains("sitewide")) {
				lists.add("sitewide");
				LogUtils.e(">>>>>vvvvv>>>>>>>"+lable);
			}
			if (string.contains("free_sample")) {
				lists.add("free_sample");
			}
			if (string.contains("free_gift")) {
				lists.add("free_gift");
			}
			if (string.contains("coupon")) {
				lists.add("coupon");
			}

			if (string.contains("sale")) {
				lists.add("sale");
			}

		}
		LogUtils.e(">>>>>>>>>>>>"+lable);
		LogUtils.e(">>>>>>>>>>>>"+lists);
		return lists;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void addLoadView() {
		// The base class builds the loading indicator inside popularstoredatabody_loading; its
		// text is then set to black.
		super.initView(popularstoredatabody_loading);
		loading.setTextColor(getResources().getColor(R.color.black));

	}

	/**
	 * Converts the current store to a favorites record and passes it to updateStore with the given
	 * icon.
	 */
	public void updateCollectList(ImageView like_btn) {

		CollectCategories collectCategories = StoreModel
				.changeModel(storeModel);
		updateStore(like_btn, collectCategories);

	}

	public void updateStore(ImageView like_btn,
			CollectCategories collectCategories) {
		  // CollectCategoriesControl decides whether to save or delete the record and updates the
		  // icon and the jifen_yext button.
		  CollectCategoriesControl collectCategoriesControl = new CollectCategoriesControl(this); collectCategoriesControl.saveOrDelete(collectCategories,
		  like_btn, Merchant_name, storeModel.ID,jifen_yext); 
    
	}

	/**
	 * Runs on every return to the screen, so each start for an unsaved store records one more
	 * visit.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		try {
			CollectCategories collectCategories = db.findById(
					CollectCategories.class, storeModel.ID);
			if (collectCategories != null) {
				add_collect_icon.setBackgroundResource(R.drawable.follow8);
			} else {

				listhh.add(storeModel.ID);
				// Writenum writes the list to a file and reads it back before the count is taken.
				Writenum();
				int pp = Collections.frequency(listhh, storeModel.ID);

				// offer to save the store on the third visit
				if (pp == 3) {
					// Only a count of exactly 3 prompts; the fourth and later visits do not ask
					// again.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(" Do you like "+Merchant_name+"? Add it to your favorites for easier access.");
					builder.setNegativeButton("Maybe Later",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if(Config.trackingmodel!=null){
									trakingUtils.pageEventAction2(Config.trackingmodel.autoSaveStore_no, Merchant_name+"_"+storeModel.ID, "no");}
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("Of course!",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if(Config.trackingmodel!=null){
									trakingUtils.pageEventAction2(Config.trackingmodel.autoSaveStore_yes, Merchant_name+"_"+storeModel.ID, "no");}
									// Accepting saves the store through the same path as tapping
									// the favorite icon.
									updateCollectList(add_collect_icon);
									dialog.dismiss();

								}
							});
					builder.create().show();

					
				}
				// Applied right after the dialog is shown, whatever the user chooses.
				add_collect_icon.setBackgroundResource(R.drawable.follow1);

			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	public void updateCollect() {
		// Stores opened from a banner get no favorite icon.
		if ("yes".equals(Config.isbanner)) {
			add_collect_icon.setVisibility(View.GONE);
		} else {

			final CollectCategories collectCategories = StoreModel
					.changeModel(storeModel);
			try {
				// For a store that is already saved, the record's outTime is set to the current
				// millisecond time and favorite to "false", then the record is read back only to
				// log it.
				CollectCategories cCategories = db.findById(
						CollectCategories.class, collectCategories.dealID);
				if (cCategories != null) {
					cCategories.outTime = new String(
							System.currentTimeMillis() + "").trim();
					cCategories.favorite = "false";
					db.update(cCategories);
					CollectCategories cCategori = db.findById(
							CollectCategories.class, collectCategories.dealID);
					LogUtils.e(cCategori.dealID + cCategori.outTime);

				}

			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate's loadLocal on first start, so the cache key prefix is already set.
		loadData();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.back:
			LogUtils.e("result:222"+"2");
			// Push launches open MainActivity instead of finishing, so the user lands in the app
			// rather than leaving it.
			if ("yes".equals(messg)) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			} else {
				LogUtils.e("result:111");
				this.finish();
			}
			break;
		case R.id.add_collect_icon:
			// Read-only users get a message instead of a change to their favorites.
			if ("ReadOnly".equals(Config.USERSTATUS)) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.user_readonly), 300).show();
			} else {

				updateCollectList(add_collect_icon);
			}
			break;

		default:
			break;
		}
	}

	public void WriteLoad() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Load", false);
		// commit writes synchronously and reports success.
		editor.commit();

	}

	/**
	 * Replaces listhh with the list stored in default preferences under Status_size and Status_0,
	 * Status_1, and so on; a missing entry becomes null.
	 */
	public static void loadArray(Context mContext) {
		SharedPreferences mSharedPreference1 = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		listhh.clear();
		int size = mSharedPreference1.getInt("Status_size", 0);

		for (int i = 0; i < size; i++) {
			listhh.add(mSharedPreference1.getString("Status_" + i, null));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats of a held key are ignored; the banner flags are reset so the next store screen
		// shows its favorite icon again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(Config.trackingmodel!=null){
			trakingUtils.pageEventAction2(Config.trackingmodel.store_store_back, Merchant_name+"_"+storeModel.ID, "no");}
			Config.bannername = "";
			Config.isbanner = "no";
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes listhh to a file in external storage and reads it straight back, creating the folder
	 * and file on first use.
	 */
	public void Writenum() {
		File file = null;
		ObjectOutputStream oos = null;
		FileOutputStream fos = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {

			file = new File(Environment.getExternalStorageDirectory().toString()
					+ File.separator + "Test" + File.separator + "data.dat");

			if (!file.getParentFile().exists()) {

				file.getParentFile().mkdirs();
			}

			if (!file.exists()) {

				file.createNewFile();
			}

			fos = new FileOutputStream(file.toString());
			oos = new ObjectOutputStream(fos);
			oos.writeObject(listhh);

			fis = new FileInputStream(file.toString());
			// Deserialization resolves only ArrayList and String; any other class in the stream
			// throws InvalidClassException.
			ois = new ObjectInputStream(fis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!ArrayList.class.getName().equals(name)
							&& !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in visit list");
					}
					return super.resolveClass(desc);
				}
			};
			// listhh changes only when the read completes; otherwise it keeps its in-memory
			// contents.
			listhh = (ArrayList<String>) ois.readObject();

		} catch (Exception e) {
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void loadLocal() {
		if (IS_TAG != null&& IS_TAG.equals("yes")) {
			SUB_ID = "tid";
			MEMARY_CATCH_NAME = "gettagpage";
			LogUtils.e("load_tag_data");
			String result = memorycache.read(MEMARY_CATCH_NAME + storeModel.ID+ "online");
			LogUtils.e("result:"+result);
			if (result != null && !result.toString().trim().equals("")&& !result.toString().contains("No More")) {

				analysisData(result, "local");
			} 

		} else {
			SUB_ID = "merchantid";
			MEMARY_CATCH_NAME = "merchantpage";
			String result = memorycache.read(MEMARY_CATCH_NAME + storeModel.ID+"online");
			LogUtils.e("result:"+result);
			if (result != null && !result.toString().trim().equals("")&& !result.toString().contains("No More")) {

				analysisData(result, "local");
				Config.serchpage = "no";
			}
		}
		
	}

}
