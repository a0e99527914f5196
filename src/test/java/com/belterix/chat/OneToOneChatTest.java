package com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** H2: one-to-one chat with a peer: offline message at login, send with an emoticon, receipt, live reply, notification. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneChatTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		peer = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		peer.close();
		backend.stop();
	}

	static void say(Peer peer, String to, String body) {
		Message m = new Message(to + "@" + Peer.DOMAIN, Message.Type.chat);
		m.setBody(body);
		m.setProperty("id", UUID.randomUUID().toString());
		m.setProperty("type", 0);
		peer.connection.sendPacket(m);
	}

	@Test
	public void chatWithPeer() throws Exception {
		say(peer, "t01", "明天开会");
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(recent, "明天开会") != null;
			}
		}, 30000));
		System.out.println(Ui.texts(recent));
		Ui.tap(recent, "李娜");
		final OneToOneActivity chat = host.waitForTop(OneToOneActivity.class, 10000);
		host.idle();
		final ListView list = (ListView) chat.findViewById(R.id.chatListview);
		System.out.println(Ui.texts(chat.getWindow().getDecorView()));

		chat.findViewById(R.id.biaoqingButton).performClick();
		GridView grid = (GridView) ((android.view.ViewGroup) chat.findViewById(R.id.sl_layout)).getChildAt(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		((EditText) chat.findViewById(R.id.chatMessage)).append("收到");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				for (Message m : peer.received) {
					if (m.getBody() != null && m.getBody().endsWith("收到")) {
						return true;
					}
				}
				return false;
			}
		}, 30000));
		System.out.println(peer.received.get(peer.received.size() - 1).toXML());
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return !Ui.row(list, "收到").findViewById(R.id.chat_row_sending).isShown();
			}
		}, 30000));
		say(peer, "t01", "好的");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(list, "好的") != null;
			}
		}, 30000));
		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);
		say(peer, "t01", "别迟到");
		final NotificationManager nm = (NotificationManager) host.context().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Shadows.shadowOf(nm).getAllNotifications().size() > 0;
			}
		}, 30000));
		System.out.println(Ui.texts(recent));
	}
}
