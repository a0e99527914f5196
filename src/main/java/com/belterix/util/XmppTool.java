/*
 * Holds the app's single XMPP connection. The instance reads the server host and port from shared
 * settings, builds the connection lazily with a fixed configuration, and connects it on demand
 * when the network is up. It caches account and chat managers on that connection. Closing sends an
 * unavailable presence, clears the cached managers and roster globals, and can drop the connection
 * so that the next getConnection rebuilds it from freshly read settings.
 */
package com.belterix.util;

import android.content.Context;
import android.os.NetworkOnMainThreadException;

import com.belterix.Constant;
import com.belterix.capture.client.ui.GlobalShared;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ConfigureProviderManager;
import org.jivesoftware.smackx.InitStaticCode;
import org.jivesoftware.smackx.packet.Time;

public class XmppTool {
	private XMPPConnection con = null;
	private AccountManager accountManager;
	private ChatManager chatManager;
	private ShareUtils shareUtils;
	private Context context;
	// 保证该类只有一个实例（构造方法私有化）
	private static XmppTool xmppTool = null;
	// openfire服务所在主机地址
	private String host;
	// openfire服务端口号
	private int port;

	// 单例模式
	private XmppTool(Context context) {
		shareUtils = new ShareUtils(context);
		init();
		this.context = context;
	}

	// 单例模式 返回该类的唯一实例
	public static XmppTool getInstance(Context context) {

		// The first caller's context is the one kept; contexts passed on later calls are ignored.
		if (xmppTool == null) {
			xmppTool = new XmppTool(context);
		}
		return xmppTool;
	}

	private void init() {
		host = shareUtils.getString(Constant.SetConfigConstant.imserversettingsArrayKey[1], "im.server.example");
		// The port is stored as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException from the constructor or openConnection.
		port = Integer.parseInt(shareUtils.getString(Constant.SetConfigConstant.imserversettingsArrayKey[2], "5222"));

	}

	// 创建连接对象
	private void openConnection() throws XMPPException {
		if (con == null) {
			// Settings are read again here, so a connection rebuilt after closeConnection(true)
			// picks up a changed host or port.
			init();
			con = new XMPPConnection(initConfiguration());
		}
		LogManager.d("Jiangx", "success");
	}

	/**
	 * 初始化连接配置
	 * 
	 * @throws XMPPException
	 * */
	private ConnectionConfiguration initConfiguration() throws XMPPException {
		String domain = CommonUtils.getDomain();
		// A non-blank domain from CommonUtils replaces the configured host and is also passed as
		// the service name, so the stored host is used only when the domain is blank or equal to
		// it.
		if (StringUtils.isNotBlank(domain) && !domain.equals(host)) {
			host = domain;
		}
		AndroidConnectionConfiguration connConfig = new AndroidConnectionConfiguration(host, port, domain);
		// 是否启用安全验证
		connConfig.setSASLAuthenticationEnabled(true);
		// 禁止自动重新连接
		connConfig.setReconnectionAllowed(false);
		connConfig.setCompressionEnabled(false);
		// 上线的presence由sendPack在加上消息监听之后发送，离线消息才不会先于监听到达
		connConfig.setSendPresence(false);

		// With TLS set to required, the connection fails against a server that does not offer TLS.
		connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		InitStaticCode.initStaticCode(context);
		ConfigureProviderManager.configureProviderManager();
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");

		return connConfig;

	}

	/** 返回一个connection */
	public synchronized XMPPConnection getConnection() throws XMPPException, NetworkOnMainThreadException {
		openConnection();
		// 若果有网络连接当connection 没有连接上，则连接
		if (NetWork_Util.hasNet(context) && !con.isConnected()) {
			con.connect();
		}
		return con;
	}

	/**
	 * 是否已创建con
	 */
	public boolean isInitXMPPConnection() {
		return con != null;
	}

