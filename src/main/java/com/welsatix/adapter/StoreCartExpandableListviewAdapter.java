/*
 * Feeds an expandable shopping-cart list in which each group is a seller (CartGroupList) and each
 * child is a cart item (CartChildList). Every bind packs the positions, quantity, stock limit and
 * the row's own views into a fresh ObserverValues and tags it on the clickable views. The shared
 * click listener reads that tag back and changes the quantity and the plus and minus button states
 * in place. It then reports the event through CartDataObservable to the registered Observer
 * objects as a child check, group check or price change. Quantity buttons are active only while
 * editCart is set and the item is on sale.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.CartChildList;
import com.welsatix.jsonclass.CartGroupList;
import com.welsatix.jsonclass.ObserverValues;
import com.welsatix.store.CartDataObservable;
import com.welsatix.store.Observer;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class StoreCartExpandableListviewAdapter extends BaseExpandableListAdapter {

	private ArrayList<CartGroupList> datas;
	private LayoutInflater inflater;
	private FinalBitmap fb; 
	private boolean editCart = false;
	/**
	 * Each adapter owns its own observable; observers added through registerCartDataObservable
	 * receive every check and quantity event from this adapter.
	 */
	private final CartDataObservable dataObservable = new CartDataObservable();
	
	private Drawable sub_normal, add_normal, sub_unable, add_unable;
	
	public StoreCartExpandableListviewAdapter(Context context, ArrayList<CartGroupList> datas){
		inflater = LayoutInflater.from(context);
		fb = FinalBitmap.create(context);
		this.datas = datas;
		Resources res = context.getResources();
		sub_normal = res.getDrawable(R.drawable.cart_sub_normal);
		sub_unable = res.getDrawable(R.drawable.cart_sub_unable);
		add_unable = res.getDrawable(R.drawable.cart_add_unable);
		add_normal = res.getDrawable(R.drawable.cart_add_normal);
	}
	
	public void registerCartDataObservable(Observer o){
		dataObservable.registerObserver(o);
	}
	
	public void unRegisterCartDataObservable(Observer o){
		dataObservable.unregisterObserver(o);
	}
	public int getGroupCount() {
		return datas != null ? datas.size() : 0;
	}
	
	/**
	 * The flag is only stored here; a child row picks it up the next time getChildView runs for
	 * it.
	 */
	public void setEditCart(boolean edit){
		editCart = edit;
	}

	/**
	 * A group whose childs list is null reports zero children instead of failing.
	 */
	public int getChildrenCount(int groupPosition) {
		return datas.get(groupPosition).childs != null ? datas.get(groupPosition).childs.size() : 0;
	}

	public CartGroupList getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	public CartChildList getChild(int groupPosition, int childPosition) {
		return datas.get(groupPosition).childs.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent) {
		
		CartGroupList info = datas.get(groupPosition);
		GroupViewHolder holder = null;
		
		if(view == null){
			holder = new GroupViewHolder();
			view = inflater.inflate(R.layout.item_store_cartgroup_expandablelist, null);
			holder.rdo_group = (CheckBox) view.findViewById(R.id.rdo_group);
			holder.business_name = (TextView) view.findViewById(R.id.business_name);
			// The group check box is hidden, but its state, tag and listener are still set on
			// every bind.
			holder.rdo_group.setVisibility(View.INVISIBLE);
			holder.business_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			view.setTag(holder);
		}else{
			holder = (GroupViewHolder) view.getTag();
		}
		
		holder.rdo_group.setChecked(info.checkState);
		holder.business_name.setText(info.seller_name);
		
		// The group tag holds only groupPosition; count and the views stay unset because the
		// rdo_group case reads only check.
		ObserverValues ov = new ObserverValues();
		ov.groupPosition = groupPosition;
		holder.rdo_group.setTag(ov);
		holder.rdo_group.setOnClickListener(listener);
		
		return view;
	}
	
	/**
	 * Quantity clicks work only on the tagged ObserverValues: they change ov.count and the count
	 * text, not info.goods_number, so a later rebind shows goods_number again.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		public void onClick(View v) {
			ObserverValues ovalue = (ObserverValues) v.getTag();
			switch (v.getId()) {
			case R.id.rdo_child:
				ovalue.check = ((CheckBox)v).isChecked();
				dataObservable.notifyChildChanged(ovalue);
				break;
			case R.id.sub:
				// Minus works only above 1. For example, with count 3 and max 3, plus was disabled
				// at the maximum, so it is re-enabled first; count becomes 2 and minus stays
				// enabled.
				if(1 < ovalue.count){
					if(ovalue.count == ovalue.maxCount){
						ovalue.add.setBackgroundDrawable(add_normal);
						ovalue.add.setEnabled(true);
					}
					
					ovalue.count--;
					
					// Reaching 1 turns minus off, the same limit getChildView applies.
					if(1 == ovalue.count){
						v.setBackgroundDrawable(sub_unable);
						v.setEnabled(false);
					}
					 
					ovalue.showCount.setText(ovalue.count + "");
					dataObservable.notifyPriceChanged(ovalue);
				}
				break;
			case R.id.add:
				// For example, with count 1 and max 2, minus is re-enabled, count becomes 2, and
				// because that equals the maximum, plus is disabled.
				if(ovalue.maxCount > ovalue.count){
					if(1 == ovalue.count){
						ovalue.sub.setBackgroundDrawable(sub_normal);
						ovalue.sub.setEnabled(true);
					}
					
					ovalue.count++;
					
					if(ovalue.count == ovalue.maxCount){
						v.setBackgroundDrawable(add_unable);
						v.setEnabled(false);
					}
					
					ovalue.showCount.setText(ovalue.count + "");
					dataObservable.notifyPriceChanged(ovalue);
				}else{
					v.setBackgroundDrawable(add_unable);
				}
				break;
			case R.id.rdo_group:
				 ovalue.check = ((CheckBox)v).isChecked();
				 dataObservable.notifyGroupChanged(ovalue);
				break;
			default:
				break;
			}
		}
		
	};

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) {
		CartChildList info = datas.get(groupPosition).childs.get(childPosition);
		ChildViewHolder holder = null;
		
		if(view == null){
			holder = new ChildViewHolder();
			view = inflater.inflate(R.layout.item_store_cartchild_expandablelist, null);
			holder.rdo_child = (CheckBox) view.findViewById(R.id.rdo_child);
			holder.goods_name = (TextView) view.findViewById(R.id.goods_name);
			holder.commodify_logo = (ImageView) view.findViewById(R.id.commodify_logo);
			holder.univalence = (TextView) view.findViewById(R.id.univalence);
			holder.types_values = (TextView) view.findViewById(R.id.types_values);
			holder.sub = (TextView) view.findViewById(R.id.sub);
			holder.add = (TextView) view.findViewById(R.id.add);
			holder.count = (TextView) view.findViewById(R.id.count);
			view.setTag(holder);
		}else{
			holder = (ChildViewHolder) view.getTag();
		}
		
		holder.rdo_child.setChecked(info.checkState);
		// Any exception from the image load is swallowed so the rest of the row still binds.
		try {
			fb.display(holder.commodify_logo, info.goods_logo);
		} catch (Exception e) {
		}
		
		// Rows without type values hide that line, and visibility is set in both directions
		// because the view may be recycled.
		if(TextUtils.isEmpty(info.types_values)){
			holder.types_values.setVisibility(View.GONE);
		}else{
			holder.types_values.setVisibility(View.VISIBLE);
		}
		
		holder.types_values.setText(info.types_values);
		holder.goods_name.setText(info.goods_name);
		holder.univalence.setText("￥ " + info.price);
		holder.count.setText("" + info.goods_number);
		
		// An item with is_on_sale 0 gets both quantity buttons disabled whatever editCart says.
		if(info.is_on_sale == 0){
			holder.sub.setBackgroundDrawable(sub_unable);
			holder.add.setBackgroundDrawable(add_unable);
			holder.sub.setEnabled(false);
			holder.add.setEnabled(false);
		}else{
			if(editCart){
				// These are the same limits the listener enforces: sub is off at 1, and add is off
				// when the number reaches or exceeds goods_total_number.
				if(1 == info.goods_number){
					holder.sub.setBackgroundDrawable(sub_unable);
					holder.sub.setEnabled(false);
				}else{
					holder.sub.setBackgroundDrawable(sub_normal);
					holder.sub.setEnabled(true);
				}
				
				if(info.goods_number >= info.goods_total_number){
					holder.add.setBackgroundDrawable(add_unable);
					holder.add.setEnabled(false);
				}else {
					holder.add.setBackgroundDrawable(add_normal);
					holder.add.setEnabled(true);
				}
			}else{
				// Outside edit mode the quantity cannot be changed, so both buttons are disabled.
				holder.sub.setBackgroundDrawable(sub_unable);
				holder.add.setBackgroundDrawable(add_unable);
				holder.sub.setEnabled(false);
				holder.add.setEnabled(false);
			}
		}
		
		// A new ObserverValues is built on every bind, so a recycled row never carries another
		// item's positions or views.
		ObserverValues ov = new ObserverValues();
		ov.groupPosition = groupPosition;
		ov.childPosition = childPosition;
		// The count is parsed back from the text just set from goods_number, so it matches the
		// quantity shown.
		ov.count = Integer.parseInt(holder.count.getText().toString());
		ov.maxCount = info.goods_total_number;
		ov.showCount = holder.count;
		ov.check = holder.rdo_child.isChecked();
		ov.add = holder.add;
		ov.sub = holder.sub;
		
		holder.rdo_child.setTag(ov);
		holder.sub.setTag(ov);
		holder.add.setTag(ov);
		
		holder.rdo_child.setOnClickListener(listener);
		holder.sub.setOnClickListener(listener);
		holder.add.setOnClickListener(listener);
		
		return view;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class ChildViewHolder {
		public CheckBox rdo_child;
		public ImageView commodify_logo;
		public TextView goods_name, univalence, types_values, sub, count, add;
	}

	private class GroupViewHolder {
		public CheckBox rdo_group;
		public TextView business_name;
	}
}
