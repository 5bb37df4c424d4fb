/*
 * Draws a vertical picker wheel and turns touches into item changes. The state is split between
 * currentItem, the index drawn in the centre band, and scrollingOffset, the pixel shift of all
 * rows. doScroll is the single path that adds to the offset, and it swaps currentItem each time
 * the offset passes a full row, so drags, flings, taps and snaps all pass through it. Animations
 * run on a Scroller, advanced by the scrollStep Runnable every FRAME_DELAY ms. When a fling or tap
 * scroll ends, justify snaps to the nearest row, and moveTo tells listeners of every item change,
 * including changes made during a drag.
 */
package com.welsatix.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 显示 visibleItems 行, 中间一行为当前项(高亮, 右上角可带单位文字如"年")
 * 
 * 上下拖动或快速滑动切换当前项, 点击上下的行移动一项; 当前项改变时通知 OnWheelChangedListener
 */
public class WheelView extends View {

	/** 滚轮的数据 */
	public interface WheelAdapter {
		int getItemsCount();

		String getItem(int index);

		Object getItemObject(int index);

		/** 最长字数(可为-1表示不限) */
		int getMaximumLength();
	}

	/** 当前项改变 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 计算宽度时最多测量的项数 */
	private static final int MAX_MEASURE_ITEMS = 200;
	private static final int SNAP_DURATION = 200;
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	/**
	 * Text size in pixels, converted from 18sp in init; it also sets the row height through
	 * getItemHeight.
	 */
	private int TEXT_SIZE;
	private String rightTopDescript = null;
	/**
	 * moveTo notifies listeners from a copy of this list, so a listener may add listeners while it
	 * is being called.
	 */
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private TextPaint itemPaint;
	private TextPaint currentPaint;
	private TextPaint descPaint;
	private Paint linePaint;
	/**
	 * 8dp in pixels, placed above and below each row's text and used as a side margin.
	 */
	private int padding;

