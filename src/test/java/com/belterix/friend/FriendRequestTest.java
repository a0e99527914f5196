/*
 * Drives one user accepting a friend request through the app's screens, with a local backend and a
 * second XMPP client playing the requester t04. Requests.ask writes the request records into the
 * backend's store and has t04 send the request note to t03. The test logs in as t03 and opens the
 * verification-messages row. It picks the request, creates a new group from the dialog in the
 * group chooser, and accepts. It then checks that t04 received a reply, that the accept screen
 * changed its sign text, that both group records exist, and that no request is pending.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.friend.activity.AcceptFriendActivity;
import com.belterix.friend.activity.ChooseFriendGroupActivity;
import com.belterix.friend.activity.FriendAddListActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;
import backend.Store;

/** 赵敏's request shows under 验证消息; 王强 accepts her into a new group, and she is told. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	private Backend backend;
	private Peer t04;

	@Before
	public void servers() throws Exception {
		// Port 0 is passed here, and the port in use is read back through backend.port() at login.
		backend = Backend.start(0);
		// t04 is connected before the request is sent, so its replies collect in peer.received,
		// which Requests.got scans.
		t04 = new Peer("t04", "t04pwd");
	}

	@After
	public void stop() {
		t04.close();
		backend.stop();
	}

	@Test
	public void acceptIntoNewGroup() throws Exception {
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t03", "t03pwd");
		// Waiting for the app's XMPP session means t03 is online before t04's note is sent.
		assertTrue(host.waitForXmpp(30000));
		Requests.ask(backend, t04, "t04", "赵敏", "t03", "王强");

		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		// The rows load asynchronously, so each lookup is polled by waitFor for up to 30 s.
		// Exceptions from the condition count as not yet.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Friends.row(recent, "验证消息") != null;
			}
		}, 30000));
		Friends.click(recent, Friends.row(recent, "验证消息"));
		// waitForTop throws an AssertionError if that activity is not on top within 10 s.
		final ListView requests = (ListView) host.waitForTop(FriendAddListActivity.class, 10000).findViewById(R.id.friendaddlist_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Friends.row(requests, "赵敏") != null;
			}
		}, 30000));
		Friends.click(requests, Friends.row(requests, "赵敏"));
		AcceptFriendActivity accept = host.waitForTop(AcceptFriendActivity.class, 10000);

		accept.findViewById(R.id.acceptfriend_addgroup_rel).performClick();
		final ChooseFriendGroupActivity choose = host.waitForTop(ChooseFriendGroupActivity.class, 10000);
		choose.findViewById(R.id.friendsearch_rel_addgroup).performClick();
		// Idling lets the new-group dialog show before Friends.dialog searches the shown dialogs
		// for the one holding the edit field.
		host.idle();
		Dialog dialog = Friends.dialog(R.id.dialog_edit_content);
		((EditText) dialog.findViewById(R.id.dialog_edit_content)).setText("外校");
		dialog.findViewById(R.id.dialog_button_edit_ok).performClick();
		final ListView groups = (ListView) choose.findViewById(R.id.friendsearch_lv_group);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Friends.row(groups, "外校") != null;
			}
		}, 30000));
		Friends.click(groups, Friends.row(groups, "外校"));
		// When the chooser finishes, Host.settle destroys it, hands its result back to the accept
		// screen and resumes that screen. This is why the earlier accept reference is still the
		// one checked.
		host.waitForTop(AcceptFriendActivity.class, 10000);
		assertEquals("外校", Friends.text(accept.getWindow().getDecorView(), R.id.acceptfriend_groupname));
		accept.findViewById(R.id.acceptfriend_bt_accept).performClick();

		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Passes once any message t04 received has a body starting with this marker.
				return Requests.got(t04, "*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d");
			}
		}, 30000));
		assertEquals("已同意该申请", Friends.text(accept.getWindow().getDecorView(), R.id.acceptfriend_tv_sign));
		Store store = backend.store();
		assertEquals("外校", store.friendGroupWith("t03", "t04").name);
		assertEquals("fg5", store.friendGroupWith("t04", "t03").id);
		// Accepting removes the pending request that Requests.ask added, so the list ends empty.
		assertTrue(store.friendRequests.isEmpty());
	}
}
