package com.welsatix.store;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.welsatix.adapter.FragmentAdapter;
import com.welsatix.commercial.street.BaseHaveFragmentActivity;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.NoScrollViewPager;
import com.solnotor.android.utils.LG;

import java.util.ArrayList;

/**
 * 商城页面容器: shows the shop fragment named by the extra "fragment" (full class name of a
 * support Fragment with a no-arg constructor), e.g. StoreCartFragment, StoreIndentFragment,
 * StoreClassifyFragment or StoreUserMessageFragment. The orders page reads "orderstatus"
 * (default -1, all orders).
 */
public class StoreCheckActivity extends BaseHaveFragmentActivity {

	public static final String FRAGMENTKEY = "fragment";
	public static final String ORDERSTATUSKEY = "orderstatus";

	private NoScrollViewPager user_center_view;
	private ArrayList<Fragment> pagers = new ArrayList<Fragment>();
	private Fragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_infor_check);
		Intent it = getIntent();
		String fragmentName = null;
		int orderstatus = -1;
		if (it != null) {
			fragmentName = it.getStringExtra(FRAGMENTKEY);
			orderstatus = it.getIntExtra(ORDERSTATUSKEY, -1);
		}
		try {
			fragment = (Fragment) Class.forName(fragmentName).newInstance();
		} catch (Exception e) {
			LG.e(getClass(), "无法打开页面: " + fragmentName + " " + e);
		}
		if (fragment == null) {
			C.showToast(mActivity, "页面不存在!");
			finish();
			return;
		}
		// The orders page loads its first page in onCreateView, so the status is set before.
		if (fragment instanceof StoreIndentFragment) {
			((StoreIndentFragment) fragment).setOrder_status(orderstatus);
		}
		pagers.add(fragment);
		user_center_view = (NoScrollViewPager) findViewById(R.id.user_center_view);
		user_center_view.setAdapter(new FragmentAdapter(getSupportFragmentManager(), pagers, null));
	}

	/** The cart and the orders page leave their pay or edit state first, then finish. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = currentFragment();
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (fragment instanceof StoreCartFragment) {
				((StoreCartFragment) fragment).onBackKeyDown(keyCode, event);
				return true;
			}
			if (fragment instanceof StoreIndentFragment) {
				((StoreIndentFragment) fragment).onBackKeyDown();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests a fragment started itself come back to it through super (the fragment index is
	 * in the high bits). Requests started on this activity for the fragment, like the refund
	 * dialog's (StoreBackIndentDialog, request 12), are handed on here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = currentFragment();
		if ((requestCode >> 16) == 0 && fragment != null && fragment.isAdded()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The fragment on screen. After the activity is recreated the pager shows the fragment the
	 * FragmentManager restored (tagged by FragmentPagerAdapter), not the one made in onCreate.
	 */
	private Fragment currentFragment() {
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.user_center_view + ":0");
		return f != null ? f : fragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pagers.clear();
	}
}
