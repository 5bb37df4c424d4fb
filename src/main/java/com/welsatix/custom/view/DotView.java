/*
 * Shows a horizontal row of image dots, one per item, with the checked item drawn with the focused
 * drawable and every other dot with the default one. Each setter that changes the count, size,
 * spacing or mode calls initDot, which rebuilds all child views and then marks the checked dot
 * through reSetItem. setCheckedItem repaints only the previously checked dot, held in Memory, and
 * the new one, so child index must equal item index. A click on a dot passes that dot's index to
 * the OnDotClick listener, if one is set.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.welsatix.commercial.street.R;

/***
 * 点view
 * 
 */
public class DotView extends LinearLayout {
	/**
	 * Upper limit on the number of dots; for example, setItems(80) builds only 60 dots.
	 */
	private final static int MAX_DOT_COUNT = 60;// 设置DOT最大数量
	/**
	 * setDotSize clamps any larger size down to this value.
	 */
	private final static int MAX_DOT_SIZE = 18;// 设置DOT最大尺寸
	private boolean isDot = true;
	private int ivMemory = 0;
	/**
	 * Index of the previously checked dot; reSetItem sets it back to the default drawable.
	 */
	private int Memory = 0;
	private int Checkeditem = 0; // 选中的ITEM
	private int items = 0; // 总共有几个item
	private Context context;
	private Drawable def;// 未选中的solid
	private Drawable check;// 选中的solid
	// 指示圆点间距
	private int left = 2;
	private int top = 2;
	private int right = 2;
	private int bottom = 2;
	/**
	 * Used for both width and height of each dot; setDotSize falls back to WRAP_CONTENT for zero
	 * or negative sizes.
	 */
	private int dotSize = LinearLayout.LayoutParams.WRAP_CONTENT;
	private DotView.OnDotClick onDotClick;

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Resources res = this.context.getResources();
		def = res.getDrawable(R.drawable.page_indicator);
		check = res.getDrawable(R.drawable.page_indicator_focused);
		int backCorlor = res.getColor(android.R.color.transparent);
		setOrientation(HORIZONTAL);
		setBackgroundColor(backCorlor);
		// items is still 0 here, so initDot builds nothing; dots appear only after setItems is
		// called with a count of 1 or more.
		initDot();
	}

	public DotView(Context context) {
		super(context);
		this.context = context;
		Resources res = this.context.getResources();
		def = res.getDrawable(R.drawable.page_indicator);
		check = res.getDrawable(R.drawable.page_indicator_focused);
		int backCorlor = res.getColor(android.R.color.transparent);
		setOrientation(HORIZONTAL);
		setBackgroundColor(backCorlor);
		initDot();
	}

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		Resources res = this.context.getResources();
		def = res.getDrawable(R.drawable.page_indicator);
		check = res.getDrawable(R.drawable.page_indicator_focused);
		int backCorlor = res.getColor(android.R.color.transparent);
		setOrientation(HORIZONTAL);
		setBackgroundColor(backCorlor);
		initDot();
	}

	/**
	 * 初始化点图
	 */
	private void initDot() {
		// With a count below 1 the existing children are left in place, not removed.
		if (1 <= items) {
			if (MAX_DOT_COUNT < items) {
				items = MAX_DOT_COUNT;
			}
			removeAllViews();// 删除全部的view
			requestLayout();// 整个布局会相应的做重新布局。
			setGravity(Gravity.CENTER);// 居中
			final ImageView[] ivpoint = new ImageView[items];
			LinearLayout.LayoutParams lp = null;
			// 设置间距
			if (isDot) {
				lp = new LinearLayout.LayoutParams(dotSize, dotSize);
				lp.setMargins(left, top, right, bottom);
			} else {
				lp = new LinearLayout.LayoutParams(dotSize, dotSize, 1);
			}

			for (int i = 0; i < items; i++) {
				ivpoint[i] = new ImageView(context);
				ivpoint[i].setLayoutParams(lp);
				ivpoint[i].setImageDrawable(def);
				ivpoint[i].setScaleType(ScaleType.FIT_XY);
				addView(ivpoint[i]);
				ivMemory = i;
				// A final copy of the loop index, so each listener reports its own position rather
				// than the last value of i.
				final int index = i;

				ivpoint[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onDotClick != null) {
							onDotClick.onClick(v, index);
						}
					}
				});
			}
			// Keeps the selection inside the new range; for example, Checkeditem 5 with items cut
			// to 3 becomes 2.
			if (items <= Checkeditem) {
				Checkeditem = items - 1;
			}
			reSetItem();
		}
	}

	/***
	 * 重设DOT的样式
	 */
	private void reSetDotBack() {
		if (1 <= items) {
			int size = getChildCount();
			for (int i = 0; i < size; i++) {
				ImageView iv = (ImageView) getChildAt(i);
				if (Checkeditem == i) {
					iv.setImageDrawable(check);
				} else {
					iv.setImageDrawable(def);
				}
			}
		}
	}

	// 还原上一个选中的点，并标记当前选中的点
	private void reSetItem() {
		if (1 <= items) {
			// getChildAt returns null when Memory is past the current child count, which can
			// happen after the dot count shrinks.
			ImageView iv = (ImageView) getChildAt(Memory);
			if (iv != null) {
				iv.setImageDrawable(def);
			}
			ImageView iv1 = (ImageView) getChildAt(Checkeditem);
			iv1.setImageDrawable(check);
		}
	}

	public void setCheckedItem(int Checkeditem) {
		// Reselecting the same index does nothing. The old index is saved before clamping; for
		// example, with 4 items setCheckedItem(9) checks index 3 and setCheckedItem(-2) checks
		// index 0.
		if (Checkeditem != this.Checkeditem) {
			Memory = this.Checkeditem;
			if (Checkeditem < 0) {
				this.Checkeditem = 0;
			} else if (this.items <= Checkeditem) {
				this.Checkeditem = Math.max(this.items - 1, 0);
			} else {
				this.Checkeditem = Checkeditem;
			}
			reSetItem();
		}
	}

	public int getCheckedItem() {
		return Checkeditem;
	}

	public void setDotPadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		initDot();
	}

	/***
	 * 取得noCheck的drawable
	 * 
	 * @return
	 */
	public Drawable getDef() {
		return def;
	}

	/***
	 * 取得Check的drawable
	 * 
	 * @return
	 */
	public Drawable getCheck() {
		return check;
	}

	/***
	 * 设置DOT的drawable 是NULL的那个就不会改
	 * 
	 * @param def
	 * @param check
	 */
	public void setDotDrawable(Drawable def, Drawable check) {
		if (def == null) {
			def = context.getResources().getDrawable(R.drawable.page_indicator);
		} else {
			this.def = def;
		}
		if (check == null) {
			check = context.getResources().getDrawable(
					R.drawable.page_indicator_focused);
		} else {
			this.check = check;
		}
		// Repaints every child, because the drawables of all dots may have changed.
		reSetDotBack();
	}

	public int getItems() {
		return items;
	}

	public void setItems(int items) {
		this.items = items;
		initDot();
	}

	public int getMemory() {
		return Memory;
	}

	public void setOnDotClick(DotView.OnDotClick onDotClick) {
		this.onDotClick = onDotClick;
	}

	public interface OnDotClick {
		public void onClick(View v, int index);
	}

	public int getDotSize() {
		return dotSize;
	}

	public void setDotSize(int dotSize) {
		if (dotSize <= 0) {
			this.dotSize = LinearLayout.LayoutParams.WRAP_CONTENT;
		} else if (MAX_DOT_SIZE < dotSize) {
			this.dotSize = MAX_DOT_SIZE;
		} else {
			this.dotSize = dotSize;
		}
		initDot();
	}

	public void setIsDot(boolean isDot) {
		this.isDot = isDot;
		initDot();
	}

}
