package com.cydanix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cydanix.model.StoreModel;

import java.util.ArrayList;

/**
 * Hot keyword cells (store names) of the search grid; the position is the list index.
 */
public class SearchHotKeyWordsadpterList extends ArrayAdapter<StoreModel> {

	public SearchHotKeyWordsadpterList(Activity activity, ArrayList<StoreModel> lists) {
		super(activity, android.R.layout.simple_list_item_1, lists);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) super.getView(position, convertView, parent);
		name.setText(getItem(position).Name);
		return name;
	}
}
