/*
 * On any broadcast, shows a short toast and stores the gap between the XMPP server clock and the
 * device clock in GlobalShared.tiemcut.
 */
package com.belterix.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.util.XmppTool;

import java.util.Date;

import org.jivesoftware.smack.XMPPException;

public class DataChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		try {
			Toast.makeText(arg0, "DataChangeReceiver", 300).show();
			// Positive when the server is ahead; e.g. server 1000 and device 900 give 100. An
			// XMPPException leaves the previous value.
			GlobalShared.tiemcut=XmppTool.getInstance(arg0).getServerTime()-new Date().getTime();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
}
