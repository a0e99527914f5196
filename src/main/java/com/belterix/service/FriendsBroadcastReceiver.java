/*
 * Forwards a broadcast that carries a serialized Msg under "msgPackage" to the Handler given at
 * construction, as a message with what 3 whose obj is the Msg's friend id.
 */
package com.belterix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belterix.model.Msg;

public class FriendsBroadcastReceiver extends BroadcastReceiver {
    private Handler handler;

    public FriendsBroadcastReceiver(Handler handler) {
        this.handler = handler;
    }

    public void onReceive(Context context, Intent intent) {
        Msg msgPackage = (Msg) intent.getSerializableExtra("msgPackage");
        Message msg = handler.obtainMessage();
        msg.what = 3;
        msg.obj = msgPackage.getFriendid();
        msg.sendToTarget();
    }
}
