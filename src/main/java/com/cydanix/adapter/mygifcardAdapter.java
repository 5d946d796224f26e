/*
 * Binds a list of gift card records to rows of the mygifcard_item layout, showing the exchange and
 * expiry dates, restriction text, amount, code and store image. getView reuses rows through a
 * ViewHolder kept as the view tag, so every field's visibility and text is set again on each call.
 * Each row has two buttons: one copies the card code, the other copies it and then opens
 * NoticeDetailsActivity with the store URL. Both buttons record the page name in Config, send a
 * tracking event when Config.trackingmodel is set, and show a toast. getTime formats the dates and
 * getAndroidSDKVersion picks which clipboard API to use.
 */
package com.cydanix.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.NoticeDetailsActivity;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.StoreModel;
import com.cydanix.model.mygifcardmodel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class mygifcardAdapter extends LoadImageBaseAdapter {

	private Context context;
	/**
	 * Holds the caller's list by reference, so changes to it appear after notifyDataSetChanged.
	 */
	private List<mygifcardmodel> lstDate;
	private LayoutInflater inflater;
	DbUtils db;
	NetDataContronl netDataContronl;
	public HashMap<String, StoreModel>maps = new HashMap<String, StoreModel>();
	public String currentPage;
	public TrakingUtils trakingUtils;
	public mygifcardAdapter(Context activity,List<mygifcardmodel> lists,String pageName) {
		super();
		this.lstDate = lists;
		this.context = activity;
		
		db=DbUtils.create(activity);
		this.currentPage=pageName;
		trakingUtils=new TrakingUtils(context);
		netDataContronl=new NetDataContronl(activity);
	}
	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final mygifcardmodel storeModel=lstDate.get(position);
		Log.e("3333", "33333"+position);
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; otherwise its cached holder
		// is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflater = LayoutInflater.from(context);

			convertView = inflater.inflate(R.layout.mygifcard_item, null);
			viewHolder.coupon_title = (TextView) convertView
					.findViewById(R.id.coupon_title);
			viewHolder.money_number=(TextView) convertView.findViewById(R.id.money_number);
			viewHolder.card_number=(TextView) convertView.findViewById(R.id.card_number);
			viewHolder.stoe_image=(ImageView)convertView.findViewById(R.id.store_logo);
			viewHolder.copy_lyout=(RelativeLayout)convertView.findViewById(R.id.copy_lyout);
			viewHolder.go_shopping_icon=(RelativeLayout)convertView.findViewById(R.id.go_shopping_icon);
			viewHolder.exp_title=(TextView)convertView.findViewById(R.id.exp_title);
			viewHolder.res_title=(TextView)convertView.findViewById(R.id.restrcition_title);
			convertView.setTag(viewHolder);
		
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An empty or null AddTime hides the line; the else branch must set VISIBLE again because
		// a recycled row may have been hidden for another card.
		if("".equals(storeModel.AddTime)||storeModel.AddTime==null){
			viewHolder.coupon_title.setVisibility(View.GONE);
		}else{
			viewHolder.coupon_title.setVisibility(View.VISIBLE);
			// If getTime cannot parse the value it returns an empty string, so the label shows
			// with no date after it.
			viewHolder.coupon_title.setText("Exchanged: "+getTime(storeModel.AddTime));
		}
		if("".equals(storeModel.ExpireTime)||storeModel.ExpireTime==null){
			viewHolder.exp_title.setVisibility(View.GONE);
		}else{
			viewHolder.exp_title.setVisibility(View.VISIBLE);
			viewHolder.exp_title.setText("Expired:"+getTime(storeModel.ExpireTime));
		}
		if("".equals(storeModel.Restriction)||storeModel.Restriction==null){
			// Clears the text instead of hiding the view, so recycled rows never show another
			// card's restriction.
			viewHolder.res_title.setText("");
		}else{
			viewHolder.res_title.setText("Restrcition:"+storeModel.Restriction);
		}
		if(storeModel.Amount!=null&&!"".equals(storeModel.Amount)){
			// Drops the last three characters, so "25.00" displays as "25"; an Amount shorter than
			// three characters makes substring throw.
			viewHolder.money_number.setText(storeModel.Amount.substring(0, storeModel.Amount.length()-3));
		}else{
			viewHolder.money_number.setText("");
		}
		viewHolder.card_number.setText(storeModel.Code);
		// imageLoader and options3 come from LoadImageBaseAdapter.
		imageLoader.displayImage(storeModel.Img, viewHolder.stoe_image, options3);
		// Listeners are replaced on every bind, so each one captures the storeModel for the
		// current position rather than one from a recycled row.
		viewHolder.copy_lyout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 Config.currentActivityName=currentPage;
				// Above API level 11 the android.content clipboard is used; otherwise the older
				// android.text one is used; both receive the code as a string, with null becoming
				// "null".
				if(getAndroidSDKVersion()>11){
					ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					if(clip!=null){
						clip.setText(storeModel.Code+"");
					}
				}else{
					android.text.ClipboardManager clip = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					if(clip!=null){
						clip.setText(storeModel.Code+"");
					}
				}
				
				if(Config.trackingmodel!=null){
					trakingUtils.pageEventAction2(Config.trackingmodel.me_myGiftCards_copy, storeModel.Store,storeModel.ID);
				 }
				
				
				ToastUtils.showToast(context, R.string.coppycode);
			}
		});
		
		viewHolder.go_shopping_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Config.currentActivityName=currentPage;
				if(Config.trackingmodel!=null){
					trakingUtils.pageEventAction2(Config.trackingmodel.me_myGiftCards_redeem,  storeModel.Store,storeModel.ID);
				 }
				// The code is copied before the store page opens, so the user can paste it there.
				if(getAndroidSDKVersion()>11){
					ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					if(clip!=null){
						clip.setText(storeModel.Code+"");
					}
				}else{
					android.text.ClipboardManager clip = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
					if(clip!=null){
						clip.setText(storeModel.Code+"");
					}
				}
				ToastUtils.showToast(context, R.string.coppycode);
				Bundle bundle=new Bundle();
				// NoticeDetailsActivity receives the store URL under the "url" key.
				bundle.putString("url", storeModel.StoreUrl);
				 Utils.startActivity(context, NoticeDetailsActivity.class,bundle);
				
			}
		});
		int nextPosition=position+1;
		return convertView;
	}
	
	
	
	/**
	 * Reads a leading yyyy-MM-dd date and returns it as MM/dd/yyyy; on ParseException it logs the
	 * trace and returns "".
	 */
	public String getTime(String time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		String dateString ="";
		try {
			Date date = formatter.parse(time);
			SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy"); 
			dateString = formatter2.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	return dateString;
		
	}
	/**
	 * Opens the URL in an ACTION_VIEW activity only if it is non-null and contains "http";
	 * otherwise it does nothing.
	 */
	public void   goUrl(String url){
		if(url!=null&&url.contains("http")){
  		Uri uri =Uri.parse(url); 
  		 Intent it = new Intent(Intent.ACTION_VIEW, uri); 
  		context. startActivity(it); 
  		}
	}
    /**
     * Parses the string Build.VERSION.SDK into an int and returns 0 if it is not numeric, which
     * sends callers down the older clipboard path.
     */
    public int getAndroidSDKVersion() {   
        int version = 0;   
        try {   
            version = Integer.valueOf(android.os.Build.VERSION.SDK);   
        } catch (NumberFormatException e) {   
            
        } 
        return version;   
    }
	/**
	 * Caches the views looked up once per inflated row, so that recycled rows can skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView coupon_title;
		TextView money_number;
		TextView card_number;
		TextView coupon_icon;
		TextView coupon_percent;
		ImageView stoe_image;
		RelativeLayout copy_lyout;
		RelativeLayout go_shopping_icon;
		FrameLayout up_backround;
		TextView exp_title;
		TextView res_title;
	}

}
