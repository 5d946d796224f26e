/*
 * Shows a list of report reasons and sends the chosen one for a coupon to the server. onCreate
 * reads the "cid", "store_id" and "storename" extras and turns Config.reportList into radio
 * buttons, with the first one selected. The submit button then records a tracking event and posts
 * the selected reason id as "msg". A reply containing "success" closes the screen, and any other
 * reply or a network failure shows a toast.
 */
package com.cydanix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.Message;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.google.analytics.tracking.android.Log;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SendReportActivity extends BaseActivity {
	RadioGroup radiogroup_id;
	List<Message> messageList = new ArrayList<Message>();
	ProgressDialog progressDialog;
	String cid,store_id, store_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.hideTitle(SendReportActivity.this);
		setContentView(R.layout.activity_layout_report);
		// xUtils injection wires the @OnClick handler to the submit button. It has to run after
		// setContentView, once the layout exists.
		ViewUtils.inject(this);
		radiogroup_id = (RadioGroup) findViewById(R.id.radiogroup_id);
		// getExtras() is used without a null check, so the launching intent must carry extras.
		cid = this.getIntent().getExtras().getString("cid");
        store_id = this.getIntent().getExtras().getString("store_id");
		store_name = this.getIntent().getExtras().getString("storename");
		addRadioGroup();

	}

	

	@OnClick(R.id.submit_id)
	public void sendOnclck(View view) {
		if (Config.reportList != null && Config.reportList.size() > 0) {
			sendReport();
		} else {
			ToastUtils.showToast(this, "Please check your network.");
		}
	}

	public void addRadioGroup() {
		if (Config.reportList != null && Config.reportList.size() > 0) {
			for (int i = 0; i < Config.reportList.size(); i++) {
				Log.e("uuuuuu:" + Config.reportList.get(i).id);

				// each report reason becomes a radio button whose id is the reason id
				RadioButton tempButton = new RadioButton(this);
				tempButton.setPadding(50, 10, 0, 20);
				tempButton.setText("" + Config.reportList.get(i).label);
				// Each id must be a numeric string, or Integer.valueOf throws
				// NumberFormatException. Reusing it as the view id lets sendReport read the reason
				// straight from getCheckedRadioButtonId.
				tempButton.setId(Integer.valueOf(Config.reportList.get(i).id));
				tempButton.setTextColor(getResources().getColor(R.color.black));
				radiogroup_id.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Selecting the first button means a reason id is normally checked, rather than
				// the -1 RadioGroup returns when nothing is selected.
				if (i == 0) {
					tempButton.setChecked(true);
				}
			}
		} else {
			ToastUtils.showToast(this, "Please check your network.");
		}
	}

	public void sendReport() {

        if (Config.trackingmodel != null) {
            // Example: store_name "Shop" and store_id "7" give the label "_Shop_7".
            trakingUtils.pageEventAction2(Config.trackingmodel.offer_dislike_report_send, "_"+ store_name + "_" + store_id, cid);
        }

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("action", "iswork");
		params.addBodyParameter("iswork", "0");
		params.addBodyParameter("couponid", cid);
		// Sends the reason id as text: a checked button with id 3 gives msg "3".
		params.addBodyParameter("msg", radiogroup_id
				.getCheckedRadioButtonId() + "");
		LogUtils.e(radiogroup_id.getCheckedRadioButtonId() + "");
		LogUtils.e(cid + "");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.mobileapi.example/mobile/mobile_v18.php",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The dialog cannot be cancelled by the user (last argument false), so it
						// stays up until onSuccess or onFailure dismisses it.
						progressDialog = ProgressDialog.show(
								SendReportActivity.this, "",
								"Please later being sent..", true, false);

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progressDialog.dismiss();
						LogUtils.e(responseInfo.result);
						// Any reply whose text contains "success" counts as sent. Every other
						// reply keeps the screen open so the user can resend.
						if (responseInfo.result.toString().contains("success")) {
							ToastUtils.showToast(SendReportActivity.this,
									"Sent successfully");
							getActivity().finish();
						} else {
							ToastUtils.showToast(SendReportActivity.this,
									"Failed to send");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressDialog.dismiss();
						LogUtils.e(error.getExceptionCode() + ":" + msg);
						ToastUtils.showToast(SendReportActivity.this,
								"Failed to send:" + msg);

					}
				});
	}

	@Override
	public String getPageName() {
        return "comment";
	}

	@Override
	public void addLoadView() {

	}

	@Override
	public void loadLocal() {

	}
}
