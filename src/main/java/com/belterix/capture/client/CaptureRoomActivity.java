/*
 * Lists the equipment of one room, starting from a list handed in through the intent and appending
 * further pages fetched from the server as the user scrolls to the bottom. The scroll listener
 * calls saoma, which posts the room code and page number. The Volley callbacks parse the reply
 * with Gson and post a message to dealHandler, which hides the progress dialog and then appends
 * items, stops paging or shows an error toast. The isLoading and isOver flags keep at most one
 * request in flight and stop requests after an empty page.
 */
package com.belterix.capture.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.capture.client.model.CaptureEquip;
import com.belterix.capture.client.model.CaptureResuleFj;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名称：CaptureRoomActivity 类描述：显示某个房间下的设备信息，滚动到底部时分页加载
 * 
 */
public class CaptureRoomActivity extends BaseActivity {
	/**
	 * The same list object is handed to the adapter, which appends loaded pages into it, so
	 * list.get(position) in the item click also sees rows loaded later.
	 */
	private List<CaptureEquip> list;  //每个房间下面对应的设备
	/**
	 * Set once a reply holds no items and never cleared, so paging stops for the rest of this
	 * activity's life.
	 */
	private boolean isOver = false; // 是否加载完全部
	private boolean isLoading = false; // 是否正处于加载中
	/**
	 * Next page to request; it starts at 2, so page 1 is never fetched here.
	 */
	private int page = 2;
	private ListView listview;
	private LinearLayout app_back_lin; // 返回
	private TextView app_title_titleName; // 标题
	private TextView app_back_title; // 返回文字
	private CaptureRoomAdapter adapter;
	private String global_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.captureroom_main_layout);
		// The extra must be a non-null list, since the adapter calls size() on it; the cast is
		// unchecked.
		list = (List<CaptureEquip>) getIntent().getSerializableExtra("list");
		// Room code sent as "lsh" with every page request.
		global_code = getIntent().getStringExtra("code");
		setview();
	}

	// 设置界面
	private void setview() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("该房间设备信息");
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);
		app_back_lin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.captureroom_main_lv);
		adapter = new CaptureRoomAdapter(list, context);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CaptureEquip data = list.get(position);
				Intent intent = new Intent(context,
						PropertyDetailActivity.class);
				// Opens the detail screen for the tapped item, passing its lsh as "code".
				intent.putExtra("code", data.getLsh());
				startActivity(intent);
			}
		});
		listview.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// True when the last row is on screen, e.g. first 5 + visible 10 == total 15; with
				// an empty list 0 + 0 == 0 holds as well.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					if (!isOver && !isLoading) {
						// Set before the request so further onScroll calls during the same scroll
						// do not start duplicates; both callbacks clear it.
						isLoading = true;
						saoma(global_code, page);
					}
				}
			}

		});
	}

	/** 从网络获取信息 */
	private void saoma(final String code, final int page) {
		ProgressDialogView(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("lsh", code);
		params.put("page", new StringBuilder(String.valueOf(page)).toString());
		VolleyUtils
				.getInstance()
				.addToRequestQueue(
						new StringPostRequest(CommonUtils.getInstance(context)
								.getServerURl()
								+ "/lexueserver/zc/queryAssetInfo.do", params,
								new Listener<String>() {
									@Override
									public void onResponse(String response) {
										Gson gson = new Gson();
										try{
											CaptureResuleFj fjmap = gson
											.fromJson(response,
													CaptureResuleFj.class);
									// A null reply, a null value list and an empty list all count
									// as the end of the data.
									if (fjmap == null || fjmap.getValue() == null || fjmap.getValue().size() <= 0) {
										// 只发送一个空为没有数据
										isOver = true;
										dealHandler
												.sendEmptyMessage(NOMORE);
									} else {
										Message msg = dealHandler
												.obtainMessage(
														GOROOM,
														fjmap.getValue());
										// 还有设备可以加载
										dealHandler.sendMessage(msg);
									}
									}catch(JsonSyntaxException e)
									{
										e.printStackTrace();
										// Malformed JSON is reported like a network failure;
										// isOver stays false, so the same page is requested again
										// on the next scroll to the bottom.
										dealHandler.sendEmptyMessage(-3);
									}
									// Cleared after the parse attempt on every response path,
									// including the JSON error.
									isLoading = false;
								}
								}, new ErrorListener() {
										@Override
										public void onErrorResponse(
												VolleyError error) {
											dealHandler.sendEmptyMessage(-3);
											isLoading = false;
										}
								}), SettingChildActivity.class.getName());
	}

	private final int NODATA = 1; // 没有数据
	private final int GOROOM = 3; // 加载到更多设备
	private final int NOMORE = 2;

	Handler dealHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NODATA:
				// 没有数据
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("查不到此数据");
				break;
			case NOMORE:
				// 数据加载完
				ProgressDialogView(false);
				break;
			case GOROOM:
				ProgressDialogView(false);
				// Advanced only after a non-empty page arrives, so after a failure the next
				// request reuses the same number.
				page = page + 1;
				List<CaptureEquip> values = (List<CaptureEquip>) msg.obj;
				adapter.add(values);
				break;
			case -3:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
