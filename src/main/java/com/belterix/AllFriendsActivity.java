/*
 * Lets the user pick one recipient, from an organisation tree, a search dialog or an expandable
 * friend list, and then either forward a chat message or share a file. The intent extra "isMess"
 * picks the mode when the activity starts. Every way of picking sets the shared `user` field and
 * then calls showDialog, whose Send button does the work. In message mode the text is stored
 * locally, sent over XMPP, and the one-to-one chat opens. In file mode the request is posted from
 * a background thread and its result reaches forWardHandler, which shows a toast and finishes.
 * mapLinked caches the sorted children of each tree node so the breadcrumb bar can restore earlier
 * levels.
 */
package com.belterix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belterix.Constant.ConValue;
import com.belterix.adapter.AllFriendsAdapter;
import com.belterix.adapter.FriendTreeAdapter;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.SearchDialog;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.mydocument.model.SharePerson;
import com.belterix.service.ChatListenerService;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.BiaoQing;
import com.belterix.util.ChatTrack;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.HtmlImageGetter;
import com.belterix.util.HttpUtils;
import com.belterix.util.IMToast;
import com.belterix.util.ImageUtils;
import com.belterix.util.NetWork_Util;
import com.belterix.util.WeakHandler;
import com.belterix.util.WindowsUtils;
import com.belterix.util.XmppTool;
import com.belterix.view.MyExpandableListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;

public class AllFriendsActivity extends BaseActivity{
	// 标志，是消息转发还是文件分享
	private boolean isMes=true;

	private ChatManager chatManager;
	/**
	 * Recipient chosen last by a list click, a tree click or handler message 403; showDialog reads
	 * it, so it must be set before that call.
	 */
	private User user;
	private String message = "";
	private String fileid;// 文件id
	private String filename;// 文件名称
	private TextView app_title_titleName;
	private TextView app_back_title;
	private LinearLayout app_back_lin;
	private ImageUtils imageUtils;
	private DataBaseManager dataBaseManager;
	private String chatTo = null;
	private AutoCompleteTextView act_schName;

	private AllFriendsAdapter allFriendsAdapter;
	private MyExpandableListView listView;
	/**
	 * Group names in display order; each one is a key into userMap, whose list holds that group's
	 * users by child position.
	 */
	private ArrayList<String> groupList = new ArrayList<String>();
	private HashMap<String, LinkedList<User>> userMap = new HashMap<String, LinkedList<User>>();
	// 选择的二级菜单项
	public int group = -1;
	public int child = -1;

	private String groupNameMark;
	/**
	 * Autocomplete entries of the form "name pinyin", built by allSchName in group order.
	 */
	private ArrayList userName;

	private int newGroupPositionLine = -1;// 根据搜索进行一级列表定位index
	private int newChildPositionLine = -1;// 根据搜索进行二级列表定位index
	/**
	 * Group index of the last search match; as an int field it starts at 0, not -1.
	 */
	private int sch_GroupMark;
	private int sch_ChildMark;
	
	/**
	 * Horizontal container of the breadcrumb bar ll_friend_tree; it is visible only while the bar
	 * holds crumbs.
	 */
	private HorizontalScrollView hs_friend_tree;
	private ListView lv_friend_tree;
	private LinearLayout ll_friend_tree;
	private EditText et_search_keyword;
	private LinearLayout linear_forward_title;
	
	/**
	 * Replaced by a new adapter each time the tree moves to another level.
	 */
	private FriendTreeAdapter Treeadapter;
	private LinkedList<TeacherTreeNodeDTO> TeacherTreeNodeDTOlist;

	private String ownId;//自己的Id 判断时候转给自己
	/**
	 * Label of the root crumb, read from the treeboot string resource.
	 */
	private String treeboot;
	// 节点id对应的已排序子节点列表
	public Map<String, LinkedList<TeacherTreeNodeDTO>> mapLinked=new HashMap<String, LinkedList<TeacherTreeNodeDTO>>();
	
