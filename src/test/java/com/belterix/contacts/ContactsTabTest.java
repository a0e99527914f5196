/*
 * Logs t01 in while t03 is online, then receives an unread message from t02, who goes offline at
 * once. The test walks the contacts tree on tab index 1, where presence changes of t02 and t03
 * reorder a department's rows live. The long-press menu of the top row is checked item by item
 * against the intents it sends out of the app and the screens it opens. Deleting the chat history
 * must clear the unread badge and the recent row. A rename in the backend store shows only after
 * the tree is pulled down.
 */
package com.belterix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/**
 * The contacts tab shows the org tree with breadcrumbs, online people first and live; a
 * person's long-press menu dials, texts, opens the profile and deletes the chat history; pulling
 * down reloads the tree from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	private Backend backend;
	private Peer wang;
	private Peer li;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		wang = new Peer("t03", "t03pwd");
	}

	@After
	public void stop() {
		if (li != null) {
			li.close();
		}
		backend.stop();
	}

	@Test
	public void treeOnlineFirstMenuAndRefresh() throws Exception {
		final Host host = new Host();
		final CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Peer before = new Peer("t02", "t02pwd");
		Message hello = new Message("t01@localhost", Message.Type.chat);
		hello.setBody("你好");
		hello.setProperty("id", "m1");
		before.connection.sendPacket(hello);
		// The peer closes right after sending, so t02 is offline when the tree is first shown.
		before.close();
		final View badge = tabs.findViewById(R.id.rl_message);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return badge.getVisibility() == View.VISIBLE;
			}
		}, 30000));

		Ui.tab(host, tabs, 1);
		final ListView list = (ListView) tabs.findViewById(R.id.lv_friend_tree);
		assertEquals("北辰实验中学 1/3", Ui.row(list, 0));
		Ui.tap(host, list, 0);
		ViewGroup crumbs = (ViewGroup) tabs.findViewById(R.id.ll_friend_tree);
		// Each level entered adds a breadcrumb that ends in 〉.
		assertEquals("通讯录 〉 北辰实验中学 〉", Ui.text(crumbs));
		Ui.tap(host, list, 1);
		assertEquals("王强 在线", Ui.row(list, 0));
		// People who are online come first: 王强 (t03) above 李娜 (t02).
		assertEquals("李娜 离线", Ui.row(list, 1));

		// Swapping presence, with t02 logging in and t03 closing, must flip the two rows without
		// any tap.
		li = new Peer("t02", "t02pwd");
		wang.close();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Ui.row(list, 0).equals("李娜 在线") && Ui.row(list, 1).equals("王强 离线");
			}
		}, 30000));

		assertEquals(Arrays.asList("查看资料", "拨打电话", "发送短信", "删除聊天记录"), Ui.longPress(host, list, 0));
		// The menu opened by longPress is dismissed so the picks below start with no menu showing.
		ShadowDialog.getLatestDialog().dismiss();
		Ui.pick(host, list, 0, "拨打电话");
		Ui.pick(host, list, 0, "发送短信");
		// Indexed in the order of the picks above: dial first, then SMS.
		List<Intent> outside = host.outsideIntents();
		assertEquals(Intent.ACTION_DIAL, outside.get(0).getAction());
		assertEquals("tel:13800000002", outside.get(0).getDataString());
		assertEquals(Intent.ACTION_SENDTO, outside.get(1).getAction());
		assertEquals("smsto:13800000002", outside.get(1).getDataString());
		Ui.pick(host, list, 0, "查看资料");
		PersonalMessage profile = host.waitForTop(PersonalMessage.class, 10000);
		assertEquals("李娜", Ui.text(profile.findViewById(R.id.persoal_tv_name)));
		host.back();
		Ui.pick(host, list, 0, "删除聊天记录");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		host.idle();
		// Deleting the history of 李娜, the only unread chat, must hide the badge and remove her row
		// from the recent list.
		assertEquals(View.GONE, badge.getVisibility());
		Ui.tab(host, tabs, 0);
		assertFalse(Ui.text(tabs.findViewById(R.id.friend_listview)).contains("李娜"));

		Ui.tab(host, tabs, 1);
		crumbs.getChildAt(1).performClick();
		host.idle();
		// Going back through the breadcrumb leaves the trail the same as when the school level was
		// first entered.
		assertEquals("通讯录 〉 北辰实验中学 〉", Ui.text(crumbs));
		assertEquals("数学组 1/2", Ui.row(list, 1));

		// Renamed only in the backend store, so the tree keeps the old name until it reloads.
		backend.store().department("d2").name = "数学教研组";
		// Scrolled to the top first, so the pull begins at the top of the scroll view.
		tabs.findViewById(R.id.scroll_contact).scrollTo(0, 0);
		Ui.pullDown(tabs.findViewById(R.id.contact_pulltorefresh));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// After the reload the tree is back at its root with one row, and the breadcrumb
				// bar is hidden.
				return list.getAdapter().getCount() == 1;
			}
		}, 30000));
		assertEquals(View.GONE, tabs.findViewById(R.id.hs_friend_tree).getVisibility());
		Ui.tap(host, list, 0);
		// The new department name shows that the tree was reloaded from the server.
		assertEquals("数学教研组 1/2", Ui.row(list, 1));
	}
}
