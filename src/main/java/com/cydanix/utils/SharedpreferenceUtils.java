/*
 * Wraps many small SharedPreferences files, most named for one setting and holding a single string
 * key, behind pairs of save and get methods. Most methods open the named file from the passed
 * Context on each call. They write with commit, so the value is on disk when the call returns, and
 * they read with a per-key default that callers get when nothing was saved. Only the constructor
 * keeps a file in a field: the "username" file that saveUserInfo writes. getUserid, getUserids and
 * exitLogin work on that field, so they read or clear what saveUserInfo stored.
 */
package com.cydanix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class SharedpreferenceUtils {

	/**
	 * Handle on the "username" file; getUserid, getUserids and exitLogin all need it to be
	 * non-null.
	 */
	SharedPreferences sharedpreference;

	public SharedpreferenceUtils(Context ctx) {

		try {
			// Any exception here is swallowed and leaves the field null.
			sharedpreference = ctx.getSharedPreferences("username",
					Context.MODE_APPEND);
		} catch (Exception e) {

		}

	}
	public void saveGuide(Context ctx, String url) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences("guide",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("guide_url", url);
		editor.commit();
		
	} 
	/**
	 * Returns true when any non-empty guide_url was saved; saving an empty string reads the same
	 * as saving nothing.
	 */
	public boolean getGuide(Context ctx) {

		SharedPreferences sharedpreference = ctx.getSharedPreferences("guide",
				Context.MODE_APPEND);
		String url = sharedpreference.getString("guide_url", "");
		if(url.equals("")){
			return false;
		}
		return true;
	}
	
	public void saveNotice(Context ctx, String url) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences("notice",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("url", url);
		editor.commit();
		
	}
	public void save_login_withfacebook(Context ctx, String url) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences("loginfacebook",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("facebook", url);
		editor.commit();
	}
	public boolean get_login_withfacebook(Context ctx) {

		SharedPreferences sharedpreference = ctx.getSharedPreferences("loginfacebook",
				Context.MODE_APPEND);
		String url = sharedpreference.getString("facebook", "");
		if(url.equals("")){
			return false;
		}
		// Any stored value containing "yes" counts, so both "yes" and "yes_1" return true, while
		// "" or "no" return false.
		if(url.contains("yes")){
		return true;}
		return false;
	}
	/**
	 * The url argument is overwritten before use, so the result is only the stored notice url, or
	 * "" if none was saved.
	 */
	public String getNotice(Context ctx, String url) {

		SharedPreferences sharedpreference = ctx.getSharedPreferences("notice",
				Context.MODE_APPEND);
		url = sharedpreference.getString("url", "");

		return url;
	}

	/**
	 * Save user information
	 * 
	 * @param ctx
	 * @param userId
	 * @param userName
	 */
	public void saveUserInfo(Context ctx, String userId, String userName) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"username", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("userid", userId);
		editor.putString("userName", userName);
		editor.commit();

	}

	 
	/**
	 * Stores a fixed marker, so getPoint returns "point" after any call and "" before the first.
	 */
	public void savePoint(Context ctx) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"point", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("point", "point");
		editor.commit();

	}
	public String getPoint(Context ctx) {
		String userId = ctx.getSharedPreferences("point", Context.MODE_APPEND)
				.getString("point", "");

	
		return userId;
	}
	/**
	 * Static, unlike most of the savers; getkeyword reads the same file and key.
	 */
	public static void savekeyword(Context ctx, String tracking) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"keywordss", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("keywordss", tracking);
		editor.commit();

	}
	public void saveTracking(Context ctx, String tracking) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"tracking", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("tracking", tracking);
		editor.commit();

	}
	
	public String getTracking(Context ctx) {
		String userId = ctx.getSharedPreferences("tracking", Context.MODE_APPEND)
				.getString("tracking", "");

	
		return userId;
	}
	
	public void saveInverstigation(Context ctx, String inverstigation) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"inverstigation", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("inverstigation", inverstigation);
		editor.commit();

	}

	public String getInverstigation(Context ctx) {
		String userId = ctx.getSharedPreferences("inverstigation", Context.MODE_APPEND)
				.getString("inverstigation", "");

	
		return userId;
	}

	/**
	 * Save rating count
	 * 
	 * @param ctx
	 * @param count
	 */
	public void saveRate(Context ctx, String count) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences("myrate",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("rate_count", count);
		editor.commit();

	}

	/**
	 * Get rating count
	 * 
	 * @param ctx
	 * @return
	 */
	public String getRateCount(Context ctx) {
		String rate_ating = ctx.getSharedPreferences("myrate",
				Context.MODE_APPEND).getString("rate_count", "");

		return rate_ating;

	}

	/**
	 * Save rating type
	 * 
	 * @param ctx
	 * @param type
	 */
	public void saveRateType(Context ctx, String type) {
		// Shares the "myrate" file with saveRate under a different key, so neither write removes
		// the other's value.
		SharedPreferences sharedpreference = ctx.getSharedPreferences("myrate",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("rate_type", type);
		editor.commit();

	}

	/**
	 * Get rating type
	 * 
	 * @param ctx
	 * @return
	 */
	public String getRateType(Context ctx) {
		// Defaults to "empty" rather than "", so callers check for that word when no type was
		// saved.
		String rateType = ctx.getSharedPreferences("myrate",
				Context.MODE_APPEND)
				.getString("rate_type", "empty");

		return rateType;

	}
	/**
	 * Stores the list as Status_size plus Status_0 to Status_(n-1); for example, a list of 3 gives
	 * Status_size=3 and the keys Status_0, Status_1 and Status_2. Each element is cast to String,
	 * so a non-String element throws ClassCastException. Keys beyond the new size keep their old
	 * values, and readers stop at Status_size.
	 */
	public void saveNotfinumber(Context context,ArrayList coll,int k) {
		SharedPreferences mSharedPreference1 = context.getSharedPreferences("mynot",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = mSharedPreference1.edit();
		editor.putInt("Status_size", coll.size());


		for(int i=0; i<coll.size(); i++)
		{

			editor.remove("Status_" + i);
			editor.putString("Status_" + i, (String)coll.get(i));
		}
		editor.commit();

	}
	/**
	 * Rebuilds the list in the Status_size/Status_i layout that saveNotfinumber writes, adding
	 * null for any missing index.
	 */
	public void getNotfinumber(Context context) {
		SharedPreferences mSharedPreference1 = context.getSharedPreferences("mynot",
				Context.MODE_APPEND);

		ArrayList status=new ArrayList();
		status.clear();
		int size = mSharedPreference1.getInt("Status_size", 0);

		for(int i=0; i<size; i++)
		{
			status.add(mSharedPreference1.getString("Status_" + i, null));
		}
	}
	/**
	 * getNotfinumber1 to getNotfinumber5 each read one key, rate_not1 to rate_not5, from the
	 * "mynot" file and return "no" when it is unset.
	 */
	public String getNotfinumber1(Context ctx) {
		String notnumber = ctx.getSharedPreferences("mynot",
				Context.MODE_APPEND)
				.getString("rate_not1", "no");

		return notnumber;

	}
	public String getNotfinumber2(Context ctx) {
		String notnumber = ctx.getSharedPreferences("mynot",
				Context.MODE_APPEND)
				.getString("rate_not2", "no");

		return notnumber;

	}
	public String getNotfinumber3(Context ctx) {
		String notnumber = ctx.getSharedPreferences("mynot",
				Context.MODE_APPEND)
				.getString("rate_not3", "no");

		return notnumber;

	}
	public String getNotfinumber4(Context ctx) {
		String notnumber = ctx.getSharedPreferences("mynot",
				Context.MODE_APPEND)
				.getString("rate_not4", "no");

		return notnumber;

	}
	public String getNotfinumber5(Context ctx) {
		String notnumber = ctx.getSharedPreferences("mynot",
				Context.MODE_APPEND)
				.getString("rate_not5", "no");

		return notnumber;

	}
	public  void saveFeedback(Context ctx, String  feedback) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences("feedback",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("feedback", feedback);
		editor.commit();

	}

	public  void saveregistrationid(Context ctx, String  registrationid) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences("registrationid",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("registrationid", registrationid);
		editor.commit();

	}
	
	/**
	 * Returns "" when no registration id has been saved.
	 */
	public String getregregistrationid(Context ctx) {
		String type = ctx.getSharedPreferences("registrationid",
				Context.MODE_APPEND)
				.getString("registrationid", "");

		return type;

	}
	/**
	 * Save search history
	 * 
	 * @param ctx
	 * @param historyStr
	 */
	public void saveHistory(Context ctx, String historyStr) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"history", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("historystr", historyStr);
		editor.commit();

	}

	/**
	 * Access to the search history
	 * 
	 * @param ctx
	 * @return
	 */
	public String getHistory(Context ctx) {
		String historyStr = ctx.getSharedPreferences("history",
				Context.MODE_APPEND).getString("historystr", "");
		return historyStr;
	}
	/**
	 * Save user name
	 * 
	 * @param ctx
	 * @param historyStr
	 */
	public void saveUsername(Context ctx, String historyStr) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"user_name", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("user_names", historyStr);
		editor.commit();

	}

	/**
	 * Get saved user name
	 * 
	 * @param ctx
	 * @return
	 */
	public String getUsername(Context ctx) {
		// Defaults to "20" when no name was saved, so an unset value is never empty.
		String historyStr = ctx.getSharedPreferences("user_name",
				Context.MODE_APPEND).getString("user_names", "20");
		return historyStr;
	}
	/**
	 * Save password
	 * 
	 * @param ctx
	 * @param historyStr
	 */
	public void savePassd(Context ctx, String historyStr) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"passd", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("passds", historyStr);
		editor.commit();

	}

	/**
	 * Get saved password
	 * 
	 * @param ctx
	 * @return
	 */
	public String getPassd(Context ctx) {
		// Uses the same "20" default as getUsername.
		String historyStr = ctx.getSharedPreferences("passd",
				Context.MODE_APPEND).getString("passds", "20");
		return historyStr;
	}
	/**
	 * Save showing natification
	 * 
	 * @param ctx
	 * @param natificationstr
	 */
	public void saveNatification(Context ctx, String natificationstr) {

		LogUtils.i("natification:" + natificationstr);
		// Writes with MODE_PRIVATE while getNatification opens the file with MODE_APPEND; both
		// calls use the same file name, so they reach the same stored value.
		SharedPreferences settings = ctx.getSharedPreferences("natification",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("natificationstr", natificationstr);
		editor.commit();
		// Reads the value back right after commit, so the log shows what was stored.
		String natification = getNatification(ctx);
		LogUtils.i("natification:" + natification);
	}

	/**
	 * Get notification setting
	 * 
	 * @param ctx
	 * @return
	 */
	public String getNatification(Context ctx) {

		// Defaults to "open", so notifications count as on until another value is saved.
		String userId = ctx.getSharedPreferences("natification",
				Context.MODE_APPEND).getString("natificationstr",
				"open");
		return userId;
	}
	public void saveUpdateApp(Context ctx, String natificationstr) {

		SharedPreferences settings = ctx.getSharedPreferences("updateapp",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("updatestatus", natificationstr);
		editor.commit();
		String natification = getUpdateApp(ctx);
		LogUtils.i("natification:" + natification);
	}

	/**
	 * Get app update status
	 * 
	 * @param ctx
	 * @return
	 */
	public String getUpdateApp(Context ctx) {

		// Returns "" when no update status has been saved.
		String userId = ctx.getSharedPreferences("updateapp",
				Context.MODE_APPEND).getString("updatestatus",
				"");
		return userId;
	}
	public String getFeedback(Context ctx) {
		String backStatus = ctx.getSharedPreferences("feedback",
				Context.MODE_APPEND).getString("feedback", "");

		return backStatus;
	}
	/**
	 * Static; reads userimg from the "username" file and returns "error" when that key is absent.
	 */
	public static String getUserIcon(Context ctx) {
		String backStatus = ctx.getSharedPreferences("username",
				Context.MODE_APPEND).getString("userimg", "error");

		return backStatus;
	}

	/**
	 * logout from current users
	 * 
	 */
	public void exitLogin() {
		// Clears every key in the "username" file, including userid, userName and userimg, and
		// commits synchronously; other preference files are left untouched.
		sharedpreference.edit().clear().commit();
		
	}
	/**
	 * Returns the stored user name
	 * 
	 * @return
	 */
	public String getUserid() {

		// Reads userName, not userid; getUserids is the method that reads userid.
		String userId = sharedpreference.getString("userName", "");
		LogUtils.e("userId:"+userId);
		return userId;
	}
	public String getUserids() {

		String userId = sharedpreference.getString("userid", "");
		LogUtils.e("userId:"+userId);
		return userId;
	}
	public void savecheck_time(Context ctx, String historyStr) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"check_time", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("check_time", historyStr);
		editor.commit();

	}

	/**
	 * Get saved check_time
	 * 
	 * @param ctx
	 * @return
	 */
	public String getsavecheck_time(Context ctx) {
		// Defaults to "1" when no check time was saved.
		String historyStr = ctx.getSharedPreferences("check_time",
				Context.MODE_APPEND).getString("check_time", "1");
		return historyStr;
	}
	public String getkeyword(Context ctx) {
		String historyStr = ctx.getSharedPreferences("keywordss",
				Context.MODE_APPEND).getString("keywordss", "");
		return historyStr;
	}
	public void save_out_setting(Context ctx, String historyStr) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"out_setting", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("out_settings", historyStr);
		editor.commit();

	}
	/**
	 * Defaults to "2" when no setting was saved.
	 */
	public String get_out_setting(Context ctx) {
		String historyStr = ctx.getSharedPreferences("out_setting",
				Context.MODE_APPEND).getString("out_settings", "2");
		return historyStr;
	}
	public void save_merchant_data(Context ctx, String historyStr) {
		SharedPreferences sharedpreference = ctx.getSharedPreferences(
				"merchant_data", Context.MODE_APPEND);
		SharedPreferences.Editor editor = sharedpreference.edit();
		editor.putString("merchant_datas", historyStr);
		editor.commit();

	}
	/**
	 * Defaults to "2", the same default as get_out_setting.
	 */
	public String get_save_merchant_data(Context ctx) {
		String historyStr = ctx.getSharedPreferences("merchant_data",
				Context.MODE_APPEND).getString("merchant_datas", "2");
		return historyStr;
	}
}
