/*
 * Shows one person's profile, either a friend or any known user, and lets the viewer dial, text or
 * save that person's number to the phone's contacts. For friends it also sends mail, moves the
 * friend to another group and deletes the friend. The person is looked up in the GlobalShared maps
 * by the "pinyin" extra and kept in the `user` field, which every listener and callback reads.
 * Each Volley POST callback posts an integer code to `handler`, which runs on the main thread and
 * does all UI work for the result. Deleting is a chain: confirm dialog, then deletefriend, then
 * code 8, then (for ordinary friends) an XMPP notice and two authentication posts, then code 11,
 * which cleans up, broadcasts and finishes the activity.
 */
package com.belterix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.broadcast.TabReceiverManager;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.dialog.AlertDialog;
import com.belterix.friend.activity.ChooseFriendGroupActivity;
import com.belterix.friend.bin.FriendAuthentification;
import com.belterix.friend.bin.FriendGroup;
import com.belterix.friend.bin.Friend_Delete_MsgRecord;
import com.belterix.mail_2.daxingmail.DxSendMailActivity;
import com.belterix.mail_2.daxingmail.bin.DxReceiverDTO;
import com.belterix.model.User;
import com.belterix.util.ActivityManagerUtil;
import com.belterix.util.BitmapManager;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.IMToast;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.XmppTool;
import com.belterix.util.dip_px_Util;
import com.belterix.volley.StringPostRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.MessageEvent;

public class PersonalMessage extends BaseActivity {
	/**
	 * Name from the launching intent, shown only when no `user` could be found.
	 */
	private String userName = "";
	/**
	 * Status text from the intent; initMessage shows "-" for empty, null or "null", and maps
	 * "Away" to a string resource.
	 */
	private String sign = "";
	private String setting;
	private Button deletefriend;
	private TextView app_title_titleName, app_back_title,personal_tv_sj, personal_tv_sign, persoal_tv_name,
			groupname, persoal_tv_mail, personal_tv_bumen, personal_tv_sex;
	private LinearLayout app_back_lin, sendMessage_linearLayout;
	private ImageView personal_iv_icon;
	private RelativeLayout rl_sendmail, updategroup;
	private User user;
	private List<String> nameList;
	private List<String> phoneList;
	private FriendGroup friendgroup;
	private Bitmap btm;
	private BitmapManager bitmapManager;
	private ProgressDialog pd;
	private DataBaseManager dataBaseManager;
	/**
	 * Chooses which shared map `user` comes from, and whether the friend-only rows (mail, group,
	 * delete) are shown and wired.
	 */
	private boolean isMyfriend = false;
	/**
	 * Set by the delete confirmation. When false, code 8 notifies the other side before finishing
	 * and code 11 clears that friend's stored messages; when true, code 8 goes straight to 11.
	 */
	private boolean isDepartmentFriend = true;
	/**
	 * Key into the friend and user maps and the avatar loader; compared with the stored accountId
	 * to tell whether this is the viewer's own profile.
	 */
	private String pinyin;
	/**
	 * True only after a group move succeeds (code 6); both back paths then broadcast "movefriend"
	 * so the friend list refreshes.
	 */
	private boolean ismove = false;
	private Map<String,List<String>> personalMap;

