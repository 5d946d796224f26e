/*
 * Represents one entry of Coupon.coupons and carries the same fields as Coupon except the nested
 * list. Unlike Coupon, it has no @Table or @Id annotations. Many of its fields have no
 * initializer, so ID, StoreName, Title, ExpireTime, StartTime, DstUrl, PromotionDetail,
 * PromotionOff, outurl, MerchantID, StoreLogo, Code and outTimeDate stay null until they are set,
 * while the rest start as the empty string. workState starts as true without a column default, and
 * toString prints the same fields in the same order as Coupon.toString.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Column;

import java.io.Serializable;

public class TopStoreModel implements Serializable {

    /**
     * Null by default, unlike Coupon.ID, so code that copies values between the two types may get
     * null where Coupon would hold "".
     */
    public String ID; // 折扣id
    public String StoreName;
    public String Title;
    public String Logo = ""; // 折扣图片
    public String Remark = "";
    public String CategoryID = "";
    public String ExpireTime;
    public String AffUrl = ""; // 折扣连接
    public String ImgUrl = "";
    public String StartTime;
    public String Type = "";
    public String DstUrl; // 折扣链接
    public String PromotionDetail; // 优惠内容
    public String PromotionOff;
    public String outurl;
    public String DstUrlType = "";
    public String MerchantID; // 商店ID
    public String StoreLogo;

    public String tables = "";
    public String Code; // 折扣码
    @Column(column = "table_1")// 当表的列拥有和关健字相同的名称时，就会导致创建表错误，比如用table做列名
    public String table = "";
    public String isworkcount = "";
    public String outTimeDate;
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
     * Defaults to the text "NO", matching Coupon.SiteWide.
     */
    public String SiteWide = "NO";
    public String reviewcnt = ""; // 打分
    public String phonenumber = "";
    public String up = "";
    public String FreeShipping = "";
    public String isnew = "";
    public boolean workState = true;

    @Override
    public String toString() {
        // Output follows the format of Coupon.toString, so null fields print as "null" and
        // StoreLogo is left out.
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
