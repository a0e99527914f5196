/*
 * A HorizontialListView that can bring one item into view by scrolling to the item's left edge.
 */
package com.belterix.view.hlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belterix.view.HorizontialListView;

/**
 * 横向列表，可滚动到指定的一项
 */
public class HListView extends HorizontialListView {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 滚动使第position项可见(布局完成后执行) */
	public void setSelection(final int position) {
		// Posted so it runs after pending layout; it scrolls smoothly to the left edge of the item
		// view at position inside the first child, and does nothing if there is no such item view.
		post(new Runnable() {
			@Override
			public void run() {
				View child = ((ViewGroup) getChildAt(0)).getChildAt(position);
				if (child != null) {
					smoothScrollTo(child.getLeft(), 0);
				}
			}
		});
	}
}
