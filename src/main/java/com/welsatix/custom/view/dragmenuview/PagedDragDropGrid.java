package com.welsatix.custom.view.dragmenuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows one page of the adapter's items as a grid of columnCount() x rowCount() cells. A long
 * press on an item (the adapter's views call onLongClick) starts a drag; the item follows the
 * finger and on release it is swapped with the item under the finger, moved to the previous or
 * next page when dropped on the left or right edge, or deleted when dropped on the remove zone.
 * A horizontal swipe (no drag) turns the page.
 */
public class PagedDragDropGrid extends ViewGroup implements View.OnLongClickListener {

	private PagedDragDropGridAdapter adapter = null;
	private int currentPage = 0;
	private int cellWidth = 0;
	private int cellHeight = 0;

	// Index of the dragged child on the current page, -1 when nothing is dragged.
	private int draggedIndex = -1;
	private float downX, downY, lastX, lastY;
	private boolean swiping = false;
	private int touchSlop;
	private Paint dropZonePaint = new Paint();

	public PagedDragDropGrid(Context context) {
		super(context);
		init();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		dropZonePaint.setColor(0x55FF0000);
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		currentPage = 0;
		notifyDataSetChanged();
	}

	public void setCurrentPage(int page) {
		if (adapter == null || page < 0 || page >= adapter.pageCount() || page == currentPage) {
			return;
		}
		currentPage = page;
		notifyDataSetChanged();
	}

	/** Rebuilds the item views of the current page from the adapter. */
	public void notifyDataSetChanged() {
		draggedIndex = -1;
		removeAllViews();
		if (adapter == null) {
			return;
		}
		if (currentPage >= adapter.pageCount()) {
			currentPage = Math.max(0, adapter.pageCount() - 1);
		}
		if (adapter.pageCount() > 0) {
			int count = adapter.itemCountInPage(currentPage);
			for (int i = 0; i < count; i++) {
				addView(adapter.view(currentPage, i));
			}
		}
		requestLayout();
		invalidate();
	}

	/** Starts dragging v (a child of this grid) unless it is one of the fixed items. */
	@Override
	public boolean onLongClick(View v) {
		if (adapter == null) {
			return false;
		}
		int index = indexOfChild(v);
		if (index < 0 || index < adapter.cannotMoveDelete()) {
			return false;
		}
		draggedIndex = index;
		lastX = downX;
		lastY = downY;
		v.setAlpha(0.7f);
		v.setScaleX(1.1f);
		v.setScaleY(1.1f);
		invalidate();
		return true;
	}

	public boolean isDragging() {
		return draggedIndex >= 0;
	}

	private int columns() {
		return adapter != null ? Math.max(1, adapter.columnCount()) : 1;
	}

	private int rows() {
		if (adapter == null) {
			return 1;
		}
		int cols = columns();
		int needed = (getChildCount() + cols - 1) / cols;
		return Math.max(1, Math.max(adapter.rowCount(), needed));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cols = columns();
		int rows = rows();
		cellWidth = width / cols;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.EXACTLY) {
			cellHeight = height / rows;
		} else {
			cellHeight = 0;
			int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
			}
			height = cellHeight * rows;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns();
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % cols) * cellWidth;
			int top = (i / cols) * cellHeight;
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
	}

	// The dragged item is drawn last, so it stays above the others.
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (draggedIndex < 0 || draggedIndex >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return draggedIndex;
		}
		return i >= draggedIndex ? i + 1 : i;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDragging() && adapter.showRemoveDropZone()) {
			int zone = cellHeight / 2;
			if (adapter.deleteDropZoneLocation() == PagedDragDropGridAdapter.TOP) {
				canvas.drawRect(0, 0, getWidth(), zone, dropZonePaint);
			} else {
				canvas.drawRect(0, getHeight() - zone, getWidth(), getHeight(), dropZonePaint);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Without a drag, a clear horizontal move turns into a page swipe when there are pages.
			if (!isDragging() && adapter != null && adapter.pageCount() > 1
					&& Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				swiping = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// An intercepted release is not passed on to onTouchEvent, so the drag ends here.
			if (isDragging()) {
				drop(ev.getX(), ev.getY());
				return true;
			}
			break;
		}
		return isDragging() || swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		if (isDragging()) {
			View v = getChildAt(draggedIndex);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				v.setTranslationX(v.getTranslationX() + x - lastX);
				v.setTranslationY(v.getTranslationY() + y - lastY);
				lastX = x;
				lastY = y;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				drop(x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
				notifyDataSetChanged();
				break;
			}
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (adapter != null && Math.abs(x - downX) > getWidth() / 4) {
				setCurrentPage(x < downX ? currentPage + 1 : currentPage - 1);
			}
			swiping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			break;
		}
		return true;
	}

	/** Ends the drag of the item at draggedIndex with the finger at (x, y) and applies the move. */
	private void drop(float x, float y) {
		int from = draggedIndex;
		int page = currentPage;
		int newPage = page;
		draggedIndex = -1;
		int zone = cellHeight / 2;
		boolean inRemoveZone = adapter.deleteDropZoneLocation() == PagedDragDropGridAdapter.TOP
				? y < zone : y > getHeight() - zone;
		int edge = cellWidth / 4;
		if (adapter.showRemoveDropZone() && inRemoveZone) {
			adapter.deleteItem(page, from);
		} else if (x < edge && page > 0) {
			adapter.moveItemToPreviousPage(page, from);
			newPage = page - 1;
		} else if (x > getWidth() - edge && page < adapter.pageCount() - 1) {
			adapter.moveItemToNextPage(page, from);
			newPage = page + 1;
		} else {
			int target = indexAt(x, y);
			if (target >= 0 && target != from && target >= adapter.cannotMoveDelete()) {
				adapter.swapItems(page, from, target);
			}
		}
		adapter.printLayout();
		currentPage = Math.min(newPage, Math.max(0, adapter.pageCount() - 1));
		notifyDataSetChanged();
	}

	/** Index of the item whose cell holds (x, y), or -1. */
	private int indexAt(float x, float y) {
		if (cellWidth <= 0 || cellHeight <= 0 || x < 0 || y < 0) {
			return -1;
		}
		int col = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		if (col >= columns()) {
			return -1;
		}
		int index = row * columns() + col;
		return index < getChildCount() ? index : -1;
	}
}
