/*
 * Runs a logged-in user against a fresh backend with two chatting peers, t02 and t03, and checks
 * what the recent chats tab derives from their messages. These are one row per sender or group,
 * its name, its unread count and the order of the rows. The same tab then serves the search popup,
 * the return from an open chat, the banner shown when the account logs in on a second connection,
 * and the pull gesture. li and wang come from servers(); elsewhere is created mid-test, and stop()
 * closes all three before the backend.
 */
package com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.AllFriendsActivity;
import com.belterix.CommonTabActivity;
import com.belterix.Constant;
import com.belterix.OneToGroup;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** The recent chats tab: newest message per person and group with unread counts, the search popup, a message in the open chat clearing only its own count, pull to log in again (opening nothing), a touch opens. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatsTest {

	private Backend backend;
	private Peer li;
	private Peer wang;
	private Peer elsewhere;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		li = new Peer("t02", "t02pwd");
		wang = new Peer("t03", "t03pwd");
	}

	@After
	public void stop() {
		li.close();
		wang.close();
		elsewhere.close();
		backend.stop();
	}

	@Test
	public void recentChats() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		// The peers send only once this wait for the app's IM connection has succeeded.
		assertTrue(host.waitForXmpp(30000));
		Ui.say(li, "t01@localhost", "第一条");
		// host.run lets the app work between the two sends; both messages from li end in one row,
		// counted 2 below.
		host.run(300);
		Ui.say(li, "t01@localhost", "第二条");
		host.run(1000);
		// Sent to a group address with extra data after the visible text; the checks below expect
		// the row named 語文教研群 with a count of 1.
		Ui.say(wang, "groupnull@iphone-feedback", "群里好 [$#g1[#$#]语文教研群#$]true");
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(recent, "群里好") != null && Ui.row(recent, "第二条") != null;
			}
		}, 30000));
		View group = Ui.row(recent, "群里好");
		View person = Ui.row(recent, "第二条");
		assertEquals("语文教研群", ((TextView) group.findViewById(R.id.name)).getText().toString());
		assertEquals("1", ((TextView) group.findViewById(R.id.recent_tv_num)).getText().toString());
		assertEquals("李娜", ((TextView) person.findViewById(R.id.name)).getText().toString());
		assertEquals("2", ((TextView) person.findViewById(R.id.recent_tv_num)).getText().toString());
		// The group message was sent last, and its row must sit exactly one position above li's.
		assertEquals(recent.indexOfChild(group) + 1, recent.indexOfChild(person));

		tabs.findViewById(R.id.et_search_keyword).performClick();
		host.idle();
		// The search popup is a dialog, so its views are found through the latest dialog's window
		// rather than the tab activity.
		View search = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) search.findViewById(R.id.et_search_keyword)).setText("王");
		host.idle();
		// Typing 王 filters the search list, which must then hold a row for 王强.
		Ui.tap((ListView) search.findViewById(R.id.searchList), "王强");
		OneToOneActivity chat = host.waitForTop(OneToOneActivity.class, 10000);
		assertEquals("王强", ((TextView) chat.findViewById(R.id.headview_title_text)).getText().toString());
		// 王强 (his chat is open) and 李娜 write before either is handled; leaving the chat for a
		// while and coming back clears only his unread count
		Ui.say(wang, "t01@localhost", "在吗");
		Thread.sleep(300);
		Ui.say(li, "t01@localhost", "第三条");
		// Real sleeps give both peers' messages time to reach the app before the open chat is
		// checked.
		Thread.sleep(2000);
		final ListView talk = (ListView) chat.findViewById(R.id.chatListview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(talk, "在吗") != null;
			}
		}, 30000));
		Ui.row(talk, "在吗").findViewById(R.id.chat_row_msg).performLongClick();
		host.idle();
		// Choosing 转 发 from the message's long-press menu opens the friend picker; the test backs
		// out of it and then out of the chat before checking the recent list.
		Ui.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "转 发");
		host.waitForTop(AllFriendsActivity.class, 10000);
		host.back();
		host.waitForTop(OneToOneActivity.class, 10000);
		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// li's count must reach 3 (第一条, 第二条 and 第三条): visiting 王强's chat clears none of
				// them.
				return Ui.row(recent, "第三条") != null
						&& "3".equals(((TextView) Ui.row(recent, "第三条").findViewById(R.id.recent_tv_num)).getText().toString());
			}
		}, 30000));

		// A second login of t01 using the app's own resource, which must make the banner in the
		// recent tab appear.
		elsewhere = new Peer("t01", "t01pwd", Constant.XMPP_RESOURCE);
		final View banner = tabs.findViewById(R.id.recent_rl_layout);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return banner.isShown();
			}
		}, 30000));
		// The dialog shown along with the banner is dismissed before the second connection closes
		// and the list is pulled.
		ShadowDialog.getLatestDialog().dismiss();
		elsewhere.close();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// li's view of t01's presence is the signal that t01 is offline before the pull.
				return !li.sees("t01");
			}
		}, 30000));
		Ui.pull(recent);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The pull must log t01 in again, which li sees as t01 being online.
				return li.sees("t01");
			}
		}, 30000));
		// Logging in again must leave the tab activity on top, with no other screen opened.
		assertTrue(host.top() instanceof CommonTabActivity);
		// A real down and up touch instead of performItemClick, so the list's own touch handling
		// must open the group chat.
		Ui.touch(recent, "群里好");
		host.waitForTop(OneToGroup.class, 10000);
	}
}
