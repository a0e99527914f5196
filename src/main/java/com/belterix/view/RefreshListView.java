/*
 * A ListView with a pull-down header that starts collapsed through a negative top padding equal to
 * its height. When the list is at its top, onTouchEvent turns half the finger's downward travel
 * into header padding and moves through the PULL and RELEASE states. Lifting in RELEASE switches
 * to REFRESHING and calls the listener, while lifting in PULL collapses the header again. Callers
 * then spin the header with startAnim and end the refresh with refreshingDataComplete, which
 * returns to DONE. setHeaderViewGone turns pulling off for good, and no pull can start while a
 * refresh is running.
 */
package com.belterix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的ListView：固定带一个头部视图（列表位置0），下拉超过头部高度松手后回调 refreshingData
 */
public class RefreshListView extends ListView {

	/**
	 * Called once for each release past the threshold, on the touch thread, after the header has
	 * already switched to REFRESHING.
	 */
	public interface OnReflashListener {
		public void refreshingData(RefreshListView view);
	}

	/**
	 * DONE means the header is collapsed and no pull is in progress; setState treats any value
	 * other than the three below as DONE.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout headerView;
	private ImageView headerArrow;
	private TextView headerText;
	/**
	 * Pixel height of the header's content, 50dp; it is also the halved pull distance at which a
	 * release refreshes, e.g. density 2 gives 100px, reached by a 200px drag.
	 */
	private int headerHeight;
	private int state = DONE;
	/**
	 * Y of the point where the pull began, or -1 while no pull can start because the list was not
	 * at its top.
	 */
	private float startY = -1;
	/**
	 * Once true, onTouchEvent hands every event straight to ListView, so the header cannot open
	 * again.
	 */
	private boolean headerGone = false;
	private OnReflashListener reflashListener;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		headerHeight = (int) (50 * density);
		// 外层靠负的顶部内边距收起，内层固定高度
		headerView = new LinearLayout(context);
		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		inner.setGravity(Gravity.CENTER);
		headerArrow = new ImageView(context);
		headerArrow.setBackgroundColor(0xFF1E88E5);
		int size = (int) (16 * density);
		inner.addView(headerArrow, new LinearLayout.LayoutParams(size, size));
		headerText = new TextView(context);
		headerText.setPadding((int) (8 * density), 0, 0, 0);
		inner.addView(headerText);
		// Only the inner row has a fixed height, so the outer view's padding decides how much of
		// it shows.
		headerView.addView(inner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// Added as a non-selectable header with no data object, so it takes adapter position 0
		// before the real items.
		addHeaderView(headerView, null, false);
		// A padding of -headerHeight leaves zero visible height, so the header starts hidden.
		setHeaderTop(-headerHeight);
	}

	public void setOnReflashListener(OnReflashListener listener) {
		this.reflashListener = listener;
	}

	// 头部视图可见高度 = headerHeight + top
	private void setHeaderTop(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	/**
	 * PULL, RELEASE and REFRESHING set the text; DONE stops the spin from startAnim and collapses
	 * the header but keeps the last text.
	 */
	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL:
			headerText.setText("下拉加载更多");
			break;
		case RELEASE:
			headerText.setText("松开加载更多");
			break;
		case REFRESHING:
			// Pins the header fully open at its natural height while loading.
			setHeaderTop(0);
			headerText.setText("正在加载...");
			break;
		default:
			headerArrow.clearAnimation();
			setHeaderTop(-headerHeight);
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, or after setHeaderViewGone, the list scrolls normally and pulls are
		// ignored.
		if (headerGone || state == REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can start only from a press made while the top row is fully shown; otherwise
			// -1 marks the gesture as a plain scroll.
			startY = isTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// If a scroll brings the list to its top, the pull starts from the current point.
			if (startY < 0 && isTop()) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				// Halving adds resistance: a finger moving 120px down opens 60px of header.
				int offset = (int) ((ev.getY() - startY) / 2);
				if (offset > 0) {
					// E.g. offset 60 with headerHeight 100 gives padding -40, showing 60px.
					setHeaderTop(offset - headerHeight);
					setState(offset >= headerHeight ? RELEASE : PULL);
					// Keeps the header at the top, and returning true keeps this move from
					// ListView so the list does not scroll while pulling.
					setSelection(0);
					return true;
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// 下拉松手不算点击：列表只收到取消
			if (state != DONE) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			// Only a pull past the threshold refreshes; a shorter one just collapses.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (reflashListener != null) {
					reflashListener.refreshingData(this);
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * True when position 0 (the header) is the first visible item and its top is not above the
	 * list's top padding, or when no child is laid out yet.
	 */
	private boolean isTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/** 刷新中的旋转动画 */
	public void startAnim() {
		// Can also be called without any pull, and then opens the header directly.
		if (state != REFRESHING) {
			setState(REFRESHING);
		}
		// Rotates about the arrow's centre, one turn every 800ms, repeating until DONE clears it.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(800);
		headerArrow.startAnimation(anim);
	}

	public void refreshingDataComplete() {
		setState(DONE);
	}

	/** 没有更多数据时隐藏头部，不再下拉 */
	public void setHeaderViewGone() {
		headerGone = true;
		setState(DONE);
	}

	/** 最后一项是否可见 */
	public boolean isBottom() {
		// getCount includes the header row as well as the adapter's items.
		return getLastVisiblePosition() >= getCount() - 1;
	}
}
