/*
 * Logs a second user into the XMPP server on localhost so tests can see what the app's user sends
 * and whether that user shows as online. The constructor opens a connection that requires TLS,
 * uses SASL and never reconnects, and registers a listener that appends each incoming chat message
 * to received. Tests poll received and sees while the connection is open, and call close when
 * done.
 */
package com.belterix.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/** Another seed user on the XMPP stand-in, with the app's settings: what the app's user talks to. */
public class Peer {

	public static final String DOMAIN = "localhost";

	public final XMPPConnection connection;
	/**
	 * Copy-on-write because the Smack listener thread appends while the test thread iterates over
	 * the list.
	 */
	public final List<Message> received = new CopyOnWriteArrayList<Message>();

	public Peer(String user, String password) throws XMPPException {
		this(user, password, "peer");
	}

	public Peer(String user, String password, String resource) throws XMPPException {
		// The host and the service name are both localhost, and the port comes from Host, so the
		// peer reaches the same server the app uses.
		ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, Host.XMPP_PORT, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSASLAuthenticationEnabled(true);
		config.setReconnectionAllowed(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.addPacketListener(new PacketListener() {
			public void processPacket(Packet packet) {
				// The PacketTypeFilter passed below lets through only Message packets, so this
				// cast cannot fail.
				received.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		// Login comes after the listener is registered, so a message delivered right after login
		// is still captured.
		connection.login(user, password, resource);
	}

	/** Whether the roster shows that user available. */
	public boolean sees(String user) {
		// Roster presence is looked up by bare address, so @localhost is appended to the user
		// name; if no presence is known, the result is false.
		Presence presence = connection.getRoster().getPresence(user + "@" + DOMAIN);
		return presence != null && presence.isAvailable();
	}

	public void close() {
		connection.disconnect();
	}
}
