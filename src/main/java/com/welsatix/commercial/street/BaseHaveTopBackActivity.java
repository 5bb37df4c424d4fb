/*
 * Adds a shared title bar to the fragment base: initBack looks up the header views, hides the
 * right area and wires the back button to AppManager.finishActivity.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnotor.android.utils.AppManager;

public class BaseHaveTopBackActivity  extends BaseHaveFragmentActivity{

	/** 标题返回 */
	protected LinearLayout backLayout = null;
	/** 标题右边的布局 */
	protected LinearLayout rightLayout = null;
	/** 标题内容 */
	protected TextView titleView = null;
	/** 头部布局 */
	protected RelativeLayout headLayout= null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	/** 初始化返回键 */
	protected void initBack() {
		// Call this after setContentView with a layout that holds these ids; the setters below use
		// the fields it fills and throw NullPointerException if it was skipped.
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		rightLayout = (LinearLayout)findViewById(R.id.rightLayout);
		// INVISIBLE rather than GONE keeps the area's space in the header.
		rightLayout.setVisibility(View.INVISIBLE);
		titleView = (TextView)findViewById(R.id.titleView);
		headLayout = (RelativeLayout)findViewById(R.id.headLayout);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}
			
	/**
	 * A String argument resolves to this overload rather than Activity.setTitle(CharSequence), so
	 * it sets the header TextView, not the window title.
	 */
	protected void setTitle(String title){
		titleView.setText(title);
	}
	
	protected void setTitlecolor(int color){
		titleView.setTextColor(color);
	}
	
	protected void setTitleback(int resid){
		headLayout.setBackgroundResource(resid);
	}
	
}
