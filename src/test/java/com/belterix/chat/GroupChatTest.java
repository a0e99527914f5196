/*
 * Opens the group list, waits for a group loaded from the server, then checks its members screen.
 * After the server adds a fourth account to the group, a message sent from the chat must reach all
 * three peers. Its row must also lose the sending marker. A feedback message in the group's text
 * format must appear attributed to its sender. Once the server mutes the user, a send shows a
 * toast and reaches nobody.
 */
package com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.GroupActivity;
import com.belterix.OneGroupActivity;
import com.belterix.OneToGroup;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;
import backend.GroupApi;

/** The group list from the server, its members, a group chat fanned out to the members (one just joined), and a muted member. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

	private Backend backend;
	private Peer li;
	private Peer wang;
	/**
	 * Not a group member at first; the server adds t04 part-way through.
	 */
	private Peer zhao;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		li = new Peer("t02", "t02pwd");
		wang = new Peer("t03", "t03pwd");
		zhao = new Peer("t04", "t04pwd");
	}

	@After
	public void stop() {
		li.close();
		wang.close();
		zhao.close();
		backend.stop();
	}

	@Test
	public void groupChat() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		host.idle();
		tabs.findViewById(R.id.rel_contact_group).performClick();
		GroupActivity groups = host.waitForTop(GroupActivity.class, 10000);
		final ListView list = (ListView) groups.findViewById(R.id.group_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(list, "语文教研群") != null;
			}
		}, 10000));
		Ui.tap(list, "语文教研群");
		final OneToGroup chat = host.waitForTop(OneToGroup.class, 10000);
		chat.findViewById(R.id.app_title_button).performClick();
		OneGroupActivity members = host.waitForTop(OneGroupActivity.class, 10000);
		final ListView memberList = (ListView) members.findViewById(R.id.group_listView);
		// Members load asynchronously: the test waits for one name, then checks the others
		// directly.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(memberList, "王强") != null;
			}
		}, 30000));
		assertTrue(Ui.texts(memberList).contains("张伟") && Ui.texts(memberList).contains("李娜"));
		host.back();
		host.waitForTop(OneToGroup.class, 10000);

		// g1 is the server id of the group open here, as the feedback message below pairs the two.
		GroupApi.addMember(backend, "g1", "t04");
		// Gives the app 3 s to take in the new member before sending, so the fan-out includes t04.
		host.run(3000);
		((EditText) chat.findViewById(R.id.chatMessage)).setText("下午教研");
		chat.findViewById(R.id.chatSendButton).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.got(li, "下午教研") && Ui.got(wang, "下午教研") && Ui.got(zhao, "下午教研");
			}
		}, 30000));
		final ListView chatList = (ListView) chat.findViewById(R.id.chatListview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The test takes the disappearance of the sending marker as the send having
				// completed.
				return !Ui.row(chatList, "下午教研").findViewById(R.id.chat_row_sending).isShown();
			}
		}, 30000));

		// The body holds the text, then the group id and name inside the bracketed markers and a
		// trailing flag. It must show in this group's chat under the peer who sent it.
		Ui.say(li, "groupnull@iphone-feedback", "收到 [$#g1[#$#]语文教研群#$]true");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(chatList, "收到") != null;
			}
		}, 30000));
		assertTrue(Ui.texts(Ui.row(chatList, "收到")).contains("李娜"));

		// Mutes the logged-in user in g1 and gives the app 2 s to learn of it.
		GroupApi.mute(backend, "g1", "t01", true);
		host.run(2000);
		((EditText) chat.findViewById(R.id.chatMessage)).setText("还能说话吗");
		chat.findViewById(R.id.chatSendButton).performClick();
		host.idle();
		assertEquals("您已被群管理员禁言，如需发言，请联系管理员", ShadowToast.getTextOfLatestToast());
		// Waits 3 s so a message that did go out would have time to reach the peer.
		host.run(3000);
		assertTrue(!Ui.got(li, "还能说话吗"));
	}
}
