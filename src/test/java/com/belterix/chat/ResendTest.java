package com.belterix.chat;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/**
 * One-to-one sending rules while the IM server hangs (its process stopped, the connection still open):
 * no receipt, so the message goes out four times and is marked failed; the user resends it, and
 * once the server runs again its receipt marks it sent, in the chat and in the recent chats.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendTest {

	private Backend backend;
	private Peer li;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		li = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() throws Exception {
		server("CONT");
		li.close();
		backend.stop();
	}

	private static void server(String signal) throws Exception {
		String pid = new String(Files.readAllBytes(Paths.get(Host.XMPP_DIR, "prosody.pid")), StandardCharsets.UTF_8).trim();
		new ProcessBuilder("kill", "-" + signal, pid).start().waitFor();
	}

	/** The copies of the message the peer got that carry the type property given: 1 when the user resent it. */
	private int copies(String body, int type) {
		int n = 0;
		for (Message m : li.received) {
			if (body.equals(m.getBody()) && Integer.valueOf(type).equals(m.getProperty("type"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void failedThenResent() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		Ui.say(li, "t01@localhost", "在吗");
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(recent, "在吗") != null;
			}
		}, 30000));
		Ui.tap(recent, "李娜");
		OneToOneActivity chat = host.waitForTop(OneToOneActivity.class, 10000);
		final ListView list = (ListView) chat.findViewById(R.id.chatListview);

		server("STOP");
		((EditText) chat.findViewById(R.id.chatMessage)).setText("收到请回复");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(list, "收到请回复").findViewById(R.id.chat_row_fail_lin).isShown();
			}
		}, 100000));
		Ui.row(list, "收到请回复").findViewById(R.id.chat_row_fail_lin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send).performClick();
		host.idle();
		assertTrue(Ui.row(list, "收到请回复").findViewById(R.id.chat_row_sending).isShown());

		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(recent, "收到请回复").findViewById(R.id.recent_pb_sending).isShown();
			}
		}, 10000));

		server("CONT");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				View row = Ui.row(recent, "收到请回复");
				return !row.findViewById(R.id.recent_pb_sending).isShown() && !row.findViewById(R.id.recent_iv_fail).isShown();
			}
		}, 30000));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return copies("收到请回复", 0) == 4 && copies("收到请回复", 1) == 1;
			}
		}, 30000));
	}
}
