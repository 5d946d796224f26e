/*
 * Keeps the labels in a list that backs an ArrayAdapter. The adapter draws them as padded black
 * TextView rows in a ListView, and the ListView is shown in a focusable PopupWindow that also
 * closes on outside touches. A row tap first dismisses the window, then passes the row position to
 * the listener; the position is the label's place in the order labels were added.
 */
package com.cydanix.custmui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down menu under an anchor: a PopupWindow with a list of the added labels. A tap closes it
 * and reports the label's index to the OnItemClickListener.
 */
public class PopMenu2 {

	private ArrayList<String> items = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;
	private OnItemClickListener listener;

	public PopMenu2(Context context) {
		// 12dp in pixels. It pads each row, and 15 times it (180dp) is the popup width.
		final int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		adapter = new ArrayAdapter<String>(context, 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the list supplies one; the layout id 0 is never
				// inflated because this override builds the rows itself.
				TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
				row.setPadding(pad, pad, pad, pad);
				row.setTextSize(16);
				row.setTextColor(Color.BLACK);
				row.setText(getItem(position));
				return row;
			}
		};
		ListView listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				listener.onItemClick(position);
			}
		});
		// A focusable popup, 180dp wide and as tall as the list's content.
		popupWindow = new PopupWindow(listView, pad * 15, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Appends, so labels from later calls follow earlier ones; reported indexes count from the
	 * first label ever added.
	 */
	public void addItems(String[] labels) {
		for (String label : labels) {
			items.add(label);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	public interface OnItemClickListener {
		void onItemClick(int index);
	}
}
