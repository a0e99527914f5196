/*
 * Logs in as t03 and sends him two requests from live peers, then opens them from the 验证消息 row of
 * the recent list. With answer, he rejects 赵敏 and then ignores 李娜; each step waits until that
 * requester's peer receives its marker. At the end, each row's label must show the answer given,
 * and the store must hold no pending request or friendship along with the expected line values.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.friend.activity.AcceptFriendActivity;
import com.belterix.friend.activity.FriendAddListActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;
import backend.Store;

/** Other answers to a friend request: 王强 rejects 赵敏 and ignores 李娜; each is told, the inbox shows what he did. */
@RunWith(RobolectricTestRunner.class)
public class FriendAnswersTest {

	private Backend backend;
	private Peer t04;
	private Peer t02;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		// Each requester is a peer so the test can see the answer reach that user.
		t04 = new Peer("t04", "t04pwd");
		t02 = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		t04.close();
		t02.close();
		backend.stop();
	}

	@Test
	public void rejectAndIgnore() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t03", "t03pwd");
		assertTrue(host.waitForXmpp(30000));
		// The requests are sent after login, so they reach the logged-in client while it is
		// running.
		Requests.ask(backend, t04, "t04", "赵敏", "t03", "王强");
		Requests.ask(backend, t02, "t02", "李娜", "t03", "王强");
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Friends.row(recent, "验证消息") != null;
			}
		}, 30000));
		Friends.click(recent, Friends.row(recent, "验证消息"));
		final ListView requests = (ListView) host.waitForTop(FriendAddListActivity.class, 10000).findViewById(R.id.friendaddlist_lv);

		// The order matters only for the labels: each answer returns to the same request list,
		// which must still hold both rows.
		answer(host, requests, "赵敏", R.id.acceptfriend_bt_reject, t04, "*+-@=-*r*e*j*e*c*t*f*r*i*e*n*d");
		answer(host, requests, "李娜", R.id.acceptfriend_bt_ignore, t02, "*+-@=-*i*g*n*o*r*e*f*r*i*e*n*d");
		assertEquals("已拒绝", Friends.text(Friends.row(requests, "赵敏"), R.id.searchfriendlist_item_sign));
		assertEquals("已忽略", Friends.text(Friends.row(requests, "李娜"), R.id.searchfriendlist_item_sign));

		Store store = backend.store();
		// The rejected request no longer exists as pending.
		assertNull(Requests.pending(store, "t04", "t03"));
		assertNull(store.friendGroupWith("t03", "t04"));
		assertNull(store.friendGroupWith("t03", "t02"));
		// Requests.line is ordered by pair: t03 to t02 and t02 to t03 are expected to differ.
		assertEquals("5", Requests.line(store, "t03", "t04"));
		assertEquals("6", Requests.line(store, "t03", "t02"));
		assertEquals("5", Requests.line(store, "t02", "t03"));
	}

	/** Opens the request from name, presses the button, waits until the requester is told, goes back to the inbox. */
	private static void answer(final Host host, final ListView requests, String name, int button, final Peer requester, final String marker) {
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Two rows must be listed before each answer, including after the first one, so an
				// answered request stays in the list.
				return requests.getAdapter() != null && requests.getAdapter().getCount() == 2;
			}
		}, 30000));
		Friends.click(requests, Friends.row(requests, name));
		AcceptFriendActivity answer = host.waitForTop(AcceptFriendActivity.class, 10000);
		answer.findViewById(button).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Requests.got(requester, marker);
			}
		}, 30000));
		// Uses the header's back control, then waits for the request list to be on top.
		answer.findViewById(R.id.headview_back_lin).performClick();
		host.waitForTop(FriendAddListActivity.class, 10000);
	}
}
