/*
 * Keeps an XMPP (Smack) session logged in as an Android service and turns incoming message packets
 * into database rows, broadcasts, notifications and delivery receipts. Packets travel from
 * MyChatListener through getServerMessage into dealComeInMessage, which handles control messages
 * first and then stores a group or one-to-one message, or buffers a delayed one in offlineMap.
 * Stored live messages are posted to the main-thread handler as what 3, once at once and once more
 * from noticeService, and the handler picks between an in-chat broadcast with vibration and a
 * notification. Login and reconnection run as tasks queued through addTask and runTask on a
 * single-thread executor, counted by TaskTracker. ReconnectionThread and the connectivity receiver
 * feed that queue with LoginTask.
 */
package com.belterix.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.belterix.Constant;
import com.belterix.OneToGroup;
import com.belterix.OneToOneActivity;
import com.belterix.broadcast.TabReceiverManager;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.extension.SimplePacketExtension;
import com.belterix.friend.bin.FriendAuthentification;
import com.belterix.friend.bin.Friend_AddApply_MsgRecord;
import com.belterix.getinfo.AcceptUtils;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.GroupJoin;
import com.belterix.model.GroupKicker;
import com.belterix.model.GroupLeave;
import com.belterix.model.GroupNew;
import com.belterix.model.GroupcohortclusterInfo;
import com.belterix.model.HistoryMsgDTO;
import com.belterix.model.Msg;
import com.belterix.model.User;
import com.belterix.util.CollectionUtil;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.DateUtil;
import com.belterix.util.IMToast;
import com.belterix.util.LogManager;
import com.belterix.util.NetWork_Util;
import com.belterix.util.StringUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.XmppTool;
import com.belterix.volley.StringPostRequest;

import java.lang.reflect.Type;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.filter.ToContainsFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

/*
 * 接收Chat消息
 */

public class ChatListenerService extends Service {
	private static  final String TAG = "ChatListenerService";
	/** ping服务器程序化的时间间隔  **/
    public static final int INTERVAL= 1000*45;
    /**
     * Handler what-code that sends a message's "message" extra to getHistiryMessages for JSON
     * parsing and storage.
     */
    private static final int  heartBeatReflash=402;
    /**
     * Handler what-code posted by sendMessageNotice once the unread count has been worked out off
     * the main thread. It carries the chat Intent in msg.obj.
     */
    private static final int  sendnoticeinnotop=403;
	private MyChatListener myChatListener;
	private MyListener connectListener;
	private PingPacketListener pingPacketListener;
	private Context context;
    private DataBaseManager dataBaseManager;
    private AcceptUtils acceptUtils;
    private XMPPConnection connection;
    private String fromUserId = null;
    private String userId = "";
    private PingManager pm ;
    private PingFailedListener pingFailedListener;
    /**
     * Set for each packet with a body by MyChatListener, true when the packet has a jabber:x:delay
     * extension. dealComeInMessage reads it to buffer instead of store, and the handler reads it
     * to hold back notifications.
     */
    private boolean isOffline;
    /**
     * Set true only when the connection closes with a conflict error. While true,
     * networkStateReceiver does not queue a login. onCreate, onStart, onStartCommand and onDestroy
     * reset it.
     */
    private boolean isConflict=false;//被T
    /**
     * Msg id to Msg for messages dispatched in the current one-second window, so that a repeated
     * id is not posted to the handler twice. The runnable scheduled on noticeService clears it.
     */
    private Map<String, Msg> inMsgList = new ConcurrentHashMap<String, Msg>();
    /**
     * Number of stored messages since the last delayed flush. When it is above 2, the flush waits
     * 4 more seconds so a burst ends in one notification pass.
     */
    private int inMsgCount = 0;
    /**
     * A single worker thread runs the flush runnables one after another, each 1000 ms after its
     * message.
     */
    private ScheduledExecutorService noticeService = Executors.newScheduledThreadPool(1);
    // use handler to deal with message in the msgList
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case -9:
					IMToast.getInstance(context).showToast("网络繁忙，请稍后尝试");
					break;
				// Each stored live message arrives here twice. The first time isShowNotice is
				// false, so only lists are refreshed. The second time comes from noticeService
				// with isShowNotice true, so notifications show only then.
				case 3: {
					Msg msgPackage = (Msg) msg.getData().getSerializable("msgPackage");
					// This local fromUserId comes from the bundle and hides the field of the same
					// name. It is a group id for group messages and a bare sender id otherwise.
					String fromUserId = msg.getData().getString("fromUserId");
					// Everything up to the break at the end of this block runs only when the
					// all-user map has entries. With an empty map, control falls to the check
					// below this block.
					if (GlobalShared.getAllUserMap(context).size() > 0) {
						// Ordinary senders refresh the recent list and, on the notice pass, the
						// unread badge. Senders rewritten to "addfriend@..." by dealComeInMessage
						// are handled in the next branch.
						if (!fromUserId.equals(Constant.ConValue.TEMP_USER) && !fromUserId.contains("addfriend@")) {
							sendUiBroadcast(1, "com.belterix.recent.command");
							if (CommonUtils.isShowNotice && !isOffline) {
								CommonUtils.getInstance(context).showMsgStateWithOff(1);
							}
						} else if (fromUserId.contains("addfriend@")) {
							// When one of the two friend-request screens is in front, it gets the
							// new request by broadcast, the unread count is cleared and the phone
							// vibrates. Otherwise the request only updates the recent list and
							// badge.
							boolean isTop = isTopActivity("com.belterix.friend.activity.FriendAddListActivity")
									|| isTopActivity("com.belterix.friend.activity.AcceptFriendActivity");
							if (isTop) {
								Intent intent = new Intent("com.belterix.broadcast.action.receiveaddfriendmessage");
								sendBroadcast(intent);
								dataBaseManager.cleanMsgCount(fromUserId);
								showSound();
							} else {
								sendUiBroadcast(1, "com.belterix.recent.command");
								if (CommonUtils.isShowNotice && !isOffline) {
									CommonUtils.getInstance(context).showMsgStateWithOff(1);
								}
							}
						}
						// 单聊消息
						if (msg.obj.toString().indexOf(Constant.ConValue.TEMP_USER) >= 0
								&& msgPackage.getType().equals("IN") && msgPackage.getGroupId() == null
								&& !"".equals(Constant.ConValue.TEMP_USER)) {
							// True only when the front activity of com.belterix is
							// OneToOneActivity or OneToGroup. The open chat then shows the message
							// from the broadcast and no notification is built.
							boolean isTop = isTopActivity();
							sendReceiveMessageBroadCast(msgPackage,
									"com.belterix.broadcast.action.receiveonetoonemessage", isTop, fromUserId);
							if (isTop) {
								dataBaseManager.cleanMsgCount(fromUserId);
								showSound();
							} else {
								// The notification opens OneToOneActivity for the sender. The user
								// comes from the all-user map, or from the friend map when the
								// sender is a friend, which also sets ismyfriend. A sender found
								// in neither map leaves user null.
								Intent intent = new Intent(context, OneToOneActivity.class);
								String friendName = GetPersonalInfo.getUsernameWithFrom(fromUserId);
								User user = (User) GlobalShared.getAllUserMap(context).get(friendName);
								boolean ismyfriend = false;
								if (GlobalShared.getAllFriendMap(context).containsKey(friendName)) {
									ismyfriend = true;
									user = (User) GlobalShared.getAllFriendMap(context).get(friendName);
								}
								Bundle bundle = new Bundle();
								bundle.putString("touser", user.getFrom());
								bundle.putString("name", user.getName());
								bundle.putString("ownId", CommonUtils.getInstance(context).getOwnId());
								bundle.putString("sign", user.getStatus());
								bundle.putString("groupId", user.getGroup());
								bundle.putBoolean("isMesIn", true);
								bundle.putBoolean("ismyfriend", ismyfriend);
								intent.putExtras(bundle);
								// Only the delayed second pass for an online message reaches
								// sendMessageNotice.
								if (CommonUtils.isShowNotice && !isOffline) {
									sendMessageNotice(intent);
								}
							}
						}
						// 当前打开的群的消息
						if (msgPackage.getGroupId() != null && !"".equals(msgPackage.getGroupId())
								&& msgPackage.getGroupId().equals(OneToGroup.groupId)
								&& msgPackage.getType().equals("IN")) {
							boolean isTop = isTopActivity();
							sendReceiveMessageBroadCast(msgPackage,
									"com.belterix.broadcast.action.receiveonetogroupmessage", isTop, fromUserId);
							if (isTop) {
								dataBaseManager.cleanMsgCount(fromUserId);
								showSound();
								// When a chat screen is in front, this break leaves the switch at
								// once, so no group notification is built.
								break;
							}
							// Finds the group in the cached list by trimmed id and zeroes its
							// unread number. That entry, or null when no entry matches, goes into
							// the notification's Intent.
							GroupcohortclusterInfo groupcohortclusterInfo = null;
							for (int i = 0; i < dataBaseManager.getGroupList().size(); i++) {
								if (fromUserId.trim().equals(dataBaseManager.getGroupList().get(i).getId().trim())) {
									groupcohortclusterInfo = dataBaseManager.getGroupList().get(i);
									dataBaseManager.getGroupList().get(i).setNum(0);
									break;
								}
							}
							Intent intent = new Intent(context, OneToGroup.class);
							Bundle bd = new Bundle();
							bd.putSerializable("groupcohortclusterInfo", groupcohortclusterInfo);
							bd.putBoolean("isMesIn", true);
							bd.putInt("notificationFlag", 1);
							intent.putExtras(bd);
							if (CommonUtils.isShowNotice && !isOffline) {
								sendMessageNotice(intent);
							}
						}
						// Ends case 3 when the all-user map is not empty.
						break;
					}
					// Reached only with an empty all-user map. The badge is refreshed only when
					// TEMP_USER is the empty string, the field userId differs from it, notices are
					// enabled and the message is not offline.
					if (!userId.equals(Constant.ConValue.TEMP_USER) && "".equals(Constant.ConValue.TEMP_USER)
							&& CommonUtils.isShowNotice && !isOffline) {
						CommonUtils.getInstance(context).showMsgStateWithOff(1);
					}
					break;
				}
				case heartBeatReflash:
					// Parsing and the database insert run on a worker thread started by
					// getHistiryMessages, not on the main thread.
					getHistiryMessages(msg);
					break;
				// Posted by onStartCommand and networkStateReceiver when there is no login. It
				// queues a LoginTask on the single-thread executor instead of logging in on the
				// main thread.
				case 401:
				    
