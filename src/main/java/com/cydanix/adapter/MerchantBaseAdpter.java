/*
 * Builds each coupon row of a merchant's offer list: title, expiry label, restriction and remark
 * text, saved state from the local database, a code or shop button, and click handlers for saving,
 * shopping, sharing, reporting and more. The list, inflater, database handle, expanded-row index
 * and listener classes come from the MerchantAdpter superclass; this class fills the views and
 * wires those listeners per position. valiOut chooses between a copyable code and a plain Shop or
 * Redeem button. Store names appear only while Config.isbanner is "yes", which the home tag grid
 * sets before opening a merchant screen.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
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

@SuppressLint("NewApi")
public class MerchantBaseAdpter extends MerchantAdpter {

	/**
	 * Set once, to the expandable_toggle_button layout of the first row built, and kept after
	 * that.
	 */
	public View view = null;
	public Context context;

	public MerchantBaseAdpter(final Activity context, List<Coupon> list,
			ListView listView, boolean isdaydeal, String detailed,
			boolean isSaveTab) {
		super(context, list, listView, isdaydeal, detailed, isSaveTab);
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Only swaps the list reference; nothing here notifies the list view, so a redraw waits for
	 * the caller.
	 */
	public void setData(List<Coupon> list2) {
		this.list = list2;
	}

	/**
	 * Returns the position itself as the item, not the coupon at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Coupon coupon = list.get(position);
		// A fresh row is inflated on every call and the incoming convertView is replaced, so each
		// Holder is new and every visibility is set from scratch.
		convertView = inflater.inflate(R.layout.merchant_item, null);
		Holder holder = new Holder();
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
		holder.openimg = (ImageView) convertView.findViewById(R.id.openimg);
		holder.go_btn_text = (TextView) convertView
				.findViewById(R.id.go_btn_text);
		holder.use_text = (TextView) convertView.findViewById(R.id.use_text);
		holder.remark = (TextView) convertView
				.findViewById(R.id.details_text_content);
		holder.exp_time_text = (TextView) convertView
				.findViewById(R.id.restrict_text_content);
		holder.detail_text = (TextView) convertView
				.findViewById(R.id.details_text);
		holder.restrict_text = (TextView) convertView
				.findViewById(R.id.restrict_text);
		holder.save_lyout=(RelativeLayout)convertView.findViewById(R.id.save_lyout);
		holder.save_icon = (ImageView) convertView.findViewById(R.id.save_icon);
		holder.go_shopping_icon = (RelativeLayout) convertView
				.findViewById(R.id.go_shopping_icon);
		holder.new_icon_framelyout=(FrameLayout) convertView.findViewById(R.id.new_icon_framelyout);
		holder.new_icon=(TextView) convertView.findViewById(R.id.new_icon);
		
		holder.show_code_layout = (RelativeLayout) convertView
				.findViewById(R.id.show_code_layout);


		holder.list_block_down_linear.setGravity(Gravity.CENTER_HORIZONTAL);



		// Restrict and Remark must be non-null, since the checks below call equals on them; the
		// whole lower block is hidden only when both are empty strings.
		if (("").equals(coupon.Restrict) && ("").equals(coupon.Remark)) {
			holder.list_block_down_linear.setVisibility(View.GONE);
		}

		// Restrict is hidden exactly when it is empty; any non-empty value, even a single
		// character, is shown with its label.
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

		/** 展开条目，要加载的一些东西 */

		if (index == position) {
			// Only the row whose position equals the inherited index is expanded, and only if it
			// has a Remark; that row also passes its coupon ID and offer_work_count button to
			// getWorkCount.
			if (("").equals(coupon.Remark)) {
				holder.expandable.setVisibility(View.GONE);
			} else {
				holder.openimg.setImageResource(R.drawable.tap_arrow_up);
				holder.expandable.setVisibility(ListView.VISIBLE);
				getWorkCount(coupon.ID, (Button) convertView.findViewById(R.id.offer_work_count));
			}
		} else {
			holder.expandable.setVisibility(View.GONE);

		}

		// An expire time containing the zero date gets a blank label; any other expire time makes
		// the label visible.
		if (list.get(position).ExpireTime.contains("0000-00-00")) {
			holder.use_text.setText(" ");

		} else {

			// A "will" result from Utils.getDistance gives the red "Expires tomorrow" label; any
			// other result shows the converted expiry date.
			if (Utils.getDistance(coupon.ExpireTime, coupon.StartTime).equals(
					"will")) {
				holder.use_text.setVisibility(View.VISIBLE);
				 holder.use_text.setText("Expires tomorrow");

				holder.use_text.setTextColor(mContext.getResources().getColor(
						R.color.red));

			} else {
				String redt = list.get(position).ExpireTime;
				holder.use_text.setTextColor(mContext.getResources().getColor(
						R.color.extime));
				redt = Utils.changeDate(redt);
				// Only the first 10 characters of the converted date are kept, so a 16-character
				// result keeps its first 10.
				if (redt.length() > 10) {
					redt = redt.substring(0, 10);
				}
				 holder.use_text.setText("Expires "+redt);
				
			}
			holder.use_text.setVisibility(View.VISIBLE);
		}

		// As with Restrict, the remark text and its arrow are hidden only when Remark is empty.
		if (coupon.Remark.equals("") && coupon.Remark.length() <= 1) {
			holder.openimg.setVisibility(View.GONE);
			holder.remark.setText("" + coupon.Remark);
			holder.remark.setVisibility(View.GONE);
		} else {
			holder.remark.setText("" + coupon.Remark);
			holder.remark.setVisibility(View.VISIBLE);
			holder.openimg.setVisibility(View.VISIBLE);
		}

		holder.title.setText("" + coupon.TitleInit);

		// A coupon counts as saved when findById finds its ID in the local database; a DbException
		// is printed and leaves coupons null, so the row shows Save.
		Coupon coupons = null;
		try {
			coupons = db.findById(Coupon.class, coupon.ID);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (coupons == null) {
			holder.save_icon.setImageResource(R.drawable.merchant_detail_save);
			holder.save_textview.setText("Save");
		} else {
			holder.save_icon
					.setImageResource(R.drawable.merchant_detail_saved);
			holder.save_textview.setText("Saved");

		}
		

		LogUtils.i("seasonal"+coupon.seasonal);
		// Config.isbanner is static and read at bind time, so rows built after it changes show or
		// hide the store name to match.
		if("yes".equals(Config.isbanner)){
			holder.store_name.setText(""+coupon.StoreName);
			holder.store_name.setVisibility(View.VISIBLE);
		}else{
			holder.store_name.setVisibility(View.GONE);
		}
		LogUtils.e("====code=====" +coupon.Code);
				// coupon.Code must be non-null here, because valiOut calls equals on it.
				valiOut(coupon.Code, coupon.Type, holder.go_btn_text,holder.go_shopping_icon, holder.getcodetitle,
						holder.show_code_layout,coupon,holder.new_icon_framelyout);		
				
				// Each listener is built with the row position, so every row acts on its own
				// coupon.
				holder.save_lyout.setOnClickListener(new CouponsOnclick(position));
				holder.go_shopping_icon.setOnClickListener(new OutOnclick(position));
				holder.store_name.setOnClickListener(new GoStoreOnclick(position));
				holder.top_item.setOnClickListener(new OpenCellOnclick(position));
				convertView.findViewById(R.id.offer_comment).setOnClickListener(new CommitOnclick(position));
				convertView.findViewById(R.id.offer_report).setOnClickListener(new ReportOnclick(position));
				convertView.findViewById(R.id.offer_work).setOnClickListener(new SayWorkOnclick(position, (ImageView) convertView.findViewById(R.id.offer_work), (TextView) convertView.findViewById(R.id.offer_work_count)));
				convertView.findViewById(R.id.offer_share).setOnClickListener(new ShareOnclick(position));
				convertView.findViewById(R.id.offer_email).setOnClickListener(new SendEmailOnclick(position));
				// Returning false reports the long press as not handled.
				holder.top_item.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
		
			
			
		return convertView;
	}



	static class Holder {
		Button code_btn, code_text;
		TextView title;
		TextView save_textview;
		TextView store_name;
		RelativeLayout item;
		TextView exp_time_text, restrict_text, use_text, detail_text, remark;
		ImageView openimg;
		LinearLayout front, list_block_down_linear;
		TextView getcodetitle;
		RelativeLayout go_shopping_icon,show_code_layout;
		RelativeLayout up_layout,save_lyout,top_item;
		TextView go_btn_text;
		RelativeLayout expandable;
		ImageView save_icon;
		FrameLayout new_icon_framelyout;
		TextView new_icon;
		
	}

	/**
	 * Shows a tappable code when code is non-empty, else hides the code views and repositions the
	 * new_icon frame, then sets the button text from coupon.Type. The two code checks test the
	 * same value, so exactly one of them runs for a non-null code.
	 */
	@SuppressWarnings({ "deprecation" })
	public void valiOut(final String code, String type, TextView dealcode,
			RelativeLayout shop_layout, TextView codeview,
			RelativeLayout show_code_layout,final Coupon coupon,final FrameLayout new_icon) {

		LogUtils.e("====code=====" + coupon.Code);
		if (!("").equals(code)) {

			codeview.setVisibility(View.VISIBLE);
			show_code_layout.setVisibility(View.VISIBLE);
			codeview.setText(code);
			show_code_layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Above API level 11 the content ClipboardManager is used, otherwise the older
					// text one; both copy coupon.Code rather than the code parameter.
					if (getAndroidSDKVersion() > 11) {
						android.content.ClipboardManager clip = (android.content.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText("" + coupon.Code);
						}
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null) {
							clip.setText("" + coupon.Code);
						}
					}
					ToastUtils.showToast(mContext, R.string.coppycode);// 代码复制成功
					// 统计消息
					if((Config.trackingmodel!=null)){
						trakingUtils.pageEventAction2(
								Config.trackingmodel.store_offer_copy,coupon.StoreName+"_"+coupon.MerchantID
								,coupon.ID);
					}

				}
			});

		}
		if (code.equals("")) {
			codeview.setVisibility(View.GONE);
			show_code_layout.setVisibility(View.GONE);
			
			// Pixel sizes are dp times density rounded by adding 0.5: at density 1.5, 20 dp gives
			// (int) 30.5 = 30 px and 5 dp gives (int) 8.0 = 8 px.
			final float scale = context.getResources().getDisplayMetrics().density;
			int heigth=(int) (20 * scale + 0.5f);
			 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					 RelativeLayout.LayoutParams.WRAP_CONTENT, heigth);
			 lp.rightMargin=(int) (5 * scale + 0.5f);
		     lp.bottomMargin=(int) (5 * scale + 0.5f);
		     // With no code shown, the frame is pinned to the right and aligned with the bottom of
		     // top_fragment.
		     lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		     lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.top_fragment);
		     new_icon.setLayoutParams(lp);
		}

		// Type "2" labels the button Redeem; any other Type, null included, gives Shop.
		if (("2").equals(coupon.Type)) {
			dealcode.setText("Redeem");

		} else {
			dealcode.setText("Shop");

		}

	}

}
