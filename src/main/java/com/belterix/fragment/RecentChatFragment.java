/*
 * Shows the recent-conversation list and a connection-status header, and keeps both current from
 * broadcasts and handler messages. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, turns intents into Messages for RecentChatHandler. The handler reloads the list,
 * updates send status on a row, or switches the status views. loadRecentArray runs a
 * RecentArrayTaskCallBack whose result replaces recentArray and feeds the adapter. Item clicks,
 * long presses and the status banner lead to chat screens, the add-friend list, system settings or
 * a restart of ChatListenerService, while the fragment tracks unread counts.
 */
package com.belterix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belterix.Constant;
import com.belterix.OneToGroup;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.adapter.RecentFriendsAdapter;
import com.belterix.callback.RecentArrayTaskCallBack;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.SearchDialog;
import com.belterix.friend.activity.FriendAddListActivity;
import com.belterix.getinfo.AcceptUtils;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.model.User;
import com.belterix.service.ChatListenerService;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.NetWork_Util;
import com.belterix.util.WeakHandler;
import com.belterix.util.XmppTool;
import com.belterix.util.images.LoadBitMapImage;
import com.belterix.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RecentChatFragment extends TabBaseFragment {
	private static final String TAG="RecentChatFragment";
	private RefreshListView friend_listview;
	public RecentFriendsAdapter rfAdapter;
	private View view;
	private RecentChatBroaadcastReceiver receiver;
	/**
	 * Every UI change driven by broadcasts or background work goes through this handler, so it
	 * runs on the thread that created the fragment.
	 */
	private final Handler handler = new RecentChatHandler(this); 
	/**
	 * Cleared when a long press builds the context menu, so the next item click only resets it
	 * instead of opening or unmarking a row.
	 */
	private boolean isclick_friend_list = true;
	private List<User> recentArray = new ArrayList<User>();;
	private DataBaseManager dataBaseManager;
	private ImageView iv_xmpp_connect;
	private TextView connectInfoText;
	
	private EditText et_search_keyword ;
	private RecentArrayTaskCallBack recentTask;
	private RelativeLayout recent_rl_layout;
	
	private RelativeLayout rel_title_bar_recent;
	
	private ImageView iv_xmpp_connect_error ;
	/**
	 * Set on the first inflation. With isaddBack, isUpdate and isOffline it gates a one-time reset
	 * of the add-friend unread count in loadRecentArray.
	 */
	private boolean isFirst = false ;
	/**
	 * Set in onActivityResult while isFirst is still true, which happens after returning from the
	 * add-friend list opened with request code 100.
	 */
	private boolean isaddBack = false ;
	private boolean isUpdate = false ;
	private boolean isOffline = false ;
	private List<GroupcohortclusterInfo> groupcohortclusterInfoList ;
	
	private SearchDialog searchDialog ;

	private TextView networkTextView3 ;
	/**
	 * Sender id of the add-friend row last opened; its stored message count is cleared when the
	 * four flags line up.
	 */
	private String addFrom ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerRecentChatReceiver();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view is cached across calls. Only the first call inflates and wires listeners. Later
		// calls reuse it and refresh the status indicator from the live network and login state.
		if (view == null) {
			view = inflater.inflate(R.layout.recent_friends_list, null);
			friend_listview = (RefreshListView) view.findViewById(R.id.friend_listview);
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			connectInfoText = (TextView) view.findViewById(R.id.xmpp_connect);
			iv_xmpp_connect = (ImageView) view.findViewById(R.id.iv_xmpp_connect);
			iv_xmpp_connect_error = (ImageView) view.findViewById(R.id.iv_xmpp_connect_error);
			rel_title_bar_recent = (RelativeLayout) view.findViewById(R.id.rel_title_bar_recent);
			
			et_search_keyword = (EditText) view.findViewById(R.id.et_search_keyword);
			networkTextView3 = (TextView) view.findViewById(R.id.networkTextView3);
			recent_rl_layout  = (RelativeLayout) view.findViewById(R.id.recent_rl_layout);
			// The banner stays hidden until chageNetworkTextView picks a visibility for it.
			recent_rl_layout.setVisibility(View.GONE);
			// Not focusable, so a tap opens SearchDialog through the click listener instead of
			// bringing up the keyboard in this field.
			et_search_keyword.setFocusable(false);			
			
			// Marks the first creation so that a later add-friend round trip can take part in the
			// count reset.
			isFirst = true ;
			initData();
			onclick();
		}else {
			removeViewSParent(view);
			// With no network, the header is left alone here; the handler's network messages
			// handle that case.
			if(NetWork_Util.hasNet(context)){
				if(!XmppTool.getInstance(context).isXmppLogin()){
					if(connectInfoText!=null){
						connectInfoText.setText("连接中");
						connectInfoText.setVisibility(View.VISIBLE);
					}
					startAnimationConnect();
				}else{
					if(connectInfoText!=null){
						// Message 304 is sent only when the text does not already read as
						// connected, so the views are not reset again without need.
						if(!"连接成功".equals(connectInfoText.getText())){
							handler.sendEmptyMessage(304);
						}
					}
				}
			}
		}
		return view;

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void registerRecentChatReceiver() {
		receiver = new RecentChatBroaadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.recent.command");
		filter.addAction("com.belterix.broadcast.action.sendmessagefail");
		filter.addAction("com.belterix.broadcast.action.sendmessagesuccess");
		filter.addAction("com.belterix.broadcast.action.rec.relogin");
		// Newer platforms require an export flag for receivers registered at runtime;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts sent from inside this app.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	private void startAnimationConnect() {
		if (iv_xmpp_connect != null) {
			iv_xmpp_connect.setVisibility(View.VISIBLE);
			// Spins the connecting icon about its own center. Repeat count -1 loops forever, one
			// full turn every 800 ms, until clearXmppAnimation stops it.
			RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lin = new LinearInterpolator();
			anim.setInterpolator(lin);
			anim.setRepeatCount(-1);
			anim.setDuration(800);
			iv_xmpp_connect.startAnimation(anim);
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver lives for the whole life of the
		// fragment, not just while its view exists.
		context.unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(searchDialog!=null){
			searchDialog.dismiss();
		}
		// The context menu marks at most one user, because it clears every mark first. So the loop
		// can stop at the first marked user it finds.
		if(recentArray!=null&&recentArray.size()>0){
			boolean isNeedToReflash = false;
			for (User user : recentArray) {
				if(user.isMark()){
					user.setMark(false);
					isNeedToReflash = true;
					break;
				}
			}
			if(isNeedToReflash&&rfAdapter!=null){
				rfAdapter.update(recentArray);
			}
		}
		
		// Cancels pending image loads in the shared collection when the screen is paused.
		if(GlobalShared.taskCollection!=null&&GlobalShared.taskCollection.size()>0){
			for(LoadBitMapImage task:GlobalShared.taskCollection){
				task.cancel(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume but keeps the existing adapter; only message 201 rebuilds it.
		loadRecentArray(false);
	}
	private void loadRecentArray(final boolean isAdapterInit){
		// An unfinished earlier task is cancelled so it cannot deliver an older list after this
		// one. A fresh task is built each time, because an AsyncTask can execute only once.
		if (recentTask!=null&&recentTask.getStatus()!= AsyncTask.Status.FINISHED){
			recentTask.cancel(true);
		}
		recentTask = new RecentArrayTaskCallBack(new RecentArrayTaskCallBack.RecentArrayCallback() {
			@Override
			public void onRecentArrayLoaded(List<User> array) {
				LogManager.e("RecentLog", "recentFriendsAdapter notify!!");
				if(array!=null){
					// All four flags must be true at once: first creation, return from the
					// add-friend list, a group update, and the offline flag from that update. Then
					// the add-friend row's unread count is taken off the global total. For
					// example, ALL_MESSAGE 12 and a row count of 3 leave 9. The row count goes to
					// 0, and the flags are cleared so this runs only once.
					if (isFirst&&isaddBack&&isUpdate&&isOffline) {
						isUpdate = false ;
						isFirst = false ;	
						isOffline = false ;
						isaddBack = false ;
						for (User user : array) {
							if(user!=null&&user.getUserName()!=null&&user.getUserName().equals("addfriend")){
								if(user.getMsgCount()>0){
									Constant.ConValue.ALL_MESSAGE -= user.getMsgCount();
									CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
									user.setMsgCount(0);
									dataBaseManager.cleanMsgCount(addFrom);
								}
							}
						}
					}
					// The loaded list replaces the field, so handler cases and click listeners
					// work on the newest list.
					recentArray = array;
					if(friend_listview!=null){
						// A new adapter is made when a rebuild is asked for or none exists yet.
						// Only the rebuild path also hides the login background.
						if(isAdapterInit||rfAdapter==null){
							rfAdapter = new RecentFriendsAdapter(activity,recentArray);
							friend_listview.setAdapter(rfAdapter);
							if(isAdapterInit){
								tabFragmentCallBack.HidenLoginBg();
							}
						}else{
							rfAdapter.update(recentArray);
						}
						// The bottom tab is refreshed after every successful load so its badge
						// follows the new counts.
						tabFragmentCallBack.reflashBottomItem(404);
					}
				}
				
			}
		}, context);
		try{
			// Any exception from execute is logged and swallowed, and the list keeps its current
			// contents.
			recentTask.execute();
		}catch(Exception e){
			LogManager.e("error", "AsyncTask error! ");
		}
	}
	
	private void initData() {
		dataBaseManager = DataBaseManager.getInstance(context);
		// Both code arguments are 312, a code the handler answers by reloading the list.
		new AcceptUtils().getGroupInfo(context, handler,
				312, 312,RecentChatFragment.class.getName());
	}
	
	private void onclick() {
		friend_listview.setOnReflashListener(new RefreshListView.OnReflashListener() {
			
			@Override
			public void refreshingData(RefreshListView view) {
				// Pull-to-refresh restarts ChatListenerService. The refresh header is closed after
				// a fixed one-second delay, not when any data arrives.
				context.startService(new Intent(context, ChatListenerService.class));
				friend_listview.startAnim();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						friend_listview.refreshingDataComplete();
					}
				}, 1000);
			}
		
		});
		recent_rl_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the int that chageNetworkTextView last stored, which tells the click
				// which banner state it belongs to.
				Object tag = recent_rl_layout.getTag();
				netAndconnectClick(tag);
			}
		});
		
		
		friend_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 忽略头部视图的点击
				if (position>friend_listview.getHeaderViewsCount()-1) {
						boolean ishasMarkedPostion = false ;
						if (isclick_friend_list) {
							for (User user : recentArray) {
								if (user.isMark()) {
									user.setMark(false);
									ishasMarkedPostion  = true ;
									break ;
								}
							}
							// If a row was marked by a long press, a click just clears the mark.
							// Only a click with nothing marked opens a conversation.
							if (ishasMarkedPostion) {
								rfAdapter.update(recentArray);
							}else {
								// position - 1 turns the list position into a recentArray index;
								// with one header row, the first conversation at position 1 maps
								// to index 0.
								User user = recentArray.get(position-1);
								goToOneToOne(user);
							}
						}
						// Reset after every click, so a long press suppresses exactly one
						// following click.
						isclick_friend_list = true;
				}
			}
		});
		
		
		friend_listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int position = info.position;
				if (position>friend_listview.getHeaderViewsCount()-1) {
					// Existing marks are cleared before the pressed row is marked, which keeps at
					// most one marked row.
					for (User user : recentArray) {
						user.setMark(false);
					}
					isclick_friend_list = false;
					position = info.position - 1;
					User user = recentArray.get(position);
					// The add-friend row is never marked; any row with a null user name can be
					// marked.
					if ((user.getUserName()==null)||(user.getUserName() != null && !(user.getUserName().indexOf("addfriend") >= 0))) {
						user.setMark(true);
					}
					rfAdapter.update(recentArray);
					return;
				}
			}
		});
		et_search_keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(searchDialog==null){
					searchDialog = new SearchDialog(activity, handler);
				}
				searchDialog.show();
				// The title bar stays hidden until message 402 makes it visible again.
				rel_title_bar_recent.setVisibility(View.GONE);
			}
		});

	}
	/**
	 * 重新加载最近会话列表，并重建适配器
	 */
	private void getfriendsinfo() {
		loadRecentArray(true);
	}

	private class RecentChatHandler extends WeakHandler<RecentChatFragment> {

		public RecentChatHandler(RecentChatFragment owner) {
			super(owner);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle bun = (Bundle) msg.obj;
				String groupId = bun.getString("groupId");
				if (!TextUtils.isEmpty(groupId)) {
					// Walks backwards so removing an entry does not shift the indexes still to be
					// checked. Every row whose group id matches is removed before the list is
					// reloaded.
					for (int i = recentArray.size() - 1; i > -1; i--) {
						if (recentArray.get(i).getGroupId()!=null&&recentArray.get(i).getGroupId().equals(groupId)) {
							recentArray.remove(i);
						}
					}
				}
				// Records the broadcast's offline flag and marks an update, two of the four
				// conditions for the one-time reset in loadRecentArray.
				isOffline = bun.getBoolean("isOffline");
				isUpdate = true ;
				loadRecentArray(false);
				break;
			
			case 312:
				loadRecentArray(false);
				break;
				
			case 402:
				rel_title_bar_recent.setVisibility(View.VISIBLE);
				tabFragmentCallBack.HidenInputSoft();
				break;
				
			// 304 and 311 both hide the banner and the status icons and stop the spinner; 311 also
			// refreshes the bottom tab.
			case 304:
				chageNetworkTextView(0);
				if(connectInfoText!=null){
					connectInfoText.setText("连接成功");
					connectInfoText.setVisibility(View.GONE);
				}
				setViewVisible(iv_xmpp_connect_error, View.GONE);
				clearXmppAnimation();
				setViewVisible(iv_xmpp_connect, View.GONE);
				break;
				
			// Connecting state: shows the text, hides the error icon and starts the spinning icon.
			case 303:
				chageNetworkTextView(0);
				LogManager.e("ConnLog", "iv_xmpp:"+msg.what);
				if(connectInfoText!=null){
					connectInfoText.setText("连接中");
					connectInfoText.setVisibility(View.VISIBLE);
				}
				setViewVisible(iv_xmpp_connect_error, View.GONE);
				startAnimationConnect();
				setViewVisible(iv_xmpp_connect, View.VISIBLE);
				break;
			
			case 311:
				chageNetworkTextView(0);
				if(connectInfoText!=null){
					connectInfoText.setText("连接成功");
					connectInfoText.setVisibility(View.GONE);
				}
				setViewVisible(iv_xmpp_connect_error, View.GONE);
				clearXmppAnimation();
				setViewVisible(iv_xmpp_connect, View.GONE);
				tabFragmentCallBack.reflashBottomItem(404);
				break;
				
			// No network: banner state 1, text visible, spinner stopped and the error icon shown.
			case 305:
				chageNetworkTextView(1);
				if(connectInfoText!=null){
					connectInfoText.setText("未连接");
					connectInfoText.setVisibility(View.VISIBLE);
				}
				clearXmppAnimation();
				setViewVisible(iv_xmpp_connect, View.GONE);
				setViewVisible(iv_xmpp_connect_error, View.VISIBLE);
				break;
				
			// Same header as 305, but banner state 2, whose click restarts the chat service
			// instead of opening settings.
			case 307:
				errorXmppNetworkLayout();
				chageNetworkTextView(2);
				break;
				
			case 306:
				chageNetworkTextView(0);
				break;
				
			// After a re-login the banner is hidden, the connecting state is posted, and the list
			// is reloaded with a rebuilt adapter.
			case 201:
				if(recent_rl_layout!=null){
					recent_rl_layout.setVisibility(View.GONE);
				}
				handler.sendEmptyMessage(303);
				getfriendsinfo();
				break;
				
			// Sets the send status on each row whose last message uuid matches, 1 for a failed
			// send and 0 for a success, as set by the receiver.
			case 11:
				String uuid = msg.getData().getString("id");
				int status = msg.getData().getInt("status");
				for (User user : recentArray) {
					if(uuid!=null&&uuid.equals(user.getTheLastMsgUuid())){
						user.setTheLastMsgStatus(status);
						if(rfAdapter!=null){
							rfAdapter.update(recentArray);
						}
					}
				}
				
				break;
			}
		}
		/**
		 * Tag 0 hides the banner, tag 1 shows the no-network text and tag 2 shows the
		 * logged-in-elsewhere text. The tag is stored on the layout so netAndconnectClick can
		 * branch on it.
		 */
		private void chageNetworkTextView(int tag){
			String text = "服务器连接已断开，正在重新连接...";
			int visib= View.GONE;
			if(tag==1){
				text = "当前网络不可用，请检查你的网络设置";
				visib = View.VISIBLE;
			}else if(tag==2){
				text = "您的账号在其它设备登录，点击重新登录";
				visib = View.VISIBLE;
			}
			if(recent_rl_layout!=null){
				recent_rl_layout.setTag(tag);
				recent_rl_layout.setVisibility(visib);
			}
			if(networkTextView3!=null){
				networkTextView3.setText(text);
			}
		}
		
		private void errorXmppNetworkLayout() {
			if(connectInfoText!=null){
				connectInfoText.setText("未连接");
				connectInfoText.setVisibility(View.VISIBLE);
			}
			clearXmppAnimation();
			setViewVisible(iv_xmpp_connect, View.GONE);
			setViewVisible(iv_xmpp_connect_error, View.VISIBLE);
		}
		private void clearXmppAnimation() {
			if(iv_xmpp_connect!=null){
				iv_xmpp_connect.clearAnimation();
			}
		}
		private void setViewVisible(View view, int visible) {
			if(view!=null){
				view.setVisibility(visible);
			}
		}

	}
	public void relogin() {

	}
	private void goToOneToOne(User user) {
		Intent intent = new Intent();
		boolean isAddfriend = false ;
		String id = null ;
		// A non-empty group id opens the group chat, a name containing addfriend opens the
		// add-friend list, and anything else opens a one-to-one chat.
		if (user.getGroupId()!=null&&!"".equals(user.getGroupId())) {
			//进入群
			GroupcohortclusterInfo groupcohortclusterInfo = null;
			// The group list is read fresh from the database. The group is matched by trimmed id
			// and its local counter set to 0.
			groupcohortclusterInfoList = dataBaseManager.getGroupList() ;
			for (int i = 0; i < groupcohortclusterInfoList.size(); i++) {
				LogManager.d(TAG, "user.getGroupId() = " + user.getGroupId());
				LogManager.d(TAG, "groupcohortclusterInfoList.get(i).getId() = " + groupcohortclusterInfoList.get(i).getId());
				if (user.getGroupId().trim().equals(groupcohortclusterInfoList.get(i).getId().trim())) {
					groupcohortclusterInfo = groupcohortclusterInfoList.get(i);
					groupcohortclusterInfoList.get(i).setNum(0);
					break;
				}
			}
			if(groupcohortclusterInfo!=null){
				groupcohortclusterInfo.setGroupName(user.getName());
				id = groupcohortclusterInfo.getId();
				intent.setClass(context, OneToGroup.class);
				Bundle bd = new Bundle();
				bd.putSerializable("groupcohortclusterInfo", groupcohortclusterInfo);
				bd.putString("backtitle", "消息");
				intent.putExtras(bd);
			}else{
				// With no matching group, id stays null, so the unread reset and navigation below
				// are skipped and only the toast shows.
				IMToast.getInstance(context).showToast("该群组不存在");
			}
		} else if(user != null && user.getName() !=null && user.getName().indexOf("addfriend")>=0) {
			//添加好友
			isAddfriend = true ;
			id = user.getFrom() ;
			addFrom = id ;
			intent.setClass(context, FriendAddListActivity.class);
		}else{
			id = user.getFrom() ;
			if (!"".equals(id)&&id!=null) {
				intent.setClass(context, OneToOneActivity.class);
				intent.putExtra("touser" , GetPersonalInfo.getid(user.getFrom()));
				intent.putExtra("name" , user.getName());
				intent.putExtra("ownId" , CommonUtils.getInstance(context).getOwnId());
				intent.putExtra("groupId" , user.getGroup());
				intent.putExtra("sign" , user.getStatus());
				intent.putExtra("backtitle", "消息");
				// The ismyfriend extra says whether the sender's username is a key in the shared
				// friend map.
				if(GlobalShared.getAllFriendMap(context).containsKey(GetPersonalInfo.getUsernameWithFrom(user.getFrom()))){
					intent.putExtra("ismyfriend", true);
				}else{
					intent.putExtra("ismyfriend", false);
				}
			}else{
				IMToast.getInstance(context).showToast("该用户不存在");
			}
		}
		// Runs only when a target was found. The row's unread count is taken off the global total,
		// e.g. 12 minus 5 leaves 7, and the count is cleared in memory and in the database before
		// the screen opens.
		if(!"".equals(id)&&id!=null){
			Constant.ConValue.ALL_MESSAGE -= user.getMsgCount();
			CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
			user.setMsgCount(0);
			dataBaseManager.cleanMsgCount(id);
			rfAdapter.notifyDataSetChanged();
			tabFragmentCallBack.reflashBottomItem(404);
			if (isAddfriend) {
				// Request code 100 brings the add-friend screen back through onActivityResult,
				// which sets isaddBack.
				startActivityForResult(intent, 100);
			} else {
				startActivity(intent);
			}
		}
		
	}
	
	private void netAndconnectClick(Object tag){
		// Tag values arrive as Integer objects, so they are compared through toString. For states
		// 0 and 1 the settings screen opens only when there is really no network. API levels above
		// 10 get the general settings screen; older ones get the wireless settings.
		if(tag!=null&&tag.toString().equals("1")||tag!=null&&tag.toString().equals("0")){
			if(!NetWork_Util.hasNet(context)){
				if(android.os.Build.VERSION.SDK_INT>10){
					startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				}else{
					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		}else if(tag!=null&&tag.toString().equals("2")){
			// State 2 tells the tab host with code 303 and restarts ChatListenerService to log in
			// again.
			tabFragmentCallBack.reflashBottomItem(303);
			Intent intent = new Intent();
			intent.setClass(context, ChatListenerService.class);
			context.startService(intent);
		}
		LogManager.e("ConnLog", "tag:"+tag.toString());
	}
	
	public class  RecentChatBroaadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = new Message() ;
			// A recent command takes its message code from the updateUI extra, default 0, and
			// wraps the group id and offline flag in a Bundle that handler case 1 reads.
			if (intent.getAction().equals("com.belterix.recent.command")) {
				msg.what = intent.getIntExtra("updateUI", 0);
				Bundle bun = new Bundle();
				if(!TextUtils.isEmpty(intent.getStringExtra("groupId"))){
					bun.putString("groupId", intent.getStringExtra("groupId"));
				}
				bun.putBoolean("isOffline", intent.getBooleanExtra("isOffline", false));
				msg.obj = bun;
			}else if("com.belterix.broadcast.action.sendmessagefail".equals(intent.getAction())){
				String failid = intent.getStringExtra("failId");
				Bundle data = new Bundle() ;
				data.putInt("status", 1) ;
				data.putString("id", failid) ;
				msg.setData(data) ;
				msg.what = 11 ;
			}else if("com.belterix.broadcast.action.sendmessagesuccess".equals(intent.getAction())){
				String successid = intent.getStringExtra("successId");
				Bundle data = new Bundle() ;
				data.putInt("status", 0) ;
				data.putString("id", successid) ;
				msg.setData(data) ;
				msg.what = 11 ;
			}else if("com.belterix.broadcast.action.rec.relogin".equals(intent.getAction())){
				// The relogin branch posts 303 itself. The shared send below still posts msg with
				// what left at 0, which matches no handler case.
				handler.sendEmptyMessage(303);
			}
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only an activity result that comes while isFirst is still set counts toward the one-time
		// add-friend reset.
		if(isFirst){
			isaddBack = true ;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

}
