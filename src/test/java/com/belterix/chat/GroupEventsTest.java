/*
 * Drives group changes through the server API while the user watches the group list, the members
 * screen and an open group chat. Each change is followed by polling the UI for its outcome. The
 * order matters: the user first joins a second group so it can be dismissed later. A member's
 * leave is checked before the user is kicked from the first group. The dismissal must also leave a
 * note in the recent-chat list.
 */
package com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.GroupActivity;
import com.belterix.OneGroupActivity;
import com.belterix.OneToGroup;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;
import backend.GroupApi;

/** Group notes pushed by the server (joined, left, kicked, dismissed) change the local groups and the open chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupEventsTest {

	private Backend backend;
	private Peer li;
	private Peer wang;

	/** The other members are online, so the notes they get are not left for later logins. */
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
		backend.stop();
	}

	/**
	 * Polls for up to 30 s until the row's presence equals shown; the text is the failure message.
	 */
	private static void await(Host host, final ListView list, final String text, final boolean shown) {
		assertTrue(text, host.waitFor(new Host.Condition() {
			public boolean met() {
				return (Ui.row(list, text) != null) == shown;
			}
		}, 30000));
	}

	@Test
	public void groupNotes() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		// Adds the user to g2, the group that appears below as 数学备课群, and allows 5 s for the note
		// to arrive.
		GroupApi.addMember(backend, "g2", "t01");
		host.run(5000);
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		host.idle();
		tabs.findViewById(R.id.rel_contact_group).performClick();
		GroupActivity groups = host.waitForTop(GroupActivity.class, 10000);
		ListView list = (ListView) groups.findViewById(R.id.group_listview);
		await(host, list, "数学备课群", true);

		Ui.tap(list, "语文教研群");
		OneToGroup chat = host.waitForTop(OneToGroup.class, 10000);
		chat.findViewById(R.id.app_title_button).performClick();
		ListView members = (ListView) host.waitForTop(OneGroupActivity.class, 10000).findViewById(R.id.group_listView);
		await(host, members, "王强", true);
		host.back();
		// t03 leaves g1. On the reopened members screen, waiting for 李娜 first makes sure the list
		// has loaded before 王强's absence is checked.
		GroupApi.leave(backend, "g1", "t03");
		host.run(5000);
		chat.findViewById(R.id.app_title_button).performClick();
		members = (ListView) host.waitForTop(OneGroupActivity.class, 10000).findViewById(R.id.group_listView);
		await(host, members, "李娜", true);
		assertFalse(Ui.texts(members).contains("王强"));
		host.back();

		// Until a dialog is shown, getLatestDialog may return null, hence the null check.
		GroupApi.kick(backend, "g1", "t01");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		}, 30000));
		assertEquals("您已被移出该群", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
		// After the kick, the open chat's send button is disabled.
		assertFalse(chat.findViewById(R.id.chatSendButton).isEnabled());
		ShadowDialog.getLatestDialog().dismiss();
		// Back on the group list, the list captured earlier is the same view and must lose the
		// group.
		host.back();
		host.waitForTop(GroupActivity.class, 10000);
		await(host, list, "语文教研群", false);

		// Dismissing g2 removes it from the group list too.
		GroupApi.dismiss(backend, "g2");
		await(host, list, "数学备课群", false);
		host.back();
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		host.idle();
		ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		// The dismissal also leaves a row in the recent-chat list on the first tab.
		await(host, recent, "数学备课群被解散", true);
	}
}
