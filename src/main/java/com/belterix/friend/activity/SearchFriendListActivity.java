/*
 * Runs a paged friend search and shows the results in a list that grows as the user scrolls. The
 * search key, school and department come from the starting intent, and every request uses them
 * with the current page number. Server callbacks store the parsed page in cachelist and post a
 * code to the handler, which merges that page into the adapter and advances the page. The
 * isLoading and isOver flags are shared by onCreate, the scroll listener and the callbacks, so
 * only one request is in flight and loading stops after an empty page.
 */
package com.belterix.friend.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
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
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.friend.adapter.SearchFriendListAdapter;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * 
 * @description 搜索好友
 * 
 */
public class SearchFriendListActivity extends BaseActivity {
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private ListView lv;
	private TextView sign;

	private SearchFriendListAdapter adapter;
	private List<SearchFriend> list;
	private List<SearchFriend> cachelist;
	private int page = 1;
	private boolean isOver = false;
	private boolean isLoading = false;

	private String schoolid;
	private String departmentid;
	private String searchkey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchfriendlist_main_layout);
		ActivityManagerUtil.addActivity(this);

		schoolid = getIntent().getStringExtra("schoolid");
		departmentid = getIntent().getStringExtra("departmentid");
		searchkey = getIntent().getStringExtra("searchkey");
		setview();
		onclick();
		// The first page is requested here, and isLoading is set before the call so a scroll event
		// fired during layout cannot start a second request.
		if (!isOver && !isLoading) {
			isLoading = true;
			Log.i("debuglog", "oncreate");
			searchFriends(searchkey, schoolid, departmentid);
		}
	}

	private void setview() {
		sign = (TextView) findViewById(R.id.searchfriendlist_tv_sign);

		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("查找结果");
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText("");

		lv = (ListView) findViewById(R.id.searchfriendlist_lv);
	}

	private void onclick() {
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list only exists after the first page has loaded, and list positions line up
				// with adapter rows because list is the adapter's own list.
				SearchFriend dto = list.get(position);
				// The tapped user counts as yourself only when both userId and accountId match the
				// stored values; if either differs, the add-friend path is taken.
				if (!CommonUtils.getInstance(context).getShareUtils()
						.getString("userId").equals(dto.getUserId())
						|| !CommonUtils.getInstance(context).getShareUtils()
								.getString("accountId").equals(dto.getUsername())) {
					// Users already in the friend map, keyed by username, get a toast instead of
					// the add screen.
					if (GlobalShared.getAllFriendMap(context).containsKey(
							dto.getUsername())) {
						IMToast.getInstance(context).showToast("此人已在好友列表");
					} else {
						Intent intent = new Intent(context,
								AddFriendActivity.class);
						intent.putExtra("friend", dto);
						startActivity(intent);
					}
				} else {
					IMToast.getInstance(context).showToast("不能添加自己为好友");
				}
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This is true when the last row is visible, and also when the list is still empty
				// (0 + 0 == 0); the isOver and isLoading check below keeps that from sending
				// duplicate requests.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!isOver && !isLoading) {
						isLoading = true;
						Log.i("debuglog", "onScroll");
						searchFriends(searchkey, schoolid, departmentid);
					}
				}
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -7:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			case 4:
				// page points at the next page to fetch, so after one successful load it is 2.
				page++;
				isLoading = false;
				if (adapter == null) {
					// On the first page, list and the adapter share cachelist; later pages are
					// appended to that same list, and the adapter is refreshed.
					list = cachelist;
					adapter = new SearchFriendListAdapter(context, list);
					lv.setAdapter(adapter);
				} else {
					list.addAll(cachelist);
					adapter.notifyDataSetChanged();
				}
				ProgressDialogView(false);
				break;
			case 5:
				ProgressDialogView(false);
				// page == 1 means the very first request came back empty, so the empty-result sign
				// is shown.
				if (page == 1) {
					IMToast.getInstance(context).showToast("未搜到匹配结果");
					sign.setVisibility(View.VISIBLE);
				} else {
					// The "no more data" toast only appears after at least two pages have loaded.
					// For example, with pages 1 and 2 loaded, page is 3 and the toast shows; with
					// only page 1 loaded, page is 2 and the end is silent.
					if (page > 2) {
						IMToast.getInstance(context).showToast("没有更多数据");
					}
				}
				break;
			}
		}
	};

	private void searchFriends(String searchkey, String schoolId,
			String departmentId) {
		Log.i("debuglog", "searchFriends");
		ProgressDialogView(true);
		// Only the search key is URL-encoded; the school and department ids are appended as given.
		String encode_key = Uri.encode(searchkey);
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/lexueserver/desktop/friend/searchFriend.do";

		// Pages are requested ten at a time, and pageNum carries the page counter that the handler
		// advances on success.
		url = url + "?schoolId=" + schoolId + "&departmentId=" + departmentId
				+ "&searchKey=" + encode_key + "&mobile=true&limit=10&pageNum="
				+ page;

		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(url, null,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String message) {
								if (message != null && !"".equals(message)
										&& !"sessionTimeout".equals(message)) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<SearchFriend>>() {
									}.getType();

									try {
										cachelist = gson.fromJson(message, type);

										// A null or empty array sets isOver, so neither the scroll
										// listener nor onCreate will request again.
										if (cachelist != null
												&& cachelist.size() > 0) {
											handler.sendEmptyMessage(4);
										} else {
											isOver = true;
											handler.sendEmptyMessage(5);
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-7);
										// On every failure path isLoading is cleared but page is
										// left unchanged, so the next scroll to the bottom retries
										// the same page.
										isLoading = false;
									}
								} else {
									handler.sendEmptyMessage(-7);
									isLoading = false;
								}
							}
						}, new Response.ErrorListener() {
							public void onErrorResponse(VolleyError arg0) {
								handler.sendEmptyMessage(-7);
								isLoading = false;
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
