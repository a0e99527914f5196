/*
 * Shows the user's friends as an expandable tree of groups, starting from the friend tree cached
 * in GlobalShared, and keeps it current. Pulling down the header either re-reads that cache or
 * posts to the server for a fresh tree; a successful response replaces the cached friend list,
 * rebuilds the adapter and writes the cached tree to a private file on a worker thread. Broadcasts
 * and search-dialog events all become messages for one FriendHandler, whose codes refresh the
 * list, reorder the expanded group by presence, or report errors. The receiver, handler and
 * refresh callbacks share expandGroupPosition, friendTreeNodeDTOlist and the isupdate/isdelete
 * flags.
 */
package com.belterix.friend.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.GroupAndTeacherTree;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.VolleyUtils;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.view.PullToRefreshView;
import com.belterix.volley.StringPostRequest;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

import org.jivesoftware.smack.packet.Presence;

public class MyFriendActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private LinearLayout linear_title_bar_group;
	private TextView app_title_titleName;
	private ExpandableListView friendExlv;
	/**
	 * -1 means no group has been expanded yet, so isContains skips reordering; nothing resets it
	 * on collapse, so it keeps the last expanded group.
	 */
	private int expandGroupPosition = -1;
	private LinkedList<TeacherTreeNodeDTO> friendTreeNodeDTOlist;
	private MyFriendExpandAdapter friendAdapter;
	private Button app_title_button;
	private EditText et_search_keyword;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * The three named codes sit beside bare numbers in the handler switch (-7, -17 to -20, 402),
	 * which share the same message space.
	 */
	private static final int UPADTEUP_DATA = 101;
	private static final int ERROR_CONNECT = 102;
	private static final int UPDATE_FRIEND = 103;
	private MyFriendBroaadcastReceiver receiver;
	private SearchDialog searchDialog;
	/**
	 * Remembers the last type received per "from" value, so a repeated broadcast with the same
	 * type does not trigger another refresh.
	 */
	private HashMap<String,String> updateMap = new HashMap<String,String>();
	/**
	 * When true, the next header refresh reloads from the shared cache instead of the server; it
	 * is set by UPDATE_FRIEND and cleared by onHeaderRefresh.
	 */
	private boolean isupdate = false;
	private boolean isdelete = false;
	private boolean isUPDATE_FRIEND = false;
	private DataBaseManager dataBaseManager;
	private Handler handler=new FriendHandler(this);
	/**
	 * Posts -17 only when isContains actually moved the friend, so presence events for friends
	 * outside the expanded group cause no redraw.
	 */
	private void UpdateFriendsList(String username) {
		if(isContains(username)) {
			handler.sendEmptyMessage(-17);
		}
	}
	
	// Moves the friend within the expanded group: to the front if online, otherwise to the end
	private boolean isContains(String username) {
		// The guard needs the user in the all-friends map, an expanded group that still exists in
		// the list, and a non-empty child list; otherwise false is returned and nothing changes.
		boolean flag = false;//是否包含该好友
		if(GlobalShared.getAllFriendMap(context).containsKey(username) && 
				 expandGroupPosition !=-1 && 
				friendTreeNodeDTOlist.size() > expandGroupPosition && 
				friendTreeNodeDTOlist.get(expandGroupPosition).getChildren() != null && 
				friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().size() > 0
				) {
			for(TeacherTreeNodeDTO tdto : friendTreeNodeDTOlist.get(expandGroupPosition).getChildren()) {
				if(username!=null && tdto!=null && tdto.getUsername()!=null){
					if(username.equals(tdto.getUsername())) {
						// Removing and reinserting while iterating is only safe because of the
						// break below; another pass of the for-each would throw
						// ConcurrentModificationException. Example: children [A online, B offline,
						// C offline], B comes online: remove gives [A, C], addFirst gives [B, A,
						// C].
						friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().remove(tdto);
						if(GlobalShared.getAllFriendMap(context).get(username).isOnline()) {
							friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().addFirst(tdto);
						}else {
							friendTreeNodeDTOlist.get(expandGroupPosition).getChildren().addLast(tdto);
						}
						flag = true;
						break;
					}
				}
				
			}
		}
		return flag;
	}

	
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		receiver = new MyFriendBroaadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.myfriend_updateui");
		filter.addAction("com.belterix.contact.command");
		// The three-argument form with RECEIVER_NOT_EXPORTED exists from API 33; it stops apps
		// outside this one from delivering these actions, while older versions use the plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfriend_main_layout);
		ActivityManagerUtil.addActivity(this);
		dataBaseManager = DataBaseManager.getInstance(context);
		setview();
		onclick();
		//注册广播
		registerReceiver();
		mPullToRefreshView.setHeaderViewVisible();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate; the null check covers a receiver that was
		// never created.
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		updateMap.clear();
	}

	// 初始化控件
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
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.contact_myfriend_pulltorefresh);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this, false);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		et_search_keyword = (EditText) findViewById(R.id.et_search_keyword);
		// Not focusable, so a tap does not bring up the keyboard here; the click listener opens
		// SearchDialog instead.
		et_search_keyword.setFocusable(false);
		friendExlv = (ExpandableListView)findViewById(R.id.contact_myfriend_exlv);
		friendTreeNodeDTOlist=GlobalShared.getFriendTreeNodeDTOlist(context);
		
		// With an empty or missing cache no adapter is set here; the UPADTEUP_DATA case creates it
		// once data arrives.
		if(friendTreeNodeDTOlist!=null&&friendTreeNodeDTOlist.size()>0){
			friendAdapter = new MyFriendExpandAdapter(context,friendTreeNodeDTOlist);
			if(friendExlv!=null)
		friendExlv.setAdapter(friendAdapter);
		
		}
	}

	// 点击事件
	private void onclick() {
		app_back_lin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		et_search_keyword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchDialog == null) {
					// The dialog is created once and reused, and gets the handler so it can post
					// messages back to this screen.
					searchDialog = new SearchDialog(context, handler, false, true);				
				}
				searchDialog.show();
				// The title bar hidden here is shown again by handler message 402, which also
				// hides the soft keyboard.
				linear_title_bar_group.setVisibility(View.GONE);
			}
		});
		app_title_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, FriendSearchActivity.class));
			}
		});
		
		friendExlv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(final int groupPosition) {
				Log.i("xiaole", "onGroupExpand");
				expandGroupPosition = groupPosition;
				// Sorting runs as a posted task, after the expand callback returns, and then
				// requests a redraw through -17.
				handler.post(new Runnable() {

					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						
						if(friendTreeNodeDTOlist.get(groupPosition).getChildren()!=null&&friendTreeNodeDTOlist.get(groupPosition).getChildren().size()>0){
							// 在线好友排在前面
							Collections.sort(friendTreeNodeDTOlist.get(groupPosition).getChildren(),new Comparator<TeacherTreeNodeDTO>(){
				                @Override
				                public int compare(TeacherTreeNodeDTO tn, TeacherTreeNodeDTO tn2) {
					            	boolean tn_online=GlobalShared.getAllFriendMap(context).get(tn.getUsername()).isOnline();
					            	
					            	boolean tn3_online=GlobalShared.getAllFriendMap(context).get(tn2.getUsername()).isOnline();
					            	if(tn_online&&tn3_online){
					            		return 0;
					            	}else if(tn_online&&!tn3_online){
					            		return -1;
					            	}else if(!tn_online&&tn3_online){
					            		return 1;
					            	}else if(!tn_online&&!tn3_online){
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
		
		
	}
	
	/**
	 * Local reload only: takes whatever tree GlobalShared now holds and reuses the UPADTEUP_DATA
	 * path, with no network call.
	 */
	private void updateui(){
		friendTreeNodeDTOlist=GlobalShared.getFriendTreeNodeDTOlist(context);
		handler.sendEmptyMessage(UPADTEUP_DATA);
	}

	
	/**
	 * Posts friend=my to the group-and-teacher tree endpoint; every failure path ends in message
	 * -7, so the refresh header and disabled list are always restored.
	 */
	private void updateData() {
		String url = CommonUtils.getInstance(context).getServerURl()
				+ "/rs/lexue/common/getGroupAndTeacherTreeToCloud.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("friend", "my");

		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(url, map,
						new Response.Listener<String>() {
					
							@Override
							public void onResponse(String message) {
								// An empty body or the literal "sessionTimeout" is treated as a
								// failed request rather than parsed as JSON.
								if (!"".equals(message) && !"sessionTimeout".equals(message)) {
									final Gson gson = new Gson();
									try {
										final GroupAndTeacherTree groupAndTeacherTree = gson.fromJson(message, GroupAndTeacherTree.class);
										if(groupAndTeacherTree!=null){
											// The shared cache is replaced first, so the field
											// re-read on the next line and the UI built from it
											// show the new friend list.
											GlobalShared.setFiendsTreeNodeDTOlist(groupAndTeacherTree.getFriend());
											friendTreeNodeDTOlist =  GlobalShared.getFriendTreeNodeDTOlist(context);
											handler.sendEmptyMessage(UPADTEUP_DATA);
											// File writing runs off the main thread; the UI update
											// above has already been queued and does not wait for
											// it.
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													FileOutputStream out = null;
													String msg;
													try {
														
														byte[] mes;
														if(GlobalShared.getGroupAndTeacherTree(context)!=null){
															String filepath = CommonUtils.getInstance(context).getShareUtils().getString("accountId","")
																					+"@"+CommonUtils.getDomain()+".txt";
															GlobalShared.getGroupAndTeacherTree(context).setFriend(groupAndTeacherTree.getFriend());
															msg = gson.toJson(GlobalShared.getGroupAndTeacherTree(context));
															out = context.openFileOutput(filepath, MODE_PRIVATE);
															// Newlines in the JSON are turned into CRLF before
															// the string is converted with the platform default
															// charset.
															mes = msg.replaceAll("\n", "\r\n").getBytes();
															//写入的内容必须二进制数据或字符串，不能是集合等等其他类型
															out.write(mes);
															out.close();
														}
														
														
													} catch (FileNotFoundException e) {
														e.printStackTrace();
													} catch (IOException e) {
														e.printStackTrace();
													} finally {
														if(out!=null){
															try {
																out.close();
															} catch (IOException e) {
																e.printStackTrace();
															}
														}
													}
												}
											}).start();
										} else {
											handler.sendEmptyMessage(-7);
										}
									} catch (JsonSyntaxException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-7);
									}catch (Exception e) {
										e.printStackTrace();
										handler.sendEmptyMessage(-7);
									}
								} else {
									handler.sendEmptyMessage(-7);
								}
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								handler.sendEmptyMessage(-7);
							}

						}), MyFriendActivity.class.getName(), 10000);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class FriendHandler extends WeakHandler<MyFriendActivity> {

		public FriendHandler(MyFriendActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyFriendActivity act = getOwner();
			switch (msg.what) {
			// The payload is either a plain username string from the contact.command broadcast or
			// a Smack Presence, whose from address is reduced to a username.
			case -18:
				String  username;
				if(msg.obj instanceof String)
					username = (String) msg.obj;
				else
					username = GetPersonalInfo.getUsernameWithFrom(((Presence)msg.obj).getFrom());
				UpdateFriendsList(username);
				break;

			case -19:
				String  username1;
				if(msg.obj instanceof String)
					username1 = (String) msg.obj;
				else
					username1 = GetPersonalInfo.getUsernameWithFrom(((Presence)msg.obj).getFrom());
				UpdateFriendsList(username1);
				break;
			case -20:
				String  username2 ;
				if(msg.obj instanceof String)
					username2 = (String) msg.obj;
				else
					username2 = GetPersonalInfo.getUsernameWithFrom(((Presence)msg.obj).getFrom());
				// Unlike -18 and -19, this reorders the expanded group without requesting a
				// redraw.
				isContains(username2);
				break;
			case -17:
				if(friendAdapter!=null){
					
					friendAdapter.notifyDataSetChanged();
				}
				break;
			// Applies the freshly loaded list, creating the adapter if setview could not, and
			// collapses every group because group positions may differ in the new data.
			case UPADTEUP_DATA:
				act.mPullToRefreshView.onHeaderRefreshComplete();
				isUPDATE_FRIEND = false;
				if (friendAdapter!=null){
					friendAdapter.setList(friendTreeNodeDTOlist);
				} else { 
					friendAdapter = new MyFriendExpandAdapter(context,friendTreeNodeDTOlist);
					if(friendExlv!=null)
					friendExlv.setAdapter(friendAdapter);
				}
				for(int i=0;i<friendAdapter.getGroupCount();i++){
					friendExlv.collapseGroup(i);
				}
				
				
				// Re-enables the list that onHeaderRefresh disabled while loading.
				friendExlv.setEnabled(true);//设置此视图是否有用。ViewGroup 不会将输入事件传递给它的子项。
				ProgressDialogView(false);//隐藏进度框及透明蒙板background
				break;
			case -7:
				act.mPullToRefreshView.onHeaderRefreshComplete();
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				friendExlv.setEnabled(true);//设置此视图是否有用。ViewGroup 不会将输入事件传递给它的子项。
				ProgressDialogView(false);//隐藏进度框及透明蒙板background
				break;
			case ERROR_CONNECT:
				act.mPullToRefreshView.onHeaderRefreshComplete();
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				
				friendExlv.setEnabled(true);//设置此视图是否有用。ViewGroup 不会将输入事件传递给它的子项。
				ProgressDialogView(false);//隐藏进度框及透明蒙板background
				break;
			case 402:
				act.linear_title_bar_group.setVisibility(View.VISIBLE);
				WindowsUtils.HideInputManager(act);
				break;
			// After a delete broadcast the list reloads from cache right away with a progress
			// overlay; otherwise isupdate is set and the header refresh is shown, so
			// onHeaderRefresh takes the updateui branch.
			case UPDATE_FRIEND:
				isUPDATE_FRIEND = true;
				if(isdelete){
					isdelete = false;
					ProgressDialogView(true);
					updateui();
				}else{
					isupdate = true;
					mPullToRefreshView.setHeaderViewVisible();
				}
				break;

			default:
				break;
			}

		}
	}

	public class MyFriendBroaadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belterix.myfriend_updateui")) {
				Log.i("xiaole", "intent.getStringExtra type:"+intent.getStringExtra("type"));
				Log.i("xiaole", "intent.getStringExtra from:"+intent.getStringExtra("from"));
				// A type equal to this fixed marker sets isdelete, which makes the next
				// UPDATE_FRIEND reload immediately.
				if(intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("*+-@=-*d*e*l*f*r*i*e*n*d")){
					isdelete = true;
				}
				if(intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("*+-@=-*d*e*l*f*r*i*e*n*d") &&
						intent.getStringExtra("from") == null){
					handler.sendEmptyMessage(UPDATE_FRIEND);
				}else if(intent.getStringExtra("from") != null && intent.getStringExtra("type") != null){
					if(!updateMap.containsKey(intent.getStringExtra("from"))){
						updateMap.put(intent.getStringExtra("from"), intent.getStringExtra("type"));
						handler.sendEmptyMessage(UPDATE_FRIEND);
					}else if(updateMap.containsKey(intent.getStringExtra("from")) && !updateMap.get(intent.getStringExtra("from")).equals(intent.getStringExtra("type"))){
						updateMap.put(intent.getStringExtra("from"), intent.getStringExtra("type"));
						handler.sendEmptyMessage(UPDATE_FRIEND);
					}
				}else if(intent.getStringExtra("from") == null && intent.getStringExtra("type") == null){
					handler.sendEmptyMessage(UPDATE_FRIEND);
				}else if(intent.getStringExtra("type") != null && intent.getStringExtra("type").equals("movefriend") && intent.getStringExtra("from") == null){
					mPullToRefreshView.setHeaderViewVisible();
				}
				
			} else if(intent.getAction().equals("com.belterix.contact.command")){
				// Forwards the updateUI extra as the message code and key as its payload, which
				// feeds the -18, -19 and -20 presence cases; a missing code defaults to 0 and
				// falls to the default case.
				if(intent.getStringExtra("key") != null){
					Message msg = new Message();
					msg.what= intent.getIntExtra("updateUI",0);
					msg.obj= intent.getStringExtra("key");
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(intent.getIntExtra("updateUI",0));
				}
			}
		}
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The list stays disabled until UPADTEUP_DATA, -7 or ERROR_CONNECT enables it again, so
		// taps cannot act on a tree that is being replaced.
		friendExlv.setEnabled(false);//设置此视图是否有用。ViewGroup 不会将输入事件传递给它的子项。
		// isupdate is consumed by one refresh; later refreshes go back to the server.
		if(isupdate){
			isupdate = false;
			updateui();
		}else{
			updateData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and reports the key as handled; all other keys go to the default
		// handling.
		boolean response = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
	
			default:
				response = super.onKeyDown(keyCode, event);
				break;
		}
		return response;
	}
	
}
