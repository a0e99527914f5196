/*
 * Shows a two-button entry screen under a shared header whose back area closes it. Either button
 * opens the scanning screen through IntentToCapture, which adds a boolean flag extra, starts the
 * scanner and then finishes this activity so it leaves the back stack. The hardware back key is
 * consumed and also finishes the activity.
 */
package com.belterix.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.capture.client.CaptureActivity;
import com.belterix.util.ActivityManagerUtil;

public class MainActivity extends BaseActivity implements OnClickListener {
	private LinearLayout app_back_lin; // 返回
	private TextView app_title_titleName; // 标题
	private TextView app_back_title; // 返回文字
	Button bt_1, bt_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_main);
		ActivityManagerUtil.addActivity(this);
		initView();

	}

	/**
	 * Runs after setContentView in onCreate, because findViewById only finds views once
	 * capture_main has been inflated.
	 */
	private void initView() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName
				.setText(R.string.property_title);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.app_appname);
		app_back_lin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_1 = (Button) findViewById(R.id.bt_1);
		bt_2 = (Button) findViewById(R.id.bt_2);
		bt_1.setOnClickListener(this);
		bt_2.setOnClickListener(this);
	}

	/** 跳转到扫描页面 */
	public void IntentToCapture(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// The flag is always true here, so both buttons send identical extras.
		intent.putExtra("key_capture_type", true);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both ids route to the same target class with the same extras, so the two buttons lead to
		// the same screen.
		switch (v.getId()) {
		case R.id.bt_1:
			IntentToCapture(CaptureActivity.class);
			break;
		case R.id.bt_2:
			IntentToCapture(CaptureActivity.class);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks the back key as handled, so the default handling in super is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