	/**
	 * Created as an activity field, so it is bound to the main thread's looper and every case may
	 * touch views. Codes: 1/2/3/4 contact save flow, 5 avatar, 6/7 move result, 8/9/11 delete
	 * flow, 10 refreshed profile, -7 network error, empty reply or session timeout.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ProgressDialogView(true);
				break;
			case 2:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("添加成功");
				break;
			case 3:
				IMToast.getInstance(context).showToast(user.getName()+"已经存在于电话本中");
				ProgressDialogView(false);
				break;
			case 4:
				ProgressDialogView(false);
				showDialog();
				break;
			case 5:
				if(user!=null&&user.getHead()!=null){
					personal_iv_icon.setImageBitmap(user.getHead());
					// The avatar is also cached globally when the profile shown belongs to the
					// logged-in account.
					if(pinyin.equals(CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")))
						GlobalShared.myIcon = user.getHead();
				}
				break;
			case 6:
				ProgressDialogView(false);
				groupname.setText(friendgroup.getText());
				user.setGroupId(friendgroup.getId());
				user.setGroupName(friendgroup.getText());
				IMToast.getInstance(context).showToast("移动成功");
				ismove = true;
				break;
			case 7:
				// onActivityResult already replaced friendgroup with the chosen group before the
				// request, so a failed move restores it from the user's unchanged group id.
				friendgroup = GlobalShared.getFriendGroupmap(context).get(user.getGroupId());
				IMToast.getInstance(context).showToast("移动失败");
				break;
			case 8:
				Log.i("xiaole", "handler 8");
				if(!isDepartmentFriend){
					sendDeleteMessage();
					String loginaddress = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
					String myname = CommonUtils.getInstance(context).getShareUtils().getString("userName");
					// Two authentication records are posted, one per direction: first addressed to
					// the friend with the viewer as login address and type "5", then addressed to
					// the viewer with the friend as login address and type "2". Each success posts
					// code 11.
					sendDeleteAuthentification(user.getUserName(), loginaddress, user.getName(), "5");
					sendDeleteAuthentification(loginaddress, user.getUserName(), myname, "2");
				}else{
					PersonalMessage.this.handler.sendEmptyMessage(11);
				}
				break;
			case 9:
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("删除失败");
				break;
			case 10:
				ProgressDialogView(false);
				// The fetched User replaces any older entries in both maps under the same user
				// name, then the views are redrawn from it.
				GlobalShared.getAllUserMap(context).put(user.getUserName(), user);
				GlobalShared.getAllFriendMap(context).put(user.getUserName(), user);
				initMessage();
				break;
			case 11://删除成功后发送广播
				if(!isDepartmentFriend){
					// The friend's unread count is subtracted from the global total before it is
					// zeroed; reversing these two steps would subtract nothing.
					Constant.ConValue.ALL_MESSAGE -=  user.getMsgCount();
					CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
					user.setMsgCount(0);
					TabReceiverManager.sendTabReflashBroadcast(context);
					dataBaseManager.deleteMessage(user, isMyfriend);
					if(GlobalShared.getAllUserMap(context).containsKey(user.getUserName())){
						GlobalShared.getAllUserMap(context).remove(user.getUserName());
					}
				}
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("删除成功");
				
				Intent intent = new Intent("com.belterix.myfriend_updatefriend");
				intent.putExtra("from", user.getUserName());
				// The type extra is the same marker string that prefixes the chat body in
				// sendDeleteMessage.
				intent.putExtra("type", "*+-@=-*d*e*l*f*r*i*e*n*d");
				sendBroadcast(intent);
				finish();
				break;
			case -7:
				Log.i("xiaole", "ERROR_CONNECT");
				ProgressDialogView(false);
				IMToast.getInstance(context).showToast("网络繁忙，请稍后尝试");
				break;
			}
		};
	};

	/**
	 * Posts one authentication record. An empty reply or "sessionTimeout" gives -7; otherwise the
	 * body is parsed as FriendAuthentification, and a parsed object gives 11 while a JSON syntax
	 * error (leaving authen null) gives 9.
	 */
	private void sendDeleteAuthentification(final String address, String loginAddress, String name, String type){
		Log.i("xiaole", "sendDeleteAuthentification");
		String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/latest/addAuthentification.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("address", address);
		map.put("type", type);
		map.put("loginAddress", loginAddress);
		map.put("name", name);
		StringPostRequest request = new StringPostRequest(url, map, new Listener<String>(){

			@Override
			public void onResponse(String message) {
				Log.i("xiaole", "sendDeleteAuthentification message:" + message);
				if("".equals(message)||"sessionTimeout".equals(message)){
					handler.sendEmptyMessage(-7);
				}else{
					Gson gson = new Gson();
					FriendAuthentification authen = null;
					try {
						authen = gson.fromJson(message, FriendAuthentification.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if(authen!=null){
						PersonalMessage.this.handler.sendEmptyMessage(11);
					}else{
						handler.sendEmptyMessage(9);
					}
				}
			}
		}, new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				handler.sendEmptyMessage(-7);
			}
			
		});
		VolleyUtils.getInstance().addToRequestQueue(request, PersonalMessage.class.getName(), 20000);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal);
		
