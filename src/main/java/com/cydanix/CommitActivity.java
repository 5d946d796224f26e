/*
 * Shows the comment thread for the item named by the "cid" intent extra and lets the user post a
 * new comment to it. onCreate wires the views, reads cid and calls loadCommit. loadCommit POSTs
 * action "getcpcm", turns the JSON "data" array into Message objects with Gson and binds them to
 * the list. sendCommit POSTs action "setcpcm" with the typed text and the stored user id; on
 * success it appends a locally built Message to messageList and refreshes or creates the adapter.
 * Both requests show a modal progress dialog in onStart and report timing and size through
 * trakingUtils.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cydanix.adapter.CommitBaseadpterMenu;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.Message;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CommitActivity extends BaseActivity {

	RelativeLayout send_linear;
	ListView commit_listView;
	EditText send_content;
	/**
	 * Created by the first successful load or, if none has happened, by the first successful send;
	 * sendCommit checks it for null to choose between refreshing and creating it.
	 */
	CommitBaseadpterMenu commitBaseadpterMenu;
	/**
	 * loadCommit replaces this list with the Gson result, and sendCommit appends to whichever list
	 * is current at that moment.
	 */
	List<Message> messageList = new ArrayList<Message>();
	/**
	 * Reassigned in each request's onStart and dismissed by that same request's success or failure
	 * callback.
	 */
	ProgressDialog progressDialog;
	/**
	 * Item id from the launching intent; sent as the cid parameter by both loadCommit and
	 * sendCommit.
	 */
	String cid;
	
	ImageView sendcomment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_layout_commit);

		
		send_content = (EditText) findViewById(R.id.send_content);
		commit_listView = (ListView) findViewById(R.id.commit_listView);

		sendcomment = (ImageView) findViewById(R.id.send_icon);
		// A tap on the send icon calls sendCommit directly.
		sendcomment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendCommit();
			}
		});
		
		
		send_linear = (RelativeLayout) findViewById(R.id.send_linear);

		// The extras must be present and hold "cid", because loadCommit uses it straight away.
		cid = getIntent().getExtras().getString("cid");

		loadCommit(cid);

		// Hides the soft keyboard while the user drags or flings the list.
		commit_listView.setOnScrollListener(new LvScrollEvent());

	}

	@OnClick(R.id.send_icon)
	public void sendOnclck(View view){
		sendCommit();
	}
	/**
	 * 列表滚动时隐藏输入法
	 */
	class LvScrollEvent implements AbsListView.OnScrollListener {

		/**
		 * Position changes are ignored; only changes of scroll state matter.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only SCROLL_STATE_FLING and SCROLL_STATE_TOUCH_SCROLL hide the keyboard;
			// SCROLL_STATE_IDLE matches no case and does nothing.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}

		}

	}

	/**
	 * 加载评论
	 */
	public void loadCommit(String cid) {
		// Every request carries the fixed site, uid and sid fields, and action selects the server
		// operation.
		RequestParams params = new RequestParams();
		params.addBodyParameter("site","csus"); 
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid", Config.SID);
		params.addBodyParameter("action", "getcpcm");
		params.addBodyParameter("cid", cid);

		final String url = "https://api.example/mobile/mobile_v18.php";

		// Taken before sending so that the callbacks can report the elapsed time through
		// Utils.cutDiffer.
		final long starttime = Utils.getCurrentData();

		HttpUtils http = new HttpUtils();
		LogUtils.e(">>>>>>>>>>>" + cid);
		http.send(HttpRequest.HttpMethod.POST,
				url,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// Indeterminate and non-cancelable (the last two arguments are true and
						// false), so the dialog stays up until a callback dismisses it.
						progressDialog = ProgressDialog.show(CommitActivity.this, "", "loading...Please wait...", true, false);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						// Dismissed before parsing, so the dialog closes even when the body fails
						// to parse.
						progressDialog.dismiss();

						// Reports action name, start time, response length, elapsed time and
						// status "1" for a transport success.
						trakingUtils.dataNetWorkLoad("getcpcm", starttime + "", responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");
						try {

							JSONObject obj = new JSONObject(responseInfo.result);
							// "data" is read before "result" is checked, so a body without a data
							// array goes to the catch block and its toast whatever its result
							// says.
							JSONArray array = obj.getJSONArray("data");

							// Any result other than "success" leaves the list unchanged and shows
							// no message.
							if (obj.getString("result").equals("success")) {

								Gson gson = new Gson();
								// Replaces the field itself, so later sends append to this parsed
								// list.
								messageList = gson.fromJson(array.toString(), new TypeToken<List<Message>>() {
								}.getType());


								commitBaseadpterMenu = new CommitBaseadpterMenu(CommitActivity.this, messageList);
								commit_listView.setAdapter(commitBaseadpterMenu);

								// Jumps to the last entry so the newest comment is visible.
								commit_listView.setSelection(messageList.size() - 1);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast(CommitActivity.this, "Failed to load comments");

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// A failure report uses status "0", an empty size and the library's
						// message.
						trakingUtils.dataNetWorkLoad("getcpcm", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);

						progressDialog.dismiss();

						LogUtils.e(error.getExceptionCode() + ":" + msg);

					}
				});

	}

	@Override
	public void addLoadView() {

	}

	@Override
	public void loadLocal() {

	}

	/**
	 * 发送评论内容
	 */
	public void sendCommit() {
		// Read here for the userid parameter and again in onSuccess for the display name.
		final SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(CommitActivity.this);
		
		
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Only an exactly empty string is rejected; text made only of spaces is still sent.
		if (send_content.getText().toString().equals("")) {
			ToastUtils.showToast(CommitActivity.this, "Please check your message");

		} else {
			// getUserids supplies the userid parameter, while the success path uses getUserid for
			// the displayed name.
			String userId = sharedpreferenceUtils.getUserids();

			RequestParams params = new RequestParams();
			params.addBodyParameter("site","csus");
			params.addBodyParameter("uid", Config.UID);
			params.addBodyParameter("sid", Config.SID);
			params.addBodyParameter("action", "setcpcm");
			params.addBodyParameter("cid", cid);
			params.addBodyParameter("cm", send_content.getText().toString());
			params.addBodyParameter("userid", userId);

			final String url = "https://api.example/mobile/mobile_v18.php";

			final long starttime = Utils.getCurrentData();

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,
					url, params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							progressDialog = ProgressDialog.show(CommitActivity.this, "", "Please later being sent..", true, false);
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressDialog.dismiss();

							trakingUtils.dataNetWorkLoad("setcpcm", starttime + "", responseInfo.result.length() + "", Utils.cutDiffer(starttime) + "", "1", "");

							// Success is judged by a substring match on the raw body, with no JSON
							// parsing.
							if (responseInfo.result.toString().contains("success")) {

								// The new comment is built on the device from the current time and
								// the input text instead of being reloaded from the server.
								Message msg = new Message();
								msg.AddTime = Utils.getCurrentTime();
								msg.Comment = send_content.getText().toString();

								// An empty stored user id makes the comment show as "Anonymous".
								if (sharedpreferenceUtils.getUserid().equals("")) {
									msg.UserName = "Anonymous";
									messageList.add(msg);
								} else {
									msg.UserName = sharedpreferenceUtils.getUserid();
									messageList.add(msg);
								}

								// The adapter is still null when no load has succeeded yet, so it
								// is created here around messageList.
								if (commitBaseadpterMenu != null) {
									commitBaseadpterMenu.notifyDataSetChanged();

								} else {
									commitBaseadpterMenu = new CommitBaseadpterMenu(CommitActivity.this, messageList);
									commit_listView.setAdapter(commitBaseadpterMenu);
								}
								// With only one entry, no jump is made.
								if (messageList.size() > 1) {
									commit_listView.setSelection(messageList.size() - 1);

								}
								// Cleared only after the Message above has copied the text.
								send_content.setText("");

								ToastUtils.showToast(CommitActivity.this, "Sent successfully");

							} else {
								ToastUtils.showToast(CommitActivity.this, "Failed to send");
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {

							trakingUtils.dataNetWorkLoad("setcpcm", starttime + "", "", Utils.cutDiffer(starttime) + "", "0", msg);

							progressDialog.dismiss();

							LogUtils.e(error.getExceptionCode() + ":" + msg);
							// Unlike a load failure, a send failure tells the user and includes
							// the library's message.
							ToastUtils.showToast(CommitActivity.this, "Failed to send:" + msg);

						}
					});
		}

	}

	public void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Send fail.");
		builder.setMessage("You must be logged in and comment");
		// Discarding also clears the typed text before the dialog closes.
		builder.setNegativeButton("I already know.", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				send_content.setText("");
				dialog.dismiss();
			}
		});
		// Opens LoginActivity through Utils.startActivity, then closes the dialog.
		builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.startActivity(CommitActivity.this, LoginActivity.class);
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	@Override
	public String getPageName() {
		return "comment";
	}

}
