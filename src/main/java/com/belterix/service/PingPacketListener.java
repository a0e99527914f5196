/*
 * A Smack packet listener that answers every non-null packet with a new Pong, built from a fresh
 * Ping and sent over the connection given at construction. It sends only while that connection is
 * still connected.
 */
package com.belterix.service;

import com.belterix.util.LogManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.packet.Pong;

public class PingPacketListener implements PacketListener {
    private XMPPConnection connection;
    public PingPacketListener(XMPPConnection conn) {
       connection = conn;
    }
    @Override
    public void processPacket(Packet packet) {
        if (null != packet) {
            Pong pong = new Pong(new Ping());
            String from = packet.getFrom();
            String to = packet.getTo();
            // The reply copies the incoming packet's from and to addresses unchanged.
            pong.setFrom(from);
            pong.setTo(to);
            LogManager.e("jihuiyi", "pingPacket:" + from + ":" + to);
            if (connection.isConnected()) {
                connection.sendPacket(pong);
            }
        }
    }
}
