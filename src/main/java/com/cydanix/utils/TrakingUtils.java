/*
 * Builds pipe-separated tracking records for page loads, network I/O, searches, UI events, app
 * updates, logins, app opens, push opens and web URLs, and appends each one through
 * FileCacheUtils.WriteOperatingRecord under a record kind ("action", or "action2" for network
 * I/O). Each record starts with a type code (R, IO, S, H, DU, UL, O, PO, WB), joins its fields
 * with "|" and ends with "{}". The H-record event methods also send the same category, action and
 * label to Google Analytics through EasyTracker, while onLoad and trackscreen send only to Google
 * Analytics. Records that carry the signed-in user get it from getLoginId, which reads and
 * Base64-decodes the stored user id from SharedpreferenceUtils.
 */
package com.cydanix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cydanix.config.Config;
import com.cydanix.model.SubTracking;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;

public class TrakingUtils {
	public SharedpreferenceUtils sharedpreferenceUtils;
	public Context ctx;
	/**
	 * The Context must stay usable for the object's lifetime, because isNetworkConnected and every
	 * EasyTracker call inside the event methods go through ctx.
	 */
	public TrakingUtils(Context ctx){
		sharedpreferenceUtils=new SharedpreferenceUtils(ctx);
		this.ctx=ctx;
	}
	/**
	 * Each instance owns its own FileCacheUtils, and every record written by this class passes
	 * through its WriteOperatingRecord together with a record kind.
	 */
	private FileCacheUtils memorycache=new FileCacheUtils();
	/**
	 * Static, so the values are shared by every TrakingUtils instance; setStartTime and setEndTime
	 * overwrite them, and no other method of this class reads them.
	 */
	public static String startTime="",endTime="";
	public void pageChangeAndNetWorkLoad(String type,String dataSize,String fromUrl,String currentUrl,long requestTime,String pageID){
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		Log.e("", "ttttt:"+Timestamp);
		String Actiontype="R";
		String FS="|";
		// The time slot holds requestTime, not the Timestamp computed above. pageID is appended
		// straight onto currentUrl with no separator, so fromUrl "a", currentUrl "b" and pageID
		// "7" give "R|<requestTime>+<tz>|a|b7".
		String sss=Actiontype+FS+requestTime+"+"+Tzone+FS+fromUrl+FS+currentUrl+pageID;
		
		String FEF="|";
		String IP=Config.IP;
		String LoginID=getLoginId();
		String e1="{}";
		// LoginID is followed directly by "{}" with no separator, which matches the layout of the
		// other record types.
		String sss2=sss+FEF+type+FEF+requestTime+FEF+dataSize+FEF+IP+FEF+LoginID+e1;
		
		memorycache.WriteOperatingRecord(sss2,"action");
	}
	/**
	 * Builds an IO record; unlike the other records, "{}" sits in its own field after a "|".
	 */
	public void dataNetWorkLoad(String url,String StartTime,String Datasize,String Duration,String NetStatus,String FailReason){
		String Actiontype="IO";
		String FS="|";
		String TimeZone=Utils.getTzone();
		String E1="{}";
		String s=Actiontype+FS+url+FS+StartTime+"+"+TimeZone+FS+Datasize+FS+Duration+FS+NetStatus+FS+FailReason+FS+E1;
		LogUtils.e("dataNetWorkLoad:"+s);
		// The record is written only while a network is connected or connecting; otherwise it goes
		// only to the log.
		if(isNetworkConnected()){
			memorycache.WriteOperatingRecord(s,"action2");
		}
	}
	/**
	 * 判断网络是否可以用
	 */
	public boolean isNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager)     ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network is active, so the next line checks
        // for null before asking about the connection state.
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();   //网络已连接或正在连接时，返回true
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
	
	/**
	 * Returns "0" when no user id is stored or it is empty; otherwise it Base64-decodes the stored
	 * value and builds a String from the bytes using the platform default charset.
	 */
	public String getLoginId(){
		byte[] data=null;
		String userid=sharedpreferenceUtils.getUserids();
		LogUtils.e(">>>>>>"+userid);
		if(userid==null||userid.equals("")){
			userid="0";
		}else{
			try {
				data=Base64.decode(userid);
			} catch (IOException e) {
				e.printStackTrace();
			}
			userid=new String(data);
		}
		return userid;
	}
	/**
	 * Sends only a Google Analytics timing hit, with category "screenloadtime", the interval in
	 * milliseconds and screenname as its name and no label. Nothing is written to the record file.
	 */
	public void onLoad(long time,String screenname){
		 Tracker easyTracker = EasyTracker.getInstance(ctx);
		 
		     easyTracker.send(MapBuilder
		        .createTiming(
		          "screenloadtime",  // 发送时序(timing)的类别或者名字: 
		          time,       // 时序事件在毫秒里的周期.
		          screenname,
		          null)   
		        .build());
	}
	public void setStartTime(){
		String starttime=Utils.getCurrentTime();
		startTime=starttime;
	}
	public void setEndTime(){
		String endtime=Utils.getCurrentTime();
		endTime=endtime;
    
	}
	/**
	 * Returns the absolute gap between Utils.getCurrentData() and starttime, divided by 1000 with
	 * integer division. For example, a start of 1000 and a current value of 4500 give 3500/1000 =
	 * 3. Because of the absolute value, a start later than now still yields a positive result.
	 */
	public long cutDiffer(long starttime){
		long EndTime=Utils.getCurrentData();
		LogUtils.d("requestTime:"+starttime);
		LogUtils.d("EndTime:"+EndTime);
		long test=Math.abs(EndTime-starttime);
		LogUtils.d("cutDiffer time:"+test/1000);
		return (test/1000);
	}
	public void keyWordAction(String Keyword,long Realtime,String DataSize,String merchant_id){
		String msgTimeStamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		// merchant_id must not be null, since equals is called on it; the marker "no" is stored as
		// "0".
		if(merchant_id.equals("no")){
			merchant_id="0";
		}
		// The literal "|" between Keyword and merchant_id is the same as FS, so the S record reads
		// S|time+tz|keyword|merchant|Realtime|DataSize|login{}.
		String ss="S"+FS+msgTimeStamp+"+"+Tzone+FS+Keyword+"|"+merchant_id+FS+Realtime+FS+DataSize+FS+getLoginId()+e1;
		memorycache.WriteOperatingRecord(ss,"action");
	}
	/**
	 * Writes an H record and then sends a Google Analytics event with the same category, action
	 * and label and no value. The call on the next line goes to the analytics library's Log class,
	 * not android.util.Log.
	 */
	public void pageEventAction(SubTracking subtracking,String eventid){
		com.google.analytics.tracking.android.Log.e("555555");
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		String eventLabel="";
		// A null eventid or the marker "no" keeps the bare EventLabel; any other id is appended,
		// so EventLabel "offer_" and eventid "42" give "offer_42".
		if(eventid==null||eventid.equals("no")){
			eventLabel=subtracking.EventLabel;
		}else{
			eventLabel=subtracking.EventLabel+eventid;
		}
		String str="H"+FS+Timestamp+"+"+Tzone+FS+subtracking.EventCategory+FS+eventLabel+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("pageChangeAndNetWorkLoad:"+str);
		LogUtils.e("track:"+subtracking.EventCategory+","+subtracking.EventAction+","+eventLabel);
		easyTracker.send(MapBuilder
			     .createEvent(subtracking.EventCategory,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  eventLabel,  // Event label
			                  null)            // Event value
			     .build());
		LogUtils.e(">>>>>>>"+Config.SID);
		LogUtils.e(">>>>>>>"+Config.UID);
	}
	/**
	 * Uses the SubTracking category, action and label exactly as given, with no suffix.
	 */
	public void trackingEventAction(SubTracking subtracking){
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		String str="H"+FS+Timestamp+"+"+Tzone+FS+subtracking.EventCategory+FS+subtracking.EventLabel+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track:"+subtracking.EventCategory+","+subtracking.EventAction+","+subtracking.EventLabel);
		easyTracker.send(MapBuilder
			     .createEvent(subtracking.EventCategory,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  subtracking.EventLabel,  // Event label
			                  null)            // Event value
			     .build());
	}
	public void tracingingEventAction_Withid(SubTracking subtracking,String id){
		String EventID="";
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		// id must not be null. An empty id leaves EventID as "", so both the file record and the
		// Google Analytics label are empty rather than EventLabel.
		if(!id.equals("")){
			EventID=subtracking.EventLabel+id;
		}
		LogUtils.e("eventid"+EventID);
		String str="H"+FS+Timestamp+"+"+Tzone+FS+subtracking.EventCategory+FS+EventID+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track:"+subtracking.EventCategory+","+subtracking.EventAction+","+EventID);
		easyTracker.send(MapBuilder
			     .createEvent(subtracking.EventCategory,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  EventID,  // Event label
			                  null)            // Event value
			     .build());
	}
	public void trackingEventAction_Withid_Withname(SubTracking subtracking,String id,String name){
		String EventID="";
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		// The "name_id" suffix is built only when both values are non-empty, but EventLabel is
		// always prefixed. EventLabel "store_", name "Shoe" and id "9" give "store_Shoe_9"; if
		// either value is empty, the result is just "store_".
		if(!(id.equals("")||name.equals(""))){
			EventID=name+"_"+id;
		}
		EventID=subtracking.EventLabel+EventID;
		LogUtils.e("event="+EventID);
		String str="H"+FS+Timestamp+"+"+Tzone+FS+subtracking.EventCategory+FS+EventID+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track:"+subtracking.EventCategory+","+subtracking.EventAction+","+EventID);
		easyTracker.send(MapBuilder
			     .createEvent(subtracking.EventCategory,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  EventID,  // Event label
			                  null)            // Event value
			     .build());
	}
	public void trackingEventAction_withoffer(SubTracking subtracking,String storeid,String storename,String offerid){
		String EventCat="";
		String EventID="";
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		// The label is EventLabel plus offerid only when offerid is non-empty; otherwise it stays
		// "".
		if(!offerid.equals("")){
			EventID=subtracking.EventLabel+offerid;
		}
		// The category is built only when both store values are non-empty; otherwise an empty
		// category is written and sent.
		if(!(storename.equals("")||storeid.equals(""))){
			EventCat=subtracking.EventCategory+storename+"_"+storeid;
		}
		String str="H"+FS+Timestamp+"+"+Tzone+FS+EventCat+FS+EventID+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track:"+EventCat+","+subtracking.EventAction+","+EventID);
		easyTracker.send(MapBuilder
			     .createEvent(EventCat,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  EventID,  // Event label
			                  null)            // Event value
			     .build());
	}
	/**
	 * Unlike the event records, the caller supplies the timestamp, and no time zone is added. The
	 * update, login, open and push-open records hold only their arguments between the type code
	 * and "{}".
	 */
	public void trackinguploading(String oldappname,String newappname,String Timestamp){
		String str="DU"+FS+oldappname+FS+newappname+FS+Timestamp+e1;
		memorycache.WriteOperatingRecord(str,"action");
	}
	/**
	 * LoginID comes from the caller rather than from getLoginId.
	 */
	public void trackinglogin(String LoginID,String Timestamp){
		String str="UL"+FS+LoginID+FS+Timestamp+e1;
		memorycache.WriteOperatingRecord(str,"action");
	}
	public void trackingdeviceopen(String LoginID,String PackageName,String AppVersion,String Timestamp){
		String str1="O"+FS+LoginID+FS+PackageName+FS+AppVersion+FS+Timestamp+e1;
		memorycache.WriteOperatingRecord(str1,"action");
	}
	public void trackingpushopen(String MsgID,String Deep_Link,String Timestame){
		String str2="PO"+FS+MsgID+FS+Deep_Link+FS+Timestame+e1;
		memorycache.WriteOperatingRecord(str2,"action");
	}
	public void trackingEventAction_withstore(SubTracking subtracking,String storeid,String storename){
		String EventCat="";
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		// Same rule as in the offer variant: the category becomes
		// EventCategory+storename+"_"+storeid only when both store values are non-empty, and is ""
		// otherwise.
		if(!(storename.equals("")||storeid.equals(""))){
			EventCat=subtracking.EventCategory+storename+"_"+storeid;
		}
		String str="H"+FS+Timestamp+"+"+Tzone+FS+EventCat+FS+subtracking.EventLabel+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track:"+EventCat+","+subtracking.EventAction+","+subtracking.EventLabel);
		easyTracker.send(MapBuilder
			     .createEvent(EventCat,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  subtracking.EventLabel,  // Event label
			                  null)            // Event value
			     .build());
	}
	public void pageEventAction2(SubTracking subtracking,String store_name,String eventid){
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		String eventLabel="";
		if(eventid==null||eventid.equals("no")){
			eventLabel=subtracking.EventLabel;
		}else{
			eventLabel=subtracking.EventLabel+eventid;
		}
		String firstname=store_name;
		// The store name is appended to the category without any emptiness check.
		firstname=subtracking.EventCategory+firstname;
		String str="H"+FS+Timestamp+"+"+Tzone+FS+firstname+FS+eventLabel+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track:"+firstname+","+subtracking.EventAction+","+eventLabel);
		easyTracker.send(MapBuilder
			     .createEvent(firstname,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  eventLabel,  // Event label
			                  null)            // Event value
			     .build());
	}
	/**
	 * Same behaviour as pageEventAction, without the extra analytics Log call.
	 */
	public void pageEventAction22(SubTracking subtracking,String eventid){
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		String eventLabel="";
		if(eventid==null||eventid.equals("no")){
			eventLabel=subtracking.EventLabel;
		}else{
			eventLabel=subtracking.EventLabel+eventid;
		}
		String firstname=subtracking.EventCategory;
		String str="H"+FS+Timestamp+"+"+Tzone+FS+firstname+FS+eventLabel+FS+getLoginId()+e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track:"+firstname+","+subtracking.EventAction+","+eventLabel);
		easyTracker.send(MapBuilder
			     .createEvent(firstname,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  eventLabel,  // Event label
			                  null)            // Event value
			     .build());
	}
	public void pushEventAction(SubTracking subtracking, String eventid,String tid) {
		String Timestamp = Utils.getCurrentData() + "";
		String Tzone = Utils.getTzone();
		String eventLabel = "";
		// Here the default label is EventLabel+"_"+tid instead of the bare label, so EventLabel
		// "push", tid "5" and eventid "no" give "push_5".
		if (eventid == null || eventid.equals("no")) {
			eventLabel = subtracking.EventLabel+"_"+tid;
		} else {
			eventLabel = subtracking.EventLabel + eventid;
		}
		String firstname = subtracking.EventCategory;
		// The trailing "|"+tid adds one more field after the login id than the other H records
		// have.
		String str = "H" + FS + Timestamp + "+" + Tzone + FS + firstname + FS
				+ eventLabel + FS + getLoginId() + "|" + tid + e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str, "action");
		LogUtils.e("track:" + firstname + "," + subtracking.EventAction + ","
				+ eventLabel);
		easyTracker.send(MapBuilder.createEvent(firstname, // Event category
															// (required)
				subtracking.EventAction, // Event action
											// (required)//动作
				eventLabel, // Event label
				null) // Event value
				.build());
	}
	/**
	 * A single string serves as the category, as the action and as the base of the label; the
	 * label rules and the record layout match pushEventAction.
	 */
	public void pushEvent(String tracking, String eventid,String tid) {
		String Timestamp = Utils.getCurrentData() + "";
		String Tzone = Utils.getTzone();
		String eventLabel = "";
		if (eventid == null || eventid.equals("no")) {
			eventLabel = tracking+"_"+tid;
		} else {
			eventLabel = tracking + eventid;
		}
		String firstname = tracking;
		String str = "H" + FS + Timestamp + "+" + Tzone + FS + firstname + FS
				+ eventLabel + FS + getLoginId() + "|" + tid + e1;
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		memorycache.WriteOperatingRecord(str, "action");
		LogUtils.e("track:" + firstname + "," + tracking + ","
				+ eventLabel);
		easyTracker.send(MapBuilder.createEvent(firstname, // Event category
															// (required)
				tracking, // Event action
											// (required)//动作
				eventLabel, // Event label
				null) // Event value
				.build());
	}
	public void pageEventAction3(SubTracking subtracking,String sub_name,String eventid){
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		String eventLabel="";
		if(eventid==null||eventid.equals("no")){
			eventLabel=subtracking.EventLabel;
		}else{
			eventLabel=subtracking.EventLabel+eventid;
		}
		// sub_name is appended to the label in both the file record and the Google Analytics
		// event, but not in the log line below.
		String str="H"+FS+Timestamp+"+"+Tzone+FS+subtracking.EventCategory+FS+eventLabel+sub_name+FS+getLoginId()+e1;
		memorycache.WriteOperatingRecord(str,"action");
		
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		LogUtils.e("track:"+subtracking.EventCategory+","+subtracking.EventAction+","+eventLabel);
		easyTracker.send(MapBuilder
			     .createEvent(subtracking.EventCategory,     // Event category (required)
			                  subtracking.EventAction,  // Event action (required)//动作
			                  eventLabel+sub_name,  // Event label
			                  null)            // Event value
			     .build());
	}
	public void pageEventAction4(String subname,String main_name,String eventid){
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		// In the file record, subname and eventid are joined into one label field, while the
		// Google Analytics event sends subname as the action and eventid as the label.
		String str="H"+FS+Timestamp+"+"+Tzone+FS+main_name+FS+subname+eventid+FS+getLoginId()+e1;
		memorycache.WriteOperatingRecord(str,"action");
		LogUtils.e("track444:"+main_name+","+subname+","+eventid);
		EasyTracker easyTracker = EasyTracker.getInstance(ctx);
		easyTracker.send(MapBuilder
				.createEvent(main_name,     // Event category (required)
						subname,  // Event action (required)//动作
						eventid,  // Event label
						null)            // Event value
				.build());
	}
	/**
	 * Uses the passed context rather than ctx. The screen name set on the tracker stays on it and
	 * is sent with later hits from that tracker, not only with this app-view hit.
	 */
	public void trackscreen(Context context,String ScreenName){
		Tracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.set("&cd", ScreenName);
		easyTracker.send(MapBuilder.createAppView().build());
	}
	public void trackweburl(String url){
		String Timestamp=Utils.getCurrentData()+"";
		String Tzone=Utils.getTzone();
		// A WB record holds the URL between the timestamp and the login id, and is written only to
		// the record file.
		String str="WB"+FS+Timestamp+"+"+Tzone+FS+url+FS+getLoginId()+e1;
		memorycache.WriteOperatingRecord(str,"action");
	}
	/**
	 * The record terminator and field separator are static finals, so every method above can use
	 * them despite appearing earlier in the class.
	 */
	private static final String e1="{}";
	private static final String FS="|";
}
