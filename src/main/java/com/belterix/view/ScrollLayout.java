/*
 * A horizontal pager ViewGroup: every child is measured to the container's full size and laid out
 * side by side, one width apart, and the view scrolls between them. onInterceptTouchEvent claims a
 * gesture once it moves past the touch slop or if it starts during an animation. onTouchEvent then
 * follows the finger within bounds and, on release, picks a target screen from the fling speed or
 * from the nearest half. snapToScreen animates there with the Scroller, which computeScroll steps
 * frame by frame. curScreen is the index all of these share, and both listeners are told when it
 * changes.
 */
package com.belterix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏容器：每个子视图占一屏，左右滑动后对齐到整屏（表情面板翻页）
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScreenChangeListener {
		public void onScreenChange(int currentIndex);
	}

	/**
	 * Called right after OnScreenChangeListener with the same index, whenever snapToScreen changes
	 * curScreen.
	 */
	public interface OnScreenChangeListenerDataLoad {
		public void onScreenChange(int currentIndex);
	}

	/**
	 * Fling speed in pixels per second above which a release moves one screen in the swipe
	 * direction, wherever the page stands.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Index of the screen shown or being snapped to, kept within 0..childCount-1 by the methods
	 * that set it.
	 */
	private int curScreen = 0;
	private int touchSlop;
	/**
	 * Last finger X, used to compute the scroll delta of each move.
	 */
	private float lastX;
	/**
	 * X at ACTION_DOWN, the reference point for the touch-slop test.
	 */
	private float downX;
	private boolean dragging = false;
	private OnScreenChangeListener onScreenChangeListener;
	private OnScreenChangeListenerDataLoad onScreenChangeListenerDataLoad;

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		onScreenChangeListener = listener;
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		onScreenChangeListenerDataLoad = listener;
	}

	public int getCurScreen() {
		return curScreen;
	}

	public int getCurrentScreenIndex() {
		return curScreen;
	}

	/** 直接切到某一屏，不带动画 */
	public void setCurrentScreenIndex(int index) {
		// Clamps to 0..childCount-1; with no children the upper bound is 0, so the index becomes
		// 0. No listener is called here.
		curScreen = Math.max(0, Math.min(index, Math.max(getChildCount() - 1, 0)));
		// Stops any running snap so computeScroll does not move the view away again.
		scroller.forceFinished(true);
		scrollTo(curScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets exactly the container's measured size, which is what makes one child
		// fill one screen.
		int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans [i*width, (i+1)*width), so screen n shows at scrollX = n*width; e.g.
			// width 480 puts screen 2 at 960.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Re-aligns only when no snap is running, so a layout pass during an animation does not
		// make it jump.
		if (scroller.isFinished()) {
			scrollTo(curScreen * width, 0);
		}
	}

	/** 滑到某一屏并通知监听 */
	public void snapToScreen(int whichScreen) {
		// Clamped to valid screens, e.g. 5 becomes 2 with three children; with no children the
		// result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// Duration is twice the distance in ms, capped at 500: a 100px move takes 200ms, a full
		// 480px screen 500ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 500));
		invalidate();
		// Listeners fire as the animation starts, and only when the index actually changes.
		if (whichScreen != curScreen) {
			curScreen = whichScreen;
			if (onScreenChangeListener != null) {
				onScreenChangeListener.onScreenChange(curScreen);
			}
			if (onScreenChangeListenerDataLoad != null) {
				onScreenChangeListenerDataLoad.onScreenChange(curScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls this while drawing; each step moves the view and asks for another
		// frame until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			// A touch that lands during a snap animation is claimed at once, so the finger can
			// catch the page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the horizontal distance from the press counts; vertical movement alone never
			// claims the gesture.
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Created lazily for each gesture and recycled on release.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touching during a snap freezes the page where it is.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta and scrolls toward higher screens.
			int deltaX = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int max = Math.max(getChildCount() - 1, 0) * getWidth();
			// Clamped to [0, (childCount-1)*width] so a drag cannot go past the first or last
			// screen.
			scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, max)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, the unit SNAP_VELOCITY uses.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// A fast rightward fling goes back one screen and a fast leftward fling forward one;
			// otherwise the nearest page wins, e.g. width 480 and scrollX 250 give (250+240)/480 =
			// 1.
			if (velocityX > SNAP_VELOCITY && curScreen > 0) {
				snapToScreen(curScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
				snapToScreen(curScreen + 1);
			} else if (getWidth() > 0) {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		// Consumes every event so the gesture stays with this view.
		return true;
	}
}
