/*
 * Shows the user's point balance and a grid of gift cards fetched from the server, and lets the
 * user spend points on the selected card. onCreate lays out the views, then loadGiftCard posts a
 * "getgiftcardlist" request whose JSON "data" array Gson turns into GiftCardModel objects for
 * showResutl. The chosen card's id and point cost live in two static fields. showResutl seeds them
 * with the first card and onItemClick overwrites them. The exchange button compares
 * Config.mybalance against that cost and opens either a confirm dialog, whose "Yes" calls
 * exchangeGiftCard, or an error dialog.
 */
package com.cydanix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.adapter.GiftCardAdpter;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.GiftCardModel;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangePointActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	GridView gift_card_gridview;
	GiftCardAdpter giftcardadpter;
	Button exchange_btn;
	List<GiftCardModel> gift_card_list;
	/**
	 * Id of the selected card, shared by every instance because it is static; it stays "0" until
	 * showResutl runs, and is read by onClick and the confirm dialog.
	 */
	static String SELCECTCARDID = "0";
	/**
	 * Point cost of the selected card as the server's string; onClick parses it with
	 * Integer.valueOf, and both dialogs put it in their messages.
	 */
	static String CARDEARN = "0";
	TextView exchange_rate, exchange_rate_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchangemypoint);
		// Records the page view, passing the previous page name held in Config.currentActivityName
		// and this page's name.
		trakingUtils.pageChangeAndNetWorkLoad("0", "0",
				Config.currentActivityName, getPageName(),
				0L, "");
		initLayoutAndView();
		loadGiftCard();
	}

	public void initLayoutAndView() {

		gift_card_gridview = (GridView) findViewById(R.id.exchange_GridView);
		exchange_btn = (Button) findViewById(R.id.exchange_button);
		exchange_rate = (TextView) findViewById(R.id.exchange_rate);
		exchange_rate_size = (TextView) findViewById(R.id.exchange_rate_size);
		// The balance label and its caption are shown only when Config.mybalance holds a non-empty
		// string, otherwise both are removed from layout.
		if (Config.mybalance != null && !"".equals(Config.mybalance)) {
			exchange_rate_size.setVisibility(View.VISIBLE);
			exchange_rate.setVisibility(View.VISIBLE);
			exchange_rate_size.setText(Config.mybalance);
		} else {
			exchange_rate_size.setVisibility(View.GONE);
			exchange_rate.setVisibility(View.GONE);
		}
		exchange_btn.setOnClickListener(this);
		gift_card_gridview.setOnItemClickListener(this);

	}

	/**
	 * 加载礼品卡
	 */
	public void loadGiftCard() {
		// The user id comes from the "username" preferences, and an empty string is sent when none
		// is stored.
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("username", MODE_APPEND);
		String userid = sharedPreferences.getString("userid", "");
		RequestParams params = new RequestParams();
		String key = "getgiftcardlist";
		params.addBodyParameter("action", key);
		Nettokentime nettokentime = new Nettokentime();
		// Called before the token is built from Config.nowTime; exchangeGiftCard repeats the same
		// order.
		nettokentime.getGMTTime();

		params.addBodyParameter("userid", userid);
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("os", "android");
		// Token is the MD5 of the action name, a fixed literal and Config.nowTime, so each action
		// gets a different token for the same time.
		params.addBodyParameter("token", MD5Util.MD5(key + "MBG" + Config.nowTime));
		// Start time kept for both callbacks, which report elapsed time through Utils.cutDiffer.
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.example/mobile/mobile_point_v2.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Success tracking logs the response length and elapsed time with status
						// "1"; the failure path sends "0" plus the error message.
						trakingUtils.dataNetWorkLoad("getgiftcardlist", ""
								+ starttime,
								"" + responseInfo.result.length(), ""
										+ Utils.cutDiffer(starttime), "1", "");
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String result = obj.getString("result");
							// getJSONArray throws when "data" is absent, and that lands in the
							// catch below, leaving the grid empty whatever "result" says.
							JSONArray array = obj.getJSONArray("data");
							if (result.equals("success")) {
								Gson gson = new Gson();
								// This local list is separate from the field of the same name; the
								// field is only set inside showResutl.
								List<GiftCardModel> gift_card_list = gson
										.fromJson(
												array.toString(),
												new TypeToken<List<GiftCardModel>>() {
												}.getType());
								showResutl(gift_card_list);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						trakingUtils.dataNetWorkLoad("getgiftcardlist", ""
								+ starttime, "",
								"" + Utils.cutDiffer(starttime), "0", msg);
						// Without a card list there is nothing to exchange, so the button is
						// hidden.
						exchange_btn.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 设置显示适配器
	 */
	public void showResutl(List<GiftCardModel> list) {
		// An empty list hides the button. A non-empty one preselects position 0 and copies its ID
		// and CostPoint into the statics, so the button works without a tap.
		if (list.size() > 0) {
			gift_card_list = list;
			giftcardadpter = new GiftCardAdpter(getActivity(), list);
			giftcardadpter.setSelectedPosition(0);
			ExchangePointActivity.SELCECTCARDID = list.get(0).ID;
			ExchangePointActivity.CARDEARN = list.get(0).CostPoint;
			gift_card_gridview.setAdapter(giftcardadpter);
			exchange_btn.setVisibility(View.VISIBLE);

		} else {
			exchange_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackBtnClick(View v) {
		Config.currentActivityName = getPageName();
		finish();
	}

	@Override
	public void onClick(View v) {
		Config.currentActivityName = getPageName();
		switch (v.getId()) {
		case R.id.exchange_button:
			// The tracking event is sent only when a tracking model has been loaded into Config.
			if (Config.trackingmodel != null) {
				trakingUtils.tracingingEventAction_Withid(
						Config.trackingmodel.me_exchange_exchange,
						ExchangePointActivity.SELCECTCARDID);
			}
			// Nothing happens if either value is null. For example, balance "1200" and cost "1000"
			// opens the confirm dialog, "800" against "1000" opens the error dialog, and a
			// non-numeric balance also opens the error dialog through the catch.
			if (null != ExchangePointActivity.CARDEARN
					&& null != Config.mybalance) {
				try {
					if (Integer.valueOf(Config.mybalance) >= Integer
							.valueOf(ExchangePointActivity.CARDEARN)) {
						showOkAlert();
					} else {
						showErrorAlert();

					}
				} catch (NumberFormatException e) {
					showErrorAlert();
				}
			}
			break;

		default:
			break;
		}

	}

	public void showOkAlert() {
		Config.currentActivityName = getPageName();
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		String details = "Do you want to exchange" + CARDEARN + "pts for the card.";
		b.setMessage(details);
		b.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty card id skips the request. A read-only user only gets a toast, and in
				// both cases the dialog is dismissed.
				if (!"".equals(ExchangePointActivity.SELCECTCARDID)) {
					if ("ReadOnly".equals(Config.USERSTATUS)) {
						Toast
								.makeText(
										getActivity(),
										getActivity().getResources().getString(
												R.string.user_readonly), 300)
								.show();
					} else {
						exchangeGiftCard(ExchangePointActivity.SELCECTCARDID);
					}
				}
				dialog.dismiss();
			}
		});
		b.create().show();
	}

	/**
	 * Posts an "exchange" request for the given card id, built the same way as loadGiftCard but
	 * with the extra "cardid" parameter.
	 */
	public void exchangeGiftCard(String cardid) {
		LogUtils.e("====cardid======="+cardid);
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("username", MODE_APPEND);
		String userid = sharedPreferences.getString("userid", "");
		RequestParams params = new RequestParams();
		String key = "exchange";
		params.addBodyParameter("action", key);
		Nettokentime nettokentime = new Nettokentime();
		nettokentime.getGMTTime();

		params.addBodyParameter("userid", userid);
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("cardid", cardid);
		params.addBodyParameter("os", "android");
		params.addBodyParameter("token", MD5Util.MD5(key + "MBG" + Config.nowTime));
		final long starttime = Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://partner.example/mobile/mobile_point_v2.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
						trakingUtils.dataNetWorkLoad("exchange",
								"" + starttime,
								"" + responseInfo.result.length(), ""
										+ Utils.cutDiffer(starttime), "1", "");
						String msg="";
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String result = obj.getString("result");
							// "success" refreshes the balance, toasts the server's msg and opens
							// MygifcardActivity. "accounterr" logs the user out and closes this
							// screen. "nomorecard" and "needsnapshot" show local strings. Any
							// other result reads msg and data.point like success but stays here.
							if (result.equals("success")) {
								 msg = obj.getString("msg");
								// The server's new point total replaces the global balance, so
								// later balance checks in onClick use it.
								Config.mybalance = obj.getJSONObject("data")
										.getString("point");
								if (null != Config.mybalance
										&& !"".equals(Config.mybalance)) {
									exchange_rate_size
											.setVisibility(View.VISIBLE);
									exchange_rate.setVisibility(View.VISIBLE);
									exchange_rate_size
											.setText(Config.mybalance);
								} else {
									exchange_rate_size.setVisibility(View.GONE);
									exchange_rate.setVisibility(View.GONE);
								}
								Toast.makeText(getActivity(), msg, 100).show();
								Utils.startActivity(getActivity(),
										MygifcardActivity.class);

							} else if (result.equals("accounterr")) {
								Toast
										.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.user_inactive),
												300).show();
								// The account error clears the stored login through
								// SharedpreferenceUtils before finish() closes the screen.
								SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(
										getActivity());
								sharedpreferenceUtils.exitLogin();
								finish();
							} else if (result.equals("nomorecard")) {
								Toast
										.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.nomorecard),
												300).show();
							} else if (result.equals("needsnapshot")) {
								Toast
										.makeText(
												getActivity(),
												getActivity()
														.getResources()
														.getString(
																R.string.needsnapshot),
												300).show();
							} else {
								msg = obj.getString("msg");
								Config.mybalance = obj.getJSONObject("data")
										.getString("point");
								if (null != Config.mybalance
										&& !"".equals(Config.mybalance)) {
									exchange_rate_size
											.setVisibility(View.VISIBLE);
									exchange_rate.setVisibility(View.VISIBLE);
									exchange_rate_size
											.setText(Config.mybalance);
								} else {
									exchange_rate_size.setVisibility(View.GONE);
									exchange_rate.setVisibility(View.GONE);
								}
								Toast.makeText(getActivity(), msg, 100).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is only reported to tracking; the user sees no
						// message.
						trakingUtils.dataNetWorkLoad("exchange",
								"" + starttime, "",
								"" + Utils.cutDiffer(starttime), "0", msg);
					}
				});
	}

	/**
	 * Informational dialog with a single dismiss button, shown when the balance is too low or
	 * cannot be parsed.
	 */
	public void showErrorAlert() {
		Config.currentActivityName = getPageName();
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		String details = "Sorry, a "+ CARDEARN +"  points required for a $10 gift card";
		b.setMessage(details);
		b.setNegativeButton("I got it", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		b.create().show();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Config.currentActivityName = getPageName();
		// Copies the tapped card's id and cost into the statics, which the next button press and
		// confirm dialog read.
		if (gift_card_list.size() > 0) {
			ExchangePointActivity.SELCECTCARDID = gift_card_list.get(position).ID;
			CARDEARN = gift_card_list.get(position).CostPoint;
		}
		giftcardadpter.setSelectedPosition(position);
		// Invalidating the data set redraws the grid so the adapter can highlight the new selected
		// position.
		giftcardadpter.notifyDataSetInvalidated();
	}

	@Override
	public String getPageName() {
		// Name used for tracking and stored in Config.currentActivityName before dialogs and
		// navigation.
		return "exchange";
	}

}
