/*
 * Base fragment that caches the host activity, its resources, the application object and a new
 * ORMOpearationDao in onCreate for subclasses to use. It also provides helpers that start
 * activities with a slide-left transition and that show or close one loading dialog at a time. All
 * helpers use mActivity, which stays null until onCreate has run.
 */
package com.welsatix.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatix.commercial.street.ApplicationMinXin;
import com.welsatix.commercial.street.R;
import com.welsatix.constdata.C;
import com.welsatix.custom.view.LoadingDialogView;
import com.welsatix.database.ORMOpearationDao;

/**
 * Fragments父类,用于实现Activity跳转接口等
 * 
 */
public class BaseFragment extends Fragment {

	protected FragmentActivity mActivity = null;
	protected Resources resources = null;
	protected ApplicationMinXin applicationMinXin = null;
	protected ORMOpearationDao ormOpearationDao = null;
	protected String cityId = "349";
	/**
	 * Holds at most one dialog, which lets showLockLoadingDialog skip a second one while the first
	 * is visible.
	 */
	private LoadingDialogView loadingDialogView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		resources = mActivity.getResources();
		// This cast throws ClassCastException unless the application class is ApplicationMinXin.
		applicationMinXin = (ApplicationMinXin) mActivity.getApplication();
		ormOpearationDao = new ORMOpearationDao(mActivity);
		// The city id comes from the global C.townPlace when one is set, and otherwise falls back
		// to "349".
		cityId = (C.townPlace != null) ?C.townPlace.id+"":"349";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * 跳转至其他Activity
	 * 
	 * @param className
	 */
	protected void goActivity(Class<?> className) {
		startActivity(new Intent(mActivity, className));
		// The transition must be set right after startActivity so that it applies to this launch.
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 加载框
	 * 
	 * @param addToastOrDetails
	 * @param timeSecond
	 *            时间
	 */
	protected void showLockLoadingDialog(String addToastOrDetails,
			int timeSecond) {
		// A new dialog is built only when none exists or the old one is hidden, so repeated calls
		// while it is showing do nothing.
		if (loadingDialogView == null || !loadingDialogView.isShowing()) {
			// Appending "" turns a null message into the text "null" instead of passing null on.
			loadingDialogView = new LoadingDialogView(mActivity,
					addToastOrDetails + "");
			// A time of 0 is replaced by 3, so callers can pass 0 to get the standard duration.
			loadingDialogView.showLoading(false, (timeSecond == 0) ? 3
					: timeSecond);
		}
	}

	/**
	 * 盖体加载框关闭
	 */
	protected void closeLoadingDialog() {
		if (loadingDialogView != null && loadingDialogView.isShowing()) {
			loadingDialogView.dismiss();
			// The reference is cleared so that the next showLockLoadingDialog builds a new dialog.
			loadingDialogView = null;
		}
	}
	/**
	 * 跳转至其他Activity 传递int值
	 * @param className 
	 * @param tag  传递的标签
	 * @param value  传递的值
	 */
	protected void goActivity(Class<?> className,String tag,int value) {
		Intent it = new Intent(mActivity, className);
		it.putExtra(tag, value);
		startActivity(it);
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
	/**
	 * 跳转至其他Activity 传递String值
	 * @param className 
	 * @param tag  传递的标签
	 * @param value  传递的值
	 */
	protected void goActivity(Class<?> className,String tag,String value) {
		Intent it = new Intent(mActivity, className);
		it.putExtra(tag, value);
		startActivity(it);
		mActivity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
