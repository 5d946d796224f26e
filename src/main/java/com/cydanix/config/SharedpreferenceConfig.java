package com.cydanix.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cydanix.LoginActivity;
import com.cydanix.utils.Utils;

/**
 * One-time prompts, remembered in the "sharedpreferenceconfig" preferences. ctx must be an Activity,
 * since the prompts are dialogs. The save prompts show only while nobody is signed in.
 */
public class SharedpreferenceConfig {
	Context ctx;
	SharedPreferences sharedpreference;

	public SharedpreferenceConfig(Context ctx) {
		this.ctx = ctx;
		sharedpreference = ctx.getSharedPreferences("sharedpreferenceconfig", Context.MODE_PRIVATE);
	}

	/** true until savePointDialog: the points explanation is still to be shown. */
	public boolean getPointDialog() {
		return !sharedpreference.getBoolean("pointdialog", false);
	}

	public void savePointDialog() {
		sharedpreference.edit().putBoolean("pointdialog", true).commit();
	}

	/** After an offer is saved. */
	public void noticeSaveofferDialog() {
		signInDialog("saveoffer", "Save Offer", "Sign in to save your favorite offer and get expiration date reminders.");
	}

	/** After a saved offer is removed. */
	public void noticedeletofferDialog() {
		noticeDialog("deletoffer", "Remove Offer", "The offer is removed from your saved offers. You will get no expiration date reminder for it.");
	}

	/** After a store is saved. */
	public void noticeFavistoreDialog() {
		signInDialog("favistore", "Save Store", "Sign in to save your favorite store and receive latest offers.");
	}

	/** After a saved store is removed. */
	public void noticedeletotreDialog() {
		noticeDialog("deletstore", "Unfav Store", "The store is removed from your saved stores. Your new offer notifications for it are cancelled.");
	}

	private boolean firstTime(String key) {
		if (sharedpreference.getBoolean(key, false)) {
			return false;
		}
		sharedpreference.edit().putBoolean(key, true).commit();
		return true;
	}

	private void signInDialog(String key, String title, String message) {
		String userId = ctx.getSharedPreferences("username", Context.MODE_PRIVATE).getString("userid", "");
		if (!userId.equals("") || !firstTime(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Utils.startActivity(ctx, LoginActivity.class);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void noticeDialog(String key, String title, String message) {
		if (!firstTime(key)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
