/*
 * Shows the first-run guide. Each time it is created, it stores false for the guide-page
 * preference, then places the fragment chosen by the intent extra into linear_guide. HOME_PAGE,
 * ordinal 0, is both the default and the only value handled.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.welsatix.database.SharedPrefUtils;
import com.welsatix.fragment.Guide_HomePage_Fragment;

public class GuidePageActivity extends BaseActivity {
	public enum GuidePageTag {
		HOME_PAGE // 首页
	}

	public static String GUIDEPAGEKEY = "guidePageKey";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page_activity);
		Intent it = getIntent();
		SharedPrefUtils.setGuidePage(mActivity, false);
		int activity_count = 0;
		Fragment fragment = null;
		if (it != null) {
			activity_count = it.getIntExtra(GUIDEPAGEKEY,
					GuidePageTag.HOME_PAGE.ordinal());
		}
		if(activity_count == GuidePageTag.HOME_PAGE.ordinal()){
			fragment = new Guide_HomePage_Fragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.linear_guide, fragment).commit();

	}
}
