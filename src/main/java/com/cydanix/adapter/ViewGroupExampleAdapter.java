/*
 * Supplies coupon items to a FancyCoverFlow carousel. Each item is a FlowItemView that is sized
 * from the screen and given its background only when first created, then reused as is. Coupons
 * whose seasonal value is "yes" or "url" show their logo loaded by Universal Image Loader; all
 * others show the special background with an icon chosen by Utils.setStoreIcon. The store name is
 * set on every item.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.cydanix.R;
import com.cydanix.model.Coupon;
import com.cydanix.utils.Utils;
import com.cydanix.widget.FlowItemView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ViewGroupExampleAdapter extends FancyCoverFlowAdapter {
	private ArrayList<Coupon> lists;
	public Context ctx;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ViewGroupExampleAdapter(Context ctx, ArrayList<Coupon> lists) {
		this.lists = lists;
		this.ctx = ctx;
		init();
	}

	/**
	 * Uses the noimage drawable while loading, for an empty URI and on failure, and caches images
	 * in memory and on disk; it runs from the constructor so options exist before the first item
	 * is built.
	 */
	public void init() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		Coupon coupon = lists.get(i);
		FlowItemView customViewGroup = null;

		// A reused view keeps the size and background it got when created, so only its content is
		// set below.
		if (reuseableView != null) {
			customViewGroup = (FlowItemView) reuseableView;
		} else {

			customViewGroup = new FlowItemView(viewGroup.getContext());
			// item size derived from the screen size
			int width = (int) (Integer.valueOf(Utils.getScreen(ctx)[0]) / 3.10);
			int height = (int) (Integer.valueOf(Utils.getScreen(ctx)[1]) / 3.90);
			LogUtils.i("ViewGroupExampleAdapter:" + width);
			customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(
					width, height + 60));
			customViewGroup
					.setBackgroundResource(R.drawable.coverflowbackground_1);
			
		}
		// Both branches set the visibility of both the logo and the image view, because a reused
		// view may still carry the other branch's state.
		if (coupon.seasonal.equals("yes") || coupon.seasonal.equals("url")) {
			imageLoader.displayImage(lists.get(i).Logo, customViewGroup.logo,
					options);
			customViewGroup.logo.setVisibility(View.VISIBLE);
			customViewGroup.getImageView().setVisibility(View.GONE);
		} else {
			customViewGroup.logo.setVisibility(View.GONE);
			customViewGroup.getImageView().setVisibility(View.VISIBLE);
			customViewGroup.getImageView().setBackgroundResource(
					R.drawable.special);
			Utils.setStoreIcon(customViewGroup.getImageView(),
					lists.get(i).protype, coupon.PromotionOff, coupon.Title);
		}
		customViewGroup.getTextView().setText(lists.get(i).StoreName);
		return customViewGroup;
	}
}
