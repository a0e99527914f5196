/*
 * Shows the members of one group, taken from the local database or, when none are stored there,
 * from the server. onCreate shows a loading dialog and calls getGroupList, which fills the shared
 * members list. When the list comes from the server, StructureListViewData stores and filters it
 * on a worker thread, then posts message 101 so the adapter is built on the main thread. Any
 * failure posts 99, which closes the dialog and shows ll_loading_members instead. Tapping a member
 * opens a personal page, a one-to-one chat, or an add-friend prompt, depending on whether that
 * member is known.
 */
package com.belterix;

import android.content.Intent;
import android.graphics.Color;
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
import com.belterix.adapter.OneGroupAdapter;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.friend.activity.AddFriendActivity;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.GroupInfo;
import com.belterix.model.GroupPersonInfo;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.volley.StringPostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneGroupActivity extends BaseActivity{

	
	/**
	 * Messages from the network callback and the worker thread come back to the UI through this
	 * handler; it holds the activity through WeakHandler.
	 */
	private Handler handler = new OneGroupHandler(this);

	private LinearLayout app_back_lin;
	private TextView app_back_title, app_title_titleName;
	/**
	 * Shared list read by the click listener and the adapter. It is replaced by getGroupList or
	 * StructureListViewData and then filtered in place by SortMembers.
	 */
	private List<GroupPersonInfo> members;
	private OneGroupAdapter oneGroupAdapter;
	private ListView group_listView;
	private LoadingDialog loadingdialog;
	private GroupInfo groupInfo;
	private LinearLayout ll_loading_members;
	/**
	 * Taken from the "groupId" intent extra in init; it is both the database key and the request
	 * parameter.
	 */
	private String groupId = "";
	private DataBaseManager databasemanager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onegroup);
		init();
		// init must run first, because onClick and getGroupList use the views and databasemanager
		// that it sets.
		onClick();
		loadingdialog = new LoadingDialog(this);
		loadingdialog.show();
		getGroupList();
	}

	private void init() {
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);

		app_back_lin.setClickable(true);
		app_back_title.setText(R.string.cancel1);
		groupId = getIntent().getStringExtra("groupId");
		app_title_titleName.setText(R.string.group_members);
		group_listView = (ListView) findViewById(R.id.group_listView);
		ll_loading_members = (LinearLayout) findViewById(R.id.ll_loading_members);
		// Hidden until a load fails; handler message 99 makes it visible.
		ll_loading_members.setVisibility(View.GONE);
		group_listView.setCacheColorHint(Color.TRANSPARENT);
		group_listView.setDividerHeight(0);
		databasemanager=DataBaseManager.getInstance(context);
	}

	private void onClick() {
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		group_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the tapped row, so it indexes the same filtered members list the adapter
				// shows.
				String username = GetPersonalInfo.getUsernameWithFrom(members.get(arg2).getUsername());
				User user  = (User) GlobalShared.getAllUserMap(context).get(username);
				// The user is looked up in the all-user map first and the friend map second. It is
				// null only if the username is in neither map.
				if(user==null){
					user=(User) GlobalShared.getAllFriendMap(context).get(username);
				}
				if (user == null) {
					showAddFriendDialog(members.get(arg2));
				}else{
					String id = user.getFrom();
					Intent intent = new Intent();
					// A user with an empty or null "from" id cannot be opened, so a toast is shown
					// instead.
					if(!"".equals(id)&& id != null){
						boolean ismyfriend = false;
						if(GlobalShared.getAllFriendMap(context).containsKey(username)){
							ismyfriend = true;
						}
						// Tapping your own entry opens PersonalMessage; any other known member
						// opens a one-to-one chat.
						if (CommonUtils.getInstance(OneGroupActivity.this).getOwnId().equals(user.getFrom())) {
							intent.setClass(OneGroupActivity.this,
									PersonalMessage.class);
							intent.putExtra("userName", user.getName());
							intent.putExtra("sign", user.getStatus());
							intent.putExtra("touser", user.getFrom());
							intent.putExtra("pinyin", user.getUserName());
							intent.putExtra("ismyfriend", ismyfriend);
							startActivity(intent);
						} else {
							intent.setClass(OneGroupActivity.this, OneToOneActivity.class);
							intent.putExtra("touser", user.getFrom());
							intent.putExtra("name", user.getName());
							intent.putExtra("ownId",CommonUtils.getInstance(OneGroupActivity.this).getOwnId());                         
							intent.putExtra("sign", user.getStatus());
							intent.putExtra("groupId", user.getGroup());
							intent.putExtra("backtitle", "返回");
							intent.putExtra("ismyfriend", ismyfriend);
							CommonUtils.getInstance(OneGroupActivity.this).callBackRetMsgCountShowMsgState();
							// The unread count for this contact is cleared before the chat opens.
							DataBaseManager.getInstance(OneGroupActivity.this).cleanMsgCount(id);
							startActivity(intent);
						}
					}else{
						IMToast.getInstance(context).showToast("该用户不存在");
					}
					
				}
			}
		});
	}
	
	private void showAddFriendDialog(final GroupPersonInfo dto){
		final AlertDialog dialog=new AlertDialog(context,"提示",dto.getName()+"还不是您的好友，需要添加好友后才能聊天,现在是否添加?");
		dialog.setCancle("取消",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOk("确定",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(context,AddFriendActivity.class);
				// The add-friend screen receives the member's display name and the same normalized
				// username used for the map lookups.
				intent.putExtra("friend", new SearchFriend(dto.getName(), GetPersonalInfo.getUsernameWithFrom(dto.getUsername())));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}

	@SuppressWarnings("unchecked")
	private void getGroupList() {
		members=databasemanager.getGroupMembersList(groupId);
		// Stored members are shown at once without a request; only an empty stored list triggers
		// the server call.
		if(members.size()>0){
			SortMembers();
			StructureListViewAdapter();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("groupId", groupId);
			VolleyUtils
					.getInstance()
					.addToRequestQueue(
							new StringPostRequest(CommonUtils.getInstance(context).getServerURl() +"/cloudlexueserver/desktop/group/members.do", map,
									new Response.Listener<String>() {
										@Override
										public void onResponse(String object) {
											Gson gson = new Gson();
											try {
												// If parsing throws, message 99 is sent and
												// groupInfo keeps its earlier value.
												groupInfo = gson.fromJson(object,GroupInfo.class);
											} catch (JsonSyntaxException e) {
												e.printStackTrace();
												handler.sendEmptyMessage(99);
											}
						
											if (groupInfo != null) {
												StructureListViewData();
											} else {
												handler.sendEmptyMessage(99);
											}
										}
									}, new Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError arg0) {
											handler.sendEmptyMessage(99);
										}
									}), OneGroupActivity.class.getName());
			}
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by the tag keeps a late response from touching views after the activity is
		// destroyed.
		VolleyUtils.getInstance().cancelPendingRequests(OneGroupActivity.class.getName());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class OneGroupHandler extends WeakHandler<OneGroupActivity> {

		public OneGroupHandler(OneGroupActivity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Load failure: the spinner is closed and the members section is shown in place of the
			// list.
			case 99:
				loadingdialog.dismiss();
				ll_loading_members.setVisibility(View.VISIBLE);
				break;
			// The list arrived from the server and was filtered; the adapter must be attached here
			// on the main thread.
			case 101:
				StructureListViewAdapter();
				break;
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void StructureListViewData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread. The database insert and the filtering happen before
				// 101 is sent, so the handler sees the final list.
				members = groupInfo.getMembers();
				databasemanager.insertGroupMembersList(members);
				SortMembers();
				handler.sendEmptyMessage(101);
			}
		}).start();
	}

	private void StructureListViewAdapter() {
		// A new adapter is built on each call over the current members list, and the loading
		// dialog is dismissed once it is attached.
		oneGroupAdapter = new OneGroupAdapter(this, members);
		group_listView.setAdapter(oneGroupAdapter);
		group_listView.setVisibility(View.VISIBLE);
		loadingdialog.dismiss();
	}
	
	
	
	/**
	 * 移除不在全部用户列表中的成员
	 */
	private void SortMembers(){
		// The loop walks backward, so removing index i never shifts an index not yet visited. For
		// example, with 3 members, removing index 2 and then index 1 leaves index 0 still valid.
		for (int i = members.size()-1;i>-1; i--) {
			String username = GetPersonalInfo.getUsernameWithFrom(members.get(i).getUsername());
			if(GlobalShared.getAllUserMap(context).get(username)==null){
				members.remove(i);
			}
		}
	}
	
	
}
