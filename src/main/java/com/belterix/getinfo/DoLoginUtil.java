/*
 * Runs the login sequence and the roster and avatar work that follows it, reporting each outcome
 * to a caller-supplied Handler as an integer message code. authLogin reads the stored account and
 * hands it to doServerLogin. doServerLogin posts an HTTP login through Volley, saves the returned
 * profile fields in shared preferences and then calls getDataBeforeLoginXmpp. The remaining
 * methods need an XMPP session: getFriends and ReflashRosterThread attach a single shared roster
 * listener and fill users from presence, getAllMessageOrOne loads avatars on a background thread,
 * and ReConn logs in again. The roster and its listener are GlobalShared statics, so every
 * instance shares them.
 */
package com.belterix.getinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belterix.CommonTabActivity;
import com.belterix.Constant;
import com.belterix.CustomTab;
import com.belterix.R;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.model.Msg;
import com.belterix.model.Result;
import com.belterix.model.User;
import com.belterix.util.CommonUtils;
import com.belterix.util.DataBaseManager;
import com.belterix.util.FileUtils;
import com.belterix.util.ImageUtils;
import com.belterix.util.LoadingDialog;
import com.belterix.util.LogManager;
import com.belterix.util.PinyinUtil;
import com.belterix.util.SmackRosterListener;
import com.belterix.util.StringUtils;
import com.belterix.util.VCardUtils;
import com.belterix.util.VolleyUtils;
import com.belterix.util.XmlParser;
import com.belterix.util.XmppTool;
import com.belterix.volley.StringPostRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 
 * 包含与登陆有关后台后续操作
 * 
 * 
 */

public class DoLoginUtil {
	/**
	 * Receives the result codes; authLogin, doServerLogin, ReConn and ReflashRosterThread send to
	 * it without a null check, so they require the two-argument constructor.
	 */
	private Handler handler;

	private Context context;

	/**
	 * The dialog last shown by ProgressDialogView; at most one is held at a time.
	 */
	private LoadingDialog pd;

	private static final String TAG = "DoLoginUtil";

	public List<Msg> list = new ArrayList<Msg>();

	private FileUtils fileUtils;

	public DoLoginUtil(Context context) {
		this.context = context;
		fileUtils = new FileUtils();
	}

