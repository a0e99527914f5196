/*
 * ScrollView that stops intercepting touches with two or more pointers once a WebView is attached,
 * so pinch gestures reach that WebView, while single-finger touches scroll as usual.
 */
package com.belterix.mail_2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ScrollView;

/**
 * 内嵌WebView的ScrollView，双指操作时交给WebView缩放
 */
public class MyScrollView extends ScrollView {

	private WebView webView;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (webView != null && ev.getPointerCount() > 1) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
