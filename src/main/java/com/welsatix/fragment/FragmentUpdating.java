/*
 * Shows a waiting screen whose message comes from setTitle. The title is applied only while the
 * view is inflated, so setTitle must be called before onCreateView, and an empty title leaves the
 * layout's own text.
 */
package com.welsatix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.solnotor.android.utils.BaseUtils;

public class FragmentUpdating extends BaseFragment {
	
	private TextView updating_alert_content;
	private String title = "";
	/**
	 * 设置标题内容
	 * @param title
	 */
	public void setTitle(String title){
		// Concatenating with "" turns a null argument into the text "null".
		this.title = ""+title;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_updating_layout, null);
		updating_alert_content = (TextView) view.findViewById(R.id.updating_alert_content);
		if(BaseUtils.IsNotEmpty(title)) updating_alert_content.setText(""+title);
		return view;
	}

}
