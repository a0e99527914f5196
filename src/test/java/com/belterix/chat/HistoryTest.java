/*
 * A peer sends 25 chat messages, the last one twice with the same id property. The chat must then
 * show 20 messages, from the sixth to the 25th, with one row for the repeated message. Pulling at
 * the top loads the five older ones, giving 25 rows in order.
 */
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

import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;
import com.belterix.model.Msg;

import backend.Backend;

/** One-to-one chat history: one row per message id however often it comes, the newest 20 first, older ones on a pull. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	private Backend backend;
	private Peer li;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		li = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		li.close();
		backend.stop();
	}

	@Test
	public void pagedHistory() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		for (int i = 1; i <= 25; i++) {
			Message m = new Message("t01@localhost", Message.Type.chat);
			m.setBody("第" + i + "条");
			// Random ids keep the first 24 distinct; only the last message carries the fixed id
			// "last".
			m.setProperty("id", i == 25 ? "last" : UUID.randomUUID().toString());
			li.connection.sendPacket(m);
			if (i == 25) {
				// Sends the same packet a second time, with the same body and id.
				li.connection.sendPacket(m);
			}
			Thread.sleep(20);
		}
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(recent, "第25条") != null;
			}
		}, 30000));
		// Gives the repeat time to arrive before the chat opens.
		host.run(2000);
		Ui.tap(recent, "李娜");
		OneToOneActivity chat = host.waitForTop(OneToOneActivity.class, 10000);
		final ListView list = (ListView) chat.findViewById(R.id.chatListview);
		host.idle();
		// Header views are excluded. If the repeat had made its own row, the newest 20 would begin
		// at 第7条.
		assertEquals(20, list.getCount() - list.getHeaderViewsCount());
		// Position 0 is the header, so messages 6 to 25 sit at positions 1 to 20.
		assertEquals("第6条", ((Msg) list.getItemAtPosition(1)).getMsg());
		// Scrolls to the top so the pull applies there.
		list.setSelection(0);
		host.idle();
		Ui.pull(list);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getCount() - list.getHeaderViewsCount() == 25;
			}
		}, 10000));
		// After the pull, positions 1 to 25 hold messages 1 to 25.
		assertEquals("第1条", ((Msg) list.getItemAtPosition(1)).getMsg());
		assertEquals("第25条", ((Msg) list.getItemAtPosition(25)).getMsg());
	}
}
