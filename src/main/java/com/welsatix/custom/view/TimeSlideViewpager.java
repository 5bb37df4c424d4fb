/*
 * A RelativeLayout that shows a list of AdImage items as swipeable pages, with a DotView indicator
 * pinned to its bottom and optional timed auto-advance. setData inflates one page view per item
 * from the pagerViewId layout, installs a fresh ViewPager and adapter, and starts the Runnable,
 * which reposts itself on the Handler every `time` milliseconds while isSlide holds. A touch
 * listener on the pager pauses auto-advance on press and resumes it on release. Short still
 * touches become click callbacks and long still presses become long-click callbacks. Each page's
 * image is loaded once through the SetResouce callback, tracked by isLoads.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatix.commercial.street.R;
import com.welsatix.table.AdImage;

import java.util.ArrayList;
import java.util.List;

public class TimeSlideViewpager extends RelativeLayout {

	private Context context;
	private List<View> viewList=null;
	private List<AdImage> pagers;
	/**
	 * Layout resource inflated once per page; -1 means none was given, and addView then builds
	 * nothing.
	 */
	private int pagerViewId=-1;
	private ViewPager viewPager=null;
	private DotView dv=null;
	private boolean isSlide=true;
	/**
	 * Auto-advance delay in milliseconds, derived from slideTime seconds.
	 */
	private long time;
	/**
	 * One flag per page, set once the image callback has run for it, so a page that is
	 * instantiated again is not reloaded; rebuilt all false on every addView.
	 */
	private boolean[] isLoads;
	
	/**
	 * 判定点击的最大移动距离
	 */
	private static final float DOWRANGE=15f;
	
	private int dotBackColor;
	private int textColor;
	private float textSize;
	private int textBackColor;
	private OnPageClick onPagerClickListener;
	private OnPageLongClick onPageLongClickListener;
	private SetResouce setResouce;
	private int slideTime;
	/**
	 * Indicator margins in pixels, applied by addDot through setMargins.
	 */
	private int left=10;
	private int top=10;
	private int right=10;
	private int bottom=10;
	public TimeSlideViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		pagers=new ArrayList<AdImage>();
		viewList=new ArrayList<View>();
		// Attributes are read by their numeric index within the TimeSlidePagerView styleable, so
		// each index below must match that styleable's entries.
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.TimeSlidePagerView);    

		pagerViewId=a.getResourceId(3, -1);
		textBackColor=a.getColor(1, Color.TRANSPARENT);
		textColor=a.getColor(2, Color.BLACK);
		// The 12sp default is converted to pixels here, which is why instantiateItem later applies
		// it with COMPLEX_UNIT_PX.
		textSize=a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
		isSlide=a.getBoolean(5, true);
		// Read as a resource id; if setBackgroundResource fails with it, addDot falls back to a
		// transparent background.
		dotBackColor=a.getResourceId(4, -1);
		slideTime=a.getInteger(6, 3);
		// For example, the default slideTime of 3 gives 3000 ms.
		time=slideTime*1000;
		a.recycle();
		
	}

	/**
	 * 设置数据源
	 * @param data
	 */
	public void setData(List<AdImage> data){
		// A null or empty list is only logged, and the current pages stay as they are.
		if(data!=null&&data.size()>0){
			pagers=data;
			// Cancels the pending auto-advance before rebuilding, so a step queued for the
			// previous list does not run against the new one.
			if(handler!=null)
				handler.removeCallbacks(run);
			isLoads=null;
			// On later calls the old pager's children and page views are cleared before addView
			// inflates a new set; addView also empties this layout and creates a new ViewPager and
			// adapter each time.
			if(adapter==null){
				addView();
			}else{
				if(viewPager!=null)
					viewPager.removeAllViewsInLayout();
				if(viewList.size()>0)
					viewList.clear();
				addView();
				requestLayout();
			}
		}else{
			Log.e("result", "data can not be empty!");
		}
	}
	
	/**
	 * 设置指示点的可见性
	 * @param visibility
	 */
	public void setDotVisibility(int visibility){
		if(dv!=null)
			dv.setVisibility(visibility);
	}
	
	/**
	 * 设置指示点的边距
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setDotMargins(int left, int top, int right, int bottom){
		// If the indicator already exists it is replaced by one built with the new margins;
		// otherwise they are used when addView first builds it.
		this.left=left;
		this.top=top;
		this.right=right;
		this.bottom=bottom;
		if(dv!=null){
			this.removeView(dv);
			addDot();
		}
	}
	
	/**
	 * 设置滑动播放
	 * @param slide
	 */
	private void setSlide(boolean slide){
		// Does nothing while auto-advance is off; otherwise it always cancels the queued step and,
		// when resuming with two or more pages, schedules the next one a full `time` later, so
		// every touch restarts the countdown.
		if(isSlide){
			handler.removeCallbacks(run);
			if(slide&&pagers.size()>1)
				handler.postDelayed(run, time);
		}
	}
	
	public TimeSlideViewpager setIsSlide(boolean is){
		// When turned off, setSlide sees isSlide false and cancels nothing; the queued step still
		// runs once, finds isSlide false, and neither advances nor reposts.
		isSlide=is;
		if(viewPager!=null)
			setSlide(isSlide);
		return this;
	}
	
	public TimeSlideViewpager setOnPagerClickListener(OnPageClick onClick){
		this.onPagerClickListener=onClick;
		return this;
	}
	
	public TimeSlideViewpager setOnPageLongClickListener(OnPageLongClick onLongClick){
		this.onPageLongClickListener=onLongClick;
		return this;
	}
	
	public TimeSlideViewpager setImageResouce(SetResouce Resouce){
		this.setResouce=Resouce;
		return this;
	}
	
	/**
	 * Needs pagers filled first: the page count sets the number of inflated views, isLoads, the
	 * indicator dots and whether auto-advance starts.
	 */
	private void addView(){
		this.removeAllViews();
		if(-1!=pagerViewId){
			
			viewPager=new ViewPager(context);
			ViewGroup.LayoutParams vglp=new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			viewPager.setLayoutParams(vglp);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			isLoads=new boolean[pagers.size()];
			for(int i=0;i<pagers.size();i++){
				View v = inflater.inflate(pagerViewId, null);
				viewList.add(v);
				isLoads[i]=false;
			}
			// A limit of count minus one keeps every page within the pager's retained range around
			// the current item.
			viewPager.setOffscreenPageLimit(viewList.size()-1);
			adapter=new pagerAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(listener);
			if(isSlide&&pagers.size()>1)
				handler.postDelayed(run, time);
			// Returns false for every event, so the ViewPager still receives the whole gesture and
			// swiping works alongside click detection.
			viewPager.setOnTouchListener(new OnTouchListener() {
				
				private long start_time;
				private float start_y;
				private float start_x;
				private float end_y;
				private float end_x;
				private boolean longClick;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						longClick=false;
						setSlide(false);
						// On press the parent is asked not to intercept, so the pager keeps the
						// gesture while it is judged.
						viewPager.getParent().requestDisallowInterceptTouchEvent(true);
						start_x=event.getX();
						start_y=event.getY();
						// Resetting the offsets lets a tap with no MOVE events count as zero
						// movement.
						end_x=0;
						end_y=0;
						start_time=System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						if(!longClick){
							long end_time=System.currentTimeMillis()-start_time;
							// A click needs no long click in this gesture, under 15 px of movement
							// on both axes and under 700 ms held; e.g. 10 px in 300 ms is a click,
							// while 20 px sideways is not.
							if(Math.abs(end_x)<DOWRANGE&&Math.abs(end_y)<DOWRANGE&&end_time<700){
								if(onPagerClickListener!=null)
									onPagerClickListener.OnClickListener(viewPager.getCurrentItem());
							}
						}
						// Release always resumes auto-advance and hands interception back to the
						// parent.
						setSlide(true);
						viewPager.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					case MotionEvent.ACTION_MOVE:
						end_x=event.getX()-start_x;
						end_y=event.getY()-start_y;
						// A long click is detected only inside MOVE events, once 700 ms have
						// passed with the finger still within 15 px on both axes.
						if(!longClick&&Math.abs(end_x)<=DOWRANGE&&Math.abs(end_y)<=DOWRANGE){
							long end_time=System.currentTimeMillis()-start_time;
							if(end_time>=700){
								longClick=true;
								// Auto-advance and parent interception are restored here only when
								// a long-click listener is set.
								if(onPageLongClickListener!=null){
									onPageLongClickListener.OnLongCLickListener(viewPager.getCurrentItem());
									setSlide(true);
									viewPager.getParent().requestDisallowInterceptTouchEvent(false);
								}
							}
						}else{
							// Mostly vertical movement (over 15 px vertically, at most 15 px
							// horizontally) releases the gesture to the parent, so an enclosing
							// vertical scroller can take over.
							if(Math.abs(end_x)<=DOWRANGE&&Math.abs(end_y)>DOWRANGE){
								setSlide(true);
								viewPager.getParent().requestDisallowInterceptTouchEvent(false);
							}
						}
						break;
					}
					return false;
				}
			});
			addView(viewPager);
			addDot();
		}else{
			Log.e("result", "pagerViewId can not be empty!");
		}
	}
	
	/**
	 * Builds a new indicator on each call and selects the pager's current item, so viewPager must
	 * already exist.
	 */
	private void addDot() {
		dv=new DotView(context);
		dv.setItems(pagers.size());
		try{
			dv.setBackgroundResource(dotBackColor);
		}catch(Exception e){
			int bw=context.getResources().getColor(com.android.utils.R.color.transparent);
			dv.setBackgroundColor(bw);
		}
		RelativeLayout.LayoutParams lp1 =
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp1.setMargins(left, top, right, bottom);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL );
		dv.setLayoutParams(lp1);
		this.addView(dv);
		dv.setCheckedItem(viewPager.getCurrentItem());
	}

	private pagerAdapter adapter;
	
	/**
	 * Page keys are the Integer positions returned by instantiateItem.
	 */
	class pagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The key is turned back into an index through its string form to find the matching
			// page view.
			return arg0 == (viewList.get(Integer.parseInt(arg1.toString())));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as changed whenever the adapter
			// is notified.
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v= viewList.get(position);
			ImageView icon=(ImageView) v.findViewById(android.R.id.icon);
			final TextView text=(TextView) v.findViewById(android.R.id.text1);
			if(setResouce!=null){
				// The image callback runs only while the page's flag is false; title and text
				// style are applied on every instantiation.
				if(!isLoads[position]){
					setResouce.setImageResouce(icon, pagers.get(position));
					isLoads[position]=true;
				}
			}
			// A null title shows as empty text.
			if(pagers.get(position).title!=null){
				text.setText(pagers.get(position).title);
			}else{
				text.setText("");
			}
			text.setTextColor(textColor);
			text.setBackgroundColor(textBackColor);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			container.addView(v);
			return position;
		}
		
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public void finishUpdate(View container) {
		}
	}
	
	/**
	 * Reposts itself before stepping, then advances with wraparound: with 3 pages, from index 2 it
	 * moves to (2+1)%3 = 0 and marks that dot.
	 */
	Runnable run=new Runnable() {
		@Override
		public void run() {
			if(pagers.size()>0){
				if(isSlide){
					handler.postDelayed(run, time);
					int i=(viewPager.getCurrentItem()+1)%pagers.size();
					viewPager.setCurrentItem(i);
					dv.setCheckedItem(i);
				}else{
					handler.removeCallbacks(run);
				}
			}
		}
	};
	
	/**
	 * Only used to post and cancel the auto-advance Runnable; created on the constructing thread's
	 * Looper.
	 */
	private Handler handler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	int item=0;
	ViewPager.OnPageChangeListener listener=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Keeps the indicator in step with manual swipes as well as timed steps.
			item=arg0;
			dv.setCheckedItem(arg0);
		}
	};
	
	public interface OnPageClick{
		void OnClickListener(int position);
	}
	
	public interface OnPageLongClick{
		void OnLongCLickListener(int position);
	}
	
	public interface SetResouce{
		void setImageResouce(ImageView icon, AdImage image);
	}

	/**
	 * 释放数据
	 */
	public void releaseData(){
		// pagers is the list handed to setData, so clearing it also empties the caller's list.
		handler.removeCallbacks(run);
		viewList.clear();
		pagers.clear();
		if(viewPager!=null&&viewPager.getChildCount()>0)
			viewPager.removeAllViews();
		this.removeAllViews();
	}
}
