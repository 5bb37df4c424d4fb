/*
 * Shows a two-option picker for the merchant search mode, marking the chosen option with a
 * selected or unselected radio drawable. The choice is kept locally until confirm copies it into
 * MXBusinessSearchActivity's static flag. Confirm then opens the search screen and closes the
 * picker. Cancel and taps on the outside areas close it without changing the flag.
 */
package com.welsatix.commercial.street;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnotor.android.utils.AppManager;

public class MXBusinessSelectSearchActivity extends BaseActivity {

	private LinearLayout outside_linearlayout_up = null;
	private LinearLayout outside_linearlayout_down = null;
	private Button select_condition_ok = null;
	private Button select_condition_cancle = null;
	private TextView select_search_condition_0 = null;
	private TextView select_search_condition_1 = null;
	/**
	 * Starts true, so the first option is drawn as selected on open, whatever the search screen's
	 * flag holds.
	 */
	private boolean isPreferential = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_search_condition_view);
		outside_linearlayout_up = (LinearLayout) findViewById(R.id.outside_linearlayout_up);
		outside_linearlayout_down = (LinearLayout) findViewById(R.id.outside_linearlayout_down);
		select_condition_ok = (Button) findViewById(R.id.select_condition_ok);
		select_condition_cancle = (Button) findViewById(R.id.select_condition_cancle);
		select_search_condition_0 = (TextView) findViewById(R.id.select_search_condition_0);
		select_search_condition_1 = (TextView) findViewById(R.id.select_search_condition_1);
		outside_linearlayout_up.setOnClickListener(onClickListener);
		outside_linearlayout_down.setOnClickListener(onClickListener);
		select_condition_ok.setOnClickListener(onClickListener);
		select_condition_cancle.setOnClickListener(onClickListener);
		select_search_condition_0.setOnClickListener(onClickListener);
		select_search_condition_1.setOnClickListener(onClickListener);
		refreshIsPreferential();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancel and the two outer areas share one branch and leave the search mode as it was.
			case R.id.outside_linearlayout_up:
			case R.id.select_condition_cancle:
			case R.id.outside_linearlayout_down:
				AppManager.getAppManager().finishActivity();
				break;
			case R.id.select_search_condition_0:
				// Option taps only change the local flag and redraw; nothing reaches the search
				// screen until confirm.
				isPreferential = true;
				refreshIsPreferential();
				break;
			case R.id.select_search_condition_1:
				isPreferential = false;
				refreshIsPreferential();
				break;
			case R.id.select_condition_ok:
				// Written before the search screen is opened, so that screen's searches use the
				// new mode.
				MXBusinessSearchActivity.isPreferential = isPreferential;
				goActivity(MXBusinessSearchActivity.class);
				AppManager.getAppManager().finishActivity();
				break;
			}
		}
	};
	
	/**
	 * Gives the selected drawable to one option and the unselected one to the other, so exactly
	 * one looks checked.
	 */
	private void refreshIsPreferential(){
		Drawable d1  = resources.getDrawable(R.drawable.selected_radio);
		Drawable d2  = resources.getDrawable(R.drawable.unselected_radio);
		if(isPreferential){
			select_search_condition_0.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
			select_search_condition_1.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null);
		}else{
			select_search_condition_0.setCompoundDrawablesWithIntrinsicBounds(d2, null, null, null);
			select_search_condition_1.setCompoundDrawablesWithIntrinsicBounds(d1, null, null, null);
		}
	}
}
