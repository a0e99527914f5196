/*
 * Shows friend verification messages for the stored account, fetched once in onCreate and again
 * each time the add-friend broadcast arrives. The server reply is parsed by Gson into the shared
 * list, and the handler switches between the empty-state text and the list. Tapping a row of type
 * "7" opens AcceptFriendActivity, and the "type" it returns is written into that row. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.belterix.friend.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.friend.adapter.FriendAddListAdapter;
import com.belterix.friend.bin.FriendAuthentification;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * 好友验证消息页面
 */
public class FriendAddListActivity extends BaseActivity {

	private LinearLayout app_back_lin;
	private TextView app_back_title, app_title_titleName;
	private FriendAddListAdapter adapter;

	private ListView lv;
	private TextView sign;

	/**
	 * -1 means no row has been opened. Together with selfriend it lets onActivityResult confirm
	 * that the row at this position is still the same friend, since a refresh may replace the list
	 * while the child screen is open.
	 */
	private int selposition = -1;
	private FriendAuthentification selfriend;

	private AddfriendBroaadcastReceiver receiver;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendaddlist_main_layout);
		ActivityManagerUtil.addActivity(FriendAddListActivity.this);
		setview();
		// The receiver is registered before the first fetch, so a broadcast arriving from then on
		// triggers a reload.
		registerReceiver();

		// The stored "accountId" is sent as loginAddress on every fetch, including those triggered
		// by the receiver.
		username = CommonUtils.getInstance(context).getShareUtils()
				.getString("accountId");
		getFriendAuthentification(username);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void setview() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("验证消息");
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText("");

		sign = (TextView) findViewById(R.id.friendaddlist_tv_sign);
		lv = (ListView) findViewById(R.id.friendaddlist_lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only rows whose type is "7" react to taps; rows of any other type do nothing.
				if (list.get(position).getType().equals("7")) {
					selposition = position;
					selfriend = list.get(position);
					Intent intent = new Intent(context,
							AcceptFriendActivity.class);
					intent.putExtra("friend", (Serializable) list.get(position));
					// onActivityResult does not check this request code; it relies on selposition
					// instead.
					startActivityForResult(intent, 100);
				}
			}
		});
		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Replaced on every fetch; rows, taps and onActivityResult all index into whichever list was
	 * set last.
	 */
	private List<FriendAuthentification> list;

	private void getFriendAuthentification(String usename) {
		ProgressDialogView(true);
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/latest/authentification.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginAddress", usename);
		map.put("type", "receive_ta_invite");
		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(url, map,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String message) {
								// An empty reply or "sessionTimeout" is reported the same way as a
								// network failure.
								if ("".equals(message)
										|| "sessionTimeout".equals(message)) {
									handler.sendEmptyMessage(-7);
								} else {
									Gson gson = new Gson();
									Type listType = new TypeToken<List<FriendAuthentification>>() {
									}.getType();
									try {
										list = gson.fromJson(message, listType);
										// A JSON null yields a null list; both null and empty show
										// the "no records" state through message 1.
										if (list == null || list.size() <= 0) {
											handler.sendEmptyMessage(1);
										} else
											handler.sendEmptyMessage(2);
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-7);
									}
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								handler.sendEmptyMessage(-7);
							}
						}), SearchWithSchoolActivity.class.getName(),
				20 * 1000);
	}

	/**
	 * Each handled case hides the progress dialog shown by getFriendAuthentification.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 无数据
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("没有邀请记录");
				sign.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
				break;
			case -7:// 报错
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				ProgressDialogView(false);
				break;
			case 2:
				lv.setVisibility(View.VISIBLE);
				sign.setVisibility(View.GONE);
				// A new adapter is built on each successful fetch, so a refresh rebuilds the list
				// from scratch.
				adapter = new FriendAddListAdapter(context, list);
				lv.setAdapter(adapter);
				ProgressDialogView(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String type = data.getStringExtra("type");
			// The size check keeps selposition in range after a refresh shrinks the list: with
			// selposition 3 and a refreshed list of 2 items, nothing is updated. The address check
			// then rejects a row that now holds a different friend.
			if (selposition != -1 && type != null && list.size() > selposition) {
				if (list.get(selposition).getAddress()
						.equals(selfriend.getAddress())) {
					list.get(selposition).setType(type);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void registerReceiver() {
		receiver = new AddfriendBroaadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.broadcast.action.receiveaddfriendmessage");
		registerReceiver(receiver, filter);
	}

	public class AddfriendBroaadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter has only this action, so the check mirrors it; a match reloads the list
			// for the same account.
			if (intent.getAction().equals(
					"com.belterix.broadcast.action.receiveaddfriendmessage")) {
				getFriendAuthentification(username);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only unregisters a receiver that was created, so onDestroy does not throw if
		// registration never happened.
		if(receiver!=null)
			unregisterReceiver(receiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key sets result 100 with no data, while the header back button finishes
			// without setting a result.
			setResult(100);
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);

		return flag;
	}

}
