/*
 * Drives a logged-in app through one chat with a peer, against a backend started fresh for each
 * test. The peer's first message goes out before the app logs in. The reply the user sends is
 * checked at the peer and by the row's sending and failure markers. Each step that depends on
 * delivery waits on a Host.Condition with a timeout and asserts that the wait succeeded. stop()
 * closes the peer before stopping the backend.
 */
package com.belterix.chat;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** A one-to-one chat: the message sent while offline, a reply with an emoticon that the receipt marks sent, a live answer, a notification once the chat is closed. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		// Started with 0 as its argument; the login below reads the port from backend.port()
		// rather than assuming one.
		backend = Backend.start(0);
		peer = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		peer.close();
		backend.stop();
	}

	@Test
	public void chatWithPeer() throws Exception {
		// Sent before any Host exists, so t01 is not logged in yet and the message must still
		// reach the recent list after login.
		Ui.say(peer, "t01@localhost", "明天开会");
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Ui.row returns null until a shown row's texts contain the message, so this turns
				// true only once the list has rendered it.
				return Ui.row(recent, "明天开会") != null;
			}
		}, 30000));
		Ui.tap(recent, "李娜");
		OneToOneActivity chat = host.waitForTop(OneToOneActivity.class, 10000);
		final ListView list = (ListView) chat.findViewById(R.id.chatListview);
		// The offline message must also be in the opened chat's history, not only in the recent
		// list.
		assertTrue(Ui.texts(list).contains("明天开会"));

		chat.findViewById(R.id.biaoqingButton).performClick();
		// The first child of sl_layout is taken as the emoticon grid; the peer check below expects
		// its first cell to put (smile) ahead of the typed text.
		GridView emoticons = (GridView) ((ViewGroup) chat.findViewById(R.id.sl_layout)).getChildAt(0);
		emoticons.performItemClick(emoticons.getChildAt(0), 0, 0);
		((EditText) chat.findViewById(R.id.chatMessage)).append("收到");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Ui.got matches on containment, so the received body only has to include
				// (smile)收到.
				return Ui.got(peer, "(smile)收到");
			}
		}, 30000));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The sending marker stays shown until the receipt is applied to this row, so this
				// waits for the receipt.
				return !Ui.row(list, "收到").findViewById(R.id.chat_row_sending).isShown();
			}
		}, 30000));
		// Checked after the marker hides, so a row that stopped sending because it failed does not
		// pass.
		assertTrue(!Ui.row(list, "收到").findViewById(R.id.chat_row_fail_lin).isShown());

		Ui.say(peer, "t01@localhost", "好的");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(list, "好的") != null;
			}
		}, 30000));

		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);
		final ShadowNotificationManager notes = Shadows.shadowOf(
				(NotificationManager) host.context().getSystemService(Context.NOTIFICATION_SERVICE));
		// The notification under id 1 is captured first (it may be null) so the wait can tell a
		// new notification from an existing one.
		final Notification before = notes.getNotification(1);
		Ui.say(peer, "t01@localhost", "别迟到");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Needs a different notification object under id 1 and the message in the recent
				// list, so a stale notification alone does not satisfy it.
				return notes.getNotification(1) != null && notes.getNotification(1) != before && Ui.row(recent, "别迟到") != null;
			}
		}, 30000));
		// The ticker carries a count, for example 有1条新信息; the pattern accepts any number of
		// digits.
		assertTrue(notes.getNotification(1).tickerText.toString().matches("有\\d+条新信息"));
	}
}
