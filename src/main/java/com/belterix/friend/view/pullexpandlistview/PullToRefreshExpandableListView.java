/*
 * Supplies an ExpandableListView as the pullable child and decides when a pull may start: when the
 * list is empty or its first row is fully visible at the top.
 */
package com.belterix.friend.view.pullexpandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的ExpandableListView
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// The list receives the same AttributeSet as the wrapper, so the XML attributes apply to
		// both.
		ExpandableListView lv = new InternalExpandableListView(context, attrs);
		// 与布局中的id区分开
		lv.setId(View.NO_ID);
		return lv;
	}

	@Override
	protected boolean isReadyForPull() {
		ExpandableListView lv = getRefreshableView();
		// An empty list counts as being at the top.
		if (lv.getCount() == 0) {
			return true;
		}
		// At position 0, the first child must not be scrolled above the top padding. For example,
		// with top padding 10 and a first-child top of 4, the row is partly scrolled, so no pull
		// starts.
		if (lv.getFirstVisiblePosition() == 0) {
			View first = lv.getChildAt(0);
			return first == null || first.getTop() >= lv.getPaddingTop();
		}
		return false;
	}

	/**
	 * Exposes ExpandableListView.setEmptyView through setEmptyViewInternal, as
	 * EmptyViewMethodAccessor requires.
	 */
	class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
