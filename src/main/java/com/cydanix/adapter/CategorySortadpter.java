package com.cydanix.adapter;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows "A".."Z" and "other" of CategorySortActivity; the position is the list index.
 */
public class CategorySortadpter extends ArrayAdapter<String> {

	public CategorySortadpter(Activity activity, ArrayList<String> lists) {
		super(activity, android.R.layout.simple_list_item_1, lists);
	}
}
