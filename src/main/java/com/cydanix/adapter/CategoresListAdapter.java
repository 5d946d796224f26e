/*
 * Feeds an ExpandableListView from a list of Category objects whose SubCategory lists give the
 * children. setData swaps in the caller's list, and counts and items are read straight from it.
 * row() builds both row kinds, reusing recycled views.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cydanix.model.Category;
import com.cydanix.model.SubCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Categories page: one group row per Category, one child row per SubCategory.
 */
public class CategoresListAdapter extends BaseExpandableListAdapter {

	private List<Category> list = new ArrayList<Category>();
	private LayoutInflater inflater;

	public CategoresListAdapter(Activity activity) {
		inflater = activity.getLayoutInflater();
	}

	/**
	 * Keeps the caller's list rather than a copy and does not notify, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<Category> lists) {
		list = lists;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each Category's SubCategory list must be non-null; an empty one gives a group with no
		// children.
		return list.get(groupPosition).SubCategory.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).SubCategory.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs are positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		return row(android.R.layout.simple_expandable_list_item_1, convertView, list.get(groupPosition).Name);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SubCategory subCategory = list.get(groupPosition).SubCategory.get(childPosition);
		return row(android.R.layout.simple_list_item_1, convertView, subCategory.NAME);
	}

	// Children must be selectable, or Categories' OnChildClickListener never fires.
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Both built-in layouts contain android.R.id.text1, so one helper binds the group Name and the
	 * SubCategory NAME; a recycled view is reused and only its text replaced.
	 */
	private View row(int layout, View convertView, String text) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}
}
