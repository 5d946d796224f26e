/*
 * Binds a list of tutorial_model entries into rows of the tutorial_item layout, each showing the
 * entry's ObjTitle and Desc. The first row is special: part of its description becomes a tappable
 * span that opens GetPointsActivity. Rows are reused through a ViewHolder stored as the row view's
 * tag, so views are looked up once per inflation. goUrl is a separate helper that opens a web
 * address in an ACTION_VIEW intent.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.GetPointsActivity;
import com.cydanix.R;
import com.cydanix.model.StoreModel;
import com.cydanix.model.tutorial_model;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.List;

public class TutorialAdapter extends LoadImageBaseAdapter {
	private LayoutInflater inflater;
	DbUtils db;
	NetDataContronl netDataContronl;
	public HashMap<String, StoreModel> maps = new HashMap<String, StoreModel>();
	private List<tutorial_model> lstDate;
	private Context context;
	public String currentPage;
	public TrakingUtils trakingUtils;

	/**
	 * Keeps the caller's list itself rather than a copy, so getCount and getView see later changes
	 * to it once the adapter is told the data changed.
	 */
	public TutorialAdapter(Context activity, List<tutorial_model> lists,
			String pageName) {
		lstDate = lists;
		this.context = activity;
		db = DbUtils.create(activity);
		currentPage = pageName;
		trakingUtils = new TrakingUtils(context);
		netDataContronl = new NetDataContronl(activity);
	}

	public int getCount() {
		return lstDate.size();
	}

	public Object getItem(int position) {
		return lstDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		tutorial_model storeModel = lstDate.get(position);
		ViewHolder viewHolder;
		Log.e("3333", "33333" + position);

		// A new row is inflated only when the list offers no recycled view; otherwise the holder
		// saved in the tag gives the two text views without another findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.tutorial_item, null);
			viewHolder.coupon_title = (TextView) convertView
					.findViewById(R.id.tutorial_title);
			viewHolder.exp_time = (TextView) convertView
					.findViewById(R.id.tutorial_conunt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only row 0 gets the clickable description; every other row gets plain text, which also
		// replaces any span left on a recycled view.
		if (position == 0) {
			viewHolder.exp_time.setClickable(true);
			viewHolder.exp_time.setText(getClickableSpan(storeModel.Desc));
			// A ClickableSpan receives taps only when the TextView uses LinkMovementMethod, so
			// without this the span would render but do nothing.
			viewHolder.exp_time.setMovementMethod(LinkMovementMethod
					.getInstance());
		} else {
			viewHolder.exp_time.setText(storeModel.Desc);
		}

		viewHolder.coupon_title.setText(storeModel.ObjTitle);
		return convertView;
	}

	private SpannableString getClickableSpan(String title) {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startActivity(context, GetPointsActivity.class);
			}
		};
		SpannableString spanableInfo = new SpannableString(title);
		// The span starts just after the first period and runs to the end, e.g. "Earn points. Tap
		// here" has '.' at 11, so the span covers 12 to 21, " Tap here"; with no period indexOf
		// gives -1, start is 0 and the whole text is clickable.
		int start = title.indexOf(".") + 1;
		int end = spanableInfo.length();
		spanableInfo.setSpan(new Clickable(l), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}

	/**
	 * Adapts a plain OnClickListener into a ClickableSpan by forwarding the span's onClick to it.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

	}

	/**
	 * Holds the title and count text views found when a row is inflated.
	 */
	class ViewHolder {
		TextView coupon_title;
		TextView exp_time;
		TextView coupon_icon;
		TextView coupon_percent;
		ImageView stoe_image;
		FrameLayout up_backround;
		TextView up_number;

	}

	/**
	 * Does nothing for null or for text without "http" anywhere in it; otherwise hands the parsed
	 * Uri to whatever activity handles ACTION_VIEW.
	 */
	public void goUrl(String url) {
		if (url != null) {
			if (url.contains("http")) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
		}
	}
}
