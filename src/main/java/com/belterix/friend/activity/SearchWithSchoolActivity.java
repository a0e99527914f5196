/*
 * Loads the list of schools with their departments from the server and lets the user pick one to
 * hand back to the caller. The load runs at start and again on pull-down refresh, and its callback
 * posts to a handler. The handler puts a "no restriction" entry in front of the list and rebuilds
 * the adapter. A choice, made either by tapping a row or through a search dialog that reports back
 * through the same handler, is returned with result code 100 and ends the activity.
 */
package com.belterix.friend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.belterix.dialog.SearchDialog;
import com.belterix.friend.adapter.SearchSchoolAdapter;
import com.belterix.friend.bin.SchoolWithDepartment;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WindowsUtils;
import com.belterix.view.PullToRefreshView;
import com.belterix.volley.StringPostRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 
 * @description 搜索好友——学校与部门
 * 
 */
public class SearchWithSchoolActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private ListView school_lv;
	private List<SchoolWithDepartment> list;
	private SearchSchoolAdapter adapter;
	private PullToRefreshView mPullToRefreshView;
	private LinearLayout linear_title_bar_group;
	private EditText et_search_keyword;
	private SearchDialog searchDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchschool_main_layout);
		ActivityManagerUtil.addActivity(this);
		setview();
		ProgressDialogView(true);
		getData();
		onclick();
	}

	private void setview() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("选择学校");
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText("");

		// 刷新数据
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.searchschool_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this, false);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		// The keyword field cannot take focus, so a tap only opens the search dialog instead of
		// editing in place.
		et_search_keyword.setFocusable(false);
		linear_title_bar_group = (LinearLayout) findViewById(R.id.searchschool_linear_title_bar);
		school_lv = (ListView) findViewById(R.id.searchschool_lv);
	}

	private void onclick() {
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		school_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(context, FriendSearchActivity.class);
				// Row 0 is the placeholder added by the handler, so choosing it returns an intent
				// with no "school" extra.
				if (position != 0) {
					mIntent.putExtra("school", (Serializable) list.get(position));
				}
				setResult(100, mIntent);
				finish();
			}
		});
		et_search_keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is built with the list held at that moment, and again after a new load.
				if (searchDialog == null)
					searchDialog = new SearchDialog(context, handler, true,
							list);
				searchDialog.show();
				// The title bar stays hidden while the dialog is open, and it is shown again when
				// the handler gets code 402.
				linear_title_bar_group.setVisibility(View.GONE);
			}
		});
	}

	// 上拉加载
	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A refresh repeats the full load; the handler replaces the adapter instead of appending.
		getData();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -7:
				ProgressDialogView(false);
				mPullToRefreshView.onHeaderRefreshComplete();
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			case 1:
				mPullToRefreshView.onHeaderRefreshComplete();
				ProgressDialogView(false);
				// Clearing the dialog here makes the next tap on the keyword field build a new one
				// over the freshly loaded list.
				searchDialog = null;
				if (list != null) {
					// Each code 1 follows a fresh assignment of list from a response, so the
					// placeholder is added once per load and never stacks.
					list.add(0, new SchoolWithDepartment("不限"));
					adapter = new SearchSchoolAdapter(context, list);
					school_lv.setAdapter(adapter);
				}
				break;
			case 402:
				linear_title_bar_group.setVisibility(View.VISIBLE);
				WindowsUtils.HideInputManager(SearchWithSchoolActivity.this);
				break;
			case 403:
				// The dialog passes the chosen school in msg.obj and returns it the same way a row
				// tap does.
				SchoolWithDepartment dto = (SchoolWithDepartment) msg.obj;
				Intent mIntent = new Intent(context, FriendSearchActivity.class);
				mIntent.putExtra("school", dto);
				setResult(100, mIntent);
				finish();
				break;
			}
		}
	};

	private void getData() {

		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/desktop/friend/schoolAndDepartment.do";

		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(url, null,
						new Response.Listener<String>() {
							@SuppressWarnings("unchecked")
							public void onResponse(String message) {
								// The reply must be a JSON object whose "groupDepartment" key
								// holds the school list; an empty body or "sessionTimeout" counts
								// as a network error.
								if (!"".equals(message)
										&& !"sessionTimeout".equals(message)) {
									Gson gson = new Gson();
									Type type = new TypeToken<HashMap<String, List<SchoolWithDepartment>>>() {
									}.getType();
									try {
										HashMap<String, List<SchoolWithDepartment>> map = (HashMap<String, List<SchoolWithDepartment>>) gson
												.fromJson(message, type);
										if (map != null) {
											// A response without "groupDepartment" leaves list as
											// it was and is treated as a failed load.
											if (map.containsKey("groupDepartment")) {
												list = map
														.get("groupDepartment");
												handler.sendEmptyMessage(1);
											} else {
												handler.sendEmptyMessage(-7);
											}
										} else {
											handler.sendEmptyMessage(-7);
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-7);
									}
								} else {
									handler.sendEmptyMessage(-7);
								}
							}
						}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError arg0) {
								handler.sendEmptyMessage(-7);
							}
						}), SearchWithSchoolActivity.class.getName(), 20000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