		ActivityManagerUtil.addActivity(this);
		
		bitmapManager = new BitmapManager(context);
		
		dataBaseManager = DataBaseManager.getInstance(context);

		Intent intent = this.getIntent();
		userName = intent.getStringExtra("userName");
		sign = intent.getStringExtra("sign");
		setting = intent.getStringExtra("setting");
		pinyin = intent.getStringExtra("pinyin");
		isMyfriend = intent.getBooleanExtra("ismyfriend", false);
		
		if(isMyfriend){
			user = GlobalShared.getAllFriendMap(context).get(pinyin);
			if(user == null){
				IMToast.getInstance(context).showToast("对方已经不是您的好友");
				// finish() does not end onCreate: init and initMessage still run with user null,
				// and initMessage then fills the placeholder values.
				finish();
			}else if(user != null && (user.getSchoolId() == null)){
				// A friend entry without a school id is treated as incomplete and fetched in full;
				// the reply arrives as code 10.
				getFriendMessage();
			}
			if(user!=null&&GlobalShared.getFriendGroupmap(context).containsKey(user.getGroupId())){
				friendgroup = GlobalShared.getFriendGroupmap(context).get(user.getGroupId());
			}
		}else{
			// Non-friends come from the all-user map and may be null, which initMessage handles.
			user = GlobalShared.getAllUserMap(context).get(pinyin);
		}
		// Order matters: init reads friendgroup for the group label and creates the views; onClick
		// wires personal_tv_sj, which init assigns; initMessage fills those views.
		init();
		onClick();

