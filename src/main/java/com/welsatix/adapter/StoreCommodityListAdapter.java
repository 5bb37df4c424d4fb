/*
 * Binds products to list rows that show a logo, name, price, score, review count and short
 * description, with the score also drawn on a RatingBar. Rows are reused through a ViewHolder, and
 * the logo is loaded with an afinal FinalBitmap loader. All text is set from the CommodityList
 * record on each bind, so recycled rows show only current data.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CommodityList;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class StoreCommodityListAdapter extends BaseAdapter {
	
	private ArrayList<CommodityList> commodityInfo;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	
	public StoreCommodityListAdapter(Context context, ArrayList<CommodityList> commodityInfo) {
		this.commodityInfo = commodityInfo;
		inflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
	}

	public int getCount() {
		// A null list counts as empty.
		return commodityInfo == null ? 0 : commodityInfo.size();
	}

	public CommodityList getItem(int position) {
		return commodityInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_store_commondity_list, null);
			holder.goods_logo = (ImageView) view.findViewById(R.id.goods_logo);
			holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.rating_total_score = (RatingBar) view.findViewById(R.id.rating_total_score);
			holder.total_score = (TextView) view.findViewById(R.id.total_score);
			holder.review_count = (TextView) view.findViewById(R.id.review_count);
			holder.goods_brief = (TextView) view.findViewById(R.id.goods_brief);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		// The record is fetched after the holder is resolved, and new and reused rows both bind
		// from it below.
		CommodityList info = commodityInfo.get(position);
		
		// A failing image load is ignored so the text fields are still set.
		try {
			fb.display(holder.goods_logo, info.goods_logo);
		} catch (Exception e) {}
		
		holder.goods_name.setText(info.goods_name);
		// The price gets a yen sign with no space, unlike the format in the grid adapter.
		holder.price.setText("￥" + info.price);
		// total_score and review_count are shown with fixed text suffixes appended.
		holder.total_score.setText(info.total_score + "分");
		holder.review_count.setText(info.review_count + "条评论");
		holder.goods_brief.setText(info.goods_brief);
		// The same total_score goes to the RatingBar as a float, so the stars and the number
		// always show the same score.
		holder.rating_total_score.setRating(info.total_score);
		
		return view;
	}

	private class ViewHolder {
		public ImageView goods_logo;
		public TextView goods_name, price, total_score, review_count, goods_brief;
		public RatingBar rating_total_score;
 	}
}
