/*
 * Holds two String fields, both empty by default, annotated with the same table name as
 * notficationModel.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "Coupon_v12")
public class tutorial_model  implements Serializable{

	public tutorial_model() {
	}


	public String ObjTitle = "";
	public String Desc = "";
}
