/*
 * Shows short toasts from any thread through one app-wide Toast. getInstance lazily builds the
 * singleton, and showToast posts to the main looper. There the first call creates the Toast, and
 * later calls change its text and show it again, so a new message replaces the current one.
 */
package com.belterix.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局唯一的Toast，新的提示替换正在显示的提示；可在任意线程调用
 */
public class IMToast {

	private static IMToast imToast;
	private Context context;
	private Handler handler;
	private Toast toast;

	private IMToast(Context context) {
		// The application context is kept, not the caller's context, so the long-lived singleton
		// does not hold an activity.
		this.context = context.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	public static synchronized IMToast getInstance(Context context) {
		if (imToast == null) {
			imToast = new IMToast(context);
		}
		return imToast;
	}

	public void showToast(int resId) {
		showToast(context.getString(resId));
	}

	public void showToast(final String text) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				} else {
					toast.setText(text);
				}
				toast.show();
			}
		});
	}
}
