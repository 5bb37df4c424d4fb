/*
 * Shows a list of businesses in a grid; the list must be handed in through setDataList before the
 * view is created. Tapping a business that has full shop info opens the preferential detail
 * screen, passing its id through a static field.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welsatix.adapter.MXTopAdapter;
import com.welsatix.commercial.street.MXBusinessPreferentialDetailActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.jsonclass.BusinessInfo;

import java.util.ArrayList;

public class FragmentMXBusinessTopList extends BaseFragment {
	
	private ArrayList<BusinessInfo> dataList = null;
	
	/**
	 * Must be called before onCreateView; otherwise the grid is left with no adapter and no click
	 * handling.
	 */
	public void setDataList(ArrayList<BusinessInfo> dataList) {
		this.dataList = dataList;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mx_fragment_business_top_list_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.topListView);
		if (dataList != null) {
			final MXTopAdapter topAdapter = new MXTopAdapter(getActivity(), dataList);
			gridView.setAdapter(topAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					BusinessInfo business = topAdapter.getItem(position);
					// Only businesses with is_shop_full_info equal to 1 open the detail screen;
					// taps on the others do nothing.
					if (business.is_shop_full_info == 1) {
						// The detail activity receives the id through this static field rather
						// than an intent extra, so it must be set before startActivity.
						MXBusinessPreferentialDetailActivity.shop_id = business.id + "";
						Intent intent = new Intent();
						intent.setClass(mActivity, MXBusinessPreferentialDetailActivity.class);
						mActivity.startActivity(intent);
					}
				}
			});
		}
		
		return view;
	}

}
