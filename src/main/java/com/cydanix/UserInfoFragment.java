/*
 * Shows the profile panel in a fragment. checkLogin switches between a login state (enabled login
 * button, default avatar) and a signed-in state (user id, stored avatar, sign-out row), depending
 * on whether the stored user id is empty. It runs when the view is created and again on every
 * onStart, so the panel reflects login changes made on other screens. The click handlers send
 * tracking events when a model exists, store this page name in Config.currentActivityName and open
 * the login or saved-coupons screen. Sign-out asks for confirmation first.
 */
package com.cydanix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.base.BaseFragment;
import com.cydanix.config.Config;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class UserInfoFragment extends BaseFragment {

	@ViewInject(R.id.exit_linear)
	LinearLayout exit_linear;

	@ViewInject(R.id.notice_listview)
	ListView notice_listview;

	@ViewInject(R.id.login_btn)
	Button login_btn;

	@ViewInject(R.id.username)
	TextView username;

	@ViewInject(R.id.user_icon_)
	ImageView user_icon_;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_userinfo, container, false);
		ViewUtils.inject(this, view);
		checkLogin();
		loadNotice();
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		checkLogin();
	}

	@SuppressLint("NewApi")
	public void checkLogin() {
		SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(getActivity());
		String userId = sharedpreferenceUtils.getUserid();
		if (userId.equals("")) {
			login_btn.setEnabled(true);
			username.setVisibility(View.GONE);
			exit_linear.setVisibility(View.GONE);
			login_btn.setVisibility(View.VISIBLE);
			user_icon_.setImageResource(R.drawable.default_avatar);
		} else {
			String userIconUrl = SharedpreferenceUtils.getUserIcon(getActivity());
			// imageLoader is inherited from BaseFragment.
			imageLoader.displayImage(userIconUrl, user_icon_);
			login_btn.setEnabled(false);
			username.setText("" + userId);
			login_btn.setVisibility(View.GONE);
			username.setVisibility(View.VISIBLE);
			exit_linear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void addLoadView() {

	}

	@Override
	public void loadLocal() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("", "onActivityResult22");
	}

	@OnItemClick(R.id.notice_listview)
	public void noticeItemClick(AdapterView<?> parent, final View view, int position, final long id) {

	}

	public void loadNotice() {

	}

	@OnClick(R.id.saveCoupons)
	public void couponsClick(View view) {
		if (Config.trackingmodel != null) {
			trakingUtils.pageEventAction(Config.trackingmodel.me_saveoffer, "no");
		}
		// The page name "me" is stored in Config before the launch and also passed to the started
		// activity.
		Config.currentActivityName = getPageName();
		Utils.startActivity(getActivity(), SaveCouponsActivity_tab.class, getPageName());
	}

	@OnClick(R.id.exit_btn)
	public void exit_btnClick(View view) {
		exitDialog();
	}
	
	
	@OnClick(R.id.login_btn)
	public void loginClick(View view) {
		if (Config.trackingmodel != null) {
			trakingUtils.pageEventAction(Config.trackingmodel.me_login_LogIn, "no");
		}
		Config.currentActivityName = getPageName();
		Utils.startActivity(getActivity(), LoginActivity.class, getPageName());
	}

	@Override
	public String getPageName() {
		return "me";
	}

	/**
	 * "No" only dismisses the dialog. "Yes" resets the avatar, calls exitLogin, sets
	 * Config.islogin to "yes", then calls checkLogin, which redraws the panel from the stored user
	 * id.
	 */
	protected void exitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Do you really want to sign out ShopPoints?");
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		builder.setPositiveButton("Yes，exit it", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (Config.trackingmodel != null) {
					trakingUtils.pageEventAction(Config.trackingmodel.me_login_out, "no");
				}
				user_icon_.setImageResource(R.drawable.default_avatar);
				SharedpreferenceUtils sharedpreferenceUtils = new SharedpreferenceUtils(getActivity());
				sharedpreferenceUtils.exitLogin();
				Config.islogin = "yes";
				checkLogin();
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
