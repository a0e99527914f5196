// Stand-in for asmack's XEP-0199 PingManager (not in Smack 3.2.1): pings the server, now and every interval.
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;

/**
 * One manager per connection. pingMyServer sends a ping to the server and waits for the answer;
 * with an interval set, a daemon thread pings every interval seconds while the connection is up
 * and tells the PingFailedListeners when the server does not answer.
 */
public class PingManager {

	private static Map<Connection, PingManager> instances = new WeakHashMap<Connection, PingManager>();

	private Connection connection;
	private Set<PingFailedListener> listeners = new CopyOnWriteArraySet<PingFailedListener>();
	private volatile int pingInterval;
	private Thread pingThread;

	private PingManager(Connection connection) {
		this.connection = connection;
	}

	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = instances.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			instances.put(connection, manager);
		}
		return manager;
	}

	/** This manager answers no pings from the server, so there is no flood to guard against. */
	public void disablePingFloodProtection() {
	}

	/** See disablePingFloodProtection: nothing to limit. */
	public void setPingMinimumInterval(int milliseconds) {
	}

	/** Seconds between two periodic pings; 0 or less stops them. */
	public synchronized void setPingIntervall(int seconds) {
		pingInterval = seconds;
		if (seconds > 0 && pingThread == null) {
			pingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					periodicPing();
				}
			}, "Ping " + connection.getServiceName());
			pingThread.setDaemon(true);
			pingThread.start();
		}
	}

	public void registerPingFailedListener(PingFailedListener listener) {
		listeners.add(listener);
	}

	public void unregisterPingFailedListener(PingFailedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return whether the server answered the ping within Smack's reply timeout
	 */
	public boolean pingMyServer() {
		if (!connection.isConnected()) {
			return false;
		}
		Ping ping = new Ping();
		ping.setTo(connection.getServiceName());
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
		try {
			connection.sendPacket(ping);
			Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			return reply != null;
		} finally {
			collector.cancel();
		}
	}

	private void periodicPing() {
		try {
			while (pingInterval > 0) {
				Thread.sleep(pingInterval * 1000L);
				if (!connection.isAuthenticated()) {
					continue;
				}
				if (!pingMyServer()) {
					for (PingFailedListener listener : listeners) {
						listener.pingFailed();
					}
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (this) {
			pingThread = null;
		}
	}
}
