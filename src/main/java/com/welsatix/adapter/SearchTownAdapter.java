package com.welsatix.adapter;

import android.app.Activity;

import com.welsatix.commercial.street.R;
import com.welsatix.table.Place;

import java.util.ArrayList;

/**
 * Rows of the town search results in the area selection.
 */
public class SearchTownAdapter extends MXTownAdapter {

	public SearchTownAdapter(Activity activity, ArrayList<Place> dataList) {
		super(activity, dataList, R.layout.search_city_item, R.id.cityTextView);
	}
}
