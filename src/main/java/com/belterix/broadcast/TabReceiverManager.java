/*
 * Holds the action strings and extra key for tab and friend-list UI broadcasts, and sends the
 * common-tab refresh broadcast. Senders and receivers must use these same constants for intents to
 * match.
 */
package com.belterix.broadcast;

import android.content.Context;
import android.content.Intent;

public class TabReceiverManager {
	public static final String action_baseact_command = "com.belterix.baseact.command";
	public static final String action_recent_command = "com.belterix.recent.command";
	public static final String action_contact_command = "com.belterix.contact.command";
	public static final String action_CommonTab_command = "com.belterix.commmtab.command";
	public static final String action_addfriend_updateui = "com.belterix.addfriend.updateui";
	public static final String action_myfriend_updateui = "com.belterix.myfriend_updateui";
	public static final String action_myfriend_updatefriend = "com.belterix.myfriend_updatefriend";
	public static final String action_myfriend_delefriend = "com.belterix.myfriend_delefriend";
	public static final String StringKey = "updateUI";

	/**
	 * Sends an intent with action_CommonTab_command that carries the integer 404 under the
	 * StringKey extra to receivers registered for that action.
	 */
	public static void sendTabReflashBroadcast(Context context) {
		Intent intent = new Intent(TabReceiverManager.action_CommonTab_command);
		intent.putExtra(StringKey, 404);
		context.sendBroadcast(intent);
	}

}
