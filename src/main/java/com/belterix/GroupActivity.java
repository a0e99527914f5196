/*
 * Shows the user's groups from the local database in a pull-to-refresh list and opens a group chat
 * on tap. LoadingData reads the database on a worker thread, then posts back to the main thread,
 * stores the list and feeds a message code straight into GroupHandler, which rebuilds the adapter.
 * A pull-down refresh hands the handler to a network request, and code UPADTEUP_DATA then reloads
 * from the database. A broadcast receiver turns "recent command" intents into handler messages;
 * code 1 removes a group and reloads. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.belterix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.adapter.GroupAdapter;
import com.belterix.dialog.SearchDialog;
import com.belterix.getinfo.AcceptUtils;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.view.PullToRefreshView;

import java.util.Date;
import java.util.List;

public class GroupActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private ListView groupListView;
	public GroupAdapter groupAdapter;
	private LinearLayout app_back_lin;
	private Button app_title_button;
	private TextView app_back_title,app_title_titleName;
	private List<GroupcohortclusterInfo> groupcohortclusterInfoList;
	private PullToRefreshView mPullToRefreshView;
	private EditText et_search_keyword;
	/**
	 * UPADTEUP_UI and LOAD_DATA are the keys passed to LoadingData, which pick what GroupHandler
	 * does once the list is stored; UPADTEUP_DATA is the code handed to the refresh request.
	 */
	private static final int UPADTEUP_DATA = 101;//下拉刷新
	private static final int LOAD_DATA = 102;//第一次加载
	private static final int UPADTEUP_UI = 103;//刷新界面
	private SearchDialog searchDialog;
	public boolean isUpdating = false;

	/**
	 * Created when the activity is constructed, so it already exists when onCreate starts the
	 * first load; the activity is passed to it as owner, and most cases reach fields through
	 * getOwner.
	 */
	private Handler handler = new GroupHandler(this);
	private DataBaseManager dataBaseManager;
	private RecentChatBroaadcastReceiver receiver;
	private LinearLayout linear_title_bar_group;

	/**
	 * 注册广播
	 */
	private void registerRecentChatReceiver() {
		receiver = new RecentChatBroaadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Only this action is received; onReceive reads the "updateUI" and "groupId" extras from
		// it.
		filter.addAction("com.belterix.recent.command");
		context.registerReceiver(receiver, filter);
	}

	private void setadapter(){
		// A new adapter is built over whatever list LoadingData last stored, so every load
		// replaces the adapter rather than updating the old one.
		groupAdapter = new GroupAdapter(GroupActivity.this,groupcohortclusterInfoList);
		groupListView.setAdapter(groupAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupfriends);
		ActivityManagerUtil.addActivity(this);
		dataBaseManager = DataBaseManager.getInstance(context);
		groupListView = (ListView) findViewById(R.id.group_listview);
		groupListView.setCacheColorHint(0);
		groupListView.setDividerHeight(0);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.group_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this, false);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		
		app_title_button = (Button) findViewById(R.id.app_title_button);
		app_title_button.setBackgroundResource(R.drawable.conversation_options_multichat);
		
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.app_group);
		
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.contact_persons);
		
		linear_title_bar_group = (LinearLayout) findViewById(R.id.linear_title_bar_group);

		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		// Not focusable, so a tap raises the click listener below, which opens the search dialog,
		// instead of starting text entry in place.
		et_search_keyword.setFocusable(false);
		// Initial load: the database read runs on a worker thread, and LOAD_DATA then sets the
		// adapter and shows the header view.
		LoadingData(LOAD_DATA);
		/******************************
		 * 监听
		 **************************************/
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are acted on only while the list is focusable in touch mode.
				if (groupListView.isFocusableInTouchMode()) {
					int num = dataBaseManager
							.getNotReadMsgCountByGroupId(groupcohortclusterInfoList
									.get(position).getId());
					// The group's unread count is taken off the global total and the badge
					// refreshed before the stored count is cleared, e.g. a total of 12 with 5
					// unread in this group leaves 7.
					Constant.ConValue.ALL_MESSAGE = Constant.ConValue.ALL_MESSAGE
							- num;
					CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
					dataBaseManager.cleanMsgCount(groupcohortclusterInfoList
							.get(position).getId());
					Intent intent = new Intent(context, OneToGroup.class);
					GroupcohortclusterInfo groupcohortclusterInfo = groupcohortclusterInfoList
							.get(position);
					Bundle bd = new Bundle();
					// The chosen group travels as a serialized extra, together with its list
					// position and the back-button label.
					bd.putSerializable("groupcohortclusterInfo",
							groupcohortclusterInfo);
					intent.putExtra("position", position);
					bd.putString("backtitle", "返回");
					intent.putExtras(bd);
					startActivity(intent);
				}
			}
		});

		// 返回
		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(
					View v) {
				finish();

			}
		});

		// 搜索
		et_search_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchDialog == null) {
					// Built once with this activity's handler and then reused; onPause dismisses
					// it.
					searchDialog = new SearchDialog(context, handler);
				}

				searchDialog.show();
				// The title bar stays hidden while searching; handler code 402 makes it visible
				// again and hides the keyboard.
				linear_title_bar_group.setVisibility(LinearLayout.GONE);
			}
		});

		// 添加
		app_title_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_ = new Intent(context, ChooseGroupMembersActivity.class);
				startActivity(intent_);
			}
		});
		
		registerRecentChatReceiver();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same tag that onHeaderRefresh gives its request, so a pending refresh is
		// cancelled together with the activity.
		VolleyUtils.getInstance().cancelPendingRequests(GroupActivity.class.getName());
		// Pairs with registerRecentChatReceiver in onCreate; each onCreate registers exactly one
		// receiver.
		context.unregisterReceiver(receiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// searchDialog stays null until the first search tap.
		if (searchDialog != null) {
			searchDialog.dismiss();
		}
	}

	private void LoadingData(final int key) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The read happens off the main thread, but the result is stored only inside the
				// posted runnable, on the main thread.
				final List<GroupcohortclusterInfo> list = dataBaseManager
						.getGroupListFromDb();
				handler.post(new Runnable() {
					@Override
					public void run() {
						groupcohortclusterInfoList = list;
						// dispatchMessage calls handleMessage immediately in this same runnable,
						// after the list is assigned, so the case for key already sees the new
						// data.
						handler.dispatchMessage(Message.obtain(handler, key));
					}
				});
			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The handler and both codes go to a request tagged with this class name; GroupHandler
		// answers UPADTEUP_DATA by reloading from the database and 313 by only ending the header
		// refresh.
		new AcceptUtils().getGroupInfo(context, handler,
				UPADTEUP_DATA, 313, GroupActivity.class.getName());
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	private class GroupHandler extends WeakHandler<GroupActivity> {
		public GroupHandler(GroupActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			GroupActivity act = getOwner();
			switch (msg.what) {
			case 1:
				String groupId = (String) msg.obj;
				if (!TextUtils.isEmpty(groupId)) {
					// Walks backward so that a removal does not shift entries still to be checked;
					// with matches at 1 and 3 of four entries, 3 is removed first, then 1. Entries
					// with a null id are skipped.
					for (int i = groupcohortclusterInfoList.size() - 1; i > -1; i--) {
						if (groupcohortclusterInfoList.get(i).getId() != null
								&& groupcohortclusterInfoList.get(i).getId()
										.equals(groupId)) {
							groupcohortclusterInfoList.remove(i);
						}
					}
					// Even after the in-memory removal, the list is read again from the database
					// and the adapter rebuilt.
					LoadingData(LOAD_DATA);
				}
				break;
			case 402:
				act.linear_title_bar_group.setVisibility(LinearLayout.VISIBLE);
				WindowsUtils.HideInputManager(act);
				break;
			case UPADTEUP_DATA:
				// Second step of a pull refresh: reload from the database, after which UPADTEUP_UI
				// ends the header refresh and rebuilds the adapter.
				act.LoadingData(UPADTEUP_UI);

				break;
			case UPADTEUP_UI:
				act.mPullToRefreshView.onHeaderRefreshComplete();
				act.setadapter();
				break;
			case 313:
				act.mPullToRefreshView.onHeaderRefreshComplete();
				break;
			case LOAD_DATA:

				act.setadapter();
				act.mPullToRefreshView.setHeaderViewVisible();

				break;
			default:
				break;
			}

		}

	}

	/**
	 * 接收器
	 * 
	 */
	public class RecentChatBroaadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents of any other action, or without an "updateUI" extra, leave what at 0, which
			// falls to the switch's default and does nothing.
			Message msg = new Message();
			if (intent.getAction().equals("com.belterix.recent.command")) {
				msg.what = intent.getIntExtra("updateUI", 0);
				if (!TextUtils.isEmpty(intent.getStringExtra("groupId"))) {
					msg.obj = intent.getStringExtra("groupId");
				}
			}
			// Queued on the handler instead of being handled inline, so the list change runs after
			// onReceive returns.
			handler.sendMessage(msg);
		}
	}

}
