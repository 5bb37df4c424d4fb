/*
 * Renders a ranked list of businesses in slots labelled A1, B1, A2, B2 through A10, B10. Each row
 * uses one of four layouts, chosen from the business's full-info, bind and sold flags. A and B
 * slots work as pairs. An A row looks at the next entry and a B row at the previous one, and each
 * shows an indicator when its partner is fully verified. Phone numbers are shown as tappable
 * "tel:" links with no underline. Positions must stay below 20, because labels come from the
 * 20-entry indexStrArr.
 */
package com.welsatix.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.BusinessInfo;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class MXTopAdapter extends BaseAdapter {
	
	public static final int VIEW_TYPE0 = 0;//已认证（广告商家）
	public static final int VIEW_TYPE1 = 1;//未认证 未解绑（普通商户）
	public static final int VIEW_TYPE2 = 2;//最新解绑（普通商户）
	public static final int VIEW_TYPE3 = 3;//未认证 且未解绑（白板商户）
	/**
	 * This must equal the number of distinct layouts. Every value getItemViewType returns must lie
	 * in 0..3, so ListView recycles each row only into a view of the same layout.
	 */
	private final int VIEW_TYPE_COUNT = 4;
	
	//A1,B1,A2,B2..A10,B10 共20个编号
	private final String[]indexStrArr={"A1","B1","A2","B2","A3","B3","A4","B4","A5","B5","A6","B6","A7","B7","A8","B8","A9","B9","A10","B10"};

	private ArrayList<BusinessInfo> dataList=null;
	private LayoutInflater layoutInflater=null;
	
	private int telcolor;//number link color

	private Activity context=null;
	public MXTopAdapter(Activity context,ArrayList<BusinessInfo>dataList){
		this.dataList=dataList;
		this.context=context;
		this.telcolor=context.getResources().getColor(R.color.gray_light);
		this.layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (this.dataList!=null?this.dataList.size():0);
	}

	@Override
	public BusinessInfo getItem(int arg0) {
		return (this.dataList!=null?this.dataList.get(arg0):null);}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	//获得某个位置的itemview类型
	@Override
	public int getItemViewType(int position) {
		int type = 1;
		BusinessInfo entity = this.getItem(position);
		// The checks run in a fixed order. A full-info value of 1 wins first, then is_shop_bind,
		// then is_shop_selled. For example, full_info 0, bind 1 and selled 1 gives type 1. A null
		// entry, or flags matching no case, falls back to BaseAdapter's default of 0, which uses
		// the type-0 layout.
		if(entity!=null){
			if (entity.is_shop_full_info==1) {//已认证  （广告商家）
				return VIEW_TYPE0;
			} else if (entity.is_shop_full_info==0) {
				if(entity.is_shop_bind==1){//未认证 未解绑 (普通商户）
					return type = VIEW_TYPE1;
				}else if(entity.is_shop_selled==1){//最新解绑 (普通商户）
					return type = VIEW_TYPE2;
				}else if(entity.is_shop_selled==0){//未认证 且未解绑 （白板商户）
					return type = VIEW_TYPE3;
				}
			}
		}
		return super.getItemViewType(position);
	}

	//返回所有的layout的类型，这里4个
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	//	mx_top_list_type_item0； mx_top_list_type_item1； mx_top_list_type_item2；mx_top_list_type_item3
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		
		// The type is worked out before the recycling check. That way the holder fields read below
		// belong to the same layout that a recycled convertView was built from.
		int type = getItemViewType(position);
		BusinessInfo entity=this.getItem(position);
		
		// Each layout fills only its own subset of holder fields. For example, nameView and
		// addressView exist only for type 0, and top_a_or_b_is_has_content only for types 1 to 3.
		if(convertView==null){
			viewHolder=new ViewHolder();
				switch (type) {
				case VIEW_TYPE0:
					convertView=layoutInflater.inflate(R.layout.mx_top_list_type_item0, null);
				    viewHolder.nameView=(TextView)convertView.findViewById(R.id.nameView);
				    viewHolder.iconView=(ImageView)convertView.findViewById(R.id.iconView);
				    viewHolder.indexView=(ImageView)convertView.findViewById(R.id.indexView);
				    
				    viewHolder.top_shop_number_ad=(TextView)convertView.findViewById(R.id.top_shop_number_ad);
				    
					viewHolder.addressView=(TextView)convertView.findViewById(R.id.addressView);
					viewHolder.telView=(TextView)convertView.findViewById(R.id.telView);
					break;
				case VIEW_TYPE1:
					convertView=layoutInflater.inflate(R.layout.mx_top_list_type_item1, null);
					
					viewHolder.indexView=(ImageView)convertView.findViewById(R.id.indexView);
					viewHolder.top_shop_rent_telephone=(TextView)convertView.findViewById(R.id.top_shop_rent_telephone);
					viewHolder.top_shop_number_ad=(TextView)convertView.findViewById(R.id.top_shop_number_ad);
					viewHolder.top_a_or_b_is_has_content=(TextView)convertView.findViewById(R.id.top_a_or_b_is_has_content);
					viewHolder.top_shop_number_ad_img_height=(RelativeLayout)convertView.findViewById(R.id.top_shop_number_ad_img_height);
					break;
				case VIEW_TYPE2:
					convertView=layoutInflater.inflate(R.layout.mx_top_list_type_item2, null);
					
					viewHolder.indexView=(ImageView)convertView.findViewById(R.id.indexView);
					viewHolder.top_shop_rent_telephone=(TextView)convertView.findViewById(R.id.top_shop_rent_telephone);
					viewHolder.top_shop_number_ad=(TextView)convertView.findViewById(R.id.top_shop_number_ad);
					viewHolder.top_a_or_b_is_has_content=(TextView)convertView.findViewById(R.id.top_a_or_b_is_has_content);
					viewHolder.top_shop_number_ad_img_height=(RelativeLayout)convertView.findViewById(R.id.top_shop_number_ad_img_height);
					break;
					
				case VIEW_TYPE3:
					convertView=layoutInflater.inflate(R.layout.mx_top_list_type_item3, null);
					
					viewHolder.indexView=(ImageView)convertView.findViewById(R.id.indexView);
					viewHolder.top_shop_number_ad=(TextView)convertView.findViewById(R.id.top_shop_number_ad);
					viewHolder.top_a_or_b_is_has_content=(TextView)convertView.findViewById(R.id.top_a_or_b_is_has_content);
					viewHolder.telView3=(TextView)convertView.findViewById(R.id.telView3);
					break;
				default:
					break;
				}

				convertView.setTag(viewHolder);
		
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		// The label depends only on position. For example, position 0 is "A1", position 3 is "B2"
		// and position 18 is "A10", so A slots are the even positions.
		viewHolder.top_shop_number_ad.setText(""+indexStrArr[position]);
		if(indexStrArr[position].contains("A")){
			viewHolder.top_shop_number_ad.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top_list_type_a));
			// Type-0 rows are skipped because their layout has no indicator view.
			if(type!=VIEW_TYPE0){
				// An A slot at position p pairs with p+1. For example, A3 at position 4 shows the
				// indicator only when position 5 (B3) has full info 1. The size check covers an A
				// slot that is the last entry.
				if(position+1<dataList.size() && dataList.get(position+1).is_shop_full_info==1){
				viewHolder.top_a_or_b_is_has_content.setVisibility(View.VISIBLE);
				}else{
					viewHolder.top_a_or_b_is_has_content.setVisibility(View.GONE);
				}
			}
		}else{
			viewHolder.top_shop_number_ad.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.top_list_type_b));
			if(type!=VIEW_TYPE0){
				// A B slot at position p pairs with p-1. For example, B2 at position 3 checks A2
				// at position 2, and the index is kept non-negative.
				if(position-1>-1 && dataList.get(position-1).is_shop_full_info==1){
				viewHolder.top_a_or_b_is_has_content.setVisibility(View.VISIBLE);
				}else{
					viewHolder.top_a_or_b_is_has_content.setVisibility(View.GONE);
				}
				}
		}
	    
		//数据格式填充
		switch (type)
	    {
	       // Only type 0 shows the name, the address and a logo loaded through FinalBitmap. Its
	       // indexView always gets the same fixed drawable.
	       case VIEW_TYPE0:
	    	   viewHolder.nameView.setText(entity.name);
				viewHolder.addressView.setText(entity.address);
				setTextViewTel(viewHolder.telView,entity.telephone,telcolor);
				
				FinalBitmap.create(context).display(viewHolder.iconView, entity.logo);
				viewHolder.indexView.setImageResource(R.drawable.top_more_icon);
	    	   break;
	    	
	        case VIEW_TYPE1:
	             	// Types 1 and 2 both write the number to top_shop_rent_telephone, while type 3
	             	// uses telView3.
	             	setTextViewTel(viewHolder.top_shop_rent_telephone,entity.telephone,telcolor);
	            break;
	        case VIEW_TYPE2:
	        	setTextViewTel(viewHolder.top_shop_rent_telephone,entity.telephone,telcolor);
	            break;

	        case VIEW_TYPE3:
	        	setTextViewTel(viewHolder.telView3,entity.telephone,telcolor);
	            break;
	     }
	
		return convertView;
	}
	
	//tel_textview_click
	private void setTextViewTel(TextView tv,String url,int color){
	    // An empty number clears the view, so a recycled row keeps no old link.
	    if (TextUtils.isEmpty(url)) {
	    	tv.setText("");
	    }else{
	    	// The whole number becomes one span whose URL is "tel:" plus the number. For example,
	    	// "5550100" becomes "tel:5550100", which URLSpan opens with a view intent when tapped.
	    	// LinkMovementMethod is required, or taps on the span are never delivered.
	    	SpannableString spannable = new SpannableString(url);  
	    	int end = url.length();  
	    	NoLineClickSpan clickSpan = new NoLineClickSpan("tel:" + url,color);  
	    	spannable.setSpan(clickSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
	    	tv.setText(spannable);  
	    	tv.setMovementMethod(LinkMovementMethod.getInstance());  
	    }
	}
	
	/**
	 * URLSpan is kept for its tap handling, but the drawn colour and underline are overridden. A
	 * colour of 0 falls back to the paint's default link colour.
	 */
	private class NoLineClickSpan extends URLSpan{
		private int color;
		public NoLineClickSpan(String url,int color){
			super(url);
			this.color=color;
		}
		@Override  
        public void updateDrawState(TextPaint ds) {  
			if(this.color==0){
				ds.setColor(ds.linkColor);
				}else{
				ds.setColor(this.color);  
			}
            ds.setUnderlineText(false);  
        }  
	}
	
	/**
	 * The holder is shared by all four layouts and holds every view any of them uses. The fields
	 * that a row's layout lacks stay null, and getView only reads fields that match the row's
	 * type.
	 */
	private class ViewHolder{
			public ImageView indexView=null;
			public ImageView iconView=null;
	        public TextView nameView=null;
	        public TextView top_shop_number_ad=null;
	        public TextView top_shop_rent_telephone=null;
	        public TextView addressView=null;
	        public TextView telView=null;
	        public TextView telView3=null;
	        //判断上一个或下一个的A或B是否有已认证的
	        public TextView top_a_or_b_is_has_content=null;
	        //A和B的高度对应相等
	        public RelativeLayout top_shop_number_ad_img_height=null;
	}
}