				    LogManager.e("xmppdebug", "401!!!!!!!!!!!!!!!!!!!!!");
					submitLoginTask();
					break;
				// Posted by messageFilter for any body containing "*+-@=-*". Only the
				// "*+-@=-*d*e*l*e*t*e", "*+-@=-*k*i*c*k", "*+-@=-*j*o*i*n" and "*+-@=-*l*e*a*v*e"
				// markers go past the next check.
				case 99:
					//send group delete or leave or kick or join Msg
				    
					try{
						String message = (String)msg.getData().getSerializable("message");
						if( !(message.contains("*+-@=-*d*e*l*e*t*e")||message.contains("*+-@=-*k*i*c*k")||
								message.contains("*+-@=-*j*o*i*n")||message.contains("*+-@=-*l*e*a*v*e")) ){
							
							break;
						}
						String groupId = "";
						if (message.contains("*+-@=-*d*e*l*e*t*e")) { 
							// The JSON runs from just after the marker up to and including the
							// last "}". For example, marker + " {...} x" gives "{...}". Text after
							// that brace is dropped.
							String groupInfo = message.substring(message.indexOf("*+-@=-*d*e*l*e*t*e")+"*+-@=-*d*e*l*e*t*e".length(),message.lastIndexOf("}")+1).trim();
							groupId=((new Gson()).fromJson(groupInfo, GroupNew.class)).getGroupId();
							// removeGag writes the gag value "0" for the group. A kick also writes
							// "0" below.
							removeGag(groupId);
						}else if(message.contains("*+-@=-*k*i*c*k")){
							String groupInfo = message.substring(message.indexOf("*+-@=-*k*i*c*k")+"*+-@=-*k*i*c*k".length(),message.lastIndexOf("}")+1).trim();
							GroupKicker GK=(new Gson()).fromJson(groupInfo, GroupKicker.class);
							groupId=GK.getGroupId();
							final String kicker=GK.getKicker();
							removeGag(groupId);
							// When isKicker() is false, only the named member leaves the local
							// member table and the case ends. When it is true, execution falls
							// through and the whole group is deleted locally.
							if (!GK.isKicker()) {
								dataBaseManager.deleteGroupMember(groupId, kicker);
								break;
							}
						}else if(message.contains("*+-@=-*j*o*i*n")){
							String groupInfo = message.substring(message.indexOf("*+-@=-*j*o*i*n")+"*+-@=-*j*o*i*n".length(),message.lastIndexOf("}")+1).trim();
							// A join falls through to the same unread reset and local group
							// removal as a delete. The broadcast at the end is sent without the
							// groupId and message extras.
							groupId=(new Gson()).fromJson(groupInfo, GroupJoin.class).getGroupId();
						}else if(message.contains("*+-@=-*l*e*a*v*e")){
							String groupInfo = message.substring(message.indexOf("*+-@=-*l*e*a*v*e")+"*+-@=-*l*e*a*v*e".length(),message.lastIndexOf("}")+1).trim();
							GroupLeave GL=(new Gson()).fromJson(groupInfo, GroupLeave.class);
							groupId= GL.getGroupId();
							// A leave removes only the leaver from the member table and stops. The
							// group itself is kept.
							dataBaseManager.deleteGroupMember(groupId, GL.getLeaverAddress());
							break;
						}
						
						// Zeroes the group's unread number before the total is recomputed, so the
						// group's count is dropped from the badge before the group goes.
						for (int i = 0; i < dataBaseManager.getGroupList().size(); i++) {//遍历当前群里面的消息
							if (groupId.equals(dataBaseManager.getGroupList().get(i).getId())) {
								dataBaseManager.getGroupList().get(i).getNum();
								dataBaseManager.getGroupList().get(i).setNum(0);
							}
						}
						CommonUtils.getInstance(ChatListenerService.this).callBackRetMsgCountShowMsgState();
						
						
						if (dataBaseManager.getGroupList() != null){
							
							List<GroupcohortclusterInfo> list = dataBaseManager.getGroupList();
							// Walks the list backwards, so removing index i does not shift the
							// entries still to be checked. Each matching entry is removed from
							// memory and from the database.
							for (int i = list.size() - 1; i > -1; i--) {
								if (list.get(i).getId().equals(groupId)) {
									String GroupId = list.get(i).getId();
									list.remove(i);
									dataBaseManager.deleteGroupByGroupId(GroupId);
								}
							}
							dataBaseManager.getGroupListFromDb();
							Intent intent = new Intent("com.belterix.recent.command");
							intent.putExtra("updateUI", 1);
							// Join messages leave out groupId and message. For the other events,
							// receivers of the recent-list command get both.
							if(!message.contains("*+-@=-*j*o*i*n")){
							    
							intent.putExtra("groupId", groupId);
							intent.putExtra("message", message);
							}
							sendBroadcast(intent);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				case 100:
					IMToast.getInstance(context).showToast("网络繁忙、稍后重试");
					break;
				case 102:
					// Re-registers the message, ping and connection listeners on the current
					// connection.
					addMessagesListener();
					break;
				case sendnoticeinnotop: {
					//在不是最近列表的addFriend或onetoone的activity会去调用此代码
				    Intent intent=(Intent) msg.obj;
					 CommonUtils.getInstance(context).showMsgState(1,intent,false);
                    break;
				}
				default:
					break;
			}
		}

	};// end of handler

    public ChatListenerService() {
        super();
    }
    /**
     * 发送自定义的广播给MainActivity，然后主界面刷新数据
     * @function
     * @param flag
     * @param action
     * @param isOffline
     */
	private void sendUiBroadcast(int flag,String action,boolean isOffline){
		Intent intent = new Intent(action);
        intent.putExtra("updateUI",flag);
        intent.putExtra("isOffline",isOffline);
        sendBroadcast(intent);
	}
	private void sendUiBroadcast(int flag,String action){
        Intent intent = new Intent(action);
        intent.putExtra("updateUI",flag);
        sendBroadcast(intent);
    }
	/**
	 * Clears the gag flag for a group by writing "0". messageFilterJinyan writes the value carried
	 * in the message instead.
	 */
	private void removeGag(String groupid){
		dataBaseManager.updateGagWithGroup(groupid,"0");
	}
    @Override
    public void onStart(Intent intent, int startId) {
    	// Clears a conflict state on every start so that network changes can trigger logins again.
    	isConflict=false;
    	super.onStart(intent, startId);
    	LogManager.e("xmppdebug", "service onStart");
    };
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started but never bound. Callers use startService and broadcasts.
        return null;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        isConflict=false;
        // register receiver to check if network conneceted
        registerReceiver(networkStateReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    // for login xmpp purpose
    public synchronized XMPPConnection loginXmpp(){
    	XMPPConnection connection=null;
    	XMPPConnection conn=null;
    	try {
            if(XmppTool.getInstance(context).isXmppLogin()){
                conn=XmppTool.getInstance(context).getConnection();
            }else{
                
                // 判断SharedPreferences中是否有account
                String accountId = CommonUtils.getInstance(context).getShareUtils().getString(
                        "accountId", "");
                if (StringUtils.isBlank(accountId)) {
                	accountId = CommonUtils.getInstance(context).getShareUtils()
                			.getString("ownId", "");
                }
                if (StringUtils.isBlank(accountId)) {
                	return null;
                }
                LogManager.e(TAG, accountId);
                String accountPassword = CommonUtils.getInstance(context).getAccountPassword();
                conn=XmppTool.getInstance(context).getConnection();
                if (conn != null && (!StringUtils.isBlank(accountId)) && (!StringUtils.isBlank(accountPassword))) {
                // Logs in with the fixed resource "iphone-feedback". Both id and password must be
                // non-blank, or the login is skipped and the connection is returned
                // unauthenticated.
                conn.login(accountId, accountPassword, "iphone-feedback");
                LogManager.e(TAG, "login success!!");
                
                //心跳包
                pm= PingManager.getInstanceFor(conn);
                pm.disablePingFloodProtection();
        		pm.setPingMinimumInterval(100);
                pm.setPingIntervall(360);
                // The listener is created once and unregistered before it is registered again, so
                // repeated logins do not stack duplicate callbacks.
                if(pingFailedListener==null){
                	pingFailedListener=new  PingFailedListener() {
                		@Override
                		public void pingFailed() {
                			//ping失败之后重连
                			LogManager.e("xmppdebug", "ping:failed");
                			startReconnectionThread();
                		}
                	};
                }
                pm.unregisterPingFailedListener(pingFailedListener);
                pm.registerPingFailedListener(pingFailedListener);
                    // Listeners and presence are set up only after authentication succeeded. An
                    // unauthenticated connection is returned without them.
                    if (conn.isAuthenticated()) {
                        addMessagesListener();
                    	sendPack(conn);
                    }
                }
            }
            connection=conn;
            
        } catch (XMPPException e) {
            String INVALID_CREDENTIALS_ERROR_CODE = "401";
            if(e.getMessage().toString().contains("XMPPError") || e.getMessage().toString().contains("DIGEST-MD5") || e.getMessage().toString().contains("authentication")){
            }
            LogManager.e("xmppdebug", "XMPPException!!222222222222"+e.getMessage());
            
            // Marks listeners as detached, because the login failed.
            isConnectionListener = false;
            LogManager.e("xmppdebug", "LoginTask.run()... xmpp error");
            
            LogManager.e("xmppdebug", "Failed to login to xmpp server. Caused by: " + e.getMessage());
            
            String errorMessage = e.getMessage();
            
            // 4xx: error condition, treat as an application-level error
            if (errorMessage != null && errorMessage.contains(INVALID_CREDENTIALS_ERROR_CODE)) {
            	submitLoginTask();
            } else {
                
                startReconnectionThread();
            }
        } catch (Exception e) {
            LogManager.e("xmppdebug", "Exception!!12312312312"+e.getMessage());
            
            isConnectionListener = false;
            String errorMessage = e.getMessage();
            
            // When the server says the session is already logged in, the listeners are attached to
            // it before reconnection starts.
            if (errorMessage != null && errorMessage.contains("Already logged in to server")) {
            	addMessagesListener();
            }
            
            startReconnectionThread();
        }
        return connection;
    }

    /**
     * @function 
     * 登录之后发送上线状态，并同步服务器时间差
     * @param conn
     */
    public void sendPack(XMPPConnection conn){
        LogManager.e("xmppdebug", "sendPack:111111111111111111111111111111111111111111111");
        Presence presence = new Presence(Presence.Type.available);
        String accountSign = CommonUtils.getInstance(context).getShareUtils().getString("accountSign", "");
        if (StringUtils.isNotBlank(accountSign)) {
            presence.setStatus(accountSign);
        }
       if(XmppTool.getInstance(context).isXmppConnect()){
        conn.sendPacket(presence);
        
    	sendXmppBroadcast(301);
        //同步服务器时间和本地时间差
        if(0 == GlobalShared.tiemcut){
            try {
                GlobalShared.tiemcut = XmppTool.getInstance(context).getServerTime() -  (new Date().getTime());
                LogManager.e(TAG, "GlobalShared.tiemcut   :"+GlobalShared.tiemcut);
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }
       }
    
    }
    
    
    /**
     * 给界面发送广播，通知界面作出处理
     * @param flag 一个整型标志
     */
    public void sendXmppBroadcast(int flag){
        if(307==flag)
       	{//被T
        sendUiBroadcast(flag,"com.belterix.baseact.command");
        sendUiBroadcast(flag,"com.belterix.recent.command");
       	}else{
            if (301 == flag) {
                sendUiBroadcast(flag, "com.belterix.commmtab.command");
            }else{
                sendUiBroadcast(flag, "com.belterix.recent.command");
            }
       	}
    }

    /**
     * Tells chat screens that the outgoing message with this id was acknowledged. setCallBackIQ
     * sends it after updating the database.
     */
    private void sendMessageSuccessBroadcast(String id){
        Intent intent = new Intent("com.belterix.broadcast.action.sendmessagesuccess");
        intent.putExtra("successId",id);
        sendBroadcast(intent);
    }
    /**
     * Sends the stored message to an open chat screen, with isTop telling the receiver whether
     * that screen is in front.
     */
    private void sendReceiveMessageBroadCast(Msg msg,String action,boolean isTop,String fromUserId){
        Intent intent = new Intent(action);
        intent.putExtra("msg", msg);
        intent.putExtra("isTop", isTop);
        intent.putExtra("fromUserId", fromUserId);
        sendBroadcast(intent);
	}
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
    	isConflict=false;
    	// The database manager and AcceptUtils are first set here. dealComeInMessage and
    	// confirmHasGroup use both, so a start command must run before packets are handled.
    	dataBaseManager = DataBaseManager.getInstance(context);
        if(acceptUtils == null){
            acceptUtils = new AcceptUtils();
        }
    	LogManager.e("xmppdebug", "service onStartCommand");
    	if(!XmppTool.getInstance(context).isXmppLogin()){
    		// Login is queued through the handler's 401 case, so the actual network work runs on
    		// the task executor.
    		handler.sendEmptyMessage(401);
    	}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    
    /**
     * Static flag set true right after the connection listener is attached, and false when the
     * connection closes or a login fails.
     */
    private static boolean isConnectionListener =false;
    /**
     * 加入消息和连接状态的监听
     */
    private void addMessagesListener()
    {
    	
        // 为该消息类型注册一个监听
    	String ownId=CommonUtils.getInstance(context).getOwnId();
    	if(ownId==null || "".equals(ownId)){
    		return;
    	}
        OrFilter orFilter = new OrFilter(new PacketTypeFilter(Presence.class),
                new ToContainsFilter( ownId));
        if(XmppTool.getInstance(context).isXmppLogin()){// 在服务器验证成功
            //添加消息监听
            if (myChatListener == null) {
                myChatListener = new MyChatListener();
            } else {
                getConnection().removePacketListener(myChatListener);
            }
            // Only Message packets reach MyChatListener. Presence and IQ packets are not seen by
            // it.
            getConnection().addPacketListener(myChatListener,
            	    new PacketTypeFilter(
            	    org.jivesoftware.smack.packet.Message.class));
            //心跳包监听
            if (pingPacketListener == null) {
            	pingPacketListener = new  PingPacketListener(getConnection());
            } else {
                getConnection().removePacketListener(pingPacketListener);
            }
            getConnection().addPacketListener(pingPacketListener,new PingPacketFilter());
            if(connectListener == null){//为connection添加各种监听器
                connectListener = new MyListener();
            }else {
            	isConnectionListener =false;
                getConnection().removeConnectionListener(connectListener);
            }
            isConnectionListener =true;
            getConnection().addConnectionListener(connectListener);
          //发送在线消息
            sendAvailablePacket();
            
            LogManager.e("xmppdebug", "我运行了啊，别看我了！！");
        }
    }
    /*发送在线消息*/
    public void sendAvailablePacket(){
    	
    	if(XmppTool.getInstance(context).isXmppLogin()){
    		Presence presence = new Presence(Presence.Type.available);
            String accountSign = CommonUtils.getInstance(context).getShareUtils().getString("accountSign", "");
            if (StringUtils.isNotBlank(accountSign)) {
                presence.setStatus(accountSign);
            }
            if(XmppTool.getInstance(context).isXmppConnect()){
            	getConnection().sendPacket(presence);
    		 sendXmppBroadcast(304);
    		}
    	}
    }

   
    
    
    /**
     * 得到connection
     * @return
     */
    synchronized private XMPPConnection getConnection(){
    	try {
			connection = XmppTool.getInstance(context).getConnection();
		} catch (XMPPException e) {
			LogManager.e(TAG, "getConnection error");
		}
    	return connection;
    }

    /**
     * Looks only at the single front task from getRunningTasks(1). It is true when that task's top
     * activity is in package com.belterix with short name .OneToOneActivity or .OneToGroup.
     */
    private boolean isTopActivity(){
		 final String packageName ="com.belterix";
		 ActivityManager activityManager = (ActivityManager)
		 context.getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		 if (tasksInfo.size() > 0) {
			 // 应用程序位于堆栈的顶层
			  LogManager.e(TAG, "---------------包名-----------"
			  +tasksInfo.get(0).topActivity.getPackageName());
			  if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName())
			  && (tasksInfo.get(0).topActivity.getShortClassName().equals(".OneToOneActivity")
					|| tasksInfo.get(0).topActivity.getShortClassName().equals(".OneToGroup"))) {
				 
				  // 在两个可以跳转到推送跳转的acticity中
				  return true;
			  }
		 }
		 return false;
	}

	/**
	 * Compares the full class name of the front task's top activity. An empty task list gives
	 * false.
	 */
	private boolean isTopActivity(String classname){
		ActivityManager activityManager = (ActivityManager)
		 context.getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		 if (tasksInfo.size() > 0) {
			 // 应用程序位于堆栈的顶层
			  if (classname.equals(tasksInfo.get(0).topActivity.getClassName())) {
				  return true;
			  }
		 }
		 return false;
	}
	/**
	 * 解析并记录群的ID和群名称到数据库信息到数据库
	 * @param message
	 */
	private void inserNewGroup(String message){
        String []strs = acceptUtils.getGroupId(message);
        if (strs.length > 1 && strs[1]!= null && !strs[1].equals("")) {
            //创建的群有群名称的保存群名称
            inserTodata(strs[0], strs[1]);
        }else{
            //没有群名称;从服务器获取群名称
            inserTodata(strs[0]);
            UpdateGroupName(strs[0]);
        }
    	
    }
	/**
	 * Asks the server for the group by id. On a parsable reply it updates the database row,
	 * reloads the list and copies the name into every cached entry with the same id. Network
	 * errors and bad JSON leave the "未知" name in place.
	 */
	private void UpdateGroupName(final String groupid){
		Map<String, String> map=new HashMap<String, String>();
		map.put("groupId", groupid);
		VolleyUtils.getInstance().addToRequestQueue(
            new StringPostRequest(CommonUtils.getInstance(context).getServerURl()
                + "/cloudlexueserver/desktop/group/findbyid.do",
                map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String arg0) {
                        Gson gson = new Gson();
                        try {
                        	GroupcohortclusterInfo info = gson.fromJson(arg0,GroupcohortclusterInfo.class);
                        	if (info!= null) {
                        		dataBaseManager.updateGroupNoName(info);
                        		dataBaseManager.getGroupListFromDb();
	                        	//同步内存中的群名称
								for (GroupcohortclusterInfo ginfo : dataBaseManager.getGroupList()) {
									
									if (ginfo.getId().equals(info.getId())) {
										ginfo.setGroupName(info.getGroupName());
									}
								}
								return;//跳出本方法
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }
			
		}), TAG);
	}
    /**
     * Writes the row and also appends it to the cached list, so confirmHasGroup sees the group for
     * later messages without a reload.
     */
    private void inserTodata(String groupId ){
		GroupcohortclusterInfo info = new GroupcohortclusterInfo("未知", groupId,DateUtil.getCurrentTime(),1);
        dataBaseManager.insertGroup(info);
        dataBaseManager.getGroupList().add(info);
	}
    
    private void inserTodata(String groupId ,String groupName){
    	GroupcohortclusterInfo info = new GroupcohortclusterInfo(groupName, groupId,DateUtil.getCurrentTime(),1);
        dataBaseManager.insertGroup(info);
        dataBaseManager.getGroupList().add(info);
    }

	/**
	 * Line breaks, "<br>" and spaces are removed before matching, so a spaced-out marker still
	 * counts. On a match it deletes this sender's chat history, broadcasts a friend-list update
	 * and a delete refresh, and returns true, which stops dealComeInMessage after the receipt.
	 */
	private boolean messageDelGroup(String messeag,String from){
		String allgsonmes = messeag;
		allgsonmes=allgsonmes.replace("<br>", "").replace("\n", "") ;
		allgsonmes=allgsonmes.replace(" ", "");
        if (allgsonmes.contains("u*p*d*a*t*e*f*r*i*e*n*d*l*i*s*t*")) {
        	
        	//删除消息记录
    		deleteMesData(from);
        	//删除好友
        	Intent intent = new Intent("com.belterix.myfriend_updatefriend");
			intent.putExtra("type","*+-@=-*d*e*l*f*r*i*e*n*d");
			sendBroadcast(intent);
			//刷新界面
			Intent intent2 = new Intent("com.belterix.myfriend_delefriend");
			sendBroadcast(intent2);
			return true;
        }
        return false;
	}
	
	/**
	 * The JSON is taken from the stripped text starting right after the marker's length, so the
	 * marker must open the message. The friend name is "from" before its last '@', for example
	 * "bob@host/res" gives "bob", so "from" must contain '@'. A current friend is also removed on
	 * the server, then type "2" is recorded and the local history deleted.
	 */
	private boolean messageDelFriendFilter(String messeag,String from){
		String allgsonmes = messeag;
		allgsonmes=allgsonmes.replace("<br>", "").replace("\n", "") ;
		allgsonmes=allgsonmes.replace(" ", "");
        if (allgsonmes.contains("*+-@=-*d*e*l*f*r*i*e*n*d")) {
        	
        	String username = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
        	String friendUserName=from.substring(0, from.lastIndexOf("@"));
        	String type="*+-@=-*d*e*l*f*r*i*e*n*d";
        		
        	String gsonmes=allgsonmes.substring("*+-@=-*d*e*l*f*r*i*e*n*d".length());
			Gson gson= new Gson();
	  		Type listType = new TypeToken<HashMap<String, Object>>(){}.getType(); 
	  		HashMap<String, Object> hashMap = (gson.fromJson(gsonmes, listType));
	  		String friendname=(String) hashMap.get("deleteName");
	  		//删除好友
			if(GlobalShared.getAllFriendMap(context).containsKey(friendUserName)){
				String url = CommonUtils.getInstance(context).getServerURl()
			            + "/lexueserver/desktop/friend/removeFriend.do";
				User user= (User) GlobalShared.getAllFriendMap(context).get(friendUserName);
				// The friend's teacher id goes in both as currentTeacherId and as teacherId.
				deletefriend(url, friendUserName, user.getTeacherId(), user.getGroupId(), user.getTeacherId());
			}
			
			addFriendAuthentification(friendUserName, username, friendname, "2");
			
		
			//删除消息记录
			deleteMesData(from);
			Intent intent = new Intent("com.belterix.myfriend_updatefriend");
			intent.putExtra("from",friendUserName);
			intent.putExtra("type",type);
			sendBroadcast(intent);
			Intent intent2 = new Intent("com.belterix.myfriend_delefriend");
			sendBroadcast(intent2);
        	return true;
            
        }else if (allgsonmes.contains("*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d")) {
			String gsonmes=allgsonmes.substring("*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d".length());
			Gson gson= new Gson();
			Type listType = new TypeToken<HashMap<String, Object>>(){}.getType(); 
			HashMap<String, Object> hashMap = (gson.fromJson(gsonmes, listType));
			String friendname=(String) hashMap.get("respondentName");
			String address = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
        	String friendUserName=from.substring(0, from.lastIndexOf("@"));
        	String type="2";
        	addFriendAuthentification(friendUserName, address, friendname, type);
			return true;
        }
        return false;
	}
	
	
	/**删除与好友的消息记录**/
	private void deleteMesData(String from) {
		String friendUserName=from.substring(0, from.lastIndexOf("@"));
		if(!GlobalShared.getAllFriendMap(context).containsKey(friendUserName)){
    		return;
    	}
		User user = (User) GlobalShared.getAllFriendMap(context).get(friendUserName);
		Constant.ConValue.ALL_MESSAGE -=user.getMsgCount();
		CommonUtils.getInstance(context).callBackRetMsgCountShowMsgState();
		user.setMsgCount(0);
		TabReceiverManager.sendTabReflashBroadcast(context);
		sendUiBroadcast(1,"com.belterix.recent.command");
		dataBaseManager.deleteMessage(user, true);
		GlobalShared.getAllUserMap(context).remove(friendUserName);
	}

	/**
	 * The accept or reject JSON follows the marker at the start of the raw message. Accept
	 * broadcasts the new friend, records type "1" and re-sends presence. Reject records type "2".
	 * A true return makes dealComeInMessage treat the message as one-to-one.
	 */
	private boolean messageAddFriendFilter(final String messeag,final String from){
            if (messeag.contains("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d") ||messeag.contains("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d")) {
            	String type="";
            	boolean isadd=false;
            	String gsonmes=messeag.replace("<br>", "").replace("\n", "").replace(" ", "");
            	if (messeag.contains("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d")) {
					gsonmes=messeag.substring("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d".length());
				}else if (messeag.contains("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d")) {
					gsonmes=messeag.substring("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d".length());
				}
  			   	Gson gson= new Gson();
  			   	Type listType = new TypeToken<HashMap<String, Object>>(){}.getType(); 
  			   	HashMap<String, Object> hashMap = (gson.fromJson(gsonmes, listType));
  			   	String friendname=(String) hashMap.get("respondentName");
  			   	String address = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
  			   	final String friendUserName=from.substring(0, from.lastIndexOf("@"));
            	if (messeag.contains("*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d")) {
            		Intent intent = new Intent("com.belterix.myfriend_updatefriend");
        			intent.putExtra("from",friendUserName);
        			intent.putExtra("type","*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d");
        			sendBroadcast(intent);
            		isadd=true;
            		type="1";
				}else if (messeag.contains("*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d")) {
					type="2";
				}
            	
            	if (isadd) {
					//再次发送当前人已上线的消息，以住更新离线人的状态为在线
            		new Thread(new Runnable(){
    					@Override
    					public void run() {
							// Waiting on the runnable's own monitor, which nothing notifies, acts
							// as a 6-second pause before the presences are sent.
							synchronized (this) {
								try {
									this.wait(6000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							int i=0;//发送三次
							while(i<3){
								i++;
									 Presence presence = new Presence(Presence.Type.available);
									 String accountSign = CommonUtils.getInstance(context).getShareUtils().getString("accountSign", "");
									 if (StringUtils.isNotBlank(accountSign)) {
										 presence.setStatus(accountSign);
									 }
									 String to;
									 
									 // A full JID keeps its bare part, for example
									 // "bob@host/phone" gives "bob@host". A sender with no
									 // resource is addressed as friendUserName@domain.
									 if (from.contains("/")) {
										to = from.substring(0, from.lastIndexOf("/"));
									} else {
										to =friendUserName+"@"+CommonUtils.getDomain();
									}
									 presence.setTo(to);
									// Each of the three presences is sent only if the connection
									// is up at that moment. Skipped ones are not retried.
									if(XmppTool.getInstance(context).isXmppConnect()){
									 getConnection().sendPacket(presence);
									 Log.i("msgdebug", "SING_FRIEND_ACCEPT to:"+to);
								 }
							}
							
    					}
            		}).start();
				}
            	
            	//提交好友认证结果
            	addFriendAuthentification(friendUserName, address, friendname, type);
            	return true;
            }
		return false;
	}
	

    /**
     * The body must start with "#$$#". The text from index 1 up to the last ']' is split on ';',
     * so field 1 is the group id and field 2 the gag value. For example "#$$#a;g1;1]" gives
     * "$$#a;g1;1", then "g1" and "1".
     */
    private boolean messageFilterJinyan(String messeag){
    	if(messeag.startsWith("#$$#")){
			int beginIndex = messeag.indexOf("#$$#")+1;
			int endIndex = messeag.lastIndexOf("]");
			String[] strs=messeag.substring(beginIndex, endIndex).split(";");
			dataBaseManager.updateGagWithGroup(strs[1],strs[2]);//更新群的禁言状态
			return true;
    	}
    	return false;
    }
    /**
	 * 添加成功后添加好友认证**/
    private void addFriendAuthentification(String address,final String loginAddress,final String name,final String type){
	       
	       final String url = CommonUtils.getInstance(context).getServerURl()
	                + "/lexueserver/latest/addAuthentification.do";
	       HashMap<String, String> map=new HashMap<String, String>();
	       map.put("address", address);
	       map.put("type", type);
	       map.put("loginAddress", loginAddress);
	       map.put("name", name);
	       VolleyUtils.getInstance().addToRequestQueue(
	                new StringPostRequest(url,
	                    map,
	                        new Response.Listener<String>() {

	                            @Override
	                            public void onResponse(String arg0) {
	                                if( "".equals(arg0 )
	                                        || "sessionTimeout".equals(arg0)){
	                                    return;
	                                }
	                                Gson gson = new Gson();
	                                FriendAuthentification friendAuthentification = gson.fromJson(arg0, FriendAuthentification.class);
	                               
	                            }
	                        },
	                        new Response.ErrorListener() {

	                            @Override
	                            public void onErrorResponse(VolleyError arg0) {
	                            }

	                        }),
	                        ChatListenerService.class.getName(),
	                        20000);
		    }
    /**
     * 删除好友
     * @param url
     * @param removeUserName
     * @param currentTeacherId
     * @param groupId
     * @param teacherId
     */
     private void deletefriend(String url,String removeUserName,String currentTeacherId,String groupId,String teacherId){
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("removeUserName", removeUserName);
        map.put("currentTeacherId", currentTeacherId);
        map.put("groupId", groupId);
        map.put("teacherId", teacherId);
        VolleyUtils.getInstance().addToRequestQueue(
                new StringPostRequest(url,
                    map,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String arg0) {
                            	Log.i("msgdebug", "deletefriend http message:"+arg0);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError arg0) {
                            }

                        }),
                        ChatListenerService.class.getName(),
                        20000);
    }
     
     
     //接收到消息过滤器
     private boolean messageFilter(String messeag){
    	 if(messeag.contains("[&shake&]false")
            || messeag.contains("*+-@=-*u*p*d*a*t*e")
            || messeag.contains("*+-@=-*g*r*a*n*t")
            || messeag.contains("*+-@=-*u*n*g*r*a*n*t")){
    		 return true;
    	 }
    	 if (confirmHasGroup(messeag)) {//本地还没有这个群，新建组
    		 inserNewGroup(messeag);
    	 }
    	 if (messeag.contains("*+-@=-*")) {
    		 Message msgy = new Message();
             msgy.what=99;
             Bundle bd = new Bundle();
             LogManager.d(TAG, "messeag  :"+messeag);
             bd.putSerializable("message", messeag);
             msgy.setData(bd);
             handler.sendMessage(msgy);
             if (messeag.contains("*+-@=-*j*o*i*n")||messeag.contains("*+-@=-*c*r*e*a*t*e")) {
          	   return true;
             }
		}
		return false;
		
	}
    /**
     * 处理接收来自连接的消息
     * @param messeag 消息内容
     * @param From 消息发送的人
     * @param date 发送消息的时
     */

 	private void dealComeInMessage(String messeag, String From, String date, String uuid) {
 		Log.i("msgdebug", "messeag:" + messeag);
 		SimplePacketExtension ff = new SimplePacketExtension("ff");
 		String ownId=CommonUtils.getInstance(context).getOwnId();
 		boolean isFriend=false;//是否有新好友添加
 		if(messageFilterJinyan(messeag)){
 			ff.setNamespace("c2c");
 			sendFeedbackMsg(From, uuid, ff);
 			return ;
 		}else if(messageDelGroup(messeag, From)){//解散群
 			
 			ff.setNamespace("c2c");
 			sendFeedbackMsg(From, uuid, ff);
 			return ;
 		 }else if(messageDelFriendFilter(messeag, From)){//删除好友
 			ff.setNamespace("c2c");
 			sendFeedbackMsg(From, uuid, ff);
 			return ;
 		}else{
 			isFriend=messageAddFriendFilter(messeag, From);//新好友添加失败和被添加成功
 		}

 		if(messageFilter(messeag)){//系统消息，直接回执
 			ff.setNamespace("c2g");
 			sendFeedbackMsg(From, uuid, ff);
 			return ;
 		}
 		
        ContentValues values = null;//最近会话列表数据
 		Msg msgPackage = null;
 		boolean isDimiss=false;//群是否解散
 		// A delete event that carries a group name, like a leave with a name below, is kept out of
 		// the group branch. It is stored as a one-to-one message from admin.
 		if (messeag.contains("*+-@=-*d*e*l*e*t*e")) { 
			String groupInfo = messeag.substring(messeag.indexOf("*+-@=-*d*e*l*e*t*e")+"*+-@=-*d*e*l*e*t*e".length(),messeag.lastIndexOf("}")+1).trim();
			GroupNew groupNew=(new Gson()).fromJson(groupInfo, GroupNew.class);
			String groupName=groupNew.getGroupName();
			if (groupName!= null && !groupName.equals("")) {
				//解散群，需要做插入操作
				isDimiss=true;
			}else{
				isDimiss=false;
			}
		}
 		boolean isLeave=false;
 		if (messeag.contains("*+-@=-*l*e*a*v*e")) { 
			String groupInfo = messeag.substring(messeag.indexOf("*+-@=-*l*e*a*v*e")+"*+-@=-*l*e*a*v*e".length(),messeag.lastIndexOf("}")+1).trim();
			String leavename=(new Gson()).fromJson(groupInfo, GroupLeave.class).getGroupName();
			if (leavename!= null && !leavename.equals("")) {
				//群成员离开，需要做插入操作
				isLeave=true;
			}else{
				isLeave=false;
			}
		}
 		// The group branch needs AcceptUtils to see a group message that is not a named delete, a
 		// named leave or a friend accept or reject.
 		if(acceptUtils.isGroupMessage(messeag) && !isDimiss && !isLeave && !isFriend){//这是群消息
 			//data deals
 			ff.setNamespace("c2g");
 			String messages = messeag;
 			userId = From;
 			// Strips the resource, for example "u1@host/res" gives "u1@host".
 			if (userId.lastIndexOf("/") >= 0) {// 得到用户名，还是userId
 				userId = userId.substring(0, userId.lastIndexOf("/"));//解析出目标用户id
 			}
 			
 			String groupId = acceptUtils.getGroupId(messeag)[0];
 			fromUserId = groupId.trim();
 			//deal with data
 			if(isOffline){//如果是离线消息
 			    
	 			// Delayed copies are keyed by uuid, so a message redelivered before the 15-second
	 			// flush is buffered once.
	 			if(!offlineMap.containsKey(uuid)){
	 				offlineMap.put(uuid, new HistoryMsgDTO(uuid, messages, groupId, date, 1, userId, "IN"));
	 			}
 			}else{
 				// When insertMessage returns null, no Msg is built, so the message gets a receipt
 				// but no UI dispatch.
 				values=dataBaseManager.insertMessage(groupId, userId, messages, date, "IN",ownId, 1, uuid);
	 			if (values != null) {
	 				msgPackage = new Msg(values,groupId);
	 				List<GroupcohortclusterInfo> list = dataBaseManager.getGroupList();
	 				for (GroupcohortclusterInfo info : list) {
	 					// Adds one to the cached unread number of the matching group.
	 					if (info.getId().equals(fromUserId)) {
	 						info.setNum(info.getNum()+1);
						}
	 				}
				}
 			}
 		
 		}else{//紧当成单消息来处理
 			//data Deals
 			ff.setNamespace("c2c");
 			String messages = messeag;
 			userId = From;
 			if (userId.lastIndexOf("/") >= 0) {// 得到用户名，还是userId
 				userId = userId.substring(0, userId.lastIndexOf("/"));//解析出目标用户id
 			}
 			// Marker messages other than add-friend are attributed to "admin@" plus the sender's
 			// server, for example "bob@host" gives "admin@host". Add-friend ones go to
 			// "addfriend@" plus that server. A sender without '@' uses the configured server
 			// setting.
 			if (messages.contains("*+-@=-*") && !messages.contains("*+-@=-*a*d*d*f*r*i*e*n*d")) {
				ff.setNamespace("c2g");
				String adminServer;
				if(userId.contains("@")){
					adminServer=userId.substring(userId.lastIndexOf("@")+1);
				}else{
					adminServer=CommonUtils.getInstance(context).getShareUtils().getString(Constant.SetConfigConstant.imserversettingsArrayKey[1]);
				}
				userId="admin@"+adminServer;
				LogManager.i("message", "userid:"+userId);
 			}else if(messages.contains("*+-@=-*") && messages.contains("*+-@=-*a*d*d*f*r*i*e*n*d")){
 				String adminServer;
				if(userId.contains("@")){
					adminServer=userId.substring(userId.lastIndexOf("@")+1);
				}else{
					adminServer=CommonUtils.getInstance(context).getShareUtils().getString(Constant.SetConfigConstant.imserversettingsArrayKey[1]);
				}
				userId="addfriend@"+adminServer;
				LogManager.i("message", "userid:"+userId);
 			}
 			if(messages.contains("*+-@=-*k*i*c*k") ){
 				// Kick messages are acknowledged with "c2c" even though they carry a marker.
 				ff.setNamespace("c2c");
 			}
 			fromUserId = userId;
 			if (messages.contains("*+-@=-*a*d*d*f*r*i*e*n*d")) {
 				String username = CommonUtils.getInstance(context).getShareUtils().getString("accountId");
 				//插入数据库
 				String gsonmes=messeag.substring("*+-@=-*a*d*d*f*r*i*e*n*d".length());
 				Gson gson = new Gson();
 				Friend_AddApply_MsgRecord addfriend = gson.fromJson(gsonmes, Friend_AddApply_MsgRecord.class);
 				dataBaseManager.insertAddfriendMessage(addfriend.getGroupId(), addfriend.getProposerUserName(), date, username);
 			}
 			if(isOffline){//是离线消息
 			    if(!offlineMap.containsKey(uuid)){ 			        
 			        offlineMap.put(uuid, new HistoryMsgDTO(uuid, messages, "", date, 1, userId, "IN"));
 			    }
 			}else{//不是离线消息
	 			values=dataBaseManager.insertMessage("", userId, messages, date, "IN", ownId, 1, uuid);
	 			if (values != null) {
	 				msgPackage = new Msg(values);
				}
 			}
		}
 		// Only stored messages are dispatched, and delayed ones are not. A repeated id within the
 		// window is skipped.
 		if(values!=null && msgPackage!=null){
 			inMsgCount++;
 			if(!isOffline){
 				if(!inMsgList.containsKey(msgPackage.getId())){
 					inMsgList.put(msgPackage.getId(), msgPackage);
 					// Notices are turned off before the first pass, and only the delayed runnable
 					// turns them back on.
 					CommonUtils.getInstance(context).setIsShowNotice(false);
 					Message msg=handler.obtainMessage();
 					msg.what=3;
 					msg.obj=msgPackage.getFriendid();
 					Bundle bd = new Bundle();
 					bd.putSerializable("msgPackage", msgPackage);
 					bd.putString("fromUserId", fromUserId);
 					msg.setData(bd);
 					msg.sendToTarget();
 					final Msg bundlem=msgPackage;
 					final String bundleFrom=fromUserId;
 					// Every message schedules a runnable, but only the first to run with a
 					// non-zero count flushes. For example, three messages within a second give a
 					// count of 3: the first runnable sleeps 4 s, clears the window, posts once
 					// with notices on and sets the count to 0, and the next two find 0 and do
 					// nothing.
 					noticeService.schedule(new Runnable() {
 						@Override
 						public void run() {
 							if(inMsgCount!=0){
 								if(inMsgCount>2){
 									try {
 										Thread.sleep(4000);
 									} catch (InterruptedException e) {
 										e.printStackTrace();
 									}
 								}
 								inMsgList.clear();
 								CommonUtils.getInstance(context).setIsShowNotice(true);
 								Message msg=handler.obtainMessage();
 			 					msg.what=3;
 			 					msg.obj=bundlem.getFriendid();
 			 					Bundle bd = new Bundle();
 			 					bd.putSerializable("msgPackage", bundlem);
 			 					bd.putString("fromUserId", bundleFrom);
 			 					msg.setData(bd);
 			 					msg.sendToTarget();
 								inMsgCount=0;
 							}
 						}
 					}, 1000, TimeUnit.MILLISECONDS);
 				}
 			}
		}
		// The receipt echoes the sender's uuid with the namespace chosen above, "c2c" or "c2g".
		sendFeedbackMsg(From, uuid, ff);
 	}
    /**
     * Builds a message to the sender with a "cb" extension holding the uuid, the "ff" extension
     * and, when an account id is stored, a "to" extension with that id. It is sent through a chat
     * opened for TEMP_USER. A send failure is only logged.
     */
    private void sendFeedbackMsg(String From,String uuid,SimplePacketExtension ff){
      //服务器端接受结果，判断Message是否接收成功
          try {
            ChatManager chatManager = XmppTool.getInstance(this).getChatManager();
            if(chatManager != null ){ 
                        
	            Chat newchat = chatManager.createChat(Constant.ConValue.TEMP_USER, null);
	          
              org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
              msg.setTo(From);
              
              
              //回执
              SimplePacketExtension cb = new SimplePacketExtension("cb");
              cb.setNamespace(uuid);
              msg.addExtension(cb);
              msg.addExtension(ff);
              String mto = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
              if(StringUtils.isNotBlank(mto)){
            	  SimplePacketExtension to = new  SimplePacketExtension("to");
            	  to.setNamespace(mto);
            	  msg.addExtension(to);
              }
              Log.i("msgdebug", "kick:"+msg.toXML());
              newchat.sendMessage(msg);
            }
          } catch (XMPPException e) {
            Log.e("xmppdebug", "发送回执失败："+e.getMessage());
            e.printStackTrace();
          }
    }
    /**
     * 服务器接收到新消息，根据不同的类型记录
     * @param message
     */
    public void getServerMessage(org.jivesoftware.smack.packet.Message msg,String date,String uuid) {
        String messeag = msg.getBody();
        String From = msg.getFrom();
        
        //一对一聊天数据的处理
        dealComeInMessage(messeag, From, date, uuid);
    }

    /**
     * getUnreadNum touches the database, so it runs on a new thread. The notice is then built on
     * the main thread through code 403.
     */
    private void sendMessageNotice(Intent intent){
        final Intent intentm=intent;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				dataBaseManager.getUnreadNum();
				Message m=handler.obtainMessage(sendnoticeinnotop, intentm);
				handler.sendMessage(m);
			}
		}).start();
    }
    
    
    /**
     * Parses a JSON list of history messages on a worker thread. Messages from someone else become
     * "IN" and read, with friend "admin@domain" for marker bodies or sender@domain otherwise. Own
     * messages become "OUT" with friend "toid@domain". For example, fromid "bob" for account "me"
     * gives "bob@domain".
     */
    private void getHistiryMessages(Message msg){
    	final Gson gson = new Gson();
        final Type listType = new TypeToken<List<HistoryMsgDTO>>(){}.getType();
        final String message = msg.getData().getString("message");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
					final ArrayList<HistoryMsgDTO> list = gson.fromJson(message, listType);
					if (list == null || list.isEmpty())
						return;

					// translate the data ,and then insert two the db
					String username = CommonUtils.getInstance(context)
							.getShareUtils().getString("accountId","");
					String domain = "@" + CommonUtils.getDomain();
					List<HistoryMsgDTO> translist = new ArrayList<HistoryMsgDTO>();
					for (HistoryMsgDTO msg : list) {
						// messageFilter may create groups and post code 99 even here, so history
						// control messages still act on local state. They are stored unchanged.
						if (!messageFilter(msg.getMsg())) {
							if (msg.getFromid() != null
									&& !username.equals(msg.getFromid())) {
								if (msg.getMsg().contains("*+-@=-*")) {
									msg.setFriendid("admin" + domain);
								} else {
									msg.setFriendid(msg.getFromid() + domain);
								}
								msg.setType("IN");
								msg.setIsread(1);
							} else {
								msg.setFriendid(msg.getToid() + domain);
								msg.setType("OUT");
								msg.setIsread(0);
							}
						}
						translist.add(msg);
					}
					dataBaseManager.insertHistoryMessage(translist);
					sendUiBroadcast(1, "com.belterix.recent.command");
					TabReceiverManager.sendTabReflashBroadcast(context);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
            }
        }).start();
    }
	
	/**
	 * uuid to delayed message, filled by dealComeInMessage and emptied by the 15-second flush.
	 */
	private Map<String,HistoryMsgDTO> offlineMap = new ConcurrentHashMap<String,HistoryMsgDTO>();/**离线消息存放的数组*/
    /**
     * A staging list for one flush. It is cleared after the matching entries have left offlineMap.
     */
    private ArrayList<HistoryMsgDTO> offlineMessages = new ArrayList<HistoryMsgDTO>();
    private class MyChatListener implements PacketListener {
	    /**
	     * True while a flush is pending, so a burst of delayed messages starts only one 15-second
	     * timer.
	     */
	    volatile boolean hasRunn = false;
        @Override
        public void processPacket(Packet packet) {
            if(packet instanceof org.jivesoftware.smack.packet.Message){
            
                org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message)packet;
                
                // Both steps run for every Message packet, including body-less receipts.
                // setCallBackIQ marks the uuid's outgoing message as delivered.
                String timeStamp= getServerTimer(msg);
                String uuid = setCallBackIQ(msg, timeStamp);
                if (msg.getBody() != null) {
                    DelayInformation extenion=(DelayInformation)msg.getExtension("x", "jabber:x:delay");
                    LogManager.e(TAG, "timeStamp  :"+timeStamp);
                    
                    // A jabber:x:delay stamp marks the message as offline. Its own time, formatted
                    // to milliseconds, replaces the server timestamp.
                    if(extenion!=null){
                        isOffline = true;
                        timeStamp = DateUtil.dateToStr(extenion.getStamp(),"yyyy-MM-dd HH:mm:ss.SSS");
                        insertOfflineMessage();
                    }else{
                        isOffline = false;
                    }
                    getServerMessage(msg, timeStamp, uuid);
                }
                LogManager.e(TAG, "uuid   :"+uuid);
            }
            
        }
        
        /**
         * The first delayed message starts a thread that waits 15 s and then saves every buffered
         * message in one insert, sends the offline refresh and removes only what it saved.
         * Messages arriving during the insert stay for the next timer, because hasRunn is reset
         * before the copy.
         */
        private void insertOfflineMessage(){
            
            if(!hasRunn){
                hasRunn = true;
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(15000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Offline messages after a reconnect start a new save.
                        hasRunn = false;
                        offlineMessages.addAll(offlineMap.values());
                        dataBaseManager.insertHistoryMessage(offlineMessages);
                        sendUiBroadcast(1, "com.belterix.recent.command", true);
                        TabReceiverManager.sendTabReflashBroadcast(context);
                        // Only what was saved leaves the map; messages that came meanwhile stay.
                        offlineMap.values().removeAll(offlineMessages);
                        CollectionUtil.clear(offlineMessages);
                    }
                }).start();
            }
        }
	    
	}
    /**
     * Works on the connection field, so getConnection must have set it. Listener fields are nulled
     * so addMessagesListener builds new ones next time. XmppTool then closes the connection.
     */
    private void removeAllListenner(){
    		if (myChatListener != null) {
    			connection.removePacketListener(myChatListener);
    			 myChatListener = null;
    		}
    		if (connectListener != null) {
    			connection.removeConnectionListener(connectListener);
    			connectListener = null;
    		}
    		if (pingPacketListener != null) {
    			connection.removePacketListener(pingPacketListener);
    			pingPacketListener = null;
    		}
    		XmppTool.getInstance(context).closeConnection();
    }
    /*
     * 获取到时间，第一次同步
     * @param ms消息MESSAGE
     * @return 时间
     */
    public String getServerTimer(org.jivesoftware.smack.packet.Message ms){
        for (PacketExtension p : ms.getExtensions()) {
            if (!"st".equals(p.getElementName()) ) {
                continue;
            }
            String st =p.getNamespace();
            if (StringUtils.isNotBlank(st)) {
                if (st.toLowerCase().contains("t") || st.toLowerCase().contains("z")) {
                    st = DateUtil.UTC2LocalTime(st);
                }
            }
            
            setTimeCut(st);
            return st;
        }
        return DateUtil.getCurrentTime();
    }
    
    /**
     * 发送成功信息
     * @param ms 包含了CB标签的消息
     * @return CB标签的NameSpa值
     */
    private  synchronized String setCallBackIQ( org.jivesoftware.smack.packet.Message ms,String transtime){
        String uuid = "";
        for (PacketExtension p : ms.getExtensions()) {
            if("cb".equals(p.getElementName())){
                uuid = p.getNamespace();
            }
        }
        
        if(uuid != null){//将UUID返回数据库
            dataBaseManager.UpdateMsgSendSuccess(uuid, transtime);
            sendMessageSuccessBroadcast(uuid);//回调
        }
        return uuid;
    }
  //同步时间差
  private void setTimeCut(String time){
      // Set only once, while the offset is still 0, to the parsed time minus local time. For
      // example, a parsed 2000 ms and a local 1500 ms give 500.
      if(0 == GlobalShared.tiemcut){
          GlobalShared.tiemcut = DateUtil.strToDateTime(time).getTime() - (new Date().getTime());
      }
  }
  
  //发送异步任务
  private ExecutorService executorService = Executors.newSingleThreadExecutor();
  private TaskSubmitter taskSubmitter = new TaskSubmitter(this);
  private List<Runnable> taskList = new ArrayList<Runnable>();
  private TaskTracker taskTracker = new TaskTracker(this);
  private Future<?> futureTask;
  private Thread reconnection = new ReconnectionThread(this);
  private Thread pingServerThread;
  
  /**
   * Drops pending tasks, interrupts the running one and builds a new executor, submitter and
   * tracker. It also interrupts the reconnection thread and replaces it with one that is not
   * started, so nothing retries until startReconnectionThread is called.
   */
  private void reloadExecutorTask(){
	  if(executorService!=null){
		  getTaskList().clear();
		  executorService.shutdownNow();
	  }
	  executorService = Executors.newSingleThreadExecutor();
	  taskSubmitter = new TaskSubmitter(this);
	  taskList = new ArrayList<Runnable>();
	  taskTracker = new TaskTracker(this);
	  reconnection.interrupt();
	  reconnection = new ReconnectionThread(this);
  }
  
  /**
   * Vibrates for 300 ms unless the stored setting differs from "1". A missing setting counts as
   * "1".
   */
  private void showSound(){//获取系统保存的提示信息，
		String show=CommonUtils.getInstance(context).getShareUtils().getString(
				Constant.SetConfigConstant.basicsettingsArrayKey[1], "1");
		if ("1".equals(show)) {//1代表开启状态
	        	Vibrator vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	    		vibrator.vibrate(300);	
			}
  }
  @Override
  public void onDestroy() {
  	// The receiver is unregistered first, so no network change can queue a login while the
  	// executor is torn down. The listeners are then removed and the connection closed.
  	super.onDestroy();
  	isConflict=false;
  	unregisterReceiver(networkStateReceiver);
  	isConnectionListener=false;
  	LogManager.e("xmppdebug", "ChatListenerService onDestroy");
  	reloadExecutorTask();
	removeAllListenner();
  }

  /**
   * 判断群消息所属的群是否在本地还不存在
   * boolean
   */
 	public boolean confirmHasGroup(String message){
  		if(dataBaseManager.getGroupList()!=null && acceptUtils.isGroupMessage(message)){
  			if ( dataBaseManager.getGroupList().size() >0 ) {
  				String gourpId = acceptUtils.getGroupId(message)[0];
	  			List<String> listStr = new ArrayList<String>();
	  			for (int i = 0; i < dataBaseManager.getGroupList().size(); i++) {
	  				listStr.add(dataBaseManager.getGroupList().get(i).getId());
				}
				return !listStr.contains(gourpId);
			}
  			return true;
  		}
  		return false;
  	}

  /**
   * The getters below create their object when the field is null, so callers never get null even
   * after a reset.
   */
  public ExecutorService getExecutorService() {
  	if (executorService == null) {
  		executorService =Executors.newSingleThreadExecutor();
  	}
  	return executorService;
  }

  public TaskSubmitter getTaskSubmitter() {
  	if (taskSubmitter == null) {
  		taskSubmitter = new TaskSubmitter(this);
  	}
  	return taskSubmitter;
  }

  public List<Runnable> getTaskList() {
  	if (taskList == null) {
  		taskList =new ArrayList<Runnable>(0);
  	}
  	return taskList;
  }
  /**
   * Each task calls this at its end. It submits the oldest waiting task and then decreases the
   * count for the task that just finished. A rejected submit returns a null future and lowers the
   * count once more, so the rejected task is not counted.
   */
  public void runTask() {
      LogManager.e("xmppdebug", "runTask()...");

      synchronized (getTaskList()) {
          futureTask = null;
          if(!getTaskList().isEmpty()){
              Runnable runnable = getTaskList().get(0);
              getTaskList().remove(0);
              futureTask = getTaskSubmitter().submit(runnable);
              if(futureTask==null){
                  getTaskTracker().decrease();
              }
          }
      }
      getTaskTracker().decrease();
      LogManager.e("xmppdebug", "runTask()...done");
  }

  public TaskTracker getTaskTracker() {
  	if (taskTracker == null) {
  		taskTracker = new TaskTracker(this);
  	}
  	return taskTracker;
  }

  public Future<?> getFutureTask() {
      return futureTask;
  }
  /*********************
   * Task implementation
   **********************************/
  private void submitConnectTask() {
      LogManager.e("xmppdebug", "submitConnectTask()...");

      addTask(new ConnectTask(this));
  }

  private void submitLoginTask() {
      LogManager.e("xmppdebug", "submitLoginTask()...");
      addTask(new LoginTask());
  }

  /**
   * The count goes up first. With no waiting tasks the runnable is submitted straight away,
   * because the single-thread executor queues it behind a running task. Otherwise it waits in the
   * list until runTask pulls it.
   */
  private void addTask(Runnable runnable) {
      LogManager.e("xmppdebug", "addTask(runnable)...");
      getTaskTracker().increase();
      synchronized (getTaskList()) {
      	if (getTaskList().isEmpty()) {
      		futureTask = getTaskSubmitter().submit(runnable);
      		if(futureTask==null){
      			getTaskTracker().decrease();
      		}
      	} else {
      		getTaskList().add(runnable);
      	}
      }
      LogManager.e("xmppdebug", "addTask(runnable)... done");
  }
  /**
   * Opens the connection when it is not up. A failure is only logged, and runTask follows in both
   * cases to move the queue on.
   */
  private class ConnectTask implements Runnable {

      private  ChatListenerService chatListenerService;

      public ConnectTask(ChatListenerService chatListenerService) {
          this.chatListenerService=chatListenerService;
      }

      @Override
      public void run() {
          LogManager.e("xmppdebug", "ConnectTask.run()...");

          if (!XmppTool.getInstance(context).isXmppConnect()) {
              try{
              XmppTool.getInstance(context).getConnection();
              }catch(XMPPException e){
                  LogManager.e("xmppdebug", "XMPP connection failed"+e);

              }
              chatListenerService.runTask();
          }else{
          	 LogManager.e("xmppdebug", "XMPP connected already");
          	chatListenerService.runTask();
          }
      }
  }
  
  
  /**
   * Does nothing when GlobalShared.isUnregister is set. With no account or no network it
   * broadcasts 305 and ends. Otherwise it logs in if needed and re-attaches listeners. runTask is
   * reached on every path, so the queue keeps moving.
   */
  private class LoginTask implements Runnable {
      @Override
      public void run() {
          LogManager.e("xmppdebug", "LoginTask:beforestart");
          if(GlobalShared.isUnregister!=true){
    	  LogManager.e("xmppdebug", "LoginTask:start");
          if(!CommonUtils.getInstance(context).hasAccount() || !NetWork_Util.hasNet(context)){
        	  runTask();
              sendXmppBroadcast(305);
              return;
          }
          
          LogManager.e("xmppdebug", "login xmpp start");
          if(!XmppTool.getInstance(context).isXmppLogin()){
              loginXmpp();
          }
          addMessagesListener();

         
          LogManager.e("xmppdebug", "login xmpp stop");
      }
          runTask();
      }
  }
  /**
   * 任务计数
   *
   */
  public class TaskTracker {
  	final  ChatListenerService chatListenerService;
  	public int count;

  	public TaskTracker(ChatListenerService chatListenerService) {
  		this.chatListenerService = chatListenerService;
  		this.count = 0;
  	}

  	public void increase() {
  		synchronized (chatListenerService.getTaskTracker()) {
  			chatListenerService.getTaskTracker().count++;
  			LogManager.d("xmppdebug", "Incremented task count to " + count);
  		}
  	}

  	public void decrease() {
  		synchronized (chatListenerService.getTaskTracker()) {
  			chatListenerService.getTaskTracker().count--;
  			LogManager.e("xmppdebug", "Decremented task count to " + count);
  		}
  	}

  }
  /**
   * 任务池
   */
  public class TaskSubmitter {

      final  ChatListenerService chatListenerService;

      public TaskSubmitter(ChatListenerService chatListenerService) {
          this.chatListenerService=chatListenerService;
      }

      public Future submit(Runnable task) {
          Future result = null;
          if (!chatListenerService.getExecutorService().isTerminated()
                  && !chatListenerService.getExecutorService().isShutdown()
                  && task != null) {
              result = chatListenerService.getExecutorService().submit(task);
          }
          return result;
      }

  }
  
  /**
   * 监听连接状态
   * 
   *
   */
  private class MyListener implements ConnectionListener {
      @Override
      public void connectionClosed() {
          LogManager.e("error", "connectionClosed offLine!!!");
          LogManager.e("xmppdebug", "connectionClosed offLine!!!");
          isConnectionListener = false;
          removeAllListenner();
      }
      @Override
      public void connectionClosedOnError(Exception e) {
    	  
          LogManager.e("xmppdebug", "connectionClosedOnError offLine!!!:"+e.getMessage());
          LogManager.e("xmppdebug", "connectionClosedOnError offLine!!!---"+e.getClass().getName());
          
          isConnectionListener = false;
          XmppTool.getInstance(context).closeConnection(true);
          
          if(e instanceof SSLException){
                LogManager.e("xmppdebug", "SSLException");
          }else if(e instanceof XMPPException){
                LogManager.e("xmppdebug", "XMPPException:" + e.toString());

                // 存在被别人挤掉这种的情况
                if (e != null && e.toString() != null && e.toString().contains(":error (conflict)")) {
                  isConflict=true;
                  reloadExecutorTask();
                  sendXmppBroadcast(307);
                  return;
                }
            
          }else if(e instanceof SocketException){
              LogManager.e("xmppdebug", "SocketException");
            }
          
          startReconnectionThread();
      }
      @Override
      public void reconnectingIn(int seconds) {
      }
      @Override
      public void reconnectionFailed(Exception e) {
      }
      @Override
      public void reconnectionSuccessful() {
      }
  }
  /**
   * 定时ping服务器；交流heartbeat确保client/server的连接处于活动状态
   * 
   */

  public class PingServerThread extends Thread {
      private int timeInterval;
      private PingManager pm;
      public PingServerThread(PingManager pm) {
      	timeInterval=1000*30;
      	this.pm=pm;
      }

      @Override
      public void run() {
          try {
          	 while (true) {
          		String accountId = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
                  if (StringUtils.isBlank(accountId)) {
                      break;
                  }
          		 boolean res=pm.pingMyServer();
          		 LogManager.e("xmppdebug", "ping:res"+res);
                  Thread.sleep(timeInterval);
              }
          } catch (InterruptedException e) {
              e.printStackTrace();
          }
      }
  }
  /**
   * 连接XMPP服务器的异步线程
   * 
   * 
   */
  public class ReconnectionThread extends Thread {
      ChatListenerService chatListenerService;
      private int waiting;

      ReconnectionThread(ChatListenerService chatListenerService) {
          this.chatListenerService = chatListenerService;
          this.waiting = 0;
      }

      @Override
      public void run() {
          try {

              while (!isInterrupted()) {
                  LogManager.e("xmppdebug", "Trying to reconnect in " + waiting()
                          + " seconds");
                  Thread.sleep(waiting() * 1000L);
                  if (!XmppTool.getInstance(context).isXmppLogin()){
                      submitLoginTask();
                      waiting++;
                  } else {
                      
                      this.waiting = 0;
                      interrupt();
                  }
              }
          } catch (final InterruptedException e) {
              // An interrupt during sleep, for example from reloadExecutorTask, reports
              // reconnectionFailed on the main thread.
              chatListenerService.handler.post(new Runnable() {
                  @Override
                  public void run() {
                      if (chatListenerService.connectListener != null) {
                          chatListenerService.connectListener
                                  .reconnectionFailed(e);
                      }
                  }
              });
          }
      }

      private int waiting() {
          if (waiting > 20) {
              return 30;
          }
          if (waiting > 13) {
              return 20;
          }
          if (waiting > 7) {
              return 10;
          }
          return 5;
      }
  }
  public Thread getReconnection() {
      if(reconnection==null){
          reconnection = new ReconnectionThread(this);
      }
      return reconnection;
  }

  // thread only process ping server rather than reconnecting
  public Thread getPingServerThread(PingManager pm) {
  	if(pingServerThread==null){
  		pingServerThread=new PingServerThread(pm);
  	}
      return pingServerThread;
  }

  /**
   * A finished Thread cannot be started again, so a terminated one is replaced first. Locking on
   * the current object and checking isAlive keeps two callers from starting it twice.
   */
  public void startReconnectionThread() {
      synchronized (getReconnection()) {
          // 已结束的线程不能再次start，需要新建
          if (getReconnection().getState() == Thread.State.TERMINATED) {
              reconnection = new ReconnectionThread(this);
          }
          if (getReconnection().isAlive() == false) {
              getReconnection().setName("Xmpp Reconnection Thread");
              getReconnection().start();
          }
      }
  }
 // start thread to post ping to server to keep connection alive 
  public void startPingServerThread(PingManager pm) {
  	// Starts the shared ping thread only if it is not running.
  	synchronized (getPingServerThread(pm)) {
  		if (getPingServerThread(pm).isAlive() == false) {
  			getPingServerThread(pm).setName("pm sendserver ping Thread");
  			getPingServerThread(pm).start();
  		}
  	}
  }
  
  /**
   * On each connectivity change without a conflict, a missing session queues a login through code
   * 401. When a network is connected or connecting, it first broadcasts 303.
   */
  public BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	if(!isConflict){
	            LogManager.e("ChatListenerService", "networkStateReceiver start service!!");
	            LogManager.e("xmppdebug", "service:networkStateReceiver"+intent.getAction());
	            if (!XmppTool.getInstance(context).isXmppLogin()) {
	            	ConnectivityManager conn = CommonUtils.getInstance(context).getNewWorkConnManager();
	                NetworkInfo netInfo = conn.getActiveNetworkInfo();
	                if(netInfo!=null && netInfo.isConnectedOrConnecting()){
	                    sendXmppBroadcast(303);
	                }
	                handler.sendEmptyMessage(401);
	            } 
        	}
        }
  };
 
}
