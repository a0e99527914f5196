/*
 * Scrolling picker that shows visibleItems rows from a WheelViewAdapter and makes the row under
 * the center band the current item. Touch drags and flings feed pixel deltas into doScroll.
 * doScroll adds them to scrollingOffset and moves currentItem each time a whole row has passed,
 * notifying listeners. Fling and justify animations run through a Scroller that animationHandler
 * polls every 10 ms. A fling ends by calling justify, which animates the leftover offset back to
 * zero, and onDraw rebuilds the rows around currentItem into an off-window LinearLayout and draws
 * it shifted by the offset.
 */
package com.belterix.friend.view.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.belterix.friend.view.wheel.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动或甩动选择一项，停下时对齐到中间一项
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int PADDING = 10;
	private static final int SCROLLING_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;
	private static final int FRAME_DELAY = 10;
	private static final int[] SHADOWS_COLORS = new int[] { 0xEEFFFFFF, 0x00FFFFFF };

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	// 正数表示内容向下移动（露出前面的项）
	private int scrollingOffset;
	/**
	 * Set once a drag passes the touch slop or a fling starts, and cleared only by
	 * finishScrolling, so later moves in the same gesture scroll without checking the slop again.
	 */
	private boolean isScrollingPerformed;

	// 当前画出的各项，不挂在窗口上
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of itemsLayout's first child, which can be negative; onDraw uses it to find
	 * where currentItem sits inside the layout.
	 */
	private int firstItem;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller Y already applied. Each animation step scrolls by the difference, so this is reset
	 * to 0 whenever a new fling or justify starts from 0.
	 */
	private int lastScrollY;
	/**
	 * Y already consumed by drags; downY is used only to test the touch slop.
	 */
	private float lastTouchedY;
	private float downY;
	private int touchSlop;

	private Paint centerPaint;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The range is unbounded, so the fling is not clipped here. A positive velocityY
				// gives positive deltas, which reveal earlier items.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				animationHandler.sendEmptyMessage(MESSAGE_SCROLL);
				return true;
			}
		});
		centerPaint = new Paint();
		centerPaint.setColor(0x333399FF);
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
	}

	// 滚动动画：每一步取Scroller的位置滚动，滚完后对齐
	private Handler animationHandler = new Handler() {
		public void handleMessage(Message msg) {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// The Scroller reports absolute positions, so only the change since the last frame is
			// passed to doScroll.
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// Being within one pixel of the target counts as done, so the last frame does not keep
			// rescheduling.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			// The same message type is reposted. A finished fling (MESSAGE_SCROLL) then chains
			// into justify, and a finished justify ends scrolling.
			if (!scroller.isFinished()) {
				animationHandler.sendEmptyMessageDelayed(msg.what, FRAME_DELAY);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				finishScrolling();
			}
		}
	};

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The current index is kept only if the new adapter still has it. The cached row height
		// and offset are cleared so the next measure reads them from the new views.
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			currentItem = 0;
		}
		itemHeight = 0;
		scrollingOffset = 0;
		itemsLayout.removeAllViews();
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		// Out-of-range indices and a missing adapter are ignored. A change zeroes scrollingOffset,
		// which is why doScroll saves its offset before calling this.
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	private void finishScrolling() {
		isScrollingPerformed = false;
		invalidate();
	}

	/**
	 * The first measured row height is cached until setViewAdapter clears it. Before any row is
	 * measured, the view height divided by visibleItems is used, never below 1, so doScroll never
	 * divides by zero.
	 */
	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
			return itemHeight;
		}
		return Math.max(1, getHeight() / visibleItems);
	}

	/**
	 * 重建要画的各项：当前项上下各半屏，再加上滚动偏移所跨的项；超出数据范围的位置放空项
	 */
	private void buildItems(int widthSpec) {
		// Old rows are handed back to the adapter in order as convertViews, so they are reused
		// instead of built again.
		List<View> recycle = new LinkedList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			recycle.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Extra rows beyond half the visible count that are needed to cover the offset. Example:
		// visibleItems 5, currentItem 10, offset 50, itemHeight 40 gives extra 2 and rows 6 to 14.
		// Indices outside 0..count-1 get empty rows, so the ends can be pulled past.
		int extra = itemHeight == 0 ? 1 : Math.abs(scrollingOffset) / itemHeight + 1;
		firstItem = currentItem - visibleItems / 2 - extra;
		int lastItem = currentItem + visibleItems / 2 + extra;
		int count = viewAdapter.getItemsCount();
		for (int i = firstItem; i <= lastItem; i++) {
			View convertView = recycle.isEmpty() ? null : recycle.remove(0);
			View view;
			if (i >= 0 && i < count) {
				view = viewAdapter.getItem(i, convertView, itemsLayout);
			} else {
				view = viewAdapter.getEmptyItem(convertView, itemsLayout);
			}
			itemsLayout.addView(view);
		}
		// An unspecified height lets the column take its natural height, the sum of its rows.
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The first pass, with unspecified width, finds the natural row width. The second pass
		// fixes the rows to the final width minus padding, so the row height read next matches
		// what onDraw lays out.
		buildItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = Math.max(itemsLayout.getMeasuredWidth() + 2 * PADDING, getSuggestedMinimumWidth());
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - 2 * PADDING), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		// The preferred height is exactly visibleItems rows.
		int height = Math.max(getItemHeight() * visibleItems, getSuggestedMinimumHeight());
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			int width = Math.max(0, getWidth() - 2 * PADDING);
			// Rows are rebuilt on every frame because doScroll changes both currentItem and the
			// offset.
			buildItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
			itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
			int h = getItemHeight();

			// 当前项画在正中，再按滚动偏移移动
			int top = (currentItem - firstItem) * h + (h - getHeight()) / 2;
			canvas.save();
			// top puts the center of currentItem's row at the view center. Example: h 40, view
			// height 200, layout row 3 gives top = 120 + (40 - 200) / 2 = 40, so that row's
			// 120..160 lands at 80..120.
			canvas.translate(PADDING, -top + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();

			int center = getHeight() / 2;
			// A translucent band marks the selected row and is drawn over the rows. The
			// white-to-transparent shadows then cover one and a half rows at each edge.
			canvas.drawRect(0, center - h / 2, getWidth(), center + h / 2, centerPaint);

			topShadow.setBounds(0, 0, getWidth(), h * 3 / 2);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, getHeight() - h * 3 / 2, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no usable adapter every event is still consumed.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or justify animation and drops its pending frames, so
			// the finger takes over at the current offset.
			scroller.forceFinished(true);
			animationHandler.removeMessages(MESSAGE_SCROLL);
			animationHandler.removeMessages(MESSAGE_JUSTIFY);
			lastTouchedY = downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (isScrollingPerformed || Math.abs(event.getY() - downY) > touchSlop) {
				startScrolling();
				// Only whole pixels are applied, and lastTouchedY advances by the same amount so
				// the fraction is kept. Example: moving from 100.0 to 103.7 scrolls 3 and leaves
				// 0.7 for the next move. The first move past the slop applies the whole distance
				// from downY.
				int delta = (int) (event.getY() - lastTouchedY);
				if (delta != 0) {
					lastTouchedY += delta;
					doScroll(delta);
				}
			}
			break;
		}
		// Read as (not handled and up) or cancel. An up that the detector reports as handled, such
		// as a fling, leaves justifying to the animation; other ups and every cancel justify at
		// once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			justify();
		}
		return true;
	}

	/**
	 * 滚动delta像素，整项滚过时换当前项；到两端时不再换项
	 */
	private void doScroll(int delta) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		int h = getItemHeight();
		// count is the number of whole rows passed (the division truncates toward zero), and pos
		// is the index that leads to. A remainder over half a row moves pos one more step toward
		// the row now under the center.
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();

		// Example: h 40, currentItem 5, offset 0, delta 70 gives count 1 and pos 4. The remainder
		// 30 exceeds 20, so pos becomes 3 and count 2, and the offset left is 70 - 80 = -10.
		int fixPos = scrollingOffset % h;
		if (Math.abs(fixPos) <= h / 2) {
			fixPos = 0;
		}
		// At either end pos is clamped and count covers only rows that exist, so the rest stays in
		// scrollingOffset as overscroll.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemCount) {
			count = currentItem - itemCount + 1;
			pos = itemCount - 1;
		} else if (pos > 0 && fixPos > 0) {
			pos--;
			count++;
		} else if (pos < itemCount - 1 && fixPos < 0) {
			pos++;
			count--;
		}

		// Saved because setCurrentItem resets scrollingOffset to 0.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * h;
		// 两端拉过头时最多拉出一屏
		if (getHeight() > 0 && Math.abs(scrollingOffset) > getHeight()) {
			scrollingOffset = scrollingOffset > 0 ? getHeight() : -getHeight();
		}
	}

	/** 滚回到当前项正中 */
	private void justify() {
		if (viewAdapter == null) {
			return;
		}
		lastScrollY = 0;
		// An offset of a pixel or less is dropped at once. Otherwise the justify animation sends
		// deltas that add up to -scrollingOffset over 400 ms, starting from the lastScrollY of 0
		// set above.
		if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLLING_DURATION);
			animationHandler.sendEmptyMessage(MESSAGE_JUSTIFY);
		} else {
			scrollingOffset = 0;
			finishScrolling();
		}
	}
}
