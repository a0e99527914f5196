/*
 * Adds pull-to-refresh to an expandable list by tracking drags in onTouchEvent. A drag from the
 * top grows a header text view. Releasing past refreshHeight holds the header open, sets
 * isRefreshing and calls the listener, and onRefreshComplete resets all of this. Every event still
 * reaches the base class, so normal scrolling continues.
 */
package com.belterix.mobilecalendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新的分组列表：在顶部下拉超过一定距离后松开，回调OnRefreshListener
 */
public class PullToRefreshListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener onRefreshListener;
	private TextView headView;			//顶部提示
	private int refreshHeight;			//松开即刷新的下拉距离
	private int pullHeight = 0;			//当前下拉距离
	private float startY = -1;			//-1表示不在下拉
	private boolean isRefreshing = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 50 dp to pixels: at density 2 this gives 100.
		refreshHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		headView = new TextView(context);
		headView.setGravity(Gravity.CENTER);
		headView.setText("下拉刷新");
		// 放在LinearLayout里，高度为0时整个头部不占位置
		LinearLayout head = new LinearLayout(context);
		head.addView(headView);
		addHeaderView(head);
		setHeadHeight(0);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 刷新完成，收起顶部提示
	 */
	public void onRefreshComplete() {
		isRefreshing = false;
		headView.setText("下拉刷新");
		setHeadHeight(0);
	}

	private void setHeadHeight(int height) {
		pullHeight = height;
		headView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag counts only while the first row, the header, is showing; otherwise startY
				// stays -1.
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY == -1 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY != -1) {
					// 下拉距离取手指移动的一半
					setHeadHeight(Math.max(0, (int) (ev.getY() - startY) / 2));
					headView.setText(pullHeight >= refreshHeight ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pullHeight >= refreshHeight) {
					isRefreshing = true;
					headView.setText("正在刷新...");
					setHeadHeight(refreshHeight);
					// The listener is called with no null check, so it must be set before a pull
					// can pass the threshold. Touches skip all of this logic until
					// onRefreshComplete clears isRefreshing.
					onRefreshListener.onRefresh();
				} else {
					setHeadHeight(0);
				}
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

}
