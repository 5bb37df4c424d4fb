/*
 * Shows one keyword per stored search entry in a single text view per row, and reuses recycled
 * rows by keeping that text view as the row's tag.
 */
package com.welsatix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.table.SearchHistory;

import java.util.ArrayList;

/**
 * Rows of the stored search keywords (table SearchHistory) that match the typed text.
 */
public class MXBusinessSearchHistoryAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private ArrayList<SearchHistory> dataList = null;

	public MXBusinessSearchHistoryAdapter(Activity activity, ArrayList<SearchHistory> dataList) {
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
		// The id is the stored entry's own id rather than the position, so item-click handlers
		// receive the record id.
		return dataList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.mx_business_search_history_item_view, null);
			textView = (TextView) convertView.findViewById(R.id.mx_simple_textview);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		// Concatenating with "" converts the keyword by String.valueOf rules, so a null keyword is
		// shown as the text null instead of throwing.
		textView.setText("" + dataList.get(position).keyword);
		return convertView;
	}
}
