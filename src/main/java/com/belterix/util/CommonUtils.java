/*
 * Process-wide helper that builds new-message notifications, forms server URLs from stored
 * settings, checks for app updates, manages the stored IM account and syncs the friend tree to a
 * private file. getInstance must run before anything else, because it fills the static
 * NotificationManager, launch intent and ShareUtils that the instance methods and getDomain read.
 * Notifications take two steps: showMsgState prepares the notification and pending intent, and
 * showNotice posts them under ID 1 and then clears both. Update checks and friend sync post to
 * paths under getServerURl. They treat an empty or "sessionTimeout" reply as no data and parse the
 * rest with Gson.
 */
package com.belterix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.belterix.CommonTabActivity;
import com.belterix.Constant;
import com.belterix.R;
import com.belterix.dialog.UpdataDialog;
import com.belterix.getinfo.AcceptUtils;
import com.belterix.model.GroupAndTeacherTree;
import com.belterix.model.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.ParseException;
import org.jivesoftware.smack.XMPPException;

public class CommonUtils {

	private static CommonUtils commonUtils;
	public static boolean isShowNotice = false;
	private static NotificationManager notificationManager;
	public final static int MESSAGE_INSERT = 1;

	private Context context;
	private static Intent customIntent;

	private static ShareUtils shareUtils;
	private AccountManager accountManager;
	private ConnectivityManager connManager;
	private Notification notification;
	private PendingIntent pendingIntent;
	/**
	 * Once true, ExamineUpdata does nothing; it is set when an update dialog is shown and when the
	 * account is cleared.
	 */
	public boolean isShowUpdataDialog = false;
	private int msgsize = 0;
	private boolean offlineMessageFlag = true;
	private static final int MESSAGE_UPDATE = 2;

	private CommonUtils(Context context) {
		this.context = context;
		accountManager = AccountManager.get(context);
		connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Each static piece is created only while still null, so the first call's context is the one
	 * used; the instance itself keeps the application context.
	 */
	public static CommonUtils getInstance(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getApplicationContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (commonUtils == null) {
			commonUtils = new CommonUtils(context.getApplicationContext());
		}
		if (customIntent == null) {
			customIntent = new Intent(context, CommonTabActivity.class);
		}

		if (shareUtils == null) {
			shareUtils = new ShareUtils(context);
		}

		return commonUtils;
	}

	public void setIsShowNotice(boolean flag) {
		isShowNotice = flag;
	}

	// 进行新消息提醒
	public void showMsgStateWithOff(int count) {
		showMsgState(count, false);
	}

	public void showMsgState(int count, Intent intent, boolean isTop) {
		notification = new Notification();
		notification.icon = R.drawable.icon_logo_small;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Only a count equal to MESSAGE_INSERT adds lights, plus sound and vibration for each
		// setting that reads "1". An unset setting defaults to "1", so both stay on until turned
		// off.
		if (count == MESSAGE_INSERT) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			if ("1".equals(shareUtils.getString(
					Constant.SetConfigConstant.basicsettingsArrayKey[0], "1"))) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if ("1".equals(shareUtils.getString(
					Constant.SetConfigConstant.basicsettingsArrayKey[1], "1"))) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}

		// The badge number and the global new-message flag come from shared Constant state rather
		// than from count.
		notification.number = Constant.ConValue.ALL_MESSAGE;
		Constant.isMessage = true;

		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		// When isTop is true the notification is prepared but not posted, so a later showNotice
		// can still post it.
		if (!isTop) {
			showNotice();
		}
	}

	public void showMsgState(int count, boolean isCallback) {
		notification = new Notification();
		notification.icon = R.drawable.icon_logo_small;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (count == MESSAGE_INSERT) {
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			if ("1".equals(shareUtils.getString(
					Constant.SetConfigConstant.basicsettingsArrayKey[0], "1"))) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if ("1".equals(shareUtils.getString(
					Constant.SetConfigConstant.basicsettingsArrayKey[1], "1"))) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		}

		Constant.isMessage = true;
		customIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		customIntent.putExtra("notification", true);
		// A fresh action on each call makes the intent differ under Intent.filterEquals. As a
		// result, getActivity with flags 0 builds a new PendingIntent carrying the current extras
		// instead of reusing an earlier one.
		customIntent.setAction(String.valueOf(System.currentTimeMillis()));
		pendingIntent = PendingIntent.getActivity(context, 0, customIntent, 0);
		if (isCallback) {
			showNotice();
		}
	}

