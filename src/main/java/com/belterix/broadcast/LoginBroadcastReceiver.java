/*
 * Broadcast receiver whose onReceive does nothing; it exposes a public static Handler field shared
 * by all instances.
 */
package com.belterix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class LoginBroadcastReceiver extends BroadcastReceiver {
	public static Handler handler;
	private static final String TAG = "LoginBroadcastReceiver";

	public LoginBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
