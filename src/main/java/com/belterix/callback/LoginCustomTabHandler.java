/*
 * Process-wide Handler singleton that passes each message to doUiHandler of the BaseActivity found
 * by name when the instance is first created.
 */
package com.belterix.callback;

import android.os.Handler;
import android.os.Message;

import com.belterix.BaseActivity;
import com.belterix.util.ActivityManagerUtil;

public class LoginCustomTabHandler extends Handler {
	private BaseActivity owner;
	private static LoginCustomTabHandler loginCustomTabHandler;

	@Override
	public void handleMessage(Message msg) {
		// If no activity was found at creation, messages are dropped.
		if (owner != null) {
			this.owner.doUiHandler(msg);
		}
	}

	private LoginCustomTabHandler(String owner) {
		this.owner = ActivityManagerUtil.getActivity(owner);
	}

	/**
	 * Only the first call's name is used; later calls return the same instance whatever name they
	 * pass.
	 */
	public static LoginCustomTabHandler getInstance(String owner) {
		if (loginCustomTabHandler == null) {
			loginCustomTabHandler = new LoginCustomTabHandler(owner);
		}
		return loginCustomTabHandler;
	}

}
