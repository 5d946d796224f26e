/*
 * Handles the push-messaging lifecycle for the app. onRegistered saves the registration id and
 * sends it to the server, and onUnregistered removes it there only if a server registration is
 * recorded. onMessage checks the stored notification setting and, when it allows, broadcasts the
 * payload through CommonUtilities and calls generateNotification. generateNotification parses the
 * JSON payload, keeps its title and tid in Config, reports receipt through confirmmsg, and picks
 * the activity to open from the payload type. The shared preferences helper must be set by
 * onMessage before confirmmsg reads the registration id, and trakingUtils must exist before the
 * confirmmsg callbacks fire.
 */
package com.cydanix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cydanix.config.Config;
import com.cydanix.model.StoreModel;
import com.cydanix.push.CommonUtilities;
import com.cydanix.push.ServerUtilities;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.tracking.TrackingUid;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service de gestió de Push de android
 */
public class GCMIntentService extends GCMBaseIntentService {
    
    private static final String TAG = "GCMIntentService";
    /**
     * Recreated in onRegistered and onMessage; confirmmsg reads the registration id through it, so
     * onMessage must assign it before generateNotification runs.
     */
    SharedpreferenceUtils sharedpreferenceUtils;
    TrackingUid trackingUid;
    /**
     * Created at the start of generateNotification and used later by the confirmmsg callbacks to
     * log request timing.
     */
    public TrakingUtils trakingUtils;
    /**
     * Records which screen the latest notification opens: merchant, NoticeDetails, savedstore,
     * homepage or savecoupons; it keeps its previous value for any other type.
     */
    String pushscreen = "";
    
    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        LogUtils.i("Device registered: regId = " + registrationId);
        sharedpreferenceUtils=new SharedpreferenceUtils(this);
        // Only a non-empty id is saved locally, but the server registration below is attempted
        // either way.
        if(registrationId!=null&&!registrationId.equals("")){
            sharedpreferenceUtils.saveregistrationid(GCMIntentService.this,registrationId);
        }
        ServerUtilities.register(context, registrationId);
    }
    
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        LogUtils.i("Device unregistered");
        // The server is asked to drop the id only if a server registration is recorded; otherwise
        // the callback is just logged.
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }
    
    /**
     * Quan rep un missatge de Push
     * @param context
     * @param intent
     * 
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        sharedpreferenceUtils=new SharedpreferenceUtils(context);
        Log.i(TAG, "Received message");
        String message = intent.getExtras().getString("message");
        LogUtils.i(message+"");
        String notice = sharedpreferenceUtils.getNatification(GCMIntentService.this);
        // The stored notification setting gates everything: unless it is exactly "open", the
        // message is logged and dropped, with no broadcast, notification or receipt sent.
        if(notice.equals("open")){
            CommonUtilities.displayMessage(context, message);
            generateNotification(context, message);
        }
       
    }
    
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }
    
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
        
    }
    
    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Notifica el missatge rebut
     * @param context
     * @param message
     */
    private void generateNotification(Context context, String message) {
        trakingUtils = new TrakingUtils(context);
        // Defaults used when the payload is not valid JSON: type stays null, so the notification
        // falls through to MainActivity with an empty title.
        String type = null;
        String id = "";
        String title = "";
        String tid = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            // Example: {"type":"list","id":"homepage","title":"Sale","tid":"42"} gives type list,
            // id homepage, title Sale and tid 42; missing keys become empty strings, except type,
            // which becomes null.
            type = jsonObject.optString("type", null);
            id = jsonObject.optString("id");
            title = jsonObject.optString("title");
            tid = jsonObject.optString("tid");
            Log.e("tid", "tid:" + tid);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Title and tid are kept in shared Config fields and passed to confirmmsg, which reports
        // receipt of this message before the notification is built.
        Config.titlee = title;
        Config.tid = tid;
        trackingUid = new TrackingUid(this);
        trackingUid.getUId();
        confirmmsg(Config.titlee,Config.tid);
        int icon = R.drawable.icon_small;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The text shown comes from the extras set below, with the app name as the title and the
        // payload title as the body.
        Notification notification = new Notification(icon, title, when);
        
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        String app_name = context.getString(R.string.app_name);
        // MainActivity is the fallback target; each recognised type below replaces this intent
        // with its own.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        if("merchant".equals(type)){
            notificationIntent = new Intent(context, NewMerchant.class);
            // The payload only carries the store ID, so the StoreModel is sent with an empty name
            // and logo.
            StoreModel storemodel = new StoreModel();
            storemodel.ID = id;
            storemodel.Name = "";
            storemodel.Logo ="";
            notificationIntent.putExtra("data", storemodel);
            notificationIntent.putExtra("seasonal", "yes");
            notificationIntent.putExtra("messga","yes" );
            notificationIntent.putExtra("notification","notification" );
            pushscreen = "merchant";
        }
        if("url".equals(type)){
            notificationIntent = new Intent(context, NoticeDetailsActivity.class);
            LogUtils.e("======mess==age======"+id);
            // For the url type the id field carries the address that NoticeDetailsActivity
            // receives.
            notificationIntent.putExtra("url", id);
            notificationIntent.putExtra("messga","yes" );
            notificationIntent.putExtra("notification","notification" );
            pushscreen = "NoticeDetails";
        }
        if("list".equals(type)){
            // For list, id savedstore opens MySavedStoreActivity, homepage opens MainActivity, and
            // any other id opens SaveCouponsActivity_tab_sort.
            if(id.equals("savedstore")){
                 notificationIntent = new Intent(context, MySavedStoreActivity.class);
                 notificationIntent.putExtra("url", "yes");
                 notificationIntent.putExtra("messga","yes" );
                 pushscreen = "savedstore";
             }else if(id.equals("homepage")){
                 notificationIntent = new Intent(context, MainActivity.class);
                 notificationIntent.putExtra("messga","yes" );
                 pushscreen = "homepage";
             }else{
                 notificationIntent = new Intent(context, SaveCouponsActivity_tab_sort.class);
                 notificationIntent.putExtra("url", "yes");
                 notificationIntent.putExtra("messga","yes" );
                 notificationIntent.putExtra("issaveoffer","yes");
                 pushscreen = "savecoupons";
             }
             
        }
  
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target activity already in the stack
        // and removes the activities above it, instead of stacking another copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  
                | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
        // Request code 0 with FLAG_UPDATE_CURRENT means a pending intent that matches the same
        // target is reused, with its extras replaced by this message's extras.
        PendingIntent intent =
                PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = intent;
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, app_name);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, title);
        
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The notification id is always 0, so each new push replaces the previous notification
        // rather than adding another.
        notificationManager.notify(0, notification);
    }
    /**
     * Posts a confirmmsg action with the message tid, title and stored registration id, then logs
     * the start time, response length, duration and a 1 or 0 success flag through trakingUtils.
     */
    public void confirmmsg(String title,String tid){
        
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "confirmmsg");
        params.addBodyParameter("site","csus");
        params.addBodyParameter("tid",tid);
        // Config.PUSH_ID is refreshed from preferences here, which needs sharedpreferenceUtils to
        // have been created by onMessage.
        Config.PUSH_ID=sharedpreferenceUtils.getregregistrationid(GCMIntentService.this);
        LogUtils.e("\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b:"+Config.PUSH_ID);
        
        params.addBodyParameter("deviceid",Config.PUSH_ID);
        params.addBodyParameter("title",title);
        // Taken before sending so that both callbacks can report the elapsed time through
        // Utils.cutDiffer.
        final long starttime=Utils.getCurrentData();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,"https://api.example/mobile/mobile_v18.php",
                params,
                new RequestCallBack<String>() {
                    
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        
                        trakingUtils.dataNetWorkLoad("confirmmsg",  starttime + "",
                                responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");
                      
                    }
                    
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        
                        trakingUtils.dataNetWorkLoad("confirmmsg", starttime + "", "",
                                Utils.cutDiffer(starttime) + "", "0", msg);
                    }
                });
    }
    
    
   @Override
   public void onDestroy(){
       super.onDestroy();
       LogUtils.e("rrrrr");
    
   
   }
    
    
    
}
