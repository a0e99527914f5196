/*
 * Logs in, opens the contacts tab and walks three screens: the letter-grouped contact list with
 * its side letter bar, the friend search dialog, and the group-member picker. The letter bar is
 * driven by a raw touch event. Its result is read from the window manager's extra views. In the
 * picker, selecting two people must update the confirm button's count and the chosen strip before
 * the group detail step shows. Back presses return to the tab screen that the next step starts
 * from.
 */
package com.belterix.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.ChooseGroupMembersActivity;
import com.belterix.CommonTabActivity;
import com.belterix.ContactListActivity;
import com.belterix.GroupActivity;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.host.Host;

import backend.Backend;

/** The A–Z contact list with its letter bar, the friend search and picking members for a new group (people only). */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void contactListAndMemberPicker() throws Exception {
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Runs pending tasks so the tab's views exist before the contact-list entry is clicked.
		host.idle();
		tabs.findViewById(R.id.rel_contact_list).performClick();
		ContactListActivity contacts = host.waitForTop(ContactListActivity.class, 10000);
		ListView list = (ListView) contacts.findViewById(R.id.lv_contact);
		host.idle();
		// The list text interleaves letter headers and names: L then 李娜, W then 王强, and a Z
		// section that holds 张伟.
		assertTrue(Ui.texts(list).startsWith("L\n李娜\nW\n王强\nZ\n") && Ui.texts(list).contains("张伟"));
		View bar = contacts.findViewById(R.id.lv_contact_letter);
		long t = SystemClock.uptimeMillis();
		// Treats the bar as 27 equal rows and touches the middle of row 23, counting from zero.
		// The assertion below expects that row to map to W. x = 5 keeps the touch inside the bar's
		// left edge.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 23.5f / 27, 0));
		host.idle();
		// the list goes to W (in touch mode it scrolls, selecting nothing) and the overlay shows the letter
		String overlay = "";
		// The letter overlay is its own window, so the texts of all shown TextView windows are
		// joined. Any other visible text window would break the exact "W" match.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(contacts.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			overlay += window instanceof TextView && window.isShown() ? ((TextView) window).getText() : "";
		}
		assertEquals("W", overlay);
		// Tapping a contact opens a one-to-one chat whose title is that contact's name.
		Ui.tap(list, "王强");
		OneToOneActivity chat = host.waitForTop(OneToOneActivity.class, 10000);
		assertEquals("王强", ((TextView) chat.findViewById(R.id.headview_title_text)).getText().toString());
		// Two backs: chat to contact list, then contact list to the tab screen.
		host.back();
		host.waitForTop(ContactListActivity.class, 10000);
		host.back();

		// the friend search lists people only: 'a' finds 李娜 and no addfriend entry
		View myFriends = tabs.findViewById(R.id.rel_contact_friend);
		// Made visible before the click, so the test does not depend on the visibility the tab
		// gave the entry.
		myFriends.setVisibility(View.VISIBLE);
		myFriends.performClick();
		MyFriendActivity friends = host.waitForTop(MyFriendActivity.class, 10000);
		friends.findViewById(R.id.et_search_keyword).performClick();
		host.idle();
		// The search field opens a dialog with its own field of the same id, so the text is typed
		// into the dialog's copy.
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.et_search_keyword)).setText("a");
		host.idle();
		String found = Ui.texts((ListView) search.findViewById(R.id.searchList));
		// The found text is the failure message. Matching on "a" must list 李娜 and produce no
		// addfriend row.
		assertTrue(found, found.contains("李娜") && !found.contains("addfriend"));
		search.dismiss();
		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);

		tabs.findViewById(R.id.rel_contact_group).performClick();
		// The title button of the group screen opens the member picker.
		host.waitForTop(GroupActivity.class, 10000).findViewById(R.id.app_title_button).performClick();
		ChooseGroupMembersActivity pick = host.waitForTop(ChooseGroupMembersActivity.class, 10000);
		pick.findViewById(R.id.rel_choose_members).performClick();
		ListView members = (ListView) pick.findViewById(R.id.lv_choose_group);
		host.idle();
		assertTrue(Ui.texts(members).startsWith("L\n李娜\n"));
		Ui.tap(members, "李娜");
		Ui.tap(members, "王强");
		Button ok = (Button) pick.findViewById(R.id.bt_add_choose_group);
		// The button shows the count of chosen people, and the strip holds one child per chosen
		// person.
		assertEquals("确定(2)", ok.getText().toString());
		assertEquals(2, ((LinearLayout) pick.findViewById(R.id.ll_add_choose_group)).getChildCount());
		ok.performClick();
		// Confirming shows the detail panel on the same picker screen rather than opening a new
		// one.
		assertTrue(pick.findViewById(R.id.linear_choose_group_detail).isShown());
	}
}
