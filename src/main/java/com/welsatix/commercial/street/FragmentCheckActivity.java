/*
 * Hosts one fragment, chosen by an int intent extra, inside a view pager. Values equal to an
 * activityTag ordinal pick a fixed fragment. Any other value is looked up in two parallel
 * string-array resources that map numeric keys to fragment class names, and the named class is
 * created by reflection. The static instance field exposes the live activity and is cleared on
 * destroy.
 */
package com.welsatix.commercial.street;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.welsatix.adapter.FragmentAdapter;
import com.welsatix.custom.view.NoScrollViewPager;
import com.welsatix.fragment.FragmentMXAreaSelect;
import com.welsatix.fragment.FragmentScanTwoCode;
import com.welsatix.fragment.FragmentSettingView;

import java.util.ArrayList;

public class FragmentCheckActivity extends BaseHaveFragmentActivity {
	public enum activityTag {
		SCANTWOCODE, // 扫描二维码
		SETTING, // 系统设置
		AREA // 切换园区
	}

	/**
	 * Set in onCreate; onDestroy clears it only while it still points to this object, so a newer
	 * instance is not wiped.
	 */
	public static FragmentCheckActivity instance = null;
	public static final String FRAGMENTCHECKKEY = "FragmentCheckKey";
	private int activity_count = 0; // 标记从哪儿跳到当前Activity

	private NoScrollViewPager user_center_view;
	private ArrayList<Fragment> pagers;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_infor_check);
		pagers = new ArrayList<Fragment>();
		pagers.clear();
		instance = this;
		Intent it = getIntent();
		if (it != null) {
			// A missing extra defaults to SCANTWOCODE, ordinal 0; for example, passing
			// AREA.ordinal(), which is 2, adds FragmentMXAreaSelect.
			activity_count = it.getIntExtra(FRAGMENTCHECKKEY,
					activityTag.SCANTWOCODE.ordinal());
		}
		if (activity_count == activityTag.SCANTWOCODE.ordinal()) {
			pagers.add(new FragmentScanTwoCode());
		} else if(activity_count == activityTag.SETTING.ordinal()) {
			pagers.add(new FragmentSettingView());
		} else if(activity_count == activityTag.AREA.ordinal()) {
			pagers.add(new FragmentMXAreaSelect());
		} else {
			addFragment();
		}
		user_center_view = (NoScrollViewPager) findViewById(R.id.user_center_view);
		user_center_view.setAdapter(new FragmentAdapter(
				getSupportFragmentManager(), pagers, null));
	}

	private void addFragment() {
		String[] fragments = getResources().getStringArray(
				R.array.gridview_user_fragment);
		String[] key = getResources().getStringArray(
				R.array.gridview_user_key);
		String fragmentName = null;
		// key[i] and fragments[i] are paired by index, and each key must parse as an int or
		// parseInt throws.
		for (int i = 0; i < key.length; i++) {
			if (activity_count == Integer
					.parseInt(key[i])) {
				fragmentName = fragments[i];
				break;
			}
		}
		Log.i("result", "fragmentName = " + fragmentName + " activity_count = "
				+ activity_count);
		try {
			Class<?> fragmentClass = Class.forName(fragmentName);
			// newInstance needs an accessible no-argument constructor; when one of the caught
			// exceptions occurs, nothing is added and the pager has no page.
			Fragment fragment = (Fragment) fragmentClass.newInstance();
			pagers.add(fragment);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		user_center_view.removeAllViews();
		pagers.clear();
		if (instance == this) {
			instance = null;
		}
	}
}
