/*
 * Shows the about layout and sets the inherited title text after initBack.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;

public class AboutActivity extends BaseHaveTopBackActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		initBack();
		titleView.setText("关于");
	}

}
