/*
 * Default completion handler for BitmapXUtils.display. Subclasses may override onLoadCompleted.
 * The uri, config and source are passed in for their use but are ignored here.
 */
package com.belterix.util.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belterix.util.xutils.bitmap.BitmapDisplayConfig;

/**
 * 加载完成的回调，默认把图片设给控件（ImageView 设图片，其他控件设背景）
 */
public class DefaultBitmapLoadCallBack<T extends View> {

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			// The drawable is built with the view's resources so it is scaled for the screen
			// density.
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}
}
