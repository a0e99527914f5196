/*
 * Checks inbox paging against the backend store. The 25 mails sent here plus the 2 the inbox
 * already holds make 27. They show as a first page of 20, and a pull up at the list's end loads
 * the other 7. A second pull at the end must leave the count at 27 and raise no network error
 * toast.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailMessageActivity;

import backend.Backend;

/** Mail list paging: a full inbox shows 20 mails, a pull up at the bottom loads the rest, and a pull at the end asks no more. */
@RunWith(RobolectricTestRunner.class)
public class MailPagingTest {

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
	public void pullUpLoadsNextPage() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		for (int i = 1; i <= 25; i++) {
			Mails.send(backend.port(), "1003", "t03", "1001", "通知" + i);
		}
		((ListView) home.findViewById(R.id.mailmain_list)).performItemClick(null, 0, 0);
		MailMessageActivity inbox = host.waitForTop(MailMessageActivity.class, 10000);
		final ListView list = (ListView) inbox.findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).size() == 20;
			}
		}, 30000));
		View pull = inbox.findViewById(R.id.mail_pulltorefresh);
		// Selecting the last of the 20 rows puts the list at its bottom, where an upward drag on
		// the pull view asks for the next page.
		list.setSelection(19);
		host.idle();
		// With dy = -600, the drag starts 10 px above the view's bottom and moves up 600 px in
		// five moves of 120 px.
		Mails.pull(pull, -600);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).size() == 27;
			}
		}, 30000));
		// Index 26 is the oldest mail, one the store held before the test, because the list runs
		// newest first.
		assertEquals("教研活动通知", Mails.subjects(list).get(26));

		list.setSelection(26);
		host.idle();
		Mails.pull(pull, -600);
		// Runs a fixed two seconds, since there is no change to wait for; the count must stay 27.
		host.run(2000);
		assertEquals(27, Mails.subjects(list).size());
		assertNotEquals("网络异常，请检查网络！", ShadowToast.getTextOfLatestToast());
	}
}
