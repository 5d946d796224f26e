/*
 * Stores one deletion record: CollectCoupons.insertDelete writes the id with the current
 * milliseconds as date, and getDeleteCoupons reads all records back.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Id;

public class CouponsDeleteData {
	@Id
	public String id;
	public String date;


	@Override
	public String toString() {
		return "CouponsDeleteData{" +
				"id=" + id +
				", date='" + date + '\'' +
				'}';
	}
}
