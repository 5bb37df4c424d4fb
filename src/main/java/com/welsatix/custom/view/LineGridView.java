/*
 * Draws lines around every cell of a GridView in one stroke colour and makes the grid measure to
 * its full content height. dispatchDraw first lets the children draw, then paints right and bottom
 * edges for every cell, top edges for the first row and left edges for the first column. It then
 * outlines the empty slots of a partly filled last row. Each constructor sets spacing to zero so
 * that edges of neighbouring cells meet as single lines.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.welsatix.commercial.street.R;

public class LineGridView extends GridView {

	private Paint localPaint;

	public LineGridView(Context context) {
		super(context);
		setVerticalSpacing(0);
		setHorizontalSpacing(0);
		initPaint();
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalSpacing(0);
		setHorizontalSpacing(0);
		initPaint();
	}

	public LineGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setVerticalSpacing(0);
		setHorizontalSpacing(0);
		initPaint();
	}

	private void initPaint() {
		this.localPaint = new Paint();
		this.localPaint.setStyle(Paint.Style.STROKE);
		this.localPaint.setColor(getContext().getResources().getColor(
				R.color.cE2E2E2));
		this.localPaint.setStrokeWidth(1.0F);
	}

	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int childCount = getChildCount();
		int num = getNumColumns();
		for (int i = 0; i < childCount; i++) {
			View cellView = getChildAt(i);
			int l = cellView.getLeft();
			int r = cellView.getRight();
			int t = cellView.getTop();
			int b = cellView.getBottom();
			// The last column's right edge is pulled in 1 pixel, and the first column's left edge
			// is pushed 1 pixel right, so the lines stay inside the view.
			if (i % num == num - 1) {
				canvas
						.drawLine(r - 1, t, r - 1, b, this.localPaint);
			} else {
				canvas.drawLine(r, t, r, b, this.localPaint);
			}

			canvas.drawLine(l, t + cellView.getHeight() - 1, r, t
					+ cellView.getHeight() - 1, this.localPaint);
			if (i <= num - 1)
				canvas.drawLine(l, t, r, t, this.localPaint);
			if(i%num==0)
				canvas.drawLine(l+1, t, l+1, b, this.localPaint);				
		}
		// 最后一行未填满时，为空白格补画边线
		if (childCount % num != 0) {
			// Number of empty slots in the last row; for example, 3 columns and 7 children give 2
			// slots, each drawn one cell width further right of the last cell.
			int c = num - (childCount % num);
			View lastView = getChildAt(childCount-1);
			for (int j = 0; j < c; j++) {
				int r = lastView.getRight() + lastView.getWidth() * (j + 1);
				int l = lastView.getLeft() + lastView.getWidth() * (j + 1);
				int t = lastView.getTop();
				int b = lastView.getBottom();
				if ((j + 1) >= c) {
					canvas.drawLine(r - 1, t, r - 1, b, this.localPaint);
				} else {
					canvas.drawLine(r, t, r, b, this.localPaint);
				}
				canvas.drawLine(l, t + lastView.getHeight() - 1, r, t
						+ lastView.getHeight() - 1, this.localPaint);
			}
		}
	}

	// 按内容全部展开高度
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is ignored and replaced by this fixed spec, so the grid
		// measures all of its rows instead of being limited by its container.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(536870911,
				-2147483648);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
