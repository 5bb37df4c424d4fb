/*
 * Draws a text label on top of a horizontal progress bar, showing the count with a prefix and
 * suffix, or a zero hint when the percentage is zero. setProgress rebuilds the Paint, and onDraw
 * uses it to place the text. The label sits at the inner end of the filled part when it fits, and
 * otherwise after the left padding in another colour.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.welsatix.commercial.street.R;

public class TextProgressBar extends ProgressBar {
	
	private String textStart = "有效人数:";
	private String textEnd = "人";
	
	private String textZero = "无";
	
	private String showText = null;
	private int colorZero;
	private int colorInside;
	private int colorOutside;
	private Paint paint;

	public TextProgressBar(Context context) {
		super(context);
		initColors(context);
	}
	
	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors(context);
	}
	
	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColors(context);
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		// onDraw reads paint, which is only assigned here, so setProgress must have run before the
		// first draw.
		initPaint();
		super.setProgress(progress);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int p = 0;

		if (getMax() != 0) {
			// Integer division means a small share rounds down to zero. Progress 1 of 200 gives p
			// 0 and shows the zero hint.
			p = (getProgress() * 100) / getMax(); // 算出占的百分比
		}
		int l = getPaddingLeft();
		int x = l + 3;
		// Each character is taken as 90% of the text size wide. For size 17 that gives 15.
		int twh = (int) (paint.getTextSize() * 0.9);
		// Puts the baseline near the vertical centre. For height 40 with no padding, y is (40 +
		// 15) / 2 = 27.
		int y = (getHeight() + twh - getPaddingBottom() + getPaddingTop()) / 2;

		if(p == 0) {
			showText = textZero;
			paint.setColor(colorZero);
		} else {
			int w = getWidth() - l - getPaddingRight();
			int pw = (int) (w * (p / 100f)) + l;

			showText = textStart + getProgress() + textEnd;
			// The label is right-aligned inside the filled part only if its estimated width fits.
			// For width 200, progress 90 of 100 and an 8-character label, 120 fits in 180, so x is
			// 60. At progress 40 it does not fit in 80, so x stays 3.
			if (showText.length() * twh <= pw - l) {
				paint.setColor(colorInside);
				x = pw - (showText.length() * twh);
			} else {
				paint.setColor(colorOutside);
			}
		}

		if (showText != null && !showText.equals("")) {
			canvas.drawText(showText, x, y, paint);
		}
	}

	private void initPaint() {
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);// 抗锯齿
		paint.setTextSize(17);
	}
	
	/** 初始化颜色* */
	private void initColors(Context context) {
		colorZero = context.getResources().getColor(R.color.c47B5DA);
		colorInside = context.getResources().getColor(com.android.utils.R.color.white);
		colorOutside = context.getResources().getColor(R.color.c666666);
	}
	
	/**
	 * Takes effect on the next draw, since the label is rebuilt from these fields in onDraw.
	 */
	public void setHintText(String str, String end) {
		this.textStart = str;
		this.textEnd = end;
	}
	
	public void setZeroHint(String str) {
		this.textZero = str;
	}
	
}
