/*
 * Editable drag-and-drop grid of saved stores built on BaseDynamicGridAdapter. Each cell shows the
 * store logo and a delete icon. A tap on the icon removes the item from the grid data, the local
 * database and the server, records a delete entry, and redraws. After the base class reorders,
 * reorderItems rewrites each item's inIndex and replaces the static HomePage.lstDate with the new
 * order, which is how the order reaches the home page.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydanix.HomePage;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.TrakingUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.askerov.dynamicgid.BaseDynamicGridAdapter;

public class CheeseDynamicAdapter extends BaseDynamicGridAdapter {
	/**
	 * Uses the shared ImageLoader singleton, so its caches are common to every adapter that calls
	 * getInstance.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	DbUtils db;
	ArrayList<CollectCategories> items;
	TrakingUtils trakingUtils;
	NetDataContronl netDataContronl;

	public CheeseDynamicAdapter(Context context, ArrayList<CollectCategories> categories, int columnCount) {
		super(context, categories, columnCount);
		// Keeps the constructor's list, but binding and deleting go through the base class's
		// getDatas().
		items = categories;
		db = DbUtils.create(context);
		trakingUtils = new TrakingUtils(context);
		netDataContronl = new NetDataContronl(context);
		// The noimage drawable covers loading, an empty URL and a failed load; results are cached
		// in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.noimage)
		.showImageForEmptyUri(R.drawable.noimage)
		.showImageOnFail(R.drawable.noimage)
		.cacheInMemory(true).cacheOnDisc(true)
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheeseViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.edit_grid_item, null);
			holder = new CheeseViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CheeseViewHolder) convertView.getTag();
		}

		// The cast assumes every data item is a CollectCategories, which the constructor's list
		// type supplies.
		holder.build((CollectCategories) getItem(position));
		return convertView;
	}

	private class CheeseViewHolder {

		private ImageView image;
		public ImageView delete_icon;

		private CheeseViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.item_img);
			delete_icon = (ImageView) view.findViewById(R.id.delete_icon);

		}

		/**
		 * The listener is replaced on every bind, so a reused cell always deletes the store it
		 * currently shows.
		 */
		void build(final CollectCategories collectCategories) {
			imageLoader.displayImage(collectCategories.noimage, image, options);
			// 删除按钮的点击事件
			delete_icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDatas().remove(collectCategories);
					if (Config.trackingmodel != null) {
						trakingUtils.tracingingEventAction_Withid(Config.trackingmodel.me_SavedStore_delete,
								collectCategories.dealID);
					}
					// If db.delete throws, the server call and insertDelete are skipped, but the
					// item has already left the grid data.
					try {
						db.delete(collectCategories);
						netDataContronl.saveOrDelete(collectCategories.dealID, "merchant", "delete", null);
						CollectCategories.insertDelete(collectCategories.dealID, db);
					} catch (DbException e) {
						e.printStackTrace();
					}

					// Redraws the grid so the removed cell goes away.
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {

		super.reorderItems(originalPosition, newPosition);
		// The list is rebuilt only when the target index falls inside the current item count.
		if (newPosition < getCount()) {

			ArrayList<Object> datas = getDatas();
			HomePage.lstDate = new ArrayList<CollectCategories>();
			for (int i = 0; i < datas.size(); i++) {
				CollectCategories collectCategories = (CollectCategories) datas.get(i);
				// inIndex becomes the item's new index as a string; for example, data reading B,
				// C, A after a drag gets "0", "1", "2".
				collectCategories.inIndex = i + "";
				HomePage.lstDate.add(collectCategories);
			}
		}
	}

}
