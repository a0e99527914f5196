/*
 * Walks the old mail hub in a single test, and each part depends on the store left by the one
 * before. The parts cover the inbox button's unread label, the inbox list of the two seeded mails,
 * and paging by ten once ten more mails arrive. They then cover a new mail to a colleague picked
 * in a dialog, sending the stored draft, and a draft box the server answers with null. The hub
 * stays underneath, so each part returns to it through host.back() or by the top screen finishing.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;

import backend.Backend;
import backend.Call;

/** The old mail hub (nothing in the app opens it): inbox list and its paging, a new mail to a colleague from the picker, a draft sent from the draft box, and an empty box. */
@RunWith(RobolectricTestRunner.class)
public class OldMailTest {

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
	public void inboxComposeAndSendDraft() throws Exception {
		final Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(60000));
		// The activity is started from the application context, which Android allows only with
		// FLAG_ACTIVITY_NEW_TASK.
		host.context().startActivity(new Intent(host.context(), MailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		final MailActivity hub = host.waitForTop(MailActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Polls until the label, built from the server's unread count, reads exactly as
				// given.
				return "收件箱(未读1)".equals(((Button) hub.findViewById(R.id.mail_bt_inbox)).getText().toString());
			}
		}, 30000));

		hub.findViewById(R.id.mail_bt_inbox).performClick();
		final ListView inbox = (ListView) host.waitForTop(AllMailMessageActivity.class, 10000).findViewById(R.id.lv_mailbox);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Rows show the subject behind a fixed prefix, which the local subjects helper
				// reads as it stands.
				return subjects(inbox).equals(Arrays.asList("主题：期中考试安排", "主题：教研活动通知"));
			}
		}, 30000));
		host.back();

		// ten more: a page of ten, and the bottom row fetches the two of page 2
		for (int i = 1; i <= 10; i++) {
			Mails.send(backend.port(), "1003", "t03", "1001", "通知" + i);
		}
		hub.findViewById(R.id.mail_bt_inbox).performClick();
		final ListView full = (ListView) host.waitForTop(AllMailMessageActivity.class, 10000).findViewById(R.id.lv_mailbox);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// With 12 mails in the inbox, the first page holds 10 rows.
				return subjects(full).size() == 10;
			}
		}, 30000));
		// Selecting row 9, the last one, loads page 2 without any pull; page 2 adds the remaining
		// 2, and the oldest seeded mail lands at index 11.
		full.setSelection(9);
		host.idle();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return subjects(full).size() == 12 && subjects(full).get(11).equals("主题：教研活动通知");
			}
		}, 30000));
		// After another second the count must still be 12, so reaching the end again loads no
		// third page and adds no duplicate rows.
		host.run(1000);
		assertEquals(12, subjects(full).size());
		host.back();

		hub.findViewById(R.id.mail_bt_write).performClick();
		SendMailActivity write = host.waitForTop(SendMailActivity.class, 10000);
		write.findViewById(R.id.bt_shouxinren).performClick();
		ExpandableListView people = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.el_person);
		ExpandableListAdapter adapter = people.getExpandableListAdapter();
		// Only children of the named group are built; the checkbox is set on a view the adapter
		// makes anew, so the pick is recorded through that view's own listener.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; "语文组".equals(adapter.getGroup(g)) && c < adapter.getChildrenCount(g); c++) {
				android.view.View child = adapter.getChildView(g, c, false, null, people);
				if ("李娜".equals(Mails.text(child, R.id.name))) {
					((CheckBox) child.findViewById(R.id.check)).setChecked(true);
				}
			}
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure).performClick();
		// After the confirm, the receiver button shows the name that was picked.
		assertEquals("李娜", ((TextView) write.findViewById(R.id.bt_shouxinren)).getText().toString());
		((EditText) write.findViewById(R.id.ed_zhuti)).setText("运动会报名");
		((EditText) write.findViewById(R.id.ed_neirong)).setText("请于周三前报名");
		write.findViewById(R.id.bt_send).performClick();
		// Sending closes the compose screen, so the hub on top means the send has returned, and
		// the store can be read at once.
		host.waitForTop(MailActivity.class, 30000);
		assertEquals("运动会报名", Mails.inbox(backend, "t02").get(0).subject);

		hub.findViewById(R.id.mail_bt_draftbox).performClick();
		final ListView drafts = (ListView) host.waitForTop(AllMailMessageActivity.class, 10000).findViewById(R.id.lv_mailbox);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return subjects(drafts).equals(Arrays.asList("主题：未完成的草稿"));
			}
		}, 30000));
		drafts.performItemClick(null, 0, 0);
		host.waitForTop(SendMailActivity.class, 10000).findViewById(R.id.bt_send).performClick();
		host.waitForTop(AllMailMessageActivity.class, 30000);
		// Sending the draft must deliver it to t02 and leave t01's draft box empty in the store.
		assertEquals("未完成的草稿", Mails.inbox(backend, "t02").get(0).subject);
		assertTrue(Mails.mails(backend, "t01", "draftbox").isEmpty());

		// an empty box that the server answers with null
		backend.on("/lexueserver/mobile/mail/getMailListDraft.do", new Backend.Endpoint() {
			public void serve(Call call) throws IOException {
				call.text("null");
			}
		});
		// Back closes the draft list, so the next click opens a new one that fetches again.
		host.back();
		hub.findViewById(R.id.mail_bt_draftbox).performClick();
		final ListView none = (ListView) host.waitForTop(AllMailMessageActivity.class, 10000).findViewById(R.id.lv_mailbox);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return none.getAdapter() != null;
			}
		}, 30000));
		assertEquals(0, none.getAdapter().getCount());
	}

	/**
	 * Reads each row's subject from tv_zhuti, the old screens' row layout, where Mails.subjects
	 * reads mail_tv_message.
	 */
	private static List<String> subjects(ListView list) {
		List<String> subjects = new java.util.ArrayList<String>();
		for (android.view.View row : Mails.rows(list)) {
			subjects.add(Mails.text(row, R.id.tv_zhuti));
		}
		return subjects;
	}
}
