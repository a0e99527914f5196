/*
 * Opens t01's draft box, where the seed data holds one draft, and checks that editing and sending
 * it replaces the draft. The test waits for the draft's detail screen to enable its title button,
 * then chooses the second popup item to edit. It waits for the body to load into the compose
 * screen, appends text and sends. Afterwards t02's inbox has the mail, t01's draft box is empty
 * and t01's sent box holds it.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailMessageActivity;
import com.belterix.mail_2.OneMailActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;
import backend.Store;

/** Editing a draft: a draft opened from the draft box is edited with its receiver and body, and sent in place of the draft. */
@RunWith(RobolectricTestRunner.class)
public class MailDraftTest {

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
	public void editAndSendDraft() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		((ListView) home.findViewById(R.id.mailmain_list)).performItemClick(null, 4, 4);
		final ListView list = (ListView) host.waitForTop(MailMessageActivity.class, 10000).findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).size() == 1;
			}
		}, 30000));
		Mails.rows(list).get(0).findViewById(R.id.mail_rl_messageLayou).performClick();
		final OneMailActivity draft = host.waitForTop(OneMailActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The title button becomes enabled once the mail's details have loaded, so its
				// menu is opened only after that.
				return draft.findViewById(R.id.app_title_button).isEnabled();
			}
		}, 30000));
		assertEquals("李娜", ((TextView) draft.findViewById(R.id.mail_tv_man)).getText().toString());
		draft.findViewById(R.id.app_title_button).performClick();
		// Popup item 1 is the edit action for a draft.
		Mails.popupItem(host, 1);

		SendMailsActivity edit = host.waitForTop(SendMailsActivity.class, 10000);
		final EditText body = (EditText) edit.findViewById(R.id.sendMail_ed_message);
		// The body is filled in after the screen opens, so the test waits for the full draft text
		// before appending to it.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return body.getText().toString().equals("草稿正文");
			}
		}, 30000));
		assertEquals("未完成的草稿", ((EditText) edit.findViewById(R.id.sendMail_ed_title)).getText().toString());
		assertTrue(((EditText) edit.findViewById(R.id.sendMail_tv_man)).getText().toString().contains("李娜"));
		body.append("，已补全");
		edit.findViewById(R.id.headview_right_text).performClick();
		// Sending an edited draft returns to the draft list rather than the mail home screen.
		host.waitForTop(MailMessageActivity.class, 60000);
		Store.Mail sent = Mails.inbox(backend, "t02").get(0);
		assertEquals("未完成的草稿", sent.subject);
		assertTrue(sent.message.startsWith("草稿正文，已补全"));
		// The draft must be gone from the draft box, not merely copied to the sent box.
		assertTrue(Mails.mails(backend, "t01", "draftbox").isEmpty());
		assertEquals("未完成的草稿", Mails.mails(backend, "t01", "sendbox").get(0).subject);
	}
}
