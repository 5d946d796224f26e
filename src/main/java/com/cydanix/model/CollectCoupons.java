/*
 * Represents a coupon row that xUtils stores in table CollectCouponsv_5, keyed by DealID, and
 * holds static helpers for deletion records and a stored time string. insertDelete saves a
 * CouponsDeleteData row stamped with the current milliseconds. getDeleteCoupons joins every such
 * row into one "id|date," string, withoutDelete removes one id's entry from that string, and
 * clearDeleteCoupons empties the table. sysCouponsTime and getsysCouponsTime write and read a time
 * string under key sysCouponsTime in the "username" SharedPreferences.
 */
package com.cydanix.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The library maps this class to the table by this name, so if the name changes, rows saved under
 * the old name are no longer read.
 */
@Table(name = "CollectCouponsv_5")
public class CollectCoupons implements Serializable {

    public static final long serialVersionUID = 1L;
    /**
     * saveOrUpdate matches rows on this key, so each collected coupon needs its own DealID.
     */
    @Id
    public String DealID;
    public String Description;
    public String promotiondetail;
    public String PromotionOff;
    public String Type;
    public String storeName; // 商店名
    public String OutUrl;
    public String ExpireTime; // 过期日期
    public String Code; // 折扣码
    public String Other; // 余附加信息
    public String Restrict;
    public String Dsturltype; // 跳转类型
    public String Merchantid; // 商店id
    public String dealexp;
    public String outimageurl; // 折扣图片
    public String storeImage; // 商店图片
    public String Title;
    /**
     * Starts as the empty string rather than null, so toString and string calls on these two
     * fields never see null.
     */
    public String outTime = "";
    public String outTimeDate = "";

    @Override
    public String toString() {
        return "CollectCoupons{" +
                "DealID=" + DealID +
                ", Description='" + Description + '\'' +
                ", promotiondetail='" + promotiondetail + '\'' +
                ", PromotionOff=" + PromotionOff +
                ", Type='" + Type + '\'' +
                ", storeName='" + storeName + '\'' +
                ", OutUrl='" + OutUrl + '\'' +
                ", ExpireTime='" + ExpireTime + '\'' +
                ", Code='" + Code + '\'' +
                ", Other='" + Other + '\'' +
                ", Restrict='" + Restrict + '\'' +
                ", Dsturltype='" + Dsturltype + '\'' +
                ", Merchantid='" + Merchantid + '\'' +
                ", dealexp='" + dealexp + '\'' +
                ", outimageurl='" + outimageurl + '\'' +
                ", storeImage='" + storeImage + '\'' +
                ", outTime='" + outTime + '\'' +
                ", outTimeDate='" + outTimeDate + '\'' +
                '}';
    }

    /**
     * saveOrUpdate keys on id, so recording the same id twice replaces its date instead of adding
     * a second row; a DbException is printed and then ignored.
     */
    public static void insertDelete(String id, DbUtils db) {
        CouponsDeleteData deletas = new CouponsDeleteData();
        deletas.id = id;
        // "".trim() is just the empty string, so the result is the millisecond count as decimal
        // text, e.g. 12345 becomes "12345".
        deletas.date = System.currentTimeMillis() + "".trim();
        try {
            db.saveOrUpdate(deletas);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * commit writes the value to storage before it returns, so a getsysCouponsTime call made right
     * after sees the new time.
     */
    public static void sysCouponsTime(Context context) {
        SharedPreferences share = context.getSharedPreferences("username",
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("sysCouponsTime", Utils.getCurrentTime());
        editor.commit();
    }

    /**
     * Returns the empty string if sysCouponsTime has never been stored.
     */
    public static String getsysCouponsTime(Context context) {
        SharedPreferences share = context.getSharedPreferences("username",
                Context.MODE_APPEND);
        String sys = share.getString("sysCouponsTime", "");
        return sys;
    }

    /**
     * Each row adds "id|date," including a trailing comma, e.g. rows (3,5) and (7,6) give
     * "3|5,7|6,".
     */
    public static String getDeleteCoupons(DbUtils db) {
        String deleteCouponsStr = "";
        List<CouponsDeleteData> modes = new ArrayList<>();
        try {
            // If findAll throws, modes stays the empty list created above, so the method still
            // returns "" after logging.
            modes = db.findAll(CouponsDeleteData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // A null result also ends in "", so callers never receive null.
        if (modes != null) {
            for (CouponsDeleteData couponsDeleteData : modes) {
                deleteCouponsStr = deleteCouponsStr + couponsDeleteData.id + "|" + couponsDeleteData.date + ",";
            }
            LogUtils.e("deleteCouponsStr:" + deleteCouponsStr);
            return deleteCouponsStr;
        } else {
            return "";
        }

    }

    /**
     * Takes the "id|date" entry of a coupon that is saved again out of a getDeleteCoupons string.
     * The result may hold empty entries, e.g. "3|5,7|6," without 7 gives ",3|5,".
     */
    public static String withoutDelete(String deleteCoupons, String id) {
        // Putting a comma in front lets the first entry match too, and stops id 3 from matching
        // "13|5" because ",3|" does not appear in ",13|5,".
        if (("," + deleteCoupons).contains("," + id + "|")) {
            // Pattern.quote treats regex characters in id literally, and [^,]* removes the date up
            // to the next comma. Removing 3 from "3|5,7|6," gives ",,7|6,".
            return ("," + deleteCoupons).replaceAll("," + Pattern.quote(id) + "\\|[^,]*", "");
        }
        // If id is absent, the input comes back unchanged, without the added leading comma.
        return deleteCoupons;
    }

    /**
     * Deletes every recorded deletion, so getDeleteCoupons returns "" until insertDelete runs
     * again.
     */
    public static void clearDeleteCoupons(DbUtils db) {
        try {
            db.deleteAll(CouponsDeleteData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
