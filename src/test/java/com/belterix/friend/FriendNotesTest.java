/*
 * Logs in as t04 and deletes 张伟 from her profile, waiting for the t01 peer's marker and checking
 * the store. It then edits the store directly so 赵敏 and 王强 share a group, sends the accept message
 * from the t03 peer, and sends a presence to her. The list count must then go from 0/0 to 1/1.
 * Last, the authentication endpoint is replaced and a second delete must fail, leaving the profile
 * on top.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.jivesoftware.smack.packet.Presence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.ExpandableListView;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;
import backend.Call;
import backend.Store;

/**
 * 赵敏's side of the notes between friends of two schools: she deletes 张伟 and he is told (the
 * server drops him from her list only); 王强 accepts her earlier request and
 * he joins her list, online; deleting him fails when the server's answer can't be read.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendNotesTest {

	private Backend backend;
	private Peer t01;
	private Peer t03;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		t01 = new Peer("t01", "t01pwd");
		t03 = new Peer("t03", "t03pwd");
	}

	@After
	public void stop() {
		t01.close();
		t03.close();
		backend.stop();
	}

	@Test
	public void deleteTellsTheOtherAndAcceptAdds() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t04", "t04pwd");
		assertTrue(host.waitForXmpp(30000));
		final Store store = backend.store();
		final ExpandableListView list = (ExpandableListView) Friends.open(host, tabs).findViewById(R.id.contact_myfriend_exlv);
		Friends.click(list, Friends.row(list, "我的好友"));
		host.idle();
		Friends.row(list, "张伟").findViewById(R.id.img).performClick();
		host.waitForTop(PersonalMessage.class, 10000).findViewById(R.id.personmessage_bt_deletefriend).performClick();
		host.idle();
		Friends.dialog(R.id.dialog_button_ok).findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The marker and the t01 to t04 line value must both hold before the delete counts
				// as done.
				return Requests.got(t01, "*+-@=-*d*e*l*f*r*i*e*n*d") && "2".equals(Requests.line(store, "t01", "t04"));
			}
		}, 30000));
		host.waitForTop(MyFriendActivity.class, 10000);
		// 张伟 must be gone from t04's groups, and the t04 to t01 line must read 5.
		assertNull(store.friendGroupWith("t04", "t01"));
		assertEquals("5", Requests.line(store, "t04", "t01"));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "0/0".equals(Friends.text(Friends.row(list, "我的好友"), R.id.group_info));
			}
		}, 30000));

		// 王强同意了她先前的申请
		store.friendGroupsOf("t04").get(0).members.add("t03");
		store.friendGroupsOf("t03").get(0).members.add("t04");
		// The accept is sent from the t03 peer to t04 with a JSON body naming the respondent and
		// groupId fg5.
		Requests.send(t03, "t04", "*+-@=-*a*c*c*e*p*t*f*r*i*e*n*d{\"respondentName\":\"王强\",\"respondentUserName\":\"t03\",\"respondentUserId\":\"1003\",\"groupId\":\"fg5\"}");
		// 同意方随后把在线状态直接发给新好友
		Presence available = new Presence(Presence.Type.available);
		available.setTo("t04@" + Peer.DOMAIN);
		// This presence is addressed to t04 only, at the peer's domain.
		t03.connection.sendPacket(available);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The line value and the list count must both update before the test goes on.
				return "1".equals(Requests.line(store, "t04", "t03")) && "1/1".equals(Friends.text(Friends.row(list, "我的好友"), R.id.group_info));
			}
		}, 30000));

		// a delete whose authentication posts are answered with plain text says it failed
		backend.on("/lexueserver/latest/addAuthentification.do", new Backend.Endpoint() {
			public void serve(Call call) throws IOException {
				// Every later call to this endpoint gets the plain text ok, including those from
				// the delete below.
				call.text("ok");
			}
		});
		Friends.click(list, Friends.row(list, "我的好友"));
		host.idle();
		Friends.row(list, "王强").findViewById(R.id.img).performClick();
		final PersonalMessage profile = host.waitForTop(PersonalMessage.class, 10000);
		profile.findViewById(R.id.personmessage_bt_deletefriend).performClick();
		host.idle();
		Friends.dialog(R.id.dialog_button_ok).findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "删除失败".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// After the failure, the profile must still be the top activity.
		assertTrue(profile == host.top());
	}
}