	/** 拖动偏移(像素), 正数表示内容向下移动 */
	private int scrollingOffset = 0;
	private float lastTouchY;
	private float downY;
	private boolean isDragging = false;
	private VelocityTracker velocityTracker = null;
	private Scroller scroller;
	/**
	 * The Scroller y value already passed to doScroll; each frame applies only the difference. It
	 * is reset to 0 whenever a new scroll starts at y 0.
	 */
	private int lastScrollY = 0;
	/**
	 * True while the Scroller runs a snap from justify. It stops scrollStep from justifying again
	 * and stops doScroll from cutting the snap short at an edge.
	 */
	private boolean isJustifying = false;
	private int touchSlop;
	private int minFlingVelocity;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// With both density and scaledDensity at 2, text is 36 px and padding is 16 px, so each
		// row is 36 + 2*16 = 68 px tall.
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xff999999);
		currentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(0xff47b5da);
		currentPaint.setFakeBoldText(true);
		descPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		descPaint.setColor(0xff47b5da);
		linePaint = new Paint();
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(2);
		updateTextSize();
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
	}

	private void updateTextSize() {
		itemPaint.setTextSize(TEXT_SIZE);
		currentPaint.setTextSize(TEXT_SIZE);
		descPaint.setTextSize(TEXT_SIZE * 0.6f);
	}

	/** 设置数据; 当前项超出新数据时退到最后一项(不通知) */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getCount();
		// For example, current item 7 with a new 5-item adapter falls back to 4. Listeners are not
		// told, because moveTo is bypassed.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// Drops any offset left over from the old data.
		stopScrolling();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count > 0 ? count : DEF_VISIBLE_ITEMS;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** 文字大小(像素) */
	public void setTEXT_SIZE(int size) {
		if (size > 0) {
			TEXT_SIZE = size;
			updateTextSize();
			requestLayout();
			invalidate();
		}
	}

	/** 当前项右上角的说明文字(如"年"), null 不显示 */
	public void setRightTopDescript(String descript) {
		rightTopDescript = descript;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项; 超出范围时循环滚轮取模, 否则忽略. 值改变时通知监听器
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// The double modulo keeps negative indexes in range: -1 with 12 items gives ((-1 % 12)
			// + 12) % 12 = 11.
			index = ((index % count) + count) % count;
		}
		// 监听器里对同一滚轮设置相同的值(拖动中)时不打断滚动
		if (index == currentItem || index < 0 || index >= count) {
			return;
		}
		// Resets the drag offset so the new item lands exactly in the centre band.
		stopScrolling();
		moveTo(index);
	}

	private int getCount() {
		return adapter != null ? adapter.getItemsCount() : 0;
	}

	/** 切换当前项(不改拖动偏移), 返回是否改变 */
	private boolean moveTo(int index) {
		int count = getCount();
		if (count == 0) {
			return false;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return false;
			}
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return false;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		// Iterates over a copy, so a listener that adds listeners does not break the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
		return true;
	}

	private int getItemHeight() {
		return TEXT_SIZE + padding * 2;
	}

	/** 第 index 项的文字, 循环时取模, 越界为 null */
	private String getItemText(int index) {
		int count = getCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			float textWidth = 0;
			// Finds the widest of the first MAX_MEASURE_ITEMS texts in the bold current paint;
			// later items wider than that are cut with an ellipsis in onDraw.
			int count = Math.min(getCount(), MAX_MEASURE_ITEMS);
			for (int i = 0; i < count; i++) {
				String text = adapter.getItem(i);
				if (text != null) {
					textWidth = Math.max(textWidth, currentPaint.measureText(text));
				}
			}
			// Adds padding twice on each side and reserves the description width on both sides so
			// the text stays centred. For example, 100 px of text with 16 px padding and no
			// description gives 100 + 64 = 164 px.
			width = (int) Math.ceil(textWidth) + padding * 4 + (int) Math.ceil(descWidth()) * 2;
			width = Math.max(width, getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// For example, 5 visible rows of 68 px give 340 px.
			height = Math.max(getItemHeight() * visibleItems, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	private float descWidth() {
		// Null or empty gives 0; otherwise the description's width plus half the padding as a gap.
		return TextUtils.isEmpty(rightTopDescript) ? 0 : descPaint.measureText(rightTopDescript) + padding / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int centerX = getWidth() / 2;
		// The room left for item text after padding and the description width on both sides; it is
		// never negative.
		float textWidth = Math.max(0, getWidth() - padding * 2 - descWidth() * 2);

		// 当前项所在的横条
		int top = centerY - itemHeight / 2;
		int bottom = top + itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);

		if (getCount() == 0) {
			return;
		}
		// Draws one extra row on each side so rows sliding in during a drag are visible; with 5
		// visible items, rows -3 to 3 are drawn.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// Every row moves with scrollingOffset, so the centre row drifts out of the band
			// mid-drag.
			int y = centerY + i * itemHeight + scrollingOffset;
			TextPaint paint = i == 0 ? currentPaint : itemPaint;
			if (i != 0) {
				// 离中间越远越淡
				int alpha = Math.max(60, 255 - Math.abs(y - centerY) * 200 / Math.max(1, centerY));
				paint.setAlpha(alpha);
			}
			CharSequence shown = TextUtils.ellipsize(text, paint, textWidth, TextUtils.TruncateAt.END);
			// Ascent is negative, so this places the text's vertical middle on y.
			float baseline = y - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(shown, 0, shown.length(), centerX, baseline, paint);
			if (i == 0 && !TextUtils.isEmpty(rightTopDescript)) {
				// Placed a quarter padding to the right of the shown text's right edge, with its
				// top aligned to the top of the current text.
				float x = centerX + Math.min(textWidth, paint.measureText(shown, 0, shown.length())) / 2 + padding / 4;
				canvas.drawText(rightTopDescript, x, y - TEXT_SIZE / 2f - descPaint.ascent(), descPaint);
			}
		}
		// Undoes the per-row alpha so the next frame starts at full opacity.
		itemPaint.setAlpha(255);
		itemPaint.setColor(0xff999999);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty.
		if (!isEnabled() || getCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastTouchY = event.getY();
			downY = lastTouchY;
			isDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement counts as a drag only past the touch slop; smaller moves end as a tap.
			if (!isDragging && Math.abs(event.getY() - downY) > touchSlop) {
				isDragging = true;
			}
			if (isDragging) {
				doScroll((int) (event.getY() - lastTouchY));
				lastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				// Velocity in pixels per second.
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					fling((int) velocity);
				} else {
					justify();
				}
			} else {
				// 点击上面或下面的行: 移动一项
				int itemHeight = getItemHeight();
				// A tap above the centre band scrolls down one row to the previous item, and a tap
				// below it scrolls to the next item. A tap within half a row of the centre does
				// nothing.
				int distance = (int) event.getY() - getHeight() / 2;
				if (distance < -itemHeight / 2) {
					scrollBy(itemHeight);
				} else if (distance > itemHeight / 2) {
					scrollBy(-itemHeight);
				}
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleTracker();
			// A cancelled gesture snaps back to the nearest row.
			justify();
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		isDragging = false;
	}

	/**
	 * 按像素拖动: 偏移超过一行时切换当前项. 非循环滚轮到头时偏移最多半行
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Each full row of downward offset moves to the previous item and takes one row off the
		// offset; with 68 px rows, an offset of 150 moves up two items and leaves 14.
		while (scrollingOffset >= itemHeight) {
			if (!moveTo(currentItem - 1)) {
				// moveTo fails at the ends of a non-cyclic wheel, and the clamp below then limits
				// the offset.
				break;
			}
			scrollingOffset -= itemHeight;
		}
		while (scrollingOffset <= -itemHeight) {
			if (!moveTo(currentItem + 1)) {
				break;
			}
			scrollingOffset += itemHeight;
		}
		boolean atEdge = false;
		// A cyclic wheel with fewer than two items is clamped as well, since it has nowhere to
		// move.
		if (!isCyclic || getCount() < 2) {
			if (currentItem == 0 && scrollingOffset > itemHeight / 2) {
				scrollingOffset = itemHeight / 2;
				atEdge = true;
			}
			if (currentItem == getCount() - 1 && scrollingOffset < -itemHeight / 2) {
				scrollingOffset = -itemHeight / 2;
				atEdge = true;
			}
		}
		// Hitting an edge stops a fling but not a snap from justify, which must finish its way
		// back.
		if (atEdge && !scroller.isFinished() && !isJustifying) {
			scroller.forceFinished(true);
		}
		invalidate();
	}

	private boolean canMove(int step) {
		if (isCyclic) {
			return getCount() > 1;
		}
		return currentItem + step >= 0 && currentItem + step < getCount();
	}

	/** 停止后对齐到最近的一项 */
	private void justify() {
		int itemHeight = getItemHeight();
		int offset = scrollingOffset;
		int delta;
		// Past half a row, it snaps on to the neighbouring row if there is one, otherwise back to
		// 0. For example, an offset of 40 with 68 px rows animates 28 px more, and doScroll turns
		// that into the previous item at offset 0.
		if (offset > itemHeight / 2 && canMove(-1)) {
			delta = itemHeight - offset;
		} else if (offset < -itemHeight / 2 && canMove(1)) {
			delta = -itemHeight - offset;
		} else {
			delta = -offset;
		}
		if (delta == 0) {
			isJustifying = false;
			return;
		}
		isJustifying = true;
		startScroller(delta, SNAP_DURATION);
	}

	private void scrollBy(int distance) {
		isJustifying = false;
		startScroller(distance, SNAP_DURATION);
	}

	private void fling(int velocity) {
		isJustifying = false;
		lastScrollY = 0;
		// The y limits are ±Integer.MAX_VALUE/2, so the fling only slows down by itself, and the
		// item edges are enforced by doScroll.
		scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		removeCallbacks(scrollStep);
		postDelayed(scrollStep, FRAME_DELAY);
	}

	private void startScroller(int distance, int duration) {
		lastScrollY = 0;
		// Cuts any running animation before the new one starts from y 0, which matches the reset
		// lastScrollY.
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, distance, duration);
		removeCallbacks(scrollStep);
		postDelayed(scrollStep, FRAME_DELAY);
	}

	private void stopScrolling() {
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		isJustifying = false;
		// Zeroing the offset here is why setAdapter and setCurrentItem leave an item exactly
		// centred.
		scrollingOffset = 0;
	}

	/** 按帧推进滚动动画 */
	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// Advances the Scroller to the current time; more is false once it has finished.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (isJustifying) {
				isJustifying = false;
				if (scrollingOffset != 0 && Math.abs(scrollingOffset) < 2) {
					scrollingOffset = 0;
					invalidate();
				}
			} else {
				// A finished fling or tap scroll is followed by a snap to the nearest row.
				justify();
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// Stops posting animation frames once the view leaves the window.
		removeCallbacks(scrollStep);
		super.onDetachedFromWindow();
	}
}
