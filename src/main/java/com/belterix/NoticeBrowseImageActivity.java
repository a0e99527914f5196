/*
 * Shows the images of a notice one at a time in a WebView, taking them from the shared static
 * ImageGetterUtils.sourceList and the start position from the "index" extra. The pre and next
 * buttons move index with wrap-around, read url again from the list and call setWv. setWv prefixes
 * the app server host from preferences and loads a one-image HTML page.
 */
package com.belterix;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.belterix.util.CommonUtils;
import com.belterix.util.ImageGetterUtils;

public class NoticeBrowseImageActivity extends BaseActivity {

	private WebView wv;
	private TextView title, num;
	private Button back, pre, next;
	private String url;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题;
		setContentView(R.layout.notice_browseimage_layout);
		index = getIntent().getIntExtra("index", 0);
		// Needs sourceList to hold an element at index; even the default index 0 needs a non-empty
		// list.
		url = ImageGetterUtils.sourceList.get(index);
		title = (TextView) findViewById(R.id.app_title_titleName);
		back = (Button) findViewById(R.id.app_title_back);
		num = (TextView) findViewById(R.id.notice_tv_title);
		pre = (Button) findViewById(R.id.notice_bt_pre);
		next = (Button) findViewById(R.id.notice_bt_next);
		/**
		 * 设置字体大小
		 */
		title.setTextSize(CommonUtils.getInstance(this).getShareUtils().getInt("TextSize",18));
		title.setText("浏览图片");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wv = (WebView) this.findViewById(R.id.notice_image_wv);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setSupportZoom(true);
		wv.setWebViewClient(new MyWebViewClient());
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// 设置进度
				NoticeBrowseImageActivity.this.setProgress(newProgress * 100);
				super.onProgressChanged(view, newProgress);
			}
		});
		setWv();
		
		pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Wraps around: with 3 images, pre at index 0 goes to 2, and next at index 2 goes
				// back to 0.
				if (index == 0) {
					index = ImageGetterUtils.sourceList.size() - 1;
				}else {
					index --;
				}
				// url is read from the list again before setWv adds the host prefix, so each image
				// gets the prefix exactly once.
				url = ImageGetterUtils.sourceList.get(index);
				setWv();
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (index == ImageGetterUtils.sourceList.size() - 1) {
					index = 0;
				}else {
					index ++;
				}
				url = ImageGetterUtils.sourceList.get(index);
				setWv();
			}
		});
	}

	private void setWv() {
		// The counter is one-based, e.g. index 2 of 3 images shows "3/3".
		num.setText((index + 1) + "/" + ImageGetterUtils.sourceList.size());
		url = "http://" + CommonUtils.getInstance(this).getShareUtils().
				getString(Constant.SetConfigConstant.appserversettingsArrayKey[1],
						"192.168.12.219")+url;
		// 图片地址
		String data = "<html><img src=\"" + TextUtils.htmlEncode(url) + "\"  align='middle'></html>";
		// htmlEncode escapes quotes and angle brackets in the address so it cannot end the src
		// attribute early; the page has no base URL, so the image loads from the absolute address
		// built above.
		wv.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/**
	 * 图片/链接点击事件监听器
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
