/*
 * Holds a store with its coupons and converts it to a CollectCategories entry.
 */
package com.cydanix.model;

import java.io.Serializable;
import java.util.List;

public class StoreModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ID;
	public String Name;
	public String Logo;
	public String Description;
	public String ink;
	public String totalcpcnt;
	public List<Coupon> coupons;

	/**
	 * Copies ID, Name, Logo, Description and ink into dealID, title, noimage, description and kkk;
	 * totalcpcnt and coupons are not carried over, and a null storeModel throws
	 * NullPointerException.
	 */
	public static CollectCategories changeModel(StoreModel storeModel) {
		CollectCategories collectCategories = new CollectCategories();
		collectCategories.dealID=storeModel.ID;
		collectCategories.title = storeModel.Name;
		collectCategories.noimage = storeModel.Logo;
		collectCategories.description = storeModel.Description;
		collectCategories.kkk=storeModel.ink;
		return collectCategories;
	}

}
