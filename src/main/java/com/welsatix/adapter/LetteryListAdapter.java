/*
 * Adapter that lists lottery winners, one row each with a name, a phone and a prize name. Rows are
 * inflated from one layout and reused through a ViewHolder kept in the view tag. scrollState is
 * public and is written through setScrollState.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.LotteryInfo;

import java.util.ArrayList;

public class LetteryListAdapter extends BaseAdapter{
	
	private ArrayList<LotteryInfo> dataList = null;
	private LayoutInflater layoutInflater = null;
	public int scrollState = 0;
	public Context context;
	
	public LetteryListAdapter(Context con, ArrayList<LotteryInfo> data) {
		this.layoutInflater = LayoutInflater.from(con);
		this.dataList = data;
		context=con;
	}
	
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.lottery_info_list_item_view, null);
			viewHolder.lucky_lottery_name = (TextView)convertView.findViewById(R.id.lucky_lottery_name);
			viewHolder.lucky_lottery_telephone = (TextView)convertView.findViewById(R.id.lucky_lottery_telephone);
			viewHolder.lucky_lottery_level = (TextView)convertView.findViewById(R.id.lucky_lottery_level);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Items are read straight from the list because getItem returns null.
		LotteryInfo entity = dataList.get(position);
		// Concatenating with "" turns a null username into the text "null" instead of passing null
		// to setText.
		viewHolder.lucky_lottery_telephone.setText(entity.username+"");
		viewHolder.lucky_lottery_level.setText(entity.prize_name);
		// The same concatenation shows a null name as "null".
		viewHolder.lucky_lottery_name.setText(""+entity.name);
		return convertView;
	}
	
	private class ViewHolder {
		public TextView lucky_lottery_name = null;//姓名
		public TextView lucky_lottery_telephone = null;//手机
		public TextView lucky_lottery_level = null;//级别
	}
}
