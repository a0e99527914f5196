/*
 * Wraps one lazily created Volley RequestQueue, built from the application context, behind a
 * process-wide instance. Every add sets a tag, a single-attempt retry policy and caching before
 * queuing, and cancelPendingRequests uses that tag to drop matching requests.
 */
package com.belterix.util;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.belterix.capture.client.ui.GlobalShared;

public class VolleyUtils {

	private static VolleyUtils volleyUtils;

	private RequestQueue mRequestQueue;
	private final String TAG = "VolleyUtils";

	private VolleyUtils() {

	}

	public static VolleyUtils getInstance() {
		if (volleyUtils == null) {
			volleyUtils = new VolleyUtils();
			// Volley debug logging is switched off once, when the instance is first built.
			VolleyLog.DEBUG = false;
		}
		return volleyUtils;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(GlobalShared.getAppContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag, int initialTimeoutMs) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		LogManager.d(TAG, "Adding request to queue: %s" + req.getUrl());
		// Zero retries and a zero backoff multiplier give one attempt, which fails after
		// initialTimeoutMs milliseconds.
		req.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, 0, 0));
		req.setShouldCache(true);
		getRequestQueue().add(req);

	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		addToRequestQueue(req, tag, 45000);
	}

	/**
	 * Applies the same settings as the tagged overload with an empty tag, but does not write the
	 * log line.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		req.setRetryPolicy(new DefaultRetryPolicy(45000, 0, 0));
		req.setShouldCache(true);
		getRequestQueue().add(req);

	}

	public void cancelPendingRequests(Object tag) {
		// If nothing was ever queued, the queue has not been created yet, so there is nothing to
		// cancel.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
	

}
