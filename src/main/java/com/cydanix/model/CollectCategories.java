/*
 * Holds saved stores as rows of the xUtils table CollectCategoriesv_72, keyed by dealID, and
 * converts them to and from StoreModel. Static helpers keep a StoreDeleteData table of removed ids
 * with timestamps, flatten it into one string and clear it, and store the time of the last
 * category sync in the username preferences.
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

import java.util.ArrayList;
import java.util.List;

@Table(name = "CollectCategoriesv_72")
public class CollectCategories {
    /**
     * Primary key, so findById and delete locate rows by it.
     */
    @Id
    public String dealID;
    public String title = "";
    public String noimage = "";
    public String description = "";
    public String dDealCode = "";
    public String dealOut = "";
    /**
     * These defaults stay for fields that changeModel does not copy.
     */
    public String favorite = "false";
    public String outTime = "";
    public String outTimeDate = "";
    /**
     * Integer kept as text; CollectCategoriesControl parses it to hand out the next index.
     */
    public String inIndex = "0";
    public String totalcpcnt = "";
    public String kkk="0";

    /**
     * Copies only id, name, logo, description and kkk into ink; other columns are not carried
     * over.
     */
    public static StoreModel changeCollectCategories(CollectCategories model)
    {
        StoreModel model2=new StoreModel();
        model2.ID=model.dealID;
        model2.Name=model.title;
        model2.Logo=model.noimage;
        model2.Description=model.description;
        model2.ink=model.kkk;
        return  model2;
    }

    /**
     * Reverse of changeCollectCategories; uncopied fields keep their defaults, so outTimeDate and
     * inIndex must be filled before saving.
     */
    public static CollectCategories changeModel(StoreModel storeModel)
    {
        CollectCategories model=new CollectCategories();
        model.dealID=storeModel.ID;
        model.title=storeModel.Name;
        model.noimage=storeModel.Logo;
        model.description=storeModel.Description;
        model.kkk=storeModel.ink;
        return model;
    }
    @Override
    public String toString() {
        return "CollectCategories{" +
                "dealID=" + dealID +
                "totalcpcnt=" + totalcpcnt +
                "inIndex=" + inIndex +
                ", noimage='" + noimage + '\'' +
                ", title='" + title + '\'' +
                ", dDealCode='" + dDealCode + '\'' +
                ", description='" + description + '\'' +
                ", dealOut='" + dealOut + '\'' +
                ", outTime='" + outTime + '\'' +
                ", favorite='" + favorite + '\'' +
                ", outTimeDate='" + outTimeDate + '\'' +
                '}';
    }

    /**
     * Records a removal as a StoreDeleteData row stamped with the current time; a database error
     * is only printed.
     */
    public static void insertDelete(String id, DbUtils db) {
        StoreDeleteData coupon = new StoreDeleteData();
        coupon.id = id;
        // The millisecond count becomes decimal text, because "".trim() is applied to the empty
        // string before concatenation.
        coupon.date = System.currentTimeMillis() + "".trim();
        try {
            db.saveOrUpdate(coupon);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public static void sysCategoriesTime(Context ctx, String str) {
        SharedPreferences preferences = ctx.getSharedPreferences("username", Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the time from Utils.getCurrentTime under sysCategoriesTime in the username file.
        editor.putString("sysCategoriesTime", Utils.getCurrentTime());
        editor.commit();
    }


    public static String getsysCategoriesTime(Context ctx) {
        SharedPreferences preferences = ctx.getSharedPreferences("username", Context.MODE_APPEND);
        // Empty string when no sync time has been stored.
        return preferences.getString("sysCategoriesTime", "");
    }

    /**
     * Joins rows as id|date each followed by a comma, e.g. ids 5 and 9 give "5|t5,9|t9,". A failed
     * query leaves modes as the empty list and a null result takes the else branch, so both give
     * "".
     */
    public static String getDeleteStores(DbUtils db) {
        List<StoreDeleteData> modes = new ArrayList<>();
        try {
            modes = db.findAll(StoreDeleteData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (modes != null) {
            String deleteCouponsStr = "";
            for (StoreDeleteData coupon : modes) {
                deleteCouponsStr = deleteCouponsStr + coupon.id + "|" + coupon.date + ",";
            }

            LogUtils.e("deleteCouponsStr:" + deleteCouponsStr);
            return deleteCouponsStr;
        } else {
            return "";
        }
    }

    public static void clearDeleteCoupons(DbUtils db) {
        try {
            // Removes every StoreDeleteData row; an error is only printed.
            db.deleteAll(StoreDeleteData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
