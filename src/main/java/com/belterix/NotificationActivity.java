/*
 * Target for notification taps: it opens CommonTabActivity with a true "notification" extra and
 * finishes at once, so it never stays on the back stack.
 */
package com.belterix;

import android.content.Intent;
import android.os.Bundle;

/**
 * 点击系统消息栏中的对话跳转的页面
 */
public class NotificationActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getNextIntent();
		startActivity(intent);
		finish();
	}

	private Intent getNextIntent() {
		Intent intent = new Intent(this,CommonTabActivity.class);
		intent.putExtra("notification", true);
		return intent;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	
	/**
	 * Sends who as the "success" int extra on the rec broadcast action.
	 */
	public void sendXmppBroadcast(int who) {
		Intent intent = new Intent("com.belterix.broadcast.action.rec");
		intent.putExtra("success", who);
		sendBroadcast(intent);
	}


}
