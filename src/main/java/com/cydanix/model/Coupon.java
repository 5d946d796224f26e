/*
 * Represents a coupon that xUtils persists in table Coupon_v12, keyed by ID. Most text fields
 * start as the empty string, so code reading them does not meet null. The exceptions are DstUrl
 * and the nested coupons list of TopStoreModel, which stay null until they are set. The table_1
 * column mapping and the workState column default shape the stored schema, and toString renders
 * the fields for logging.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * The table name ties stored rows to this class, so if it changes, previously saved coupons are
 * left in the old table. GetPointsModel declares the same table name.
 */
@Table(name = "Coupon_v12")
// 这是首页Coupon?
public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key used by the library to find and replace rows.
     */
    @Id
    public String ID = ""; // 折扣id
    public String tables = "";
    public String Title = ""; // 标题
    public String Code = ""; // 折扣码
    public String Logo = ""; // 折扣图片
    public String StoreLogo = "";

    public String MerchantID = ""; // 商店ID
    public String Remark = "";
    public String CategoryID = "";

    public String ExpireTime = "";

    public String AffUrl = ""; // 折扣连接
    public String ImgUrl = "";

    public String StartTime = "";
    public String Type = "";
    /**
     * Has no initializer, unlike its neighbours, so it is null until assigned and toString prints
     * "null".
     */
    public String DstUrl; // 折扣链接
    public String PromotionDetail = ""; // 优惠内容
    public String PromotionOff = "";
    public String outurl = ""; // 折扣链接
    public String DstUrlType = ""; // 跳转类型

    /**
     * The field is stored in column table_1 because "table" is an SQL keyword and cannot be used
     * as a column name.
     */
    @Column(column = "table_1")
    public String table = "";

    public String isworkcount = "";
    public String outTimeDate = "";

    public String StoreName = ""; // 店铺名称
    public String outTime = "";
    public String thumb = ""; // 店铺图片

    public String other = "";
    public String protype = "";
    public String ClickCnt = ""; // 点击量
    public String totalcnt = "";
    public String Restrict = "";

    public String TitleInit = "";
    public String seasonal = "";
    /**
     * Defaults to the text "NO" rather than the empty string.
     */
    public String SiteWide = "NO";

    public String reviewcnt = ""; // 打分
    public String phonenumber = "";
    public String up = "";
    public String FreeShipping = "";
    public String isnew = "";

    /**
     * No initializer, so this list is null until assigned.
     */
    public List<TopStoreModel> coupons;
    /**
     * The column default and the field initializer both start as true, so new rows and new objects
     * agree.
     */
    @Column(defaultValue = "true")
    public boolean workState = true;

    @Override
    public String toString() {
        // Fields are separated by a mix of "'" and ", " markers, and StoreLogo and coupons are
        // left out of the output.
        return "Coupon{" +
                "ID=" + ID +
                "'totalcnt=" + totalcnt +
                "'SiteWide=" + SiteWide +
                "'seasonal=" + seasonal +
                "'reviewcnt=" + reviewcnt +
                "'TitleInit=" + TitleInit +
                "'thumb=" + thumb +
                "'workState=" + workState +
                "'outTime=" + outTime +
                "'outTimeDate=" + outTimeDate +
                "'StoreName=" + StoreName +
                "'Title=" + Title +
                "'isworkcount=" + isworkcount +
                ", Code='" + Code + '\'' +
                ", Logo='" + Logo + '\'' +
                ", MerchantID='" + MerchantID + '\'' +
                ", Remark='" + Remark + '\'' +
                ", CategoryID='" + CategoryID + '\'' +
                ", ExpireTime='" + ExpireTime + '\'' +
                ", AffUrl='" + AffUrl + '\'' +
                ", ImgUrl='" + ImgUrl + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", Type='" + Type + '\'' +
                ", DstUrl='" + DstUrl + '\'' +
                ", PromotionDetail='" + PromotionDetail + '\'' +
                ", PromotionOff='" + PromotionOff + '\'' +
                ", outurl='" + outurl + '\'' +
                ", DstUrlType='" + DstUrlType + '\'' +
                ", table_1='" + table + '\'' +
                ", other='" + other + '\'' +
                ", protype='" + protype + '\'' +
                ", ClickCnt='" + ClickCnt + '\'' +
                ", Restrict='" + Restrict + '\'' +
                ", phonenumber='" + phonenumber + '\'' +
                ", up='" + up + '\'' +
                ", tables='" + tables + '\'' +
                ", FreeShipping='" + FreeShipping + '\'' +
                ", isnew='" + isnew + '\'' +
                '}';
    }
}
