/*
 * Feeds Coupon items into a FancyCoverFlow as FlowItemView cells sized from the screen. Each cell
 * shows the store name and either a logo loaded by Universal Image Loader or a local store icon.
 * The constructor stores the list and builds the shared DisplayImageOptions in init before any
 * cell is drawn.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.cydanix.R;
import com.cydanix.model.Coupon;
import com.cydanix.utils.Utils;
import com.cydanix.widget.FlowItemView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	 protected ImageLoader imageLoader = ImageLoader.getInstance();
	 private  ArrayList<Coupon>   lists;
	 DisplayImageOptions options;

	 public Context   ctx;
	 

  public GalleryAdapter(Context ctx,ArrayList<Coupon>   lists) {
	  this.lists  = lists;
	  this.ctx = ctx;
	  init();
  }
  
  public void init() {  
		// Every load state (loading, empty URI, failure) shows the noimage drawable, with memory
		// and disk caching on.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
	  }

  @Override
  public int getCount() {
    return lists.size();
  }

  @Override
  public long getItemId(int paramInt) {
    return paramInt;
  }

  @Override
  public Object getItem(int paramInt) {
	 
    return  lists.get(paramInt);
  }

  @Override
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
	  Coupon coupons    =  lists.get(paramInt);
	FlowItemView localFlowItemView;
    if (paramView != null) {
      localFlowItemView = (FlowItemView) paramView;
    } else {
      // Size and background are applied only to new cells; a recycled FlowItemView keeps them. For
      // example, a 1080 x 1920 screen gives 1080/3.1 = 348 and 1920/3.9 = 492 pixels after
      // truncation to int.
      localFlowItemView = new FlowItemView(paramViewGroup.getContext());
      // item size is a fraction of the screen size
      int width = (int) (Integer.valueOf(Utils.getScreen(ctx)[0]).intValue()/3.1);
      int height = (int) (Integer.valueOf(Utils.getScreen(ctx)[1]).intValue()/3.9);
      LogUtils.i("ViewGroupExampleAdapter:"+width);
      FancyCoverFlow.LayoutParams  localLayoutParams = new FancyCoverFlow.LayoutParams(width, height);
      localFlowItemView.setLayoutParams(localLayoutParams);
      localFlowItemView.setBackgroundResource(R.drawable.coverflowbackground_1);
    }
    // seasonal must be non-null; "yes" or "url" loads the Logo URL into the logo view, and
    // anything else hides it and lets Utils.setStoreIcon fill the image view over the special
    // background. Visibility is set in both branches because cells are recycled.
    if((coupons.seasonal.equals("yes")||coupons.seasonal.equals("url"))){
    	imageLoader.displayImage(lists.get(paramInt).Logo, localFlowItemView.logo,options);
    	localFlowItemView.logo.setVisibility(View.VISIBLE);
    	localFlowItemView.getImageView().setVisibility(View.GONE);
	}else{
	localFlowItemView.logo.setVisibility(View.GONE);
	localFlowItemView.getImageView().setVisibility(View.VISIBLE);
	localFlowItemView.getImageView().setBackgroundResource(R.drawable.special);
		Utils.setStoreIcon(localFlowItemView.getImageView(), lists.get(paramInt).protype,coupons.PromotionOff,coupons.Title);
	}
    localFlowItemView.getTextView().setText(lists.get(paramInt).StoreName);
    return localFlowItemView;
  }
}
