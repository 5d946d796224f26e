/*
 * Launch screen that shows a two-page intro gallery only on the first run and otherwise routes
 * straight on. A "Load" flag in the First_Load preferences, true when absent, picks the path, and
 * showing the intro sets it to false. Routing opens MainActivity when the local database holds at
 * least one saved store and WelcomeAddstoreActivity otherwise, with a left-slide transition, then
 * finishes this activity. On the intro, the selection listener updates the two page dots and shows
 * a continue text on the item whose id is 1; tapping that text does the same routing.
 */
package com.cydanix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.adapter.welImageAdapter;
import com.cydanix.custmui.MyGallery;
import com.cydanix.model.CollectCategories;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class Intro_PagesActivity extends Activity {

	/**
	 * Number of intro pages and dots; also the message code that the handler reacts to.
	 */
	private static final int IMAGE_COUNT = 2;
	private MyGallery mGallery;
	private ImageView[] mImageViewIds;
	private TextView textView1;
	private int index = 0;

	public static final String IntroLoad = "First_Load";

	SharedPreferences settings;
	DbUtils db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		settings = getSharedPreferences(IntroLoad, Context.MODE_PRIVATE);

		boolean bool = settings.getBoolean("Load", true);

		if (bool) {
			setContentView(R.layout.intro_pages);
			findViews();

			// The first dot is marked selected before any selection event arrives.
			mImageViewIds[0].setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.dot_selected));  

			welImageAdapter adapter = new welImageAdapter(this);
			mGallery.setAdapter(adapter);
			mGallery.setOnItemSelectedListener(onItemSelectedListener);//监听选项事件
			// Cleared as soon as the intro is shown, so it appears only once even if the user
			// leaves before finishing.
			WriteLoad();
		} else {
			getSaveStoreId();

			// Any saved store sends the user to the main screen; none sends them to the add-store
			// welcome screen.
			if (storeid_list.size()>=1) {
				Intent intent = new Intent();
				intent.setClass(Intro_PagesActivity.this,MainActivity.class);
				startActivity(intent);   
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
				finish();  
			}else
			{
				Intent intent = new Intent();  
				intent.setClass(Intro_PagesActivity.this,WelcomeAddstoreActivity.class);
				startActivity(intent);  
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
				finish();  
			}


		}



	}


	private void findViews() {
		mGallery = (MyGallery) findViewById(R.id.gallery);//全屏图片展示
		mImageViewIds = new ImageView[] { (ImageView) findViewById(R.id.dot_1),//图标
				(ImageView) findViewById(R.id.dot_2), };
		textView1 = (TextView) findViewById(R.id.textView1); 

	}

	List<String> storeid_list = new ArrayList<String>();

	/* 监听选项事件 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position,//选中的项
				long id) {
			// Maps a gallery position onto one of the two dots, e.g. position 3 gives dot 1.
			int pos = position % IMAGE_COUNT;//判断图片切换显示图标

			mImageViewIds[pos].setImageDrawable(getBaseContext().getResources()//如果图片集合中第一张已经显示 则第一个图标内的图片就发生变化，其他图标则恢复原样 
					.getDrawable(R.drawable.dotw1));

			// The selected dot gets dotw1 and its neighbours get dotw2; with two dots, position 0
			// resets dot 1 and position 1 resets dot 0.
			if (pos > 0)
				mImageViewIds[pos - 1].setImageDrawable(getBaseContext()//由于默认则第一个图标被选中后其他都是灰色 (恢复原样)
						.getResources().getDrawable(R.drawable.dotw2));
			if (pos < IMAGE_COUNT - 1)
				mImageViewIds[pos + 1].setImageDrawable(getBaseContext()
						.getResources().getDrawable(R.drawable.dotw2));

			if (pos == 0) {// 选中第一帧时第二个图标恢复原样
				mImageViewIds[1].setImageDrawable(getBaseContext()
						.getResources().getDrawable(R.drawable.dotw2));
			}

			Log.e("====>", id+"");

			// The continue text shows only on the item with id 1, and a new click listener is
			// attached each time that item is selected.
			if (id==1) {
				textView1.setVisibility(View.VISIBLE); 
				textView1.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) { 
						getSaveStoreId();
						if (storeid_list.size()>=1) {
							Intent intent = new Intent();
							intent.setClass(Intro_PagesActivity.this,MainActivity.class);
							startActivity(intent);   
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
							finish(); 
						}else
						{
							Intent intent = new Intent();
							intent.setClass(Intro_PagesActivity.this,WelcomeAddstoreActivity.class);
							startActivity(intent);   
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
							finish();  
						} 
					}
				});
			}else{
				textView1.setVisibility(View.GONE); 
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) { 
		}

	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A message whose what equals IMAGE_COUNT moves the gallery to the current index.
			case IMAGE_COUNT:
				mGallery.setSelection(index);
				break;
			}
		}
	};

	public void WriteLoad(){
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Load", false);
		// commit writes the flag synchronously before the activity continues.
		editor.commit();
	}


	/**
	 * Appends each saved store's dealID to storeid_list, which is never cleared, and returns the
	 * ids joined by ", " with the brackets of List.toString removed, e.g. "12, 34". A database
	 * error skips the loop. Callers check only that the list holds at least one id, so repeated
	 * calls do not change the routing.
	 */
	public String getSaveStoreId() {  
		List<CollectCategories> dbModels = null;
		db = DbUtils.create(Intro_PagesActivity.this);
		try {
			dbModels = (List<CollectCategories>) db.findAll(Selector.from(CollectCategories.class));
		} catch (DbException e) { 
			e.printStackTrace();
		}
		if (dbModels!=null) {
			for (CollectCategories collectCategories : dbModels) { 
				storeid_list.add(collectCategories.dealID);
			}
		}  
		String storeids_string ="";
		if (storeid_list.size()>0 ) {
			storeids_string = storeid_list.toString().replace("]", "").replace("[", "");
		}else{
			storeids_string="";
		}
		LogUtils.e("===saveid====="+storeids_string); 
		return storeids_string;
	}

}
