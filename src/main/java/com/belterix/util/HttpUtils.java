/*
 * Sends form-encoded or multipart POST requests through one lazily built, pooled Apache HTTP
 * client and returns the response body as a string or stream. The request helpers all follow the
 * same path: add fixed headers, add a login cookie built from stored user settings, attach the
 * shared cookie store and a browser-compatible cookie policy, run the request, and keep the entity
 * only on status 200. The client, cookie store and context are static, so every caller shares
 * them. getDefaultHttpEntity reads the cookie through the static context, which only postUri
 * assigns.
 */
package com.belterix.util;

import android.content.Context;
import android.util.Log;

import com.belterix.capture.client.ui.GlobalShared;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.params.CookieSpecPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpUtils {

	private static final String TAG = "HttpUtils";
	/**
	 * Set only by postUri, so postUri2 and getInputStreamByPost send whatever cookie that context
	 * produced on an earlier postUri call.
	 */
	private static Context context;
	private static DefaultHttpClient httpClient;
	/**
	 * Created on first use by setCookStore and attached to the client on every request, so cookies
	 * set by the server carry over to later requests.
	 */
	public static CookieStore cookieStore = null;
	/**
	 * Returns null when the status is not 200. Unlike postUri, it neither stores the context nor
	 * checks for gzip, so a gzip-encoded body comes back undecoded.
	 */
	public static String postUri2(Context context,String uri,List<NameValuePair>parameters) throws ParseException, IOException{
		HttpEntity httpEntity = getDefaultHttpEntity(uri, parameters);
		String result = null;
		if (httpEntity!=null) {
			result = EntityUtils.toString(httpEntity);
		}
		return result;
	}
	/**
	 * Returns the body decoded as UTF-8, or null when the status is not 200. A gzip body is
	 * detected from its first two bytes rather than from a response header, because the request
	 * asks for gzip and the client does not unpack it.
	 */
	public static String postUri(Context context,String uri,List<NameValuePair> parameters) throws ParseException, IOException{
		HttpUtils.context = context;
		HttpEntity  httpEntity = getDefaultHttpEntity(uri, parameters);
		if (httpEntity != null) {
			InputStream is = httpEntity.getContent();
			// 获取可复用的输入流
			BufferedInputStream bis = new BufferedInputStream(is);
			try {
			// 对输入流做标记
			bis.mark(2);
			// read may return -1 on an empty body; the check below then treats the stream as plain
			// text, and the loop ends at once with an empty string.
			byte[] header = new byte[2];
			// 读取头两个字节
			int res = bis.read(header);
			// 重置 （之后，之前读取的数据不做考虑）
			bis.reset();
			// 解析获取的内容 获取类型
			int headerData = getShort(header);
			InputStream is1; 
			// gzip 数据的头两个字节为 0x1f 0x8b（即 8075）
			if (res != -1 && headerData == 0x1f8b) {
				// 如果是则会进来
				is1 = new GZIPInputStream(bis);
				LogManager.d("http_type:", "gzip");
			} else {
				is1 = bis;
			}
			// The charset is always UTF-8, whatever the response declares.
			InputStreamReader read = new InputStreamReader(is1, "utf-8");
			char[] data = new char[100];
			// 循环读取
			StringBuffer sb = new StringBuffer();
			int readSize = 0;
			while ((readSize = read.read(data)) > 0) {
				sb.append(data, 0, readSize);
			}
			// 读取完成后，获取数据
			String result = sb.toString();
			bis.close();
			read.close();
			LogManager.e(TAG, " result.length()  :" + result.length() + " bytes");
			return result;
			} finally {
				bis.close();
			}
		}
		return null;
	}
	// 获取sever发来的数据的头
	private static int getShort(byte[] data) {
		
		// Joins two bytes big-endian: for {0x1f, 0x8b} the result is (0x1f << 8) | 0x8b = 0x1f8b,
		// the value postUri compares against.
		return (data[0] << 8) | (data[1] & 0xff);

	}
	
	/**
	 * The caller owns the returned entity and must read or close its content. A null list sends
	 * the POST with no body.
	 */
	public static HttpEntity getDefaultHttpEntity(String uri,List<NameValuePair>parameters) throws ClientProtocolException, IOException{
		HttpPost postName = new HttpPost(uri);
		addHeaders(postName);
		// getCookieStr returns null unless a user is stored, and then no Cookie header is added.
		String cookieStr = getCookieStr(context);
		if (StringUtils.isNotBlank(cookieStr)) {
			postName.setHeader("Cookie", cookieStr);
		}
		if (parameters != null) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
			postName.setEntity(entity);
		}
		if (httpClient == null) {
			httpClient = getHttpClient();
		}

		setCookStore(httpClient, uri);
		
		HttpResponse httpResponse = httpClient.execute(postName);
		HttpEntity httpEntity = null;
		// Redirects are disabled in getHttpClient, so a 3xx response also lands in the null
		// branch.
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			httpEntity = httpResponse.getEntity();
		} else {
			Log.e("error", httpResponse.getStatusLine().getStatusCode()+"");
			if (httpResponse.getEntity() != null) {
				// Reading the rest of the body frees the pooled connection for reuse even though
				// the result is discarded.
				httpResponse.getEntity().consumeContent();
			}
		}
		return httpEntity;
	}
	/**
	 * The User-Agent is also set as a client default in getHttpClient; this header sets it on each
	 * request.
	 */
	private static void addHeaders(HttpPost postName) {
		postName.setHeader("pad", "pad");
		postName.setHeader("Accept-Encoding", "gzip");
		postName.setHeader("Connection", "Keep-Alive");
		postName.setHeader("User-Agent", getUserAgent());
	}
	/**
	 * Returns the raw content stream, still gzip-encoded if the server compressed it. It is null
	 * on a non-200 status or when getContent fails, and the caller must close it.
	 */
	public static InputStream getInputStreamByPost(String uri,
			List<NameValuePair> parameters) throws Exception {
		InputStream is = null;
		HttpEntity httpEntity = getDefaultHttpEntity(uri,parameters);
		Log.i("message", "httpEntity:"+httpEntity);
		if (httpEntity != null) {
			try {
				is = httpEntity.getContent();
		
			} catch (Exception e) {
				Log.e("error", "getServerInfo failed");
				e.printStackTrace();
			}

		}
		return is;
	}
	
	/**
	 * The cookie spec is registered under the request URL as its name, and that same name is
	 * chosen as the policy, so each URL resolves to BrowserCompatSpec. Calling this again for the
	 * same URL overwrites the registration.
	 */
	private static void setCookStore(DefaultHttpClient httpclient,String url) {
		if (cookieStore == null) {
			cookieStore = new BasicCookieStore();
		}
		httpclient.setCookieStore(cookieStore);
		// 按浏览器兼容规则接受并校验 cookie
		CookieSpecFactory csf = new CookieSpecFactory() {  
		    public CookieSpec newInstance(HttpParams params) {  
		        return new BrowserCompatSpec();  
		    }  
		};  
		httpclient.getCookieSpecs().register(url, csf);  
		httpclient.getParams().setParameter(ClientPNames.COOKIE_POLICY, url);  
		// Sends all cookies in one Cookie header instead of one header per cookie.
		httpclient.getParams().setParameter(CookieSpecPNames.SINGLE_COOKIE_HEADER, true);
	}
	/**
	 * Uses the given context for the cookie rather than the static one. Returns the body on status
	 * 200, or null on any other status or when the trimmed body is exactly "sessionTimeout".
	 */
	public static String postFileUri(Context context,String uri,MultipartEntity entity)
			throws IOException, ClientProtocolException {
		HttpPost httpPost =  new HttpPost(uri);
		addHeaders(httpPost);
		
		if (httpClient == null) {
			httpClient = getHttpClient();
		}
		String cookieStr = getCookieStr(context);
		if (StringUtils.isNotBlank(cookieStr)) {
			httpPost.setHeader("Cookie", cookieStr);
		}
		setCookStore(httpClient, uri);
		
		httpPost.setEntity(entity);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		String result = null;
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			result = EntityUtils.toString(httpResponse.getEntity());
			if (result != null && result.trim().equals("sessionTimeout")) {
				result = null;
			}
		} else {
			Log.e("error", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
			if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
		}
		return result;
	}
	
	/**
	 * Callers test httpClient outside the lock; the second test here keeps two threads from each
	 * building a client.
	 */
	private synchronized static DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			HttpParams params = httpParams;
			// Timeouts in milliseconds: 1000 to get a pooled connection, 15000 to connect, and
			// 50000 between reads.
			ConnManagerParams.setTimeout(params, 1000);// 从连接池中取连接的超时时间
			HttpConnectionParams.setConnectionTimeout(params, 15000);
			HttpConnectionParams.setSoTimeout(params, 50000);
			// 每台主机的最大连接数
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(100));
			// 最大连接数
			ConnManagerParams.setMaxTotalConnections(httpParams, 100);
			// 设置是否使用Expect: Continue Handshake
			HttpProtocolParams.setUseExpectContinue(httpParams, true);

			// 关闭陈旧连接检查
			HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			HttpClientParams.setRedirecting(httpParams, false);
			HttpProtocolParams.setUserAgent(httpParams, getUserAgent());
			HttpConnectionParams.setTcpNoDelay(httpParams, true);
			// TCP的缓存大小
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// The thread-safe manager lets the single client serve concurrent requests, up to 100
			// connections in total and per host.
			ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
		}
		return httpClient;
	}

	/**
	 * Reads userId and accountId from stored settings, with an empty-string default.
	 */
	public static String getCookieStr(Context context) {
		String userId = CommonUtils.getInstance(context).getShareUtils().getString("userId", "");
		String username = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
		String cookie = null;
		// Both values must be non-blank. The third pair is a signature derived from userId by
		// SecurityUtils, and a domain attribute is appended to the header value.
		if (!StringUtils.isBlank(userId) && !StringUtils.isBlank(username)) {
			String domian = CommonUtils.getDomain();
			cookie = "AQ_AUTHENTICATION_COOKIE_KEY=" + userId + ";AQ_AUTHENTICATION_COOKIE_USERNAME=" + username + ";AQ_AUTHENTICATION_COOKIE_KEY_SIGN=" + SecurityUtils.encodeCookieUserId(userId) + ";domain=" + domian;
		}
		return cookie;
	}
	private static String getUserAgent() {
		return GlobalShared.getUserAgent();
	}

}
