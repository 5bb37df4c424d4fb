package com.welsatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatix.commercial.street.R;

/**
 * 加载失败时的提示页面. The retry button (R.id.updateView) is handed to the listener the host
 * passes in, which reloads on case R.id.updateView.
 */
public class FragmentUpdateFail extends Fragment {

	private View.OnClickListener onClickListener = null;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_fail_layot, null);
		View updateView = view.findViewById(R.id.updateView);
		if (onClickListener != null) {
			updateView.setOnClickListener(onClickListener);
		}
		return view;
	}
}
