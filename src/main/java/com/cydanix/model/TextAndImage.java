/*
 * Plain mutable holder of one parsed coupon or store, made of fifteen string fields that stay null
 * until set. There is a getter for each field and a setter for all but one. Nothing is checked,
 * trimmed or converted here, so the parsing and display code alone decides what each value means
 * and how empty or missing values are handled.
 */
package com.cydanix.model;

/**
 * One coupon (MerchantJson) or store (HomepageJson) parsed by NetService. Other holds the DstUrl image
 * link; Storename is read when the coupon is saved, nothing sets it yet.
 */
public class TextAndImage {
	/**
	 * Kept as text; nothing here parses it as a number.
	 */
	private String dealID;
	private String title;
	private String code;
	private String description;
	/**
	 * Stored as the raw text received; no date parsing or comparison happens in this class.
	 */
	private String expireTime;
	private String type;
	private String outUrl;
	private String other;
	private String promotionDetail;
	private String promotionOff;
	private String restrict;
	private String dsturltype;
	private String merchantid;
	/**
	 * A field of its own, apart from other; setting one leaves the other untouched.
	 */
	private String image;
	private String storename;

	public String getDealID() {
		return dealID;
	}

	public void setDealID(String dealID) {
		this.dealID = dealID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(String expireTime) {
		this.expireTime = expireTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOutUrl() {
		return outUrl;
	}

	public void setOutUrl(String outUrl) {
		this.outUrl = outUrl;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getPromotionDetail() {
		return promotionDetail;
	}

	public void setPromotionDetail(String promotionDetail) {
		this.promotionDetail = promotionDetail;
	}

	public String getPromotionOff() {
		return promotionOff;
	}

	public void setPromotionOff(String promotionOff) {
		this.promotionOff = promotionOff;
	}

	public String getRestrict() {
		return restrict;
	}

	public void setRestrict(String restrict) {
		this.restrict = restrict;
	}

	public String getDsturltype() {
		return dsturltype;
	}

	public void setDsturltype(String dsturltype) {
		this.dsturltype = dsturltype;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStorename() {
		return storename;
	}
}