	public void showNotice() {
		msgsize = Constant.ConValue.ALL_MESSAGE;
		// Posts only after a showMsgState call has prepared both objects and the global count is
		// positive. Clearing them afterwards turns a repeated call into a no-op until the next
		// preparation.
		if (msgsize > 0 && null != notification && null != pendingIntent) {
			String msg = "有" + msgsize + "条新信息";
			// For example, 150 messages produce the 99+ text, while 5 produce the exact count.
			if (msgsize > 99) 
				msg = "有99+条新信息";
			notification.tickerText = msg;
			notification.setLatestEventInfo(context,
					context.getString(R.string.app_name) + "信息提示", msg,
					pendingIntent);
			notificationManager.notify(1, notification);
			isShowNotice = false;
			notification = null;
			pendingIntent = null;
			msgsize = 0;
		}
	}

	public void callBackRetMsgCountShowMsgState() {
	  msgsize = Constant.ConValue.ALL_MESSAGE;
		// Count 2 is not MESSAGE_INSERT, so the refreshed notification carries no lights, sound or
		// vibration; with no messages, the notification under ID 1 is removed.
		if(msgsize > 0)
			showMsgState(2, true);
        else if (notificationManager != null)
			    notificationManager.cancel(1);
	}

	/**
	 * 获取登陆地址
	 * 
	 * @return
	 */
	public String getLoginUrl() {
		String fetion_url = getServerURl();
		return fetion_url + "/cloudlexueserver/pad/login/security.do";
	}

	public String getServerURlWithYunschool() {
		String address = shareUtils.getString(
				Constant.SetConfigConstant.appserversettingsArrayKey[1], "192.168.12.217");
		address=address.replace("www", shareUtils.getString("accountId").substring(shareUtils.getString("accountId").indexOf("@") + 1));
		
		String fetion_url = "http://"+address
				+ ":"
				+ shareUtils.getString(
						Constant.SetConfigConstant.appserversettingsArrayKey[2], "80");
		return fetion_url;
	}

	/**
	 * 获取服务登录地址地址
	 * 
	 * @return
	 */
	public String getServerURl() {
		// Host and port come from the stored server settings, falling back to built-in defaults
		// with port 80. No trailing slash is added, so callers append paths that start with "/".
		String fetion_url = "http://"
				+ shareUtils.getString(
						Constant.SetConfigConstant.appserversettingsArrayKey[1], "192.168.12.217")
				+ ":"
				+ shareUtils.getString(
						Constant.SetConfigConstant.appserversettingsArrayKey[2], "80");
		return fetion_url;
	}

	/**
	 * 获取服务登录地址地址
	 * 
	 * @return
	 */
	public String getServerURlWithoutPort() {
		String fetion_url = "http://"
				+ shareUtils.getString(
						Constant.SetConfigConstant.appserversettingsArrayKey[1], "192.168.12.217");
		return fetion_url;
	}
	
	
	
	
	
