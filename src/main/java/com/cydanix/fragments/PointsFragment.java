/*
 * Shows the signed-in user's point balance in a list header above a four-row menu, and runs a
 * daily check-in. onCreateView builds the header, prompts sign-in when no user id is stored and
 * attaches the menu adapter. On each resume after that, it requests the balance and, for a
 * signed-in user, the check-in configuration. Every request goes to the same endpoint, tagged by
 * an action parameter and a token hashed from that action, a fixed string and Config.nowTime. Good
 * balance responses are cached to file and replayed when a later request fails. Static Config
 * fields, popupWindowopen and checkpoint carry state between the requests, the check-in button and
 * the popup.
 */
package com.cydanix.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.ExchangeDetailActivity;
import com.cydanix.ExchangePointActivity;
import com.cydanix.GetPointsActivity;
import com.cydanix.LoginActivity;
import com.cydanix.MygifcardActivity;
import com.cydanix.NoticeDetailsActivity;
import com.cydanix.R;
import com.cydanix.SysApplication;
import com.cydanix.TutorialActivity;
import com.cydanix.adapter.MypontgiftcardAdpter;
import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.model.PointdetailModel;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.widget.MagicScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsFragment  extends BaseFragment implements OnClickListener, OnItemClickListener, OnItemLongClickListener {
	/**
	 * Height of the visible window frame, measured in initView. Static, so all instances share the
	 * last measured value.
	 */
	public static int mWinheight;
	RelativeLayout nav_bar;
	TextView nav_title;
	Button gift_card_exchange;
	public ListView point_listview;
	View header_view;
	View view;
	LayoutInflater inflaters;
	/** Scrolling view inside the list header */
	private MagicScrollView mScrollView;
	TextView show_balance, gift_card_pending, gift_card_point_pts;
	/**
	 * Parallel to title_items: entry i of both arrays forms one menu row, shown at list position i
	 * + 1 because the header takes position 0.
	 */
	int[] image_items={R.drawable.points_detail_icon,R.drawable.giftcards_icon, R.drawable.getpoints_icon,R.drawable.tutorial2_icon};
	String[] title_items={"Points History","My Gift Cards","Earn Points","FAQs"};
	MypontgiftcardAdpter pointadAdpter;
	Button checkin_button2;
	Button jifen_yext; 
	String userId;
	/**
	 * File cache under the key "pointdetail". getBalance writes it only after a successful
	 * response and reads it back when the request fails.
	 */
	FileCacheUtils memorycache=new FileCacheUtils();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.mygiftcardandpoints, container, false);
		SysApplication.getInstance().addActivity(getActivity());
		// Start time of the screen; showResutl reports the time elapsed since this value.
		starttime_screen=Utils.getCurrentData();
		initView();
		checkLogin();
		// The header is added before setAdapter, as older Android versions require. It occupies
		// position 0, so the menu rows start at position 1.
		point_listview.addHeaderView(header_view);
		pointadAdpter=new MypontgiftcardAdpter(image_items, title_items, getActivity());
		point_listview.setAdapter(pointadAdpter);
		point_listview.setOnItemClickListener(this);
		return view;
	}
	public  void initView() {
		 
		point_listview=(ListView) view.findViewById(R.id.giftcard_listview);
		inflaters = LayoutInflater.from(getActivity());
		header_view = inflaters.inflate(R.layout.my_giftcard_header, null);
		gift_card_exchange = (Button) header_view.findViewById(R.id.change_card_button);
		show_balance=(TextView)header_view.findViewById(R.id.gift_card_point);
		gift_card_point_pts=(TextView)header_view.findViewById(R.id.gift_card_point_pts);
		gift_card_pending = (TextView) header_view.findViewById(R.id.gift_card_pending);
		gift_card_exchange.setOnClickListener(this);
		Rect fram = new Rect();
    	// The visible display frame excludes areas covered by system decorations such as the
    	// status bar.
    	getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(fram);
    	mWinheight = fram.height();
    	Log.d("winHeight is ====>",mWinheight+"");
    	 
		mScrollView =  (MagicScrollView)  header_view.findViewById(R.id.magic_scroll); 
	}
	
	public void checkLogin(){
		// A missing "userid" entry reads as the empty string, which this screen treats as signed
		// out.
		String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		if("".equals(userId)||userId==null){
			showAlertDialog();
		}
		
	}
	/**
	 * Non-cancelable, so the user must pick a button. "Not now" closes the host activity and "Sign
	 * in" opens LoginActivity.
	 */
	public void showAlertDialog(){
		// Records this page as the current one before any navigation leaves it.
		Config.currentActivityName = getPageName();
		AlertDialog.Builder builder=new  AlertDialog.Builder(getActivity());
    	builder.setCancelable(false); 
		builder.setTitle("Newbie Package");
		builder.setMessage("First time sign in to get "+Config.loginvalue+" points");
		builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 dialog.dismiss();
				 getActivity().finish();
			}
		});
		builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.startActivity(getActivity(), LoginActivity.class);
				
				 dialog.dismiss();
			}
		});
		Dialog dialog=builder.create();
		dialog.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		// A "yess" flag closes the screen. It is reset to "no" so the next resume loads normally.
		if("yess".equals(Config.gocheckin)){
			getActivity().finish();
			Config.gocheckin ="no";
		}else{
			
			// A non-null adapter means onCreateView has finished, so the header views exist.
			if(pointadAdpter !=null){
				
				String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
				// Coming back from login still without a user id closes the screen. loginback is
				// reset only in that case.
				if("yes".equals(Config.loginback)){
					if("".equals(userId)||userId==null){
						getActivity().finish();
						Config.loginback ="no";
						
					}
					
				}
				
				// The balance request is sent even when offline. Its failure path then falls back
				// to the cached response, while checkNetwork only shows a toast.
				getBalance();
				checkNetwork();
			}
			 
		}
		
		checkin_button2=(Button)header_view.findViewById(R.id.checkin_button);
		userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		Log.e("", "jjjj:"+userId);
		 // Only a signed-in user gets a click listener. Otherwise the button keeps whatever text
		 // and listener it already had.
		 if(!"".equals(userId)){
		    checkin_button2.setText("Check In");
		     
		    // Asynchronous: popupWindowopen is updated only when this response arrives, so a click
		    // before that uses the previous value.
		    get_jifenConfig();
		    checkin_button2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Config.currentActivityName = "me";
						SharedpreferenceUtils sharedpreferenceUtils=new SharedpreferenceUtils(getActivity());
						if(!sharedpreferenceUtils.getUserid().equals("")){
							if("Active".equals(Config.USERSTATUS)){
								// When the configuration says today's check-in is done, the popup
								// reopens with the check-in count saved earlier instead of posting
								// a new check-in.
								if(popupWindowopen){
									SharedpreferenceUtils sharedpreferenceUtilso=new SharedpreferenceUtils(getActivity());
									String checktim=sharedpreferenceUtilso.getsavecheck_time(getActivity());
									openPopupwin(checktim);
								}else{
									checkNetwork2();
								}
								
								Config.pointmenudetail="no";
								Config.checkin ="yes";
							}
							// A ReadOnly user gets a notice and no check-in.
							if("ReadOnly".equals(Config.USERSTATUS)){
								Toast.makeText(getActivity(), getResources().getString(R.string.user_readonly), 300).show();
							}
							
						}
					}
				});
		}
		 } 
	public void checkNetwork(){
		boolean flag = isNetworkConnected();
		if( ! flag ){
			ToastUtils.showToast(getActivity(), "Please check the internet connection.");
		}
	}
	/**
	 * Unlike checkNetwork, this one posts the check-in only when a network is available.
	 */
	public void checkNetwork2(){
		boolean flag = isNetworkConnected();
		if( ! flag ){
			ToastUtils.showToast(getActivity(), "Please check the internet connection.");
		}else{
			checkIN();
		}
	}
    @Override
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
    public long starttime_screen;
	public void getBalance(){
    	String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
    	RequestParams params=new RequestParams();  
    	params.addBodyParameter("action","pointdetail"); 

		Nettokentime nettokentime = new Nettokentime();
		nettokentime.getGMTTime();
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("os","android");
		params.addBodyParameter("userid",userId);
		// The token is the MD5 of the action name, a fixed string and Config.nowTime. The other
		// requests below build theirs the same way with their own action.
		params.addBodyParameter("token", MD5Util.MD5("pointdetail"+"YOUR_TOKEN_SALT"+Config.nowTime));
		
		// Start time of the request, used to report its duration to tracking in both callbacks.
		final long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils(); 
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.example/mobile/mobile_point_v2.php",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Tracking is reported before the detach check, so it is logged even when
						// the fragment has left its activity.
						trakingUtils.dataNetWorkLoad("pointdetail", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							String status=obj.getString("result");
							// "data" is read before the status is checked. A response without it
							// throws JSONException, which skips everything below, including the
							// cache write.
							JSONArray array =obj.getJSONArray("data");
							Config.USERSTATUS = obj.getString("userstatus");
						     // Any user status other than Active or ReadOnly shows a notice and
						     // closes the host activity.
						     if(!"Active".equals(Config.USERSTATUS)&&!"ReadOnly".equals(Config.USERSTATUS)){
						    	    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.user_inactive), 300).show();
									getActivity().finish(); 
							 }
							if(status.equals("success")){
								// Only successful responses are cached, so onFailure replays the
								// last good balance.
								memorycache.write(responseInfo.result, "pointdetail");
								Gson gson=new Gson();
								List<PointdetailModel> ps =gson.fromJson(array.toString(),
										new TypeToken<List<PointdetailModel>>() {}.getType());
								showResutl(ps);
							}else if(status.equals("fail")){
								String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
								if(!"".equals(userId)&&userId!=null){
									Toast.makeText(getActivity(), obj.getString("msg"), 100).show();
								}
							}
							 
							 Config.checkin ="no";
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("pointdetail", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);
						Config.checkin="no";
						// When the cache is empty, the header shows the maintenance text instead
						// of a balance.
						String message = memorycache.read("pointdetail");
						if(null!=message && ! message.equals("")){
							try {
								JSONObject obj=new JSONObject(message);
								// The value is discarded, but getString throws when "result" is
								// missing, so such a cache entry is skipped.
								obj.getString("result");
								JSONArray array =obj.getJSONArray("data");
								
								Gson gson=new Gson();
								List<PointdetailModel> ps =gson.fromJson(array.toString(),
										new TypeToken<List<PointdetailModel>>() {}.getType());
								showResutl(ps);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							gift_card_pending.setVisibility(View.GONE);
							show_balance.setText("");
							gift_card_point_pts.setText("Under maintenance ...");
						}
					}
				});
    	
    }
   
    List<PointdetailModel> mypoint;
    /**
     * The first element carries the summary. For example, Balance "120" and PendingPoint "25" show
     * "120" and "( 25 pending )". A PendingPoint of "0" leaves the pending text unchanged.
     * PendingPoint must be a decimal integer string, or Integer.valueOf throws
     * NumberFormatException.
     */
    public void showResutl(List<PointdetailModel> list) {
		if (list.size() > 0) {
			// Kept for onItemClick and onClick, which act only once this list is set.
			mypoint = list;
			gift_card_pending.setVisibility(View.VISIBLE);
			gift_card_exchange.setVisibility(View.VISIBLE);
			show_balance.setText(list.get(0).Balance);
			Config.mybalance=list.get(0).Balance;
			if(Integer.valueOf(list.get(0).PendingPoint)>0){
				gift_card_pending.setText("( "+list.get(0).PendingPoint+" pending )");
			}
			gift_card_point_pts.setText("");
			// After 100 ms, MHandler calls sendScroll on the header's MagicScrollView.
			mHandler.sendEmptyMessageDelayed(0, 100);
		} else {
			gift_card_pending.setVisibility(View.GONE);
			show_balance.setText("");
			gift_card_point_pts.setText("Under maintenance ...");
		}
		// Load time is reported for both the filled and the empty list.
		trakingUtils.onLoad(Utils.cutDiffer(starttime_screen), "points"); 
		trakingUtils.pageChangeAndNetWorkLoad("0", "0",Config.currentActivityName, "points", Utils.cutDiffer(starttime_screen), "");
	}
    public void onBackBtnClick(View view){
    	getActivity().finish();
    }
	/**
	 * Position 0 is the header. Positions 1 to 4 are Points History, My Gift Cards, Earn Points
	 * and FAQs. Rows 2 to 4 need only a signed-in user, while row 1 also needs the balance to be
	 * loaded.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Config.currentActivityName = getPageName();
		String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		switch (position) {
		case 1:
			checkNetwork();
			if (Config.trackingmodel != null) {
				trakingUtils.trackingEventAction(Config.trackingmodel.me_points_details);
			}
			LogUtils.e("=====sssss====="+mypoint);
			// Before the balance has loaded, mypoint is null and a tap on Points History does
			// nothing.
			if (mypoint != null) {
				Bundle bundle = new Bundle();
				// Holds balance, total redeemed and total earned, in that order. Null or empty
				// values become "0", so Balance "120" with an empty TotalRedeemed gives {"120",
				// "0", earned}.
				String[] data = new String[3];
				String balance = mypoint.get(0).Balance;
				String redeemed = mypoint.get(0).TotalRedeemed;
				String earned = mypoint.get(0).TotalPointsEarned;

				if(null!=balance && ! "".equals(balance)){
					data[0] = balance;
				} else {
					data[0] = "0";
				}

				if(null!=redeemed && ! "".equals(redeemed)){
					data[1] = redeemed;
				} else {
					data[1] = "0";
				}

				if(null!=earned && ! "".equals(earned)){
					data[2] = earned;
				} else {
					data[2] = "0";
				}
				bundle.putStringArray("point", data);
				// The sign-in check runs only after a balance has loaded.
				if(!"".equals(userId)&&userId!=null){
					Utils.startActivity(getActivity(),
							ExchangeDetailActivity.class, bundle);
					Config.pointdetail="no";
					pointadAdpter.notifyDataSetInvalidated();
				}else{
					showAlertDialog();
				}
			}
			break;
			case 2:
				if (Config.trackingmodel != null) {
					trakingUtils.trackingEventAction(Config.trackingmodel.me_points_myGiftCards);
				}
				if(!"".equals(userId)&&userId!=null){
					Utils.startActivity(getActivity(),
							MygifcardActivity.class);
				}else{
					showAlertDialog();
				}
				break;
			case 3:
				if (Config.trackingmodel != null) {
					trakingUtils.trackingEventAction(Config.trackingmodel.me_points_getPoints);
				}
				if(!"".equals(userId)&&userId!=null){
					Utils.startActivity(getActivity(),
							GetPointsActivity.class);
				}else{
					showAlertDialog();
				}
				break;
			case 4:
				if (Config.trackingmodel != null) {
					trakingUtils.trackingEventAction(Config.trackingmodel.me_points_rules);
				}
				if(!"".equals(userId)&&userId!=null){
					Utils.startActivity(getActivity(),
							TutorialActivity.class);
				}else{
					showAlertDialog();
				}
				break;
		default:
			break;
		}
	}

	/**
	 * Returning false leaves the long click unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}
	/**
	 * The exchange button opens ExchangePointActivity only for a signed-in user with a non-empty
	 * balance list. A signed-out user gets the sign-in dialog.
	 */
	@Override
	public void onClick(View v) {
		Config.currentActivityName = getPageName();
		switch (v.getId()) {
		case R.id.change_card_button:
			checkNetwork();
			if (Config.trackingmodel != null) {
				trakingUtils.trackingEventAction(Config.trackingmodel.me_points_exchange);
			}
			String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
			if(!"".equals(userId)&&userId!=null){
				if (mypoint != null && mypoint.size() > 0) {
					
					Utils.startActivity(getActivity(),ExchangePointActivity.class);
				}
			}else{
				showAlertDialog();
			}
				
			break;
		default:
			break;
		}
	}
	@Override
	public String getPageName() {
		// Copied into Config.currentActivityName before navigation.
		return "point";
	}

	@Override
	public void addLoadView() {
		
	}

	@Override
	public void loadLocal() {
	}
	
	/**
	 * Fetches the check-in configuration and reads data.Checkin.Status. "done" marks the button
	 * Checked In and sets popupWindowopen; any other status resets both. On failure, only tracking
	 * runs, so the button and popupWindowopen keep their previous state.
	 */
	public void get_jifenConfig(){
		RequestParams params=new RequestParams();  
    	params.addBodyParameter("action","point_getconfig"); 

		Nettokentime nettokentime = new Nettokentime();
		nettokentime.getGMTTime();
		String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
			params.addBodyParameter("userid",userId);
		params.addBodyParameter("sid",Config.SID);
		params.addBodyParameter("token", MD5Util.MD5("point_getconfig"+"YOUR_TOKEN_SALT"+Config.nowTime));
		
		final long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils(); 
		LogUtils.e("=======point_getconfig======"+userId);
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.example/mobile/mobile_point_v2.php",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						trakingUtils.dataNetWorkLoad("point_getconfig", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							String status=obj.getString("result");
							if("success".equals(status)){
								JSONObject data=obj.getJSONObject("data");
								JSONObject  checkin=data.getJSONObject("Checkin");
								Config.CheckinStatus =checkin.getString("Status");
								// This state decides whether the next tap reopens the popup or
								// posts a new check-in.
								if("done".equals(Config.CheckinStatus)){
									
									LogUtils.e("sssdddd");
									checkin_button2.setText("Checked In");checkin_button2.setTextColor(Color.parseColor("#b3dd99"));checkin_button2.setAlpha(250);
									popupWindowopen =true;
								
								}else{
									LogUtils.e("ssdddd1");
									checkin_button2.setText("Check In");
									popupWindowopen =false;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("point_getconfig", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);
					}
				});
	}
	private PopupWindow popupWindow;
	/**
	 * Static, so every instance of this fragment shares the check-in state.
	 */
	public static Boolean popupWindowopen=false;
	/**
	 * Points from the last check-in response, as text. "0" means there is no "+N" animation to
	 * play.
	 */
	String checkpoint="0";
	/**
	 * Saves checkinTimes so a later tap can reopen the popup with the same image. Values "1" to
	 * "5" select the day1 to day5 images; any other value keeps the layout's image.
	 */
	private void openPopupwin(String checkinTimes){
    
    	FragmentActivity activity = getActivity();
    
		LayoutInflater inflater=(LayoutInflater)
				activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView=(ViewGroup)inflater.inflate(R.layout.point_poplayout, null, true);
		ImageView point_img= (ImageView)menuView.findViewById(R.id.point_img);
		
		jifen_yext =(Button)menuView.findViewById(R.id.jifen_yext);
		SharedpreferenceUtils sharedpreferenceUtils=new SharedpreferenceUtils(getActivity());
		sharedpreferenceUtils.savecheck_time(getActivity(), checkinTimes);
		// With points earned, "+N" is shown with one animation, and the second animation starts
		// 1500 ms later.
		if(!"0".equals(checkpoint)){
			final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
			 final   Animation   animation2   =   AnimationUtils.loadAnimation(getActivity(),   R.anim.alaphl);
			jifen_yext.setVisibility(View.VISIBLE);
			jifen_yext.setText("+"+checkpoint);
		    jifen_yext.startAnimation(animation); 
		    new   Handler().postDelayed(new   Runnable()   {    
		        public   void   run()   {    
		         
		        	jifen_yext.startAnimation(animation2); 
		        }    
		    },1500);
		    // Calling onResume directly reloads the balance and the configuration. The
		    // configuration reply then sets popupWindowopen, so the next tap reopens this popup.
		    onResume();
		}
		if("1".equals(checkinTimes)){
			point_img.setImageResource(R.drawable.day1);
		}if("2".equals(checkinTimes)){
			point_img.setImageResource(R.drawable.day2);
		}if("3".equals(checkinTimes)){
			point_img.setImageResource(R.drawable.day3);
		}if("4".equals(checkinTimes)){
			point_img.setImageResource(R.drawable.day4);
		}if("5".equals(checkinTimes)){
			point_img.setImageResource(R.drawable.day5);
		}
		TextView okbutton=(TextView)menuView.findViewById(R.id.okbutton);
		TextView deata_btn=(TextView)menuView.findViewById(R.id.deata_btn);
		deata_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle  bundle = new Bundle();

				bundle.putString("url", "http://events.example/events/see_detail/check_in.html");

				Utils.startActivity(getActivity(),NoticeDetailsActivity.class,bundle);
			}
		});
		
		// Full screen and focusable, so it receives key and touch input while shown.
		popupWindow=  new PopupWindow(menuView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// On older Android versions, a PopupWindow closes on an outside touch or Back only when a
		// background drawable is set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shown centered, anchored to the activity's sdsad view.
		popupWindow.showAtLocation((View) getActivity().findViewById(R.id.sdsad), Gravity.CENTER, 0, 0);
	 
		okbutton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Closes the popup only when it is still showing.
				 if (popupWindow.isShowing()) {
						popupWindow.dismiss(); // 关闭
					}
			}
		});
		
		popupWindow.update();
	}
	/**
	 * Posts the daily check-in. An inactive or unknown user status logs the user out instead of
	 * closing the screen. "success" goes to showResult. "fail" marks the button Checked In and
	 * resets checkpoint to "0".
	 */
	public void checkIN(){
		 if(Config.trackingmodel!=null){
		      trakingUtils.trackingEventAction(Config.trackingmodel.me_checkIn);
		     }
		final String userId=getActivity().getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
		RequestParams       params=new RequestParams();  
		params.addBodyParameter("action","dailycheckin"); 
		Nettokentime nettokentime = new Nettokentime();
		nettokentime.getGMTTime();
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid",Config.SID);
		params.addBodyParameter("os","android");
		params.addBodyParameter("userid",userId);
		params.addBodyParameter("token", MD5Util.MD5("dailycheckin"+"YOUR_TOKEN_SALT"+Config.nowTime));
		
		LogUtils.e("666:"+Config.UID+ userId);
		final long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils(); 				
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.example/mobile/mobile_point_v2.php",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						trakingUtils.dataNetWorkLoad("dailycheckin", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
						// A detached fragment skips all work on the response.
						if (getActivity() == null) {
							return;
						}
						try {
							JSONObject obj=new JSONObject(responseInfo.result);
							String status=obj.getString("result");
							JSONArray array =obj.getJSONArray("data");
							Config.USERSTATUS = obj.getString("userstatus");
						     if(!"Active".equals(Config.USERSTATUS)&&!"ReadOnly".equals(Config.USERSTATUS)){
						    	    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.user_inactive), 300).show();
									SharedpreferenceUtils sharedpreferenceUtils=new SharedpreferenceUtils(getActivity());
									sharedpreferenceUtils.exitLogin();
							 }else{
							if(status.equals("success")){
								Gson gson=new Gson();
								List<PointdetailModel> ps =gson.fromJson(array.toString(),
										new TypeToken<List<PointdetailModel>>() {}.getType());
								 showResult(ps);
							}else if(status.equals("fail")){
								checkin_button2.setTextColor(getActivity().getResources().getColor(R.color.chenddhui));checkin_button2.setText("Checked In");
								if(!"".equals(userId)&&userId!=null){
									Toast.makeText(getActivity(), obj.getString("msg"), 100).show();
								}
								// Keeps a later popup from showing a stale "+N".
								checkpoint="0";
							}
							 
							 Config.checkin ="no";
							 }
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("dailycheckin", starttime+"", "", Utils.cutDiffer(starttime)+"", "0", msg);
					}
				});
	}
	/**
	 * Separate from showResutl: it reads CheckinPoint and CheckinTimes from the first element. For
	 * example, "10" and "3" open the popup with "+10" and the day3 image. Any value of 0 or more
	 * opens the popup, and a negative value only marks the button. A non-numeric CheckinPoint
	 * makes Integer.valueOf throw.
	 */
	public void showResult(List<PointdetailModel> list) {
		if (list.size() > 0) {			
			checkpoint=list.get(0).CheckinPoint;
		     if(Integer.valueOf(checkpoint)>-1){
		        checkin_button2.setText("Checked In");
		        checkin_button2.setTextColor(getActivity().getResources().getColor(R.color.chenddhui));
				openPopupwin(list.get(0).CheckinTimes);
			 }else{
				 checkin_button2.setText("Checked In");
				 checkin_button2.setTextColor(getActivity().getResources().getColor(R.color.chenddhui));
			 }		
			
		} else {
			// An empty list leaves the user able to check in again.
			checkin_button2.setText("Check In");
		} 
	}
	
	  // Scrolls the header view once the balance has been shown
	  private class  MHandler  extends  Handler  {    
	        /**
	         * Ignores the message contents, so any message sent to mHandler triggers the same
	         * call.
	         */
	        public  void  handleMessage(Message msg) {    
	             mScrollView.sendScroll(1, 0);
	         }    
	    } 
	    /**
	     * A no-argument Handler binds to the looper of the thread that constructs this fragment.
	     */
	    private  Handler  mHandler =  new  MHandler(); 
}
