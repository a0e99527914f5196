/*
 * A Smack packet filter that accepts only Pong packets, so listeners registered with it see
 * nothing else.
 */
package com.belterix.service;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Pong;

public class PingPacketFilter implements PacketFilter {
    @Override
    public boolean accept(Packet packet) {
        if (packet instanceof Pong) {
            return true;
        }
        return false;
    }
}
