/*
 * Shows a back-enabled screen titled for the lucky draw and places a new FragmentMXLuckyDraw in
 * its container on each create.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;

import com.welsatix.fragment.FragmentMXLuckyDraw;

public class MXCardDrawActivity extends BaseHaveTopBackActivity {
	private FragmentMXLuckyDraw fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_card_draw_view);
		initBack();
		titleView.setText("幸运抽大奖");
		fragment = new FragmentMXLuckyDraw();
		showSuccessData(R.id.mx_business_card_draw_fragment, fragment);
	}
}
