/*
 * Shows the signed-in user's contact tree as a drill-down list inside a scroll view, with a row of
 * breadcrumb labels for the group levels opened so far. Broadcasts on the contact command action,
 * worker threads and refresh callbacks all reach ContactHandler as message codes, and every view
 * change is made in its cases. The root list is loaded by message 201, queued from onCreateView,
 * and is stored in mapLinked under the root id. Opening a group re-sorts its children into
 * mapLinked under the group id and adds a breadcrumb. Tapping a breadcrumb shows that level's
 * stored list again and removes the breadcrumbs after it.
 */
package com.belterix.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belterix.Constant;
import com.belterix.ContactListActivity;
import com.belterix.GroupActivity;
import com.belterix.OneToOneActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.adapter.FriendTreeAdapter;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.dialog.SearchDialog;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.getinfo.DoLoginUtil;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.WeakHandler;
import com.belterix.util.dip_px_Util;
import com.belterix.util.images.LoadBitMapImage;
import com.belterix.view.PullToRefreshView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;

public class ContactFragment extends TabBaseFragment{
	
	private final static String TAG = "ContactFragment";
	/**
	 * Maps a tree level id to the ordered node list last shown for that level.
	 * Constant.ConValue.firstId holds the root list, and group ids hold lists built by
	 * treeFriendsPaixu. Breadcrumb clicks read from this map, and each put replaces the previous
	 * list for that id.
	 */
	public Map<String,LinkedList<TeacherTreeNodeDTO>> mapLinked = new HashMap<String, LinkedList<TeacherTreeNodeDTO>>();
	private RelativeLayout rel_contact_list;
	private RelativeLayout rel_contact_friend;
	private RelativeLayout rel_contact_group;
	private RelativeLayout linear_title_bar;
	private EditText et_search_keyword;
	private TextView title_tab;
	private ListView lv_friend_tree;
	private HorizontalScrollView hs_friend_tree;
	private ScrollView scroll_contact;
	private LinearLayout ll_friend_tree;
	private PullToRefreshView mPullToRefreshView;
	private FriendTreeAdapter Treeadapter;
	private DataBaseManager dataBaseManager;
	private ContactBroaadcastReceiver receiver;
	private SearchDialog searchDialog;
	/**
	 * Root node list taken from GlobalShared in case 201; sort() and case 96 reorder this list in
	 * place.
	 */
	private LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist;
	private LoadingDialog pd;
	private View view;
	/**
	 * Text of the root breadcrumb, read from resources in onCreate.
	 */
	private String treeboot;
	private ImageView rel_contact_friend_line_gray;
	/**
	 * Receives every UI update: from the broadcast receiver, background threads, refresh calls,
	 * DoLoginUtil and SearchDialog all get this instance.
	 */
	private Handler handler = new ContactHandler(this);
	/**
	 * Set to true just before GlobalShared.refreshNativeTeacherData is called, so that the next
	 * 201 message takes the reload branch and clears the flag.
	 */
	private boolean isRefresh = false;	
	/**
	 * Turns a broadcast into a handler message: the int extra "updateUI" becomes msg.what, with 0
	 * when it is absent, and 0 falls to the default case. When the "key" extra is present, it
	 * becomes msg.obj as a String, and cases -18 to -20 use that String directly as the username.
	 */
	public class ContactBroaadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belterix.contact.command")) {
				if (intent.getStringExtra("key") != null) {
					Message msg = new Message();
					msg.what = intent.getIntExtra("updateUI", 0);
					msg.obj = intent.getStringExtra("key");
					handler.sendMessage(msg);
				}else{
					// Without a key, the message carries only the code, and obj stays null.
					handler.sendEmptyMessage(intent.getIntExtra("updateUI", 0));
				}
			}
		}
	}

	//对联系人树排序
	private void sort(){
		// Sorts the root list in place and does nothing for a null or empty list. Each comparison
		// looks users up again through GlobalShared.getAllUserMap. Example: for [A offline, B
		// online, X not in the map], compare(A,B) returns 1 and compare(X,B) returns 1, so the
		// result is [B, A, X].
		if(TeacherTreeNodeDTOlist!=null&&TeacherTreeNodeDTOlist.size()>0){
			// Online users sort before offline users. Nodes with a blank username, or no entry in
			// the user map, sort after all users. Collections.sort is stable, so
			// nodes that compare equal keep their relative order.
			Collections.sort(TeacherTreeNodeDTOlist,new Comparator<TeacherTreeNodeDTO>(){
				public int compare(TeacherTreeNodeDTO lhs, TeacherTreeNodeDTO rhs) {
					if(lhs.getUsername()!=null&&!lhs.getUsername().trim().equals("")&&GlobalShared.getAllUserMap(context).get(lhs.getUsername())!=null){
						if(rhs.getUsername()!=null&&!rhs.getUsername().trim().equals("")&&GlobalShared.getAllUserMap(context).get(rhs.getUsername())!=null){
							boolean isOnline1 = GlobalShared.getAllUserMap(context).get(lhs.getUsername()).isOnline();
							boolean isOnline2 = GlobalShared.getAllUserMap(context).get(rhs.getUsername()).isOnline();
							
							if(isOnline1&&isOnline2){
								return 0;
							}
							if(isOnline1&&!isOnline2){
								    return -1;   
								}
							if(!isOnline1&&isOnline2){
									return 1;
								}
							if(!isOnline1&&!isOnline2){
									return 0;
								}
						}
						// Reached only when lhs is a known user and rhs is not, because the four
						// online/offline checks above cover every pair of known users.
						return -1;
						}
					if(rhs.getUsername()!=null&&!rhs.getUsername().trim().equals("")&&GlobalShared.getAllUserMap(context).get(rhs.getUsername())!=null){
						return 1;
					}
					// Neither node is a known user, so the two are equal and the stable sort keeps
					// their order.
					return 0;
				}				
			});
			
		}
		
	}
	
	/**
	 * Dispatches the integer codes sent by the receiver, worker threads and refresh calls; the
	 * cases change views, adapters and fragment fields.
	 */
	private class ContactHandler extends WeakHandler<ContactFragment>{
		
		public ContactHandler(ContactFragment owner) {
			super(owner);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Shows the title bar again after the search box click hid it, and restores the
				// soft input state through the host callback.
				case 402:
					tabFragmentCallBack.setSoftInputMode();
					linear_title_bar.setVisibility(View.VISIBLE);
					tabFragmentCallBack.HidenInputSoft();
					break;
				// The payload is either a username String from the broadcast or a smack Presence,
				// whose sender address is turned into a username. UpdateFriendsList re-sorts the
				// shown level only when that user is in it.
				case -18: //更新好友
					String name;
					if(msg.obj instanceof String){
                         name=(String)msg.obj;
					}else{
					
					 name = GetPersonalInfo.getUsernameWithFrom(
							((Presence) msg.obj).getFrom()) ;
					}
					UpdateFriendsList(name);
					break;
				case -19: //更新好友
					String deleteName;
					if(msg.obj instanceof String){
						deleteName=(String)msg.obj;
					}else{
						deleteName = GetPersonalInfo.getUsernameWithFrom(
								((Presence) msg.obj).getFrom()) ;
					}
					UpdateFriendsList(deleteName);
					break;
				// A presence change only redraws the list, and only when the user is in the level
				// being shown; the order is left unchanged here.
				case -20: //更新在线
					String presence;
					if(msg.obj instanceof String){
						presence=(String)msg.obj;
					}else{
						presence = GetPersonalInfo.getUsernameWithFrom(
								((Presence) msg.obj).getFrom()) ;
					}
					if(isContains(presence)){
						Treeadapter.notifyDataSetChanged();
					}
					break;
				case -7: //联系人刷新
					mPullToRefreshView.onHeaderRefreshComplete();
					break;
				case 5: //联系人刷新完成	
					if(Treeadapter!=null){
						Treeadapter.notifyDataSetChanged();
					}
					IMToast.getInstance(context).showToast("刷新成功");
					break;
				case -17:
					if(Treeadapter!=null){
						Treeadapter.notifyDataSetChanged();
					}	
					break;
				// Re-sorts the root list, which is not the list on screen after a group has been
				// opened, then redraws and measures the height again.
				case 96: //重新排序并刷新列表
					if(TeacherTreeNodeDTOlist!=null&&TeacherTreeNodeDTOlist.size()>0){
						sort();
					}
					if(Treeadapter!=null){
						Treeadapter.notifyDataSetChanged();
					}
					setListViewHeightOnChildren(lv_friend_tree);
					break;
				// Skipped once GlobalShared.isExit is set. In the refresh branch it reloads the
				// roster on a thread, ends the pull header and progress dialog, and removes all
				// breadcrumbs so the root level shows again. Otherwise it only sorts. Both
				// branches then rebuild the adapter and store the root under firstId.
				case 201: //加载联系人树
					if(!GlobalShared.isExit){
						TeacherTreeNodeDTOlist = GlobalShared.getTeacherTreeNodeDTOlist(context);
						if(isRefresh){
							isRefresh=false;
							ReloadRoster();
							if(mPullToRefreshView!=null){
								mPullToRefreshView.onHeaderRefreshComplete();
							}
							if(pd!=null){
								ProgressDialogView(false);
							}
							ll_friend_tree.removeViews(0, ll_friend_tree.getChildCount());
							hs_friend_tree.setVisibility(View.GONE);
						}else{
							sort();
						}
						Treeadapter = new FriendTreeAdapter(activity,TeacherTreeNodeDTOlist);
						if(lv_friend_tree!=null){
							lv_friend_tree.setAdapter(Treeadapter);
						}
						setListViewHeightOnChildren(lv_friend_tree);
						mapLinked.put(Constant.ConValue.firstId, TeacherTreeNodeDTOlist);
						String accountid = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
						//本地数据中没有当前账号时重新获取
						if(!GlobalShared.getAllUserMap(context).containsKey(accountid)){
							// When the pull view exists, the case only shows its header and
							// leaves. The progress dialog and refresh below run only when that
							// view is null.
							if(mPullToRefreshView!=null){
								mPullToRefreshView.setHeaderViewVisible();
								break;
							}
							ProgressDialogView(true);
							// Marks the coming reload so the next 201 takes the refresh branch.
							isRefresh=true;
							GlobalShared.refreshNativeTeacherData(context,handler);
						}
					}
					break;
				case 202:	
					// Applies the total height that setListViewHeightOnChildren measured off the
					// main thread and passed in arg1.
					ViewGroup.LayoutParams params = lv_friend_tree.getLayoutParams();
					params.height = msg.arg1;
					lv_friend_tree.setLayoutParams(params);
					break;
				default:
					break;
			}
		}
	}
	
	private void setFriendView(){
		// Hides the friends entry and its divider line, so its click listener set in onclick
		// cannot be reached by tapping.
		rel_contact_friend.setVisibility(View.GONE); 
		rel_contact_friend_line_gray.setVisibility(View.GONE); 
	}
	
	
	// 刷新好友列表
	private void ReloadRoster() {
		// Fetches friends on a new thread; the handler is passed so DoLoginUtil can report back
		// through messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DoLoginUtil loginUtil = new DoLoginUtil(context,handler);
				loginUtil.getFriends(context);
			}
		}).start();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and unregistered in onDestroy, so one registration
		// exists per fragment instance.
		dataBaseManager = DataBaseManager.getInstance(context);
		treeboot = getResources().getString(R.string.treeboot);
		registerContactReceiver();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// The inflated view is kept in a field; on later calls it is detached from its old
			// parent and reused, so the lookups, listeners and initData run once per instance.
			if(view==null){
				view = inflater.inflate(R.layout.friend_tree, null);
				lv_friend_tree = (ListView) view.findViewById(R.id.lv_friend_tree);
				hs_friend_tree = (HorizontalScrollView) view.findViewById(R.id.hs_friend_tree);
				lv_friend_tree.setDivider(null);
				lv_friend_tree.setCacheColorHint(0);
				lv_friend_tree.setFocusable(false);
				rel_contact_list = (RelativeLayout) view.findViewById(R.id.rel_contact_list);
				scroll_contact = (ScrollView) view.findViewById(R.id.scroll_contact);
				ll_friend_tree = (LinearLayout) view.findViewById(R.id.ll_friend_tree);
				rel_contact_group = (RelativeLayout) view.findViewById(R.id.rel_contact_group);
				linear_title_bar = (RelativeLayout) view
						.findViewById(R.id.rel_title_bar_contact);
				et_search_keyword = (EditText) view
						.findViewById(R.id.et_search_keyword);
				title_tab = (TextView) view.findViewById(R.id.title_tab);
				title_tab.setText(R.string.contact_persons);
				et_search_keyword.setFocusable(false);
				mPullToRefreshView = (PullToRefreshView) view
						.findViewById(R.id.contact_pulltorefresh);
				// 联系人刷新动作
				mPullToRefreshView
						.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
							@Override
							public void onHeaderRefresh(PullToRefreshView view) {
								// Flags the refresh so the 201 that follows takes the reload
								// branch.
								isRefresh=true;
								GlobalShared.refreshNativeTeacherData(context,handler);
							}
						});
				mPullToRefreshView
						.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
							@Override
							public void onFooterRefresh(PullToRefreshView view) {
			
							}
						},false);
				// The last-updated label is set once, when the view is created, from the current
				// time in locale format.
				mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
				rel_contact_friend = (RelativeLayout) view
						.findViewById(R.id.rel_contact_friend);
				rel_contact_friend_line_gray = (ImageView) view.findViewById(R.id.rel_contact_friend_line_gray);
				setFriendView();
				// Queues message 201 instead of loading at once, so the tree is built after
				// onCreateView returns.
				initData();
				onclick();
			}else{
				removeViewSParent(view);
			}
			return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void registerContactReceiver() {
		// Listens only for the contact command action handled in ContactBroaadcastReceiver.
		receiver = new ContactBroaadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belterix.contact.command");
		context.registerReceiver(receiver, filter);
	}

	// 用来动态设置ListView 的View 的最佳高
	private void setListViewHeightOnChildren(final ListView listView) {
		// The list sits inside scroll_contact, so its height is set to the sum of all row heights
		// to show every row. setDivider(null) makes the divider height 0. Example: rows of 60, 72
		// and 60 px give 192; an empty adapter gives 0.
		if (listView != null) {
			new Thread(new Runnable() {
				public void run() {
					// 获取ListView对应的Adapter
					ListAdapter listAdapter = listView.getAdapter();
					if (listAdapter != null) {
						int totelHeight = 0;
						int len = listAdapter.getCount();
						for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
							// Each row view must be a LinearLayout or the cast throws.
							// measure(0,0) passes UNSPECIFIED specs, so each row reports its
							// natural height.
							LinearLayout listItem = (LinearLayout) listAdapter.getView(
									i, null, listView);
							listItem.measure(0, 0); // 计算子项View 的宽高
							totelHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
						}
						// 将总高度交给主线程设置
						Message m = handler.obtainMessage(202);
						m.arg1 = (totelHeight + listView.getDividerHeight()
								* (listAdapter.getCount() - 1));
						handler.sendMessage(m);
					}
				}
			}).start();

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogManager.e(TAG, "onDestroy() ");
		// Balances the registration made in onCreate.
		context.unregisterReceiver(receiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(searchDialog!=null)
		searchDialog.dismiss();
		// Cancels every pending image-load task in the shared collection when the fragment pauses;
		// the tasks stay in the collection.
		if(GlobalShared.taskCollection!=null&&GlobalShared.taskCollection.size()>0){
			for(LoadBitMapImage task : GlobalShared.taskCollection){
				task.cancel(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks the host to refresh its bottom bar item each time the fragment resumes.
		tabFragmentCallBack.reflashBottomItem(404);
	}
	
	
	// 组件响应事件
	private void onclick() {
		rel_contact_friend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, MyFriendActivity.class));
			}
		});

		//群组	
		rel_contact_group.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, GroupActivity.class));
			}
		});
		//联系人
		rel_contact_list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(context, ContactListActivity.class));
			}
		});

		// position indexes the adapter's current list. A type 0 node is a user: the own account
		// opens PersonalMessage, and any other user opens the chat. A group with children shows
		// its re-sorted children and adds a breadcrumb. Example: with no breadcrumbs, opening
		// group g1 gives [root, g1]; opening g2 from there gives [root, g1, g2], because the count
		// is already 2.
		lv_friend_tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<TeacherTreeNodeDTO> adapterlist = Treeadapter.getTeacherList();
				//type为0则为用户，否则为分组
				if (adapterlist.get(position).getType() == 0) {
					User user = GlobalShared.getAllUserMap(context).get(adapterlist.get(position).getUsername());
					if (user == null) {
						return;
					}
						if (!user.getFrom().equals(CommonUtils.getInstance(context).getOwnId())) {
							goToOneToOne(user);
						} else {
							Intent intent = new Intent();
							intent.setClass(context, PersonalMessage.class);
							intent.putExtra("userName", user.getName());
							intent.putExtra("sign", user.getStatus());
							intent.putExtra("touser",user.getFrom());							
							intent.putExtra("pinyin", user.getUserName());
							startActivity(intent);
						}
				} else {
					if (adapterlist.get(position).getChildren().size() > 0) {
						String groupName = adapterlist.get(position).getText();
						String adapid = adapterlist.get(position).getId();
						LinkedList<TeacherTreeNodeDTO> tndlist = adapterlist.get(position).getChildren();
						treeFriendsPaixu(tndlist,adapid);
						if (ll_friend_tree != null&& ll_friend_tree.getChildCount() < 2) {
							hs_friend_tree.setVisibility(View.VISIBLE);
							addLinearLayoutView(treeboot, Constant.ConValue.firstId);
						}
						addLinearLayoutView(groupName, adapid);
					}
					if (adapterlist != null && adapterlist.size() > 0) {
							// Runs for any group click, even an empty one, scrolling the outer
							// view down 150 dp.
							scroll_contact.scrollTo(0,dip_px_Util.dip2px(context, 150.0f));
						}
					}
			}
		});
		
		// Only user nodes get menu items. "View profile" and "Delete history" are always added;
		// call and SMS are added only when the phone field (getSj) is non-blank and not the
		// literal "null". The item ids 1, 2, 3 and 5 are handled in onContextItemSelected.
		lv_friend_tree.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo contextMenuInfo = 
						(android.widget.AdapterView.AdapterContextMenuInfo) menuInfo;
				int position = contextMenuInfo.position;
				if(Treeadapter.getTeacherList().get(position).getType()==0){
				menu.add(0, 1, 0, "查看资料");
				User user = GlobalShared.getAllUserMap(context).get(Treeadapter.getTeacherList().get(position).getUsername());
				if(user!=null){
					User pi = GlobalShared.getAllUserMap(context).get(user.getUserName());
					//判断用户手机是否为空，如果不为空，则添加打电话和发短信项
					if((pi!=null && pi.getSj()!= null)&&(!"null".equals(pi.getSj().trim()))&&(!"".equals(pi.getSj().trim()))){
						menu.add(0, 2, 0, "拨打电话");
						menu.add(0, 3, 0, "发送短信");
					}
				}
				menu.add(0, 5, 0, "删除聊天记录");
				}	
			}
		});
		// The search box is not focusable, so a tap opens one reusable SearchDialog and hides the
		// title bar until message 402 shows it again.
		et_search_keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(searchDialog==null){
					searchDialog = new SearchDialog(activity, handler);
				}
				searchDialog.show();
				linear_title_bar.setVisibility(View.GONE);
			}
		});
	}
	
	private void initData() {
		handler.sendEmptyMessage(201);
	}
	
	private void addLinearLayoutView(String groupname, String id) {
		// The 18 in setMargins is in pixels, and each label is vertically centred in the
		// breadcrumb row.
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(18, 0, 0, 0);
		layoutparams.gravity = Gravity.CENTER_VERTICAL;
		TextView tv = new TextView(context);
		tv.setLayoutParams(layoutparams);
		tv.setTextSize(16.0f);
		tv.setTextColor(getResources().getColor(R.color.text_black_color));
		// The tag stores the level id, which the click handler uses as the key into mapLinked.
		tv.setTag(id);
		tv.setText(groupname + " \u3009  ");
		// Example: with breadcrumbs [root, g1, g2], tapping g1 (index 1) calls removeViews(2,
		// 3-1-1=1) and leaves [root, g1]. Tapping root (index 0) removes every breadcrumb and
		// hides the bar.
		tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String id = (String) v.getTag();
				Treeadapter = new FriendTreeAdapter(activity,mapLinked.get(id));
				lv_friend_tree.setAdapter(Treeadapter);
				setListViewHeightOnChildren(lv_friend_tree);
				int index = ll_friend_tree.indexOfChild(v);
				if (index == 0) {
					ll_friend_tree.removeViews(index, ll_friend_tree.getChildCount());
					hs_friend_tree.setVisibility(View.GONE);
				} else {
					ll_friend_tree.removeViews(index + 1, ll_friend_tree.getChildCount() - index - 1);
				}
			}
		});
		ll_friend_tree.addView(tv);
	}

	// 更新相应的树
	private void UpdateFriendsList(String Username) {
		// Acts only when the user is in the level on screen. It finds that level from the first
		// node's fatherId, where an empty id means the root. A null fatherId does nothing. A user
		// not in the list only triggers a redraw through -17.
		if (isContains(Username)) {
			LinkedList<TeacherTreeNodeDTO> tndlist = Treeadapter.getTeacherList();
			String adapid = tndlist.get(0).getFatherId();
			if (adapid != null) {
				if ("".equals(adapid)) {
					treeFriendsPaixu(tndlist,Constant.ConValue.firstId);
				} else {
					treeFriendsPaixu(tndlist,adapid);
				}
			}
		} else {
			handler.sendEmptyMessage(-17);
		}

	}

	//好友列表排序
	private void treeFriendsPaixu(LinkedList<TeacherTreeNodeDTO> tndlist,String adapid){
		// Orders a level as: own account first, then online users, offline users, and group nodes
		// last, each group keeping its input order. User nodes whose username is not a key in the
		// user map are left out. Example: [G1, Bob offline, me, Ann online, Zed unknown] becomes
		// [me, Ann, Bob, G1].
		LinkedList<TeacherTreeNodeDTO> dlist =new LinkedList<TeacherTreeNodeDTO>();
		LinkedList<TeacherTreeNodeDTO> glist =new LinkedList<TeacherTreeNodeDTO>();
		LinkedList<TeacherTreeNodeDTO> uOnlinelist =new LinkedList<TeacherTreeNodeDTO>();
		LinkedList<TeacherTreeNodeDTO> uOfflinelinelist =new LinkedList<TeacherTreeNodeDTO>();
		TeacherTreeNodeDTO own = null;
		for (TeacherTreeNodeDTO ttnd : tndlist) {
			//type为0则为用户，否则为分组
			if (ttnd.getType() == 0) {
				if (GlobalShared.getAllUserMap(context).containsKey(ttnd.getUsername())) {
					if(GlobalShared.getAllUserMap(context).get(ttnd.getUsername()) != null 
							&& GlobalShared.getAllUserMap(context).get(ttnd.getUsername()).getFrom() != null
							&& GetPersonalInfo.getid(GlobalShared.getAllUserMap(context).get(ttnd.getUsername()).getFrom()).equals(GetPersonalInfo.getid(CommonUtils.getInstance(context).getOwnId()))){
						// Matching compares GetPersonalInfo.getid of both addresses. If several
						// nodes match, only the last one is kept.
						own = ttnd;
					}else{
						if (GlobalShared.getAllUserMap(context).get(ttnd.getUsername()).isOnline()) {
							uOnlinelist.add(ttnd);
						}else{
							uOfflinelinelist.add(ttnd);	
						}
					}
				}
			}else{
				glist.add(ttnd);
			}
		}
		if(own != null){
			dlist.add(own);
		}
		dlist.addAll(uOnlinelist);
		dlist.addAll(uOfflinelinelist);
		dlist.addAll(glist);
		
		// Stores the result under the level id for later breadcrumb clicks, then shows it with a
		// new adapter.
		mapLinked.put(adapid, dlist);
		if (lv_friend_tree != null) {
			Treeadapter = new FriendTreeAdapter(activity,dlist);
			lv_friend_tree.setAdapter(Treeadapter);
			setListViewHeightOnChildren(lv_friend_tree);
		}  
	}
	
	// 用来判断树是否包含此节点
	private boolean isContains(String username) {
		// Scans the whole current adapter list without stopping at the first match; a null
		// adapter, null list, empty list or null username gives false.
		boolean isContains = false;
		if (Treeadapter == null || Treeadapter.getTeacherList() == null
				|| Treeadapter.getTeacherList().isEmpty())
			return isContains;
		for (TeacherTreeNodeDTO tdto : Treeadapter.getTeacherList()) {
			if(null == username){
				LogManager.d(TAG, "null == username");
			}else if(null == tdto){
				LogManager.d(TAG, "null == tdto");
			}else if(null == tdto.getUsername()){
				LogManager.d(TAG, "null == tdto.getUsername");
			}
			if (username != null
					&& tdto != null
					&& tdto.getUsername() != null
					&& username.equals(tdto.getUsername())) {
				isContains = true;
			}
		}
		return isContains;
	}
	
	// 跳转聊天页面
	private void goToOneToOne(User user) {
		Intent intent = new Intent();
		String id = user.getFrom();
		// The intent is only filled when the user's address is non-empty; otherwise the user gets
		// a toast and nothing is started.
		if (!"".equals(id) && id != null) {
			String name = user.getName();
			intent.setClass(context, OneToOneActivity.class);
			intent.putExtra("touser", GetPersonalInfo.getid(user.getFrom()));
			intent.putExtra("name", user.getName());
			intent.putExtra("ownId", CommonUtils.getInstance(context).getOwnId());
			intent.putExtra("groupId", user.getGroup());
			intent.putExtra("sign", user.getStatus());
			intent.putExtra("backtitle", "联系人");
			intent.putExtra("ismyfriend", false);
		} else {
			IMToast.getInstance(context).showToast( "该用户不存在");
		}
		if (!"".equals(id) && id != null) {
			// Before the chat opens, the user's unread count is taken from the global total and
			// the unread indicator is refreshed. The count is then zeroed in memory and in the
			// database.
			Constant.ConValue.ALL_MESSAGE -=user.getMsgCount();
			CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
			user.setMsgCount(0);
			dataBaseManager.cleanMsgCount(id);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		 AdapterView.AdapterContextMenuInfo contextMenuInfo = (android.widget.AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		 int position = contextMenuInfo.position;
		 // Resolves the user from the adapter's current list at the menu position; with no
		 // matching user, it goes to the superclass without acting.
		 final User user = GlobalShared.getAllUserMap(context).get(Treeadapter.getTeacherList().get(position).getUsername());		
		 if (user == null) {
			 return super.onContextItemSelected(item);
		 }
		 switch (item.getItemId()) {
		case 1:
			 Intent intent = new Intent();
			 LogManager.e("Tester", "user.getFrom()  :"+user.getFrom());
				intent.setClass(context, PersonalMessage.class);
				intent.putExtra("userName", user.getName());
				intent.putExtra("sign", user.getStatus());
				intent.putExtra("touser",user.getFrom());
				intent.putExtra("pinyin", user.getUserName());
				startActivity(intent);

			break;
		case 5:
			final AlertDialog alert = new AlertDialog(activity, getResources().getString(R.string.quitDialogInfo), "确定要删除聊天记录?");
			alert.setOk(getResources().getString(R.string.yes),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The unread count is read from the database before deleteMessage
							// removes the history, then taken from the global total.
							int unread = dataBaseManager.getNoRead(user.getFrom());
							LogManager.e(TAG,"name :"+user.getName()+"  unread :"+user.getMsgCount());
							user.setMsgCount(0);
							Constant.ConValue.ALL_MESSAGE -= unread;
							CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
							tabFragmentCallBack.reflashBottomItem(404);
							dataBaseManager.deleteMessage(user, true);
							IMToast.getInstance(context).showToast("聊天记录删除成功");
							alert.dismiss();
						}
					});
			alert.setCancle(getResources().getString(R.string.cancle),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							alert.dismiss();
						}
					});
			alert.show();
			break;
		case 2:
			// Assumes the map entry exists, since the menu adds item 2 only when that entry has a
			// phone number.
			String dialNumber = GlobalShared.getAllUserMap(context).get(user.getUserName()).getSj();	
			if(!"null".equals(dialNumber)&&dialNumber!=null){
				try{
				// ACTION_DIAL opens the dialer with the number filled in and places no call. A
				// device without a dialer raises ActivityNotFoundException, which is shown as a
				// toast.
				Intent callPersonIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+dialNumber));
				startActivity(callPersonIntent);  
				}
				catch(ActivityNotFoundException e){
					IMToast.getInstance(context).showToast("该设备不支持此功能");
					e.printStackTrace();
				}
			}else{
				IMToast.getInstance(context).showToast("该用户没有电话信息");
			}
			
			break;
		case 3:
			if(null!=GlobalShared.getAllUserMap(context)
					&&null!=GlobalShared.getAllUserMap(context).get(user.getUserName())){
			String sendNumber = GlobalShared.getAllUserMap(context).get(user.getUserName()).getSj();	
			if(!"null".equals(sendNumber)&&sendNumber!=null){
			// The smsto: URI opens a messaging app addressed to the number, with the same toast
			// when no app handles it.
			android.net.Uri uri = android.net.Uri.parse("smsto:"+sendNumber);
			try{
			Intent sendMsgIntent = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(sendMsgIntent);
			}
			catch(ActivityNotFoundException e){
				IMToast.getInstance(context).showToast("该设备不支持此功能");
				e.printStackTrace();
			}
			}else{
				IMToast.getInstance(context).showToast("该用户没有电话信息");
			}

			}else{
				IMToast.getInstance(context).showToast("该用户信息不完整");
			}
			
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	public void ProgressDialogView(boolean isShow) {
		// Each show creates a new LoadingDialog in pd, and hiding dismisses only the latest one.
		// Any exception is printed and swallowed.
		try {
			if (isShow) {
				pd = new LoadingDialog(context);
				pd.show();
			} else {
				if (pd != null)
					pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
