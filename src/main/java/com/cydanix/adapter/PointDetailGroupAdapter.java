/*
 * Flattens groups of point-history entries into one array of rows for a list with sticky date
 * headers. The constructor copies every group's Data items, in group order, into offer_array, and
 * all position-based methods index that array. Each row's header id is derived from the item's
 * AddTime date, so consecutive items from the same day share one header showing that date. getView
 * colors each row by the sign of its Point value and then adjusts it by Status. Disapproved rows
 * are struck through and open a help page when tapped.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydanix.NoticeDetailsActivity;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.PointDetailItemModel;
import com.cydanix.model.PointStatusDetailModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * description:ListView显示的Adapter
 */
public class PointDetailGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	public Context conext;
	private LayoutInflater inflater;
	public List<PointStatusDetailModel> list;
	public TrakingUtils trakingUtils;
	protected DbUtils db;
	protected NetDataContronl netDataContronl;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public List<PointDetailItemModel> offer_list;
	/**
	 * Holds one entry per group, including groups with no items, and is returned unchanged by
	 * getSections.
	 */
	Object[] section_array;
	/**
	 * Holds the flattened items; its length is the row count, and every position passed to this
	 * adapter refers to it.
	 */
	Object[] offer_array;

	/**
	 * The snapshot is taken only here, so later changes to list are not shown. list must be
	 * non-null and each group's Data may be null. For example, groups with 2, null and 3 items
	 * give 5 rows and 3 sections.
	 */
	public PointDetailGroupAdapter(List<PointStatusDetailModel> list, Context conext) {
		this.list = list;
		this.conext = conext;
		inflater = LayoutInflater.from(conext);
		netDataContronl = new NetDataContronl(conext);
		db = DbUtils.create(conext);
		trakingUtils = new TrakingUtils(conext);
		offer_list = new ArrayList<PointDetailItemModel>();
		section_array = new Object[list.size()];
		for (int i = 0; i < list.size(); i++) {
			List<PointDetailItemModel> list_offer = new ArrayList<PointDetailItemModel>();
			list_offer = list.get(i).Data;
			// Groups without items add no rows but still count toward the sections.
			if (list_offer == null || list_offer.size() == 0) {
				continue;
			}
			for (int j = 0; j < list_offer.size(); j++) {
				offer_list.add(list_offer.get(j));
			}
		}
		offer_array = offer_list.toArray();
		section_array = list.toArray();
		init();
	}

	/**
	 * Sets the noimage drawable for the loading, empty-URI and failure states, with memory and
	 * disk caching enabled.
	 */
	public void init() {
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.noimage).showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true).cacheOnDisc(true).build();
	}

	public int getCount() {
		return offer_array.length;
	}

	public Object getItem(int position) {
		return offer_array[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final PointDetailItemModel offermodel = (PointDetailItemModel) offer_array[position];
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.detail_item, null);
			viewHolder.point_type = (TextView) convertView.findViewById(R.id.detail_title);
			viewHolder.point_count = (TextView) convertView.findViewById(R.id.detail_point);
			viewHolder.point_status = (TextView) convertView.findViewById(R.id.detail_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.point_count.setText(offermodel.Point);
		viewHolder.point_status.setText(offermodel.Status);
		String point_count = offermodel.Point;
		// Point must parse as an int; any other text throws NumberFormatException while the row is
		// being built.
		int point = Integer.valueOf(point_count);
		// A negative value keeps its own minus sign and uses the pointdel color. Zero or positive
		// values use pointok and get a "+" prefix, so "20" shows as "+20" and "0" as "+0".
		if (point < 0) {
			viewHolder.point_count.setTextColor(conext.getResources().getColor(R.color.pointdel));
			viewHolder.point_status.setVisibility(View.GONE);
		} else {
			viewHolder.point_status.setTextColor(conext.getResources().getColor(R.color.pointok));
			viewHolder.point_count.setTextColor(conext.getResources().getColor(R.color.pointok));
			viewHolder.point_count.setText("+"+offermodel.Point);
			viewHolder.point_status.setVisibility(View.VISIBLE);

		}
		// This runs after the sign check, so a Pending status overrides the color of both texts
		// whatever the sign.
		if ("Pending".equals(offermodel.Status)) {
			viewHolder.point_status.setTextColor(conext.getResources().getColor(R.color.pointpend));
			viewHolder.point_count.setTextColor(conext.getResources().getColor(R.color.pointpend));
		}
		// Both branches set the strike-through flag and the click listener, because a recycled
		// view may still hold the Disapproved styling from a different row.
		if ("Disapproved".equals(offermodel.Status)) {

			viewHolder.point_count.setPaintFlags(viewHolder.point_count.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.point_status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The tracking event is sent only when a tracking model has been configured;
					// the help page opens either way.
					if (Config.trackingmodel != null) {
						PointDetailGroupAdapter.this.trakingUtils.trackingEventAction(Config.trackingmodel.me_points_details_disapprove);
					}
					Bundle bundle = new Bundle();
					bundle.putString("seasonal", "http://app.example/events/points/help.html");
					bundle.putSerializable("settop", "http://app.example/events/points/help.html");
					bundle.putString("url", "http://app.example/events/points/help.html");
					Utils.startActivity(PointDetailGroupAdapter.this.conext, NoticeDetailsActivity.class, bundle);
				}
			});
		} else {
			viewHolder.point_count.setPaintFlags(viewHolder.point_count.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.point_status.setOnClickListener(null);
			viewHolder.point_status.setClickable(false);
		}
		// This check decides the final visibility, overriding the settings above. Only an Approved
		// status hides the status text, so a row with "-10" and status Pending still shows its
		// status.
		if ("Approved".equals(offermodel.Status)) {
			viewHolder.point_status.setVisibility(View.GONE);
		} else {
			viewHolder.point_status.setVisibility(View.VISIBLE);
		}
		viewHolder.point_type.setText(offermodel.Reason);
		return convertView;
	}

	class ViewHolder {
		TextView point_type;
		TextView point_count;
		TextView point_status;
	}

	public Object[] getSections() {
		return section_array;
	}

	/**
	 * AddTime is expected as yyyy-MM-dd. Removing the dashes leaves an eight-digit yyyyMMdd
	 * number, so every item from the same day gets the same id. A null or otherwise shaped value
	 * makes Long.valueOf throw.
	 */
	@Override
	public long getHeaderId(int position) {
		PointDetailItemModel coupon = (PointDetailItemModel) offer_array[position];
		String id = coupon.AddTime.replace("-", "");
		long headerId = Long.valueOf(id);
		return headerId;
	}

	/**
	 * Reformats AddTime from yyyy-MM-dd to MM/dd/yyyy. If AddTime is empty or does not parse,
	 * dateString stays null and the header text is cleared.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		PointDetailItemModel couponmodel = (PointDetailItemModel) offer_array[position];
		HeaderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.detail_section_item, parent, false);
			viewHolder.add_time = (TextView) convertView.findViewById(R.id.section_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		String dateString = null;
		if (couponmodel.AddTime != null && !"".equals(couponmodel.AddTime)) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = formatter.parse(couponmodel.AddTime);
				SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy");
				dateString = formatter2.format(date); // 获取的是String类型的时间
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		viewHolder.add_time.setText(dateString);
		return convertView;
	}

	class HeaderViewHolder {
		TextView add_time;
	}
}
