/*
 * Binds a list of home-page tag entries to grid cells, each showing the tag title and an image
 * loaded by the Universal Image Loader with the options built in init. Clicking a cell can record
 * a tracking event, then packs the tag into a StoreModel inside a Bundle, writes several static
 * Config fields that later screens read, and opens NewMerchant. The constructor runs init before
 * any getView call, so options is set by the time images load.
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
import android.widget.TextView;

import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.HomeTagModel;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("ViewHolder")
public class HomeMidTagAdpter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected LayoutInflater inflater = null;
	private List<HomeTagModel> lists;
	public Context ctx;
	DisplayImageOptions options;
	public TrakingUtils trakingUtils;

	public HomeMidTagAdpter(Context ctx, List<HomeTagModel> lists) {
		this.lists = lists;
		this.ctx = ctx;
		// If LayoutInflater.from throws, the exception is ignored and inflater stays null.
		try {
			if (LayoutInflater.from(ctx) != null) {
				inflater = LayoutInflater.from(ctx);
			}
		} catch (Exception e) {

		}
		trakingUtils = new TrakingUtils(ctx);
		init();
	}

	/**
	 * 初始化imageloader 配置
	 */
	public void init() {
		// Loading, empty-URI and failed loads all show the noimage drawable, and loaded images are
		// cached both in memory and on disc.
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final HomeTagModel tagmodel = lists.get(position);
		// Rows are inflated once and their views kept in a Holder stored as the view tag; a
		// recycled row reuses that Holder instead of looking the views up again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_mid_grid_item, null);
			holder = new Holder();
			holder.tag_name = (TextView) convertView
					.findViewById(R.id.ItemText);
			holder.tag_icon = (ImageView) convertView
					.findViewById(R.id.ItemImage);
			convertView.setTag(holder);

		} else {

			holder = (Holder) convertView.getTag();

		}
		holder.tag_name.setText(tagmodel.Title);
		// The fixed "?v=3" query is appended to every image URL, so the requested address is
		// always img followed by that suffix.
		imageLoader.displayImage(tagmodel.img + "?v=3", holder.tag_icon,
				options);
		// A new listener is set on every bind so it captures the tagmodel of the current position,
		// not the one a recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Config.trackingmodel != null) {
					LogUtils.e("tag=" + tagmodel.Title);
					trakingUtils.tracingingEventAction_Withid(
							Config.trackingmodel.home_HotCategory,
							tagmodel.Title);
				}		
				// The tag's listact value becomes the store ID, while Title and img become the
				// store's name and logo.
				StoreModel storeModel = new StoreModel();
				storeModel.ID = tagmodel.listact;
				storeModel.Name = tagmodel.Title;
				storeModel.Logo = tagmodel.img;
				Bundle bundle = new Bundle();
				bundle.putString("seasonal", "yes");
				// These static Config values are global state read outside this adapter;
				// MerchantBaseAdpter, for one, shows store names only while isbanner is "yes".
				Config.hometagid = tagmodel.ID;
				bundle.putString("homepage", "yes");
				bundle.putSerializable("data", storeModel);
				Config.isbanner = "yes";
				LogUtils.e("666666" + Config.isbanner);
				Config.bannername = storeModel.Name;
				Config.currentActivityName = "home";
				Utils.startActivity(ctx, NewMerchant.class, bundle);

			}
		});
		return convertView;
	}

	static class Holder {
		TextView tag_name;
		ImageView tag_icon;

	}
}
