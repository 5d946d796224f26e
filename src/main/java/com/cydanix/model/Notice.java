/*
 * Stores notices in table noticesv_3, keyed by ID. Each static helper opens its own DbUtils with
 * DbUtils.create(context). insert_notice saves one notice and only prints a DbException.
 * select_notice returns every stored notice, or null when the query throws.
 */
package com.cydanix.model;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.List;

@Table(name = "noticesv_3")
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	public String ID;

	public String Title;
	public String objid;
	
	public static void insert_notice(Notice data,Context context){
		DbUtils db=DbUtils.create(context);
		try {
			// save inserts a new row rather than updating, so saving an ID that already exists
			// ends in the catch block, where the error is only printed.
			db.save(data);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	public static List<Notice> select_notice(Notice data,Context context){
		DbUtils db=DbUtils.create(context);
		// Stays null if findAll throws, so callers must handle a null list.
		List<Notice> notice_data = null;
		try {
			notice_data=db.findAll(Notice.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return notice_data;
	}


}
