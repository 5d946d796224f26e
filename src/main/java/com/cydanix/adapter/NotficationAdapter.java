/*
 * Shows a list of notification records as rows, greying out the ones whose Status is "READ". It
 * can also ask the server to delete a notification and open a web link. getView stores the model
 * it is binding in the public storeModel field, and delenot sends that model's ID. As a result,
 * delenot acts on whichever row was bound last unless a caller sets storeModel first. The delete
 * request runs asynchronously: it records timing through trakingUtils and shows a toast only when
 * the server does not answer "success".
 */
package com.cydanix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.StoreModel;
import com.cydanix.model.notficationModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotficationAdapter extends LoadImageBaseAdapter {

	private Context context;

	/**
	 * Held by reference rather than copied, so getCount and getView always read the list's current
	 * contents.
	 */
	private List<notficationModel> lstDate;

	private LayoutInflater inflater;

	/**
	 * Overwritten on every getView call with the model at that position; delenot reads its ID, so
	 * its value depends on the order in which rows were last bound.
	 */
	public notficationModel storeModel;

	public HashMap<String, StoreModel> maps = new HashMap<String, StoreModel>();

	NetDataContronl netDataContronl;

	DbUtils db;
	public String currentPage;

	public TrakingUtils trakingUtils;

	/**
	 * The DbUtils, TrakingUtils and NetDataContronl instances are all created from the same
	 * context that getView later uses for inflating and for resource colors.
	 */
	public NotficationAdapter(Context activity, List<notficationModel> lstDate,
			String currentPage) {
		this.lstDate = lstDate;
		this.context = activity;
		db = DbUtils.create(activity);
		this.currentPage = currentPage;
		trakingUtils = new TrakingUtils(context);
		netDataContronl = new NetDataContronl(activity);
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		storeModel = lstDate.get(position);
		Log.e("3333", "33333" + position);

		// Views are inflated only when no recycled row is offered. The row's original background,
		// image visibility and text colors are captured at that point, before any read styling can
		// change them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.notifiticon_newitem,
					null);
			viewHolder.stoe_image = (ImageView) convertView
					.findViewById(R.id.store_logo);
			viewHolder.notrelative = (RelativeLayout) convertView
					.findViewById(R.id.notrelative);
			viewHolder.coupon_remark = (TextView) convertView
					.findViewById(R.id.coupon_remark);
			viewHolder.delete_icon = (ImageView) convertView
					.findViewById(R.id.delete_icon);
			viewHolder.coupon_title = (TextView) convertView
					.findViewById(R.id.coupon_title);
			viewHolder.exp_time = (TextView) convertView
					.findViewById(R.id.exp_time);
			// These defaults are what the unread branch puts back when a recycled row previously
			// showed a read notification.
			viewHolder.defaultBackground = viewHolder.notrelative.getBackground();
			viewHolder.defaultImageVisibility = viewHolder.stoe_image.getVisibility();
			viewHolder.defaultTitleColors = viewHolder.coupon_title.getTextColors();
			viewHolder.defaultRemarkColors = viewHolder.coupon_remark.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// String concatenation turns a null Content into the literal text "null" instead of
		// passing null to setText.
		viewHolder.coupon_remark.setText(storeModel.Content + "");
		viewHolder.coupon_title.setText(storeModel.Title);
		viewHolder.exp_time.setText(storeModel.AddTime);

		// The constant is compared first, so a null Status takes the unread branch instead of
		// throwing.
		if ("READ".equals(storeModel.Status)) {
			viewHolder.notrelative.setBackgroundResource(R.color.not_grey);
			viewHolder.stoe_image.setVisibility(View.INVISIBLE);
			viewHolder.coupon_title.setTextColor(context.getResources().getColor(R.color.not_t));
			viewHolder.coupon_remark.setTextColor(context.getResources().getColor(R.color.not_s));
		} else {
			// All four attributes are reset, because a recycled view may still carry the grey
			// background, hidden image and muted colors of a read row.
			viewHolder.notrelative.setBackgroundDrawable(viewHolder.defaultBackground);
			viewHolder.stoe_image.setVisibility(viewHolder.defaultImageVisibility);
			viewHolder.coupon_title.setTextColor(viewHolder.defaultTitleColors);
			viewHolder.coupon_remark.setTextColor(viewHolder.defaultRemarkColors);
		}

		return convertView;
	}

	/**
	 * Caches the child views looked up once per inflated row, plus the row's default styling
	 * captured at inflation time.
	 */
	class ViewHolder {
		ImageView stoe_image;
		RelativeLayout notrelative;
		TextView coupon_icon;
		TextView coupon_remark;
		TextView coupon_title;
		TextView coupon_percent;
		TextView up_number;
		TextView exp_time;
		ImageView delete_icon;
		Drawable defaultBackground;
		int defaultImageVisibility;
		ColorStateList defaultTitleColors;
		ColorStateList defaultRemarkColors;
	}

	/**
	 * Posts action, uid from Config.UID, and notid from storeModel, then returns at once; the
	 * callback runs later. Nothing here removes the item from lstDate or refreshes the list.
	 */
	public void delenot() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("action", "delnotification");
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("notid", storeModel.ID);
		// The start time is captured before sending, so Utils.cutDiffer can report the elapsed
		// time in both callbacks. Success is recorded with the response length and "1", and
		// failure with "0" and the error message.
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php", params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						trakingUtils
								.dataNetWorkLoad(
										"delnotification",
										starttime + "",
										responseInfo.result.length() + "",
										Utils.cutDiffer(starttime) + "", "1",
										"");// 埋点
						// If the body is not JSON or has no "result" key, a JSONException is
						// thrown and only printed, so the user sees no toast.
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							String result = obj.getString("result");
							if (!result.equals("success")) {
								ToastUtils
										.showToast(
												NotficationAdapter.this.context,
												R.string.Invalid_operation);

							}
						} catch (JSONException e) {
							e.printStackTrace();

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("delnotification", starttime
								+ "", "", Utils.cutDiffer(starttime) + "", "0",
								msg);// 埋点
					}
				});
	}

	/**
	 * Opens the link only when it is non-null and contains "http" anywhere in it; any other value
	 * is silently ignored.
	 */
	public void goUrl(String url) {
		if (url != null && url.contains("http")) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(it);
		}
	}

}
