/*
 * Declares setters for pull, refreshing and release labels, a loading drawable, a last-updated
 * label and a typeface, which an implementing loading layout applies.
 */
package com.belterix.friend.view.pullexpandlistview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable imageDrawable);

	public void setLastUpdatedLabel(CharSequence label);

	// Helps to use different fonts in the same listview
	public void setTextTypeface(Typeface tf);
}
