/*
 * Holds six deal strings (image, title, description, ID, code and an out value) that are passed in
 * through the constructor and can be changed later through the paired getters and setters.
 */
package com.cydanix.model;

import java.io.Serializable;

public class GetData implements Serializable {
	private String Image;
	private String Title;
	private String Description;
	private String DealID;
	private String DealCode;
	private String DealOut;

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDealID() {
		return DealID;
	}

	public void setDealID(String dealID) {
		DealID = dealID;
	}

	public String getDealCode() {
		return DealCode;
	}

	public void setDealCode(String dealCode) {
		DealCode = dealCode;
	}

	public String getDealOut() {
		return DealOut;
	}

	public void setDealOut(String dealOut) {
		DealOut = dealOut;
	}

	/**
	 * All six parameters are Strings taken by position, so passing them in the wrong order still
	 * compiles and silently swaps the fields.
	 */
	public GetData(String Image,String Title ,String Description,String DealID,String DealCode,String DealOut){
		this.Image=Image;
		this.Title=Title;
		this.Description=Description;
		this.DealID=DealID;
		this.DealCode=DealCode;
		this.DealOut=DealOut;
	}


}
