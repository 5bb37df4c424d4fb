/*
 * Lists user comments in one row layout that switches between a shop rating view and a commodity
 * view with price, depending on the mode set through setType. Each row loads the commenter's logo
 * through FinalBitmap and fills name, time and content from the ALlUserComment at that position.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.ALlUserComment;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class StoreUserAllCommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ALlUserComment> datas; 
	private FinalBitmap fb;
	/**
	 * 0 selects the shop rating layout; any other value selects the commodity layout with the
	 * image area and price.
	 */
	private int type = 0;
	
	public StoreUserAllCommentListAdapter(Context context,ArrayList<ALlUserComment> datas) {
		inflater = LayoutInflater.from(context);
		this.datas = datas;
		fb = FinalBitmap.create(context);
	}
	@Override
	public int getCount() {
		return datas !=null ? datas.size() : 0;
	}

	@Override
	public ALlUserComment getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder{
		public TextView name,ctime,content,commodity_txt_total_score,shop_txt_total_score,price;
		public RatingBar ratingBar_shop_total_score,ratingBar_commodity_total_score;
		public LinearLayout show_img;
		public ImageView logo,show_shop_icon;
	}
	
	/**
	 * Only stores the mode; rows already on screen keep their old layout until the list binds them
	 * again, for example after notifyDataSetChanged.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		if(v == null){
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.item_store_user_allcomment, null);
			holder.show_img = (LinearLayout) v.findViewById(R.id.show_img);
			holder.logo = (ImageView) v.findViewById(R.id.logo);
			holder.ratingBar_shop_total_score = (RatingBar) v.findViewById(R.id.ratingBar_shop_total_score);
			holder.shop_txt_total_score = (TextView) v.findViewById(R.id.shop_txt_total_score);
			holder.show_shop_icon = (ImageView) v.findViewById(R.id.show_shop_icon);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.ratingBar_commodity_total_score = (RatingBar) v.findViewById(R.id.ratingBar_commodity_total_score);
			holder.commodity_txt_total_score = (TextView) v.findViewById(R.id.commodity_txt_total_score);
			holder.price = (TextView) v.findViewById(R.id.price);
			holder.ctime = (TextView) v.findViewById(R.id.ctime);
			holder.content = (TextView) v.findViewById(R.id.content);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final ALlUserComment info = datas.get(position);
		// Exceptions from the image load are caught and ignored, so a bad logo does not stop the
		// row from binding.
		try{
			fb.display(holder.logo, info.logo);
		}catch(Exception e){}
		// Each branch sets visibility on every view it toggles, so a row recycled from the other
		// mode is reset; the rating bar and the score text both take total_score, the text with 分
		// appended.
		if(type == 0){
			holder.show_img.setVisibility(View.GONE);
			holder.price.setVisibility(View.GONE);
			holder.ratingBar_shop_total_score.setVisibility(View.VISIBLE);
			holder.shop_txt_total_score.setVisibility(View.VISIBLE);
			holder.show_shop_icon.setVisibility(View.VISIBLE);
			holder.ratingBar_shop_total_score.setRating(info.total_score);
			holder.shop_txt_total_score.setText(info.total_score+"分");
		}else{
			holder.show_img.setVisibility(View.VISIBLE);
			holder.price.setVisibility(View.VISIBLE);
			holder.ratingBar_shop_total_score.setVisibility(View.GONE);
			holder.shop_txt_total_score.setVisibility(View.GONE);
			holder.show_shop_icon.setVisibility(View.GONE);
			holder.ratingBar_commodity_total_score.setRating(info.total_score);
			holder.commodity_txt_total_score.setText(info.total_score+"分");
			holder.price.setText("单价:￥" + info.price);
		}
		holder.name.setText(info.name);
		holder.ctime.setText(info.ctime);
		holder.content.setText(info.content);
		return v;
	}

}
