/*
 * Reports a client error to a remote endpoint as a POST form carrying errtype, errmsg, request and
 * the current Config.UID, then shows a toast with the outcome. feedtoerror returns at once. The
 * library's callback later parses the reply as JSON and shows the success toast only when its
 * "result" field equals "success". Any other value gives the failure toast, and a network failure
 * gives a third toast.
 */
package com.cydanix.utils;

import android.content.Context;

import com.cydanix.config.Config;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeederrorUtils {
	public Context ctx;
	public SharedpreferenceUtils sharedpreferenceUtils;

	public FeederrorUtils(Context ctx) {
		super();
		this.sharedpreferenceUtils = new SharedpreferenceUtils(ctx);

		this.ctx = ctx;
	}

	public void feedtoerror(String errtype, String errmsg, String request) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("errtype", errtype);
		params.addBodyParameter("errmsg", errmsg);
		params.addBodyParameter("request", request);
		params.addBodyParameter("uid", Config.UID);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://partner.example/mobile/mobile_report_error.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e(responseInfo.result);

						JSONObject object;
						try {
							object = new JSONObject(responseInfo.result);
							if (object.getString("result")
									.equals("success")) {
								ToastUtils.showToast(ctx, "Feedback error done");
							} else {
								ToastUtils.showToast(ctx, "Feedback error failure");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(ctx, "feederror.");

					}
				});
	}

}
