/*
 * Shows the friend tree as a pull-to-refresh expandable list, with groups as parents and friends
 * as their children. A pull either fetches the tree from the server (updateData) or reloads it
 * from GlobalShared (updateui). Both paths end in an UPADTEUP_DATA message, and the handler then
 * re-sorts the open group and rebinds the adapter. A broadcast receiver turns two intent actions
 * into handler messages. The flags isupdate, isdelete and isUPDATE_FRIEND decide which path the
 * next refresh takes. expandGroupPosition remembers the one open group, so online-status messages
 * reorder only that group's children.
 */
package com.belterix.friend.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.BaseActivity;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.SearchDialog;
import com.belterix.friend.adapter.MyFriendExpandAdapter;
import com.belterix.friend.view.pullexpandlistview.PullToRefreshBase;
import com.belterix.friend.view.pullexpandlistview.PullToRefreshExpandableListView;
import com.belterix.model.GroupAndTeacherTree;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.volley.StringPostRequest;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 好友页面
 */
public class MyFriendPullExpandActivity extends BaseActivity {

	private LinearLayout app_back_lin; // 返回按钮布局
	private TextView app_back_title; // 返回标题
	private TextView app_title_titleName; // 页面标题
	private Button app_title_button; // 右边按钮
	private LinearLayout linear_title_bar_group;
	private EditText et_search_keyword;
	private SearchDialog searchDialog;
	private DataBaseManager dataBaseManager;

	private PullToRefreshExpandableListView mPullToRefreshView;
	private MyFriendExpandAdapter friendAdapter;
	/**
	 * Replaced as a whole by GlobalShared.getFriendTreeNodeDTOlist in setview, updateui and after
	 * a successful server response; the adapter receives the new reference through setList or its
	 * constructor.
	 */
	private LinkedList<TeacherTreeNodeDTO> friendTreeNodeDTOlist;
	// 当前被展开的组
	private int expandGroupPosition = -1;

	private MyFriendBroaadcastReceiver receiver;
	private final static int UPADTEUP_DATA = 101; // 刷新ui
	private final static int ERROR_CONNECT = 102; // 连接异常
	private final static int UPDATE_FRIEND = 103;
	/**
	 * Keyed by a broadcast's "from" extra and holding the last "type" seen for it, so a repeated
	 * broadcast with the same from and type posts no second UPDATE_FRIEND; cleared in onDestroy.
	 */
	private HashMap<String, String> updateMap = new HashMap<String, String>();
	/**
	 * Set by UPDATE_FRIEND so that the next onRefresh calls updateui instead of fetching from the
	 * server; onRefresh resets it.
	 */
	private boolean isupdate = false;// 标记是否应该刷新页面
	/**
	 * Set by the receiver for one fixed type value; makes UPDATE_FRIEND reload at once behind a
	 * progress dialog instead of starting a pull.
	 */
	private boolean isdelete = false;
	/**
	 * True from UPDATE_FRIEND until the next UPADTEUP_DATA, which then forgets the open group
	 * instead of re-sorting it.
	 */
	private boolean isUPDATE_FRIEND = false;

