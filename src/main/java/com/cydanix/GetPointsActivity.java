/*
 * Shows the list of tasks that earn points and runs the daily check-in. onResume calls loadData,
 * which starts MyThread2 to post a tasklist request; on success the list is cleared and the
 * response goes to show_trending_data, which caches it, parses it with Gson and rebinds the
 * adapter, and on failure the cached copy is shown instead. Tapping a task whose status is "no"
 * either runs the check-in request through checkNetwork and checkIN, opens CategoryList, or sets
 * Config.gocheckin and closes the screen. A check-in response goes to showResult, which animates
 * the earned points and then reloads the list. Trending_Coupons is the shared state: the load path
 * fills it and onItemClick reads it by position.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cydanix.adapter.GetPointsAdapter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.GetPointsModel;
import com.cydanix.model.PointdetailModel;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the tasks that earn points
 */
public class GetPointsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    
    ListView Tredngin_listview;
    public GetPointsAdapter adpter;
    public String key;
    /**
     * Bound by ViewUtils.inject in onCreate; it stays hidden until a check-in earns points.
     */
    @ViewInject(R.id.jifen_yext)
    Button jifen_yext;
    /**
     * Holds the last successful task list response under the key getpoint; it is read back when
     * the request fails.
     */
    FileCacheUtils memorycache = new FileCacheUtils();
    public static ArrayList coll;
    Button instore_btn, online_btn;
    SharedpreferenceUtils sharedpreferenceUtils;
    LinearLayout popularstoredatabody_loading; 
    /**
     * Backs the adapter. show_trending_data appends to it, so every caller clears it first to
     * avoid duplicate rows.
     */
    public ArrayList<GetPointsModel> Trending_Coupons = new ArrayList<GetPointsModel>();
    /**
     * Length in bytes of the cached response in UTF-8, not in characters; for example "é" counts
     * as two bytes.
     */
    String DataSize;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideTitle(this);
        setContentView(R.layout.getpoints_activity);
        // Injection runs after setContentView so the annotated button can be found in the inflated
        // layout.
        ViewUtils.inject(this);
        popularstoredatabody_loading = (LinearLayout) this.findViewById(R.id.popularstoredatabody_loading);
        Tredngin_listview = (ListView) findViewById(R.id.trending_hot_listview);
        // Logs a page change from the page named in Config.currentActivityName to this page.
        trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(), 0L,"");
        sharedpreferenceUtils=new SharedpreferenceUtils(GetPointsActivity.this);
        // addLoadView uses popularstoredatabody_loading, so it has to run after the view lookups
        // above.
        addLoadView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the task list whenever the screen comes back to the front,
        // for example after returning from CategoryList.
        loadData();
    }
    @Override
    public void loadData() {
        super.loadData();
        Nettokentime time=new Nettokentime();
        time.getGMTTime();
        MyThread2 myThread = new MyThread2();
        // The request is started from a new thread; the loading view is shown right away and
        // hidden by show_trending_data only on a success response.
        myThread.start();
        popularstoredatabody_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the task list response and shows its entries
     * @param result
     */
    public void show_trending_data(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String results = jsonObject.getString("result");
            // data is read before result is checked, so a response without a data array goes to
            // loadError whatever its result says.
            JSONArray datajs = jsonObject.getJSONArray("data");
            // Only a success response is cached and listed; any other result leaves the loading
            // view visible and the list empty.
            if (results.equals("success")) {
                String adta = new StringBuilder(String.valueOf(result)).toString();
                memorycache.write(adta, "getpoint");
                try {
                    byte[] buffer = adta.getBytes("UTF-8");
                    DataSize = String.valueOf(buffer.length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Gson gson = new Gson();
                List<GetPointsModel> userList = gson.fromJson(datajs.toString(),
                        new TypeToken<List<GetPointsModel>>() {}.getType());
                for (GetPointsModel model : userList) {
                    Trending_Coupons.add(model);
                }
                show_adpter();
                popularstoredatabody_loading.setVisibility(View.GONE);
            } else {
                popularstoredatabody_loading.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loadError();
        }
    }

    public void show_adpter() {
        // A new adapter is built over the shared list on each load instead of refreshing the
        // existing one.
        adpter = new GetPointsAdapter(getActivity(), Trending_Coupons, "getpoint");
        Tredngin_listview.setAdapter(adpter);
        Tredngin_listview.setOnItemClickListener(this);
    }
    
    @Override
    public void onBackBtnClick(View view) {
        // Records this page as the last one, so the next page-change log names it as the source.
        Config.currentActivityName = getPageName();
        finish();
    }
    
    @Override
    @SuppressLint("ResourceAsColor")
    public void addLoadView() {
        super.initView(popularstoredatabody_loading);
        loading.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void loadLocal() {
    }
    @Override
    public String getPageName() {
        return "getPoints";
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards taps that arrive before any task has loaded.
        if (Trending_Coupons == null || Trending_Coupons.size() <= 0) {
            return;
        }
         String status = Trending_Coupons.get(position).status;
         String task = Trending_Coupons.get(position).task;
        // Only tasks with status "no" react; a tap on any other status does nothing.
        if ("no".equals(status)) {
            if ("Checkin".equals(task)) {
                if (Config.trackingmodel != null) {
                    trakingUtils.trackingEventAction(Config.trackingmodel.me_points_getPoints_checkIn);
                }
                SharedpreferenceUtils sharedpreferenceUtils=new SharedpreferenceUtils(GetPointsActivity.this);
                // Check-in needs a logged-in user; with an empty stored userid the tap only sends
                // the tracking event.
                if(!sharedpreferenceUtils.getUserid().equals("")){
                // Active users get the check-in request and ReadOnly users get a message; any
                // other status does nothing here. Config.checkin is set after the request has only
                // been started, and its callback later sets it back to "no".
                if("Active".equals(Config.USERSTATUS)){
                    checkNetwork();
                    Config.pointmenudetail="no";
                    Config.checkin="yes";
                }
                if("ReadOnly".equals(Config.USERSTATUS)){
                    Toast.makeText(GetPointsActivity.this, getResources().getString(R.string.user_readonly), 300).show();
                }
                }
            } else if ("SaveStore".equals(task)) {
                if (Config.trackingmodel != null){
                    trakingUtils.trackingEventAction(Config.trackingmodel.me_points_getPoints_favStore);
                }
                Intent intent = new Intent(getActivity(), CategoryList.class);
                // CategoryList receives a two-element array: a list key and the heading to show.
                String data[] = {"popularstores", "Our Most Popular Stores"};
                intent.putExtra("data", data);
                startActivity(intent);
            }else if("ScreenSnapshot".equals(task)){
                if (Config.trackingmodel != null){
                    trakingUtils.trackingEventAction(Config.trackingmodel.me_points_getPoints_shop);
                }
                // Sets Config.gocheckin and closes this screen; no request is made for this task.
                Config.gocheckin="yess";
                finish();
            }
        }
    }
    
    
    /**
     * Check network check_in
     * 
     */
    public void checkNetwork() {
        // Connectivity is checked first, so an offline tap shows a toast instead of sending the
        // request.
        boolean networkConnected = isNetworkConnected();
        if (!networkConnected) {
            ToastUtils.showToast(GetPointsActivity.this, "Please check your network." );
        } else {
       checkIN();
        
        }
    }
    
    /**
     * user check_in
     * 
     */
    public   void checkIN(){
        if (Config.trackingmodel != null) {
            trakingUtils.trackingEventAction(Config.trackingmodel.me_checkIn);
        }
        SharedPreferences sp = getSharedPreferences("username", MODE_APPEND);
        final String userId = sp.getString("userid", "");
        
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "checkin");
        //get Nettokentime
        Nettokentime time = new Nettokentime();
        time.getGMTTime();
        params.addBodyParameter("uid", Config.UID);
        params.addBodyParameter("sid",Config.SID);
        params.addBodyParameter("os","android");
        params.addBodyParameter("userid", userId);
        // The token is the MD5 of "checkinMBG" joined with Config.nowTime, read right after
        // getGMTTime runs; the tasklist request builds its token the same way with its own action
        // name.
        params.addBodyParameter("token", MD5Util.MD5("checkinMBG" + Config.nowTime));
       final long starttime=Utils.getCurrentData();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,"https://api.example/mobile/mobile_point_v2.php",
                params,
                new RequestCallBack<String>() {
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        
                        trakingUtils.dataNetWorkLoad("checkin", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String result = jsonObject.getString("result");
                            JSONArray datajs = jsonObject.getJSONArray("data");
                            // userstatus is stored before it is checked, so later taps in
                            // onItemClick see the latest status.
                            Config.USERSTATUS= jsonObject.getString("userstatus");
                            // Active or ReadOnly carry on to the result; any other status shows
                            // the inactive message and logs the user out through exitLogin.
                            if("Active".equals(Config.USERSTATUS)||"ReadOnly".equals(Config.USERSTATUS)){
                                if (result.equals("success")) {
                                    Gson gson = new Gson();
                                    List<PointdetailModel> Relateuser = gson.fromJson(datajs.toString(),new TypeToken<List<PointdetailModel>>() {}.getType());
                                    showResult(Relateuser);
                                } else if (result.equals("fail")) {
                                    onResume();
                                    if(!"".equals(userId)&&userId!=null){
                                        Toast.makeText(GetPointsActivity.this,jsonObject.getString("msg"), 100).show();
                                    }
                                }
                                // Config.checkin goes back to "no" after any Active or ReadOnly
                                // response, whether or not the check-in succeeded.
                                Config.checkin="no";
                            }else{
                                Toast.makeText(GetPointsActivity.this,getResources().getString(R.string.user_inactive), 300).show();
                                SharedpreferenceUtils sharedpreferenceUtils=new SharedpreferenceUtils(GetPointsActivity.this);
                                sharedpreferenceUtils.exitLogin();
                            }
                         
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {

                        trakingUtils.dataNetWorkLoad("checkin", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);
                    }
                });
        
    }
    
    
    /**
     *  success animation
     * @param list
     */
    public void showResult(List<PointdetailModel> list){
        // Only the first entry's CheckinPoint is used, parsed as an integer. Example: "5" shows
        // "+5" with the alpha animation, then after 1500 ms the second animation starts and the
        // list reloads; "0" or an empty list reloads at once.
        if(list.size()>0){
           String point=list.get(0).CheckinPoint;
           if(Integer.valueOf(point)>0){
               final Animation animation =AnimationUtils.loadAnimation(GetPointsActivity.this,R.anim.alpha);
               final Animation animationStr =AnimationUtils.loadAnimation(GetPointsActivity.this,R.anim.alaphl);
               jifen_yext.setVisibility(View.VISIBLE);
               jifen_yext.setText("+"+list.get(0).CheckinPoint);
               jifen_yext.startAnimation(animation);
               Handler handler = new Handler();
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       jifen_yext.startAnimation(animationStr);
                       onResume();
                    }
                }, 1500L); 
           }else{
               onResume();
           }
        }else{
            onResume();
        }
    }

    
    
    /**
     * Builds and sends the tasklist request with the stored userid; all handling of the response
     * happens in the callback.
     */
    public class MyThread2 extends Thread {
        @Override
        @SuppressLint("SimpleDateFormat")
        public void run() {
            SharedPreferences sp = getSharedPreferences("username", MODE_APPEND);
            final String userId = sp.getString("userid", "");
            Nettokentime time = new Nettokentime();
            time.getGMTTime();
            LogUtils.e("444:" + Config.nowTime);
            
            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "tasklist");
            params.addBodyParameter("uid", Config.UID);
            params.addBodyParameter("userid", userId);
            params.addBodyParameter("sid",Config.SID);
            params.addBodyParameter("os","android");
            // The token is the MD5 of "tasklistMBG" joined with Config.nowTime, read right after
            // getGMTTime runs.
            params.addBodyParameter("token", MD5Util.MD5("tasklistMBG" + Config.nowTime));
           final long starttime=Utils.getCurrentData();
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,"https://api.example/mobile/mobile_point_v2.php",
                    params,
                    new RequestCallBack<String>() {
                        
                        @Override
                        public void onStart() {
                           
                        }
                        
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                     
                        }

                        
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            
                            trakingUtils.dataNetWorkLoad("tasklist", starttime+"", responseInfo.result.length()+"", Utils.cutDiffer(starttime)+"", "1", "");
                            
                            // The list is cleared before parsing because show_trending_data
                            // appends to it.
                            Trending_Coupons.clear();
                            show_trending_data(responseInfo.result);
                        }
                        
                        @Override
                        public void onFailure(HttpException error, String msg) {
                           
                            trakingUtils.dataNetWorkLoad("tasklist", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);
                            
                            // fall back to the cached task list
                            String data = memorycache.read("getpoint");
                            // When the request fails, the last successful response cached under
                            // getpoint is shown instead; with no cache the error view appears, and
                            // the network toast shows in both cases.
                            if (data != null && !data.equals("")) {
                                Trending_Coupons.clear();
                                show_trending_data(data);
                            } else {
                                loadError();
                            }
                            ToastUtils.showToast(GetPointsActivity.this.getActivity(), "Please check your network.");
                        }
                    });
        }
    };
    
    

}
