/*
 * A FrameLayout page for a TopViewPager that shows one coupon's logo. setupViews must run before
 * setData, because setimg draws into bodyimg, which setupViews assigns after inflating
 * new_home_viewpager_item. Only the four-argument constructor builds the image options and the
 * database, network and tracking helpers; the attribute constructor stores just the context.
 * MOnItemClickListener reads the coupon set by setData and starts NewMerchant or
 * NoticeDetailsActivity depending on its seasonal value.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.NewMerchant;
import com.cydanix.NoticeDetailsActivity;
import com.cydanix.R;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.cydanix.widget.TopViewPager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerItemView extends FrameLayout {

	/**
	 * Used when inflated from XML; stores only the context.
	 */
	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	View layout;
	ImageView bodyimg, bannerimg, merchant_bg, ex_time_img;
	TextView description, titlename, dealexp;
	Button dealcode, save_btn, work_btn;
	RelativeLayout barbody_barbody;
	public boolean workState = true;
	String merchantid;

	FileCacheUtils memorycache = new FileCacheUtils();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	Context context;
	int postion;
	String pagekey;
	DbUtils db;
	public TrakingUtils trakingUtils;
	public TopViewPager pager;
	NetDataContronl netDataContronl;

	public ViewPagerItemView(Context context, String pagekey, int postion,
			TopViewPager pager) {
		super(context);
		this.context = context;
		this.pagekey = pagekey;
		this.postion = postion;
		db = DbUtils.create(context);
		netDataContronl = new NetDataContronl(context);
		initLoadImage();
		trakingUtils = new TrakingUtils(context);
		this.pager = pager;
	}

	@SuppressLint("CutPasteId")
	public void setupViews() {
		// The layout is inflated without a parent and then added as this frame's child, so the
		// frame owns it.
		layout = LayoutInflater.from(getContext()).inflate(
				R.layout.new_home_viewpager_item, null);
		bodyimg = (ImageView) layout.findViewById(R.id.top_viewpager_icon);
		addView(layout);
	}

	private Coupon mObject;

	/**
	 * Keeps the coupon so the click listener can read it later, then draws its logo.
	 */
	public void setData(Coupon coupon) {
		this.mObject = coupon;
		setimg();

	}

	private void setimg() {
		String url = mObject.Logo;
		// Shows the placeholder at once, before the loader fetches the coupon's Logo URL.
		bodyimg.setImageResource(R.drawable.noimage);
		imageLoader.displayImage(url, bodyimg, options);

	}

	/**
	 * Same policy for loading, empty URI and failure: the noimage drawable, with memory and disk
	 * caching.
	 */
	public void initLoadImage() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	// Opens the merchant page or the notice page for the current item.
	class MOnItemClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			LogUtils.i("onClick");
			// Builds the StoreModel passed to the merchant page from the coupon's merchant ID,
			// store name and logo.
			StoreModel storeModel = new StoreModel();
			storeModel.ID = mObject.MerchantID;
			storeModel.Name = mObject.StoreName;
			storeModel.Logo = mObject.Logo;
			Bundle bundle = new Bundle();

			// These keys go out on every branch; the coupon's ID is also sent as "settop".
			bundle.putString("seasonal", mObject.seasonal);
			bundle.putString("istag", "no");
			bundle.putString("homepage", "yes");
			bundle.putSerializable("settop", mObject.ID);
			// "yes" and any other value both send the StoreModel as "data" to NewMerchant; only
			// "url" differs, sending the coupon ID as "url" to NoticeDetailsActivity.
			if (mObject.seasonal.equals("yes")) {
				bundle.putSerializable("data", storeModel);
				Utils.startActivity(context, NewMerchant.class, bundle);

			} else if (mObject.seasonal.equals("url")) {
				bundle.putString("url", mObject.ID);
				Utils.startActivity(context, NoticeDetailsActivity.class, bundle);
			} else {
				bundle.putSerializable("data", storeModel);
				Utils.startActivity(context, NewMerchant.class, bundle);
			}

		}
	}
}