	public DoLoginUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		fileUtils = new FileUtils();
	}

	public void authLogin() {
		// The account comes from shared preferences; when it is blank, -10 is sent and no request
		// is made.
		String imAccount = CommonUtils.getInstance(context).getShareUtils().getString("im_account", "");
		if (StringUtils.isNotBlank(imAccount)) {
			String password = CommonUtils.getInstance(context).getAccountPassword();
			doServerLogin(imAccount, password);
		} else {
			handler.sendEmptyMessage(-10);
		}
	}
	
	public void getDataBeforeLoginXmpp() {
		GlobalShared.getTeacherNodeDataByNet(context, handler);
	}

	/**
	 * 更新头像
	 * 
	 * @return
	 */
	public Bitmap updateMyIcon() {
		Bitmap bm = null;
		try {
			String userMail = CommonUtils.getInstance(context).getShareUtils().getString("ownId", "");
			if (StringUtils.isNotBlank(userMail)) {
				if (XmppTool.getInstance(context).isXmppLogin()) {
					// The avatar comes from the vCard of the ownId saved by doServerLogin, so this
					// returns null before a successful HTTP login or while XMPP is not logged in.
					InputStream inputStream = VCardUtils.getUserImageImputStream(XmppTool.getInstance(context).getConnection(), userMail);
					if (inputStream != null) {
						/**
						 * 先移除sd卡中的图片
						 */
						if (fileUtils.isFileExist("icon" + CommonUtils.getInstance(context).getShareUtils().getString("accountId", "") + ".m",
								Constant.SdCardConstant.STORAGE_HEADICON_DIR)) {
							fileUtils.delete("icon" + CommonUtils.getInstance(context).getShareUtils().getString("accountId", "") + ".m",
									Constant.SdCardConstant.STORAGE_HEADICON_DIR);
						}
						/**
						 * 将inputStream写入sd卡
						 */
						fileUtils.write2SDFromInput(Constant.SdCardConstant.STORAGE_HEADICON_DIR, "icon"
								+ CommonUtils.getInstance(context).getShareUtils().getString("accountId", "") + ".m", inputStream);
						// The file copy consumed the stream, so it is rewound before the bitmap is
						// decoded from the same stream.
						inputStream.reset();
						bm = VCardUtils.getUserImage(inputStream);
						if (inputStream != null) {
							inputStream.close();
						}
					}
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Every caught failure leaves bm null, so callers get null both on error and when there is
		// no avatar.
		return bm;
	}

	public void doServerLogin(final String name, final String passWord) {
		// Blank credentials send -10 without a request, the same code the server's rejection
		// produces.
		if (StringUtils.isBlank(name) || StringUtils.isBlank(passWord)) {
			handler.sendEmptyMessage(-10);
			return;
		}
		String loginUrl = CommonUtils.getInstance(context).getLoginUrl();

		// Credentials are sent as POST form fields named username and password.
		Map<String, String> paramers = new HashMap<String, String>();
		paramers.put("username", name);
		paramers.put("password", passWord);

		VolleyUtils.getInstance().addToRequestQueue(
				new StringPostRequest(loginUrl, paramers, new Response.Listener<String>() {

					@Override
					public void onResponse(String message) {
						LogManager.e("jihuiyi", "http login !! ");
						try {
							// The XML body is parsed into a Result; a null result or any exception
							// while handling it sends -7, the same code a network error sends.
							Result result = XmlParser.getResult(message);
							if (result != null) {
								// A null login field throws here and is caught below, which also
								// ends in -7.
								if (result.getLogin().equals("false")) {
									handler.sendEmptyMessage(-10);
								} else {
									LogManager.e("jihuiyi", "http login success!!    "+result.getUserSign()+"     "+result.getOwnId());
									String userId = result.getUserId();
									// Optional fields are saved only when present, so values from
									// an earlier login survive when the server omits them; userId
									// and accountId are always overwritten.
									if (StringUtils.isNotNull(result.getUserSign())) {
										CommonUtils.getInstance(context).getShareUtils().saveString("accountSign", result.getUserSign());
									}
									// 用户真实姓名
									if (StringUtils.isNotNull(result.getName())) {
										CommonUtils.getInstance(context).getShareUtils().saveString("userName", result.getName());
									}
									if (StringUtils.isNotNull(result.getSchoolLexueUrl())) {
										CommonUtils.getInstance(context).getShareUtils().saveString("schoolIp", result.getSchoolLexueUrl());
									}
									if (StringUtils.isNotNull(result.getOwnId())) {
										String ownid = result.getOwnId();
										CommonUtils.getInstance(context).getShareUtils().saveString("ownId", ownid);
									}
									CommonUtils.getInstance(context).getShareUtils().saveString("userId", userId);
									CommonUtils.getInstance(context).getShareUtils().saveString("accountId", result.getAccountId());

									// Group info is fetched only when the local database holds no
									// groups.
									if (DataBaseManager.getInstance(context).getGroupList() == null
											|| DataBaseManager.getInstance(context).getGroupList().size() <= 0) {
										new AcceptUtils().getGroupInfo(context, CommonTabActivity.class.getName());
										DataBaseManager.getInstance(context).getGroupList();
									}
									// On success no message is sent from here; control passes to
									// GlobalShared along with the handler.
									getDataBeforeLoginXmpp();
								}
							} else {
								handler.sendEmptyMessage(-7);
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(-7);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On an HTTP error the XMPP connection is closed before -7 is reported.
						XmppTool.getInstance(context).closeConnection(true);
						LogManager.e("jihuiyi", "http login Exception!!");
						handler.sendEmptyMessage(-7);
					}

				}), CommonTabActivity.class.getName(), 20000);
	}

	/**
	 * Creates the shared roster on first use and reloads it afterwards, then removes the shared
	 * listener before adding it, so repeated calls leave it registered once.
	 */
	public boolean getFriends(Context context) {
		try {
			if (XmppTool.getInstance(context).isXmppLogin()) {
				if (GlobalShared.roster == null) {
					GlobalShared.roster = XmppTool.getInstance(context).getConnection().getRoster();
				} else {
					GlobalShared.roster.reload();
				}
				if (GlobalShared.smackRosterListener == null) {
					GlobalShared.smackRosterListener = new SmackRosterListener(context, handler, GlobalShared.roster);
				} else {
					GlobalShared.roster.removeRosterListener(GlobalShared.smackRosterListener);
				}
				GlobalShared.roster.addRosterListener(GlobalShared.smackRosterListener);
				getTreeRoster();
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		// 广播通知主界面刷新
		Intent intent = new Intent("com.belterix.commmtab.command");
		intent.putExtra("updateUI", 96);
		context.sendBroadcast(intent);
		return true;
	}

	/**
	 * 获取好友树,并且加载用户头像
	 */
	private void getTreeRoster() {
		if (XmppTool.getInstance(context).isXmppLogin()) {
			if (GlobalShared.roster == null) {
				getFriends(context);
			}
			// Each entry's presence from-address, cut at its last "@", is the key into the
			// all-user map; for example "tom@host/android" gives "tom".
			Collection<RosterEntry> entries = GlobalShared.roster.getEntries();
			for (RosterEntry entry : entries) {
				if (entry != null) {
					Presence presence = GlobalShared.roster.getPresence(entry.getUser());
					User user = (User) GlobalShared.getAllUserMap(context).get(GetPersonalInfo.getUsernameWithFrom(presence.getFrom()));
					// Users already in the map are updated; an unknown entry is skipped unless its
					// key is "admin", in which case a new User is created and added.
					if (user != null) {
						initUser(presence, entry, user);
					} else if ("admin".equals(GetPersonalInfo.getUsernameWithFrom(presence.getFrom()))) {
						user = new User();
						user.setUserName("admin");
						initUser(presence, entry, user);
						GlobalShared.getAllUserMap(context).put(user.getUserName(), user);
					}
				}
			}
		}
	}

	private User initUser(Presence presence, RosterEntry entry, User user) {
		// Copies roster and presence data into the user, resets its message count to 0 and stores
		// the pinyin of the roster name; setStatus keeps an earlier status when presence carries
		// none.
		user.setUser(entry.getUser());
		user.setType(entry.getType());
		user.setStatus(setStatus(presence.getStatus(), user));
		user.setFrom(presence.getFrom());
		user.setResource(presence.getFrom());
		user.setMode(presence.getMode());
		user.setMsgCount(0);
		user.setOnline(presence.isAvailable());
		user.setPinyin(PinyinUtil.getPinyin(entry.getName()));
		return user;
	}

	/**
	 * 在后台加载指定用户或全部用户的头像（groupPos 或 childPos 为 -1 时加载全部）
	 * 如果用户已登录且未获取个人头像
	 */
	public void getAllMessageOrOne(final int groupPos, final int childPos, final boolean isNeedReflash) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (XmppTool.getInstance(context).isXmppLogin()) {
						XMPPConnection conn = XmppTool.getInstance(context).getConnection();
						// -1 in either position loads every user in every group; otherwise only
						// the user at groupPos and childPos is loaded. CustomTab.groupNameMark is
						// left on the last group visited.
						if (groupPos == -1 || childPos == -1) {
							for (int i = 0; i < GlobalShared.getGroupList(context).size(); i++) {
								CustomTab.groupNameMark = GlobalShared.getGroupList(context).get(i);
								for (int j = 0; j < GlobalShared.getUserMap(context).get(CustomTab.groupNameMark).size(); j++) {
									User user = GlobalShared.getUserMap(context).get(CustomTab.groupNameMark).get(j);
									reflashUserBitmap(conn, user, isNeedReflash);
								}
							}
						} else {
							CustomTab.groupNameMark = GlobalShared.getGroupList(context).get(groupPos);
							User user = GlobalShared.getUserMap(context).get(CustomTab.groupNameMark).get(childPos);
							reflashUserBitmap(conn, user, isNeedReflash);
						}
						// 4 is sent after success; any exception stops the loop and sends -16
						// instead, and nothing is sent when XMPP is not logged in.
						if (handler != null) {
							Message msg = handler.obtainMessage();
							msg.what = 4;
							msg.sendToTarget();
						}
					}
				} catch (Exception e) {
					Log.e("error", "load vcard failed");
					e.printStackTrace();
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = -16;
						msg.sendToTarget();
					}
				}
			}
		}).start();
	}

	public void getAllMessageOrOne(final int groupPos, final int childPos) {
		getAllMessageOrOne(groupPos, childPos, false);
	}

	/**
	 * 
	 * @param is
	 *            是否显示（true 显示；false 不显示）
	 * @param message
	 *            未使用
	 */
	public void ProgressDialogView(boolean is, String message) {
		if (is) {
			// Each true call closes any held dialog, then makes a new one and holds it.
			if (pd != null) {
				pd.dismiss();
			}
			pd = new LoadingDialog(context);
			pd.show();
		} else {
			// A false call only dismisses the dialog; pd keeps its reference until the next true
			// call replaces it.
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	/**
	 * 重新连接
	 */
	public void ReConn() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				LogManager.e("DoLoginUtil", "ReConn!!!");
				// The stored accountId is the XMPP user name and "android" the resource;
				// availability is then announced, carrying the saved signature as status when one
				// exists.
				String name = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "");
				String password = CommonUtils.getInstance(context).getAccountPassword();
				try {
					// Does nothing when already logged in; XMPPException sends -9 and
					// IllegalStateException sends -21.
					if (!XmppTool.getInstance(context).isXmppLogin()) {
						XMPPConnection conn = XmppTool.getInstance(context).getConnection();
						conn.login(name, password, "android");
						Presence presence = new Presence(Presence.Type.available);
						String accountSign = CommonUtils.getInstance(context).getShareUtils().getString("accountSign", "");
						if (StringUtils.isNotBlank(accountSign))
							presence.setStatus(accountSign);
						conn.sendPacket(presence);
						// Reattaches the shared listener to the roster of the new session.
						ReflashRoster();
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-9);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-21);
				}

			}
		}).start();

	}

	/**
	 * 更新好友列表
	 * 
	 * @throws XMPPException
	 */
	private void ReflashRoster() throws XMPPException {
		if (XmppTool.getInstance(context).isXmppLogin()) {
			// Applies the same single-listener rule as getFriends, but to the connection's roster;
			// GlobalShared.roster is not updated here.
			Roster roster = XmppTool.getInstance(context).getConnection().getRoster();
			if (GlobalShared.smackRosterListener == null) {
				GlobalShared.smackRosterListener = new SmackRosterListener(context, handler, roster);
			} else {
				roster.removeRosterListener(GlobalShared.smackRosterListener);
			}
			roster.addRosterListener(GlobalShared.smackRosterListener);
		}
	}

	public void ReflashRosterThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ReflashRoster();
					getTreeRoster();
					// 105 is sent only after both steps; an XMPPException from ReflashRoster skips
					// getTreeRoster and sends nothing.
					handler.sendEmptyMessage(105);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 
	 * 保存状态
	 * 
	 * @param status
	 * @param user
	 * @return
	 */
	private String setStatus(String status, User user) {
		// A null or empty presence status falls back to the status stored for the map entry keyed
		// by user.getName(); otherwise the presence status is returned as is. For example, "" with
		// a stored "busy" gives "busy".
		return ((status == null || "".equals(status)) && GlobalShared.getAllUserMap(context) != null && GlobalShared.getAllUserMap(context).size() > 0
				&& GlobalShared.getAllUserMap(context).get(user.getName()) != null && GlobalShared.getAllUserMap(context).get(user.getName()).getStatus() != null) ? GlobalShared
				.getAllUserMap(context).get(user.getName()).getStatus() : status;
	}

	/**
	 * 刷新用户头像(单个)，当前为空实现
	 * 
	 * @param user
	 */
	public void ReflashOneOrAllUser(final User user, final boolean isNeedReflash) {
	}

	/**
	 * 刷新用户头像(单个)，当前为空实现
	 * 
	 * @param user
	 */
	public void ReflashOneOrAllUser(final User user) {
		// Delegates with false to the empty overload, so this call does nothing.
		ReflashOneOrAllUser(user, false);
	}

	/**
	 * 后台刷新头像 ( 如果图片不存在，就下载并更新user的头像 )
	 * 
	 * @param conn
	 * @param user
	 * @param isNeedReflash
	 *            是否需要后台刷新图片（有网络信息刷新）
	 * @throws IOException
	 * @throws XMPPException
	 * @throws InterruptedException
	 */
	private synchronized void reflashUserBitmap(XMPPConnection conn, final User user, final boolean isNeedReflash) throws IOException,
			XMPPException, InterruptedException {
		// synchronized, so avatar loads on the same instance run one at a time. With isNeedReflash
		// set, ImageUtils does the refresh; otherwise a download happens only when the cached file
		// is missing.
		if (isNeedReflash) {
			ImageUtils.ChangeAllUserIcon(user, context);
		}
		else {
			if (XmppTool.getInstance(context).isXmppLogin()) {
				/**
				 * 头像路径 + 文件名称（文件类型是.m ）
				 */
				String OWN_HEADICON_DIR = CommonUtils.getInstance(context).getOwnHeadIconDir();
				// The cache name is the user name, then CommonUtils.getDomain(), then ".m"; an
				// existing file leaves the user's head unchanged.
				String filename = user.getUserName() + CommonUtils.getDomain() + ".m";
				if (!fileUtils.isFileExist(filename, OWN_HEADICON_DIR)) {
					InputStream inputStream = VCardUtils.getUserImageImputStream(conn, user.getUser());
					Bitmap bitmap;
					// A missing vCard image and an undecodable file both fall back to the
					// default_icon drawable.
					if (inputStream == null) {
						bitmap = VCardUtils.getBitmapFromResource(context, R.drawable.default_icon);
					} else {
						fileUtils.write2SDFromInput(OWN_HEADICON_DIR, filename, inputStream);
						bitmap = BitmapFactory.decodeFile(fileUtils.getSDCardRoot() + OWN_HEADICON_DIR + File.separator + filename);
					}
					if (bitmap != null) {
						user.setHead(bitmap);
					} else {
						user.setHead(VCardUtils.getBitmapFromResource(context, R.drawable.default_icon));
					}
					fileUtils.closeInputStream(inputStream);
				}
			}

		}
	}
}
