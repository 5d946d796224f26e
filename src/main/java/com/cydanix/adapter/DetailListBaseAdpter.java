/*
 * Binds a list of Coupon rows into detail_list_item views showing a title and an expiry line, and
 * toggles a coupon's saved state in a local xUtils database. getView reuses inflated rows through
 * the Holder tag and picks the expiry line from ExpireTime and StartTime. hasColle reads the same
 * database table to pick the save icon, and CouponsOnclick writes to it. The db handle and
 * netDataContronl are created in the constructor and shared by the click handler, which sends the
 * add or delete request before changing the local row and then refreshes the list.
 */
package com.cydanix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.config.SharedpreferenceConfig;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DetailListBaseAdpter extends BaseAdapter{
	
	
	
	private Context mContext;
	private List<Coupon> list = null;
	private LayoutInflater inflater;
	DbUtils db;
	
	
	public DetailListBaseAdpter(Activity activity, List<Coupon> lists, ListView listview) {
		inflater = activity.getLayoutInflater();
		list = lists;
		mContext = activity;
		// One DbUtils handle per adapter; hasColle and CouponsOnclick both look up Coupon rows by
		// ID through it.
		db = DbUtils.create(activity);
		netDataContronl = new NetDataContronl(activity);
	}
	
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return arg0;
	}

	@Override
	public long getItemId(int id) {
		
		return id;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder = null;
		Coupon m = list.get(position);
		// A fresh row is inflated and its views are cached in a Holder on the view's tag; a
		// recycled row just reads the Holder back, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.detail_list_item, null);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.exp_time_text = (TextView) convertView.findViewById(R.id.exp_time_text);
			holder.exp_time_linear = (LinearLayout) convertView.findViewById(R.id.exp_time_linear);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// An ExpireTime containing the zero date literal hides the whole expiry line; both
		// branches set visibility explicitly because a recycled row may still carry the other
		// state.
		if(list.get(position).ExpireTime.contains("0000-00-00") ){
			holder.exp_time_linear.setVisibility(View.GONE);
		}else{
			
			// When Utils.getDistance returns "will", the line turns red with a fixed message; any
			// other result shows the expiry text in gray.
			if(Utils.getDistance(m.ExpireTime,m.StartTime).equals("will")){
				holder.exp_time_text.setTextColor(mContext.getResources().getColor(R.color.red));
				holder.exp_time_text.setText("  expire in one day");
			}else{
				holder.exp_time_text.setTextColor(mContext.getResources().getColor(R.color.gray_1));
				String str = list.get(position).ExpireTime;
				// Keeps only the first 10 characters, so a "yyyy-MM-dd HH:mm:ss" value shows just
				// its yyyy-MM-dd part; shorter strings are shown whole.
				if(str.length()>10){
					str = str.substring(0, 10);
				}
				holder.exp_time_text.setText("  "+str);
			}
			holder.exp_time_linear.setVisibility(View.VISIBLE);
		}
	
		Utils.setDetailsTitle(holder.title,m.Title,m.table,mContext);
		return convertView;
	}
	
	/**
	 * Shows the saved icon when a Coupon with this ID exists locally, otherwise the plain save
	 * icon; on DbException the icon is left as it was.
	 */
	public  void  hasColle(ImageView save_collect_icon,String  dealId){
		try {
			Coupon coupon =  db.findById(Coupon.class, dealId);
			if(coupon!=null){
				save_collect_icon.setBackgroundResource(R.drawable.saved);
			}else{
				save_collect_icon.setBackgroundResource(R.drawable.save);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
 
	static class  Holder{
		  TextView title;
		  TextView exp_time_text;
		  LinearLayout exp_time_linear;
	}
	NetDataContronl netDataContronl;
	/**
	 * Toggles the saved state of the coupon at a fixed list position: if it is stored locally it
	 * is removed, otherwise it is added.
	 */
	class  CouponsOnclick implements View.OnClickListener{
		public   int  position;
		public  CouponsOnclick(int pos){
			position = pos;
		}

		@Override
		public void onClick(View v) {
			 Coupon collectCoupons = list.get(position);
			try {
				Coupon coupons =  db.findById(Coupon.class, collectCoupons.ID);
				// In each branch the server request goes out first and the local row changes after
				// it; a DbException is only printed, and by then saveOrDelete has already been
				// called.
				if(coupons!=null){
					netDataContronl.saveOrDelete(collectCoupons.ID,"coupon","delete",null);
					db.delete(collectCoupons);
					ToastUtils.showToast(mContext, R.string.remove_coupons);
					// After deletion the ID is also recorded through CollectCoupons.insertDelete
					// on the same db, and the removal notice is triggered.
					CollectCoupons.insertDelete(collectCoupons.ID,db);
					
					SharedpreferenceConfig sharedpreferenceConfig= new SharedpreferenceConfig(mContext);
					sharedpreferenceConfig.noticedeletofferDialog();
					
				}else{
					netDataContronl.saveOrDelete(collectCoupons.ID,"coupon","add",null);
					// The save time in milliseconds is stored in outTimeDate before the row is
					// written.
					collectCoupons.outTimeDate =String.valueOf(System.currentTimeMillis()).trim();
					db.save(collectCoupons);
					ToastUtils.showToast(mContext, R.string.add_coupons);
					SharedpreferenceConfig sharedpreferenceConfig= new SharedpreferenceConfig(mContext);
					sharedpreferenceConfig.noticeSaveofferDialog();
				}
				// Redraws the rows so any view that reflects saved state can update.
				DetailListBaseAdpter.this.notifyDataSetChanged();
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
}
