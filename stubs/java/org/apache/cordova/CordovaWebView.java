// Stand-in for Apache Cordova 2.x org.apache.cordova.CordovaWebView: a WebView set up to run local web-app pages.
package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 运行 assets 里网页应用的 WebView：开启 JavaScript、DOM 存储，允许 file:// 页面访问服务器
 */
public class CordovaWebView extends WebView {

	public CordovaWebView(Context context) {
		super(context);
		setup();
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
	}
}
