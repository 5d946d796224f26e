/*
 * Maps rows of the xUtils table merchantsv_3, keyed by ID, and offers static helpers that open a
 * DbUtils for each call. These helpers save a row or load the whole table.
 */
package com.cydanix.model;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.io.Serializable;
import java.util.List;

@Table(name = "merchantsv_3")
public class merchantNUM implements Serializable{
	private static final long serialVersionUID = 1L;


	@Id
	public String ID;
	public String Title;
	public String objid;
	
	public static void insert_merchant(merchantNUM notice_data,
			Context context) {
		DbUtils db = DbUtils.create(context);
		try {
			// A DbException is printed and swallowed, so the caller cannot tell whether the save
			// succeeded.
			db.save(notice_data);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static List<merchantNUM> select_merchant(merchantNUM notice_data,
			Context context) {
		DbUtils db = DbUtils.create(context);
		List<merchantNUM> notice_datas = null;
		try {
			// Returns every stored row. If findAll throws, the result stays null.
			notice_datas = db.findAll(merchantNUM.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return notice_datas;
	}
}
