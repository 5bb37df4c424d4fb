/*
 * Shared base for the app's screens. onCreate caches the activity, its resources and the
 * application object, registers the activity with AppManager, resolves the image cache path and
 * opens a database DAO, which onDestroy closes again. The signed-in user and three selected Place
 * values live in shared fields, and the save and restore pair carries them through the state
 * bundle. Helpers cover slide-left navigation, one loading dialog, an exit confirmation and
 * manifest meta-data lookup.
 */
package com.welsatix.commercial.street;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welsatix.constdata.C;
import com.welsatix.constdata.CacheM;
import com.welsatix.custom.view.LoadingDialogView;
import com.welsatix.database.ORMOpearationDao;
import com.welsatix.jsonclass.UserInfo;
import com.welsatix.table.Place;
import com.solnotor.android.utils.AppManager;
import com.solnotor.android.utils.LG;

public class BaseActivity extends FragmentActivity {
	/** 当前Activity */
	protected Activity mActivity;
	protected Resources resources;

	/** 判断是否导航认证成功*/
	protected boolean isNaviAuthSuccess = false;

	/** 全局的APPlication对象 */
	protected ApplicationMinXin applicationMinXin;

	/** 图片缓存路径*/
	protected String IMAGE_PATH = null;

	/** 添加数据库的处理 **/
	protected ORMOpearationDao ormOpearationDao = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);

		mActivity = this;
		resources = mActivity.getResources();
		applicationMinXin = (ApplicationMinXin) mActivity.getApplication();


		AppManager.getAppManager().addActivity(mActivity);
		IMAGE_PATH = CacheM.getImageCachePath(mActivity);
		ormOpearationDao = new ORMOpearationDao(mActivity);
		LG.i(getClass(), "当前所在Activity------------>" + mActivity.getClass().getName());

		// A non-null bundle means the activity is being recreated, so the shared user and place
		// values are restored before any subclass code after super.onCreate runs.
		if(savedInstanceState != null) {
			getSaveInstanceState(savedInstanceState);
		}
	}

	/**
	 * Fills each shared value only while it is still null, so values still alive in the process
	 * win over the bundle copies. The keys must match those written in onSaveInstanceState.
	 */
	protected void getSaveInstanceState(Bundle savedInstanceState) {
		if(applicationMinXin.userInfo == null) {
			applicationMinXin.userInfo = (UserInfo)savedInstanceState.getSerializable("userInfo");
			LG.i(getClass(), "读取savedInstanceState");
		}

		if(C.provincePlace == null) {
			C.provincePlace = (Place)savedInstanceState.getSerializable("provincePlace");
		}
		if(C.cityPlace == null) {
			C.cityPlace = (Place)savedInstanceState.getSerializable("cityPlace");
		}
		if(C.townPlace == null) {
			C.townPlace = (Place)savedInstanceState.getSerializable("townPlace");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the four keys that getSaveInstanceState reads; a value that was null is saved as
		// null and is still null after restore.
		outState.putSerializable("userInfo", applicationMinXin.userInfo);

		outState.putSerializable("provincePlace", C.provincePlace);
		outState.putSerializable("cityPlace", C.cityPlace);
		outState.putSerializable("townPlace", C.townPlace);
		LG.i(getClass(), "保存savedInstanceState");
	}

	/** 跳转Activity */
	@SuppressWarnings("rawtypes")
	protected void goActivity(Class<?> clazz) {
		Intent it = new Intent(mActivity, clazz);
		startActivity(it);
		// Runs after startActivity so the slide-left transition applies to this switch; the two
		// overloads below follow the same order, adding one int or String extra.
		mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/** 跳转Activity
	 * @param name 传递的参数 KEY
	 * @param param 传递的参数 VALUE
	 * */
	@SuppressWarnings("rawtypes")
	protected void goActivity(Class<?> clazz ,String name ,int param) {
		Intent it = new Intent(mActivity, clazz);
		it.putExtra(name, param);
		startActivity(it);
		mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/** 跳转Activity
	 * @param name 传递的参数 KEY
	 * @param param 传递的参数 VALUE
	 * */
	@SuppressWarnings("rawtypes")
	protected void goActivity(Class<?> clazz ,String name ,String param) {
		Intent it = new Intent(mActivity, clazz);
		it.putExtra(name, param);
		startActivity(it);
		mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/** 加载中… */
	private LoadingDialogView loadingDialogView = null;

	/** 加载中… 
	 * time 设置
	 * */
	protected void showLockLoadingDialog(String msg, int time) {

		// A new dialog is built only when none is showing, so repeated calls while one is up keep
		// the first message. A time of 0 becomes 3, and a null msg becomes the text "null" through
		// the concatenation.
		if(loadingDialogView == null || !loadingDialogView.isShowing()) {
			loadingDialogView = new LoadingDialogView(mActivity,
					"" + msg);
			// 加载…
			loadingDialogView.showLoading(false, (time == 0 ? 3 : time));
		}

	}

	/** 关闭加载… */
	protected void closeLoadingDialog() { 
		// Clearing the reference makes the next showLockLoadingDialog build a fresh dialog.
		if(loadingDialogView != null && loadingDialogView.isShowing()) {
			loadingDialogView.dismiss();
			loadingDialogView = null;
		} 
	}

	/**
	 * Shows a full-screen, title-less confirmation dialog; the title feature is requested before
	 * show because window features must be set before content is added.
	 */
	protected  void openExit(final Activity activity) {
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		alertDialog.show();
		// The layout is set on the window after show, and the okView and cancleView lookups below
		// need it in place or they return null.
		alertDialog.getWindow().setContentView(R.layout.exit_dialog_layout);
		alertDialog.setCancelable(true);
		View.OnClickListener onClickListener =new  View.OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.okView:
					alertDialog.dismiss();
					// On confirm the DAO is closed, AppManager.finishAllActivity is called, this
					// activity finishes and System.exit(0) ends the process.
					ormOpearationDao.closeDataHelper();
					AppManager.getAppManager().finishAllActivity();
					finish();
					System.exit(0);
					break;
				case R.id.cancleView:
					alertDialog.dismiss();
					break;
				default:
					break;
				}
			}
		};
		TextView okView = (TextView)alertDialog.findViewById(R.id.okView);
		okView.setOnClickListener(onClickListener);
		TextView cancleView = (TextView)alertDialog.findViewById(R.id.cancleView);
		cancleView.setOnClickListener(onClickListener);
	}

	/**
	 * Returns the string stored under key in the application's manifest meta-data; if the package
	 * lookup throws NameNotFoundException, the stack trace is printed and null is returned.
	 */
	String getMetaData(String key){
		ApplicationInfo info = null;
		String value = null;
		try {
			info = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			value = info.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	protected void onDestroy() {
		// The DAO is closed before super.onDestroy, so subclasses that override onDestroy must
		// call through to this method for it to close.
		ormOpearationDao.closeDataHelper();//关闭数据库
		super.onDestroy();
	};

}
