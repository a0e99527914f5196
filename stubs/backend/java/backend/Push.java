// Stands in for the school server's XMPP notices: it tells users of friend, group, mail, notice and file events as the system user admin.
package backend;

import java.util.UUID;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

/**
 * Logs in to the XMPP stand-in as admin (127.0.0.1, the port in XMPP_PORT, default 5222) on first
 * use and sends chat messages from there. Each message carries the Smack property id, as the app's
 * own messages do, so the IM plug-in stamps it.
 */
public class Push {

	private final Store store;
	private XMPPConnection connection;

	Push(Store store) {
		this.store = store;
	}

	/** Sends body to the user (a name or a JID), as admin. */
	public synchronized void send(String user, String body) throws XMPPException {
		if (connection == null || !connection.isAuthenticated()) {
			String port = System.getenv("XMPP_PORT");
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
					port != null ? Integer.parseInt(port) : 5222, store.xmppDomain);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			config.setSendPresence(false);
			connection = new XMPPConnection(config);
			connection.connect();
			connection.login("admin", store.user("admin").password, "backend");
		}
		Message message = new Message(Store.node(user) + "@" + store.xmppDomain, Message.Type.chat);
		message.setBody(body);
		message.setProperty("id", UUID.randomUUID().toString());
		connection.sendPacket(message);
	}

	synchronized void close() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
