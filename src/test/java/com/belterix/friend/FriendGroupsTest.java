/*
 * Logs in as t01 and, from the search screen's group management, adds a group, renames it and
 * deletes it. Each step waits until both the list row and the store agree. It then returns to the
 * friend list and moves 李娜 to 同事 through her profile. Finally it deletes her and checks that the
 * friendship is gone in both directions, that the t02 peer was notified, and that the group count
 * changed.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.friend.activity.ChooseFriendGroupActivity;
import com.belterix.friend.activity.FriendSearchActivity;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;
import backend.Store;

/** Add, rename and delete a friend group; move 李娜 to 同事, then delete her: both sides lose the friendship. */
@RunWith(RobolectricTestRunner.class)
public class FriendGroupsTest {

	private Backend backend;
	private Peer t02;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		t02 = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		t02.close();
		backend.stop();
	}

	@Test
	public void groupsMoveAndDelete() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		final Store store = backend.store();
		MyFriendActivity friends = Friends.open(host, tabs);
		friends.findViewById(R.id.app_title_button).performClick();
		FriendSearchActivity search = host.waitForTop(FriendSearchActivity.class, 10000);
		// Switches the search screen to group management, which shows the list of groups.
		search.findViewById(R.id.friendsearch_tv_managegroup).performClick();
		host.idle();
		final ListView groups = (ListView) search.findViewById(R.id.friendsearch_lv_group);

		search.findViewById(R.id.friendsearch_rel_addgroup).performClick();
		// edit fills the dialog that the add button opens.
		edit(host, "家人");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Three groups means one more than t01 had before; the store must match the list.
				return Friends.row(groups, "家人") != null && store.friendGroupsOf("t01").size() == 3;
			}
		}, 30000));

		Friends.row(groups, "家人").findViewById(R.id.friendgroup_item_name).performClick();
		host.idle();
		edit(host, "亲戚");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Index 2 is the group added above, which must now carry the new name in place.
				return Friends.row(groups, "亲戚") != null && "亲戚".equals(store.friendGroupsOf("t01").get(2).name);
			}
		}, 30000));

		Friends.row(groups, "亲戚").findViewById(R.id.friendgroup_item_iv).performClick();
		host.idle();
		// The delete button sits in a popup window, found through the Robolectric shadow of the
		// application.
		shadowOf((Application) host.context()).getLatestPopupWindow().getContentView().findViewById(R.id.friendgroup_item_delete).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Back to two groups, in both the list and the store.
				return Friends.row(groups, "亲戚") == null && store.friendGroupsOf("t01").size() == 2;
			}
		}, 30000));

		// 移动李娜到“同事”，再删除她
		host.back();
		host.waitForTop(MyFriendActivity.class, 10000);
		final ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.contact_myfriend_exlv);
		// Expands the group so that 李娜's row exists in the list.
		Friends.click(list, Friends.row(list, "我的好友"));
		host.idle();
		Friends.row(list, "李娜").findViewById(R.id.img).performClick();
		final PersonalMessage profile = host.waitForTop(PersonalMessage.class, 10000);
		profile.findViewById(R.id.rl_updategroup).performClick();
		final ListView choices = (ListView) host.waitForTop(ChooseFriendGroupActivity.class, 10000).findViewById(R.id.friendsearch_lv_group);
		Friends.click(choices, Friends.row(choices, "同事"));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Both the profile label and the store must show the new group before the delete.
				return "同事".equals(Friends.text(profile.getWindow().getDecorView(), R.id.personmessage_groupname))
						&& "同事".equals(store.friendGroupWith("t01", "t02").name);
			}
		}, 30000));

		profile.findViewById(R.id.personmessage_bt_deletefriend).performClick();
		host.idle();
		Friends.dialog(R.id.dialog_button_ok).findViewById(R.id.dialog_button_ok).performClick();
		host.waitForTop(MyFriendActivity.class, 30000);
		// The friendship must be gone from both users' groups.
		assertNull(store.friendGroupWith("t01", "t02"));
		assertNull(store.friendGroupWith("t02", "t01"));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// 李娜's row must be gone and the group header must show 0/1, after the peer has
				// received the update marker.
				return Requests.got(t02, "u*p*d*a*t*e*f*r*i*e*n*d*l*i*s*t*") && Friends.row(list, "李娜") == null
						&& "0/1".equals(Friends.text(Friends.row(list, "我的好友"), R.id.group_info));
			}
		}, 30000));
	}

	/** Types a name into the edit dialog and confirms. */
	private static void edit(Host host, String name) {
		// Lets the edit dialog appear before it is looked up.
		host.idle();
		Dialog dialog = Friends.dialog(R.id.dialog_edit_content);
		((EditText) dialog.findViewById(R.id.dialog_edit_content)).setText(name);
		dialog.findViewById(R.id.dialog_button_edit_ok).performClick();
	}
}
