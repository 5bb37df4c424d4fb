package com.welsatix.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.table.Place;

import java.util.ArrayList;

/**
 * Province list of the province pop-up: the name, in blue for the selected province.
 */
public class MXProvinceAdapter extends MXTownAdapter {

	public MXProvinceAdapter(Activity activity, ArrayList<Place> dataList) {
		super(activity, dataList, R.layout.all_town_item, R.id.textView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// Both colours are set, because a recycled row may come from the selected one.
		((TextView) convertView.getTag()).setTextColor(mActivity.getResources().getColor(
				((Place) getItem(position)).isSelected ? R.color.mx_bule_bg : R.color.black));
		return convertView;
	}
}
