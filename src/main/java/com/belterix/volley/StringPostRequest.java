/*
 * A Volley request that posts a form and delivers the response body as a String. Volley reads
 * getParams for the form body and getHeaders each time it sends. parseNetworkResponse decodes the
 * bytes, and deliverResponse hands the string to the listener. The priority can be changed before
 * the request is queued.
 */
package com.belterix.volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.belterix.capture.client.ui.GlobalShared;

/**
 * POST表单请求，带上登录Cookie；服务器不给字符集时按UTF-8解码
 */
public class StringPostRequest extends Request<String> {

	/**
	 * Form fields handed to Volley unchanged; Volley encodes them into the POST body.
	 */
	private Map<String, String> params;
	private Response.Listener<String> listener;
	private Priority priority = Priority.NORMAL;

	public StringPostRequest(String url, Map<String, String> params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A new map on each call: the cookie entries go in first, then the fixed pad marker and
		// User-Agent, so those two replace any cookie entry of the same name.
		Map<String, String> headers = new HashMap<String, String>();
		Map<String, String> cookies = GlobalShared.getCookieMap();
		if (cookies != null) {
			headers.putAll(cookies);
		}
		headers.put("pad", "pad");
		headers.put("User-Agent", GlobalShared.getUserAgent());
		return headers;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public Priority getPriority() {
		return priority;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// Uses the charset from the Content-Type header, or UTF-8 when the header names none.
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Falls back to the platform's default charset if the named one is not supported.
			parsed = new String(response.data);
		}
		// Builds the cache entry from the response headers, so Volley's cache follows the server's
		// directives.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
