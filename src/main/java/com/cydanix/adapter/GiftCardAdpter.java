/*
 * Shows GiftCardModel entries as exchangemypoint_item cells with a card image, an amount or
 * "Comming soon" label and a cost line, highlighting one selected position. getView reads
 * selectedPosition to decide whether to load the card image and show the gift_card_on marker.
 * Status and Amount decide the label and its color. init builds the image options and must be
 * called separately, since the constructor does not call it.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydanix.R;
import com.cydanix.model.GiftCardModel;
import com.cydanix.utils.TrakingUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("ViewHolder")
public class GiftCardAdpter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
     private  List<GiftCardModel>   lists;
	 DisplayImageOptions options;
	 protected LayoutInflater inflater;
	 /**
	  * Index of the highlighted cell, 0 until setSelectedPosition changes it.
	  */
	 private   int   selectedPosition = 0; 
	 
	 public Context   ctx;
	 public TrakingUtils   trakingUtils;

  public GiftCardAdpter(Context ctx,List<GiftCardModel> lists) {
	  this.lists  = lists;
	  this.ctx = ctx;
	  inflater = LayoutInflater.from(ctx);
	  trakingUtils = new TrakingUtils(ctx);
  }
  
  /**
   * Not called by the constructor, so options stays null until a caller runs init; after that
   * default_card covers loading, empty and failed images.
   */
  public  void  init() {  
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_card)
				.showImageForEmptyUri(R.drawable.default_card).showImageOnFail(R.drawable.default_card).cacheInMemory(true)
				.cacheOnDisc(true).build();
	  }

   /**
    * Only stores the index; cells change once the adapter redraws, for example after
    * notifyDataSetChanged.
    */
   public  void setSelectedPosition(int position){
	   selectedPosition = position;
   }
  @Override
  public int getCount() {
    return lists.size();
  }

  @Override
  public Object getItem(int paramInt) {
	 
    return  lists.get(paramInt);
  }
  @Override
  public long getItemId(int paramInt) {
    return paramInt;
  }

  @Override
  public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
	  
	  GiftCardModel  tagmodel  =  lists.get(paramInt);
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exchangemypoint_item, null);
			holder = new Holder();
			holder.card_name = (TextView) convertView.findViewById(R.id.gift_card_counts);
			holder.card_image = (ImageView) convertView.findViewById(R.id.gift_card_image);
			holder.gift_card_on = (ImageView) convertView.findViewById(R.id.gift_card_on);
			holder.gift_card_point_counts= (TextView) convertView.findViewById(R.id.gift_card_point_counts);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String str = tagmodel.Status;
		holder.gift_card_point_counts.setText( "cost\n"+tagmodel.CostPoint);

		// Only the selected cell loads its image, and only a selected Active card shows the
		// gift_card_on marker; every branch sets text, color and marker visibility because cells
		// are recycled.
		if(paramInt==selectedPosition){
			imageLoader.displayImage(tagmodel.Img, holder.card_image,options);
			if("Active".equals(str)){
				// Drops the last three characters of Amount, so "25.00" shows as "$25"; a
				// non-empty Amount must be at least three characters long, and an empty or null
				// one leaves the label blank.
				if(tagmodel.Amount!=null&&!"".equals(tagmodel.Amount)){
					holder.card_name.setText("$"+tagmodel.Amount.substring(0, tagmodel.Amount.length() - 3));
				}else{
					holder.card_name.setText("");
				}
				holder.card_name.setTextColor(ctx.getResources().getColor(R.color.giftcardActive));
				holder.gift_card_on.setVisibility(View.VISIBLE);
			}else{
				holder.card_name.setText("Comming soon");
				holder.card_name.setTextColor(ctx.getResources().getColor(R.color.giftcardinActive));
				holder.gift_card_on.setVisibility(View.GONE);
			}
		}else{
			if("Active".equals(str)){
				if(tagmodel.Amount!=null&&!"".equals(tagmodel.Amount)){
					holder.card_name.setText("$"+tagmodel.Amount.substring(0, tagmodel.Amount.length() - 3));
				}else{
					holder.card_name.setText("");
				}
				holder.card_name.setTextColor(ctx.getResources().getColor(R.color.giftcardActive));
				holder.gift_card_on.setVisibility(View.GONE);
			}else{
				holder.card_name.setText("Comming soon");
				holder.card_name.setTextColor(ctx.getResources().getColor(R.color.giftcardinActive));
				holder.gift_card_on.setVisibility(View.GONE);
			}
		}
   
		return convertView;
  }
  
    static	class  Holder{
		  TextView   card_name;
		  ImageView  card_image;
		  ImageView   gift_card_on;
		  TextView gift_card_point_counts;
  }
}
