/*
 * Shows a row of page indicator dots for a ScrollLayout, at most five at a time. An arrow image is
 * added on the left when earlier blocks exist and on the right when later pages exist.
 * bindScrollViewGroup reads the page count once, draws the row for the current screen, and
 * registers a listener that redraws on every screen change. The static pageNow holds the last
 * index drawn and is shared by all instances.
 */
package com.belterix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belterix.R;
import com.belterix.util.LogManager;

public class PageControlView extends LinearLayout {

	private int count;
	public static int pageNow;
	private Context context;

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		// The child count is read only here, so pages added later do not appear in the indicator.
		this.count = scrollViewGroup.getChildCount();
		LogManager.d("PageControl","count="+count);
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			

			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
			
		});
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
	}

	private void generatePageControl(int currentIndex) {
		// Rebuilds every indicator from scratch on each call.
		this.removeAllViews();
		int pageNum = 5;
		int pageNo = currentIndex+1;
		int pageSum = this.count;
		PageControlView.pageNow=currentIndex;
		int currentNum = 0;
		// With zero or one page the row stays empty.
		if (pageSum > 1) {
			// first page index of the block of pageNum indicators containing pageNo
			currentNum = (pageNo % pageNum == 0) ? (pageNo / pageNum - 1)
					* pageNum : (pageNo / pageNum) * pageNum;
			if (currentNum < 0) {
				currentNum = 0;
			}
			// With 12 pages and pageNo 7, currentNum is 5. This adds a left arrow, dots for pages
			// 6 to 10 with 7 focused, and a right arrow because 12 > 10.
			if (pageNo > pageNum) {
				ImageView imageView = new ImageView(context);
				// Sizes are raw pixels, not density-independent units.
				LayoutParams layoutParams = new LayoutParams(30, 30);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageResource(R.drawable.zuo);
				this.addView(imageView);
			}

			for (int i = 0; i < pageNum; i++) {
				// Stops early in the last block. For 12 pages at pageNo 11, only dots for pages 11
				// and 12 are added.
				if ((currentNum + i + 1) > pageSum) {

					break;
				}
				if (pageSum < 2) {

					break;
				}
				ImageView imageView = new ImageView(context);
				LayoutParams layoutParams = new LayoutParams(30, 30);
				imageView.setLayoutParams(layoutParams);
				if ((currentNum + i + 1) == pageNo) {
					imageView.setImageResource(R.drawable.page_indicator_focused);
				} else {
					imageView.setImageResource(R.drawable.page_indicator);
				}
				this.addView(imageView);
			}

			if (pageSum > (currentNum + pageNum)) {
				ImageView imageView = new ImageView(context);
				LayoutParams layoutParams = new LayoutParams(30, 30);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageResource(R.drawable.you);
				this.addView(imageView);
			}
		}
	}
}
