/*
 * Exercises the inbox's edit mode as t01 against the seed data, checking each action on the
 * server's mail copies by id. Select all plus the first mark item stars both inbox mails.
 * Selecting the second row and mark item 3 makes it unread, and selecting the first row and delete
 * moves it to the garbage box. The test then goes back to the box list and opens the garbage box.
 * There it moves that mail back to the inbox and, after confirming, deletes the remaining one for
 * good.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailMessageActivity;

import backend.Backend;

/** In edit mode select all and star, mark one unread, move one to the garbage box, restore it from there, delete another for good. */
@RunWith(RobolectricTestRunner.class)
public class MailEditTest {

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
	public void starUnreadDeleteRestore() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		ListView boxes = (ListView) home.findViewById(R.id.mailmain_list);
		boxes.performItemClick(null, 0, 0);
		MailMessageActivity inbox = host.waitForTop(MailMessageActivity.class, 10000);
		final ListView list = (ListView) inbox.findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).size() == 2;
			}
		}, 30000));

		inbox.findViewById(R.id.headview_right_text).performClick();
		inbox.findViewById(R.id.mail_ll_chooseall_mail).performClick();
		inbox.findViewById(R.id.mail_ll_mark_mail).performClick();
		Mails.popupItem(host, 0);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Both copies must be starred and the latest dialog closed before the next step
				// touches the list.
				return Mails.copy(backend, "f1").star == 1 && Mails.copy(backend, "f4").star == 1 && !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 30000));

		Mails.rows(list).get(1).findViewById(R.id.mail_bt_seclect).performClick();
		// idle lets the selection click take effect before the mark popup opens.
		host.idle();
		inbox.findViewById(R.id.mail_ll_mark_mail).performClick();
		// Mark item 3 sets the mail unread, which shows on the server as readed 0.
		Mails.popupItem(host, 3);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.copy(backend, "f4").readed == 0 && !ShadowDialog.getLatestDialog().isShowing();
			}
		}, 30000));

		Mails.rows(list).get(0).findViewById(R.id.mail_bt_seclect).performClick();
		host.idle();
		inbox.findViewById(R.id.mail_ll_delete_mail).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Only the second inbox mail remains, and f1's copy now sits in the garbage
				// folder.
				return Mails.subjects(list).equals(Arrays.asList("教研活动通知"));
			}
		}, 30000));
		assertEquals("garbage", Mails.copy(backend, "f1").folder);

		// Two backs are needed to get from the inbox in edit mode to the box list.
		host.back();
		host.back();
		// Row 5 is the garbage box, which lists the moved mail ahead of the one already there.
		boxes.performItemClick(null, 5, 5);
		MailMessageActivity garbage = host.waitForTop(MailMessageActivity.class, 10000);
		final ListView trash = (ListView) garbage.findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(trash).equals(Arrays.asList("期中考试安排", "旧的通知"));
			}
		}, 30000));
		garbage.findViewById(R.id.headview_right_text).performClick();
		Mails.rows(trash).get(0).findViewById(R.id.mail_bt_seclect).performClick();
		host.idle();
		garbage.findViewById(R.id.mail_ll_move_mail).performClick();
		// The move dialog's inbox option restores the selected mail, and the server shows f1 back
		// in the inbox below.
		ShadowDialog.getLatestDialog().findViewById(R.id.onemail_dialog_tv_toshou).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(trash).equals(Arrays.asList("旧的通知"));
			}
		}, 30000));
		assertEquals("inbox", Mails.copy(backend, "f1").folder);

		Mails.rows(trash).get(0).findViewById(R.id.mail_bt_seclect).performClick();
		host.idle();
		garbage.findViewById(R.id.mail_ll_delete_mail).performClick();
		// Deleting from the garbage box asks for confirmation; once it is confirmed, the copy is
		// removed entirely, so looking it up by id returns null.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.copy(backend, "f9") == null;
			}
		}, 30000));
	}
}
