/*
 * Shows one image full screen in a WebView with zoom enabled. onCreate takes the "url" intent
 * extra and dealToUrl turns it into an HTML img tag. The markup is loaded as page data, and the
 * header back button closes the activity.
 */
package com.belterix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.util.CommonUtils;
import com.belterix.util.LogManager;

public class BrowseImageActivity extends BaseActivity{

    private LinearLayout app_back_lin;
    private TextView app_back_title;
    private TextView app_title_titleName;
    private WebView wv;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onetoone_image_layout);
        // The "url" extra must be present, because dealToUrl calls indexOf on it directly.
        url = dealToUrl(getIntent().getStringExtra("url"));
        Log.i("message", "url:"+url);
        app_back_lin = (LinearLayout)findViewById(R.id.headview_back_lin);
        app_back_lin.setClickable(true);
        app_back_title = (TextView)findViewById(R.id.headview_back_text);
        app_title_titleName = (TextView)findViewById(R.id.headview_title_text);
        // Title size comes from the "TextSize" preference and falls back to 18 when it is not set.
        app_title_titleName.setTextSize(CommonUtils.getInstance(this).getShareUtils().getInt("TextSize", 18));
        app_title_titleName.setText("浏览图片");
        app_back_title.setText(R.string.cancel1);
        app_back_lin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogManager.i("message", "back click");
                finish();
            }
        });

        wv = (WebView)findViewById(R.id.ontoone_image_wv);
        final WebSettings webSettings = wv.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wv.getSettings().setLoadWithOverviewMode(true);
        LogManager.d("Jiangx", "url  >> :"+url);
        // The string is HTML markup rather than an address, so it is loaded as data with no base
        // URL.
        wv.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
    }

    private String dealToUrl(String url){
        int i = url.indexOf("/getfile.do?path=/screenShot/");
        if(-1!=i)
        {
            int startIndex = url.indexOf("http:");
            int endIndex = url.toUpperCase().indexOf("PNG");
            if(-1!=startIndex&&-1!=endIndex&&endIndex>startIndex)
            {
                url = url.substring(startIndex, endIndex+3);
            }

            // Everything before "/getfile.do" is dropped, so the original host is replaced by the
            // configured server address.
            url = CommonUtils.getInstance(this).getServerURl()+"/cloudlexueserver"+url.substring(url.indexOf("/getfile.do"));
        }
        // 转义后再嵌入HTML属性，防止注入
        return "<img src='"
                + TextUtils.htmlEncode(url)
                + "' align='middle'/> <br>";
    }

    /**
     * Hands every URL load back to the default WebViewClient behaviour.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
