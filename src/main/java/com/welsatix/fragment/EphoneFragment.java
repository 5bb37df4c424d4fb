/*
 * Shows four fixed intro pages in a ViewPagerInViewPager, with a DotView that marks the current
 * page. Each page is built once in initView: a content image above a coloured band and a footer
 * strip that tiles a drawable across the screen width. The pager adapter only adds and removes
 * these prebuilt views, and the page-change listener moves the dot to the selected index.
 */
package com.welsatix.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welsatix.commercial.street.R;
import com.welsatix.custom.view.DotView;
import com.welsatix.custom.view.ViewPagerInViewPager;

import java.util.ArrayList;

/**
 * 引用页1、2
 * 
 */
public class EphoneFragment extends BaseFragment {

	private int screenWidth;
	private ViewPagerInViewPager main_ephone_viewPager;
	private DotView main_ephone_dotView;
	private ArrayList<View> adImages = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ephone_fragment, null);
		// screenWidth must be set before initView runs, because getView uses it to work out how
		// many footer tiles fit.
		screenWidth = this.mActivity.getWindowManager().getDefaultDisplay()
				.getWidth();
		main_ephone_viewPager = (ViewPagerInViewPager) v
				.findViewById(R.id.main_ephone_viewPager);
		main_ephone_dotView = (DotView) v.findViewById(R.id.main_ephone_dotView);
		initView(inflater);
		return v;
	}

	private View getView(LayoutInflater inflater, int res_id, int resource) {
		Drawable foot_ephone = getResources().getDrawable(
				R.drawable.ephone_back_foot);
		Drawable foot_share = getResources().getDrawable(
				R.drawable.share_back_foot);
		Drawable foot = foot_ephone;
		int color = R.color.ehpone_pager;
		// A resource of 1 gives the ephone footer and colour, 2 gives the share ones, and any
		// other value keeps the ephone defaults set above.
		if (resource == 1) {
			foot = foot_ephone;
			color = R.color.ehpone_pager;
		} else if (2 == resource) {
			foot = foot_share;
			color = R.color.share_pager;
		}
		// The extra tile makes sure the strip reaches the right edge: with a 1080-pixel screen and
		// a 100-pixel tile, 1080 / 100 + 1 = 11 tiles cover 1100 pixels.
		int count = screenWidth / foot.getIntrinsicWidth() + 1;
		View v = inflater.inflate(R.layout.image_hint_pagerview, null);
		ImageView share_content = (ImageView) v
				.findViewById(R.id.share_content);
		ImageView share_back_color = (ImageView) v
				.findViewById(R.id.share_back_color);
		DotView share_back_foots = (DotView) v
				.findViewById(R.id.share_back_foots);
		share_back_foots.setItems(count);
		share_back_foots.setDotDrawable(foot, foot);
		// The DotView is used only as a row of repeated footer images, with the same drawable for
		// both states, not as a page indicator.
		share_back_foots.setIsDot(false);
		share_back_color.setBackgroundColor(getResources().getColor(color));
		share_content.setImageDrawable(getResources().getDrawable(res_id));
		return v;
	}

	private void initView(LayoutInflater inflater) {
		adImages = new ArrayList<View>();
		adImages.add(getView(inflater, R.drawable.ehpone_content_1, 1));
		adImages.add(getView(inflater, R.drawable.ehpone_content_2, 1));
		adImages.add(getView(inflater, R.drawable.share_content_1, 2));
		adImages.add(getView(inflater, R.drawable.share_content_2, 2));
		// 设置小点点
		if (null == adImages || 1 >= adImages.size()) {
			main_ephone_dotView.setVisibility(View.GONE);
		} else {
			main_ephone_dotView.setVisibility(View.VISIBLE);
			main_ephone_dotView.setItems(adImages.size());
			main_ephone_dotView.setDotPadding(4, 0, 4, 0);
		}
		main_ephone_viewPager.setAdapter(new PagerAdapter(){

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return adImages.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The prebuilt view itself is returned as the page key, which is why
				// isViewFromObject compares by identity.
				container.addView(adImages.get(position));
				return adImages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Only the view is detached; it stays in adImages and is added again when the page
				// comes back.
				container.removeView(adImages.get(position));
			}
			
		});

		main_ephone_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int index) {
				// The selected index is used directly as the dot index, since pages and dots match
				// one to one.
				main_ephone_dotView.setCheckedItem(index);
			}
		});
	}
}
