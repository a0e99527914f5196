/*
 * Hosts a three-tab posting screen: video, picture and local. Each tab runs its own child activity
 * inside the TabHost. onCreate sets up the title bar first, with the back button finishing the
 * screen and the send button hidden. It then builds the tabs in order and selects the first.
 */
package com.belterix.postmessage;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.belterix.R;

public class PostMessageActivity extends TabActivity {

	private TextView app_title_titleName;

	private Button app_title_back;

	private Button app_title_send;

	TabHost tabhost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postmessage);
		InitView();
		app_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Must be assigned before creatTab, which adds each tab to this host.
		tabhost = getTabHost();
		// 视频页面
		Intent intent_video = new Intent(PostMessageActivity.this,
				PostMessageVideoActivity.class);
		// Tab order is the add order, so video is index 0, picture is 1 and local is 2.
		creatTab("视频", intent_video);

		Intent intent_pic = new Intent(PostMessageActivity.this,
				PostMessagePicActivity.class);
		creatTab("图片", intent_pic);

		Intent intent_native = new Intent(PostMessageActivity.this,
				BenDiActivity.class);
		creatTab("本地", intent_native);
		// Opens on the video tab.
		tabhost.setCurrentTab(0);
	}

	private void creatTab(String text, Intent intent) {
		// The label text is used both as the tab's tag and as its indicator view, so two tabs with
		// the same text would share a tag.
		tabhost.addTab(tabhost.newTabSpec(text).setIndicator(createTabView(text))
				.setContent(intent));
	}

	private View createTabView(String text) {
		// Inflated with no parent because addTab attaches the indicator view to the tab widget
		// itself.
		View view = LayoutInflater.from(PostMessageActivity.this).inflate(
				R.layout.postmessage_tab, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_tab);
		tv.setText(text);
		return view;
	}

	private void InitView() {
		app_title_titleName = (TextView) findViewById(R.id.app_title_titleName);
		app_title_back = (Button) findViewById(R.id.app_title_back);
		app_title_send = (Button) findViewById(R.id.app_title_send);
		// GONE removes the send button from the layout, and this screen never makes it visible.
		app_title_send.setVisibility(View.GONE);

		app_title_titleName.setText(R.string.postinfomation);

	}

}
