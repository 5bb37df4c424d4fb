/*
 * Shows categories as text cells a quarter of the screen wide, with an optional icon above each
 * name. Each name is cut at its first full-width "（" or "/", so only the leading part is
 * displayed.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.table.CategoryInfo;

import java.util.ArrayList;

public class MXHotCategoryAdapter extends BaseAdapter{

	private Context content=null;
	private ArrayList<CategoryInfo> dataList=null;
	int itemWidth;
	public MXHotCategoryAdapter(Context content,ArrayList<CategoryInfo> entitys){
		this.content=content;
		this.dataList=entitys;
		// The cell width is computed once, when the adapter is built. For example, a 1080px-wide
		// screen gives 270px cells.
		itemWidth=this.content.getResources().getDisplayMetrics().widthPixels/4;
	}
	@Override
	public int getCount() {
		return (this.dataList!=null?this.dataList.size():0);
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null when the list is missing or empty. Any other index is passed straight to
		// ArrayList, which throws if it is out of range.
		return (this.dataList!=null && this.dataList.size()>0 ? this.dataList.get(arg0) : null);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder=null;
		if(convertView==null){
		viewHolder=new ViewHolder();
		convertView=LayoutInflater.from(content).inflate(R.layout.mx_simple_textview_item_view, null);
		viewHolder.mx_simple_textview=(TextView)convertView.findViewById(R.id.mx_simple_textview);
		
		convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		CategoryInfo entity=(CategoryInfo)this.getItem(position);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0,10,0,10);
		viewHolder.mx_simple_textview.setLayoutParams(lp);
		// A positive icon is used as a drawable resource id. Otherwise the drawables are cleared,
		// so a recycled cell does not keep the previous category's icon.
		if(entity.icon>0)
		{	Drawable icon = content.getResources().getDrawable(entity.icon);
		viewHolder.mx_simple_textview.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		}
		else
			viewHolder.mx_simple_textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		String name = entity.name;
		int	flag_1=name.indexOf("（");	
  		int	flag_2=name.indexOf("/");
  					
  		// A marker only cuts the name when its index is above zero, so a name that starts with "（"
  		// or "/" is shown whole. For example, "Food（hot）/Drinks" has "（" at 4 and becomes "Food";
  		// "Bars/Pubs" has "/" at 4 and becomes "Bars".
  		if(flag_1>0){
  						name =  name.substring(0,flag_1);
  						// The slash is searched again because the earlier index was taken from the
  						// longer, untrimmed string and could fall past the end of the shortened
  						// name.
  						flag_2=name.indexOf("/");
  						}
  						
  		if(flag_2>0){
  						name =  name.substring(0,flag_2);
  			}
  					
		viewHolder.mx_simple_textview.setText(name);
		return convertView;
	}
	
	
	static class ViewHolder{
		public TextView mx_simple_textview=null;

	}

}
