/*
 * A ViewPager that, on every touch event it dispatches, intercepts or handles, tells a chosen
 * ancestor whether it may intercept touches. With isGiveUp true, the default, the ancestor is
 * asked not to intercept, so the pager keeps its swipes when nested in another pager or scroller;
 * with false, interception is allowed again. Until setGiveUpScrollView supplies the ancestor, the
 * overrides only pass events through.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 可控制外层容器是否拦截触摸事件的ViewPager
 */
public class ViewPagerInViewPager extends ViewPager {
	public ViewPagerInViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private android.view.ViewGroup view;
	private boolean isGiveUp = true;

	/**
	 * 设置外层容器view，isGiveUp为true时禁止其拦截触摸事件
	 * @param view
	 * @param isGiveUp
	 */
	public void setGiveUpScrollView(android.view.ViewGroup view, boolean isGiveUp) {
		// Replaces any earlier ancestor; takes effect from the next touch event.
		this.view=view;
		this.isGiveUp=isGiveUp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (view != null) {
			if (isGiveUp) {
				view.requestDisallowInterceptTouchEvent(true);
			} else {
				view.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (view != null) {
			if (isGiveUp) {
				view.requestDisallowInterceptTouchEvent(true);
			} else {
				view.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (view != null) {
			if (isGiveUp) {
				view.requestDisallowInterceptTouchEvent(true);
			} else {
				view.requestDisallowInterceptTouchEvent(false);
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
