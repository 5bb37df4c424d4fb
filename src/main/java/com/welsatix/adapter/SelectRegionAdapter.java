/*
 * Feeds Place entries to a WheelView. It supplies each entry's name as the label, the raw Place on
 * request, and a fixed maximum length. A null list counts as zero items, and any index outside the
 * list returns null, so lookups never throw.
 */
package com.welsatix.adapter;

import com.welsatix.custom.view.WheelView;
import com.welsatix.table.Place;

import java.util.ArrayList;

public class SelectRegionAdapter implements WheelView.WheelAdapter {

	/**
	 * The one-argument constructor passes this value when the caller gives no length.
	 */
	public static final int DEFAULT_LENGTH =-1;
	
	private ArrayList<Place> items=null;
	
	private int length=-1;
	
	public SelectRegionAdapter(ArrayList<Place> items,int length){
		this.items=items;
		this.length=length;
	}
	
	public SelectRegionAdapter(ArrayList<Place> items){
		this(items,DEFAULT_LENGTH);
	}
	
	@Override
	public String getItem(int index) {
		// An index outside 0..size-1 returns null. For example, index 3 on a three-item list
		// returns null.
		if(this.items!=null && index>=0 && index<this.items.size()){
			return this.items.get(index).name;
		}else{
			return null;
		}
	}

	@Override
	public int getItemsCount() {
		return (this.items==null ? 0 : this.items.size());
	}

	@Override
	public int getMaximumLength() {
		return this.length;
	}

	@Override
	public Object getItemObject(int index) {
		if(this.items!=null && index>=0 && index<this.items.size()){
			return this.items.get(index);
		}else{
			return null;
		}
	}

}
