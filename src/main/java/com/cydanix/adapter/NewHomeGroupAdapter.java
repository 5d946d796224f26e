/*
 * Flattens a list of store groups into one array of coupons and shows it in a sticky-header list,
 * where each coupon is a row and a header is drawn per merchant. The constructor builds the coupon
 * array once, so later edits to the group list are not seen by getCount or getView. getView builds
 * every row anew and fills it in several ways. It sets expiry and detail text and reads save state
 * from the local xUtils database. It wires click handlers that save or unsave the coupon both
 * locally and through NetDataContronl, copy the code, open the outbound link, and expand the row.
 * Row state shared between calls lives in index (the one expanded row) and hashMap (per-coupon
 * toggles used while SaveCouponTabFragment.hasLongClick is set), and every change is shown by
 * calling notifyDataSetChanged.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.GetCodes;
import com.cydanix.LoginActivity;
import com.cydanix.R;
import com.cydanix.SaveCouponsActivity_tab_sort;
import com.cydanix.config.Config;
import com.cydanix.fragments.SaveCouponTabFragment;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.model.HomeCouponModel;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewHomeGroupAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	// 1、Context上下文
	// 2、构造方法 参数 上下文和填充数据 ListView适配
	public List<HomeCouponModel> list;
	public Context conext;
	/**
	 * Set once, to the first row's toggle layout built by getView, and never reset afterwards.
	 */
	public View view = null;
	private LayoutInflater inflater = null;
	/**
	 * Position of the single expanded row, or -1 when no row is expanded.
	 */
	public int index = -1;
	public boolean isSaveTab =false;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * The list must be non-null, because its size is read straight away.
	 */
	public NewHomeGroupAdapter(List<HomeCouponModel> list, Context conext) {
		this.list = list;
		this.conext = conext;
		// A failure here is swallowed and leaves inflater null; getView fetches its own inflater,
		// but getHeaderView relies on this field.
		try {
			if (LayoutInflater.from(conext) != null) {

				inflater = LayoutInflater.from(conext);
			}
		} catch (Exception e) {
		}
		netDataContronl = new NetDataContronl(conext);
		db = DbUtils.create(conext);
		trakingUtils =new TrakingUtils(conext);
		offer_list = new ArrayList<Coupon>();
		section_array = new Object[list.size()];
		// Coupons are appended in group order, so group A with 2 coupons followed by group B with
		// 3 gives positions 0 to 4, with B starting at position 2. Groups whose coupons are null
		// or empty add nothing.
		for(int i = 0;i<list.size();i++){
			List<Coupon> list_offer = new ArrayList<Coupon>();
			list_offer = list.get(i).coupons;
			if(list_offer!= null && list_offer.size() !=0){
				for(int j = 0;j<list_offer.size();j++){
					offer_list.add(list_offer.get(j));
				}
			}
		}
		// From here on, row positions index this array, not the group list.
		offer_array = offer_list.toArray();
		// Replaces the placeholder array sized above with the groups themselves, which getSections
		// returns.
		section_array = list.toArray();
		init();
	}

	/**
	 * Shows the noimage drawable while a header logo loads, when its URI is empty and when loading
	 * fails, and caches the results in memory and on disc.
	 */
	public void init() {
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.noimage)
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}
	// 3.返回数据集合的长度
	@Override
	public int getCount() {
		// Counts flattened coupons, not groups.
		return offer_array.length;
	}
	// 4.返回集合的指定索引中的对象
	@Override
	public Object getItem(int position) {
		return offer_array[position];
	}
	// 5.返回当前索引
	@Override
	public long getItemId(int position) {
		return position;
	}

	static class Holder {
		TextView use_text;
		TextView title;
		Button code_btn;
		Button code_text;
		TextView save_textview;
		TextView store_name, detail_text;
		TextView getcodetitle;
		LinearLayout front;
		TextView go_btn_text, exp_time_text,remark;
		TextView restrict_text;
		RelativeLayout expandable;
		ImageView openimg;
		RelativeLayout  item;
		RelativeLayout show_code_layout;
		RelativeLayout save_lyout;
		ImageView save_icon;
		RelativeLayout go_shopping_icon;
		LinearLayout list_block_down_linear;
		FrameLayout new_icon_framelyout;
		TextView new_icon;
		RelativeLayout up_layout;
		RelativeLayout top_item;
		ImageView dislike_btn;
		ImageView stoe_image;
	}
	/**
	 * When true, as it is when isSaveTab is true, rows show the store name.
	 */
	public  boolean isDay = false;//针对day_offer 选项卡
	/**
	 * Maps a coupon ID to a toggled flag. It is changed only by row clicks made while
	 * SaveCouponTabFragment.hasLongClick is set.
	 */
	public HashMap<String, Boolean> hashMap = new  HashMap<String, Boolean>();
	public StoreModel storeModel;
	protected DbUtils db;
	protected NetDataContronl netDataContronl;
	public TrakingUtils trakingUtils;
	public String userId;
	public  List<Coupon> offer_list;
	/**
	 * Holds the store groups; getSections hands it back.
	 */
	Object[] section_array;
	/**
	 * Holds the flattened coupons; every position-based method indexes it.
	 */
	Object[] offer_array;
	// 6.返回视图对象
	@Override
	public View getView(final int position, View convertView,
			 ViewGroup parent) {
		Holder holder;
		final  Coupon coupon = (Coupon) offer_array[position];
		inflater = LayoutInflater.from(conext);
		// convertView is always replaced by a new inflation, so rows are never recycled, and the
		// holder stored as the tag is never read back here.
		convertView = inflater.inflate(
				R.layout.newhome_listitem, null);
		holder = new Holder();
		
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.save_textview = (TextView) convertView.findViewById(R.id.save_textview);
		holder.openimg = (ImageView) convertView.findViewById(R.id.openimg);
		holder.dislike_btn = (ImageView) convertView.findViewById(R.id.dislike_btn);
		holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
		holder.item = (RelativeLayout) convertView.findViewById(R.id.expandable_toggle_button);
		holder.up_layout = (RelativeLayout) convertView.findViewById(R.id.up_layout);
		holder.top_item = (RelativeLayout) convertView.findViewById(R.id.top_item);
		holder.getcodetitle = (TextView) convertView.findViewById(R.id.show_code_text);
	    holder.front = (LinearLayout) convertView.findViewById(R.id.front_click);
	    holder.list_block_down_linear = (LinearLayout) convertView.findViewById(R.id.list_block_down_linear);
	    holder.expandable = (RelativeLayout) convertView.findViewById(R.id.expandable);
	    holder.go_btn_text = (TextView) convertView.findViewById(R.id.go_btn_text);
	    holder.use_text = (TextView) convertView.findViewById(R.id.use_text);
	    holder.remark = (TextView) convertView.findViewById(R.id.details_text_content);
	    holder.exp_time_text = (TextView) convertView.findViewById(R.id.restrict_text_content);
		holder.detail_text = (TextView)convertView.findViewById(R.id.details_text);
	    holder.restrict_text= (TextView)convertView.findViewById(R.id.restrict_text);
		holder.stoe_image = (ImageView)convertView.findViewById(R.id.store_logo);
		holder.save_lyout = (RelativeLayout) convertView.findViewById(R.id.save_lyout);
		holder.save_icon = (ImageView) convertView.findViewById(R.id.save_icon);
		holder.go_shopping_icon = (RelativeLayout) convertView.findViewById(R.id.go_shopping_icon);
		holder.new_icon_framelyout = (FrameLayout) convertView.findViewById(R.id.new_icon_framelyout);
		holder.new_icon = (TextView) convertView.findViewById(R.id.new_icon);
		holder.show_code_layout = (RelativeLayout) convertView.findViewById(R.id.show_code_layout);
		holder.dislike_btn.setVisibility(View.GONE);//隐藏 don't like 功能
		holder.list_block_down_linear.setGravity(Gravity.CENTER_HORIZONTAL);
		// The whole lower detail block is hidden only when both Restrict and Remark are empty.
		if("".equals(coupon.Restrict) && "".equals(coupon.Remark)){
			holder.list_block_down_linear.setVisibility(View.GONE);
		}
		// Restrict, Remark and ExpireTime must be non-null from here on, because they are
		// dereferenced directly. An empty Restrict hides both its label and its content.
		if(coupon.Restrict.equals("") && coupon.Restrict.length()<=1){
			holder.exp_time_text.setText(""+coupon.Restrict);
			holder.exp_time_text.setVisibility(View.GONE);
			holder.restrict_text.setVisibility(View.GONE);
		}else{
			holder.exp_time_text.setText(""+coupon.Restrict);
			holder.exp_time_text.setVisibility(View.VISIBLE);
			holder.restrict_text.setVisibility(View.VISIBLE);
		}
		convertView.setTag(holder);
		// Only the first row ever built fills the view field.
		if (view == null) {
			view = holder.item;
		}
		// A row opens only when it is the one stored in index and its Remark is non-empty. In that
		// case the arrow also switches to the up image.
		if (index == position) {
			if ("".equals(coupon.Remark)) {//remark 为空的时候不展开
				holder.expandable.setVisibility(View.GONE);
			}else{
				holder.openimg.setImageResource(R.drawable.tap_arrow_up);
				holder.expandable.setVisibility(View.VISIBLE);
			}
		} else {
			holder.expandable.setVisibility(View.GONE);
		}
		// With no Remark there is nothing to expand, so the arrow is hidden.
		if ("".equals(coupon.Remark)) {
			holder.openimg.setVisibility(View.GONE);
		}
		
			// When ExpireTime contains the all-zero date, the expiry label is blanked instead of
			// hidden.
			if (coupon.ExpireTime.contains("0000-00-00")) {
				holder.use_text.setText(" ");
			} else{
				
				// A "will" result from Utils.getDistance gives a red "Expires tomorrow". Otherwise
				// the date from Utils.changeDate is cut to its first 10 characters, so a
				// 19-character date-and-time result shows only its first 10.
				if (Utils.getDistance(coupon.ExpireTime,
						coupon.StartTime).equals("will")) {
					holder.use_text.setVisibility(View.VISIBLE);
					holder.use_text.setText("Expires "+"tomorrow");
					holder.use_text.setTextColor(conext.getResources().getColor(R.color.red));
				} else {
					String expireTime = coupon.ExpireTime;
					holder.use_text.setTextColor(conext.getResources().getColor(R.color.extime));
					expireTime = Utils.changeDate(expireTime);
					if(expireTime.length()>10){
					 expireTime = expireTime.substring(0, 10);
					}
					holder.use_text.setText("Expires "+expireTime);//直接解析后台时间
				}
				holder.use_text.setVisibility(View.VISIBLE);
			}
		// The remark is hidden when it is empty and shown otherwise.
		if (coupon.Remark.equals("") && coupon.Remark.length()<=1) {
			holder.remark.setText(""+coupon.Remark);
			holder.remark.setVisibility(View.GONE);
		}else{
			holder.remark.setText(""+coupon.Remark);
			holder.remark.setVisibility(View.VISIBLE);
	   }
		holder.title.setText(""+coupon.Title);
		// The save label comes from whether a coupon with the same ID is stored locally. A
		// DbException leaves the lookup null, so the row then reads "Save".
		Coupon collectCoupons=null;
		try {
			collectCoupons =	db.findById(Coupon.class,coupon.ID);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(collectCoupons ==null){
			holder.save_icon.setImageResource(R.drawable.merchant_detail_save);
			holder.save_textview.setText("Save");
		}else{
			holder.save_icon.setImageResource(R.drawable.merchant_detail_saved);
			holder.save_textview.setText("Saved");
		}
		LogUtils.i("seasonal"+coupon.seasonal);
		// The store name is shown on the saved tab or the day tab and hidden elsewhere.
		if(isSaveTab|| isDay){
			holder.store_name.setText(""+coupon.StoreName);
			holder.store_name.setVisibility(View.VISIBLE);
		}else{
		  holder.store_name.setVisibility(View.GONE);
		}

	valiOut(coupon.Code, coupon.Type, holder.go_btn_text, 
			holder.go_shopping_icon, holder.getcodetitle, holder.show_code_layout,coupon);
		// A click toggles the saved state. The branch depends on whether the coupon is already in
		// the local database, and the user ID is re-read from preferences on each click.
		holder.save_lyout.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = conext.getSharedPreferences("username",Context.MODE_APPEND);
				userId = prefs.getString("userName", "");
				Coupon collectCoupons = coupon;
				Coupon collectSave =null;
				Config.currentActivityName = "youmaylike";
				try {
					collectSave = db
							.findById(Coupon.class,
									collectCoupons.ID);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// Unsave path. The count11 counter is raised from 0 to 1 before the confirm dialog
				// opens, so only the first unsave ever asks. Later unsaves, and a first "Keep"
				// followed by another click, remove the coupon at once.
				if (collectSave != null) {
					preferences = conext.getSharedPreferences(
							"count11", Context.MODE_WORLD_READABLE);
					 int count =preferences.getInt("count11", 0);
					 if (count<=0) {  
						   SharedPreferences.Editor editor = preferences.edit();  
				         editor.putInt("count11", ++count);  
				            editor.commit(); 
						AlertDialog.Builder dialog = new AlertDialog.Builder(conext);
						dialog.setTitle("Unsave Offer");
						dialog.setMessage("Your expiration date reminders will be cancelled. Are you sure you want to unsave?");
						dialog.setNegativeButton("Keep",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.setPositiveButton("Unsave",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// Removes the saved state on the server, then in the local
										// database, then records the deletion through
										// CollectCoupons.insertDelete.
										netDataContronl
												.saveOrDelete(
														coupon.ID,
														"coupon",
														"delete",
														null);
										try {
											db.delete(coupon);
											if(Config.trackingmodel!= null){
												trakingUtils.pageEventAction22(Config.trackingmodel.home_offer_CancelSave,coupon.ID);
												}
										} catch (DbException e) {
											e.printStackTrace();
										}
										ToastUtils
												.showToast(
														conext,
														R.string.offer_unsaved);
		
										LogUtils.i("Has been removed from saved coupons");
										CollectCoupons
												.insertDelete(
														coupon.ID,
														db);
										// On the saved tab the coupon is also removed from the
										// saved-tab screen's list before the list refreshes.
										if(isSaveTab){
											saveCouponsActivity_tab_sort.removeFromSavedTab(coupon);
										}
										notifyDataSetChanged();
										dialog.dismiss();
									}
								});
					dialog.create().show();
					// Returns so that the shared refresh at the end of this handler does not run
					// before the user answers; the Unsave button refreshes on its own.
					return;
				}else{
					// Unsaves straight away when the confirm dialog has already been shown once.
					netDataContronl.saveOrDelete(collectCoupons.ID,
							"coupon", "delete", null);
					try {
						db.delete(collectCoupons);
						if(Config.trackingmodel!= null){
							trakingUtils.pageEventAction22(Config.trackingmodel.home_offer_CancelSave,collectCoupons.ID);
							}
					} catch (DbException e) {
						e.printStackTrace();
					}
					LogUtils.i("Has been removed from saved coupons");
					CollectCoupons
							.insertDelete(
									collectCoupons.ID,db);
					notifyDataSetChanged();
					ToastUtils
					.showToast(
							conext,
							R.string.offer_unsaved);
				}
			}else{
			
				// Save path. The count1 counter likewise makes the first save special. Only that
				// first time, and only when no user name is stored, a sign-in prompt appears. The
				// coupon is saved locally and on the server in either case.
				preferences = conext.getSharedPreferences(
						"count1", Context.MODE_WORLD_READABLE);
				int count =preferences.getInt("count1", 0);
				if (count<=0) {  
					   SharedPreferences.Editor editor = preferences.edit();  
			         editor.putInt("count1", ++count);  
			            editor.commit(); 
				if(userId.equals("")){
					AlertDialog.Builder dialog = new AlertDialog.Builder(conext);
					dialog.setTitle("Save Offer");
					dialog.setMessage("Sign in to save your favorite offer and get expiration date reminders.");
					dialog.setNegativeButton("Not now",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.setPositiveButton("Sign in",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									Utils.startActivity(conext, LoginActivity.class);	
										dialog.dismiss();
								}
							});
					dialog.create().show();
				}
				if(Config.trackingmodel!= null){
					trakingUtils.pageEventAction22(Config.trackingmodel.home_offer_save,collectCoupons.ID);
				}
				netDataContronl.saveOrDelete(collectCoupons.ID, "coupon",
				"add", null);  
		    // The save time, in milliseconds as a string, is stored on the coupon before it is
		    // written locally.
		    collectCoupons.outTimeDate = new StringBuilder(String.valueOf(System
					.currentTimeMillis())).toString().trim();
			try {
				db.save(collectCoupons);
			} catch (DbException e) {
				e.printStackTrace();
			}
		    ToastUtils.showToast(conext,
			R.string.offer_saved);
		     LogUtils.i("Has been added to saved coupons.");
				}else{
					if(Config.trackingmodel!= null){
						trakingUtils.pageEventAction22(Config.trackingmodel.home_offer_save,collectCoupons.ID);
					}
				netDataContronl.saveOrDelete(collectCoupons.ID, "coupon",
								"add", null); 
						collectCoupons.outTimeDate = new StringBuilder(String.valueOf(System
								.currentTimeMillis())).toString().trim();
						try {
							db.save(collectCoupons);
						} catch (DbException e) {
							e.printStackTrace();
		    }
				    LogUtils.i("Has been added to saved coupons.");
				}
			}
				// On the saved tab the coupon is also removed through the saved-tab screen after
				// either path, and then the list is redrawn.
				if(!isSaveTab){
					notifyDataSetChanged();
				}else{
	                 saveCouponsActivity_tab_sort.removeFromSavedTab(collectCoupons);
				Log.i("", "saveCouponsActivity_tab_sort: "+saveCouponsActivity_tab_sort.saved_type);	
				Log.i("", "saveCouponsActivity_tab_sort: "+saveCouponsActivity_tab_sort.activelist.size());
					notifyDataSetChanged();
				}
			}
		});
	
		// Does nothing unless outurl is non-null and non-empty. When a code exists, it is copied
		// to the clipboard before the link opens.
		holder.go_shopping_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Config.currentActivityName = "home";
					Config.isbanner = "yes";
					if(Config.trackingmodel!= null){
						trakingUtils.pageEventAction22(Config.trackingmodel.home_offer_shop,coupon.ID);
					}
					if ((coupon.outurl == null ? false
									: true)
							&& (coupon.outurl
							.equals("") ? false
							: true)) {
						if (!coupon.Code
								.equals("")) {
							// The clipboard class is chosen by SDK level; a level that fails to
							// parse reads as 0 and takes the text.ClipboardManager branch.
							if (getAndroidSDKVersion() > 11) {
								android.content.ClipboardManager clip = (android.content.ClipboardManager) conext
										.getSystemService(Context.CLIPBOARD_SERVICE);
								if (clip != null)
									clip.setText(""
											+ coupon.Code);
							} else {
								android.text.ClipboardManager clip = (android.text.ClipboardManager) conext
										.getSystemService(Context.CLIPBOARD_SERVICE);
								if (clip != null)
									clip.setText(""
											+ coupon.Code);
							}
							
						}
						LogUtils.e("出站链接："+coupon.outurl);
						 // An "external" Config.browser setting, or an "out_safi" saved out
						 // setting, sends the link to the system through goUrl. Anything else
						 // opens GetCodes with the merchant ID, the coupon and the current time.
						 if(Config.browser.equals("external")){
			                  	
			                  	goUrl(coupon.outurl);
			                  }else{
			                	  sharedpreferenceUtils = new SharedpreferenceUtils(conext);
			                	  Log.e("333","333"+sharedpreferenceUtils.get_out_setting(conext));
			                	  if("out_safi".equals(sharedpreferenceUtils.get_out_setting(conext))){
			                		  goUrl(coupon.outurl);
			                	  }else{
			                		  
			                	  Intent it = new Intent(conext,
										GetCodes.class);
								it.putExtra("storeId", coupon.MerchantID);
								it.putExtra("coupon", coupon);
								it.putExtra("times", ""
										+ Utils.getCurrentData());
								conext.startActivity(it);
			                	  }
			                  }
						
					}
			}
		});
		// The header part of a row has two roles. While SaveCouponTabFragment.hasLongClick is set,
		// it flips the coupon's flag in hashMap; an ID not yet in the map starts at true.
		// Otherwise it expands or collapses the row.
		holder.top_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// storeModel is filled from the coupon but used here only in log lines.
						storeModel = new StoreModel();
						storeModel.ID = coupon.MerchantID;
						storeModel.Name = coupon.StoreName;
						storeModel.Logo = coupon.Logo;
						Config.currentActivityName = "store";
						if (!"".equals(coupon.Remark)) {
							Log.e("","xxxxxxx");
							holder.openimg.setVisibility(View.VISIBLE);
							holder.openimg.setBackgroundResource(R.drawable.tap_arrow_up);
							notifyDataSetChanged();
						}
						if (SaveCouponTabFragment.hasLongClick) {
							boolean isContains = hashMap
									.containsKey(coupon.ID);
							if (isContains) {
								boolean isContain = hashMap
										.get(coupon.ID);
								LogUtils.i("isContain:"
										+ isContain);
								LogUtils.i("coupon ID "
										+ coupon.ID);
								if (isContain) {
									hashMap.put(
											coupon.ID,
											false);
								} else {
									hashMap.put(
											coupon.ID,
											true);

								}
							} else {
							    hashMap.put(
										coupon.ID,true);		
							}
							
							notifyDataSetChanged();
							
						} else {
							// Clicking the open row closes it by setting index to -1. Clicking
							// another row moves index there, so at most one row is open, and the
							// expand event is tracked only when a row opens.
							if (index == position) {
								index = -1;
							} else {
								index = position;
								if(Config.trackingmodel!= null){
									Log.e("11111", coupon.ID);
									Log.e("11111", ""+storeModel.Name+storeModel.ID);
									trakingUtils.pageEventAction22(Config.trackingmodel.home_offer_expand,coupon.ID);
									LogUtils.i("55555"+"store_"+storeModel.Name+"_"+storeModel.ID+coupon.ID);
								}
							}
							notifyDataSetChanged();
						}

				}
		});
		// Returning false leaves the long press unconsumed.
		holder.top_item.setOnLongClickListener(new  View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		// Store logos are hidden in rows because the sticky header shows the logo.
		holder.stoe_image.setVisibility(View.GONE);
		return convertView;
	}
	SaveCouponsActivity_tab_sort saveCouponsActivity_tab_sort;
	
	public Object[]  getSections() { 
		
		return section_array; 
	} 

	@Override
	public long getHeaderId(int position) {
		Coupon couponmodel = (Coupon) offer_array[position];
		String id = couponmodel.MerchantID;
		long headerId = Long.valueOf(id);
		return headerId;
	}

	@Override
	public View getHeaderView(final int position, View convertView,
							  ViewGroup parent) {
		final Coupon couponmodel = (Coupon) offer_array[position];
		HeaderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.home_list_headview, parent, false);
			viewHolder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			viewHolder.store_logo = (ImageView) convertView.findViewById(R.id.store_image);
			viewHolder.see_more = (TextView) convertView.findViewById(R.id.see_other);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}

		viewHolder.store_name.setText(couponmodel.StoreName);
		imageLoader.displayImage(couponmodel.StoreLogo, viewHolder.store_logo, options);
		return convertView;
	}
	class HeaderViewHolder {

		TextView store_name;
		TextView see_more;
		ImageView store_logo;
	}

	SharedpreferenceUtils sharedpreferenceUtils;
	public SharedPreferences preferences;
	/**
	 * Sets up the code area and the action label of a row. code must be non-null, because
	 * code.equals is called below.
	 */
	public void valiOut(String code, String type, TextView dealcode,
			RelativeLayout shop_layout, TextView codeview, RelativeLayout show_code_layout,final Coupon coupon) {
		// A non-empty code is shown. A tap on it copies coupon.Code to the clipboard, shows the
		// copied toast and tracks the copy when tracking is set up.
		if ("".equals(code)) {

		} else {
			codeview.setVisibility(View.VISIBLE);
			show_code_layout.setVisibility(View.VISIBLE);
			codeview.setText(code);
			show_code_layout.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					if (getAndroidSDKVersion() > 11) {
						android.content.ClipboardManager clip = (android.content.ClipboardManager) conext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null)
							clip.setText(""+coupon.Code);
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) conext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip != null)
							clip.setText(""+coupon.Code);
					}
					ToastUtils.showToast(conext,
							R.string.coppycode);
					if(Config.trackingmodel!= null){
						if(Config.trackingmodel!= null){
							trakingUtils.pageEventAction22(Config.trackingmodel.home_offer_copy,coupon.ID);
							}
						}
				}
			});

		}
		// Without a code, both the code text and its layout are hidden.
		if(code.equals("")){
			codeview.setVisibility(View.GONE);
			show_code_layout.setVisibility(View.GONE);
			final float scale = conext.getResources()
					.getDisplayMetrics().density;
			int padding = (int) (20.0f * scale + 0.5f);
		}
		// Type "2" labels the action button "Redeem"; every other type, including null, gives
		// "Shop".
		if("2".equals(coupon.Type)){
			dealcode.setText("Redeem");
		}else{
			
			dealcode.setText("Shop");
		}
		
	}
	/**
	 * Opens the link only when the URL is non-null and contains "http"; otherwise the call does
	 * nothing.
	 */
	public void goUrl(String url) {
		String httpurl = url;
		if (httpurl != null && httpurl.contains("http")) {
			Uri uri = Uri.parse(httpurl);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			conext.startActivity(it);
		}
	}
	/**
	 * Parses the string SDK field and returns 0 when the string is not a number, so callers then
	 * take their older-API branch.
	 */
	public int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {

		}
		return version;
	}

}
