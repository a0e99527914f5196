// Stand-in for asmack's XEP-0199 Pong packet (not in Smack 3.2.1).
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * The empty result that answers a ping: same id, addresses swapped.
 */
public class Pong extends IQ {

	public Pong(Ping ping) {
		setType(IQ.Type.RESULT);
		setPacketID(ping.getPacketID());
		setFrom(ping.getTo());
		setTo(ping.getFrom());
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
