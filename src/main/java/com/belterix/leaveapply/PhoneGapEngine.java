/*
 * Hosts a Cordova web view that loads either a URL passed in the intent or a bundled page, and
 * gives that page a "serverinfo" JavaScript bridge object. onCreate reads the server ip and port
 * from shared preferences, letting a saved school IP override the ip. It fills the bridge, then
 * writes the authentication cookie for each URL before loading it, both at start and when links
 * are followed. The page can open a capture screen through the bridge. When a result returns, the
 * value is stored on the bridge and a page script is called. The activity also serves as the
 * Cordova interface, supplying itself and a cached thread pool.
 */
package com.belterix.leaveapply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.capture.client.CaptureActivity;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.ShareUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class PhoneGapEngine extends BaseActivity implements CordovaInterface {

    public CordovaWebView appView;
    public CordovaWebViewClient webViewClient;

    /**
     * Returned to Cordova by getThreadPool; a cached pool starts threads on demand and reuses idle
     * ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    private String ip,port,webroot;
    private ServerInfo info;
    private ShareUtils shareUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		// Must run before init calls setContentView, or Android throws because features can't be
		// requested once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
		String url = getIntent().getStringExtra("url");
		// With no "url" extra, the repair page in the app assets is loaded.
		if (url == null){
		  url="file:///android_asset/repair/index.html";
		}
		shareUtils = CommonUtils.getInstance(context).getShareUtils();
		ip =  shareUtils.getString(Constant.SetConfigConstant.appserversettingsArrayKey[1], "");
		port = shareUtils.getString(Constant.SetConfigConstant.appserversettingsArrayKey[2], "");
		webroot = "/lexueserver";
		// Drops the leading slash, so "/lexueserver" becomes "lexueserver", which is what the page
		// gets as the server name.
		webroot = webroot.substring(1, webroot.length());
		
		info = new ServerInfo();
		// A non-blank "schoolIp" replaces the configured ip; this has to happen before
		// getCrossCookieStr runs, since that uses ip as the cookie domain.
		String _ip = shareUtils.getString("schoolIp", "");
		if(StringUtils.isNotBlank(_ip))
		{
			ip = _ip;
		}
		info.setIp(ip);
		info.setPort(port);
		info.setCookieString(getCrossCookieStr());
		info.setServerName(webroot);
		// Page scripts reach this object as serverinfo; on API 17 and above only its
		// @JavascriptInterface methods are callable.
		appView.addJavascriptInterface(info, "serverinfo");
		appView.setWebViewClient(new MyWebViewClient());
		setCrossCookie(url);
		appView.loadUrl(url);
    }

    private void init(){
        setContentView(R.layout.act_phonegap);
        appView = (CordovaWebView) findViewById(R.id.phonegap_webView);
    }
    
    /**
     * The activity writes the fields through setters and page JavaScript reads them through the
     * annotated getters; code stays null until a capture result arrives.
     */
    class ServerInfo
    {
    	private String code;
    	private String serverName;
    	private String ip;
    	private String port;
    	private String cookieString;
    	
		@JavascriptInterface
		public String toString()
		{
			return "serverinfo";
		}
    	@JavascriptInterface
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		@JavascriptInterface
		public String getServerName()
		{
			return serverName;
		}
		public void setServerName(String serverName)
		{
			this.serverName = serverName;
		}
		@JavascriptInterface
		public String getIp()
		{
			return ip;
		}
		public void setIp(String ip)
		{
			this.ip = ip;
		}
		@JavascriptInterface
		public String getPort() {
			return port;
		}
		public void setPort(String port) {
			this.port = port;
		}
		@JavascriptInterface
		public String getCookieString()
		{
			return cookieString;
		}
		public void setCookieString(String cookieString) {
			this.cookieString = cookieString;
		}
		@JavascriptInterface
		public void startCaptureActivity()
		{
			 Intent local = new Intent(PhoneGapEngine.this, CaptureActivity.class);
			 local.putExtra("key_capture_type", false);
			 // Request code 100; the outcome returns through onActivityResult.
			 startActivityForResult(local, 100);
		 }
		
		@JavascriptInterface
		public void backToDeskTop()
		{
			finish();
		}
    }
    
    private class MyWebViewClient extends android.webkit.WebViewClient 
    {
    	public boolean shouldOverrideUrlLoading(WebView view, String url) 
    	{
    		// The cookie is written before the load so the request carries the authentication
    		// values.
    		setCrossCookie(url);
        	view.loadUrl(url); // 当点击 webview 里的 连接的时候，任然在 webview 里打开，不启动手机自带的浏览器
        	return super.shouldOverrideUrlLoading(view, url);
        }
    	
    }

    /**
     * CookieSyncManager.createInstance has to precede getInstance, which otherwise throws
     * IllegalStateException.
     */
    private void setCrossCookie(String url)
    {
    	CookieSyncManager.createInstance(this);  
        CookieManager cookieManager = CookieManager.getInstance();  
        cookieManager.setCookie(url, getCrossCookieStr());  
        CookieSyncManager.getInstance().sync();
    }
    
    private String getCrossCookieStr()
    {
    	String cookieStr = String.format("AQ_AUTHENTICATION_COOKIE_KEY=%s;AQ_AUTHENTICATION_COOKIE_USERNAME=%s;domain=%s", shareUtils.getString("userId", ""), shareUtils.getString("accountId", ""), ip);
    	return cookieStr;
    }
    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode)
    {
    	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Only a result code of 100 is handled: the application's displayContents is stored as
    	// code before Repair.scanBarCode() runs in the page.
    	if(resultCode==100)
    	{
    		String result = ((GlobalShared) getApplication()).displayContents;
    		info.setCode(result);
    		String jscmd = "javascript:Repair.scanBarCode()";
    		appView.loadUrl(jscmd);
    	}
    }
    
    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

}
