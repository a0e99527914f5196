/*
 * Turns Smack presence changes into Handler messages whose obj is the Presence. An unavailable
 * presence gives -19. An available presence gives -20 if GlobalShared already marks the contact
 * online, and -18 otherwise. Roster entry add, update and delete events are ignored.
 */
package com.belterix.util;

import java.util.Collection;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

import android.content.Context;
import android.os.Handler;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.getinfo.GetPersonalInfo;
import com.belterix.model.User;

/**
 * 花名册在线状态监听：上线发 -18，下线发 -19，在线时模式或状态变化发 -20，消息的 obj 为 Presence
 */
public class SmackRosterListener implements RosterListener {

	private Context context;
	private Handler handler;

	public SmackRosterListener(Context context, Handler handler, Roster roster) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void presenceChanged(Presence presence) {
		if (handler == null) {
			return;
		}
		// The key is derived from the presence's from address and must match the keys of the
		// GlobalShared user maps, or the online check always fails.
		String friendId = GetPersonalInfo.getUsernameWithFrom(presence.getFrom());
		int what;
		if (!presence.isAvailable()) {
			what = -19;
		} else if (isOnline(friendId)) {
			what = -20;
		} else {
			what = -18;
		}
		handler.obtainMessage(what, presence).sendToTarget();
	}

	/**
	 * Looks in the all-users map first, then the friends map. An unknown contact counts as
	 * offline, so its available presence is reported as -18.
	 */
	private boolean isOnline(String friendId) {
		User user = GlobalShared.getAllUserMap(context).get(friendId);
		if (user == null) {
			user = GlobalShared.getAllFriendMap(context).get(friendId);
		}
		return user != null && user.isOnline();
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
	}
}
