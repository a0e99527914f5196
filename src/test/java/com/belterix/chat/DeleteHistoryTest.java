/*
 * Two peer accounts each send the logged-in user one message, which shows as two rows in the
 * recent-chat list. Deleting one contact's history through the contact tree's context menu must
 * remove only that contact's row. The delete-all action on the settings tab must then empty the
 * list and hide the message area. The peers are opened before each test and closed after it,
 * before the backend stops.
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

import android.app.AlertDialog;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** Deleting one person's chat history from the contacts tab, and all chats from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class DeleteHistoryTest {

	private Backend backend;
	/**
	 * The second and third accounts; they send one message each.
	 */
	private Peer li;
	private Peer wang;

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
	 * Polls for up to 30 s until the presence of each message row matches its flag. Comparing with
	 * booleans lets one helper check both appearance and disappearance.
	 */
	private static void rows(Host host, final ListView list, final boolean li, final boolean wang) {
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return (Ui.row(list, "李娜的消息") != null) == li && (Ui.row(list, "王强的消息") != null) == wang;
			}
		}, 30000));
	}

	@Test
	public void deleteHistory() throws Exception {
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Ui.say(li, "t01@localhost", "李娜的消息");
		Ui.say(wang, "t01@localhost", "王强的消息");
		ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		rows(host, recent, true, true);
		assertTrue(tabs.findViewById(R.id.rl_message).isShown());

		FragmentTabHost tabHost = (FragmentTabHost) tabs.findViewById(android.R.id.tabhost);
		tabHost.setCurrentTab(1);
		host.idle();
		ListView tree = (ListView) tabs.findViewById(R.id.lv_friend_tree);
		// The tree expands school then subject group. Idling after each tap lets the next rows
		// exist before they are tapped.
		Ui.tap(tree, "北辰实验中学");
		host.idle();
		Ui.tap(tree, "语文组");
		host.idle();
		// Opens the row's context menu directly; its items come up as the list of an AlertDialog.
		tree.showContextMenuForChild(Ui.row(tree, "李娜"));
		host.idle();
		Ui.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "删除聊天记录");
		host.idle();
		// Confirms the deletion in the dialog that follows the menu.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Back on the first tab, where the recent list lives, only 王强's row may remain.
		tabHost.setCurrentTab(0);
		host.idle();
		rows(host, recent, false, true);

		tabHost.setCurrentTab(3);
		host.idle();
		tabs.findViewById(R.id.setting_delete).performClick();
		host.idle();
		// Confirms the delete-all dialog opened by the settings entry.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		tabHost.setCurrentTab(0);
		host.idle();
		rows(host, recent, false, false);
		// Header views are subtracted, so this counts data rows only.
		assertEquals(0, recent.getCount() - recent.getHeaderViewsCount());
		assertFalse(tabs.findViewById(R.id.rl_message).isShown());
	}
}
