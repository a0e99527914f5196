/*
 * Shows one column's notices page by page. getData posts the current page, and showList replaces
 * the list on page 1 or appends on later pages; the header pull resets to page 1 and the footer
 * pull advances a page. Tapping a still-unread item counts it, marks it read in the adapter and
 * opens the detail screen. back() returns that count with result code 100, and requests tagged
 * with TAG are cancelled on destroy.
 */
package com.belterix.notify;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.belterix.notify.adapter.NoticeListAdapter;
import com.belterix.notify.biz.SchoolNotice;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.view.PullToRefreshView;
import com.belterix.volley.StringPostRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个栏目下的通知列表，返回时带回在此新读的通知数("unread")
 */
public class NoticeListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Tag that lets onDestroy cancel this screen's queued requests.
	 */
	private static final String TAG = "NoticeListActivity";
	/**
	 * Rows requested per page.
	 */
	private static final int PAGE_SIZE = 15;
	private PullToRefreshView mPullToRefreshView;
	private ListView listview;
	private TextView nodataTv;
	/**
	 * Read from the launching Intent and sent as code on every request.
	 */
	private String code;
	/**
	 * Read from the launching Intent and sent as columnId on every request.
	 */
	private String classifyId;
	private List<SchoolNotice> noticeList;
	private NoticeListAdapter noticeAdapter;
	// 当前页，从1开始
	private int start = 1;
	/**
	 * Counts notices whose ydbj was "0" when tapped here; it only grows and is handed back in
	 * back().
	 */
	private int unread = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.notice_list_layout);
		code = getIntent().getStringExtra("code");
		classifyId = getIntent().getStringExtra("classifyId");
		LinearLayout app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		((TextView) findViewById(R.id.headview_title_text)).setText(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.headview_back_text)).setText(R.string.cancel1);
		nodataTv = (TextView) findViewById(R.id.notice_list_nodata);
		listview = (ListView) findViewById(R.id.notice_list_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.notice_list_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Seeds the header's last-updated text with the current time.
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes noticeList directly; no header rows are added to this ListView.
				SchoolNotice noticeItem = noticeList.get(position);
				// Checked before setRead, so the count uses the state before this tap marks the
				// item read.
				if ("0".equals(noticeItem.getYdbj()))
					unread++;
				noticeAdapter.setRead(position);
				Intent intent = new Intent(context, NoticedetailActivity.class);
				Bundle bd = new Bundle();
				// The notice itself goes as a Serializable extra, so SchoolNotice must be
				// Serializable.
				bd.putSerializable("listSchoolNotice", noticeItem);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});
		// Shows the progress dialog; showList hides it on both success and failure.
		ProgressDialogView(true);
		getData();
	}

	/**
	 * 请求第 start 页的通知
	 */
	private void getData() {
		String url = CommonUtils.getInstance(this).getServerURl() + "/lexueserver/mobile/infomation/news.do";
		Map<String, String> params = new HashMap<String, String>();
		// Page number and size are sent as strings because the request takes a string map.
		params.put("start", start + "");
		params.put("pageSize", PAGE_SIZE + "");
		params.put("code", code);
		params.put("columnId", classifyId);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String message) {
						// Stays null when the body is not a JSON list, so showList treats a parse
						// failure like an empty page.
						List<SchoolNotice> list = null;
						try {
							list = new Gson().fromJson(message, new TypeToken<List<SchoolNotice>>() {
							}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						showList(list);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure takes the same path as an empty result: the spinners
						// close, and a page increment is rolled back.
						showList(null);
						IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
					}
				}), TAG);
	}

	private void showList(List<SchoolNotice> list) {
		ProgressDialogView(false);
		// Both refresh indicators are completed, whichever one started the load.
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
		// Page 1 replaces the whole list, so a header refresh drops earlier pages.
		if (start == 1) {
			noticeList = list;
			if (list != null && list.size() > 0) {
				nodataTv.setVisibility(View.GONE);
				noticeAdapter = new NoticeListAdapter(context, noticeList, getWindowManager().getDefaultDisplay().getWidth());
				listview.setAdapter(noticeAdapter);
			} else {
				nodataTv.setVisibility(View.VISIBLE);
				// Clears the old adapter so stale rows do not stay under the no-data text.
				listview.setAdapter(null);
			}
		} else if (list != null && list.size() > 0) {
			// Appends to noticeList, the list handed to the adapter on page 1, then notifies the
			// adapter.
			noticeList.addAll(list);
			noticeAdapter.notifyDataSetChanged();
		} else {
			// 没有更多
			start--;
			// An empty or failed later page means no more data. start has just been decremented,
			// so on page 3 it returns to 2 and the next footer pull asks for 3 again.
			IMToast.getInstance(context).showToast(R.string.bottom_page);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull always restarts from page 1.
		start = 1;
		getData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With nothing loaded there is no next page, so only the footer spinner is closed.
		if (noticeList == null || noticeList.isEmpty()) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			// The page advances before the request; showList rolls it back if the page comes back
			// empty or fails.
			start++;
			getData();
		}
	}

	private void back() {
		Intent intent = new Intent();
		intent.putExtra("unread", unread);
		// 100 is the result code NoticeMainActivty checks before subtracting the returned count.
		setResult(100, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the header back button, so the count is returned
		// either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops replies still queued under TAG so they do not reach a destroyed screen.
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
	}
}
