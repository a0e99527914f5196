/*
 * Vertical container that adds a header bar above and a footer bar below one scrollable content
 * child. Both bars move by changing only the header's top margin. A drag is intercepted only once
 * it passes the touch slop while the content is at its top (pull down) or its bottom (pull up).
 * onTouchEvent then follows the finger at half speed. Releasing past one bar height starts a
 * refresh and calls the listener. Until the caller invokes a complete method, refreshing stays
 * true and no new pull starts.
 */
package com.belterix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 包住一个可滚动子视图的纵向容器：在顶部下拉刷新（头部），在底部上拉加载（尾部）
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Current drag direction; it stays NONE until a move passes the slop at the matching edge of
	 * the content.
	 */
	private static final int NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private LinearLayout headerView;
	private LinearLayout footerView;
	private TextView headerText;
	private TextView headerUpdated;
	private TextView footerText;
	/**
	 * Height of both bars, 50 dp, e.g. 150 px at density 3.
	 */
	private int barHeight;
	private int touchSlop;
	/**
	 * Y of the last ACTION_DOWN; every offset is measured from here, not from the previous move.
	 */
	private float lastY;
	private int pulling = NONE;
	private boolean refreshing = false;
	private boolean footerEnabled = true;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Only builds the bars. They are attached in onFinishInflate, which runs only when the view is
	 * inflated from XML; until then setHeaderMargin finds no layout params and does nothing.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		barHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = new LinearLayout(context);
		headerView.setOrientation(VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		headerText = new TextView(context);
		headerText.setText("下拉刷新");
		headerUpdated = new TextView(context);
		headerUpdated.setTextSize(12);
		headerView.addView(headerText);
		headerView.addView(headerUpdated);
		footerView = new LinearLayout(context);
		footerView.setGravity(Gravity.CENTER);
		footerText = new TextView(context);
		footerText.setText("上拉加载更多");
		footerView.addView(footerText);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutParams hp = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
		// A negative top margin of one bar height hides the header just above the visible area.
		hp.topMargin = -barHeight;
		addView(headerView, 0, hp);
		// The footer is added after the inflated children, so the content sits between the header
		// and the footer.
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		setOnFooterRefreshListener(listener, true);
	}

	/**
	 * With enable false, the listener is kept but a pull up never starts.
	 */
	public void setOnFooterRefreshListener(OnFooterRefreshListener listener, boolean enable) {
		footerListener = listener;
		footerEnabled = enable;
	}

	public void setLastUpdated(String lastUpdated) {
		headerUpdated.setText("最近更新：" + lastUpdated);
	}

	/** 显示刷新中的头部并开始刷新 */
	public void setHeaderViewVisible() {
		refreshing = true;
		headerText.setText("正在刷新...");
		setHeaderMargin(0);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		reset();
	}

	public void onFooterRefreshComplete() {
		reset();
	}

	/**
	 * Both complete methods run this same reset, so either one ends whichever refresh is running.
	 */
	private void reset() {
		refreshing = false;
		pulling = NONE;
		headerText.setText("下拉刷新");
		footerText.setText("上拉加载更多");
		setHeaderMargin(-barHeight);
	}

	// 头部上边距：-barHeight 为收起，0 为头部全露出，-2*barHeight 为尾部全露出
	private void setHeaderMargin(int margin) {
		// Moving only the header's margin shifts every child below it, because the children are
		// stacked vertically.
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		if (lp != null) {
			lp.topMargin = margin;
			headerView.setLayoutParams(lp);
		}
	}

	/**
	 * Returns the first child that is neither bar, or null when there is none.
	 */
	private View getContent() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headerView && child != footerView) {
				return child;
			}
		}
		return null;
	}

	private boolean isContentTop(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as the top. Otherwise the first visible item must be position 0
			// and must not have scrolled above the top padding.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Any other view is at the top when its scrollY is 0 or less; null content also counts as
		// the top.
		return content == null || content.getScrollY() <= 0;
	}

	private boolean isContentBottom(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		// A ScrollView is at the bottom when scroll plus visible height covers its inner child,
		// e.g. a 1000 px child in a 400 px view reaches it at scrollY 600.
		if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
			View inner = ((ScrollView) content).getChildAt(0);
			return inner.getHeight() <= content.getScrollY() + content.getHeight();
		}
		// Any other content type never counts as the bottom, so pull up works only with adapter
		// views and ScrollViews.
		return false;
	}

	// 按移动方向决定是否开始下拉或上拉
	private boolean startPull(float dy) {
		View content = getContent();
		// A pull down needs a header listener. A pull up also needs the footer enabled and a
		// footer listener. If neither direction matches, pulling keeps its previous value.
		if (dy > touchSlop && headerListener != null && isContentTop(content)) {
			pulling = PULL_DOWN;
		} else if (dy < -touchSlop && footerEnabled && footerListener != null && isContentBottom(content)) {
			pulling = PULL_UP;
		}
		return pulling != NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, every event goes to the children.
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded here because, once a child takes the down, onTouchEvent
			// never sees it.
			lastY = ev.getY();
			pulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child, and the following moves
			// arrive in onTouchEvent.
			return startPull(ev.getY() - lastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		// Half the finger distance from the down point, so the bar moves at half speed: a 320 px
		// drag gives 160, past a 150 px bar.
		int offset = (int) ((ev.getY() - lastY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulling = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// This also lets a drag that began on this view itself, rather than on a child, start
			// a pull.
			if (pulling == NONE && !startPull(ev.getY() - lastY)) {
				break;
			}
			if (pulling == PULL_DOWN) {
				// Clamped so that dragging back past the start never pulls the header above its
				// hidden rest position.
				offset = Math.max(offset, 0);
				setHeaderMargin(offset - barHeight);
				headerText.setText(offset >= barHeight ? "松开刷新" : "下拉刷新");
			} else {
				offset = Math.min(offset, 0);
				// Pull up uses the same header margin: going below -barHeight pushes the content
				// up, so the footer comes into view.
				setHeaderMargin(offset - barHeight);
				footerText.setText(-offset >= barHeight ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// offset is recomputed from the release point, so moving back under the threshold
			// before lifting cancels the refresh.
			if (pulling == PULL_DOWN && offset >= barHeight) {
				setHeaderViewVisible();
			} else if (pulling == PULL_UP && -offset >= barHeight) {
				refreshing = true;
				footerText.setText("正在加载...");
				// -2 * barHeight keeps the footer fully shown while loading; footerListener cannot
				// be null here because startPull required it.
				setHeaderMargin(-2 * barHeight);
				footerListener.onFooterRefresh(this);
			} else if (pulling != NONE) {
				reset();
			}
			break;
		}
		// Consumes every event, so this view keeps receiving the rest of the gesture.
		return true;
	}
}
