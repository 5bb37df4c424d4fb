/*
 * Builds a full-screen popup that pages through images given as paths or URLs, with an optional
 * caption under each one. Both constructors inflate the same layout and build every page up front
 * in initImagesViewPager, loading each image through FinalBitmap. After that, initPopuWindow sizes
 * and styles the window. The pager adapter only adds and removes these prebuilt pages, so the
 * pages live as long as the popup. The screen size is stored in static fields shared by all
 * instances.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.solnotor.android.utils.BaseUtils;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ShowImgPopuWindow extends PopupWindow {

	private View contentView = null;
	private Context context = null;
	
	private ViewPagerInViewPager show_images_viewpager = null;
	private ArrayList<RelativeLayout> pageLayouts = null;
	
	private ArrayList<String> pictureBeanList = null;
	private ArrayList<String> descriptList = null;
	private FinalBitmap finalBitmap = null;
	
	/** 屏幕宽度 */
	public static int screenWidth = 0;
	/** 屏幕高度 */
	public static int screenHeight = 0;
	
	/**
	 * Leaves descriptList null, so no page gets a caption.
	 */
	public ShowImgPopuWindow(Context context, ArrayList<String> pictureBeanList) {
		super();
		this.context = context;
		this.pictureBeanList = pictureBeanList;
		finalBitmap = FinalBitmap.create(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.show_images_dialog_view, null);
		setContentView(contentView);
		
		show_images_viewpager = (ViewPagerInViewPager) contentView.findViewById(R.id.show_images_viewpager);
		initImagesViewPager();
		initPopuWindow();
	}

	/**
	 * Captions are matched to images by index. Any caption beyond the number of images is not
	 * shown.
	 */
	public ShowImgPopuWindow(Context context,
			ArrayList<String> pictureBeanList, ArrayList<String> descriptList) {
		super();
		this.context = context;
		this.pictureBeanList = pictureBeanList;
		this.descriptList = descriptList;
		finalBitmap = FinalBitmap.create(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.show_images_dialog_view, null);
		setContentView(contentView);
		
		show_images_viewpager = (ViewPagerInViewPager) contentView.findViewById(R.id.show_images_viewpager);
		initImagesViewPager();
		initPopuWindow();
	}
	
	private void initImagesViewPager() {
		// A null or empty list leaves pageLayouts null and sets no pager adapter, so the pager
		// shows nothing.
		if(pictureBeanList != null && pictureBeanList.size() > 0) {
			pageLayouts = new ArrayList<RelativeLayout>();
			for (int i = 0; i < pictureBeanList.size(); i++) {
				RelativeLayout pageLayout = new RelativeLayout(context);
				pageLayout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

				ImageView imageView = new ImageView(context);
				
				RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				pageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				pageLayout.addView(imageView, pageParams);

				String imagePath = pictureBeanList.get(i);
				// FinalBitmap fills the view when loading finishes, so building the page does not
				// wait for the image.
				finalBitmap.display(imageView, imagePath);
				
				// Pages past the end of descriptList get no caption view. For example, three
				// images with two captions leave the third page with the image only.
				if(descriptList != null && descriptList.size() > 0 && i < descriptList.size()) {
					TextView show_images_discript_txt = new TextView(context);
					// A null or empty caption is shown as empty text, so the page still gets a
					// caption view.
					show_images_discript_txt.setText(BaseUtils.IsNotEmpty(descriptList.get(i)) ? descriptList.get(i) : "");
					show_images_discript_txt.setTextColor(Color.WHITE);
					RelativeLayout.LayoutParams discriptParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					discriptParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					discriptParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// The margin is in raw pixels, not dp.
					discriptParams.bottomMargin = 30;
					pageLayout.addView(show_images_discript_txt, discriptParams);
				}
				
				pageLayouts.add(pageLayout);
			}
			
			show_images_viewpager.setAdapter(new MyAdapter());
			show_images_viewpager.setOnPageChangeListener(new MyPageChangeListener());
		} else {
			return;
		}
	}
	
	private void initPopuWindow() {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Being focusable lets the window receive key events such as Back while it is shown.
		this.setOutsideTouchable(true);
		this.update();

		// 半透明黑色背景
		ColorDrawable dw = new ColorDrawable(0x88000000);
		this.setBackgroundDrawable(dw);
	}
	
    private class MyAdapter extends PagerAdapter {  
        @Override  
        public int getCount() {  
            // Reached only when pageLayouts was built, since the adapter is set only inside that
            // branch.
            return pageLayouts.size();  
        }  
        //显示的页面  
        @Override  
        public Object instantiateItem(View v, int position) {  
            ((ViewPager)v).addView(pageLayouts.get(position));  
            // A click listener makes the page clickable, so taps on a page are consumed by it.
            pageLayouts.get(position).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
            
            // The stored page itself is the key that isViewFromObject compares by identity.
            return pageLayouts.get(position);  
        }  
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView((View)object);  
              
        }  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0==arg1;  
        }  
        @Override  
        public void finishUpdate(View container) {}  
        @Override  
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}  
        @Override  
        public Parcelable saveState() { return null;}  
        @Override  
        public void startUpdate(View container) {}  
    } 
      
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
  
        @Override  
        public void onPageSelected(int position) {  
              
        }  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
              
        }  
  
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
              
        }  
    }  
    
}
