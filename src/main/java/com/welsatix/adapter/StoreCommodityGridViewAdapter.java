/*
 * Shows products in a grid, with an image, a name and a price in each cell. Each cell is inflated
 * once and reused through a ViewHolder. The image is loaded from goods_logo by the afinal
 * FinalBitmap loader created in the constructor. The price is shown after a yen sign and a space.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CommodityList;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class StoreCommodityGridViewAdapter extends BaseAdapter {

	private ArrayList<CommodityList> commodityInfo;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	
	public StoreCommodityGridViewAdapter(Context context, ArrayList<CommodityList> commodityInfo){
		this.commodityInfo = commodityInfo;
		inflater = LayoutInflater.from(context);
		// One loader created per adapter serves all cells.
		fb = FinalBitmap.create(context);
	}
	
	public int getCount() {
		// A null list shows as an empty grid instead of failing.
		return commodityInfo != null ? commodityInfo.size() : 0;
	}

	public CommodityList getItem(int position) {
		return commodityInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		CommodityList info = commodityInfo.get(position);
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_store_homepage_commodity_gridview, null);
			holder.commodity_icon = (ImageView) view.findViewById(R.id.commodity_icon);
			holder.commodity_name = (TextView) view.findViewById(R.id.commodity_name);
			holder.commodity_price = (TextView) view.findViewById(R.id.commodity_price);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		// This runs on every bind, so a reused cell is pointed at the new item's logo.
		fb.display(holder.commodity_icon, info.goods_logo);
		holder.commodity_name.setText(info.goods_name);
		holder.commodity_price.setText("￥ " + info.price);
		
		return view;
	}

	private class ViewHolder {
		public ImageView commodity_icon;
		public TextView commodity_name;
		public TextView commodity_price;
	}
}
