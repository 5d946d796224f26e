package com.cydanix.config;

import com.cydanix.model.HomeCouponModel;
import com.cydanix.model.Investigation;
import com.cydanix.model.ReportItem;
import com.cydanix.model.SubNoticeModel;
import com.cydanix.model.TrackingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Values shared by the whole app. Flags compared with .equals before any screen sets them start as
 * "no"; PUSH_ID starts empty until GCM (or the saved registration id) fills it.
 */
public class Config {
	/** Device fingerprint, session id (MD5 of UID and start time), stored user id, "phone"/"pad". */
	public static String UID;
	public static String SID;
	public static String USERID;
	public static String DEVICE_TYPE;
	public static String UIDTime;
	/** GCM registration id; "" when the device is not registered yet. */
	public static String PUSH_ID = "";
	/** GMT time set by Nettokentime.getGMTTime() just before a token MD5(action+salt+nowTime) is made. */
	public static String nowTime;
	/** Page name of the screen the user came from, for tracking. */
	public static String currentActivityName;
	public static TrackingModel trackingmodel;
	public static List<SubNoticeModel> lstDate;
	public static List<ReportItem> reportList;
	public static List<HomeCouponModel> my_save_store = new ArrayList<HomeCouponModel>();
	public static long downloadid;
	/** From getconfig: client ip, survey switch ("yes"/"no") and how offers open ("external" or in the app). */
	public static String IP;
	public static String Investigation = "no";
	/** The survey GetCodes shows through InvestigationFragment when Investigation is "yes". */
	public static Investigation investigation = new Investigation();
	public static String browser = "";
	public static String VersionRemark;
	/** Points settings from point_getconfig. */
	public static String CheckinStatus;
	public static String checkin;
	public static String checkinvalue;
	public static String savestorevalue;
	public static String Snapshotvalue;
	public static String SnapshotUrlInclude;
	public static String loginvalue;
	public static String mybalance;
	/** "Active" or "ReadOnly" once the points account is known. */
	public static String USERSTATUS;
	public static String gocheckin;
	public static String loginback;
	public static String issiginok;
	public static String issignupok;
	public static String pointadd;
	public static String pointdetail;
	public static String pointmenudetail;
	public static String islogin;
	public static String bannername;
	/** Where a screen was opened from ("yes"/"no"). */
	public static String isaddstore = "no";
	public static String issave = "no";
	public static String issaveoffer = "no";
	public static String istrending = "no";
	public static String isbanner;
	public static String serchpage = "no";
	public static String hometagid;
	/** Id and title of the push message that opened the app. */
	public static String tid;
	public static String titlee;
}
