/*
 * Fills a grid with home album tiles, one image per HomeAlbumModel, and opens the NewMerchant
 * screen for the tapped tile. The constructor gets the inflater, the tracker and the image
 * options. getView binds the image and a click listener that records a tracking event, writes
 * several static Config fields and passes a StoreModel built from the album in a Bundle.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.HomeAlbumModel;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("ViewHolder")
public class HomeMidAlbumAdpter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
     private  List<HomeAlbumModel>   lists;
	 DisplayImageOptions options;
	 protected LayoutInflater inflater = null;

	 public Context   ctx;
	 public TrakingUtils   trakingUtils;

  public HomeMidAlbumAdpter(Context ctx,List<HomeAlbumModel> lists) {
	  this.lists  = lists;
	  this.ctx = ctx;
	  // If LayoutInflater.from throws, the exception is swallowed and inflater stays null.
	  try {
				if(LayoutInflater.from(ctx)!=null){
					inflater = LayoutInflater.from(ctx);
				}
	   } catch (Exception e) {
	   } 
	  trakingUtils = new TrakingUtils(ctx);
	  init();
  }
  
  public  void  init() {  
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
	  }

  @Override
  public int getCount() {
    return lists.size();
  }

  @Override
  public Object getItem(int paramInt) {
	 
    return  lists.get(paramInt);
  }
  @Override
  public long getItemId(int paramInt) {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
	  
	  final HomeAlbumModel  tagmodel  =  lists.get(paramInt);
	  LogUtils.e("///image"+lists.size());
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_tag_grid_itme, null);
			holder = new Holder();
			holder.tag_icon = (ImageView) convertView.findViewById(R.id.TagItemImage);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The image is requested with a "?v=3" suffix appended to img, while the StoreModel below
		// keeps the bare img as its Logo.
		imageLoader.displayImage(tagmodel.img+"?v=3", holder.tag_icon,options);
		// A new listener is set on every bind so a recycled tile opens the album now at this
		// position; tagmodel is final so the listener can capture it.
		holder.tag_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The event is only sent when Config.trackingmodel is set.
				if(Config.trackingmodel!=null){
					trakingUtils.tracingingEventAction_Withid(Config.trackingmodel.home_theme, tagmodel.Title);
				}
				// These static Config values are set before the activity starts; the StoreModel ID
				// comes from listact, while the album's own ID goes into Config.hometagid.
				Config.currentActivityName = "home";
				StoreModel storeModel = new  StoreModel();
				storeModel.ID = tagmodel.listact;
				storeModel.Name = tagmodel.Title;
				storeModel.Logo = tagmodel.img;
				Bundle bundle = new Bundle();
				bundle.putString("seasonal", "yes");
				bundle.putString("homepage", "yes");
				Config.hometagid = tagmodel.ID;
				bundle.putSerializable("data", storeModel);
				Config.isbanner = "yes";
				LogUtils.e("666666"+Config.isbanner);
				Config.bannername = storeModel.Name;
				Utils.startActivity(ctx, NewMerchant.class, bundle);
			}
		});
		return convertView;
  }
  
    static	class  Holder{
		  ImageView  tag_icon;
  }
}
