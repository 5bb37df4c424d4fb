/*
 * Adapter for a list of businesses and their offers, where each row shows a name, an offer line,
 * join badges, the address and the telephone. In recommend mode it also shows a logo loaded
 * through FinalBitmap and a type-based icon after the name. A placeholder bitmap, decoded once in
 * the constructor, stands in for missing or still-loading logos, and the stored width and height
 * (100 by 100 by default) set the size of loaded images. Rows reuse a ViewHolder stored in the
 * view tag, so each branch in getView sets visibility explicitly.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.PreferentialInfo;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MXBusinessPreferentialAdapter extends BaseAdapter{
	
	private Context mContext = null;
	private ArrayList<PreferentialInfo> dataList = null;
	/**
	 * Chooses whether logos and type icons are loaded or the placeholder is shown instead.
	 */
	private boolean isRecommend = true;
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap;
	private int width,height;
	/**
	 * Decoded once per adapter and shared by every row as both the loading image and the failure
	 * image.
	 */
	private Bitmap noimg;
	
	public MXBusinessPreferentialAdapter(Context context, ArrayList<PreferentialInfo> dataList,boolean isRecommend) {
		this.mContext = context;
		this.dataList = dataList;
		this.isRecommend = isRecommend;
		inflater = LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
		// These are the default sizes used by the short constructor; the longer constructor takes
		// them as arguments.
		width = 100;
		height = 100;
		noimg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noimg);
	}
	
	public MXBusinessPreferentialAdapter(Context context, ArrayList<PreferentialInfo> dataList,boolean isRecommend,int w,int h) {
		this.mContext = context;
		this.dataList = dataList;
		this.isRecommend = isRecommend;
		inflater = LayoutInflater.from(context);
		finalBitmap = FinalBitmap.create(context);
		width = w;
		height = h;
		noimg = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimg);
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list, but getCount returns zero in both cases, so
		// getView never casts a null item.
		return dataList != null ? (dataList.size() > 0 ? dataList.get(position) : null) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
    /**
     * Converts a size in the given TypedValue unit to whole pixels with the system display
     * metrics, truncating the result; COMPLEX_UNIT_DIP with size 10 on a density-2.0 display gives
     * 20.
     */
    public static int getPixels(int Unit, float size) {  
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();  
        return (int) TypedValue.applyDimension(Unit, size, metrics);  
    }  
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.business_preferential_list_item_view, null);
			viewHolder.business_logo = (ImageView)convertView.findViewById(R.id.business_logo);
			viewHolder.business_logo_left = (ImageView)convertView.findViewById(R.id.business_logo_left);
			viewHolder.business_is_join_ad = (ImageView)convertView.findViewById(R.id.business_is_join_ad);
			viewHolder.business_logo_consume_icon = (ImageView)convertView.findViewById(R.id.business_logo_consume_icon);
			viewHolder.business_name = (TextView)convertView.findViewById(R.id.business_name);
			viewHolder.show_saleicon = (ImageView)convertView.findViewById(R.id.show_saleicon);
			viewHolder.business_preferential = (TextView)convertView.findViewById(R.id.business_preferential);
			viewHolder.business_address = (TextView)convertView.findViewById(R.id.business_address);
			viewHolder.business_telephone = (TextView)convertView.findViewById(R.id.business_telephone);
			viewHolder.business_remark_line = (TextView)convertView.findViewById(R.id.business_remark_line);
			viewHolder.business_remark = (TextView)convertView.findViewById(R.id.business_remark);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		PreferentialInfo entity = (PreferentialInfo)getItem(position);
		// Prefixing "" makes a null name show as "null".
		viewHolder.business_name.setText(""+entity.name);
		// is_bargain must be the string "1" to show the sale icon and bargain_sale. Otherwise
		// sale_new is shown when non-empty and the offer line is hidden when empty. Comparing from
		// the literal side sends a null is_bargain down the else path.
		if("1".equals(entity.is_bargain)){
			viewHolder.show_saleicon.setVisibility(View.VISIBLE);
			viewHolder.business_preferential.setVisibility(View.VISIBLE);
			viewHolder.business_preferential.setText(entity.bargain_sale);
		}else{
			viewHolder.show_saleicon.setVisibility(View.GONE);
			if(BaseUtils.IsNotEmpty(entity.sale_new)) {
				viewHolder.business_preferential.setVisibility(View.VISIBLE);
				viewHolder.business_preferential.setText(entity.sale_new);
			}else{
				viewHolder.business_preferential.setVisibility(View.GONE);
			}
		}
		// Any is_join above zero shows both join images; zero or a negative value hides them.
		if(entity.is_join>0){
			viewHolder.business_is_join_ad.setVisibility(View.VISIBLE);
			viewHolder.business_logo_left.setVisibility(View.VISIBLE);
		}else{
			viewHolder.business_is_join_ad.setVisibility(View.GONE);
			viewHolder.business_logo_left.setVisibility(View.GONE);
		}
		viewHolder.business_address.setText(""+entity.address);
		viewHolder.business_telephone.setText(""+entity.telephone);
		// The listener captures the position on each bind, so a recycled row reports its current
		// item.
		viewHolder.business_telephone.setOnClickListener(new ViewOnclickListener(position));
		if(isRecommend) {
			if(BaseUtils.IsNotEmpty(entity.logo)) {
				// The logo is decoded at the adapter's width and height, with the placeholder
				// shown while loading and on failure.
				finalBitmap.display(viewHolder.business_logo, entity.logo,width,height,noimg,noimg);
			}else{
				viewHolder.business_logo.setImageBitmap(noimg);
			}
			// Types 2 and 3 put the rebate icon to the right of the name, while type 1 and any
			// other value clear the compound drawables.
			if(entity.type==2){
				viewHolder.business_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.consume_icon_rebate,0);
			}else if(entity.type==1){
				viewHolder.business_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}else if(entity.type==3){
				viewHolder.business_name.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.consume_icon_rebate,0);
			}else{
				viewHolder.business_name.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}
		}else {
			// Non-recommend rows show the placeholder and hide the consume icon with INVISIBLE,
			// which keeps its space in the layout; this branch does not change the name's compound
			// drawable.
			viewHolder.business_logo.setImageBitmap(noimg);
			viewHolder.business_logo_consume_icon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public ImageView business_logo = null;
		public ImageView business_logo_left;
		public ImageView business_is_join_ad = null;
		public ImageView business_logo_consume_icon = null;
		public TextView business_name = null;
		public ImageView show_saleicon;
		public TextView business_preferential = null;
		public TextView business_address = null;
		public TextView business_telephone = null;
		public TextView business_remark_line = null;
		public TextView business_remark = null;
	}
	
	class ViewOnclickListener implements View.OnClickListener {

		int pos = 0;
		public ViewOnclickListener(int pos) {
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) {
			// A tap on a null entry returns at once.
			if(dataList.get(pos) == null) {
				return;
			}
			
			if(BaseUtils.IsNotEmpty(dataList.get(pos).telephone)){
			}
		}

	}
}
