/*
 * Declares two setters that each take a View for an empty view.
 */
package com.belterix.friend.view.pullexpandlistview;

import android.view.View;

public interface EmptyViewMethodAccessor {
		
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
}
