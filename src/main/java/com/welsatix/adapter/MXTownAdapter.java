/*
 * Base adapter for single-text place rows. Each row is inflated from layoutId, and its one
 * TextView, found by textId, is stored as the row's tag. Subclasses pass their own layout and text
 * id through the protected constructor, then read that tag and mActivity to restyle the text.
 */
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
 * Grid cells of the towns of one city in the area selection; with another row layout, the place lists of the
 * town search (SearchTownAdapter) and the province pop-up (MXProvinceAdapter).
 */
public class MXTownAdapter extends BaseAdapter {

	protected Activity mActivity = null;
	private ArrayList<Place> dataList = null;
	/**
	 * Defaults used by the public constructor: the grid cell layout and its text view.
	 */
	private int layoutId = R.layout.mx_all_town_item;
	private int textId = R.id.textView;

	public MXTownAdapter(Activity activity, ArrayList<Place> dataList) {
		this.mActivity = activity;
		this.dataList = dataList;
	}

	protected MXTownAdapter(Activity activity, ArrayList<Place> dataList, int layoutId, int textId) {
		this(activity, dataList);
		this.layoutId = layoutId;
		this.textId = textId;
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
			convertView = LayoutInflater.from(mActivity).inflate(layoutId, null);
			textView = (TextView) convertView.findViewById(textId);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		// Only the name is set here; subclasses such as the province list apply colour after
		// calling this method.
		Place place = dataList.get(position);
		textView.setText("" + place.name);
		return convertView;
	}
}
