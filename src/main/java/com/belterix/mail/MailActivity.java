/*
 * Old-style mail home screen with inbox, outbox and draft buttons whose labels show counts, plus a
 * compose button. onResume first shows the last known counts. A background thread then fetches
 * fresh counts from the server and posts message 1, so showNumber updates the labels on the main
 * thread. onCreate also rebuilds the shared CopyInfo department-to-recipients tables from the
 * cached teacher tree, for the recipient picker on the compose screen.
 */
package com.belterix.mail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belterix.BaseActivity;
import com.belterix.ConstantUrl;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.model.AppNumber;
import com.belterix.model.CopyInfo;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.HttpUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 邮箱(旧版)主页面：收件箱、发件箱、草稿箱、写邮件
 */
public class MailActivity extends BaseActivity {
	/** 草稿数(整数字符串)，草稿箱列表和发送草稿时会修改 */
	public static String draftbox = "0";

	private Button mail_bt_inbox, mail_bt_sendbox, mail_bt_draftbox;
	/**
	 * Last parsed count response. It is null until a fetch succeeds, and it is kept when a later
	 * request or parse throws.
	 */
	private AppNumber appNumber;

	/** 1 各邮箱数目已取到 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showNumber();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.app_mail);
		ActivityManagerUtil.addActivity(this);
		((TextView) findViewById(R.id.app_title_titleName)).setText("邮箱");
		findViewById(R.id.app_title_back).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mail_bt_inbox = (Button) findViewById(R.id.mail_bt_inbox);
		mail_bt_sendbox = (Button) findViewById(R.id.mail_bt_sendbox);
		mail_bt_draftbox = (Button) findViewById(R.id.mail_bt_draftbox);
		// activityId: 0收件箱 1发件箱 2草稿箱
		mail_bt_inbox.setOnClickListener(new OpenBox(0));
		mail_bt_sendbox.setOnClickListener(new OpenBox(1));
		mail_bt_draftbox.setOnClickListener(new OpenBox(2));
		// 写信时选收件人的对话框按部门列出同事
		CopyInfo.groupPersonList.clear();
		// Both tables are emptied first, so returning to this screen does not add the groups
		// twice.
		CopyInfo.userPersonMap.clear();
		fillCopyInfo(GlobalShared.getTeacherTreeNodeDTOlist(context));
		// 写邮件：activityId 3，buttonId 4 先以新信件发送/保存
		findViewById(R.id.mail_bt_write).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, SendMailActivity.class);
				intent.putExtra("activityId", 3);
				intent.putExtra("buttonId", 4);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cached counts are shown at once; fresh ones arrive later through the handler.
		showNumber();
		getNumber();
	}

	private class OpenBox implements OnClickListener {
		private int activityId;

		OpenBox(int activityId) {
			this.activityId = activityId;
		}

		public void onClick(View v) {
			Intent intent = new Intent(context, AllMailMessageActivity.class);
			intent.putExtra("activityId", activityId);
			startActivity(intent);
		}
	}

	/** 每个有人员的部门一组，组内是可选的收件人(带IM地址) */
	private void fillCopyInfo(List<TeacherTreeNodeDTO> nodes) {
		for (TeacherTreeNodeDTO node : nodes) {
			// Nodes of type 0 are people; any other node with children is a group whose direct
			// type-0 children become recipients. Groups without direct people are skipped, and a
			// group name already present keeps its first list. The walk then recurses into the
			// children to reach nested groups.
			if (node.getType() != 0 && node.getChildren() != null) {
				LinkedList<User> users = new LinkedList<User>();
				for (TeacherTreeNodeDTO child : node.getChildren()) {
					if (child.getType() == 0) {
						User user = new User(child.getText(), child.getUsername(), GlobalShared.initFrom(child.getUsername(), context), "");
						user.setUser(user.getFrom());
						users.add(user);
					}
				}
				if (users.size() > 0 && !CopyInfo.userPersonMap.containsKey(node.getText())) {
					CopyInfo.groupPersonList.add(node.getText());
					CopyInfo.userPersonMap.put(node.getText(), users);
				}
				fillCopyInfo(node.getChildren());
			}
		}
	}

	/** 查询各邮箱邮件个数 */
	private void getNumber() {
		new Thread(new Runnable() {
			public void run() {
				try {
					String message = HttpUtils.postUri(MailActivity.this,
							CommonUtils.getInstance(context).getServerURl() + ConstantUrl.MAIL_ALL_NUM, null);
					// Gson yields null for an empty body, and draftbox changes only when a draft
					// count is present. Message 1 is still sent, so the inbox and outbox labels
					// fall back to 0.
					appNumber = new Gson().fromJson(message, AppNumber.class);
					if (appNumber != null && appNumber.getDraftCount() != null) {
						draftbox = appNumber.getDraftCount();
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showNumber() {
		// Missing counts show as 0.
		String notRead = appNumber != null && appNumber.getNotReadCount() != null ? appNumber.getNotReadCount() : "0";
		String send = appNumber != null && appNumber.getSendCount() != null ? appNumber.getSendCount() : "0";
		mail_bt_inbox.setText("收件箱(未读" + notRead + ")");
		mail_bt_sendbox.setText("发件箱(" + send + ")");
		mail_bt_draftbox.setText("草稿箱(" + draftbox + ")");
	}
}