	private Handler handler = new FriendHandler(this);
	/**
	 * Reached through a weak owner reference; it handles the codes -20, -19, -18, -17, -7, 101,
	 * 102, 103 and 402, and any other what value is ignored.
	 */
	private class FriendHandler extends WeakHandler<MyFriendPullExpandActivity>{
		public FriendHandler(MyFriendPullExpandActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyFriendPullExpandActivity act = getOwner();
			switch (msg.what) {
			// Codes -19 and -18 arrive from the contact.command broadcast with a username as obj;
			// the list is redrawn only if that user was moved in the open group.
			case -19:
				UpdateFriendsList((String)msg.obj);
				break;
			case -18:
				UpdateFriendsList((String)msg.obj);
				break;
			// Moves the user inside the open group but posts no -17, so the change shows at the
			// next redraw.
			case -20:
				isContains((String) msg.obj);
				break;
			case -17:
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
				}
				break;

			// Failure path for the network request or the parsing: it stops the pull animation,
			// shows a toast and hides the progress dialog.
			case -7:
				act.mPullToRefreshView.onRefreshComplete();
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				ProgressDialogView(false);
				break;
			case UPADTEUP_DATA:
				act.mPullToRefreshView.onRefreshComplete();
				// After UPDATE_FRIEND the tree may have been rebuilt, so the open position is
				// dropped to -1; otherwise the open group's children are re-sorted before
				// rebinding.
				if (expandGroupPosition!=-1) {
				if (isUPDATE_FRIEND) {				
				  expandGroupPosition=-1;	
				}else {
					if (expandGroupPosition!=-1&&expandGroupPosition<friendTreeNodeDTOlist.size()&&friendTreeNodeDTOlist.get(expandGroupPosition).getChildren()!= null&&
							friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().size()>0) {		
					// Online friends sort before offline ones and all others compare equal;
					// Collections.sort is stable, so [A offline, B online, C offline] becomes [B,
					// A, C].
					Collections.sort(friendTreeNodeDTOlist.get(expandGroupPosition).getChildren(), new Comparator<TeacherTreeNodeDTO>() {
						@Override
						public int compare(TeacherTreeNodeDTO lhstree,
								TeacherTreeNodeDTO rhstree) {
							boolean lhs = ((User) GlobalShared.getAllFriendMap(context).get(lhstree.getUsername())).isOnline();
							boolean rhs = ((User) GlobalShared.getAllFriendMap(context).get(rhstree.getUsername())).isOnline();
							if (lhs&&rhs) { 
								return 0; 
							} else if (lhs&&!rhs) { 
								return -1; 
							} else if(!lhs&&rhs) {  
								return +1; 
							} else if(!lhs&&!rhs) {  
								return 0; 
							}
							return 0;
						}
					});	
				  }
				}
				}
				// Cleared on every UPADTEUP_DATA, whichever branch ran above.
				isUPDATE_FRIEND = false;
				// The adapter is created here only when setview found no cached list, so the first
				// successful load binds it.
				if (friendAdapter != null) {
					friendAdapter.setList(friendTreeNodeDTOlist);
				} else {
					friendAdapter = new MyFriendExpandAdapter(context,
							friendTreeNodeDTOlist);
					if (mPullToRefreshView != null) {
						mPullToRefreshView.getRefreshableView().setAdapter(
								friendAdapter);
					}			
				}
				ProgressDialogView(false);
				break;
			case ERROR_CONNECT:
				act.mPullToRefreshView.onRefreshComplete();
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				ProgressDialogView(false);
				break;

			case UPDATE_FRIEND: // 更新好友数据
				isUPDATE_FRIEND = true;
				// For a delete, the tree is reloaded from GlobalShared at once; otherwise isupdate
				// makes the pull triggered here call updateui in onRefresh.
				if (isdelete) {	
					isdelete = false;
					ProgressDialogView(true);					
					updateui();	
				} else {				
					isupdate=true;
					mPullToRefreshView.setRefreshing();		
				}			
				break;

			// Brings back the title bar hidden when the search dialog opened, and hides the soft
			// keyboard.
			case 402: // 关闭搜索框
				act.linear_title_bar_group.setVisibility(View.VISIBLE);
				WindowsUtils.HideInputManager(act);
				break;
			}
		}
	}

	/**
	 * Posts a redraw only when isContains actually moved the user.
	 */
	private void UpdateFriendsList(final String username) {
		if (isContains(username)) {
			handler.sendEmptyMessage(-17);
		}
	}

	/**
	 * 若当前展开组包含该好友，按在线状态把它移到组首或组尾
	 */
	private boolean isContains(String username) {
		// Returns true only if the user was found in the open group; with no open group, or a
		// group with no children, nothing changes.
		boolean isok = false;
		if (expandGroupPosition != -1
				&& friendTreeNodeDTOlist.size() > expandGroupPosition
				&& friendTreeNodeDTOlist.get(expandGroupPosition).getChildren() != null
				&& friendTreeNodeDTOlist.get(expandGroupPosition).getChildren()
						.size() > 0) {
			for (TeacherTreeNodeDTO tdto : friendTreeNodeDTOlist
					.get(expandGroupPosition).getChildren()) {
				// The loop breaks right after remove, so the for-each iterator is never advanced
				// over the changed list.
				if (username != null && tdto != null
						&& tdto.getUsername() != null) {
					if (username.equals(tdto.getUsername())) {
						friendTreeNodeDTOlist.get(expandGroupPosition)
								.getChildren().remove(tdto);
						// An online user goes to the head of the group and an offline one to the
						// tail, which keeps the online-first order without a full sort.
						if (((User) GlobalShared.getAllFriendMap(context).get(username)).isOnline()) {
							friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().addFirst(tdto);
						}else {
							friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().addLast(tdto);
						}
						isok = true;
						break;
					}
				}
			}
		}
		return isok;
	}

	/**
	 * 注册广播接收器	
	 */
	private void registerReceiver(){
		// 注册广播接收器
		receiver = new MyFriendBroaadcastReceiver();
		// The "myfriend_updateui" action drives the tree reloads, and the "contact.command" action
		// forwards raw handler codes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.myfriend_updateui");
		filter.addAction("com.belterix.contact.command");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriend_pullexpand_main_layout);
		ActivityManagerUtil.addActivity(this);
		
		dataBaseManager= DataBaseManager.getInstance(context);
		setview();
		onclick();
		registerReceiver();
		// The first pull runs with isupdate still false, so onRefresh fetches from the server.
		mPullToRefreshView.setRefreshing();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in onCreate, so it is released here on teardown.
		if (receiver != null)  unregisterReceiver(receiver);
		updateMap.clear();
	}

	private void setview() {
		linear_title_bar_group = (LinearLayout) findViewById(R.id.linear_title_bar_friend);
		app_title_button = (Button) findViewById(R.id.app_title_button);
		app_title_button.setBackgroundResource(R.drawable.icon_addfriend_myfriend);
		app_title_button.setVisibility(View.VISIBLE);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText(R.string.app_myfriend);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText(R.string.contact_persons);
		mPullToRefreshView = (PullToRefreshExpandableListView) findViewById(R.id.contact_myfriend_pullexpand_exlv);
		et_search_keyword=(EditText) findViewById(R.id.et_search_keyword);
		// Made non-focusable so a tap reaches the click listener, which opens SearchDialog,
		// instead of focusing the field.
		et_search_keyword.setFocusable(false);
		
		// A non-empty cached tree is shown right away, before the first pull completes.
		friendTreeNodeDTOlist = GlobalShared.getFriendTreeNodeDTOlist(context);
		if (friendTreeNodeDTOlist != null && friendTreeNodeDTOlist.size() >0) {

			friendAdapter = new MyFriendExpandAdapter(context, friendTreeNodeDTOlist);
			if (mPullToRefreshView != null) {
				mPullToRefreshView.getRefreshableView().setAdapter(friendAdapter);
			}
		}
	}

	private void onclick() {

		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_search_keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchDialog == null) {
					// Created once and reused; it gets the handler, and this page's handler clears
					// the search state on message 402.
					searchDialog = new SearchDialog(context, handler,false,true);
				}
				searchDialog.show();
				// Hidden while searching; message 402 makes it visible again.
				linear_title_bar_group.setVisibility(View.GONE);
				
			}
		});
		app_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,FriendSearchActivity.class));
			}
		});
		// 展开监听
		mPullToRefreshView.getRefreshableView().setOnGroupExpandListener(
				new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(final int groupPosition) {
						Log.i("xiaole", "onGroupExpand");
						// Sorting is posted to the handler's thread. The -17 message then redraws the list on
						// the handler's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Stored before sorting so that later -20/-19/-18 messages target
								// this group.
								expandGroupPosition = groupPosition;
								if (friendTreeNodeDTOlist.get(expandGroupPosition).getChildren()!= null&&
										friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().size()>0) {		
								Collections.sort(friendTreeNodeDTOlist.get(expandGroupPosition).getChildren(), new Comparator<TeacherTreeNodeDTO>() {
									@Override
									public int compare(TeacherTreeNodeDTO lhstree,
											TeacherTreeNodeDTO rhstree) {
										boolean lhs = ((User) GlobalShared.getAllFriendMap(context).get(lhstree.getUsername())).isOnline();
										boolean rhs = ((User) GlobalShared.getAllFriendMap(context).get(rhstree.getUsername())).isOnline();
										if (lhs&&rhs) { 
											return 0; 
										} else if (lhs&&!rhs) { 
											return -1; 
										} else if(!lhs&&rhs) {  
											return +1; 
										} else if(!lhs&&!rhs) {  
											return 0; 
										}
										return 0;
									}
								});		
								handler.sendEmptyMessage(-17);
								}
							}
						});
					}
				});
		// 收起监听
		mPullToRefreshView.getRefreshableView().setOnGroupCollapseListener(
				new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// Only the recorded group clears it; expanding a different group simply
						// overwrites the value.
						if (expandGroupPosition == groupPosition)
							expandGroupPosition = -1;
					}
				});
		// 头部下啦监听
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {			
				// A pull started by UPDATE_FRIEND reloads locally once; every other pull,
				// including a manual one, goes to the server.
				if (isupdate) {
					isupdate=false;
					updateui();	
				}else {
					updateData();
				}
			}
		});
	}

	private void updateui() {
		// Reads the tree GlobalShared already holds, with no network call.
		friendTreeNodeDTOlist = GlobalShared.getFriendTreeNodeDTOlist(context);
		handler.sendEmptyMessage(UPADTEUP_DATA);
	}

	private void updateData() {

		String url = CommonUtils.getInstance(context).getServerURl()+ "/rs/lexue/common/getGroupAndTeacherTreeToCloud.do";
		HashMap<String, String> params = new HashMap<String, String>();
		// The friend="my" parameter is sent with the request for the friend tree.
		params.put("friend", "my");
		StringPostRequest request = new StringPostRequest(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String message) {
						// An empty body or "sessionTimeout" is treated as a failure and reported
						// with -7.
						if (!"".equals(message) &&  !"sessionTimeout".equals(message)) {
							final Gson gson = new Gson();
							try {
								final GroupAndTeacherTree groupAndTeacherTree = gson.fromJson(message, GroupAndTeacherTree.class);
								if (groupAndTeacherTree != null) {
									// Only the friend subtree is stored, then read back through
									// the getter, so the list shown is the one GlobalShared holds.
									GlobalShared.setFiendsTreeNodeDTOlist(groupAndTeacherTree.getFriend());
									
									friendTreeNodeDTOlist = GlobalShared.getFriendTreeNodeDTOlist(context);
									handler.sendEmptyMessage(UPADTEUP_DATA);
									// 将最新的好友树写入本地缓存文件
									new Thread(new Runnable() {
										@Override
										public void run() {
											// Runs off the response thread, after UPADTEUP_DATA
											// has been posted, so the list updates before the file
											// is written.
											try {
												
												if (GlobalShared.getGroupAndTeacherTree(context)!=null) {
													// The cache file is named from the stored accountId,
													// "@", the domain and ".txt"; MODE_PRIVATE replaces
													// any earlier content.
													String filepath=CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")+"@"+CommonUtils.getDomain()+ ".txt";
													// The new friend subtree is written into the whole
													// stored tree, so the file keeps the other parts of
													// that tree.
													GlobalShared.getGroupAndTeacherTree(context).setFriend(groupAndTeacherTree.getFriend());
													
													String msg =gson.toJson(GlobalShared.getGroupAndTeacherTree(context));
													
													FileOutputStream out=context.openFileOutput(filepath, Context.MODE_PRIVATE);
													try {
														// Line breaks in the JSON become CRLF before the
														// string is encoded with the platform default
														// charset.
														byte[] mes = msg.replaceAll("\n", "\r\n").getBytes();
														out.write(mes);
													} finally {
														out.close();
													}
												}
												
											} catch (FileNotFoundException e) {
												// Write failures are only printed; the list on
												// screen already reflects the new data.
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											}
										
										}
									}).start();
									
								} else {
									handler.sendEmptyMessage(-7);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-7);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(-7);
							}

						} else {

							handler.sendEmptyMessage(-7);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(-7);
					}
				});

		// Queued with this class's name as its tag.
		VolleyUtils.getInstance().addToRequestQueue(request, MyFriendPullExpandActivity.class.getName(), 10000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		// Back finishes the page; every other key goes to the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
		
	public class MyFriendBroaadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both extras are read again on each check, and only their presence and values choose
			// the branch.
			if (intent.getAction().equals("com.belterix.myfriend_updateui")) {
				Log.i("xiaole", "intent.getStringExtra type:"+intent.getStringExtra("type"));
				Log.i("xiaole", "intent.getStringExtra from:"+intent.getStringExtra("from"));
				// This exact type marks a delete, whatever "from" holds.
				if (intent.getStringExtra("type") != null&&intent.getStringExtra("type").equals("*+-@=-*d*e*l*f*r*i*e*n*d")) {
					isdelete = true;
				}
				// A delete with no sender posts UPDATE_FRIEND without going through updateMap.
				if (intent.getStringExtra("type") != null&&intent.getStringExtra("type").equals("*+-@=-*d*e*l*f*r*i*e*n*d")&&intent.getStringExtra("from")==null) {
					handler.sendEmptyMessage(UPDATE_FRIEND);
				} else {
					// With both extras present, a new sender or a changed type posts an update;
					// for example, from "u1" type "t" posts, a repeat is ignored, and type "t2"
					// posts again.
					if (intent.getStringExtra("from") != null&&intent.getStringExtra("type") != null) {
						if (!updateMap.containsKey(intent.getStringExtra("from"))) {
							updateMap.put(intent.getStringExtra("from"),intent.getStringExtra("type"));
							handler.sendEmptyMessage(UPDATE_FRIEND);
						} else if (updateMap.containsKey(intent.getStringExtra("from"))
								&& !updateMap.get(intent.getStringExtra("from")).equals(intent.getStringExtra("type")) ){
							updateMap.put(intent.getStringExtra("from"),intent.getStringExtra("type"));
							handler.sendEmptyMessage(UPDATE_FRIEND);
						}
					} else if (intent.getStringExtra("from") == null&&intent.getStringExtra("type") == null){
						handler.sendEmptyMessage(UPDATE_FRIEND);
					}else if (intent.getStringExtra("type") != null&&intent.getStringExtra("type").equals("movefriend")&&intent.getStringExtra("from") == null) {
						mPullToRefreshView.setRefreshing();
					}
				}
			}else if (intent.getAction().equals("com.belterix.contact.command")) {
				// The "updateUI" int becomes the handler code; its default 0 matches no case. The
				// "key" extra becomes obj, which cases -20, -19 and -18 read as a username.
				if (intent.getStringExtra("key") != null) {
					Message msg = new Message();
					msg.what = intent.getIntExtra("updateUI", 0);	
					msg.obj = intent.getStringExtra("key");
					handler.sendMessage(msg);
				}else {
					handler.sendEmptyMessage(intent.getIntExtra("updateUI", 0));
				}
			}
		}
	}
}
