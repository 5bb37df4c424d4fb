/*
 * Shows an empty-state view with an optional message. setTitle must be called before onCreateView
 * for the text to appear, and an empty title leaves the layout's default text.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.solnotor.android.utils.BaseUtils;

/**
 * 无数据时的提示页面
 */

public class FragmentNotHaveData extends Fragment{
	
	//无数据显示控件
	private TextView fragment_not_have_data = null;

	// 提示标题
	private String title = "";
	
	public void setTitle(String str){
		// Concatenating with "" turns a null argument into the text "null", so that value still
		// counts as non-empty.
		title = "" + str;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_not_have_data_layout, null);
		fragment_not_have_data = (TextView) view.findViewById(R.id.fragment_not_have_data);
		if(BaseUtils.IsNotEmpty(title)){
			fragment_not_have_data.setText("" + title);
		}
		
		return view;
	}
}