	/**
	 * 断开连接
	 * @param status 传的参数是会话中用户手动设置的，和本地设置的状态无关
	 */
	public void closeConnection(String status) {
		// Not again while Smack is already closing it: its listeners call here during the close.
		if (con != null && con.isConnected()) {
			Presence presence = new Presence(Presence.Type.unavailable);
			if (StringUtils.isNotBlank(status))
				presence.setStatus(status);
			con.disconnect(presence);
		}
		// These are cleared even when the connection was already down, so the roster listener and
		// managers are rebuilt against the next connection.
		GlobalShared.roster = null;
		GlobalShared.smackRosterListener = null;
		chatManager = null;
		accountManager = null;
	}

	/**
	 * 断开连接
	 */
	public void closeConnection() {
		closeConnection(null);
	}

	/**
	 * @param clearAll 是否需要清空con
	 */
	public void closeConnection(boolean clearAll) {
		closeConnection(clearAll, null);
	}

	/**
	 * 断开连接
	 * @param clearAll 是否需要清空con
	 * @param status 传的参数是会话中用户手动设置的，和本地设置的状态无关
	 */
	public void closeConnection(boolean clearAll, String status) {
		closeConnection(status);
		// Dropping con makes the next getConnection build a new XMPPConnection from settings read
		// again.
		if (clearAll)
			con = null;
	}

	/**
	 * 判断xmpp是否登录
	 **/
	public boolean isXmppLogin() {
		boolean isLogin = false;
		if (NetWork_Util.hasNet(context)) {
			// Returns false without network even when the connection still reports being connected
			// and authenticated.
			isLogin = con != null && con.isConnected() && con.isAuthenticated();
		}

		return isLogin;
	}

	/**
	 * 判断xmpp是否已经连接
	 **/
	public boolean isXmppConnect() {
		return con != null && con.isConnected();
	}

	public void connect() {
	}

	public AccountManager getAccountManager() {
		if (accountManager == null) {
			if (isXmppLogin())
				try {
					accountManager = getConnection().getAccountManager();
				} catch (XMPPException e) {
					e.printStackTrace();
					accountManager = null;
				}
		}
		// Login is checked again, so after logout this returns null while the cached manager stays
		// in the field.
		return isXmppLogin() ? accountManager : null;

	}

	public ChatManager getChatManager() {
		if (chatManager == null) {
			if (isXmppLogin())
				try {
					chatManager = getConnection().getChatManager();
				} catch (XMPPException e) {
					e.printStackTrace();
					return null;
				}
		}
		// Unlike getAccountManager, this returns a cached ChatManager even when the user is no
		// longer logged in.
		return chatManager;
	}

	/**
	 * 通过类Time返回一个服务器的时间<br />
	 * 
	 * @return 时间的毫秒数
	 * @throws XMPPException
	 *             xmppe 异常
	 * */
	public long getServerTime() throws XMPPException {
		long time = 0;
		Time timeRequest = new Time();
		timeRequest.setType(IQ.Type.GET);
		timeRequest.setTo(null); // 发送到服务器就设为空.设置to表明发送给某个人

		// The collector is created before the packet is sent, so a fast reply is not missed; it
		// accepts only this request's packet ID.
		if (isXmppConnect()) {
			// 以下代码为发送iq到服务器,并获取服务器返回的
			PacketCollector collector = getConnection().createPacketCollector(new PacketIDFilter(timeRequest.getPacketID()));

			getConnection().sendPacket(timeRequest);

			// Waits up to 50000 ms, and a timeout or a non-result reply falls back to the device's
			// local clock instead of failing.
			IQ result = (IQ) collector.nextResult(50000L);
			collector.cancel(); // Stop queuing results
			if (result == null || result.getType() != IQ.Type.RESULT) {
				time = (new Date()).getTime();
			} else {

				Time timeResult = (Time) result;
				time = timeResult.getTime().getTime();
			}

		} else {
			throw new XMPPException("getServerTime error");
		}
		return time;
	}

}
