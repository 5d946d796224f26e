/*
 * Shows one row per Point record, with its time, amount, reason and balance. It uses the usual
 * view-holder pattern, so recycled rows are refilled without repeated view lookups.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.Point;

import java.util.List;

public class Pointadpter extends BaseAdapter{

	private Context context;
	
	private LayoutInflater inflater;

	List<Point> lists;

	public Pointadpter(Activity mainActivity, List<Point> pointList) {
		inflater = mainActivity.getLayoutInflater();
		lists = pointList;
		context = mainActivity;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	/**
	 * Returns the position itself rather than the Point record, so callers receive an Integer.
	 */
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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.activity_layout_point_item, null);
			viewHolder.point_time_text = (TextView) convertView.findViewById(R.id.point_time_text);
			viewHolder.point_text = (TextView) convertView.findViewById(R.id.point_text);
			viewHolder.point_detail_text = (TextView) convertView.findViewById(R.id.point_detail_text);
			viewHolder.point_balance_text = (TextView) convertView.findViewById(R.id.point_balance_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All four fields are set on every call, so a recycled row never keeps text from its
		// previous position.
		viewHolder.point_time_text.setText(lists.get(position).AddTime);
		viewHolder.point_text.setText(lists.get(position).Point);
		viewHolder.point_detail_text.setText(lists.get(position).Reason);
		viewHolder.point_balance_text.setText(lists.get(position).Balance);
	
		return convertView;
	}
	
	class ViewHolder {

		TextView point_time_text;
		TextView point_text;
		TextView point_detail_text;
		TextView point_balance_text;
		
	}

}
