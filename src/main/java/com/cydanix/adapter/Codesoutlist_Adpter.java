/*
 * Lists a store's coupons, each row with a title, an expiry line, and either the coupon code or a
 * go-shop button. Tapping the code copies it to the clipboard and shows a toast. Tapping the
 * button sends a broadcast with action "polly.liu.Image" that carries the coupon's outurl and the
 * current time. The expiry line depends on ExpireTime and the result of Utils.getDistance. goUrl
 * and getAndroidSDKVersion are helpers: the version check picks the clipboard API.
 */
package com.cydanix.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.List;

public class Codesoutlist_Adpter extends LoadImageBaseAdapter {

	  private LayoutInflater inflater;
	  private List<Coupon> lstDate;
	  private Context context;
	  DbUtils db;
	  public String currentPage;
	  public TrakingUtils trakingUtils;
	  NetDataContronl netDataContronl;
	  public HashMap<String, StoreModel> maps = new HashMap<String, StoreModel>();

	  public Codesoutlist_Adpter(Context activity, List<Coupon> lists, String mstory) {
	    lstDate = lists;
	    context = activity;
	    db = DbUtils.create(activity);
	    currentPage = mstory;
	    trakingUtils = new TrakingUtils(context);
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
	  public long getItemId(int arg0) {
	    return arg0;
	  }

	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
		    ViewHolder holder = null;

		    final Coupon storeModel = lstDate.get(position);

		    if (convertView == null) {
		    	holder = new ViewHolder();
		      inflater = LayoutInflater.from(context);
		      convertView = inflater.inflate(R.layout.codesoutlist_item, null);
		      holder.coupon_title = (TextView) convertView.findViewById(R.id.coupon_title);
		      holder.exp_time = (TextView) convertView.findViewById(R.id.exp_time);
		      holder.getcodetitle = (TextView) convertView.findViewById(R.id.getcodetitle);
		      holder.out_goshop_bt = (Button) convertView.findViewById(R.id.out_goshop_bt);
		      convertView.setTag(holder);
		    } else {
		    	holder = (ViewHolder) convertView.getTag();
		    }

		    String url = storeModel.Logo;

		    holder.coupon_title.setText(storeModel.TitleInit);

		    // An ExpireTime containing "0000-00-00" hides the expiry line completely.
		    if (storeModel.ExpireTime.contains("0000-00-00")) {
		    	holder.exp_time.setTextColor(context.getResources().getColor(R.color.gray_1));
		         holder.exp_time.setVisibility(View.GONE);
		    } 
		    else {
		    	// When Utils.getDistance returns "will", the line shows a red "Expires tomorrow"
		    	// instead of a date.
		    	if (Utils.getDistance(storeModel.ExpireTime, storeModel.StartTime).equals("will")) {
		    		holder.exp_time.setTextColor(context.getResources().getColor(R.color.red));
		    		holder.exp_time.setText("Expires tomorrow");
			    } else {
			    	holder.exp_time.setTextColor(context.getResources().getColor(R.color.gray_1));
			        String ExpireTimes =storeModel.ExpireTime;
			        ExpireTimes =Utils.changeDate(ExpireTimes);
			    	// A formatted date longer than 10 characters keeps only its first 10, so a
			    	// 19-character string shrinks to 10.
			    	if(ExpireTimes.length()>10){
			    		ExpireTimes =ExpireTimes.substring(0, 10);
			    	}
			       holder.exp_time.setText("Expires. " + ExpireTimes);
			    }
		        // Set in both dated branches, so a reused row that was hidden for "0000-00-00"
		        // shows its line again.
		        holder.exp_time.setVisibility(View.VISIBLE);
		    }
		    // Any Code other than the empty string shows the code and hides the shop button; an
		    // empty code does the reverse.
		    if (!"".equals(storeModel.Code)) {
		    	holder.getcodetitle.setVisibility(View.VISIBLE);
		    	 holder.getcodetitle.setText(storeModel.Code +"");
			     holder.out_goshop_bt.setVisibility(View.GONE);
			     // The listener is rebound on each bind, so it copies the code of the coupon the
			     // row now shows.
			     holder.getcodetitle.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View v) {
						 // Above API 11 it uses the content ClipboardManager, and otherwise the
						 // older text ClipboardManager; both come from the same system service and
						 // set the code as plain text.
						 if (getAndroidSDKVersion() > 11) {
						      ClipboardManager clip = (ClipboardManager) context
						          .getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
						      if (clip != null) {
						        clip.setText(storeModel.Code+"");
						      }
						    } else {
						      // 获取剪贴板管理器：
						      android.text.ClipboardManager clip = (android.text.ClipboardManager) context
						          .getSystemService(Context.CLIPBOARD_SERVICE);
						      if (clip != null) {
						        clip.setText(storeModel.Code+"");
						      }
						    }
						    // The toast appears even when no clipboard service was returned.
						    ToastUtils.showToast(context,R.string.coppycode);
					}
				});
		    }else{
		    	holder.getcodetitle.setVisibility(View.GONE);
		    	 holder.out_goshop_bt.setVisibility(View.VISIBLE);
		    	 holder.out_goshop_bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The broadcast carries the coupon's outurl under "msg" and
							// Utils.getCurrentData() under "times".
							Intent intent = new Intent();
							intent.setAction("polly.liu.Image");
							intent.putExtra("msg", storeModel.outurl);
							intent.putExtra("times", Utils.getCurrentData()+"");
							context.sendBroadcast(intent);
						}
					});
		    }
		    int pos = position + 1;
		    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
		        ViewGroup.LayoutParams.WRAP_CONTENT);
		    if (pos < 10) {
		      lp.setMargins(15, 2, 0, 0);
		    } else {
		      lp.setMargins(3, 2, 0, 0);
		    }
		  

		    return convertView;
	  }

	  /**
	   * 用浏览器打开链接
	   * 
	   * @param url
	   */
	  public void goUrl(String url) {
		    // Only URLs containing "http" are opened with ACTION_VIEW; null or other strings do
		    // nothing.
		    if (url != null && url.contains("http")) {
		      Uri uri = Uri.parse(url);
		      Intent it = new Intent(Intent.ACTION_VIEW, uri);
		      context.startActivity(it);
		    }
	  }

	  /**
	   * 获得android版本信息
	   * 
	   * @return
	   */
	  public int getAndroidSDKVersion() {
		    // Parses the Build.VERSION.SDK string and returns 0 if it is not a number, so the
		    // older clipboard path is used then.
		    int version = 0;
		    try {
		      version = Integer.valueOf(Build.VERSION.SDK);
		    } catch (NumberFormatException e) {
		    }
		    return version;
	  }

	  class ViewHolder {
		  TextView coupon_title, exp_time, coupon_percent,getcodetitle;
		  Button out_goshop_bt;
	  }
}
