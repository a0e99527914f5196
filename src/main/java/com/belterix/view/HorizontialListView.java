/*
 * A horizontally scrolling row that lays out every adapter item at once inside one LinearLayout,
 * with no view recycling. Any change or invalidation of the data rebuilds all children. A long
 * press on an item is forwarded as a long press on the whole view.
 */
package com.belterix.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向排列adapter各项的列表，可左右滑动
 */
public class HorizontialListView extends HorizontalScrollView {

	private LinearLayout container;
	private ListAdapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		addView(container);
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the previous adapter so that its changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillViews();
	}

	/** 按adapter重新生成所有项，长按某一项等于长按本控件 */
	private void fillViews() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so the adapter creates a fresh view for every item on
			// every rebuild.
			View child = adapter.getView(i, null, container);
			child.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Listeners set on this view get the long press with this view as the source,
					// not the item.
					return performLongClick();
				}
			});
			container.addView(child);
		}
	}
}
