/*
 * Swaps a container view between status fragments (network unavailable, updating, no data, update
 * failed) and the loaded content fragment. Each swap is a replace transaction committed with
 * commitAllowingStateLoss. A flag set in onCreate and cleared in onDestroy stops these commits
 * once the activity is being destroyed. removeFragment commits whatever the flag's value.
 */
package com.welsatix.commercial.street;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.welsatix.fragment.FragmentNotHaveData;
import com.welsatix.fragment.FragmentNotworkNotAvailable;
import com.welsatix.fragment.FragmentUpdateFail;
import com.welsatix.fragment.FragmentUpdating;

public class BaseHaveFragmentActivity extends BaseActivity{
	/**fragment中 Transaction 主要是 commit!*/
	protected  boolean isAllowCommitFragment = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set again on each creation so a recreated activity can commit.
		isAllowCommitFragment = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		/**fragment中 Transaction 主要是 commit!*/
		isAllowCommitFragment = false;
		super.onDestroy();
	}


	/** 显示-网络不可用*/
	protected void showNetworkNotAvailable(int switchViewId, View.OnClickListener myOnclick) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentNotworkNotAvailable fragmentNotworkNotAvailable = new FragmentNotworkNotAvailable();
		fragmentNotworkNotAvailable.setOnClickListener(myOnclick);
		// The transaction is begun and the fragment is built even when the flag is false, but
		// nothing is committed then, so the container keeps its current fragment.
		if(isAllowCommitFragment) {
			fragmentTransaction.replace(switchViewId, fragmentNotworkNotAvailable);
			fragmentTransaction.commitAllowingStateLoss();
		} 
	}

	/** 显示-更新中…*/
	protected void showUpdateing(int switchViewId, String content) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentUpdating fragmentUpdateing = new FragmentUpdating();
		// Concatenating with "" turns a null content into the text "null"; showNotHaveData does
		// the same.
		fragmentUpdateing.setTitle("" + content);
		if(isAllowCommitFragment) {
			fragmentTransaction.replace(switchViewId, fragmentUpdateing);
			fragmentTransaction.commitAllowingStateLoss();
		} 
	}

	/** 显示-更新中…*/
	protected void showUpdateing(int switchViewId) {
		showUpdateing(switchViewId, "");
	}

	/** 显示-没数据*/
	protected void showNotHaveData(int switchViewId, String content) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentNotHaveData fragmentUpdateing = new FragmentNotHaveData();
		fragmentUpdateing.setTitle("" + content);
		if(isAllowCommitFragment) {
			fragmentTransaction.replace(switchViewId, fragmentUpdateing);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/** 显示-更新失败*/
	protected void showUpdateFail(int switchViewId, View.OnClickListener myOnclick) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		FragmentUpdateFail fragmentUpdateFail = new FragmentUpdateFail();
		fragmentUpdateFail.setOnClickListener(myOnclick);
		if(isAllowCommitFragment) {
			fragmentTransaction.replace(switchViewId, fragmentUpdateFail);
			fragmentTransaction.commitAllowingStateLoss();
		} 
	}


	/** 显示-成功数据*/
	protected void showSuccessData(int switchViewId, Fragment fragment) {
		// Replaces whatever occupies switchViewId with the caller's fragment, under the same
		// destroy guard as the status views.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if(isAllowCommitFragment) {
			fragmentTransaction.replace(switchViewId, fragment);
			fragmentTransaction.commitAllowingStateLoss();
		} 
	}


	/** 在这个方法内删除Fragment!*/
	protected void removeFragment(Fragment fragment) {
		// A null fragment is ignored; unlike the show methods, this commit is not gated by
		// isAllowCommitFragment.
		if(fragment != null) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.remove(fragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

}
