package com.belterix.friend;

import java.util.UUID;

import org.jivesoftware.smack.packet.Message;

import com.belterix.host.Peer;

import backend.Backend;
import backend.Store;

/** The other side of a friend request, done as its app does it: the server's records, then the XMPP note. */
class Requests {

	/** from asks to, into from's group with t01: verification lines 7 and 3, the pending request, the note (when from is a Peer). */
	static void ask(Backend backend, Peer peer, String from, String fromName, String to, String toName) throws Exception {
		Store store = backend.store();
		store.authentification(to, from, fromName, "7");
		store.authentification(from, to, toName, "3");
		Store.FriendRequest r = new Store.FriendRequest();
		r.from = from;
		r.to = to;
		r.groupId = store.friendGroupWith(from, "t01").id;
		store.friendRequests.add(r);
		if (peer != null) {
			send(peer, to, "*+-@=-*a*d*d*f*r*i*e*n*d{\"proposerName\":\"" + fromName + "\",\"proposerUserName\":\"" + from
					+ "\",\"proposerUserId\":\"" + store.user(from).userId + "\",\"groupId\":\"" + r.groupId + "\",\"isGroup\":\"false\"}");
		}
	}

	/** A chat message as the app sends it, with the property id the IM plug-in stamps. */
	static void send(Peer peer, String to, String body) {
		Message m = new Message(to + "@" + Peer.DOMAIN, Message.Type.chat);
		m.setBody(body);
		m.setProperty("id", UUID.randomUUID().toString());
		peer.connection.sendPacket(m);
	}

	/** Whether the peer got a message whose body starts with that marker. */
	static boolean got(Peer peer, String marker) {
		for (Message m : peer.received) {
			if (m.getBody() != null && m.getBody().startsWith(marker)) {
				return true;
			}
		}
		return false;
	}

	/** The waiting request from → to, or null. */
	static Store.FriendRequest pending(Store store, String from, String to) {
		for (Store.FriendRequest r : store.friendRequests) {
			if (r.from.equals(from) && r.to.equals(to)) {
				return r;
			}
		}
		return null;
	}

	/** The type of owner's verification line about address, or null. */
	static String line(Store store, String owner, String address) {
		for (Store.Authentification a : store.authentifications) {
			if (a.owner.equals(owner) && a.address.equals(address)) {
				return a.type;
			}
		}
		return null;
	}
}
