/*
 * Mail home that lists the boxes in Constant.ConValue.eMailBox, with unread counts for the inbox
 * and group box and the draft count shown beside them. Counts start from the local database in
 * onCreate and are refreshed from the server by a Volley request on every onResume. A box list can
 * also overwrite them through onActivityResult. Each change calls notifyDataSetChanged so getView
 * redraws the count labels. The header's right text opens one of two compose screens, chosen by
 * Constant.isDaxing.
 */
package com.belterix.mail_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.ConstantUrl;
import com.belterix.R;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;
import com.belterix.mail_2.daxingmail.DxSendMailActivity;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱首页：六个邮箱及未读/草稿数，写信
 */
public class MailMainActivity extends BaseActivity {

	private ListView mailmain_list;
	private BaseAdapter adapter;
	/** 收件箱未读数、群邮箱未读数、草稿数 */
	private int inboxUnread, groupboxUnread, draftCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailmain_layout);
		ActivityManagerUtil.addActivity(this);
		((TextView) findViewById(R.id.headview_title_text)).setText(R.string.mail_main_title);
		TextView headview_right_text = (TextView) findViewById(R.id.headview_right_text);
		headview_right_text.setText(R.string.app_write);

		findViewById(R.id.headview_back_lin).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 写信
		headview_right_text.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, Constant.isDaxing ? DxSendMailActivity.class : SendMailsActivity.class));
			}
		});

		mailmain_list = (ListView) findViewById(R.id.mailmain_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return Constant.ConValue.eMailBox.length;
			}

			@Override
			public Object getItem(int position) {
				return Constant.ConValue.eMailBox[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.mailmain_item, parent, false);
				}
				((TextView) convertView.findViewById(R.id.mailmain_item_name)).setText(Constant.ConValue.eMailBox[position]);
				// Zero shows as blank. Positions other than 0, 2 and 4 always read 0 from
				// getBoxCount, so they never show a number.
				int count = getBoxCount(position);
				((TextView) convertView.findViewById(R.id.mailmain_item_count)).setText(count > 0 ? String.valueOf(count) : "");
				return convertView;
			}
		};
		mailmain_list.setAdapter(adapter);
		// 位置即邮箱类型：0收件箱 1发件箱 2群邮箱 3星标邮件 4草稿箱 5垃圾箱
		mailmain_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, Constant.isDaxing ? DxMailMessageListAcitvity.class : MailMessageActivity.class);
				// Started with request code 0; any counts it sends back are read in
				// onActivityResult.
				intent.putExtra("type", position);
				intent.putExtra("unread", getBoxCount(position));
				startActivityForResult(intent, 0);
			}
		});

		// 先显示本地缓存的数目，回到本页时再向服务器查询
		DataBaseManager databasemanager = DataBaseManager.getInstance(context);
		inboxUnread = databasemanager.getNotReadMailCount("inbox");
		groupboxUnread = databasemanager.getNotReadMailCount("groupbox");
		draftCount = databasemanager.getDraftMailCount("draftbox");
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getMailCount();
	}

	/**
	 * Only positions 0, 2 and 4 have a counter; every other position returns 0.
	 */
	private int getBoxCount(int type) {
		if (type == 0) {
			return inboxUnread;
		} else if (type == 2) {
			return groupboxUnread;
		} else if (type == 4) {
			return draftCount;
		}
		return 0;
	}

	/** 查询各邮箱的数目：{"inbox":未读数,"groupbox":未读数,"draftbox":草稿数} */
	private void getMailCount() {
		// The request is tagged with this class name so onDestroy can cancel it. Volley calls the
		// listener on the main thread, so the fields and adapter are updated there directly.
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(
				CommonUtils.getInstance(context).getServerURl() + ConstantUrl.MAIL_UNREAD_NUM,
				new HashMap<String, String>(), new Response.Listener<String>() {
					@Override
					public void onResponse(String message) {
						try {
							Map<String, Integer> map = new Gson().fromJson(message,
									new TypeToken<Map<String, Integer>>() {}.getType());
							// Gson yields null for an empty body. Each key that is missing or null
							// keeps its previous count, and malformed JSON is printed and ignored.
							if (map != null) {
								if (map.get("inbox") != null) {
									inboxUnread = map.get("inbox");
								}
								if (map.get("groupbox") != null) {
									groupboxUnread = map.get("groupbox");
								}
								if (map.get("draftbox") != null) {
									draftCount = map.get("draftbox");
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 网络失败时保留本地数目
					}
				}), MailMainActivity.class.getName());
	}

	/** 邮件列表返回时带回数目：100收件箱未读 200草稿数 300群邮箱未读 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without result data nothing changes, and the list is not refreshed.
		if (data == null) {
			return;
		}
		int unread = data.getIntExtra("unread", 0);
		// The single unread extra is routed by result code. Any other code leaves the counts as
		// they are but still refreshes the list.
		if (resultCode == 100) {
			inboxUnread = unread;
		} else if (resultCode == 200) {
			draftCount = unread;
		} else if (resultCode == 300) {
			groupboxUnread = unread;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag keeps a late response from updating this finished screen.
		VolleyUtils.getInstance().cancelPendingRequests(MailMainActivity.class.getName());
	}
}
