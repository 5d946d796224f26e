/*
 * Shows Coupon rows with the coupon title, a "More <store name> coupons" line and the store logo.
 * The logo is loaded by the inherited imageLoader with its options. Row views are reused through a
 * Holder stored in the view's tag.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.Coupon;

import java.util.List;

public class BaseadpterList extends LoadImageBaseAdapter {

	private LayoutInflater inflater;
	private List<Coupon> list = null;// 对象数组

	public BaseadpterList(Activity activity, List<Coupon> typeArr, ListView listview) {
		inflater = activity.getLayoutInflater();
		list = typeArr;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position as an Integer, not the Coupon, so a caller that needs the coupon
		// must index the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_layout, null);
			holder = new Holder();
			holder.imgview = (ImageView) convertView.findViewById(R.id.typeimg);
			holder.storename = (TextView) convertView.findViewById(R.id.storename);
			holder.see_more_option = (TextView) convertView.findViewById(R.id.see_more_option);

			convertView.setTag(holder);
			// Visibility is set only when the row is inflated; later bindings leave it alone.
			holder.imgview.setVisibility(View.VISIBLE);

		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.storename.setText(list.get(position).Title);
		holder.see_more_option.setText("More " + list.get(position).StoreName + " coupons");

		// The placeholder goes in first, so a reused row does not show the previous coupon's logo
		// while the new one loads.
		holder.imgview.setImageResource(R.drawable.noimage);
		String url = list.get(position).Logo;
		imageLoader.displayImage(url, holder.imgview, options);
		return convertView;
	}

	static class Holder {
		ImageView imgview;
		TextView title, description, storename, see_more_option;
	}

}
