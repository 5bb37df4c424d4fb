/*
 * Shows category entries in a grid, each cell with a shortened name and an icon taken from a
 * CategoryInfo. getView reuses cells through a ViewHolder and trims the name before showing it.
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
import com.welsatix.table.CategoryInfo;

import java.util.ArrayList;

public class StoreClassifyGridViewAdapter extends BaseAdapter {
	
	private ArrayList<CategoryInfo> classifyData;
	private LayoutInflater inflater;
	
	public StoreClassifyGridViewAdapter(Context context, ArrayList<CategoryInfo> classifyData){
		this.classifyData = classifyData;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return classifyData != null ? classifyData.size() : 0;
	}

	public CategoryInfo getItem(int position) {
		return classifyData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		CategoryInfo info = classifyData.get(position);
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_store_homepage_classify_gridview, null);
			holder.classify_name = (TextView) view.findViewById(R.id.classify_name);
			holder.classify_icon = (ImageView) view.findViewById(R.id.classify_icon);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		String name = info.name;
		// Both searches run on the original name. A full-width parenthesis or a slash marks where
		// the visible name ends, and a match at index 0 is ignored, so the name is never cut to
		// nothing.
		int flag_1 = name.indexOf("（");
		int flag_2 = name.indexOf("/");
		
		// For example, "Shoes（men）" has the parenthesis at 5 and becomes "Shoes".
		if(flag_1 > 0){
			name = name.substring(0, flag_1);
		}
		
		// the name may already have been cut before the slash
		if(flag_2 > 0 && flag_2 < name.length()){
			// For example, "Food/Drink" has no parenthesis and a slash at 4, so it becomes "Food".
			name = name.substring(0, flag_2);
		}
		
		holder.classify_name.setText(name);
		// icon is passed to setImageResource, so it holds a resource id rather than a URL.
		holder.classify_icon.setImageResource(info.icon);
		
		return view;
	}
	
	private class ViewHolder{
		TextView classify_name;
		ImageView classify_icon;
	}

}
