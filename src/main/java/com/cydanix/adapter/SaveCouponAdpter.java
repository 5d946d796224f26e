/*
 * Binds Coupon records to merchant_item rows for a ListView, building on SaveCouponBaseAdpter for
 * the list, database handle, expanded-row index and click listener classes. getView fills each row
 * from one Coupon. It hides the restriction and remark blocks when those strings are empty and
 * expands only the row whose position matches the base index. It also formats the expiry label and
 * looks the coupon up in the local database to pick the Save or Saved state. It then passes code
 * and button setup to valiOut and attaches listeners bound to the row's position.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.Coupon;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class SaveCouponAdpter extends SaveCouponBaseAdpter {

	/**
	 * Holds the item layout of the first row bound while this field was null; later getView calls
	 * leave it unchanged.
	 */
	public View view = null;
	public Context context;

	public SaveCouponAdpter(Activity activity, List<Coupon> lists,
			ListView listview, boolean isSaveTab, String pageName, boolean isDay) {
		super(activity, lists, listview, isSaveTab, pageName, isDay);
		context = activity;

	}

	public int getCount() {
		return list.size();
	}

	/**
	 * Replaces the list reference without notifying the ListView, so the new data appears only
	 * after the caller calls notifyDataSetChanged.
	 */
	public void setData(List<Coupon> list) {
		this.list = list;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Coupon coupon = list.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.merchant_item, null);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();

		}

		// Whether the row is new or recycled, a new Holder is filled by looking up every child
		// view again, and it replaces the row's tag below.
		holder = new Holder();
		holder.title = (TextView) convertView.findViewById(R.id.title);

		holder.save_textview = (TextView) convertView
				.findViewById(R.id.save_textview);
		holder.store_name = (TextView) convertView
				.findViewById(R.id.store_name);
		holder.item = (RelativeLayout) convertView
				.findViewById(R.id.expandable_toggle_button);
		holder.up_layout = (RelativeLayout) convertView
				.findViewById(R.id.up_layout);
		holder.top_item = (RelativeLayout) convertView
				.findViewById(R.id.top_item);
		holder.getcodetitle = (TextView) convertView
				.findViewById(R.id.show_code_text);
		holder.front = (LinearLayout) convertView
				.findViewById(R.id.front_click);
		holder.list_block_down_linear = (LinearLayout) convertView
				.findViewById(R.id.list_block_down_linear);
		holder.expandable = (RelativeLayout) convertView
				.findViewById(R.id.expandable);
		holder.go_btn_text = (TextView) convertView
				.findViewById(R.id.go_btn_text);

		holder.openimg = (ImageView) convertView.findViewById(R.id.openimg);

		holder.use_text = (TextView) convertView.findViewById(R.id.use_text);

		holder.remark = (TextView) convertView
				.findViewById(R.id.details_text_content);
		holder.exp_time_text = (TextView) convertView
				.findViewById(R.id.restrict_text_content);

		holder.detail_text = (TextView) convertView
				.findViewById(R.id.details_text);
		holder.restrict_text = (TextView) convertView
				.findViewById(R.id.restrict_text);
		holder.save_lyout = (RelativeLayout) convertView
				.findViewById(R.id.save_lyout);

		holder.save_icon = (ImageView) convertView
				.findViewById(R.id.save_icon);
		holder.go_shopping_icon = (RelativeLayout) convertView
				.findViewById(R.id.go_shopping_icon);

		holder.new_icon_framelyout = (FrameLayout) convertView
				.findViewById(R.id.new_icon_framelyout);
		holder.new_icon = (TextView) convertView.findViewById(R.id.new_icon);
		holder.show_code_layout = (RelativeLayout) convertView
				.findViewById(R.id.show_code_layout);
		holder.list_block_down_linear.setGravity(Gravity.CENTER_HORIZONTAL);
		
		
		// The lower block is hidden only when both Restrict and Remark are empty; if either is
		// non-empty it stays visible.
		if (("").equals(coupon.Restrict)&&("").equals(coupon.Remark)) {
			holder.list_block_down_linear.setVisibility(View.GONE);
		} else {
			holder.list_block_down_linear.setVisibility(View.VISIBLE);
		}
		// This branch runs only for an empty Restrict; any non-empty value, even a single
		// character, shows the restriction label and text.
		if (coupon.Restrict.equals("") && coupon.Restrict.length() <= 1) {
			holder.exp_time_text.setText("" + coupon.Restrict);
			holder.exp_time_text.setVisibility(View.GONE);
			holder.restrict_text.setVisibility(View.GONE);
		} else {
			holder.exp_time_text.setText("" + coupon.Restrict);
			holder.exp_time_text.setVisibility(View.VISIBLE);
			holder.restrict_text.setVisibility(View.VISIBLE);

		}
		convertView.setTag(holder);

		if (view == null) {
			view = holder.item;
		}

		// A row can expand only if its position equals the base adapter's index and its Remark is
		// non-empty; the expanded row also loads its work count into the offer_work_count button.
		if (index == position) {// 当前点击的CELL
			if (("").equals(coupon.Remark)) {

				holder.expandable.setVisibility(View.GONE);

			} else {
				holder.openimg.setImageResource(R.drawable.tap_arrow_up);

				holder.expandable.setVisibility(View.VISIBLE);
				getWorkCount(coupon.ID, (Button) convertView.findViewById(R.id.offer_work_count));

			}
		} else {
			// Collapsing every other row is needed because a recycled view from the expanded row
			// would otherwise stay open at a new position.
			holder.expandable.setVisibility(View.GONE);
		}
		
		// An ExpireTime containing the all-zero date pattern gets a blank label. Otherwise a red
		// "Expires tomorrow" appears when Utils.getDistance returns "will", and a formatted date
		// in the extime colour appears in every other case.
		if((list.get(position).ExpireTime).contains("0000-00-00")){
			holder.use_text.setText(" ");
		}else{
			if((Utils.getDistance(coupon.ExpireTime,coupon.StartTime)).equals("will")){
				holder.use_text.setVisibility(View.VISIBLE);
				holder.use_text.setText("Expires tomorrow");
				holder.use_text.setTextColor(mContext.getResources().getColor(R.color.red));
			}else{
				String expireTime=list.get(position).ExpireTime;
				holder.use_text.setTextColor(mContext.getResources().getColor(R.color.extime));
				expireTime=Utils.changeDate(expireTime);
				// Keeps only the first 10 characters of the formatted date: a 19-character result
				// is cut to characters 0 to 9, and 10 or fewer pass unchanged.
				if(expireTime.length()>10){
					expireTime=expireTime.substring(0, 10);
				}
				holder.use_text.setText("Expires "+expireTime);
			}
			holder.use_text.setVisibility(View.VISIBLE);
		}

		// Same rule as for Restrict: only an empty Remark hides the details label and text.
		if (coupon.Remark.equals("") && coupon.Remark.length() <= 1) {
			holder.remark.setText("" + coupon.Remark);
			holder.remark.setVisibility(View.GONE);
			holder.detail_text.setVisibility(View.GONE);
		} else {
			holder.remark.setText("" + coupon.Remark);
			holder.remark.setVisibility(View.VISIBLE);
			holder.detail_text.setVisibility(View.VISIBLE);
		}
		holder.title.setText("" + coupon.Title);

		if (("").equals(coupon.Remark)) {
			holder.openimg.setVisibility(View.GONE);
		} else {
			holder.openimg.setVisibility(View.VISIBLE);
		}

		Coupon coupons = null;
		// A coupon found under its ID in the local database counts as saved; if the lookup throws
		// DbException, coupons stays null and the row shows Save.
		try {
			coupons = db.findById(Coupon.class, coupon.ID);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (coupons == null) {
			holder.save_icon.setImageResource(R.drawable.merchant_detail_save);
			holder.save_textview.setText("Save");
		} else {
			holder.save_icon.setImageResource(R.drawable.merchant_detail_saved);
			holder.save_textview.setText("Saved");

		}

		LogUtils.i("seasonal" + coupon.seasonal);

		if (isSaveTab || isDay) {
			holder.store_name.setText("" + coupon.StoreName);
			holder.store_name.setVisibility(View.VISIBLE);
		} else {
			holder.store_name.setVisibility(View.GONE);
		}

		LogUtils.e("====code=====" + coupon.Code);

		// Sets the code area's visibility, its copy-on-tap listener and the Shop or Redeem button
		// text.
		valiOut(coupon.Code, coupon.Type, holder.go_btn_text,
				holder.go_shopping_icon, holder.getcodetitle,
				holder.show_code_layout, coupon, holder.new_icon_framelyout);

		// New listeners are created with the current position on every bind, so a recycled row
		// acts on the coupon it now shows.
		holder.save_lyout.setOnClickListener(new CouponsOnclick(position));
		holder.go_shopping_icon.setOnClickListener(new OutOnclick(position));
		holder.store_name.setOnClickListener(new GoStoreOnclick(position));

		holder.top_item.setOnClickListener(new OpenCellOnclick(position));
		convertView.findViewById(R.id.offer_comment).setOnClickListener(new CommitOnclick(position));
		convertView.findViewById(R.id.offer_report).setOnClickListener(new ReportOnclick(position));
		convertView.findViewById(R.id.offer_work).setOnClickListener(new SayWorkOnclick(position, (ImageView) convertView.findViewById(R.id.offer_work), (TextView) convertView.findViewById(R.id.offer_work_count)));
		convertView.findViewById(R.id.offer_share).setOnClickListener(new ShareOnclick(position));
		convertView.findViewById(R.id.offer_email).setOnClickListener(new SendEmailOnclick(position));
		holder.top_item.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {

				return false;
			}
		});

		Utils.setCouponIcon(holder.new_icon_framelyout, coupon.protype,
				coupon.PromotionOff, coupon.Title, holder.new_icon);

		return convertView;
	}

	/**
	 * A non-empty code is shown and copied to the clipboard on tap; an empty code hides the code
	 * views and re-anchors the badge frame passed as new_icon. code must be non-null.
	 */
	public void valiOut(final String code, final String type,
			TextView dealcode, RelativeLayout shop_layout, TextView codeview,
			RelativeLayout show_code_layout, final Coupon coupon,
			FrameLayout new_icon) {
		LogUtils.e("====code=====" + coupon.Code);

		if (!"".equals(code)) {
			codeview.setVisibility(View.VISIBLE);
			show_code_layout.setVisibility(View.VISIBLE);

			codeview.setText(code);
			show_code_layout.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {

					// Versions above 11 use the content ClipboardManager, and 11 or below use the
					// older text ClipboardManager; both store the same code text.
					if (getAndroidSDKVersion() > 11) {
						android.content.ClipboardManager clip = (android.content.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText(coupon.Code + "");
						}
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText(coupon.Code + "");
						}
					}
					ToastUtils.showToast(mContext, "Code has been copied.");
					// The copy is tracked only when Config.trackingmodel is set, labelled with the
					// store name and merchant ID joined by an underscore.
					if (Config.trackingmodel != null) {
						trakingUtils
								.pageEventAction2(
										Config.trackingmodel.store_offer_copy,
										coupon.StoreName + "_"
												+ coupon.MerchantID, coupon.ID);
					}

				}
			});
		}
		
		
		// With no code, the badge frame gets fixed-height params aligned to the parent's right
		// edge and to the bottom of top_fragment.
		if(code.equals("")){
			codeview.setVisibility(View.GONE);
			show_code_layout.setVisibility(View.GONE);
			// Converts dp to pixels with rounding: at density 1.5 the height is (int)(20 * 1.5 +
			// 0.5) = 30 px and the right margin is (int)(5 * 1.5 + 0.5) = 8 px.
			float scale = context.getResources().getDisplayMetrics().density;  
			int pixels = (int) (20 * scale + 0.5f);  
			
			android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,pixels);
			
			int marRight = (int) (5 * scale + 0.5f); 
			lp.rightMargin = marRight;
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.top_fragment);		
			new_icon.setLayoutParams(lp);
		}


		// Type is compared with the string "2", so any other value, including null, gives the Shop
		// label.
		if ("2".equals(coupon.Type)) {
			dealcode.setText("Redeem");
		} else {
			dealcode.setText("Shop");
		}

	}

	/**
	 * Child views of one merchant_item row, found in getView and kept as the row's tag.
	 */
	static class Holder {
		RelativeLayout top_item;
		TextView getcodetitle;
		TextView title;
		TextView remark;
		TextView exp_time_text;
		TextView store_name;
		TextView detail_text;
		TextView restrict_text;
		RelativeLayout expandable;
		TextView go_btn_text;
		TextView save_textview;
		RelativeLayout item;
		RelativeLayout up_layout;
		Button code_text;
		Button code_btn;
		ImageView openimg;
		LinearLayout front;
		RelativeLayout save_lyout;
		ImageView save_icon;
		RelativeLayout go_shopping_icon;
		FrameLayout new_icon_framelyout;
		LinearLayout list_block_down_linear;
		TextView new_icon;
		TextView use_text;
		RelativeLayout show_code_layout;

	}

}
