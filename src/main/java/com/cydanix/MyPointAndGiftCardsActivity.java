/*
 * Shows the signed-in user's point balance above a four-row menu, with the balance, pending points
 * and the exchange and check-in buttons placed in the list header. onCreate builds the header,
 * checks for a stored user id and attaches the adapter. Each onResume calls getBalance, which
 * posts a signed request and passes the parsed point details to showResutl; if the request fails,
 * it redraws from the file cache instead. Menu taps and the exchange button read the user id
 * again, then either open another activity or show the sign-in dialog. Static fields on Config
 * (gocheckin, loginback, checkin, USERSTATUS, mybalance) carry state between this screen and
 * others.
 */
package com.cydanix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.adapter.MypontgiftcardAdpter;
import com.cydanix.base.BaseActivity;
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

public class MyPointAndGiftCardsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	TextView show_balance,gift_card_point_pts,gift_card_pending; 
	Button gift_card_exchange,jifen_yext,checkin_button;
	/**
	 * Stays null until showResutl receives a non-empty list; until then the Points History row and
	 * the exchange button do nothing.
	 */
	List<PointdetailModel> mypoint;
	MypontgiftcardAdpter pointadAdpter;
	RelativeLayout nav_bar;
	TextView nav_title;
	public  ListView point_listview;
	private  MagicScrollView mScrollView;
	/**
	 * image_items and title_items are parallel arrays for the adapter: index i gives the icon and
	 * label of list position i+1, because the header takes position 0.
	 */
	int [] image_items=new int[]{
			R.drawable.points_detail_icon,R.drawable.giftcards_icon,
			R.drawable.getpoints_icon,R.drawable.tutorial2_icon};
	String[] title_items=new String[]{
			"Points History","My Gift Cards",
			"Earn Points","FAQs"};
	private PopupWindow popupWindow;
	private Boolean popupWindowopen=true;
	LayoutInflater inflaters;
	View header_view;
	/**
	 * While checkpoint is "0", openPopupwin skips the "+points" animation.
	 */
	String checkpoint="0",userId;
	/**
	 * Holds the raw pointdetail response under the key "pointdetail" so onFailure can redraw the
	 * last good result.
	 */
	FileCacheUtils memorycache=new FileCacheUtils();
    /**
     * Static, so it holds the visible window height from whichever instance last ran initView.
     */
    public static int mWinheight;
    // Scrolls the header's MagicScrollView once the balance has been shown
    private Handler mHandler = new Handler(){
    	// Every message triggers the same scroll, whatever its what value; showResutl posts one
    	// 100 ms after setting the header texts.
    	@Override
    	public void handleMessage(Message msg) {
    		MyPointAndGiftCardsActivity.this.mScrollView.sendScroll(1,0);
    	}
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mygiftcardandpoints);
		SysApplication.getInstance().addActivity(this);
		// Reports the page view to tracking under the page name "point".
		trakingUtils.pageChangeAndNetWorkLoad("0","0",Config.currentActivityName,getPageName(),0L,"");
		initView();
		// If no one is signed in, this shows the sign-in dialog, but setup below still runs and
		// the list appears behind it.
		checkLogin();
        // The header is added before setAdapter, as older Android versions require; it becomes
        // position 0 and shifts the menu rows to positions 1 to 4.
        point_listview.addHeaderView(header_view);  
		pointadAdpter  =new  MypontgiftcardAdpter(image_items,title_items,getActivity());
			point_listview.setAdapter(pointadAdpter);
			point_listview.setOnItemClickListener(this);
	}
	@Override
    public String getPageName(){
		return "point";	
	}
	public void initView() {
		point_listview=(ListView) findViewById(R.id.giftcard_listview);
		inflaters= LayoutInflater.from(getActivity());
		header_view=inflaters.inflate(R.layout.my_giftcard_header,null);
		gift_card_exchange=(Button) header_view.findViewById(R.id.change_card_button);
		show_balance=(TextView) header_view.findViewById(R.id.gift_card_point);
		gift_card_point_pts=(TextView) header_view.findViewById(R.id.gift_card_point_pts);
		gift_card_pending=(TextView) header_view.findViewById(R.id.gift_card_pending);
		checkin_button=(Button) header_view.findViewById(R.id.checkin_button);
		checkin_button.setOnClickListener(this);
		gift_card_exchange.setOnClickListener(this);
		Rect fram = new Rect();
		// Measures the visible area of the window at the moment initView runs, in pixels.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(fram);
		mWinheight = fram.height();
		Log.d("winHeight is ====>", "" + mWinheight);
		 mScrollView = (MagicScrollView) header_view.findViewById(R.id.magic_scroll);
	}
    public  void checkLogin() {
    	 // The user id comes from the "username" preferences and defaults to "" when absent, so an
    	 // empty string means no one is signed in.
    	 String userId=getActivity().getSharedPreferences("username",Context.MODE_APPEND).getString("userid","");
    	 if("".equals(userId) || userId==null){
    		 showAlertDialog();
    	 }
	}    
    public void showAlertDialog(){
    	Config.currentActivityName =getPageName();
    	AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
    	// The dialog cannot be cancelled, so the user must pick a button. "Not now" closes this
    	// activity; "Sign in" opens LoginActivity and keeps this one below it, and onResume checks
    	// the sign-in again on return.
    	builder.setCancelable(false);
    	builder.setTitle("Newbie Package");
    	builder.setMessage("First time sign in to get "+Config.loginvalue+" points");
    	builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
    	builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    Utils.startActivity(getActivity(), LoginActivity.class);
			    dialog.dismiss();
			}
		});
    	builder.create().show();
    	
    }
	@Override
	protected void onResume() {
		super.onResume();
		// A "yes" flag closes this screen and is reset to "no", so later visits are not closed
		// too.
		if("yes".equals(Config.gocheckin)){
			finish();
			Config.gocheckin="no";
		}else
		if(pointadAdpter !=null){
		 String userId=getActivity().getSharedPreferences("username",Context.MODE_APPEND).getString("userid","");
		 // Coming back from login with still no user id closes the screen; getBalance is still
		 // called in this branch after finish.
		 if("yes".equals(Config.loginback) && ("".equals(userId) || userId==null)){
			 finish();
			 Config.loginback="no";
		 }
		 getBalance();
		 checkNetwork();
		}
	}
	public void checkNetwork(){
	    boolean flag=isNetworkConnected();
	    // Only warns; callers go on with their request or navigation either way.
	    if(!flag){
	    	ToastUtils.showToast(this,"Please check your network.");
	    }
    
	}
	
	public void getBalance(){
		String userId=getActivity().getSharedPreferences("username",Context.MODE_APPEND).getString("userid","");
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "pointdetail");
		Nettokentime token=new Nettokentime();
		// Runs before Config.nowTime is read into the token below.
		token.getGMTTime();
		params.addBodyParameter("uid",Config.UID);
		params.addBodyParameter("os","android");
		params.addBodyParameter("userid",userId);
		params.addBodyParameter("sid",Config.SID);
		// request token: MD5 of action, salt and server time
		params.addBodyParameter("token",MD5Util.MD5("pointdetail"+"TOKEN_SALT_PLACEHOLDER"+Config.nowTime));
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.example/mobile/mobile_point_v2.php", params,new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.e("5555:"+responseInfo.result);
					try {
						JSONObject obj=new JSONObject(responseInfo.result);
						// A missing "result" or "userstatus" key throws JSONException into the
						// catch, which leaves Config.checkin unchanged.
						String status=obj.getString("result");
						Config.USERSTATUS=obj.getString("userstatus");
						// Any user status other than Active or ReadOnly shows the inactive-user
						// message, closes the screen and returns before the data is parsed.
						if(!"Active".equals(Config.USERSTATUS)&&!"ReadOnly".equals(Config.USERSTATUS)){
							Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.user_inactive), 300).show();
							finish();
							Config.checkin="no";
							return;
						}
						if(status.equals("success")){
							JSONArray array=obj.getJSONArray("data");
							// Only a successful response is cached, and the whole body is stored
							// before parsing, so onFailure can parse it the same way later.
							memorycache.write(responseInfo.result,"pointdetail");
							Gson gson =new Gson();
							List<PointdetailModel> ps=gson.fromJson(array.toString(), new TypeToken<List<PointdetailModel>>(){}.getType());
						    showResutl(ps);
						} else if(status.equals("fail")){
							 String userId=getActivity().getSharedPreferences("username",Context.MODE_APPEND).getString("userid","");
							 if(!"".equals(userId) && userId!=null){
							   Toast.makeText(getActivity(), obj.getString("msg"),100).show();
							 }
						}
						// Reached after both success and fail, but not after a JSON error.
						Config.checkin="no";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e(error.getExceptionCode()+":"+msg);
					Config.checkin="no";
					// fall back to the cached point details
					String message=memorycache.read("pointdetail");
					// A null or empty cache shows the maintenance text. Otherwise the cached body
					// is parsed like a fresh one; its userstatus is not checked again, and the
					// result key is read only so that its absence throws.
					if(message!=null && !message.equals("")){
						try {
							JSONObject obj=new JSONObject(message);
							obj.getString("result");
							JSONArray array=obj.getJSONArray("data");
							Gson gson =new Gson();
							List<PointdetailModel> ps=gson.fromJson(array.toString(), new TypeToken<List<PointdetailModel>>(){}.getType());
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
	public void showResutl(List<PointdetailModel> list){
		// The first element carries the totals. Example: Balance "120" and PendingPoint "30" set
		// the balance to "120" and the pending text to "( 30 pending )". With PendingPoint "0",
		// the pending view is still made visible but keeps its earlier text. PendingPoint must be
		// an integer string for Integer.valueOf. An empty list shows the maintenance text.
		if(list.size() > 0 ){
			mypoint=list;
			gift_card_pending.setVisibility(View.VISIBLE);
			gift_card_exchange.setVisibility(View.VISIBLE);
			show_balance.setText(list.get(0).Balance);
			Config.mybalance=list.get(0).Balance;
			if(Integer.valueOf(list.get(0).PendingPoint)>0)
			gift_card_pending.setText("( "+ list.get(0).PendingPoint +" pending )");
			gift_card_point_pts.setText("");
	        // Balance views are set first, so the delayed message scrolls after the new texts are
	        // in place.
	        mHandler.sendEmptyMessageDelayed(0,100L) ;
		}else{
			gift_card_pending.setVisibility(View.GONE);
			show_balance.setText("");
			gift_card_point_pts.setText("Under maintenance ...");
		}
	}
	@Override
	public void onBackBtnClick(View view) {
		finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Config.currentActivityName = getPageName();
        String userId=getActivity().getSharedPreferences("username",Context.MODE_APPEND).getString("userid","");
		switch (position) {
		case 1://Points History
			checkNetwork();
            if(Config.trackingmodel!=null)
			trakingUtils.trackingEventAction(Config.trackingmodel.me_points_details);
            LogUtils.e("====="+"sssss"+"====="+mypoint);
            // With no point details loaded, this row does nothing past the network check and the
            // tracking call.
            if(mypoint!=null){
              Bundle bundle=new Bundle();
            // Missing figures become "0". Example: Balance "", TotalRedeemed "40" and
            // TotalPointsEarned null give {"0","40","0"}, passed under the key "point".
            String []data=new String[3];
            String balance=mypoint.get(0).Balance;
            String redeemed=mypoint.get(0).TotalRedeemed;
            String earned=mypoint.get(0).TotalPointsEarned;
            if(balance!=null && !"".equals(balance)){
            data[0]=balance;
            }else{
            data[0]="0";
            }
            if(redeemed!=null&& !"".equals(redeemed)){
            data[1]=redeemed;
            }else{
            data[1]="0";
            }
            if(earned!=null && !"".equals(earned)){
            data[2]=earned;
            }else{
            data[2]="0";
            }
            bundle.putStringArray("point", data);
            if(!"".equals(userId)&&userId!=null){
            Utils.startActivity(this, ExchangeDetailActivity.class,bundle);
            // After starting the details screen, this resets Config.pointdetail and asks the list
            // to redraw its rows.
            Config.pointdetail="no";
            pointadAdpter.notifyDataSetInvalidated();
            }else{
            	showAlertDialog();
            }
        }
			break;
		case 2://My Gift Cards
			if(Config.trackingmodel!=null)
			trakingUtils.trackingEventAction(Config.trackingmodel.me_points_myGiftCards);
			if(!"".equals(userId)&&userId!=null){
		    Utils.startActivity(this, MygifcardActivity.class);
			}else{
				showAlertDialog();
			}
			break;
		case 3://Earn Points
			if(Config.trackingmodel!=null)
			trakingUtils.trackingEventAction(Config.trackingmodel.me_points_getPoints);
			if(!"".equals(userId)&&userId!=null){
			Utils.startActivity(this, GetPointsActivity.class);
			}else{
				showAlertDialog();
			}
			break;
		case 4:
			if(Config.trackingmodel!=null)
			trakingUtils.trackingEventAction(Config.trackingmodel.me_points_rules);
			if(!"".equals(userId)&&userId!=null){
			   Utils.startActivity(this, TutorialActivity.class);
			}else{
				showAlertDialog();	
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		Config.currentActivityName = getPageName();
		switch (view.getId()) {
		case R.id.change_card_button:
			checkNetwork();
			if(Config.trackingmodel!=null)
			trakingUtils.trackingEventAction(Config.trackingmodel.me_points_exchange);
			String userId=getActivity().getSharedPreferences("username",Context.MODE_APPEND).getString("userid","");
			if(!"".equals(userId)&&userId!=null){
					// A signed-in user whose point details have not loaded gets no response from
					// the button.
					if(mypoint!=null && mypoint.size()>0){
					  Utils.startActivity(this, ExchangePointActivity.class);
				    }
			}else{
				showAlertDialog();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Fetches the check-in config and sets the check-in button label from it. It reports the call
	 * to tracking with its start time and the elapsed time from Utils.cutDiffer. On success it
	 * sends the body length and "1"; on failure, an empty length, "0" and the error message.
	 */
	public void get_jifenConfig() {
		RequestParams params=new RequestParams();
		params.addBodyParameter("action", "point_getconfig");
		Nettokentime token=new Nettokentime();
		token.getGMTTime();
		String userId=getSharedPreferences("username",Context.MODE_APPEND).getString("userid","");
		params.addBodyParameter("userid",userId);
		params.addBodyParameter("sid",Config.SID);
		params.addBodyParameter("token",MD5Util.MD5("point_getconfig"+"TOKEN_SALT_PLACEHOLDER"+Config.nowTime));
		final long starttime=Utils.getCurrentData();
		HttpUtils http=new HttpUtils();
		LogUtils.e("======="+"point_getconfig"+"======"+userId);
		http.send(HttpRequest.HttpMethod.POST,"https://partner.example/mobile/mobile_point_v2.php", params,new RequestCallBack<String>() {
											@Override
											public void onSuccess(ResponseInfo<String> responseInfo) {
												trakingUtils.dataNetWorkLoad("point_getconfig",String.valueOf(starttime),
														String.valueOf(responseInfo.result.length()),String.valueOf(Utils.cutDiffer(starttime)),"1","");
												try {
													JSONObject obj = new JSONObject(responseInfo.result);
													String status = obj.getString("result");
													if ("success".equals(status)) {
														// Reads data.Checkin.Status: "done" shows "Checked
														// In", and any other value shows "Check In". A
														// missing key throws before the label changes.
														Config.CheckinStatus = obj.getJSONObject("data").getJSONObject("Checkin").getString("Status");
														if ("done".equals(Config.CheckinStatus)) {
															LogUtils.e("sssdddd");
															checkin_button.setText("Checked In");
														} else {
															LogUtils.e("ssdddd1");
															checkin_button.setText("Check In");
														}
													}
												} catch (JSONException e) {
												    e.printStackTrace();
												}
											}

											@Override
											public void onFailure(HttpException error, String msg) {
												trakingUtils.dataNetWorkLoad("point_getconfig",String.valueOf(starttime),
														"",String.valueOf(Utils.cutDiffer(starttime)),"0",msg);
											}
	    });
	}
	/**
	 * Saves checkinTimes to preferences and shows a full-screen popup. The day image is set for
	 * "1" through "5"; any other value leaves the layout's default image.
	 */
	private void openPopupwin(String checkinTimes) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.point_poplayout, null, true);
		ImageView point_img=(ImageView) menuView.findViewById(R.id.point_img);
		jifen_yext=(Button) menuView.findViewById(R.id.jifen_yext);
		SharedpreferenceUtils sharedpreferenceUtils=new SharedpreferenceUtils(MyPointAndGiftCardsActivity.this);
		sharedpreferenceUtils.savecheck_time(MyPointAndGiftCardsActivity.this, checkinTimes);
		// When checkpoint is not "0", shows "+checkpoint" with the first animation, then starts
		// the second one 1500 ms later on a Handler made on the calling thread.
		if(!"0".equals(checkpoint)){
			final Animation animation = AnimationUtils.loadAnimation(MyPointAndGiftCardsActivity.this, R.anim.alpha);  
			final Animation animation2 = AnimationUtils.loadAnimation(MyPointAndGiftCardsActivity.this, R.anim.alaphl);  
			jifen_yext.setVisibility(View.VISIBLE);
			jifen_yext.setText("+"+checkpoint);
			jifen_yext.startAnimation(animation);
			new Handler().postDelayed(new Runnable() {  
			    @Override  
			    public void run() {  
			    	jifen_yext.startAnimation(animation2);  
			    }  
			}, 1500L);
		}
		if("1".equals(checkinTimes))point_img.setImageResource(R.drawable.day1);
		if("2".equals(checkinTimes))point_img.setImageResource(R.drawable.day2);
		if("3".equals(checkinTimes))point_img.setImageResource(R.drawable.day3);
		if("4".equals(checkinTimes))point_img.setImageResource(R.drawable.day4);
		if("5".equals(checkinTimes))point_img.setImageResource(R.drawable.day5);
		TextView okbutton=(TextView) menuView.findViewById(R.id.okbutton);
		TextView deata_btn=(TextView) menuView.findViewById(R.id.deata_btn);
		// Opens the check-in details page in NoticeDetailsActivity; the popup stays open behind
		// it.
		deata_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("url","http://www.example/events/see_detail/check_in.html");
				Utils.startActivity(MyPointAndGiftCardsActivity.this, NoticeDetailsActivity.class,bundle);
				
			}
		});
		// The popup is focusable and gets a non-null background drawable, which older Android
		// versions need before touches outside it or the back key dismiss it.
		popupWindow = new PopupWindow(menuView,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The view with id sdsad serves only as the anchor that gives the popup its window;
		// Gravity.CENTER with zero offsets centres the popup.
		popupWindow.showAtLocation((View) MyPointAndGiftCardsActivity.this.findViewById(R.id.sdsad), Gravity.CENTER, 0, 0);		
	    okbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The isShowing check makes extra taps after dismissal do nothing.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
			    }
			}
	    });
		// Applies the outside-touch and focus settings to the popup already showing.
		popupWindow.update();
	}
}
