/*
 * An ExpandableListView that draws a pinned copy of the current group header over the top of the
 * list and toggles that group when the header is tapped. The adapter must implement both
 * ExpandableListAdapter and FoxHeaderAdapter. The adapter decides, for the top position, whether
 * the header is hidden, visible or pushed up, and fills the header view with an alpha value.
 * onMeasure sizes the header; onLayout and onScroll place it through configureHeaderView;
 * dispatchDraw paints it on top of the rows. setAdapter must be called before setHeaderView.
 */
package com.belterix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belterix.util.LogManager;

public class MyExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	
	/**
	 * Set in onMeasure. Used both to lay out the header and as the touch area that counts as a
	 * header tap.
	 */
	private int headerViewWidth;
	private int headerViewHeight;
	private View headerView;
	/**
	 * Set only by configureHeaderView; controls both whether the header is drawn and whether
	 * touches on it are intercepted.
	 */
	private boolean isHeaderViewVisible;
	
	private static final int MAX_ALPHA = 255;
	
	private int firstItemIndex;
	private int currentScrollState;
	private FoxHeaderAdapter adapter;
	private float mDownX;
	private float mDownY;
	private LinearLayout refreshView;
	private ImageView ivArrow;
	private ProgressBar pbLoading;
	private TextView tvTips;
	private TextView tvLastUpdated;
	private int headContentWidth;
	private int headContentHeight;
	private int startY;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	
	/**
	 * Header state seen at the last layout. Starting at -1, which matches no adapter state, makes
	 * the first layout with a header and adapter reset the header position.
	 */
	private int oldState = -1;
	public static final int PULL_TO_REFRESH = 1;
	public static final int RELEASE_TO_REFRESH = 2;
	public static final int REFRESHING = 3;
	public static final int DONE = 4;

	private int state = PULL_TO_REFRESH;
	private int headContentOriginalTopPadding;
	private boolean isRecored;
	private boolean isBack;
	
	private OnRefreshListener onRefreshListener;
	private LayoutInflater inflater;

	public MyExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerListeners();
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerListeners();
	}

	public MyExpandableListView(Context context) {
		super(context);
		registerListeners();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			 int visibleItemCount, int totalItemCount) {
		
		// Converts the flat index of the first visible row into packed group and child positions;
		// for a group row the child position is -1.
		long flatPos = getExpandableListPosition(firstVisibleItem);
		int groupPosition=ExpandableListView.getPackedPositionGroup(flatPos);
	    int childPosition=ExpandableListView.getPackedPositionChild(flatPos);
	    
	    configureHeaderView(groupPosition,childPosition);
	    
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	
	
	public interface FoxHeaderAdapter {
	    int PINNED_HEADER_GONE = 0;

	    int PINNED_HEADER_VISIBLE = 1;

	    int PINNED_HEADER_PUSHED_UP = 2;
	    
	    int getFoxHeaderState(int groupPosition, int childPosition);

	    void configureFoxHeader(View header, int groupPosition, int childPosition,
	            int alpha);
	    
	    void setGroupClickStatus(int groupPosition, int status);

	    int getGroupClickStatus(int groupPosition);
	}
	
	
	
	
	/**
	 * Calls the adapter directly, so setAdapter must come first. requestLayout makes onMeasure
	 * measure the new header.
	 */
	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		
		long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPosition);
		
		adapter.configureFoxHeader(headerView, groupPosition, childPosition, 255);
		
		if (headerView != null) {
             setFadingEdgeLength(0);
        }
		requestLayout();
	}
	
	
	private void registerListeners() {
		setOnScrollListener(this);
	}
	
	/**
	 * Toggles the group at the top of the list. Click status 1 in the adapter means expanded; the
	 * adapter's bookkeeping is updated together with the expand or collapse.
	 */
	private void headerViewClick() {
        
        long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
        
        int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
        if (adapter.getGroupClickStatus(groupPosition) == 1) {
            this.collapseGroup(groupPosition);
            adapter.setGroupClickStatus(groupPosition, 0);
        } else {
            this.expandGroup(groupPosition);
            adapter.setGroupClickStatus(groupPosition, 1);
        }
      
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean onTouchEvent = true;

		// The hit area is the rectangle from the list's top-left corner to the header's measured
		// size. For a 480x60 header, a down at (100, 40) is consumed here, so the list never
		// starts its own press on that row.
		if (isHeaderViewVisible) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				if ((mDownX <= headerViewWidth) && (mDownY <= headerViewHeight)) {
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				float currentX = ev.getX();
				float currentY = ev.getY();
				float deltaX = Math.abs(currentX - mDownX);
				float deltaY = Math.abs(currentY - mDownY);
				// An up inside the same rectangle counts as a header tap and is consumed. Any
				// other up goes to the list.
				if ((currentX <= headerViewWidth) && (currentY <= headerViewHeight)
						&& (deltaX <= headerViewWidth)
						&& (deltaY <= headerViewHeight)) {
					if(headerView != null){
						headerViewClick();
					}
					return true;
				}
				break;
			}
		}
		onTouchEvent = super.onTouchEvent(ev);
		return onTouchEvent;
	}
	
	/**
	 * Requires setOnRefreshListener to have been called. Scrolls to the top and marks the state as
	 * REFRESHING before notifying the listener.
	 */
	public void clickRefresh() {
		setSelection(0);
		state = REFRESHING;
		
		onRefreshListener.onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}
	
	/**
	 * Returns without changes when there is no header, no adapter or no groups. The cast requires
	 * the adapter to implement ExpandableListAdapter too.
	 */
	public void configureHeaderView(int groupPosition, int childPosition) {
	    
	    if (headerView == null || adapter == null ||((ExpandableListAdapter)adapter).getGroupCount() ==0) {
	        return;
	    }
	    
	    int state = adapter.getFoxHeaderState(groupPosition, childPosition);

	    switch (state) {
	        case FoxHeaderAdapter.PINNED_HEADER_GONE: 
	            isHeaderViewVisible = false;
	            break;
	        case FoxHeaderAdapter.PINNED_HEADER_VISIBLE:
	            adapter.configureFoxHeader(headerView, groupPosition, childPosition, MAX_ALPHA);
	            // Relayouts only when the header has moved away from the top, which avoids
	            // redundant layout passes.
	            if (headerView.getTop() != 0) {
	                LogManager.d("View", "headerViewWidth   headerViewHeight:" + headerViewWidth + "   " + headerViewHeight);
	                headerView.layout(0, 0, headerViewWidth, headerViewHeight);
	            }
	            isHeaderViewVisible = true;
	            break;
	        case FoxHeaderAdapter.PINNED_HEADER_PUSHED_UP:
	            // The header slides up with the bottom edge of the first visible row. For a 60 px
	            // header and a row bottom of 45: y = -15, alpha = 255 * 45 / 60 = 191 (integer
	            // division). Once the bottom reaches 60 or more, y is 0 and alpha is 255.
	            View firstView = getChildAt(0);
	            int bottom = firstView.getBottom();
	            int headerHeight = headerView.getHeight();
	            int y;
	            int alpha;
	            // fade the header out while the next group pushes it up
	            if (bottom < headerHeight) {
	                y = (bottom - headerHeight);
	                alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
	            } else {
	                y = 0;
	                alpha = MAX_ALPHA;
	            }
	            adapter.configureFoxHeader(headerView, groupPosition, childPosition, alpha);
	            if (headerView.getTop() != y) {
	                headerView.layout(0, y, headerViewWidth, headerViewHeight + y);
	            }
	            isHeaderViewVisible = true;
	            break;
	    } 
	}
	
	/**
	 * Throws ClassCastException if the adapter does not implement FoxHeaderAdapter.
	 */
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = (FoxHeaderAdapter) adapter;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The header is measured with the list's own specs after the list, so its size is ready
		// before onLayout places it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec,heightMeasureSpec);
			headerViewWidth = headerView.getMeasuredWidth();
	        headerViewHeight = headerView.getMeasuredHeight();
		}
	}
	
	/**
	 * Snaps the header back to the top only when the adapter's state changes. configureHeaderView
	 * then applies any push-up offset for the current scroll.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		long flatPosition = getExpandableListPosition(getFirstVisiblePosition());
		int groupPosition = ExpandableListView.getPackedPositionGroup(flatPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(flatPosition);
		
		// 0 equals PINNED_HEADER_GONE, so with no adapter the state reads as hidden.
		int state = 0;
	    
	    if (adapter != null) {
	        state = adapter.getFoxHeaderState(groupPosition, childPosition);
	    }
	    
	    if (headerView != null && adapter != null && state != oldState) {
	        oldState = state;
	        
	        headerView.layout(0, 0, headerViewWidth, headerViewHeight);
	    }
	    
	    configureHeaderView(groupPosition, childPosition);
	}	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so the header sits on top of them.
		super.dispatchDraw(canvas);
		if (isHeaderViewVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
	

	
	public interface OnRefreshListener {
		public void onRefresh();
	}
	
	/**
	 * The text argument is ignored.
	 */
	public void onRefreshComplete(String update) {
		onRefreshComplete();
	}
	
	public void onRefreshComplete() {
		state = DONE;
	}
}
