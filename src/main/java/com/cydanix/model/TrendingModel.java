/*
 * Holds one promotional entry as public String fields and renders them through a custom toString.
 * Every field starts as the empty string except SiteWide, which starts as NO. The class is
 * Serializable but declares no serialVersionUID, so the JVM derives one from the class shape.
 * Adding or removing a field can therefore make previously serialized instances unreadable.
 */
package com.cydanix.model;

import java.io.Serializable;

public class TrendingModel  implements Serializable {
	
	public TrendingModel() {
	}
	/**
	 * The defaults mean a fresh instance has no null fields. Any field later assigned null prints
	 * as null in toString.
	 */
	public String ID = "";
	public String Tlt = "";
	public String Code = "";
	public String Logo = "";
	public String MerchantID = "";
	public String Remark = "";
	public String CategoryID = "";
	public String FreeShipping = "";
	public String ExpireTime = "";
	public String AffUrl = "";
	public String ImgUrl = "";
	public String StartTime = "";
	public String Type = "";
	public String DstUrl = "";
	public String PromotionDetail = "";
	public String PromotionOff = "";
	public String outurl = "";
	
	public String DstUrlType = "";
	/**
	 * toString prints this field under the label table_1.
	 */
	public String table = "" ;
	
	public String isworkcount = "";
	public String outTimeDate = "";
	public String StoreName = "";
	public String outTime = "";
	public String thumb = ""; 
	public String Title = "";
	public String protype = "";
	public String ClickCnt = "";
	public String totalcnt = "";
	public String Restrict = "";
	public String TitleInit="";

	public String seasonal = "";
	/**
	 * This is the only field with a non-empty default.
	 */
	public String SiteWide = "NO";
	public String reviewcnt = "";
	
	@Override
	public String toString() {
		// The first group of fields is joined with no separator. For ID 7 and totalcnt 3, the
		// string starts as Coupon{ID=7'totalcnt=3'SiteWide=NO'. Title is printed twice, and
		// isworkcount is followed directly by , Code='.
		return "Coupon{" +
				"ID=" + ID + '\'' +
				""+
				"totalcnt=" + totalcnt + '\''+
				""+
				
				"SiteWide=" + SiteWide + '\''+
				"seasonal=" + seasonal + '\''+
				"reviewcnt=" + reviewcnt + '\''+
				""+
				
				"TitleInit=" + TitleInit + '\''+
				"thumb=" + thumb + '\''+
				"outTime=" + outTime + '\''+
				"outTimeDate=" + outTimeDate + '\''+
				"StoreName=" + StoreName + '\''+
				"Title=" + Title + '\''+

				"isworkcount=" + isworkcount +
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
				
				", protype='" + protype + '\'' +
				", ClickCnt='" + ClickCnt + '\'' +											
				", Restrict='" + Restrict + '\'' +
				", Title='" + Title + '\'' +
				'}';
	}
}