		initMessage();
	}
	
	public void init() {
		app_title_titleName = (TextView) findViewById(R.id.headview_title_text);
		app_back_title = (TextView) findViewById(R.id.headview_back_text);
		app_back_lin = (LinearLayout) findViewById(R.id.headview_back_lin);
		app_back_lin.setClickable(true);

		app_back_title.setText(R.string.app_quxiao);

		sendMessage_linearLayout = (LinearLayout) findViewById(R.id.sendMessage_linearLayout);
		
		nameList = new ArrayList<String>();
		phoneList = new ArrayList<String>();
		personalMap = new HashMap<String, List<String>>();

		app_title_titleName.setText("个人信息");

		personal_tv_sign = (TextView) findViewById(R.id.personal_tv_sign);

		personal_iv_icon = (ImageView) findViewById(R.id.personal_iv_icon);

		persoal_tv_name = (TextView) findViewById(R.id.persoal_tv_name);

		persoal_tv_mail = (TextView) findViewById(R.id.persoal_tv_mail);

		personal_tv_bumen = (TextView) findViewById(R.id.personal_tv_bumen);

		personal_tv_sex = (TextView) findViewById(R.id.personal_tv_sex);

		personal_tv_sj = (TextView) findViewById(R.id.personal_tv_sj);

		StringUtils.isNotBlank(setting);
		
		RelativeLayout rl_addPhone = (RelativeLayout) findViewById(R.id.rl_addPhone);
		RelativeLayout rl_callPhone = (RelativeLayout) findViewById(R.id.rl_callPhone);
		RelativeLayout rl_sendMessage = (RelativeLayout) findViewById(R.id.rl_sendMessage);
		
		rl_addPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Contacts are queried on a worker thread; code 1 shows the progress
						// dialog, then code 3 (number already stored) or 4 (ask to store).
						handler.sendEmptyMessage(1);
						if (!isExist(user)) {
							handler.sendEmptyMessage(3);
						}else {
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});
		
		//拨打电话
		rl_callPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getPersonSj returns "" when there is no usable number, so the dialer opens with
				// an empty "tel:" URI.
				String dialNumber = getPersonSj();
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IMToast.getInstance(context).showToast("该设备不支持此功能");
					e.printStackTrace();
				}
			}
		});
		
		//发送短信
		rl_sendMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendNumber = getPersonSj();
				Uri uri = Uri.parse("smsto:" + sendNumber);
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IMToast.getInstance(context).showToast("该设备不支持此功能");
					e.printStackTrace();
				}
			}
		});

		rl_sendmail = (RelativeLayout) findViewById(R.id.rl_sendMail);
		updategroup = (RelativeLayout) findViewById(R.id.rl_updategroup);
		deletefriend = (Button) findViewById(R.id.personmessage_bt_deletefriend);
		groupname = (TextView) findViewById(R.id.personmessage_groupname);
		// Friend-only rows are shown and given listeners only in this branch; for other users they
		// stay hidden and unwired.
		if(isMyfriend){
			rl_sendmail.setVisibility(View.VISIBLE);
			updategroup.setVisibility(View.VISIBLE);
			deletefriend.setVisibility(View.VISIBLE);
			groupname.setVisibility(View.VISIBLE);
			if(friendgroup != null)
				groupname.setText(friendgroup.getText());
			rl_sendmail.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DxSendMailActivity.class);
					DxReceiverDTO info = new DxReceiverDTO();
					// The single mail recipient is addressed by the friend's teacher id, with the
					// school name carried along.
					info.setReceiver(user.getTeacherId());
					info.setReceiverName(user.getName());
					info.setReceiverType("normal");
					info.setType("member");
					info.setSchoolname(user.getSchoolName());
					List<DxReceiverDTO> recevicerList = new ArrayList<DxReceiverDTO>();
					recevicerList.add(info);
					intent.putExtra("recever", (Serializable)recevicerList);
					intent.putExtra("isFriendSend", true);
					startActivity(intent);
				}
			});
			updategroup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChooseFriendGroupActivity.class);
					intent.putExtra("group", friendgroup);
					intent.putExtra("isAddfriend", false);
					// The chosen group comes back in onActivityResult, which starts the move
					// request.
					startActivityForResult(intent, 100);
				}
			});
			deletefriend.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					final AlertDialog alert = new AlertDialog(context,"删除好友","确定要删除好友?");
					alert.setCancle("取消", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
					alert.setOk("确定", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The viewer's own teacher id comes from the all-user map entry keyed
							// by the stored accountId.
							String currendtecherid = GlobalShared.getAllUserMap(context).get(CommonUtils.getInstance(context).getShareUtils().getString("accountId")).getTeacherId();
							//有可能是部门好友也有可能是好友
							if(GlobalShared.getFilterUserMap(context).containsKey(user.getUserName())){
								// Membership in the filter map marks a department friend; both
								// kinds send the same parameters, only to different endpoints.
								isDepartmentFriend = true;
								String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/desktop/friend/removeDepartmentFriend.do";
								deletefriend(url, user.getUserName(), currendtecherid, user.getGroupId(), user.getTeacherId());
							}else{
								Log.i("xiaole", "deletefriend http");
								isDepartmentFriend = false;
								String url = CommonUtils.getInstance(context).getServerURl()+"/lexueserver/desktop/friend/removeFriend.do";
								deletefriend(url, user.getUserName(), currendtecherid, user.getGroupId(), user.getTeacherId());
							}
							alert.dismiss();
							
						}
					});
					alert.show();
				}
			});
		}else{
			rl_sendmail.setVisibility(View.GONE);
			updategroup.setVisibility(View.GONE);
			deletefriend.setVisibility(View.GONE);
			groupname.setVisibility(View.GONE);
		}
	}
	
	private void sendDeleteMessage() {
		// First step of the removal notice: a subscribe presence to the friend's JID (user name +
		// "@" + domain) with a "REMOVE" type property. A failure here posts 9 and the chat message
		// below is still attempted.
		Presence per = new Presence(Presence.Type.subscribe);
		per.setTo(user.getUserName() + "@" + CommonUtils.getDomain());
		per.setProperty("name", user.getName());
		per.setProperty("type", "REMOVE");
		try {
			XmppTool.getInstance(context).getConnection().sendPacket(per);
		} catch (XMPPException e) {
			handler.sendEmptyMessage(9);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(9);
			e.printStackTrace();
		}

		Log.i("xiaole", "sendDeleteMessage");
		String username = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
		Friend_Delete_MsgRecord record = new Friend_Delete_MsgRecord();
		record.setDeleteUserName(username);
		record.setDeleteName(CommonUtils.getInstance(context).getShareUtils().getString("userName"));
		Gson gson = new Gson();
		String recordstring = gson.toJson(record);
		// The body is the marker string followed by a JSON Friend_Delete_MsgRecord naming the
		// viewer as the one who deleted.
		String msg = "*+-@=-*d*e*l*f*r*i*e*n*d" + recordstring;
		String addtime = GlobalShared.getServerTime();
		// The message is stored locally first; the uuid returned by the insert becomes both the
		// packet id and the "id" property, so the stored row and the sent packet share one id.
		String uuid = dataBaseManager.insertSendMessage(null,Constant.ConValue.TEMP_USER, msg, addtime, "OUT", CommonUtils.getInstance(context).getOwnId(), 0, -1).getAsString("uuid");

		try {
			ChatManager chatManager = XmppTool.getInstance(context).getChatManager();
			// With no chat manager, nothing is sent and no error code is posted.
			if (chatManager != null) {
				Chat newchat = chatManager.createChat(user.getUserName()+ "@" + CommonUtils.getDomain(), null);
				org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
				message.setFrom(CommonUtils.getInstance(context).getShareUtils().getString("ownId")+ "/" + "iphone-feedback");
				message.setTo(user.getUserName()+ "@" + CommonUtils.getDomain());
				message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
				message.setBody(msg);
				message.setPacketID(uuid);
				ChatStateExtension chatExtension = new ChatStateExtension(
						ChatState.active);
				message.addExtension(chatExtension);
				MessageEvent event = new MessageEvent();
				// Marks the message for offline delivery, so a friend who is not connected can
				// still receive it.
				event.setOffline(true);
				message.addExtension(event);
				message.setProperty("id", uuid);
				String name = CommonUtils.getInstance(context).getShareUtils().getString("userName");
				message.setProperty("name", name);
				message.setProperty("type", 0);
				newchat.sendMessage(message);
			}
		} catch (XMPPException e) {
			handler.sendEmptyMessage(9);
			e.printStackTrace();
		} catch (Exception e) {
			handler.sendEmptyMessage(9);
			e.printStackTrace();
		}
	}
	/**
	 * Shows the progress dialog and posts the removal. Unlike sendDeleteAuthentification, an empty
	 * reply means success here (code 8), any other text means failure (9), and null,
	 * "sessionTimeout" or a transport error give -7.
	 */
	private void deletefriend(String url,String removeUserName, String currentTeacherId, String groupId, String teacherId) {
		ProgressDialogView(true);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("removeUserName", removeUserName);
		map.put("currentTeacherId", currentTeacherId);
		map.put("groupId", groupId);
		map.put("teacherId", teacherId);
		StringPostRequest request = new StringPostRequest(url, map, new Listener<String>(){

			@Override
			public void onResponse(String message) {
				Log.i("xiaole", "deletefriend http message:" + message);
				if(message == null||"sessionTimeout".equals(message)){
					handler.sendEmptyMessage(-7);
				}else{
					//返回为空则代表删除成功
					if("".equals(message)){
						PersonalMessage.this.handler.sendEmptyMessage(8);
					}else{
						//不为空则代表删除失败
						handler.sendEmptyMessage(9);
					}
					
				}
				
			}
			
		}, new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				handler.sendEmptyMessage(-7);
			}
			
		});
		VolleyUtils.getInstance().addToRequestQueue(request, PersonalMessage.class.getName(), 20000);
	}

	// 更新群组
	private void updategroup(String moveteacherid, String groupIdTo,String groupIdFrom) {
		// Cleared before each move, so the back paths broadcast only when this move succeeds.
		// Reply handling matches deletefriend: empty gives 6, other text gives 7, null, timeout or
		// error give -7.
		ismove = false;
		String url = CommonUtils.getInstance(context).getServerURl()+ "/lexueserver/desktop/friend/moveFriend.do";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("moveTeacherId", moveteacherid);
		map.put("dstGroupId", groupIdTo);
		map.put("srcGroupId", groupIdFrom);
		StringPostRequest request = new StringPostRequest(url, map, new Listener<String>(){

			@Override
			public void onResponse(String message) {
				if(message == null||"sessionTimeout".equals(message)){
					handler.sendEmptyMessage(-7);
				}else{
					//返回为空则代表移动成功
					if("".equals(message)){
						PersonalMessage.this.handler.sendEmptyMessage(6);
					}else{
						//不为空则代表移动失败
						handler.sendEmptyMessage(7);
					}
				}
			}
			
		}, new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError arg0) {
				handler.sendEmptyMessage(-7);
			}
			
		});
		VolleyUtils.getInstance().addToRequestQueue(request, PersonalMessage.class.getName(), 20000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data (for example a cancelled chooser) is ignored. Example: old group "3", new
		// group "5" leads to the move request; choosing "3" again sends nothing. The user's group
		// fields change only on success (code 6).
		if (data != null) {
			FriendGroup newgroup = (FriendGroup) data.getSerializableExtra("group");
			FriendGroup oldgroup = friendgroup;
			if(oldgroup == null || !oldgroup.getId().equals(newgroup.getId())){
				friendgroup = newgroup;
				if(GlobalShared.getFriendGroupmap(context).containsKey(friendgroup.getId())){
					// The chooser's selection flag on the shared group entry is reset so it does
					// not carry over.
					GlobalShared.getFriendGroupmap(context).get(friendgroup.getId()).setChoose(false);
				}
				// The source group id is taken from user, which still holds the old group at this
				// point.
				updategroup(user.getTeacherId(), friendgroup.getId(), user.getGroupId());
			}
		}
	}

	public void onClick() {
		app_back_lin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			//修改分组后需要召回
				// Same broadcast as the hardware back key in onKeyDown; the two paths have to stay
				// in step.
				if(ismove){
					Intent intent = new Intent("com.belterix.myfriend_updateui");
					intent.putExtra("type", "movefriend");
					sendBroadcast(intent);
					// 发送广播告诉好友那里 更新界面数据
				}
				finish();
			}
		});
		
		//我的好友点击手机界面 拨打电话
		personal_tv_sj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String dialNumber = getPersonSj();
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IMToast.getInstance(context).showToast("该设备不支持此功能");
					e.printStackTrace();
				}
			}
		});
	}

	private void getFriendMessage() {
		// The progress dialog is hidden by code 10 on success or by -7 on any failure.
		ProgressDialogView(true);
		String url=CommonUtils.getInstance(context).getServerURl()+"/rs/lexue/common/getTeacherInfo.do";
			HashMap<String, String> map = new HashMap<String, String>();
			
			map.put("teacherId", user.getTeacherId());
			StringPostRequest request = new StringPostRequest(url, map, new Listener<String>() {
						@Override
						public void onResponse(String message) {
							if(!"".equals(message)&&!"sessionTimeout".equals(message)) {
								Gson gson = new Gson();
								try {
									User dto=gson.fromJson(message, User.class);
									if(dto!=null){
										// The server's User replaces the local one wholesale, so
										// the locally known group id is copied over first; without
										// this, moving or deleting would send a missing group id.
										dto.setGroupId(user.getGroupId());
										user = dto;
										handler.sendEmptyMessage(10);
									}else
										handler.sendEmptyMessage(-7);
									
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-7);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(-7);
								}
								
							}else{
								handler.sendEmptyMessage(-7);
							}
								
						}
			}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError arg0) {
					handler.sendEmptyMessage(-7);
				}

			});
			VolleyUtils.getInstance().addToRequestQueue(request, PersonalMessage.class.getName(), 20000);
		}


	public void initMessage() {
		if (user != null) {
			// The avatar is loaded by pinyin rather than from the user object.
			bitmapManager.loadAvatarBitmap(context, personal_iv_icon, pinyin);
			persoal_tv_name.setText(user.getName());
			persoal_tv_mail.setText(user.getEmail());
			personal_tv_bumen.setText(user.getDepartments());
			// Sex shows "-" when it is null, blank or the literal text "null".
			if (!"null".equals(user.getSex())&& (user.getSex()!=null)&&!"".equals(user.getSex().trim())) {
				personal_tv_sex.setText(user.getSex());
			} else {
				personal_tv_sex.setText("-");
			}

			// getPersonSj can still return the literal "null", so it is checked here. Without a
			// number the row shows "-", stops responding to taps, and the SMS row is hidden.
			if (!"null".equals(getPersonSj()) && !StringUtils.isBlank(getPersonSj())) {
				personal_tv_sj.setText(getPersonSj());
				sendMessage_linearLayout.setVisibility(View.VISIBLE);
			} else {
				personal_tv_sj.setText("-");
				personal_tv_sj.setEnabled(false);
				sendMessage_linearLayout.setVisibility(View.GONE);
			}
			if ("".equals(sign) || (sign==null) || "null".equals(sign)) {
				personal_tv_sign.setText("-");
			} else {
				if ("Away".equals(sign))
					personal_tv_sign.setText(R.string.Away);
				else
					personal_tv_sign.setText(sign);
			}
		} else {

			persoal_tv_name.setText(userName);
			persoal_tv_mail.setText("-");
			personal_tv_bumen.setText("-");
			personal_tv_sex.setText("-");
			personal_tv_sj.setText("-");
			personal_tv_sign.setText("-");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean kd = false;
		// The back key is consumed (returns true) and acts like the back link: it broadcasts when
		// a move succeeded, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(ismove){
				Intent intent = new Intent("com.belterix.myfriend_updateui");
				intent.putExtra("type", "movefriend");
				sendBroadcast(intent);
				// 发送广播告诉好友那里 更新界面数据
			}
			finish();
			kd = true;
			
		} else {
			kd = super.onKeyDown(keyCode, event);
		}
		return kd;
	}
	
	public void showDialog(){
			final AlertDialog alert = new AlertDialog(this, "提示", "是否确定将 "+user.getName()+" 存入电话本中");
			alert.setOk("确定", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = null;
					Uri uri = ContactsContract.Contacts.CONTENT_URI;
					intent = new Intent(Intent.ACTION_INSERT, uri);
					// The contact name is "name(suffix)". isExist looks up exactly this form, so
					// changing one format without the other breaks the duplicate check.
					String name = user.getName() + "(" + getNoteSuffix() + ")";
					try {
						intent.putExtra("name", name);
						intent.putExtra("phone", getPersonSj());
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						IMToast.getInstance(context).showToast("该设备不支持此功能");
						e.printStackTrace();
					}
					alert.dismiss();
				}
			});
			alert.setCancle("取消", new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				alert.dismiss();
				}
			});
			alert.show();
	}
	
	public boolean isExist(User friend) {
		// Returns false when a device contact named exactly "name(suffix)" has a phone number
		// equal to the user's sj, and true otherwise, so true means the number is not yet stored.
		// It runs on a worker thread.
		boolean isExist = true;
		phoneList.clear();
		String name = friend.getName() + "(" + getNoteSuffix() + ")";
		String sj = friend.getSj();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(
				ContactsContract.Contacts.CONTENT_URI, null,
					"display_name=?",
					new String[] { name }, null);
		while (cursor.moveToNext()) {
			String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
			Cursor phone = cr.query(
						CommonDataKinds.Phone.CONTENT_URI,
						null,
						CommonDataKinds.Phone.CONTACT_ID + "=?",
						new String[] { contactId }, null);
			while (phone.moveToNext()) {
				// Only spaces are removed: a stored "138 0013 8000" matches "13800138000", but a
				// number written with dashes or a country prefix does not.
				String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "");
					if(phoneNumber.equals(sj)){
					phoneList.add(phoneNumber);
				}
			}
			// Each per-contact phone cursor is closed inside the loop before the next contact is
			// read.
			if(phone!=null)
				phone.close();
		}
		if(phoneList.size() > 0)
			isExist = false;
		if(cursor!=null)
			cursor.close();
		return isExist;
	}
	
	/**
	 * Builds a dialog with the same add, call and SMS actions plus a cancel row; it is not modal
	 * to outside touches.
	 */
	private void PersonalMoreDialog (){
		View vdialog = View.inflate(this, R.layout.dialog_personal, null);
		final Dialog dg = new Dialog(this, R.style.dialog);
		dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dg.setContentView(vdialog);
		dg.setCanceledOnTouchOutside(false);
		Window win = dg.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.dialogAnimation);
		RelativeLayout rl_addPhone = (RelativeLayout) vdialog.findViewById(R.id.rl_addPhone);
		RelativeLayout rl_callPhone = (RelativeLayout) vdialog.findViewById(R.id.rl_callPhone);
		RelativeLayout rl_sendMessage = (RelativeLayout) vdialog.findViewById(R.id.rl_sendMessage);
		RelativeLayout rl_Phone_cancel = (RelativeLayout) vdialog.findViewById(R.id.rl_Phone_cancel);
		
		rl_addPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A profile that isn't in the user map has no name or number to store.
				if (user == null)
					return;
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
						if (!isExist(user)) {
							handler.sendEmptyMessage(3);
						}else {
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});
		
		//拨打电话
		rl_callPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String dialNumber = getPersonSj();
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IMToast.getInstance(context).showToast("该设备不支持此功能");
					e.printStackTrace();
				}
			}
		});
		
		//发送短信
		rl_sendMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendNumber = getPersonSj();
				Uri uri = Uri.parse("smsto:" + sendNumber);
				try {
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IMToast.getInstance(context).showToast("该设备不支持此功能");
					e.printStackTrace();
				}
			}
		});
		
		rl_Phone_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dg.dismiss();
			}
		});
		
		// Layout values are applied after the listeners and before show: offset by the stored
		// screen height, full stored width, 260dp tall.
		lp.y = GlobalShared.height;
		lp.width = GlobalShared.width;
		lp.height = dip_px_Util.dip2px(this, 260);
		win.setAttributes(lp);
		dg.show();
	}
	
	private String getPersonSj(){
		// Trims the user's sj; null, blank or "-" become "". Example: " 13800138000 " gives
		// "13800138000", "-" gives "", and no user gives "".
		String sj = (user==null)?"":user.getSj();
		if(StringUtils.isNotBlank(sj)&&!"-".equals(sj.trim()))
			sj = sj.trim();
		else
			sj = "";
		return sj;
	}
	private String getNoteSuffix() {
	    // The suffix is a stored preference and falls back to the app name when none is saved.
	    return CommonUtils.getInstance(this).getShareUtils().getString("tongxunhouzhui",this.context.getString(R.string.app_name));
	}
	
	
}
