/*
 * Shows the no-network page: the hint view gets whatever listener the host set, and the button
 * opens the system wireless settings screen.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatix.commercial.street.R;

/**
 * 网络不可用时的提示页面. Tapping the hint (R.id.openNtwork) is handed to the listener the host
 * passes in (retry); the button R.id.goOpenNtwork opens the system network settings.
 */
public class FragmentNotworkNotAvailable extends Fragment {

	private View.OnClickListener onClickListener = null;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_network_not_available_layout, null);
		View openNtwork = view.findViewById(R.id.openNtwork);
		// The listener is read only here, so it must be set before the view is created; with none
		// set, tapping the hint does nothing.
		if (onClickListener != null) {
			openNtwork.setOnClickListener(onClickListener);
		}
		view.findViewById(R.id.goOpenNtwork).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		return view;
	}
}
