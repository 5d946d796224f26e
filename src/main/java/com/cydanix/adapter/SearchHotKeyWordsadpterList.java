package com.cydanix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanix.model.StoreModel;

import java.util.ArrayList;

/**
 * Hot keyword cells (store names) of the search grid; the position is the list index.
 */
public class SearchHotKeyWordsadpterList extends BaseAdapter {

	private ArrayList<StoreModel> list;
	private LayoutInflater inflater;

	public SearchHotKeyWordsadpterList(Activity activity, ArrayList<StoreModel> lists) {
		inflater = activity.getLayoutInflater();
		this.list = lists;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(list.get(position).Name);
		return convertView;
	}

	static class Holder {
		TextView name;
	}
}
