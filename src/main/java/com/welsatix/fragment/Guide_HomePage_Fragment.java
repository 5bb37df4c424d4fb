package com.welsatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatix.commercial.street.R;

/**
 * 首页引导页: the first-run hint over the home page, shown by GuidePageActivity (which also clears
 * the guide flag). A tap anywhere closes the guide.
 */
public class Guide_HomePage_Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_homepage_fragment, container, false);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		};
		view.findViewById(R.id.guide_area).setOnClickListener(close);
		view.findViewById(R.id.guide_page_hint).setOnClickListener(close);
		return view;
	}
}
