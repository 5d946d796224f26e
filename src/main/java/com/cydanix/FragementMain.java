/*
 * Hosts the app's main fragments in the R.id.details container and handles the search box,
 * back-button exit, sharing and email feedback. switchContent swaps in a fragment and records a
 * short code from its class name. onEditorAction passes that code to the Search screen along with
 * the typed keyword. Leaving the app needs two back presses within two seconds, and the second
 * press resets Config.UID and Config.UIDTime and kills the process.
 */
package com.cydanix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.config.Config;
import com.cydanix.utils.CheckNet;
import com.cydanix.utils.tracking.TrackingUid;
import com.lidroid.xutils.util.LogUtils;

public class FragementMain extends FragmentActivity implements
		TextView.OnEditorActionListener {

	
	private Fragment mContent;
	String activityname;
	private long exitTime = 0;
	/**
	 * Built at field initialisation with this activity as its context.
	 */
	TrackingUid trackingUid = new TrackingUid(this);
	private String keyword;
	LinearLayout bottom_menu;
	EditText edittext;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setTheme(R.style.Sherlock___Theme);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.fragment_main);
		
		manager = getSupportFragmentManager();
		// The saved fragment is placed into the container only when mContent is already set.
		if (mContent != null) {
			transaction = manager.beginTransaction();
			transaction.replace(R.id.details, mContent);
			transaction.commit();
		}
	}




	/**
	 * Replaces the container's fragment and stores it in mContent. For example, "com.x.Categories"
	 * has everything up to the last dot cut off, giving "Categories", which maps to "CP"; a name
	 * not in the list is kept as is.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;

       getSupportFragmentManager().beginTransaction().add(R.id.details,fragment); 
		 getSupportFragmentManager().beginTransaction().replace(R.id.details, fragment).commit();
		activityname = fragment.getClass().getName()
				.substring(fragment.getClass().getName().lastIndexOf(".")+1, fragment.getClass().getName().length());
		if(activityname.equals("Categories")){
			activityname = "CP";
		}
		if(activityname.equals("Stores")){
			activityname = "POP";
		}
		if(activityname.equals("CollectStoresFragment")){
			activityname = "FAV";
		}
		if(activityname.equals("CollectFragment")){
			activityname = "SAV";
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The first press shows a toast and records the time. A second press within 2000 ms
			// resets the UID values to "0", brings up the home screen and kills the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "Press again to exit.",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Config.UIDTime = "0";
				Config.UID ="0";
				Intent home = new Intent(Intent.ACTION_MAIN);
  	      		home.addCategory(Intent.CATEGORY_HOME);
  	      		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  	      		startActivity(home);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			// The back key is consumed in both branches, so the default back handling never runs
			// for it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is handled; returning false lets the editor carry on with its
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			keyword = edittext.getText().toString();
			CheckNet net = new CheckNet(this);
			boolean flag = net.CheckNetState();
			if (flag) {
				if (keyword.equals("")) {
					Toast.makeText(this, "Please enter store or keyword.", Toast.LENGTH_SHORT)
							.show();
				} else if (keyword != "") {
					Intent its = new Intent(this, Search.class);
					its.putExtra("wordkey", keyword);
					// Sends the fragment code from switchContent so Search knows which section the
					// query came from.
					its.putExtra("key", activityname);
					startActivity(its);
					edittext.setText("");
				}

			} else {
				Toast.makeText(this, "Please check your network.", Toast.LENGTH_LONG)
						.show();
			}
		}
		return false;
	}
	public void Share() {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, "CydaNix-A helpful money saving app recommended to you.");
		it.putExtra(Intent.EXTRA_TEXT, "CydaNix, a very helpful mobile tool to find online coupons & deals. Hope you can save some money with it! "+
				" From CydaNix APP. http://www.app.example/download/App.apk");
		startActivity(Intent.createChooser(it, getTitle()));

	}


	/**
	 * Opens an email chooser addressed to support, with the app version from TrackingUid in the
	 * subject line.
	 */
	public void Feadback() {
		Uri uri = Uri.parse("mailto:support@app.example");
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		TrackingUid trackingUid =new TrackingUid(this);
		String vn = trackingUid.Getversioninfo();
		it.putExtra(Intent.EXTRA_SUBJECT, "Feedback from android V"+ vn);
		it.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(it, "Please select the message type applications"));
	}
	@Override
	protected void onStop() {
		Log.e("FragementMain", "FragementMain onStop");
		super.onStop();
	}

	@Override
	protected void onStart() {
		Log.e("FragementMain", "FragementMain onStart");
		super.onStart();

	}

	/**
	 * Logs the request code, result code and data, then does nothing more with them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.e("requestCode:"+requestCode);
		LogUtils.e("resultCode:"+resultCode);
		LogUtils.e("data:"+data);
	}

}
