/*
 * Shows one pending friend request and lets the signed-in user accept, reject or ignore it,
 * reporting each outcome to the server and to the requester over XMPP. Each button starts a chain
 * of Volley POSTs whose callbacks post numbered messages to `handler`; the handler either starts
 * the next request or, at the end of the chain, sends the XMPP notification, updates the screen
 * and deletes the stored request. Accept takes two requests (decision, then authentication record
 * type 4), reject two (type 5), and ignore two authentication records (type 6, then type 5). The
 * last outcome code is returned to the list screen with result code 100 when the user leaves.
 */
package com.belterix.friend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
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
import com.google.gson.reflect.TypeToken;
import com.belterix.BaseActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.friend.bin.DealResult;
import com.belterix.friend.bin.FriendAuthentification;
import com.belterix.friend.bin.FriendGroup;
import com.belterix.friend.bin.Friend_AcceptAdd_MsgRecord;
import com.belterix.friend.bin.Friend_IgnoreAdd_MsgRecord;
import com.belterix.friend.bin.Friend_RejectAdd_MsgRecord;
import com.belterix.model.TeacherTreeNodeDTO;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.XmppTool;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MessageEvent;

public class AcceptFriendActivity extends BaseActivity {

	private LinearLayout app_back_lin;
	private TextView app_title_titleName;
	private TextView app_back_title;
	private ImageView icon ;
	private TextView name ;
	private TextView schoolname ;
	private TextView groupname ;
	private TextView sign ;
	private Button acceptbt ;
	private Button ignorebt ;
	private Button rejectbt ;
	private RelativeLayout addgroup ;
	private LinearLayout btlin ;
	/**
	 * Request being answered; read from the "friend" intent extra in onCreate, so launching
	 * without it fails on first use.
	 */
	private FriendAuthentification friend ;
	private String address ;
	private String username ;
	/**
	 * Group the new friend is filed under when accepting; accept refuses to run while this is
	 * null.
	 */
	private FriendGroup friendgroup ;
	/**
	 * Group id stored with the pending request in the local database; it is only sent back inside
	 * the accept chat record, not used for the server call.
	 */
	private String friendgoupid ;
	private BitmapManager bitmapManager ;
	private DataBaseManager dataBaseManager ;
	/**
	 * Outcome code "4", "5" or "6" set by the handler; stays null if the user leaves without
	 * acting, and the list screen receives that null.
	 */
	private String type ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acceptfriend_main_layout);
		ActivityManagerUtil.addActivity(this);
		dataBaseManager = DataBaseManager.getInstance(context);
		// Must be read before the database lookup below and before setview, both of which
		// dereference it.
		friend = (FriendAuthentification) getIntent().getSerializableExtra("friend");
		address = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		username = CommonUtils.getInstance(context).getShareUtils().getString("userName");
		friendgoupid = dataBaseManager.selectAddfriendGroupid(address,friend.getAddress());
		bitmapManager = new BitmapManager(context) ;
		setview() ;
		onclick() ;
	}

	private void setview() {
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_title_titleName.setText("验证消息");
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_title.setText("");
		
		icon = (ImageView) findViewById(R.id.acceptfriend_iv);
		name = (TextView) findViewById(R.id.acceptfriend_name);
		schoolname = (TextView) findViewById(R.id.acceptfriend_school);
		groupname = (TextView) findViewById(R.id.acceptfriend_groupname);
		sign = (TextView) findViewById(R.id.acceptfriend_tv_sign);
		acceptbt = (Button) findViewById(R.id.acceptfriend_bt_accept);
		ignorebt = (Button) findViewById(R.id.acceptfriend_bt_ignore);
		rejectbt = (Button) findViewById(R.id.acceptfriend_bt_reject);
		addgroup = (RelativeLayout) findViewById(R.id.acceptfriend_addgroup_rel);
		btlin = (LinearLayout) findViewById(R.id.acceptfriend_bt_lin);
		
		name.setText(friend.getName());
		schoolname.setText(friend.getSchool());
		
		// Picks the first shared group whose text equals the fixed default-group label as the
		// preselected target; if none matches, the group label stays empty until the user chooses
		// one.
		Iterator<FriendGroup> it = GlobalShared.getFriendGroupmap(context).values().iterator() ;
		while (it.hasNext()) {
			FriendGroup dto = it.next();
			if(dto.getText().equals("我的好友")){
				friendgroup = dto ;
				break ;
			}
		}
		if(friendgroup != null){
			groupname.setText(friendgroup.getText());
		}
		
		bitmapManager.loadAvatarBitmap(context, icon, friend.getAddress());
	}
	
	private void onclick() {
		app_back_lin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back from the header does the same as the hardware back key in onKeyDown, so
				// both exits report `type` the same way.
				Intent intent = new Intent(context, FriendAddListActivity.class);
				intent.putExtra("type", type);
				setResult(100, intent);
				finish();
			}
		});
		
		acceptbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The server call below needs a group id, so accepting is blocked until a group is
				// set by setview or onActivityResult.
				if(friendgroup == null){
					IMToast.getInstance(context).showToast("请先选择分组");
					return ;
				}
				ProgressDialogView(true);
				acceptFriend(CommonUtils.getInstance(context).getShareUtils().getString("accountId"),friend.getAddress(),friendgroup.getId());
			}
		});
		
		ignorebt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressDialogView(true);
				// Ignore first records a type 6 entry from the requester to this user; message 7
				// then records a type 5 entry in the opposite direction before message 6 finishes.
				addFriendAuthentification(friend.getAddress(),address,friend.getName(),6,7);
			}
		});
		
		rejectbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressDialogView(true);
				rejectFriend(CommonUtils.getInstance(context).getShareUtils().getString("accountId"),friend.getAddress());
			}
		});
		
		addgroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result comes back through onActivityResult, which takes any returned group
				// regardless of request code.
				Intent intent = new Intent(context,ChooseFriendGroupActivity.class);
				intent.putExtra("group", friendgroup);
				intent.putExtra("isAddfriend",true);
				startActivityForResult(intent, 100);
			}
		});
	}
	
	/**
	 * Central state machine for every async callback; runs on the thread that created the
	 * activity, so UI and database work in the cases is done there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Volley error, or an empty or session-timeout body from the authentication call;
			// hides the progress dialog so the user can retry.
			case -7:
				IMToast.getInstance(context).showToast("网络连接异常，请检查网络或稍后再次尝试");
				ProgressDialogView(false);
				break;
			// Accept decision stored on the server; next step writes the type 4 authentication
			// record, which answers with message 4.
			case 1:
				addFriendAuthentification(friend.getAddress(),address,friend.getName(),4,4);
				break ;
			case 2:
				IMToast.getInstance(context).showToast("操作失败,请重新尝试");
				ProgressDialogView(false);
				break ;
			// Reject decision stored; writes the type 5 record, which answers with message 5.
			case 3:
				addFriendAuthentification(friend.getAddress(),address,friend.getName(),5,5);
				break ;
			// Final accept step: XMPP notification first, then the screen switches to the handled
			// state. If sendAcceptMessage fails it posts message 2, which only shows a toast after
			// this case has already updated the screen and deleted the request.
			case 4:
				sendAcceptMessage() ;
				sign.setText("已同意该申请");
				sign.setVisibility(View.VISIBLE);
				btlin.setVisibility(View.GONE);
				type = "4" ;
//				删除好友通知
				dataBaseManager.deleteAddfriend(address, friend.getAddress());
				ProgressDialogView(false);
				// Tells other screens listening for this action that `from` is now a friend; the
				// extra carries the same prefix used for the accept chat message.
				Intent intent = new Intent("com.belterix.myfriend_updatefriend");
				intent.putExtra("from", friend.getAddress());
				intent.putExtra("type", "*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d") ;
				sendBroadcast(intent);
				break;
			case 5:
				sendRejectMessage() ;
				sign.setText("已拒绝该申请");
				sign.setVisibility(View.VISIBLE);
				btlin.setVisibility(View.GONE);
				type = "5" ;
//				删除好友通知
				dataBaseManager.deleteAddfriend(address, friend.getAddress());
				ProgressDialogView(false);
				break ;
			case 6:
				sendIgnoreMessage() ;
				sign.setText("已忽略该申请");
				sign.setVisibility(View.VISIBLE);
				btlin.setVisibility(View.GONE);
				type = "6" ;
//				删除好友通知
				dataBaseManager.deleteAddfriend(address, friend.getAddress());
				ProgressDialogView(false);
				break ;
			// Second half of ignore: reverses sender and receiver, using this user's address and
			// name, and routes success to message 6.
			case 7:
				addFriendAuthentification(address,friend.getAddress(),username,5,6);
				break ;
			// Server says the request was already answered elsewhere; nothing is deleted and the
			// buttons stay visible.
			case 8:
				IMToast.getInstance(context).showToast("该好友请求已处理过");
				ProgressDialogView(false);
				break;
			}
		};

	};

	/**
	 * Tells the requester the request was ignored: a prefixed JSON record is stored in the
	 * outgoing message table first so its uuid can serve as both packet id and "id" property. If
	 * no chat manager is available nothing is sent and no error is reported.
	 */
	private void sendIgnoreMessage() {
		String username = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		Friend_IgnoreAdd_MsgRecord record = new Friend_IgnoreAdd_MsgRecord() ;
		record.setRespondentUserName(username);
		record.setRespondentName(CommonUtils.getInstance(context).getShareUtils().getString("userName"));
		Gson gson = new Gson();
		String recordstring = gson.toJson(record);
		final String msg = "*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d"+recordstring ;
		String currentTime = GlobalShared.getServerTime();
		int success = -1;
		// Stored under the shared temporary user with status -1, so the row exists before the send
		// is attempted.
		String uuid = dataBaseManager.insertSendMessage(null, Constant.ConValue.TEMP_USER, msg, currentTime, "OUT", CommonUtils.getInstance(context).getOwnId(), 0, success)
				.getAsString("uuid");
		try {
			ChatManager chatManager = XmppTool.getInstance(context).getChatManager();
			if (chatManager != null) {
				Chat newchat = chatManager.createChat(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
						.append(CommonUtils.getDomain()).toString(), null);
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				// Sender is this account's ownId with a fixed resource; recipient is the
				// requester's address plus the server domain.
				message.setFrom(new StringBuilder(String.valueOf(CommonUtils.getInstance(context).getShareUtils().getString("ownId"))).append("/")
						.append("iphone-feedback").toString());
				message.setTo(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
								.append(CommonUtils.getDomain()).toString());
				message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				message.setBody(msg);
				message.setPacketID(uuid);
				ChatStateExtension extension = new ChatStateExtension(ChatState.active);
				message.addExtension(extension);
				MessageEvent e = new MessageEvent();
				// Marks the message for offline storage so a requester who is not connected can
				// still receive it.
				e.setOffline(true);
				message.addExtension(e);
				message.setProperty("id", uuid);
				String name = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				message.setProperty("name", name);
				message.setProperty("type", 0);
				newchat.sendMessage(message);
			}
		} catch (XMPPException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * Posts the reject decision; a parsed result true leads to message 3, false to 8, and an
	 * empty, timed-out or unparsable body to 2.
	 */
	private void rejectFriend(String usename , String inviteUsername) {
		String url = CommonUtils.getInstance(context).getServerURl() 
				+ "/lexueserver/desktop/friend/rejectFriendSecondStep.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("currentUsername", usename);
		map.put("inviteUsername", inviteUsername);
		StringPostRequest request = new StringPostRequest(url, map, new Response.Listener<String>() {

			public void onResponse(String message) {
				// A plain "sessionTimeout" body is treated as failure rather than parsed as JSON.
				if(message != null && !"".equals(message) && !"sessionTimeout".equals(message)){
					Gson gson = new Gson();
					DealResult result = gson.fromJson(message, DealResult.class);
					if(result != null){
						if(result.isResult()){
							handler.sendEmptyMessage(3);
						}else{
							handler.sendEmptyMessage(8);
						}
					}else{
						handler.sendEmptyMessage(2);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-7);
			}
		});
		VolleyUtils.getInstance().addToRequestQueue(request,AcceptFriendActivity.class.getName(),20000);
	}

	/**
	 * Sends the reject presence and a prefixed chat record to the requester, in that order,
	 * following the same store-then-send pattern as sendIgnoreMessage.
	 */
	private void sendRejectMessage() {
		// An unsubscribed presence declines the requester's subscription at the XMPP level; the
		// "type" property tells the peer it was a rejection.
		Presence per = new Presence(Presence.Type.unsubscribed);
		per.setTo(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
						.append(CommonUtils.getDomain()).toString());
		per.setProperty("name", friend.getName());
		per.setProperty("type", "REJECT");
		// A failure here is only printed, so the chat record below is still attempted.
		try {
			XmppTool.getInstance(context).getConnection().sendPacket(per);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		String username = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		Friend_RejectAdd_MsgRecord record = new Friend_RejectAdd_MsgRecord() ;
		record.setRespondentUserName(username);
		record.setRespondentName(CommonUtils.getInstance(context).getShareUtils().getString("userName"));
		Gson gson = new Gson();
		String recordstring = gson.toJson(record);
		final String msg = "*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d"+recordstring ;
		String currentTime = GlobalShared.getServerTime();
		int success = -1;
		String uuid = dataBaseManager.insertSendMessage(null, Constant.ConValue.TEMP_USER, msg, currentTime, "OUT", CommonUtils.getInstance(context).getOwnId(), 0, success)
				.getAsString("uuid");
		try {
			ChatManager chatManager = XmppTool.getInstance(context).getChatManager();
			if (chatManager != null) {
				Chat newchat = chatManager.createChat(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
						.append(CommonUtils.getDomain()).toString(), null);
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setFrom(new StringBuilder(String.valueOf(CommonUtils.getInstance(context).getShareUtils().getString("ownId"))).append("/")
						.append("iphone-feedback").toString());
				message.setTo(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
								.append(CommonUtils.getDomain()).toString());
				message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				message.setBody(msg);
				message.setPacketID(uuid);
				ChatStateExtension extension = new ChatStateExtension(ChatState.active);
				message.addExtension(extension);
				MessageEvent e = new MessageEvent();
				e.setOffline(true);
				message.addExtension(e);
				message.setProperty("id", uuid);
				String name = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				message.setProperty("name", name);
				message.setProperty("type", 0);
				newchat.sendMessage(message);
			}
		} catch (XMPPException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
	}

	/**
	 * Same response handling as rejectFriend, except the body is read as a generic map and the
	 * "result" entry decides between message 1 and 8; groupId places the new friend in the chosen
	 * group.
	 */
	private void acceptFriend(String usename , String inviteUsername, final String groupId) {
		String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/desktop/friend/addFriendSecondStep.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("currentUsername", usename);
		map.put("inviteUsername", inviteUsername);
		map.put("groupId", groupId);
		StringPostRequest request = new StringPostRequest(url, map, new Response.Listener<String>() {

			public void onResponse(String message) {
				if(message != null && !"".equals(message) && !"sessionTimeout".equals(message)){
					Gson gson = new Gson();
					HashMap<String, Object> map = new HashMap<String, Object>();
					Type listType = new TypeToken<HashMap<String, Object>>(){}.getType();
					map = gson.fromJson(message, listType);
					if(map != null){
						// Gson maps a JSON boolean to Boolean here, so the cast holds when the
						// server sends true or false.
						if((Boolean) map.get("result")){
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(8);
						}
					}else{
						handler.sendEmptyMessage(2);
					}
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-7);
			}
		});
		VolleyUtils.getInstance().addToRequestQueue(request,AcceptFriendActivity.class.getName(),20000);
	}

	/**
	 * Confirms the friendship: a subscribed presence, then a prefixed chat record carrying this
	 * user's identity and group id, then a delayed burst of available presences so the new friend
	 * sees this user online.
	 */
	private void sendAcceptMessage() {
		Presence per = new Presence(Presence.Type.subscribed);
		per.setTo(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
				.append(CommonUtils.getDomain()).toString());
		per.setProperty("name", friend.getName());
		per.setProperty("type", "ACCEPT");
		try {
			XmppTool.getInstance(context).getConnection().sendPacket(per);
		} catch (XMPPException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
		String username = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		Friend_AcceptAdd_MsgRecord record = new Friend_AcceptAdd_MsgRecord() ;
		record.setRespondentUserName(username);
		record.setRespondentName(CommonUtils.getInstance(context).getShareUtils().getString("userName"));
		record.setRespondentUserId(CommonUtils.getInstance(context).getShareUtils().getString("userId"));
		// Attaches the first entry, if any, of this user's filter-user map; iteration order of a
		// HashMap is unspecified, so with several entries the chosen one is arbitrary.
		if (GlobalShared.getFilterUserMap(context).get(username) != null) {
			Iterator<TeacherTreeNodeDTO> it = ((HashMap) GlobalShared.getFilterUserMap(context).get(username)).values().iterator();
			while (it.hasNext()) {
				TeacherTreeNodeDTO dto = it.next();
				record.setRespondentTestTree(dto);
				break ;
			}
		}
		record.setGroupId(friendgoupid);
		Gson gson = new Gson();
		String recordstring = gson.toJson(record);
		final String msg = "*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d"+recordstring ;
		String currentTime = GlobalShared.getServerTime();
		int success = -1;
		String uuid = dataBaseManager.insertSendMessage(null, Constant.ConValue.TEMP_USER, msg, currentTime, "OUT", CommonUtils.getInstance(context).getOwnId(), 0, success)
				.getAsString("uuid");
		try {
			ChatManager chatManager = XmppTool.getInstance(context).getChatManager();
			if (chatManager != null) {
				Chat newchat = chatManager.createChat(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
						.append(CommonUtils.getDomain()).toString(), null);
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setFrom(new StringBuilder(String.valueOf(CommonUtils.getInstance(context).getShareUtils().getString("ownId"))).append("/")
						.append("iphone-feedback").toString());
				message.setTo(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
								.append(CommonUtils.getDomain()).toString());
				message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				message.setBody(msg);
				message.setPacketID(uuid);
				ChatStateExtension extension = new ChatStateExtension(ChatState.active);
				message.addExtension(extension);
				MessageEvent e = new MessageEvent();
				e.setOffline(true);
				message.addExtension(e);
				message.setProperty("id", uuid);
				String name = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				message.setProperty("name", name);
				message.setProperty("type", 0);
				newchat.sendMessage(message);
			}
		} catch (XMPPException e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(2);
			e.printStackTrace();
		}
		
		// 稍后向新好友重复发送三次在线状态
		new Thread(new Runnable() {
			
			public void run() {
				// Nothing else can reach this Runnable to notify it, so the wait simply delays
				// about 3 seconds off the main thread before sending presence.
				synchronized (this) {
					try {
						this.wait(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Sends the same available presence 3 times, with the account signature as status
				// when it is not blank; exceptions are only printed, and the loop continues.
				int i = 0;
				while (i < 3) {
					i++;
					Presence presence = new Presence(Presence.Type.available);
					String accountSign = CommonUtils.getInstance(context).getShareUtils().getString("accountSign", "");
					if (StringUtils.isNotBlank(accountSign)) {
						presence.setStatus(accountSign);
					}
					presence.setTo(new StringBuilder(String.valueOf(friend.getAddress())).append("@")
							.append(CommonUtils.getDomain()).toString());
					try {
						XmppTool.getInstance(context).getConnection().sendPacket(presence);
					} catch (NetworkOnMainThreadException e) {
						e.printStackTrace();
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Writes an authentication record of the given type for the address pair and, on any non-null
	 * parsed response, posts `handlerid`, which lets one method drive each chain step. Example:
	 * ignore calls it with 6 and 7, then message 7 calls it with 5 and 6.
	 */
	private void addFriendAuthentification(final String address,final String loginAddress,final String name,final int type,final int handlerid) {
		String url = CommonUtils.getInstance(context).getServerURl() + "/lexueserver/latest/addAuthentification.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("address", address);
		map.put("type", String.valueOf(type));
		map.put("loginAddress", loginAddress);
		map.put("name", name);
		StringPostRequest request = new StringPostRequest(url, map, new Response.Listener<String>() {

			public void onResponse(String message) {
				// Unlike the other calls, an empty or session-timeout body is reported as a
				// network error (-7), not as a failed operation (2).
				if(!"".equals(message) && !"sessionTimeout".equals(message)){
					Gson gson = new Gson();
					FriendAuthentification authen = gson.fromJson(message, FriendAuthentification.class);
					if(authen != null){
						// The returned record's contents are not checked; any object Gson produces
						// counts as success.
						handler.sendEmptyMessage(handlerid);
					}else{
						handler.sendEmptyMessage(2);
					}
				}else{
					handler.sendEmptyMessage(-7);
				}
			}
		}, new Response.ErrorListener() {

			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(-7);
			}
		});
		VolleyUtils.getInstance().addToRequestQueue(request,AcceptFriendActivity.class.getName(),20000);
	}
	
	/**返回键按下处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result ;
		// Returns the outcome code with result 100 just like the header back button and consumes
		// the key; other keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent(context, FriendAddListActivity.class);
			intent.putExtra("type", type);
			setResult(100, intent);
			finish();
			result = true ;
		}else{
			result = super.onKeyDown(keyCode, event) ;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent is assumed to carry a "group" extra; a null group there would fail
		// on the next line.
		if(data != null){
			friendgroup = (FriendGroup) data.getSerializableExtra("group");
			groupname.setText(friendgroup.getText());
			// Clears the choose flag on the matching shared group so the selection mark set by the
			// chooser does not persist.
			if(GlobalShared.getFriendGroupmap(context).containsKey(friendgroup.getId())){
				((FriendGroup) GlobalShared.getFriendGroupmap(context).get(friendgroup.getId())).setChoose(false);
			}
		}
	}
	
	
}
