/*
 * Shows a swipeable pager of two share images with a page-dot indicator. Each page is inflated
 * once into adImages, and the PagerAdapter adds and removes those same View instances as the pager
 * scrolls. Each page's footer is a DotView filled with enough copies of one drawable to span the
 * screen width measured in onCreateView. onPageSelected keeps the indicator in step with the
 * current page.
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

public class ShareFootviewFragment extends BaseFragment{
	private ViewPagerInViewPager main_share_viewPager=null;
	private ArrayList<View> adImages=null;
	private DotView main_share_dotView=null;
	private int w;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.share_footview_fragment, null);
		// Screen width in pixels, stored before initView because getView uses it to size each
		// page's footer.
		w=mActivity.getWindowManager().getDefaultDisplay().getWidth();
		main_share_viewPager=(ViewPagerInViewPager) v.findViewById(R.id.main_share_viewPager);
		main_share_dotView=(DotView) v.findViewById(R.id.main_share_dotView);
		 initView(inflater);
		return v;
	}
	
	private View getView(LayoutInflater inflater,int id){
		Drawable back=getResources().getDrawable(R.drawable.share_back_foot);
		// 铺满屏幕宽度所需的底部图案个数
		int mWidth = w / back.getIntrinsicWidth()+1;
		View view= inflater.inflate(R.layout.image_hint_pagerview,null);
		ImageView share_content=(ImageView) view.findViewById(R.id.share_content);
		ImageView share_back_color=(ImageView) view.findViewById(R.id.share_back_color);
		DotView share_back_foots=(DotView) view.findViewById(R.id.share_back_foots);
		share_back_foots.setItems(mWidth);
		// The same drawable is used for both checked and unchecked states, and dot mode is off, so
		// the row works as a tiled border rather than an indicator.
		share_back_foots.setDotDrawable(back, back);
		share_back_foots.setIsDot(false);
		share_back_color.setBackgroundColor(getResources().getColor(R.color.share_pager));
		share_content.setImageDrawable(getResources().getDrawable(id));
		return view;
	}
	
	private void initView(final LayoutInflater inflater) {
       adImages=new ArrayList<View>();
        adImages.add(getView(inflater,R.drawable.share_content_1));
        adImages.add(getView(inflater,R.drawable.share_content_2));    
        // The indicator is shown only for more than one page, with one dot per page.
        if ((adImages != null) && (1 < adImages.size())) {
            main_share_dotView.setVisibility(View.VISIBLE);
            main_share_dotView.setItems(adImages.size());
            main_share_dotView.setDotPadding(4, 0, 4, 0);
        } else {
            main_share_dotView.setVisibility(View.GONE);
        }
                
        main_share_viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Identity works here because instantiateItem returns the page View itself as the
                // key.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
            	return adImages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(adImages.get(position));
                return adImages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the cached view without discarding it, so instantiateItem can add the
                // same instance back later.
                container.removeView(adImages.get(position));
            }
        });
        
        main_share_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				main_share_dotView.setCheckedItem(arg0);
			}
		});
	}
	
}