	/**
	 * 获取当前版本号
	 * 
	 * @return
	 */
	public String getCurrentVersion() {
		String oldversionName = "";
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// Returns an empty string if the package lookup fails.
			oldversionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return oldversionName;
	}
	
	
	/**
	 * 检查版本更新
	 * 
	 * @param context
	 */
	public void ExamineUpdata(final Context context, final Handler handler) {
		{
			PackageInfo info = null;
			// The context is cast to Activity, so callers must pass an Activity.
			if (!isShowUpdataDialog) {
				try {
					info = ((Activity) context).getPackageManager()
							.getPackageInfo(
									((Activity) context).getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				final String oldversionName;
				if (info != null)
					oldversionName = info.versionName;
				else
					oldversionName = "";
				LogManager.e("Jiangx", "oldversionName :" + oldversionName);

				String fetion_url = getServerURl();
				final String url = fetion_url
						+ "/cloudlexueserver/ios/android/version.do";

				new AsyncTask<String, Void, String>() {
					@Override
					protected String doInBackground(String... params) {
						String result = "";
						try {
							result = HttpUtils.postUri(context, url, null);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						Version version = null;
						if (!TextUtils.isEmpty(result)
								&& !"sessionTimeout".equals(result)) {
							Gson gson = new Gson();
							try {
								version = gson.fromJson(result, Version.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						}
						// No dialog appears when the reply could not be parsed or the installed
						// version is unknown. A dialog is shown only when the server version
						// compares strictly greater, and the flag then blocks further checks.
						if ((null != version)&&(!"".equals(oldversionName))) {
							if (compareVersion(version.getVersion(), oldversionName) > 0) {
								isShowUpdataDialog = true;
								new UpdataDialog(context, version, handler,
										true).show();
							}
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * Compares dot-separated numeric segments left to right, padding the shorter version with
	 * zeros: 1.10 against 1.9 gives 1, and 1.2 against 1.2.0 gives 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		try {
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
				int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
				if (p != q)
					return p > q ? 1 : -1;
			}
		} catch (NumberFormatException e) {
			// A segment that is not an integer switches to plain string comparison of the whole
			// versions, so 1.0a against 1.0 gives a positive result. Callers use only the sign.
			return a.compareTo(b);
		}
		return 0;
	}

	/**
	 * 进行版本的检测
	 * 
	 * @param handler
	 */
	public void checkLexueVision(final Context context, final Handler handler) {
		ExamineUpdata(context, handler);
	}

	public ShareUtils getShareUtils() {
		return shareUtils;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	/**
	 * 获取账户
	 * 
	 * @param accountId
	 * @return
	 */
	public Account getAccountById(String accountId) {
		Account retAccount = null;
		final Account[] accounts = accountManager
				.getAccountsByType("user.com.belterix.im");

		// Matches by exact account name among accounts of this type and returns null if none
		// match; accountId must be non-null.
		for (Account account : accounts) {
			if (accountId.equals(account.name)) {
				retAccount = account;
				break;
			}
		}
		return retAccount;
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getAccountPassword() {
		// Stays null when no account id is stored or no matching account exists; otherwise it
		// holds whatever the account manager returns.
		String pwdString = null;
		String accountId = getShareUtils().getString("im_account", "");
		if (StringUtils.isNotBlank(accountId)) {
			Account account = this.getAccountById(accountId);
			if (account != null)
				pwdString = accountManager.getPassword(account);
		}
		return pwdString;
	}

	/**
	 * 获取当前账户
	 * 
	 * @return
	 */
	public Account getCurrentAccount() {
		Account account = null;
		String accountId = getShareUtils().getString("im_account", "");
		if (StringUtils.isNotBlank(accountId))
			account = this.getAccountById(accountId);
		return account;
	}

	/**
	 * 判断是否存在账号
	 * 
	 * @return
	 */
	public boolean hasAccount() {
		// True only when a stored account exists and its password is not blank.
		return StringUtils.isNotBlank(getAccountPassword());
	}

	/**
	 * 清除当前账号
	 * 
	 * @return
	 */
	public String clearAccount() {
		String accountId = getShareUtils().getString("im_account", "");
		// Nothing is removed when no account id is stored. Otherwise the system account and all
		// listed keys are dropped, and update checks are switched off.
		if (StringUtils.isNotBlank(accountId)) {
			Account account = this.getAccountById(accountId);
			if (account != null)
				accountManager.removeAccount(account, null, null);
			getShareUtils().removeBykey("im_account");
			getShareUtils().removeBykey("accountId");
			getShareUtils().removeBykey("ownId");
			getShareUtils().removeBykey("userId");
			getShareUtils().removeBykey("accountSign");
			getShareUtils().removeBykey("startactivity");
			isShowUpdataDialog = true;
		}
		return accountId;
	}

	/**
	 * 清除密码
	 */
	public void clearPassword() {
		String accountId = getShareUtils().getString("im_account", "");
		if (StringUtils.isNotBlank(accountId)) {
			Account account = this.getAccountById(accountId);
			if (account != null)
				accountManager.clearPassword(account);
		}
	}

	/**
	 * 获取自身的多点登录ID（去掉资源部分）
	 * 
	 * @return
	 */
	public String getOwnId() {
		// A cached value is returned as is; only an empty one triggers the lookup below.
		String ownId = shareUtils.getString("ownId", "");
		if ("".equals(ownId)) {
			String str = null;
			try {
				if (XmppTool.getInstance(context).isXmppLogin()) {
					str = XmppTool.getInstance(context).getConnection()
							.getUser();
				}
				// Keeps the part before the last "/", so u1@host/res becomes u1@host, and caches
				// it. When not logged in, or when there is no "/", the empty string is returned
				// and nothing is cached.
				if (str != null && str.lastIndexOf("/") > 0) {
					ownId = str.substring(0, str.lastIndexOf("/"));
					CommonUtils.getInstance(context).getShareUtils()
							.saveString("ownId", ownId);
				}
			} catch (XMPPException e) {
				e.printStackTrace();
				// On a connection error, a fallback id is built from accountId and the configured
				// server host (or a default domain), and it is not cached.
				ownId = shareUtils.getString("accountId", "")
						+ "@"
						+ shareUtils.getString(
								Constant.SetConfigConstant.appserversettingsArrayKey[1],
								"im.chatserver.example");
			}
		}
		return ownId;
	}
	
	/**
	 * 获取自身domain，即ownId中@之后的部分
	 * @return
	 */
	public static String getDomain() {
		// Reads the static ShareUtils, which is set only by getInstance.
		String ownId = shareUtils.getString("ownId", "");
		String domain = "";
		if(StringUtils.isBlank(ownId)){
			domain = "im.chatserver.example";
		}else {
			if (ownId.indexOf("@") > 0) {
				domain = ownId
						.substring(ownId.lastIndexOf("@") + 1);
			} else{
				domain = "im.chatserver.example";
			}
		}
		return domain;
	}

	/**
	 * 获取网络状态
	 * 
	 * @return
	 */
	public ConnectivityManager getNewWorkConnManager() {
		return connManager;
	}

	/**
	 * 获取用户内部头像保存文件夹
	 * 
	 * @return
	 */
	public String getOwnHeadIconDir() {
		return Constant.SdCardConstant.STORAGE_HEADICON_DIR + File.separator + "usericon";
	}
	
	
	
	/**
	 * 同步群列表
	 * @param context
	 */
	private void syncGroupList(final Context context) {
		new AcceptUtils().getGroupInfo(context, CommonTabActivity.class.getName());
	}
	
	/**
	 * 同步好友,同时保存到应用内部存储
	 * @return 
	 */
	private boolean syncFriends() {
		boolean isSuccess = false;
		String fetion_url = CommonUtils.getInstance(context).getServerURl();
		String url = fetion_url
				+ "/cloudlexueserver/lexue/common/getGroupAndTeacherTree.do";
		String result = "";

		try {
			result = HttpUtils.postUri(context,url, null);
			// An empty or "sessionTimeout" reply means no data, and the method returns false.
			if (!("".equals(result)) && !"sessionTimeout".equals(result)) {
				Gson gson = new Gson();
				GroupAndTeacherTree o;
				try {
					// Parsing only validates the reply; the raw text, not the parsed object, is
					// what gets saved.
					o = gson.fromJson(result, GroupAndTeacherTree.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return false;
				}
				
				if(null != o){
					// The file is first written empty, and the reply is written only if that
					// succeeded. The result is true only when both writes succeed.
					isSuccess = writeToDataData("");
					if(isSuccess) {
						isSuccess = writeToDataData(result);
					}
				}
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 用户同步
	 */
	public void userSync() {
		//有网络
		boolean isNetwork = NetWork_Util.hasNet(context);
		// Without a network nothing happens. The group list sync and the refresh broadcast with
		// success code 309 follow only a successful friend sync.
		if (isNetwork) {
			boolean success = syncFriends();
			if (success) {
				// 同步群列表			
				syncGroupList(context);
				// 更新好友
				Intent intent = new Intent("com.belterix.broadcast.action.rec");
				intent.putExtra("success", 309);
				context.sendBroadcast(intent);
			}

		}
	}
	
	/**
	 * 保存文本数据至内部存储器
	 * @param orginString 存入txt的数据
	 * @return 是否保存成功
	 */
	private boolean writeToDataData(String orginString) {
		String fileName = CommonUtils.getInstance(context).getShareUtils().getString("accountId", "")+"@"+getDomain()+".txt";
		
		FileOutputStream fos = null;

		byte[] dataBytes = null;

		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			if (orginString.length() > 0) {
				// Line breaks become CRLF, so "a\nb" is stored as "a\r\nb"; the bytes use the
				// platform default charset.
				orginString = orginString.replaceAll("\n", "\r\n");
				dataBytes = orginString.getBytes();
			} else {
				dataBytes = orginString.getBytes();
			}
			fos.write(dataBytes);
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any open or write error returns false.
		return false;
	}

}