	/**
	 * Created on the first tap of the search box and reused after that.
	 */
	private SearchDialog searchDialog;
	private String dealMes;//经过提取后的消息
	/**
	 * Built in the field initializer, so it belongs to the thread that creates the activity; the
	 * share thread and SearchDialog post results to it.
	 */
	private Handler handler = new forWardHandler(this);
	
	/**
	 * requestWindowFeature must run before setContentView, or Android throws. The activity
	 * registers itself in ActivityManagerUtil so that the send path can later find the activity
	 * below it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ActivityManagerUtil.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alltreefriend);
		publicViewInit();
		initTree();
		treeOnclick();
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		// Replaces the empty groupList and userMap with the shared copies from GlobalShared;
		// allSchName at the end needs these and act_schName to be set first.
		act_schName = (AutoCompleteTextView) findViewById(R.id.friends_act_schName);
		groupList = (ArrayList<String>) GlobalShared.getGroupList(context);
		userMap = GlobalShared.getUserMap(context);

		listView = (MyExpandableListView) findViewById(R.id.friend_exListView);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(Color.TRANSPARENT);
		allFriendsAdapter = new AllFriendsAdapter(this,
				groupList, userMap, true);
		listView.setAdapter(allFriendsAdapter);
		listView.setHeaderView(getLayoutInflater().inflate(
				R.layout.friends_list_header, listView, false));
		listView.setGroupIndicator(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDivider(null);
		allSchName();
		ownId=CommonUtils.getInstance(context).getOwnId();
	}

	/**
	 * 添加单击事件
	 */
	public void onClick() {
		// Resolves the clicked row as userMap[groupList[group]][child]. Returns true to consume
		// the click. A user whose name equals the stored "accountId" gets a toast instead of the
		// dialog.
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				group = groupPosition;
				child = childPosition;

				user = userMap.get(groupList.get(group)).get(
						child);
				if (user != null) {
					if(CommonUtils.getInstance(AllFriendsActivity.this).getShareUtils().getString("accountId").equals(user.getUserName())){
						IMToast.getInstance(context).showToast("不能转发给自己");
					}else {
						showDialog();
					}
				}
				return true;
			}
		});
	}

	
	/**
	 * Binds the tree views and shows the root node list. That list is stored under
	 * ConValue.firstId so the root crumb can restore it later.
	 */
	public void initTree(){
		
		hs_friend_tree=(HorizontalScrollView) this.findViewById(R.id.hs_forward_friend_tree);
		lv_friend_tree=(ListView) this.findViewById(R.id.lv_forward_friend_tree);
		ll_friend_tree=(LinearLayout) this.findViewById(R.id.ll_forward_friend_tree);
		et_search_keyword=(EditText) this.findViewById(R.id.et_search_keyword);
		// Not focusable, so a tap runs the click listener set in treeOnclick, which opens
		// SearchDialog instead of starting text entry.
		et_search_keyword.setFocusable(false);
		linear_forward_title=(LinearLayout) this.findViewById(R.id.linear_forward_title);
		lv_friend_tree.setDivider(null);
		lv_friend_tree.setCacheColorHint(Color.TRANSPARENT);
		
		TeacherTreeNodeDTOlist=GlobalShared.getTeacherTreeNodeDTOlist(this);
		treeboot=getResources().getString(R.string.treeboot);
		ownId=CommonUtils.getInstance(this).getOwnId();
		Treeadapter=new FriendTreeAdapter(this, TeacherTreeNodeDTOlist);
		lv_friend_tree.setAdapter(Treeadapter);
		mapLinked.put(ConValue.firstId, TeacherTreeNodeDTOlist);
	}
	/**
	 * Reads the mode from the intent. When "isMess" is missing it defaults to true. In message
	 * mode fileid and filename stay null; in file mode message stays "".
	 */
	private void publicViewInit() {
		dataBaseManager = DataBaseManager.getInstance(this);

		isMes=this.getIntent().getBooleanExtra("isMess", true);
		if(isMes){
			message = this.getIntent().getStringExtra("message");
		}else{
			fileid = this.getIntent().getStringExtra("fileid");
			filename = this.getIntent().getStringExtra("filename");
		}
		imageUtils = new ImageUtils();
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_back_title.setText(R.string.cancel1);
		app_title_titleName.setText("选择联系人");
		app_back_lin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back finishes the activity and returns true, so the key goes no further; other keys go to
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			bool = true;
		} else
			bool = super.onKeyDown(keyCode, event);
		return bool;
	}

	/**
	 * Builds the confirmation dialog for the current `user`, which must be non-null. The preview
	 * differs by mode, and Send either forwards the message or shares the file.
	 */
	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.dialog_send, null);
		final Dialog dialog = new Dialog(context,R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.seacherAnimation);
		win.setAttributes(lp);
		TextView dialog_Name = (TextView) view.findViewById(R.id.dialog_Name);
		dialog_Name.setText(user.getName());
		TextView dialog_Message = (TextView) view
				.findViewById(R.id.dialog_Message);
		if(isMes){
			String msg=message;
			// The split pattern is the literal "[$#". For example "hello[$#extra" gives str[0] =
			// "hello". That text is both previewed and sent as dealMes.
			String[] str = msg.split("\\[\\$\\#");
			BiaoQing bq = new BiaoQing();
			if(str.length > 0){
				msg = str[0];
				dealMes=str[0];
			}
			// Screenshot links go through srting2html. hasbr is true when the last "http" starts
			// after index 20, for instance at index 25 because text comes before the link. Other
			// messages go through baiQing.
			if(msg.indexOf("/getfile.do?path=/screenShot/")!=-1){
				boolean hasbr=false;
				if(msg.lastIndexOf("http")>20){
					hasbr=true;
				}
				msg=bq.srting2html(msg,hasbr);
			}else{
				msg=bq.baiQing(msg);
			}
			// Renders the HTML preview. HtmlImageGetter gets the dialog text view, a local
			// directory path and the tupian drawable for any images.
			Spanned sp = Html.fromHtml(msg, new HtmlImageGetter(this,
					dialog_Message,
					"Android/data/com.belterix/IM_PIC",getResources().getDrawable(
							R.drawable.tupian)), null);
			dialog_Message.setText(sp);
		}else{
			dialog_Message.setText(filename);
		}
		Button dialog_send = (Button) view.findViewById(R.id.dialog_send);
		Button dialog_close = (Button) view.findViewById(R.id.dialog_close);
		if(isMes){
			dialog_send.setText("发送");
		}else{
			dialog_send.setText("分享");
		}
		dialog_send.setOnClickListener(new OnClickListener() {// 发送
			@Override
			public void onClick(View v) {
				// i stays 0, the code for forwarding to a single person, and is passed on to
				// ChatTrack.
				if(isMes){
					int i = 0;//0：转发给个人
					Chat newchat = null;
					// An empty dealMes skips storing and sending, but the chat screen still opens
					// below.
					if(dealMes.length()>0){
						int success = -1;
						String currentTime = GlobalShared.getServerTime();
						// The row is stored first with success -1. Its returned uuid is handed to
						// ChatTrack so the send can be matched to this stored message.
						String uuid = dataBaseManager.insertSendMessage(null, user
								.getFrom(), dealMes, currentTime, "OUT",
								CommonUtils.getInstance(context).getOwnId(), 0,
								success).getAsString("uuid");
						// Starts the listener service when not logged in, but does not wait.
						// createChat below runs at once, and newchat stays null if getChatManager
						// returns null.
						if (!XmppTool.getInstance(AllFriendsActivity.this).isXmppLogin()) {
							startService(new Intent(AllFriendsActivity.this,
									ChatListenerService.class));
						}
						try {
							if (i == 0) {
									ChatManager chatManager = XmppTool
											.getInstance(AllFriendsActivity.this)
											.getChatManager();
									if (chatManager != null) {
										newchat = chatManager.createChat(user
												.getFrom(), null);
									}
							}
							// With no network the message goes through sendHasnoNetMessage instead
							// of sendMessage. Exceptions are only printed, and the navigation
							// below still runs.
							if (NetWork_Util.hasNet(AllFriendsActivity.this)) {
								ChatTrack.getInstance(AllFriendsActivity.this)
										.sendMessage(newchat, dealMes, uuid,
												i);
							} else {
								ChatTrack.getInstance(AllFriendsActivity.this)
										.sendHasnoNetMessage(newchat, dealMes, uuid,
												i);
							}
						} catch (XMPPException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					chatTo = user.getFrom();
					// Opens the conversation with the recipient, passing their JID, name, status
					// and the own id.
					Intent intent = new Intent(AllFriendsActivity.this,OneToOneActivity.class);
					intent.putExtra("touser", user.getFrom());
					intent.putExtra("name", user.getName());
					intent.putExtra("ownId", CommonUtils.getInstance(context).getOwnId());
					intent.putExtra("sign", user.getStatus());
					intent.putExtra("ismyfriend", false);
					startActivity(intent);
					dialog.dismiss();
					// Finishes the entry just before the last in ActivityManagerUtil.arrayList,
					// then this activity. The list needs at least two entries, or the index
					// becomes -1 and get throws.
					BaseActivity act=ActivityManagerUtil.arrayList.get(ActivityManagerUtil.arrayList.size()-2);
					ActivityManagerUtil.finishListedActivity(act);
					AllFriendsActivity.this.finish();
				}else{
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("fileIds", fileid);
					List<SharePerson> list = new ArrayList<SharePerson>();
					// The recipient must exist in the all-user map under their username; the
					// server needs the userId, not the username.
					String userid = GlobalShared.getAllUserMap(context).get(user.getUserName()).getUserId();
					list.add(new SharePerson(userid));
					// uids is a JSON array with one SharePerson, sent together with fileIds as
					// form parameters.
					Gson gson=new Gson();
					String share=gson.toJson(list);
					map.put("uids", share);
					final List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("fileIds", fileid));
					params.add(new BasicNameValuePair("uids", share));
					//发送请求
					new Thread(new Runnable() {
						// Runs on a worker thread, so results go through the handler. The dialog
						// travels as msg.obj so that case 1 can dismiss it.
						@Override
						public void run() {
							try {
								// Builds the endpoint from the configured server URL.
								String url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/resource/personal/client/docShareTo.do";
								String result = HttpUtils.postUri2(context, url, params);
								// "1" is checked before "0", so a reply containing both counts as
								// success. No reply counts as failure; a reply containing neither
								// posts nothing and shows no toast.
								if(result != null && result.contains("1")){
									handler.obtainMessage(1, dialog).sendToTarget();
								}else if(result == null || result.contains("0")){
									handler.sendEmptyMessage(0);
								}
							}catch (ParseException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
				}
			}
		});
		// Closes the dialog without sending; the selected user stays in `user`.
		dialog_close.setOnClickListener(new OnClickListener() {// 关闭

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 为搜索框加载数据
	 */
	private void allSchName() {
		// 对集合进行初始化
		userName = new ArrayList();
		// 进入循环，取得所有的一级列表名称
		for (int i = 0; i < groupList.size(); i++) {
			// 取出二级列表中所有的名称
			groupNameMark = groupList.get(i);
			// Every name in groupList needs a list in userMap, or size() below throws.
			final LinkedList<User> linkList = userMap.get(groupNameMark);
			// 通过循环取值
			int size = linkList.size();
			for (int j = 0; j < size; j++) {
				final User user = linkList.get(j);
				String str = user.getName() + " " + user.getPinyin();
				userName.add(str);
			}
		}
		ArrayAdapter m_ArrayAdapter = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, userName);
		act_schName.setAdapter(m_ArrayAdapter);
		act_schName
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Compares the picked text with each rebuilt "name pinyin" string. The break
					// leaves only the inner loop, so later groups are still scanned and the last
					// group with a match wins. Groups are collapsed as non-matching rows are
					// passed.
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						TextView tv_name = (TextView) arg1;
						// 进入循环，取得所有的一级列表名称
						for (int i = 0; i < groupList.size(); i++) {
							// 取出二级列表中所有的名称
							groupNameMark = groupList.get(i);
							// 通过循环取值
							for (int j = 0; j < userMap.get(groupNameMark)
									.size(); j++) {
								if (tv_name
										.getText()
										.toString()
										.equals(
												userMap
														.get(groupNameMark)
														.get(j).getName()
														+ " "
														+ userMap
																.get(
																		groupNameMark)
																.get(j)
																.getPinyin())) {
									newGroupPositionLine = i;
									newChildPositionLine = j;
									sch_GroupMark = newGroupPositionLine;
									sch_ChildMark = newChildPositionLine;
									break;
								} else
									listView.collapseGroup(i);
							}
						}
						act_schName.setText("");
						// 将该条目展开并定位
						if (sch_GroupMark != -1) {
							// Expands and selects the matched group. For a match at child 3, child
							// 2 is selected. The child step is skipped for child 0, which would
							// give -1.
							listView.expandGroup(sch_GroupMark);
							listView.setSelectedGroup(sch_GroupMark);
							if (sch_ChildMark != 0)
								listView.setSelectedChild(sch_GroupMark,
										sch_ChildMark - 1, true);
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(act_schName
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
	}
	/**
	 * Tree rows of type 0 are people and open the dialog. Other rows are groups; clicking one
	 * moves into its children and adds a crumb.
	 */
	private void treeOnclick() {
		lv_friend_tree.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions refer to the adapter's current list, which changes as the user moves
				// through the tree.
				List<TeacherTreeNodeDTO> adapterlist=Treeadapter.getTeacherList();
				if(adapterlist.get(position).getType()==0){
					user=GlobalShared.getAllUserMap(context).get(adapterlist.get(position).getUsername());
					if (user != null) {
						if(CommonUtils.getInstance(AllFriendsActivity.this).getShareUtils().getString("accountId").equals(user.getUserName())){
							IMToast.getInstance(context).showToast("不能转发给自己");
						}else {
							showDialog();
						}
					}
				}else{
					String groupName=adapterlist.get(position).getText();
					String adapid=adapterlist.get(position).getId();
					LinkedList<TeacherTreeNodeDTO> tndlist=adapterlist.get(position).getChildren();
					LinkedList<TeacherTreeNodeDTO> dlist=new LinkedList<TeacherTreeNodeDTO>();
					
					//获得map里面全部的数据
					if(mapLinked.get(adapid)==null||mapLinked.get(adapid).size()<=0){
						// First visit to a node builds its child order: own entry, then online
						// users, then offline users, then sub-groups. For example [group G,
						// offline A, self S, online B] becomes [S, B, A, G]. People missing from
						// the all-user map are left out.
						LinkedList<TeacherTreeNodeDTO> glist=new LinkedList<TeacherTreeNodeDTO>();
						LinkedList<TeacherTreeNodeDTO> uOnlinelist=new LinkedList<TeacherTreeNodeDTO>();
						LinkedList<TeacherTreeNodeDTO> uOfflinelinelist=new LinkedList<TeacherTreeNodeDTO>();
						TeacherTreeNodeDTO nd=null;//自己的条目放在第一位
						for(TeacherTreeNodeDTO ttnd:tndlist){
							if(ttnd.getType()==0){//如果是老师的情况下
								if(GlobalShared.getAllUserMap(context).containsKey(ttnd.getUsername())){
									if(GetPersonalInfo.getid(GlobalShared.getAllUserMap(context).get(ttnd.getUsername()).getFrom()).equals(ownId)){
										nd=ttnd;
									}else if(GlobalShared.getAllUserMap(context).get(ttnd.getUsername()).isOnline()){
										uOnlinelist.add(ttnd);
									}else{
										uOfflinelinelist.add(ttnd);
									}
								}
							}else{
								glist.add(ttnd);
							}
						}
						if(nd!=null){
							dlist.add(nd);
						}
						dlist.addAll(uOnlinelist);
						dlist.addAll(uOfflinelinelist);
						dlist.addAll(glist);
						// Cached by node id, so later visits and crumb clicks reuse this order
						// without rebuilding it.
						mapLinked.put(adapid, dlist);
					}else{
						dlist=mapLinked.get(adapid);
					}
					
					//动态的加载页面
					if(lv_friend_tree!=null){
						// A new adapter replaces the old one for each level.
						Treeadapter=new FriendTreeAdapter(AllFriendsActivity.this, dlist);
						lv_friend_tree.setAdapter(Treeadapter);
					}
					if(ll_friend_tree!=null&&ll_friend_tree.getChildCount()<2){
						hs_friend_tree.setVisibility(View.VISIBLE);
						addLinearLayoutView(treeboot,ConValue.firstId);
					}
					addLinearLayoutView(groupName,adapid);
				}
			}
		});
		
		// Opens SearchDialog with this handler and hides the title bar. Message 402 shows the bar
		// again and 403 brings the chosen username.
		et_search_keyword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchDialog==null){
					searchDialog=new SearchDialog(AllFriendsActivity.this, handler,true);
				}
				searchDialog.show();
				linear_forward_title.setVisibility(View.GONE);
			}
		});
		
	}
	/**
	 * Adds one crumb tagged with a node id. Each crumb id already has a list in mapLinked: the
	 * root from initTree, and groups from the put before this call.
	 */
	private void addLinearLayoutView(String groupname,String id){
		LinearLayout.LayoutParams layoutparams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(18, 0, 0, 0);
		layoutparams.gravity=Gravity.CENTER_VERTICAL;
		TextView tv=new TextView(this);
		tv.setLayoutParams(layoutparams);
		tv.setTextColor(getResources().getColor(R.color.text_black_color));
		tv.setTag(id);
		tv.setText(groupname+" 〉  ");
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id=(String) v.getTag();
				if(lv_friend_tree!=null){
					Treeadapter=new FriendTreeAdapter(AllFriendsActivity.this, mapLinked.get(id));
					lv_friend_tree.setAdapter(Treeadapter);
				}
				// Clicking the root crumb at index 0 removes every crumb and hides the bar.
				// Otherwise only the crumbs after the clicked one go. For [root, A, B, C],
				// clicking A calls removeViews(2, 2), which removes B and C.
				int index=ll_friend_tree.indexOfChild(v);
				if(index==0){//第一个按钮 隐藏
					ll_friend_tree.removeViews(index, ll_friend_tree.getChildCount());
					hs_friend_tree.setVisibility(View.GONE);
				}else{
					ll_friend_tree.removeViews(index+1, ll_friend_tree.getChildCount()-index-1);					
				}
			}
		});
		ll_friend_tree.addView(tv);
	}
	
	/**
	 * An inner class, so it reads context and calls finish on the enclosing activity.
	 */
	private class forWardHandler extends WeakHandler<AllFriendsActivity>{

		public forWardHandler(AllFriendsActivity t) {
			super(t);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 and 1 come from the share thread (failure, success). 402 means the search dialog
			// closed. 403 carries a username picked in search.
			switch (msg.what) {
			case 0:
				IMToast.getInstance(context).showToast("分享失败");
				break;
			case 1:
				IMToast.getInstance(context).showToast("分享成功");
				if (msg.obj instanceof Dialog) {
					((Dialog) msg.obj).dismiss();
				}
				finish();
				break;
			case 402:
				//显示界面
				linear_forward_title.setVisibility(View.VISIBLE);
				WindowsUtils.HideInputManager(AllFriendsActivity.this);
				break;
			case 403:
				// Looks up the picked username as the new recipient, hides the keyboard and opens
				// the send dialog.
				user=GlobalShared.getAllUserMap(context).get((String) msg.obj);
				WindowsUtils.HideInputManager(AllFriendsActivity.this);
				showDialog();
				break;
			default:
				break;
			}
		}
	}
	
}
