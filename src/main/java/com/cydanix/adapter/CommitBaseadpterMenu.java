/*
 * Binds each Message of the given list to a commit_item row showing user name, comment and add
 * time, reusing rows through a Holder kept in each row's tag.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.Message;

import java.util.List;

/**
 * Comment rows of CommitActivity. Keeps the caller's list, so messages added to it show after
 * notifyDataSetChanged().
 */
public class CommitBaseadpterMenu extends BaseAdapter {

	private List<Message> list;
	private LayoutInflater inflater;

	public CommitBaseadpterMenu(Activity activity, List<Message> lists) {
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
		// A new row is inflated once and its three TextViews cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commit_item, null);
			holder = new Holder();
			holder.user_name = (TextView) convertView.findViewById(R.id.commit_user_name);
			holder.comment = (TextView) convertView.findViewById(R.id.commit_comment);
			holder.add_time = (TextView) convertView.findViewById(R.id.commit_add_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// All three fields are set on every call, because a recycled row still holds the previous
		// message's text.
		Message message = list.get(position);
		holder.user_name.setText(message.UserName);
		holder.comment.setText(message.Comment);
		holder.add_time.setText(message.AddTime);
		return convertView;
	}

	static class Holder {
		TextView user_name, comment, add_time;
	}
}
