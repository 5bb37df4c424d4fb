/*
 * Lists commodities as rows with a checkbox, a logo and a name. Each checkbox click is written
 * back to the matching item's isChecked, so the selection state lives in the caller's list. One
 * FinalBitmap instance, made in the constructor, loads every row's logo.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CommodityDetail;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShareLibListAdapter extends BaseAdapter {

	private List<CommodityDetail> datas;
	private LayoutInflater inflater;
	private FinalBitmap finalBitmap; 
	
	public ShareLibListAdapter(Context context,List<CommodityDetail> datas){
		this.datas=datas;
		this.inflater=LayoutInflater.from(context);
		finalBitmap=FinalBitmap.create(context);
	}
	
	@Override
	public int getCount() {
		return (this.datas==null ? 0 : this.datas.size());
	}

	@Override
	public CommodityDetail getItem(int arg0) {
		// Unlike getCount, this does not check for null, so it must only be called with a non-null
		// list and an in-range position.
		return this.datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the row id.
		return arg0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		ViewHolder viewHolder=null;
		CommodityDetail item = this.getItem(position);
		if(v==null){
			viewHolder=new ViewHolder();
			v=this.inflater.inflate(R.layout.store_homepage_shoplist, null);
			viewHolder.rdo_child=(CheckBox)v.findViewById(R.id.rdo_child);
			viewHolder.shopicon=(ImageView)v.findViewById(R.id.shopicon);
			viewHolder.name=(TextView)v.findViewById(R.id.name);
			
			// The checkbox and name are made visible once, when the row is inflated. Recycled rows
			// keep that state.
			viewHolder.rdo_child.setVisibility(View.VISIBLE);
			viewHolder.name.setVisibility(View.VISIBLE);
			v.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)v.getTag();
		}
		
		// The position is stored in the checkbox's tag on every bind, so the shared listener
		// updates the right item even after the row is reused.
		viewHolder.rdo_child.setTag(position);
		// The checked state is always reset from the model, so a recycled row never shows the tick
		// of the item it held before.
		viewHolder.rdo_child.setChecked(item.isChecked);
		viewHolder.rdo_child.setOnClickListener(l);
		viewHolder.name.setText(item.goods_name);
		finalBitmap.display(viewHolder.shopicon, item.goods_logo);
		
		return v;
	}
	
	/**
	 * A single listener serves every row. It reads the position from the tag. CompoundButton
	 * toggles itself before calling onClick, so isChecked() already reports the new state.
	 */
	View.OnClickListener l = new View.OnClickListener() {  
        
        @Override  
        public void onClick(View v) {  
            int p=(Integer)v.getTag();
            datas.get(p).isChecked=((CheckBox)v).isChecked();
        }  
    };  
	
	
	private class ViewHolder{
		public CheckBox rdo_child=null;
		public ImageView shopicon=null;
		public TextView name=null;
	}

}
