/*
 * Puts two friend requests in the store before t04 logs in, then runs the search-and-add path
 * twice through ask. The first pass checks the toast, waits 2000 ms to show that the t03 peer
 * received nothing, and checks that the store still holds only the two seeded requests. The second
 * pass expects a dialog whose OK button leads to the request list, where 李娜 must appear.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.friend.activity.AddFriendActivity;
import com.belterix.friend.activity.FriendAddListActivity;
import com.belterix.friend.activity.FriendSearchActivity;
import com.belterix.friend.activity.SearchFriendListActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/**
 * Asking again: 赵敏 has already asked 王强, so a second ask only says so and sends nothing; 李娜
 * has already asked her, so asking 李娜 leads to the inbox instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendRulesTest {

	private Backend backend;
	private Peer t03;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		// The t03 peer is connected so the test can see whether anything is delivered to 王强.
		t03 = new Peer("t03", "t03pwd");
	}

	@After
	public void stop() {
		t03.close();
		backend.stop();
	}

	@Test
	public void askedBeforeAndAskedByThem() throws Exception {
		// Both requests exist before login: t04 to t03, and t02 to t04.
		Requests.ask(backend, null, "t04", "赵敏", "t03", "王强");
		Requests.ask(backend, null, "t02", "李娜", "t04", "赵敏");
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t04", "t04pwd");
		assertTrue(host.waitForXmpp(30000));
		Friends.open(host, tabs).findViewById(R.id.app_title_button).performClick();
		FriendSearchActivity search = host.waitForTop(FriendSearchActivity.class, 10000);

		ask(host, search, "王强");
		host.waitForTop(SearchFriendListActivity.class, 30000);
		assertEquals("已经邀请过联系人王强等待对方回复", ShadowToast.getTextOfLatestToast());
		// Without this pause, a false from Requests.got would only show that nothing had arrived
		// yet, not that nothing was sent.
		host.run(2000);
		assertFalse(Requests.got(t03, "*+-@=-*a*d*d*f*r*i*e*n*d"));
		// Still two, so the second ask stored no new request.
		assertEquals(2, backend.store().friendRequests.size());

		// Leaves the result list so that ask finds the search activity on top again.
		host.back();
		ask(host, search, "李娜");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Friends.dialog(R.id.dialog_button_ok) != null;
			}
		}, 30000));
		Friends.dialog(R.id.dialog_button_ok).findViewById(R.id.dialog_button_ok).performClick();
		final ListView requests = (ListView) host.waitForTop(FriendAddListActivity.class, 10000).findViewById(R.id.friendaddlist_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Friends.row(requests, "李娜") != null;
			}
		}, 30000));
	}

	/** Searches the name as key and presses 添加 on its result. */
	private static void ask(Host host, FriendSearchActivity search, String name) {
		// Needed on the second call, which starts just after a back press.
		host.waitForTop(FriendSearchActivity.class, 10000);
		((EditText) search.findViewById(R.id.friendsearch_edit_search)).setText(name);
		search.findViewById(R.id.friendsearch_bt_search).performClick();
		final ListView results = (ListView) host.waitForTop(SearchFriendListActivity.class, 10000).findViewById(R.id.searchfriendlist_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Exactly one result is required, so getChildAt(0) below is the searched person.
				return results.getAdapter() != null && results.getAdapter().getCount() == 1;
			}
		}, 30000));
		Friends.click(results, results.getChildAt(0));
		host.waitForTop(AddFriendActivity.class, 10000).findViewById(R.id.addfriend_bt_add).performClick();
	}
}
