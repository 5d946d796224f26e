/*
 * Pairs an id key with a date string, and toString renders both for logging.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Id;

public class StoreDeleteData {
	@Id
	public String id;
	public String date;

	@Override
	public String toString() {
		return "StoreDelete{" +
				"id=" + id +
				", date='" + date + '\'' +
				'}';
	}
}
