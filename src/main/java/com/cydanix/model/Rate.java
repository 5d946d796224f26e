/*
 * Holds a rating entry keyed by id, with its type starting as "no" and an empty count.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Id;

public class Rate {
	@Id
	public String id="";
	public String type="no";
	public String count="";

	@Override
	public String toString() {
		return "Rate{" +
				"id=" + id +
				"type=" + type +
				",count='" + count + '\'' +
				'}';
	}
}
