/*
 * Checks t01's grouped friend list against a local backend. It checks each group's online count
 * and that online friends sort first in an expanded group. Logging in a second XMPP client as t04
 * must update both the count and the order live. Both a row tap and the search dialog must open
 * the one-to-one chat, with the partner's JID left in Constant.ConValue.TEMP_USER. The peer is
 * created partway through the test, so teardown closes it only when it was set.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.Constant;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** My friends, grouped, with live online counts; a row and the search open the chat. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

	private Backend backend;
	/**
	 * Stays null until the test logs t04 in, which is why stop checks it.
	 */
	private Peer peer;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		if (peer != null) {
			peer.close();
		}
		backend.stop();
	}

	@Test
	public void groupedListOnlineStateChatAndSearch() throws Exception {
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		final MyFriendActivity friends = Friends.open(host, tabs);
		final ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.contact_myfriend_exlv);
		// Counts read online over total; with nobody else logged in, each group starts at zero
		// online.
		assertEquals("0/2", Friends.text(Friends.row(list, "我的好友"), R.id.group_info));
		assertEquals("0/1", Friends.text(Friends.row(list, "同事"), R.id.group_info));

		// 展开的组里，上线的好友排到前面
		Friends.click(list, Friends.row(list, "我的好友"));
		// Half a second of idling lets the expanded group's rows lay out before their positions
		// are compared.
		host.run(500);
		assertTrue(list.getPositionForView(Friends.row(list, "李娜")) < list.getPositionForView(Friends.row(list, "赵敏")));
		peer = new Peer("t04", "t04pwd");
		// The count going from 0/2 to 1/2 and the reversed order are polled together, since the
		// two may update at different moments.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "1/2".equals(Friends.text(Friends.row(list, "我的好友"), R.id.group_info))
						&& list.getPositionForView(Friends.row(list, "赵敏")) < list.getPositionForView(Friends.row(list, "李娜"));
			}
		}, 30000));

		// The tap goes to the row's inner view rather than through the list's item click.
		Friends.row(list, "赵敏").findViewById(R.id.friends_list_lin).performClick();
		host.waitForTop(OneToOneActivity.class, 10000);
		assertEquals("t04@localhost", Constant.ConValue.TEMP_USER);
		host.back();
		host.waitForTop(MyFriendActivity.class, 10000);

		friends.findViewById(R.id.et_search_keyword).performClick();
		host.idle();
		// The search opens as a dialog, taken here as the latest one shown.
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.et_search_keyword)).setText("李");
		// Idling lets the typed keyword filter the results down to the single matching friend.
		host.idle();
		ListView results = (ListView) search.findViewById(R.id.searchList);
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results.getChildAt(0), 0, 0);
		host.waitForTop(OneToOneActivity.class, 10000);
		assertEquals("t02@localhost", Constant.ConValue.TEMP_USER);
	}
}
