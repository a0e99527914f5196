package com.belterix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;
import com.belterix.util.LogManager;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class WebActivity extends BaseActivity {

	WebView mWebView;
	String url;
	String urlPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		urlPath = getIntent().getStringExtra("urlPath");
		LogManager.d("dd", "urlPath = "+urlPath);
		// The host falls back to the default given here when the setting is absent. urlPath has to
		// start with a slash for the joined URL to be well formed.
		url="http://"+CommonUtils.getInstance(this).getShareUtils().getString(Constant.SetConfigConstant.appserversettingsArrayKey[1], "192.168.12.219")+urlPath;
		LogManager.d("dd", "url = "+url);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(
				WebSettings.PluginState.ON);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.setInitialScale(50);
		mWebView.setWebViewClient(new MyWebViewClient());
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();

		// Without a session cookie the image is still requested, just without the session.
		Cookie sessionCookie = getCookie();
		if (sessionCookie != null) {
			String cookieString = sessionCookie.getName() + "="
					+ sessionCookie.getValue() + "; domain="
					+ sessionCookie.getDomain();
			cookieManager.setCookie(url, cookieString);
			CookieSyncManager.getInstance().sync();
		}
		// The URL is HTML-escaped so that quotes or ampersands in it cannot break out of the src
		// attribute.
		String image = "<html><img src=\"" + TextUtils.htmlEncode(url) + "\"></html>";
		mWebView.loadDataWithBaseURL(null, image, "text/html", "UTF-8", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the first cookie named JSESSIONID, or null if there is none.
	 */
	private Cookie getCookie() {
		Cookie retCookie = null;
		List<Cookie> cookies = HttpUtils.cookieStore.getCookies();
		for (Cookie cookie : cookies) {
			if ("JSESSIONID".equals(cookie.getName())) {
				retCookie = cookie;
				break;
			}
		}
		return retCookie;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
