/*
 * Shows a grid of popular stores fetched by a POST request and lets the user open a store search,
 * select a tile, or continue to MainActivity. onCreate binds the views and calls loadGiftCard,
 * whose reply is parsed into StoreModel items that showResutl stores in lists, with an extra ADD
 * tile at the end. Saved stores are CollectCategories rows read through DbUtils. getSaveStoreId
 * reads them to send their ids with the request and to fill storeid_list, which the exchange
 * button requires to be non-empty. When serachstoreadapter2.saveyes is set, onResume merges the
 * saved rows into the front of lists, drops duplicate ids, trims entries and rebinds the grid.
 */
package com.cydanix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cydanix.adapter.AddstoreAdapter;
import com.cydanix.adapter.serachstoreadapter2;
import com.cydanix.base.BaseActivity;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.StoreModel;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeAddstoreActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	GridView gift_card_gridview;
	Button exchange_btn;
	AddstoreAdapter giftcardadpter;
	/**
	 * Backing list for the grid. showResutl replaces it and onResume edits it, and onItemClick
	 * indexes it by grid position, so it must match what the current adapter was built from.
	 */
	List<StoreModel> lists = new ArrayList<StoreModel>();
	/**
	 * Static, so shared by every instance. showResutl sets both from the first fetched item's ID
	 * and Name, and showErrorAlert puts CARDEARN into its message.
	 */
	static String SELCECTCARDID = "";
    static  String CARDEARN = "";
	TextView texttt,skip_button;
    TextView exchange_rate,exchange_rate_size;
    DbUtils db;
    /**
     * The dealID of each saved row, rebuilt from scratch by every getSaveStoreId call.
     */
    List<String> storeid_list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weladdstore_activity);
		trakingUtils.pageChangeAndNetWorkLoad("0", "0", Config.currentActivityName, getPageName(), 0, "");
		// Views must be bound before loadGiftCard, because its callback writes to the grid and the
		// exchange button.
		initLayoutAndView();
		loadGiftCard();
	}
	public void initLayoutAndView(){
		gift_card_gridview = (GridView)findViewById(R.id.exchange_GridView);
		skip_button = (TextView)findViewById(R.id.skip_button);
		exchange_btn = (Button)findViewById(R.id.exchange_button);
		exchange_rate = (TextView)findViewById(R.id.exchange_rate);
        exchange_rate_size = (TextView)findViewById(R.id.exchange_rate_size);
        texttt = (TextView)findViewById(R.id.texttt);
        // The balance pair is shown only when Config.mybalance is a non-empty string. Both null
        // and an empty string hide the two views.
        if(Config.mybalance!= null)
        {
            if(!"".equals(Config.mybalance))
            {
                exchange_rate_size.setVisibility(View.VISIBLE);
                exchange_rate.setVisibility(View.VISIBLE);
                exchange_rate_size.setText(Config.mybalance);
            }
            else
            {
                exchange_rate_size.setVisibility(View.GONE);
                exchange_rate.setVisibility(View.GONE);
            }
        }
        else
        {
            exchange_rate_size.setVisibility(View.GONE);
            exchange_rate.setVisibility(View.GONE);
        }
		exchange_btn.setOnClickListener(this);
		skip_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.startActivity(getActivity(),MainActivity.class);
				// finish closes this screen so that going back from MainActivity does not return
				// here.
				finish();
			}
		});
		gift_card_gridview.setOnItemClickListener(this);
	}

	public void loadGiftCard(){
		LogUtils.e("weeeeee");
		// A missing userid falls back to an empty string, which is still sent as the userid
		// parameter.
		SharedPreferences sp = getActivity().getSharedPreferences("username", Context.MODE_APPEND);
		String userid = sp.getString("userid","");
		RequestParams params = new RequestParams();
		params.addBodyParameter("action","categorycouponpage");
		params.addBodyParameter("categoryid","popularstores");
		params.addBodyParameter("page","1");
		// Asks for the first page of eleven stores ordered by clicks. showResutl then appends one
		// tile, so a full reply shows twelve tiles.
		params.addBodyParameter("perpage","11");
		params.addBodyParameter("order","click");
		params.addBodyParameter("userid",userid);
		params.addBodyParameter("uid", Config.UID);
		params.addBodyParameter("sid",Config.SID);
		// getSaveStoreId also refreshes storeid_list as a side effect. The value sent is the saved
		// ids joined by a comma and a space.
		params.addBodyParameter("savedids",getSaveStoreId());
		// Start time shared by both callbacks, which send it and the elapsed time to tracking.
		final long starttime=Utils.getCurrentData();
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"https://api.example/mobile/mobile_v18.php",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.e("weeeeee2");
						trakingUtils.dataNetWorkLoad("categorycouponpage", starttime+"",responseInfo.result.length()+"",Utils.cutDiffer(starttime)+"", "1", "");
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							String status = obj.getString("result");
							// The data array is read only after the status is checked, so a failure
							// reply without "data" still reaches the toast below.
							if(status.equals("1")){
								JSONArray array = obj.getJSONArray("data");
								Gson gson = new Gson();
								List<StoreModel> ps = gson.fromJson(array.toString(), new TypeToken<List<StoreModel>>() {
								}.getType());
								showResutl(ps);
							}
							else{
								ToastUtils.showToast(WelcomeAddstoreActivity.this, R.string.no_dataa);
							}
						} catch (JSONException e) {
							// A malformed reply, or one without a result key, is only printed, and
							// the grid is left as it was.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure the error is sent to tracking with status 0, and
						// the user is sent straight to MainActivity with this screen closed.
						trakingUtils.dataNetWorkLoad("categorycouponpage", starttime+"","",Utils.cutDiffer(starttime)+"", "0", msg);
						Utils.startActivity(getActivity(), MainActivity.class);
						finish();
					}
				});
	}
	
	
	/**
	 * An empty list only hides the exchange button and leaves lists unchanged. Otherwise the list
	 * gains the ADD tile, becomes lists, backs a new adapter, and its first item becomes the
	 * static selection.
	 */
	public void showResutl(List<StoreModel> list){
		if(list.size() > 0){
			// Trailing "ADD" tile that opens the store search
			StoreModel collectCategories=new StoreModel();
			collectCategories.ID="ID";
			collectCategories.Name="ADD";
			collectCategories.Logo="ss";
			collectCategories.Description="ASDA";
			collectCategories.totalcpcnt="SADA";
			// Appended last so the tile sits at the end. onResume's trimming depends on this,
			// because it always removes at size-2 and keeps the final element.
			list.add(collectCategories);
			lists =  list;
			giftcardadpter = new AddstoreAdapter(getActivity(),list);
			SELCECTCARDID	= list.get(0).ID;
			CARDEARN = list.get(0).Name;
			gift_card_gridview.setAdapter(giftcardadpter);
			exchange_btn.setVisibility(View.VISIBLE);
		}else{
			exchange_btn.setVisibility(View.GONE);
		}
	}
	@Override
	public void onBackBtnClick(View view) {
		Config.currentActivityName = getPageName();
		finish();
	}
	@Override
	public void onClick(View arg0) {
		Config.currentActivityName = getPageName();
		switch(arg0.getId()){
		case R.id.exchange_button:
			// Called only to rebuild storeid_list from the database; the returned string is
			// discarded.
			getSaveStoreId();
			if(Config.trackingmodel!=null){
			trakingUtils.trackingEventAction(Config.trackingmodel.customization_started);
			}
			if(storeid_list.size()>=1){
                Utils.startActivity(getActivity(),MainActivity.class);
				finish();
				}else{
					ToastUtils.showToast(this, R.string.choose);
				}
			break;
		}
	}



    /**
     * The message reads whatever name showResutl last stored in CARDEARN, or an empty string if no
     * load has set it.
     */
    public void showErrorAlert(){
        Config.currentActivityName = getPageName();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Sorry, a "+CARDEARN+" Points minimum needed to exchange");
        builder.setNegativeButton("I Understand", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		Config.currentActivityName = getPageName();
		// arg2 is the grid position and indexes lists directly, because the current adapter was
		// built from that list.
		StoreModel mode = lists.get(arg2);
		// Any entry named exactly ADD, including a fetched store with that name, opens the search
		// screen instead of being selected.
		if(mode.Name.equals("ADD")){
			if(Config.trackingmodel!=null){
				trakingUtils.trackingEventAction(Config.trackingmodel.customization_search);
				}
			Intent it=new Intent(this,search_storeActivity.class);
			startActivity(it);
		}else{
		// The adapter records the tapped position, and both notify calls make the grid redraw to
		// show the new selection.
		giftcardadpter.setSelectedPosition(arg2);
		giftcardadpter.notifyDataSetInvalidated();
		giftcardadpter.notifyDataSetChanged();
		}
	}

	@Override
	public String getPageName() {
		return "customization_saveStore";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs only when the static saveyes flag is set. The flag is cleared at the end, so later
		// resumes do not prepend and trim again.
		if(serachstoreadapter2.saveyes==true){
		List<CollectCategories> dbModels=null;
		db= DbUtils.create(this.getActivity());
		try {
			dbModels=db.findAll(Selector.from(CollectCategories.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(dbModels!=null){
	     for(CollectCategories dbModel:dbModels){
	    	 // Each row is inserted at index 0, so the saved stores end up in front in reverse
	    	 // database order. For example, rows A, B, C give C, B, A followed by the fetched
	    	 // tiles.
	    	 lists.add(0,CollectCategories.changeCollectCategories(dbModel));
	     }
		}
	     // Drop later duplicates by store ID
	     for(int i=0; i<lists.size()-1; i++){   
	    	 for(int j=lists.size()-1 ; j>i; j--){   
	    		 if(lists.get(j).ID.equals(lists.get(i).ID)){
	    	            lists.remove(j);   
	    	        }   
	    	    }   
	    	}   
	     // Trim entries just before the trailing "ADD" tile, depending on how many stores are saved
	     if(dbModels.size()==5){
	    	 lists.remove(lists.size()-2);
	     }else if(dbModels.size()==6){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==7){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==8){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==9){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==10){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==11){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==12){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==13){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==14){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }else if(dbModels.size()==15){
	    	 lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
		     lists.remove(lists.size()-2);
	     }
		// A fresh adapter is built on the edited lists so that positions in onItemClick still line
		// up with the tiles shown.
		giftcardadpter = new AddstoreAdapter(getActivity(),lists);
		gift_card_gridview.setAdapter(giftcardadpter);
		giftcardadpter.notifyDataSetChanged();
		serachstoreadapter2.saveyes=false;
		}
	}
	
	/**
	 * Reads every saved row, rebuilds storeid_list and returns the ids as one string for the
	 * savedids request parameter.
	 */
	public String getSaveStoreId(){
		List<CollectCategories> dbModels=null;
		db= DbUtils.create(this.getActivity());
		try {
			dbModels=db.findAll(Selector.from(CollectCategories.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		storeid_list.clear();
		if(dbModels!=null){
	     for(CollectCategories dbModel:dbModels){
	    	 // Ids are collected into the field, which is cleared first, so each call reflects the
	    	 // current rows. The exchange button only checks that at least one id is present.
	    	 storeid_list.add(dbModel.dealID);
	     }
		}
		 String storeids_string="";
		if(storeid_list.size()>0 ){
			 // List.toString gives "[12, 34]", and stripping the brackets leaves "12, 34", so the
			 // separator is a comma and a space. With no rows the string stays empty.
			 storeids_string=storeid_list.toString().replace("]", "").replace("[", "");
		    }
		LogUtils.e("===saveid====="+storeids_string);
		return storeids_string;
	}
		
	
}
