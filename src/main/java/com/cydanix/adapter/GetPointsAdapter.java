/*
 * Binds GetPointsModel tasks into getpoints_item rows showing a task icon, a title, a description
 * and a Do it or Done status. getView reuses rows through a ViewHolder tag, maps known status and
 * task strings to fixed drawables and labels, and leaves other values to the plain text fields.
 * goUrl opens a web link through an ACTION_VIEW intent on the stored context.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.GetPointsModel;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.TrakingUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;

public class GetPointsAdapter extends LoadImageBaseAdapter {
	private LayoutInflater inflater; 
	private Context context;
	private List<GetPointsModel>  lstDate;
	DbUtils db;
	public  String  currentPage;
	
    public  HashMap<String,StoreModel>  maps = new HashMap<String,StoreModel>();
	public GetPointsAdapter(Context activity, List<GetPointsModel> lists,String pagename) {
		lstDate = lists;
		context = activity;
		db = DbUtils.create(activity);
		currentPage  = pagename;
		// The tracking and network helpers are built here from the same context; the adapter
		// itself only stores them.
		trakingUtils= new TrakingUtils(context);
		netDataContronl = new NetDataContronl(activity);
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}
	@Override
	public Object getItem(int arg0) {
		return lstDate.get(arg0);
	}

	@Override
	public long getItemId(int id) {
	return id;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		GetPointsModel  store = lstDate.get(position);
		Log.e("3333", "33333"+position);
		ViewHolder   holder = null;
		// The inflater is taken from the context each time a new row is inflated; recycled rows
		// read their ViewHolder back from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.getpoints_item, null);
			holder.coupon_title= (TextView) convertView.findViewById(R.id.point_title);
			holder.exp_time= (TextView) convertView.findViewById(R.id.point_count);
			holder.stoe_image = (ImageView) convertView.findViewById(R.id.point_logo);
			holder.coupon_percent =(TextView) convertView.findViewById(R.id.point_text);
			holder.stoe_icon = (ImageView) convertView.findViewById(R.id.point_icon);
			convertView.setTag(holder);
		} else {
			 holder= (ViewHolder) convertView.getTag();
		}
		
		LogUtils.e("22222:"+store.status);
		// Only "no" and "yes" change the status icon and label; any other status, or null, leaves
		// whatever a recycled row showed before.
		if("no".equals(store.status)){
			holder.stoe_icon.setImageResource(R.drawable.doit);
			holder.coupon_percent.setText("Do it");
			holder.coupon_percent.setTextColor(context.getResources().getColor(R.color.doit));
		}else if("yes".equals(store.status)){
			holder.stoe_icon.setImageResource(R.drawable.done);
			holder.coupon_percent.setText("Done");
			holder.coupon_percent.setTextColor(context.getResources().getColor(R.color.done));
		}
		
		// The raw task string is the default title; the four known task names below replace it
		// with a display label and a matching image, while other tasks keep the raw text and the
		// recycled row's image.
		holder.coupon_title.setText(store.task);
		holder.exp_time.setText(store.desc);
		
		if("Checkin".equals(store.task)){
			holder.stoe_image.setImageResource(R.drawable.checkin);
			holder.coupon_title.setText("Check-in");
		}else if("Login".equals(store.task)){
			holder.stoe_image.setImageResource(R.drawable.register);
			holder.coupon_title.setText("Register");
		}else if("SaveStore".equals(store.task)){
			holder.stoe_image.setImageResource(R.drawable.savestore);
			holder.coupon_title.setText("Fav Stores");
		}else if("ScreenSnapshot".equals(store.task)){
			holder.stoe_image.setImageResource(R.drawable.shop);
			holder.coupon_title.setText("Shop");
		}
		int  position01  = position+1;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if(position01<10){
			 params.setMargins(15, 2, 0, 0);
		}else{
			 params.setMargins(3, 2, 0, 0);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView   coupon_title;
		TextView   exp_time;
		TextView   coupon_percent;
		TextView   coupon_icon;
		TextView   up_number;
		FrameLayout   up_backround;
		ImageView    stoe_icon;
		ImageView    stoe_image;
	}
	public TrakingUtils trakingUtils;
	NetDataContronl netDataContronl;
    
  /**
   * Only a non-null url containing "http" is opened; anything else returns without starting an
   * activity.
   */
  public void   goUrl(String  url){
	  if (url!=null&&url.contains("http")) {
	} else {
		return;
	}
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(it);
}
  
 
}
