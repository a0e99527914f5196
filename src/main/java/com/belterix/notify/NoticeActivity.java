package com.belterix.notify;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belterix.notify.adapter.NoticeTwoAdapter;
import com.belterix.notify.biz.ClassifyWithNoread;
import com.belterix.notify.biz.NoticeClassify;
import com.belterix.notify.biz.NoticeOneClassify;
import com.belterix.notify.biz.SchoolNotice;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.VolleyUtils;
import com.belterix.view.PullToRefreshView;
import com.belterix.volley.StringPostRequest;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园通知列表
 */

public class NoticeActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = "NoticeActivity";
	private NoticeTwoAdapter menuAdapter;

	private PullToRefreshView mPullToRefreshView;

	private ListView listview;

	private LinearLayout app_back_lin;
	private TextView app_back_title, app_title_titleName;

	private TextView recentTv;
	private TextView classifyTv;
	private boolean isRecent = true;
	private boolean isHeadRefresh = false;
	private TextView nodataTv;

	private DataBaseManager dataBaseManager;
	// 次栏目节点ID
	private String classifyId;
	private NoticeOneClassify oneClassify;
	private String code;
	private List<SchoolNotice> noticeList;

	private List<NoticeClassify> classifyList;
	private NoticeListAdapter noticeAdapter;
	private ClassifyWithNoread classifyWithNoread;
	private int width;
	/**
	 * -1 means no category row has been opened yet, so onActivityResult skips the count update.
	 */
	private int choosePosition = -1;
	private int unread = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.noticetwo_main_layout);
		// Screen width in pixels, passed to NoticeListAdapter.
		width = getWindowManager().getDefaultDisplay().getWidth();
		dataBaseManager = DataBaseManager.getInstance(this.context);
		// The "dto" extra is required; without it getCode throws NullPointerException during
		// creation.
		oneClassify = (NoticeOneClassify) getIntent().getSerializableExtra("dto");
		code = oneClassify.getCode();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.noticetwo_main_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.onHeaderRefreshComplete();
		listview = (ListView) findViewById(R.id.noticetwo_main_listview);
		recentTv = (TextView) findViewById(R.id.noticetwo_main_recent_tv);
		classifyTv = (TextView) findViewById(R.id.noticetwo_main_classify_tv);
		nodataTv = (TextView) findViewById(R.id.noticetwo_main_nodata);

		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(oneClassify.getText());
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.cancel1);

		getRecentNews();

		recentTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the no-data text before reloading. The two tab handlers differ only in
				// which tab is highlighted and what is loaded.
				nodataTv.setVisibility(View.GONE);
				isRecent = true;
				recentTv.setTextColor(context.getResources().getColor(R.color.text_blue_color));
				recentTv.setBackgroundResource(R.color.bg_group_color);
				classifyTv.setTextColor(context.getResources().getColor(R.color.text_black_color));
				classifyTv.setBackgroundResource(R.color.bg_white_color);
				getRecentNews();
			}
		});

		classifyTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nodataTv.setVisibility(View.GONE);
				isRecent = false;
				classifyTv.setTextColor(context.getResources().getColor(R.color.text_blue_color));
				classifyTv.setBackgroundResource(R.color.bg_group_color);
				recentTv.setTextColor(context.getResources().getColor(R.color.text_black_color));
				recentTv.setBackgroundResource(R.color.bg_white_color);
				getClassifyList();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Taps on header rows are ignored.
				if (position > listview.getHeaderViewsCount() - 1) {
					// Drops in-flight list requests so a late response cannot replace the adapter
					// while another screen opens.
					VolleyUtils.getInstance().cancelPendingRequests(TAG);
					// Disabled to block a repeated tap. It is re-enabled right after, because
					// startActivity returns immediately.
					arg1.setEnabled(false);
					if (isRecent) {
						SchoolNotice noticeItem = noticeList.get(position);
						// A ydbj of "0" means unread. The total grows here and is returned to the
						// caller on back.
						if ("0".equals(noticeItem.getYdbj()))
							unread++;
						noticeAdapter.setRead(position);
						Intent intent = new Intent();
						Bundle bd = new Bundle();
						bd.putSerializable("listSchoolNotice", noticeItem);
						intent.putExtras(bd);
						intent.setClass(context, NoticedetailActivity.class);
						startActivity(intent);
					} else {
						// Remembered so onActivityResult can lower this row's unread count.
						choosePosition = position;
						classifyId = classifyList.get(position).getId();
						String title = classifyList.get(position).getText().trim();
						Intent intent = new Intent(context, NoticeListActivity.class);
						intent.putExtra("title", title);
						intent.putExtra("classifyId", classifyId);
						intent.putExtra("position", position);
						intent.putExtra("code", oneClassify.getCode());
						// notreadcount must be a decimal integer string; anything else throws
						// NumberFormatException.
						intent.putExtra("unread", Integer.parseInt(classifyList.get(position).getNotreadcount()));
						// The cast is needed because putExtra has no List overload. It fails at
						// runtime if the list's class is not Serializable.
						intent.putExtra("list", (Serializable) classifyList);
						// onActivityResult checks only resultCode 100, not this request code.
						startActivityForResult(intent, 100);
					}
					arg1.setEnabled(true);
				}
			}
		});

		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bd = new Bundle();
				intent.setClass(context, NoticeMainActivty.class);
				bd.putInt("unread", unread);
				intent.putExtras(bd);
				// The same result is built in onKeyDown; keep the two in step.
				NoticeActivity.this.setResult(100, intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			int unread = data.getIntExtra("unread", 0);
			// Adds the notices read in the child screen to the total reported upward.
			this.unread += unread;
			if (choosePosition != -1) {
				int notreadcount = Integer.parseInt(classifyList.get(choosePosition).getNotreadcount());
				// Clamped at zero. A count of 5 with 2 read gives "3"; a count of 3 with 5 read
				// gives "0".
				if (notreadcount >= unread)
					classifyList.get(choosePosition).setNotreadcount((notreadcount - unread) + "");
				else
					classifyList.get(choosePosition).setNotreadcount("0");
				// The message is handled later on the handler's thread. The dialog shown on the
				// next line is therefore dismissed when message 3 runs.
				handler.sendEmptyMessage(3);
				ProgressDialogView(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			intent.setClass(context, NoticeMainActivty.class);
			bd.putInt("unread", unread);
			intent.putExtras(bd);
			NoticeActivity.this.setResult(100, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getRecentNews() {
		StringBuilder builder = new StringBuilder();
		builder.append(CommonUtils.getInstance(this).getServerURl()).append("/lexueserver/mobile/infomation/news.do");
		Map<String, String> params = new HashMap<String, String>();
		// Always asks for the first page of 15. Footer refresh loads nothing more.
		params.put("start", 1 + "");
		params.put("pageSize", 15 + "");
		params.put("code", code);

		// On pull-to-refresh the header shows its own indicator, so the dialog is skipped.
		if (!isHeadRefresh) {
			handler.sendEmptyMessage(0);
		}
		// Switching tabs reuses the cached list unless this is a pull refresh. Message 4 then
		// redraws from the cache.
		if (noticeList != null && !noticeList.isEmpty() && !isHeadRefresh) {
			handler.sendEmptyMessage(4);
		} else {

			VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(

					builder.toString(), params, new Response.Listener<String>() {
						@Override
						public void onResponse(String message) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<SchoolNotice>>() {
							}.getType();
							if (message != null) {
								try {
									noticeList = gson.fromJson(message, listType);
									handler.sendEmptyMessage(4);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(6);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							handler.sendEmptyMessage(2);
						}
					}), TAG);
		}
	}

	private void getClassifyList() {
		StringBuilder builder = new StringBuilder();
		builder.append(CommonUtils.getInstance(this).getServerURl()).append("/lexueserver/mobile/infomation/columnTree.do");

		Map<String, String> params = new HashMap<String, String>();
		params.put("code", code);
		if (!isHeadRefresh) {
			handler.sendEmptyMessage(0);
		}
		if (classifyList != null && !classifyList.isEmpty() && !isHeadRefresh) {
			handler.sendEmptyMessage(1);
		} else {
			VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(

					builder.toString(), params, new Response.Listener<String>() {
						@Override
						public void onResponse(String message) {
							Gson gson = new Gson();
							Type listType = new TypeToken<ClassifyWithNoread>() {
							}.getType();
							if (message != null) {
								try {
									classifyWithNoread = gson.fromJson(message, listType);
									handler.sendEmptyMessage(1);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(6);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							handler.sendEmptyMessage(2);
						}
					}), TAG);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels tagged requests so no callback runs against this finished activity.
		VolleyUtils.getInstance().cancelPendingRequests(TAG);
	}

	/**
	 * Built on the main thread, so it runs there too. Codes: 0 start loading, 1 categories loaded,
	 * 2 network error, 3 refresh unread counts, 4 recent list loaded, 6 parse failure, 7 redraw
	 * notice rows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogManager.d(TAG, "handler   :" + msg.what);
			switch (msg.what) {
			case 0:
				// 开始加载
				ProgressDialogView(true);
				break;
			case 1:
				// 分类列表已加载
				if (classifyWithNoread != null && classifyWithNoread.getTreeNode() != null && classifyWithNoread.getTreeNode().size() > 0) {
					classifyList = classifyWithNoread.getTreeNode();
					Map<String, String> notReadMap = classifyWithNoread.getNotReadMap();
					// Copies server unread counts onto nodes by id. Nodes missing from the map
					// keep their existing value.
					for (NoticeClassify dto : classifyList) {
						if (notReadMap.containsKey(dto.getId()))
							dto.setNotreadcount(notReadMap.get(dto.getId()));
					}
					menuAdapter = new NoticeTwoAdapter(NoticeActivity.this, classifyList);
					listview.setAdapter(menuAdapter);
				} else {
					nodataTv.setVisibility(View.VISIBLE);
					listview.setAdapter(null);
				}
				// Cleared so the next tab switch may reuse the cached list.
				isHeadRefresh = false;
				mPullToRefreshView.onHeaderRefreshComplete();
				ProgressDialogView(false);
				break;
			case 2:
				// 网络错误
				mPullToRefreshView.onHeaderRefreshComplete();
				nodataTv.setVisibility(View.VISIBLE);
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				break;
			case 6:
				// 数据解析失败
				mPullToRefreshView.onHeaderRefreshComplete();
				nodataTv.setVisibility(View.VISIBLE);
				ProgressDialogView(false);
				break;
			case 3:
				// 刷新未读数
				ProgressDialogView(false);
				if (menuAdapter != null) {
					menuAdapter = new NoticeTwoAdapter(NoticeActivity.this, classifyList);
					listview.setAdapter(menuAdapter);
				} else {
					menuAdapter.setList(classifyList);
				}
				break;
			case 4:
				// 最新通知已加载
				if (noticeList != null && noticeList.size() > 0) {
					noticeAdapter = new NoticeListAdapter(context, noticeList, width);
					listview.setAdapter(noticeAdapter);
				} else {
					nodataTv.setVisibility(View.VISIBLE);
					listview.setAdapter(null);
				}
				// Cleared so the next tab switch may reuse the cached list.
				isHeadRefresh = false;
				mPullToRefreshView.onHeaderRefreshComplete();
				ProgressDialogView(false);
				break;
			case 7:
				noticeAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Only ends the footer animation; there is no further paging.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		nodataTv.setVisibility(View.GONE);
		// Set before fetching so the cache check is bypassed and a fresh request is sent.
		isHeadRefresh = true;
		if (isRecent) {
			getRecentNews();
		} else {
			getClassifyList();
		}
	}

}
