/*
 * Shows the offer-type filter list, one row per string in typeArr with a matching icon. The row at
 * click_index gets the bule_sky background and all other rows white, so a caller changes the
 * highlight by setting click_index and refreshing the list. Rows are reused through a Holder kept
 * in the view's tag.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydanix.R;

public class CouponSortadpterList extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] typeArr = null;// 对象数组
	/**
	 * Index of the highlighted row; it starts at the first row, and a value outside 0 to count-1
	 * highlights no row.
	 */
	public int click_index=0;
	Context ctx;

	public CouponSortadpterList(Activity activity, String[] typeStr) {
		inflater = activity.getLayoutInflater();
		ctx=activity;
		typeArr = typeStr;
	}

	@Override
	public int getCount() {
		return typeArr.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the type string; callers read typeArr themselves.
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
			convertView = inflater.inflate(R.layout.activity_merchant_sort_item, null);
			holder = new Holder();	
			holder.sort_item_rela=(RelativeLayout) convertView.findViewById(R.id.sort_item_rela);
			holder.imgview = (ImageView) convertView.findViewById(R.id.sort_item_icon);
		
			convertView.setTag(holder);
			
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both branches set the background, so a reused row drops a stale highlight.
		if(click_index==position){
			holder.sort_item_rela.setBackgroundColor(ctx.getResources().getColor(R.color.bule_sky));
			
		}else{
			holder.sort_item_rela.setBackgroundColor(ctx.getResources().getColor(R.color.white));
		}
		
		String type=typeArr[position];
		// Matches are exact and case-sensitive: "Sale" gets the deal icon and "sale" matches
		// nothing. A string with no match leaves the icon that the reused view already had.
		if(type.equals("Free shipping")){
			holder.imgview.setImageResource(R.drawable.filter_freeshipping);
		}else if(type.equals("Sale")){
			holder.imgview.setImageResource(R.drawable.filter_deal);
		}else if(type.equals("All")){
			holder.imgview.setImageResource(R.drawable.filter_alloffer);
		}else if(type.equals("Instore")){
			holder.imgview.setImageResource(R.drawable.filter_instore);
		}else if(type.equals("Coupon")){
			holder.imgview.setImageResource(R.drawable.filter_coupon);
		}else if(type.equals("sitewide")){
			holder.imgview.setImageResource(R.drawable.filter_sitewide);
		}else if(type.equals("free_sample")){
			holder.imgview.setImageResource(R.drawable.filter_freesample);
		}else if(type.equals("free_gift")){
			holder.imgview.setImageResource(R.drawable.filter_freegifts);
		}
			
		return convertView;
	}

	static class Holder {
		RelativeLayout sort_item_rela;
		ImageView imgview;
	}
}
