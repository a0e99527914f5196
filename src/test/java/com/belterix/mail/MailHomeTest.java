/*
 * Logs in as t01 and checks the box list and the inbox list against the seed data. It then has the
 * server receive a new mail and checks that pulling the list down shows it first. The test ends on
 * the compose screen opened from the home header.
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

import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailMessageActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;

/** The mail tile opens the six boxes with counts; the inbox lists its mails and a pull brings a new one. */
@RunWith(RobolectricTestRunner.class)
public class MailHomeTest {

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
	public void homeCountsInboxAndPullRefresh() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		final ListView boxes = (ListView) home.findViewById(R.id.mailmain_list);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Box counts fill in after the list appears, so the test waits for row 0's count
				// before reading the others.
				return "1".equals(Mails.text(Mails.rows(boxes).get(0), R.id.mailmain_item_count));
			}
		}, 30000));
		assertEquals("收件箱", Mails.text(Mails.rows(boxes).get(0), R.id.mailmain_item_name));
		assertEquals("1", Mails.text(Mails.rows(boxes).get(4), R.id.mailmain_item_count));

		boxes.performItemClick(null, 0, 0);
		MailMessageActivity inbox = host.waitForTop(MailMessageActivity.class, 10000);
		final ListView list = (ListView) inbox.findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).equals(Arrays.asList("期中考试安排", "教研活动通知"));
			}
		}, 30000));

		// The mail is delivered through the backend, not through the app, so the inbox list only
		// shows it after a refresh.
		Mails.send(backend.port(), "1002", "t02", "1001", "新学期计划");
		// Runs the app for 1.5 seconds before the pull.
		host.run(1500);
		// Drags the pull-to-refresh view by 600 to trigger a reload.
		Mails.pull(inbox.findViewById(R.id.mail_pulltorefresh), 600);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The new mail heads the list, above the two seeded ones.
				return Mails.subjects(list).equals(Arrays.asList("新学期计划", "期中考试安排", "教研活动通知"));
			}
		}, 30000));

		host.back();
		host.waitForTop(MailMainActivity.class, 10000).findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(SendMailsActivity.class, 10000);
	}
}
