/*
 * Adapter for a list of collected business records, where each row shows the name with the
 * address, the collection time and an audit-state line. getCount and getItem guard against a null
 * list, and getView reuses rows through a ViewHolder stored as the view's tag.
 */
package com.welsatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.table.BusinessInforamtion;

import java.util.ArrayList;

public class ConvenienceInfoNetListAdapter extends BaseAdapter{
	
	private Context content = null;
	private ArrayList<BusinessInforamtion> dataList = null;
	
	public ConvenienceInfoNetListAdapter(Context con, ArrayList<BusinessInforamtion> data) {
		this.content = con;
		this.dataList = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view simply shows nothing.
		int count = dataList != null ? dataList.size() : 0;
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns null for a null or empty list; for a non-empty list, a position beyond its end
		// still throws from ArrayList.get.
		return dataList != null ? (dataList.size() > 0 ? dataList.get(position) : null) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// A new row is inflated and its three text views are looked up once; recycled rows get
		// them back from the tag, so the tag must always hold a ViewHolder.
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(content).inflate(R.layout.collect_convenience_info_net_item_view, null);
			viewHolder.business_name = (TextView)convertView.findViewById(R.id.business_name);
			viewHolder.business_submit_time = (TextView)convertView.findViewById(R.id.business_submit_time);
			viewHolder.business_submit_state = (TextView)convertView.findViewById(R.id.business_submit_state);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		BusinessInforamtion entity = (BusinessInforamtion)getItem(position);
		// Name and address are joined by three spaces, so "Shop" and "Main St" become "Shop   Main
		// St".
		viewHolder.business_name.setText(entity.name + "   " + entity.address);
		viewHolder.business_submit_time.setText("采集时间:" + entity.collectTime);
		// Only auditState 1 counts as approved; any other value, including 0, shows the "under
		// review" label.
		if(entity.auditState == 1) {
			viewHolder.business_submit_state.setText("审核状态:审核通过");
		}else {
			viewHolder.business_submit_state.setText("审核状态:审核中");
		}
		return convertView;
	}
	
	public class ViewHolder {
		public TextView business_name = null;
		public TextView business_submit_time = null;
		public TextView business_submit_state = null;
	}
}
