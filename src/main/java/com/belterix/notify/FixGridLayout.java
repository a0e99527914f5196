/*
 * Places children on a fixed grid. setmCellWidth derives column and row counts, onMeasure forces
 * every child to exactly one cell, and onLayout puts child i at column i % columns and row i /
 * columns. Rows are recomputed only in setmCellWidth, so call it with the final child count.
 */
package com.belterix.notify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 固定格子大小的网格布局：子控件按格子从左到右、从上到下排列
 */
public class FixGridLayout extends ViewGroup {
	private int mCellWidth = 1;
	private int mCellHeight;
	// 每行格子数
	private int mColumns = 1;
	/**
	 * 0 until setmCellWidth runs, so the measured height is 0 before then.
	 */
	private int mRows;

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellHeight(int cellHeight) {
		this.mCellHeight = cellHeight;
		requestLayout();
	}

	/**
	 * @param cellWidth 格子宽
	 * @param width 可用宽度(屏幕宽)
	 * @param count 子控件个数
	 */
	public void setmCellWidth(int cellWidth, int width, int count) {
		this.mCellWidth = cellWidth;
		// Integer division, so a cellWidth of 0 throws ArithmeticException. Width 720 with
		// cellWidth 160 gives 4 columns; max keeps one column when a cell is wider than the
		// screen.
		mColumns = Math.max(1, width / cellWidth);
		// Ceiling division: 10 children over 4 columns gives (10+3)/4 = 3 rows.
		mRows = (count + mColumns - 1) / mColumns;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		// Width is resolved against the parent's spec, but height is rows times cell height with
		// no resolving.
		setMeasuredDimension(resolveSize(mColumns * mCellWidth, widthMeasureSpec), mRows * mCellHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// With 4 columns, child 5 goes to column 1, row 1.
			int left = (i % mColumns) * mCellWidth;
			int top = (i / mColumns) * mCellHeight;
			child.layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}
}
