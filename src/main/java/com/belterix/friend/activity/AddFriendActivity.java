/*
 * Adds a searched user as a friend: it shows the user passed in the "friend" extra, preselects the
 * "我的好友" group and runs a chain of server requests when the add button is pressed. Users found in
 * the global filter map take a confirm dialog and one direct add call. Other users go through an
 * authentification check, two authentification records, a first-step add call and finally an XMPP
 * invite. Each network callback only posts a code to the shared handler, which shows the outcome
 * or starts the next request. The fields friend, friendgroup and isContain carry state across
 * these asynchronous steps.
 */
package com.belterix.friend.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.friend.bin.FriendAuthentification;
import com.belterix.friend.bin.FriendGroup;
import com.belterix.friend.bin.Friend_AddApply_MsgRecord;
import com.belterix.friend.bin.SearchFriend;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.model.User;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.NetWork_Util;
import com.belterix.util.VolleyUtils;
import com.belterix.util.XmppTool;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MessageEvent;

/**
 * 添加好友页面
 */
public class AddFriendActivity extends BaseActivity {
	/**
	 * The user being added, read from the "friend" intent extra; setview reads it at once, so the
	 * activity needs this extra.
	 */
	private SearchFriend friend;
	/**
	 * Target group; it stays null until setview finds the default group or the chooser returns
	 * one, and the add button refuses to proceed while it is null.
	 */
	private FriendGroup friendgroup;
	private ImageView icon;
	private TextView name,groupname;
	private Button addbt;
	private RelativeLayout addgroup;
	private LinearLayout app_back_lin;
	private TextView app_back_title;
	private TextView app_title_titleName;
	private BitmapManager bitmapManager ;
	private DataBaseManager dataBaseManager;
	/**
	 * 是否包含在组织结构树中
	 */
	private boolean isContain = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend_main_layout);
		ActivityManagerUtil.addActivity(AddFriendActivity.this);
		// friend and dataBaseManager are set before setview, which reads friend; onclick must run
		// after setview because it attaches listeners to the views that setview looks up.
		dataBaseManager = DataBaseManager.getInstance(context);
		friend = (SearchFriend) getIntent().getSerializableExtra("friend");
		bitmapManager = new BitmapManager(context);
		setview();
		onclick();
	}

	private void setview(){
		app_back_lin = (LinearLayout)findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView)findViewById(R.id.headview_title_text);
		app_title_titleName.setText("添加好友");
		app_back_title = (TextView)findViewById(R.id.headview_back_text);
		app_back_title.setText("");

		icon = (ImageView)findViewById(R.id.addfriend_iv);
		name = (TextView)findViewById(R.id.addfriend_name);
		groupname = (TextView)findViewById(R.id.addfriend_groupname);
		addbt = (Button)findViewById(R.id.addfriend_bt_add);
		addgroup = (RelativeLayout)findViewById(R.id.addfriend_addgroup_rel);
		name.setText(friend.getName());
		// Takes the first group in the global map whose text is "我的好友", in the map's iteration
		// order; if none matches, friendgroup stays null and the group label keeps its layout
		// text.
		Iterator<FriendGroup> it = GlobalShared.getFriendGroupmap(context).values().iterator();
		while(it.hasNext()){
			FriendGroup dto = (FriendGroup)it.next();
			if(dto.getText().equals("我的好友")){
				friendgroup = dto;
				break;
			}
		}
		if(friendgroup!=null){
			groupname.setText(friendgroup.getText());
		}
		bitmapManager.loadAvatarBitmap(context,icon,friend.getUsername());
	}
	private void onclick(){
		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		addbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a network connection the click does nothing and shows no message.
				if(NetWork_Util.hasNet(context)){
					if(friendgroup==null){
						IMToast.getInstance(context).showToast("请先选择好友分组");
						return;
					}
					// Users in the filter map take the confirmed direct path (isContain true,
					// department endpoint); all others start the authentification check with
					// isContain false, so the flag always matches the latest click.
					if(GlobalShared.getFilterUserMap(context).containsKey(friend.getUsername())){//判断该用户是否存在组织结构中
						isContain = true;
						final AlertDialog alert = new AlertDialog(context,"添加好友",
								friend.getName()+"已经在您的组织机构下,是否将其添加到"+friendgroup.getText()+"好友组");
						alert.setCancle("取消", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								alert.dismiss();
							}
						});
						alert.setOk("确定", new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// The progress dialog opened here stays up through the whole
								// request chain and is closed by the handler case that ends it.
								ProgressDialogView(true);
								addFriend(friend.getUsername(),friendgroup.getId(),isContain);
								alert.dismiss();
							}
						});
						alert.show();
					}else {
						ProgressDialogView(true);
						isContain = false;
						getFriendAuthentification(friend.getUsername());
					}
				}
			}
		});
		addgroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ChooseFriendGroupActivity.class);
				intent.putExtra("group", friendgroup);
				intent.putExtra("isAddfriend", true);
				// Opens the group chooser with request code 100; onActivityResult does not check
				// the request or result code and reacts to any returned Intent.
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Takes the returned group as the new target and clears the choose flag on the global
		// map's entry with the same id.
		if(data!=null){
			FriendGroup group = (FriendGroup) data.getSerializableExtra("group");
			friendgroup = group;
			groupname.setText(group.getText());
			if(GlobalShared.getFriendGroupmap(context).containsKey(group.getId())){
				((FriendGroup) GlobalShared.getFriendGroupmap(context).get(group.getId())).setChoose(false);
			}
		}
	}
	/**
	 * 获取添加好友是黑名单还是好友
	 * @param username
	 */
	private void getFriendAuthentification(String username){
		// Asks the server for the authentification records tied to the target username; the reply
		// is parsed as a JSON list.
		String url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/latest/authentification.do";
		HashMap<String,String>  map=new HashMap<String, String>();
		map.put("loginAddress", username);

		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
				new Response.Listener<String>(){
			@Override
			public void onResponse(String string) {
				// A null, empty or "sessionTimeout" body is treated the same as a network error
				// (code -7).
				if(string!=null&&!"".equals(string)&&!"sessionTimeout".equals(string)){
					Gson gson=new Gson();
					Type listType = new TypeToken<List<FriendAuthentification>>(){}.getType();
					try {
						List<FriendAuthentification>  authenList=gson.fromJson(string, listType);
						if(authenList!=null&&authenList.size()>0){
							boolean isadd=true;
							boolean isaply = false;
							String accountid = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
							// Only entries whose address equals the own accountId and whose school
							// equals the own user's schoolName count; the first such entry with
							// type "1", "4", "7" or "3" ends the loop. Example: [{address=me,
							// school=S, type="3"}] with own school S gives isadd=false and
							// isaply=true, so code 10 is sent. With no matching entry, code 6 is
							// sent.
							for(FriendAuthentification dto:authenList){
								if(dto.getAddress().equals(accountid)&&GlobalShared.getAllUserMap(context).get(accountid)!=null&&
										dto.getSchool()!=null&&((User) GlobalShared.getAllUserMap(context).get(accountid)).getSchoolName()!=null){
									if(((User) GlobalShared.getAllUserMap(context).get(accountid)).getSchoolName().equals(dto.getSchool())){
										if(dto.getType().equals("1")||dto.getType().equals("4")||dto.getType().equals("7")){
											isadd=false;
											break;
										}
										if(dto.getType().equals("3")){
											isadd=false;
											isaply=true;
											break;
										}
									}
								}
							}
							if(isadd){//可以添加
								handler.sendEmptyMessage(6);
							}else if(isaply){
								handler.sendEmptyMessage(10);
							}else{
								handler.sendEmptyMessage(2);
							}
						}else{
							// An empty or null list also lets the add go ahead (code 6).
							handler.sendEmptyMessage(6);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-7);
					}
				}else{
					handler.sendEmptyMessage(-7);
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				handler.sendEmptyMessage(-7);
			}
		}), AddFriendActivity.class.getName(),20000);
	}

	/**
	 * 添加黑名单或好友
	 * @param address
	 * @param loginAddress
	 * @param name
	 * @param type
	 */
	private void addFriendAuthentification(String address,String loginAddress,String name,String type,final int handlerid){
		// Saves one authentification record and, when the reply parses to a non-null object, posts
		// the caller's handlerid, which chains the next step; a reply that parses to null posts 7.
		String url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/latest/addAuthentification.do";
		HashMap<String,String>  map=new HashMap<String, String>();
		map.put("address", address);
		map.put("type", type);
		map.put("loginAddress", loginAddress);
		map.put("name", name);
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				if(string!=null&&!"".equals(string)&&!"sessionTimeout".equals(string)){
					Gson gson=new Gson();
					FriendAuthentification  authen;
					try {
						authen=gson.fromJson(string, FriendAuthentification.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-7);
						return;
					}
					if(authen!=null){
						handler.sendEmptyMessage(handlerid);
					}else{
						handler.sendEmptyMessage(7);
					}
				}else{
					handler.sendEmptyMessage(-7);
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				handler.sendEmptyMessage(-7);
			}
		}), AddFriendActivity.class.getName(),20000);
	}
	/**
	 * 添加好友
	 * @param usename
	 * @param groupid
	 * @param isContain
	 */
	private void addFriend(String usename,String groupid,final boolean isContain) {
		// addFriendFirstStep is the default endpoint; isContain switches to addDepartmentFriend,
		// and both receive the same groupId and userName parameters.
		String url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/desktop/friend/addFriendFirstStep.do";
		HashMap<String,String>  map=new HashMap<String, String>();
		map.put("groupId", groupid);
		map.put("userName", usename);
		if(isContain){
			url=CommonUtils.getInstance(context).getServerURl()+"/lexueserver/desktop/friend/addDepartmentFriend.do";
		}
		VolleyUtils.getInstance().addToRequestQueue(new StringPostRequest(url, map,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String string) {
				// On the department endpoint only an empty, non-null body counts as success (4);
				// any other body, null included, posts 7.
				if(isContain){
					if(string!=null&&"".equals(string)){
						handler.sendEmptyMessage(4);
					}else{
						handler.sendEmptyMessage(7);
					}
				}else{
					if(string!=null&&!"".equals(string)&&!"sessionTimeout".equals(string)){
						// On the first-step endpoint a body of "false" (with or without a trailing
						// newline) leads to sending the invite (9); any other non-empty body is
						// shown as already being a friend (5).
						if(string.equals("false")||string.equals("false\n")){
							handler.sendEmptyMessage(9);
						}else{
							handler.sendEmptyMessage(5);
						}
					}else{
						handler.sendEmptyMessage(-7);
					}
				}
			}
		},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				handler.sendEmptyMessage(-7);
			}
		}), AddFriendActivity.class.getName(),20000);
	}
	/**
	 * The handler is created while the activity is constructed, so it runs on the main thread;
	 * Volley callbacks only post codes here, and all UI work happens in these cases.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Shared failure case for network errors, bad bodies and JSON parse errors; it leaves
			// the activity open so the user can retry.
			case -7:
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				ProgressDialogView(false);
				break;
			// Last step of the authentification chain, reached after both records are saved;
			// isContain is false on this path, so the first-step endpoint is used.
			case 1:
				addFriend(friend.getUsername(),friendgroup.getId(),isContain);
				break;
			case 2:
				IMToast.getInstance(context).showToast("已经邀请过联系人"+friend.getName()+"等待对方回复");
				ProgressDialogView(false);
				finish();
				break;
			case 3:
				IMToast.getInstance(context).showToast("邀请已发出，等待回复");
				ProgressDialogView(false);
				finish();
				break;
			case 4:
				IMToast.getInstance(context).showToast("添加成功");
				// Broadcasts the added username with the same marker string that prefixes invite
				// bodies, so friend lists listening for this action can refresh.
				Intent intent =new Intent("com.belterix.myfriend_updatefriend");
				intent.putExtra("from", friend.getUsername());
				intent.putExtra("type", "*+-@=-*a*d*d*f*r*i*e*n*d");
				sendBroadcast(intent);
				ProgressDialogView(false);
				finish();
				break;
			case 5:
				IMToast.getInstance(context).showToast("对方已经在您的好友列表了");
				ProgressDialogView(false);
				finish();
				break;
			// First record: own accountId as address, target as loginAddress, type "7"; on success
			// it posts 8.
			case 6:
				String accountid = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
				String name = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				addFriendAuthentification(accountid,friend.getUsername(), name, "7", 8);
				break;
			case 7:
				IMToast.getInstance(context).showToast("添加失败，请稍后再试");
				ProgressDialogView(false);
				break;
			// Reverse record: target as address, own accountId as loginAddress, type "3"; on
			// success it posts 1. The full chain is therefore 6 → 8 → 1 → addFriend → 9 →
			// sendAddMessage → 3.
			case 8:
				String accountid2 = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
				addFriendAuthentification(friend.getUsername(),accountid2, friend.getName(), "3", 1);
				break;
			case 9:
				sendAddMessage();
				break;
			case 10:
				ProgressDialogView(false);
				// Reached when the target's matching record has type "3"; the confirm button opens
				// FriendAddListActivity and closes this screen.
				final AlertDialog alert = new AlertDialog(context, "提示", "对方已经向您发送了添加好友申请，点击“确认”前往处理申请");
				alert.setCancle("取消", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						alert.dismiss();
					}

				});
				alert.setOk("确定", new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(context,FriendAddListActivity.class);
						startActivity(intent);
						finish();
						alert.dismiss();
					}
				});
				alert.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 将添加请求发送给对方
	 */
	private void sendAddMessage(){
		// Builds the apply record from stored preferences and the own node in the organisation
		// tree, serialises it with Gson and puts the marker in front. The message is inserted into
		// the local database first, because the uuid it returns becomes both the packet id and the
		// "id" property.
		final String useraccount = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		Friend_AddApply_MsgRecord bin = new Friend_AddApply_MsgRecord();
		bin.setProposerUserName(useraccount);
		String name = CommonUtils.getInstance(context).getShareUtils().getString("userName");
		bin.setProposerName(name);
		String usid = CommonUtils.getInstance(context).getShareUtils().getString("userId");
		bin.setProposerUserId(usid);
		User user = (User) GlobalShared.getAllUserMap(context).get(useraccount);
		// The filter map entry for the own account is itself a HashMap keyed by teacher id; the
		// node under the own user's teacherId becomes the proposer tree.
		TeacherTreeNodeDTO parent = (TeacherTreeNodeDTO) ((HashMap) GlobalShared.getFilterUserMap(context).get(useraccount)).get(user.getTeacherId());
		bin.setProposerTestTree(parent);
		bin.setGroupId(friendgroup.getId());
		bin.setIsGroup("false");
		Gson gson = new Gson();
		String jsoninfo = gson.toJson(bin);
		final String message = "*+-@=-*a*d*d*f*r*i*e*n*d" + jsoninfo;
		int sendstatus = -1;
		String time = GlobalShared.getServerTime();
		ContentValues values = dataBaseManager.insertSendMessage(null, Constant.ConValue.TEMP_USER, message, time, "OUT", 
				CommonUtils.getInstance(context).getOwnId(),0, sendstatus);
		String uuid = values.getAsString("uuid");
		try {
			ChatManager chatmanager = XmppTool.getInstance(context).getChatManager();
			// With no chat manager the message is stored but not sent, and the method still goes
			// on to the presence step and code 3.
			if (chatmanager != null) {
				Chat newchat = chatmanager.createChat(friend.getUsername()+"@"+CommonUtils.getDomain(), null);
				org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
				msg.setFrom(CommonUtils.getInstance(context).getShareUtils().getString("accountId")+"@"
								+ CommonUtils.getDomain()
								+ "/" + "iphone-feedback");
				msg.setTo(friend.getUsername()+"@"+CommonUtils.getDomain());
				msg.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				msg.setBody(message); // 设置显示内容
				msg.setPacketID(uuid);
				ChatStateExtension ext = new ChatStateExtension(ChatState.active);
				msg.addExtension(ext);
				MessageEvent m = new MessageEvent();
				// Adds a message event with the offline flag set, next to the active chat-state
				// extension.
				m.setOffline(true);
				msg.addExtension(m);
				msg.setProperty("id", uuid);
				String muname = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				msg.setProperty("name", muname);
				msg.setProperty("type", 0);
				newchat.sendMessage(msg);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The subscribe presence is sent whatever happened with the chat message, and its "name"
		// property holds the target's display name.
		Presence per = new Presence(Presence.Type.subscribe);
		per.setTo(friend.getUsername()+"@"+CommonUtils.getDomain());
		per.setProperty("name", friend.getName());
		try {
			XmppTool.getInstance(context).getConnection().sendPacket(per);
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Code 3 is posted even when both sends threw, since every exception above is only logged.
		handler.sendEmptyMessage(3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly, the same as the header back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
