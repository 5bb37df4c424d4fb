package com.welsatix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.table.Place;

import java.util.ArrayList;

/**
 * Grid cells of the towns of one city in the area selection.
 */
public class MXTownAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private ArrayList<Place> dataList = null;

	public MXTownAdapter(Activity activity, ArrayList<Place> dataList) {
		this.mActivity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.mx_all_town_item, null);
			textView = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		Place place = dataList.get(position);
		textView.setText("" + place.name);
		return convertView;
	}
}
