/*
 * Grid adapter for saved stores held as CollectCategories. Each cell shows the logo loaded from
 * the noimage URL, the title, and a red marker when favorite is the string "true". An item titled
 * "ADD" becomes the add-stores tile with a local drawable. Cells are reused through a ViewHolder
 * kept in the view's tag.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.CollectCategories;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BrandItemAdapter extends LoadImageBaseAdapter {

	private LayoutInflater inflater;
	private List<CollectCategories> lstDate;
	Context context;

	public BrandItemAdapter(Context activity, List<CollectCategories> lists, int width) {
		lstDate = lists;
		context = activity;
	}

	/**
	 * The new ArrayList is replaced at once, so the adapter reads the caller's list directly.
	 */
	public void setData(List<CollectCategories> lists) {
		lstDate = new ArrayList<CollectCategories>();
		lstDate = lists;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CollectCategories collectCategory = lstDate.get(position);
		if (convertView == null) {
			holder = new ViewHolder();

			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.homepage_item, null);
			holder.textAndImageView = (ImageView) convertView.findViewById(R.id.grildimage);
			holder.red_circle_image = (ImageView) convertView.findViewById(R.id.red_circle_image);
			holder.store_title = (TextView) convertView.findViewById(R.id.store_title);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the exact string "true" shows the marker, and a null favorite hides it. Setting the
		// visibility in both branches clears a marker left on a reused cell.
		if (collectCategory !=null && collectCategory.favorite !=null && collectCategory.favorite.equals("true")) {
			holder.red_circle_image.setVisibility(View.VISIBLE);
		} else {
			holder.red_circle_image.setVisibility(View.GONE);
		}

		// The ADD tile keeps the title text "Add stores" and does no network image load.
		if ("ADD".equals(collectCategory.title)) {
			holder.textAndImageView.setImageResource(R.drawable.addfvorite);
			holder.store_title.setText("Add stores");
		} else {
			String url = collectCategory.noimage;
			imageLoader.displayImage(url, holder.textAndImageView, options);
			String name = collectCategory.title;
			holder.store_title.setText(name);
			// Only logs the title with each "." replaced by "..."; the text on screen stays the
			// same.
			LogUtils.e(holder.store_title.getText().toString().replace(".", "...")+"");
		}

		return convertView;
	}

	class ViewHolder {
		ImageView textAndImageView;
		ImageView red_circle_image;
		TextView store_title;
	}

}
