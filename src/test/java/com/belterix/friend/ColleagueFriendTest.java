/*
 * Logs in as t02, finds 王强 by name, presses add and confirms the dialog, then reads both sides of
 * the friendship from the store. After two back presses to the friend list, it waits until the t03
 * peer has received its marker and the 我的好友 group header shows the new count.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.friend.activity.AddFriendActivity;
import com.belterix.friend.activity.FriendSearchActivity;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.friend.activity.SearchFriendListActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** A colleague in the own contact tree is added at once, after a confirm: both lists change and he is told. */
@RunWith(RobolectricTestRunner.class)
public class ColleagueFriendTest {

	private Backend backend;
	private Peer t03;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		t03 = new Peer("t03", "t03pwd");
	}

	@After
	public void stop() {
		t03.close();
		backend.stop();
	}

	@Test
	public void addColleague() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t02", "t02pwd");
		assertTrue(host.waitForXmpp(30000));
		MyFriendActivity friends = Friends.open(host, tabs);
		friends.findViewById(R.id.app_title_button).performClick();
		FriendSearchActivity search = host.waitForTop(FriendSearchActivity.class, 10000);
		((EditText) search.findViewById(R.id.friendsearch_edit_search)).setText("王强");
		search.findViewById(R.id.friendsearch_bt_search).performClick();
		final ListView results = (ListView) host.waitForTop(SearchFriendListActivity.class, 10000).findViewById(R.id.searchfriendlist_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return results.getAdapter() != null && results.getAdapter().getCount() == 1;
			}
		}, 30000));
		Friends.click(results, results.getChildAt(0));
		host.waitForTop(AddFriendActivity.class, 10000).findViewById(R.id.addfriend_bt_add).performClick();
		// Lets the confirm dialog appear before Friends.dialog looks for it.
		host.idle();
		Friends.dialog(R.id.dialog_button_ok).findViewById(R.id.dialog_button_ok).performClick();
		host.waitForTop(SearchFriendListActivity.class, 30000);
		// Both directions must name 我的好友, so the friendship is stored for each user.
		assertEquals("我的好友", backend.store().friendGroupWith("t02", "t03").name);
		assertEquals("我的好友", backend.store().friendGroupWith("t03", "t02").name);

		// The first back press leaves the result list and the second leaves the search screen.
		host.back();
		host.back();
		host.waitForTop(MyFriendActivity.class, 10000);
		// The activity kept from Friends.open is on top again, so its list is read directly.
		final ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.contact_myfriend_exlv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Both checks share one wait because the peer's message and the list refresh can
				// come at different times.
				return Requests.got(t03, "u*p*d*a*t*e*f*r*i*e*n*d*l*i*s*t*")
						&& "1/2".equals(Friends.text(Friends.row(list, "我的好友"), R.id.group_info));
			}
		}, 30000));
	}
}
