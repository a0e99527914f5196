/*
 * Logs t01 in with t02 online and walks the contacts tree on tab index 1. Two taps on row 0 reach
 * a department whose row 0 is the user's own entry and whose row 1 is 李娜, online. Tapping each of
 * them checks which screen opens. A breadcrumb then moves the tree up a level, and a tap reaches
 * 王强, offline. His long-press menu and his profile must both lack the phone actions.
 */
package com.belterix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.OneToOneActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/**
 * Rules of the contacts tree: the user's own entry comes first and opens the own profile while
 * others open a chat; a colleague without a phone gets no dial or SMS, in the menu or the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRulesTest {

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
	public void ownEntryFirstAndNoPhoneNoCall() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Ui.tab(host, tabs, 1);
		final ListView list = (ListView) tabs.findViewById(R.id.lv_friend_tree);
		// Each tap on row 0 goes one level down the tree.
		Ui.tap(host, list, 0);
		Ui.tap(host, list, 0);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Waits for li's presence to reach the tree before the order of the rows is
				// checked.
				return Ui.row(list, 1).equals("李娜 在线");
			}
		}, 30000));
		// The user's own entry is at row 0, ahead of the online colleague.
		assertTrue(Ui.row(list, 0).startsWith("张伟"));
		Ui.tap(host, list, 0);
		assertEquals("张伟", Ui.text(host.waitForTop(PersonalMessage.class, 10000).findViewById(R.id.persoal_tv_name)));
		host.back();
		Ui.tap(host, list, 1);
		host.waitForTop(OneToOneActivity.class, 10000);
		host.back();

		((ViewGroup) tabs.findViewById(R.id.ll_friend_tree)).getChildAt(1).performClick();
		host.idle();
		Ui.tap(host, list, 1);
		assertEquals("王强 离线", Ui.row(list, 1));
		// Only two items, because a colleague without a phone gets no 拨打电话 or 发送短信.
		assertEquals(Arrays.asList("查看资料", "删除聊天记录"), Ui.longPress(host, list, 1));
		Ui.pick(host, list, 1, "查看资料");
		PersonalMessage profile = host.waitForTop(PersonalMessage.class, 10000);
		// A missing phone is shown as -, and the send-message row is gone.
		assertEquals("-", Ui.text(profile.findViewById(R.id.personal_tv_sj)));
		assertEquals(View.GONE, profile.findViewById(R.id.sendMessage_linearLayout).getVisibility());
	}
}
