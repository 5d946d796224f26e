/*
 * Shows search history entries as rows of their words with an icon chosen by type: "c" gets the
 * coupon icon and any other type the history icon. The list passed in or set later must be
 * non-null before the adapter is counted.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.HistoryHotKeyWord;

import java.util.List;

public class SearchHistoryAdpter extends BaseAdapter {

	private List<HistoryHotKeyWord> list = null;
	private LayoutInflater inflater;

	public SearchHistoryAdpter(Activity activity,
			List<HistoryHotKeyWord> historyHotKeyWord_lists) {
		inflater = activity.getLayoutInflater();
		this.list = historyHotKeyWord_lists;
	}

	/**
	 * Does not notify the ListView; the caller must call notifyDataSetChanged for the new list to
	 * show.
	 */
	public void setData(List<HistoryHotKeyWord> historyHotKeyWord_lists) {
		list = historyHotKeyWord_lists;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryHotKeyWord historyHotKeyWord = (HistoryHotKeyWord) list
				.get(position);
		Holder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_search_history_list_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.history_type_icon = (ImageView)convertView.findViewById(R.id.history_type_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Appending an empty string makes a null words value display as the text "null".
		holder.name.setText(historyHotKeyWord.words + "");
		// type must be non-null, since equals is called on it.
		if(historyHotKeyWord.type.equals("c")){
			holder.history_type_icon.setImageResource(R.drawable.coupon_icon_blue);
		}else{
			holder.history_type_icon.setImageResource(R.drawable.history_icon);
		}

		return convertView;

	}

	static class Holder {
		TextView name;
		ImageView history_type_icon;
	}

}
