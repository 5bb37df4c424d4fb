/*
 * Activity whose onCreate only calls the base class and sets no layout.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;

public class DiscountShopActivity extends BaseHaveTopBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
