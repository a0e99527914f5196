/*
 * Stacks a text header above a child view built by the subclass, in a vertical LinearLayout. The
 * header starts at height zero, and the child takes the remaining space by weight. While the
 * subclass reports the child at its top, a downward drag grows the header by the finger's travel
 * divided by FRICTION. The header text switches between the pull and release labels at a 60 dp
 * threshold. Releasing past the threshold calls setRefreshing, which holds the header open and
 * notifies the listener; onRefreshComplete collapses it. While refreshing, all touches go to the
 * child.
 */
package com.belterix.friend.view.pullexpandlistview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件：上面是头部提示，下面是可刷新的视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Called once per refresh start, whether the refresh comes from a drag or from a direct
	 * setRefreshing call.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Divides finger travel: a 240 px drag opens the header 120 px.
	 */
	private static final float FRICTION = 2.0f;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private boolean mBeingDragged = false;
	/**
	 * Y of the last processed move, compared against the touch slop.
	 */
	private float mLastMotionY;
	/**
	 * Y at ACTION_DOWN; pull distance is measured from here.
	 */
	private float mInitialMotionY;
	/**
	 * Both the release threshold and the open height. It is 60 dp in pixels, for example 180 px at
	 * density 3.
	 */
	private int mHeaderHeight;
	/**
	 * Minimum downward movement before a drag is taken from the child.
	 */
	private int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderLayout = new LoadingLayout(context);
		mHeaderLayout.setPullLabel("下拉刷新");
		mHeaderLayout.setReleaseLabel("松开刷新");
		mHeaderLayout.setRefreshingLabel("正在刷新...");
		// Added first, so it sits above the child. Height 0 keeps it hidden until a pull.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		// Runs inside this constructor, before subclass field initialisers, so
		// createRefreshableView must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 makes the child fill whatever the header leaves.
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** 创建可刷新的视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图已到顶部，可以下拉 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 显示正在刷新，并通知监听器 */
	public final void setRefreshing() {
		// Repeated calls during a refresh do nothing, so the listener fires only once.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		setHeaderHeight(mHeaderHeight);
		mHeaderLayout.refreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** 刷新结束，收起头部 */
	public final void onRefreshComplete() {
		// Can also be called with no refresh running; it then just hides the header, as a short
		// pull does on release.
		mRefreshing = false;
		mBeingDragged = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderLayout.getLayoutParams();
		lp.height = height;
		mHeaderLayout.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// No touches are intercepted during a refresh, so the child scrolls normally.
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing is intercepted on down, so the child still receives the touch.
			mLastMotionY = mInitialMotionY = event.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastMotionY;
			// The distance is measured from mLastMotionY, which stays at the down position until a
			// drag starts, so slow moves add up. Only a downward move beyond the slop, with the
			// child at its top, hands the gesture to onTouchEvent.
			if (dy > mTouchSlop && isReadyForPull()) {
				mLastMotionY = event.getY();
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event arrives here only when no child consumed it. It is accepted only when a
			// pull could start.
			if (isReadyForPull()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mBeingDragged || isReadyForPull()) {
				mBeingDragged = true;
				mLastMotionY = event.getY();
				// Measured from the down position and never below 0. With FRICTION 2 and a 180 px
				// header, a 300 px drag gives 150 (pull label) and a 400 px drag gives 200
				// (release label).
				int pull = Math.max(0, Math.round((mLastMotionY - mInitialMotionY) / FRICTION));
				setHeaderHeight(pull);
				if (pull >= mHeaderHeight) {
					mHeaderLayout.releaseToRefresh();
				} else {
					mHeaderLayout.pullToRefresh();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				// Same distance as the last move, but without the clamp at 0. At or beyond the
				// header height the refresh starts and the header jumps to full height; otherwise
				// the header collapses.
				int pull = Math.round((mLastMotionY - mInitialMotionY) / FRICTION);
				if (pull >= mHeaderHeight) {
					setRefreshing();
				} else {
					onRefreshComplete();
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 头部提示：下拉、松开、正在刷新三种文字
	 */
	private static class LoadingLayout extends TextView implements ILoadingLayout {

		private CharSequence mPullLabel;
		private CharSequence mRefreshingLabel;
		private CharSequence mReleaseLabel;
		/**
		 * Optional second line. When null, only the state label is shown.
		 */
		private CharSequence mLastUpdatedLabel;

		public LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		void pullToRefresh() {
			show(mPullLabel);
		}

		void releaseToRefresh() {
			show(mReleaseLabel);
		}

		void refreshing() {
			show(mRefreshingLabel);
		}

		/**
		 * With a last-updated label set, the header shows the state label, a line break, then that
		 * label.
		 */
		private void show(CharSequence label) {
			if (mLastUpdatedLabel == null) {
				setText(label);
			} else {
				setText(label + "\n" + mLastUpdatedLabel);
			}
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setLoadingDrawable(Drawable imageDrawable) {
			// The drawable is placed left of the text at its intrinsic size.
			setCompoundDrawablesWithIntrinsicBounds(imageDrawable, null, null, null);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			setTypeface(tf);
		}
	}
}
