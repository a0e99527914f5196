/*
 * Drives one round trip against a fresh local backend: log in, have another user send a mail over
 * HTTP, follow the server's notice from the recent list into the chat, open the mail from its chat
 * row, then reply through the title menu. Each step polls the UI with host.waitFor until its
 * condition holds or the timeout ends. The steps must run in this order: login, XMPP session,
 * send, notice, chat, mail, reply.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.OneToOneActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MessageToMailActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;

/** A mail opened from chat: the server's note of a new mail opens it; a reply from there reaches the sender with the quoted mail. */
@RunWith(RobolectricTestRunner.class)
public class MailNoteTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		// Each test starts its own backend, and every request below goes to backend.port().
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void noteOpensMailAndReply() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(60000));
		// The mail is sent only after the XMPP wait has passed, so the notice arrives while the
		// session is up.
		Mails.send(backend.port(), "1002", "t02", "1001", "家访安排");
		final ListView recent = (ListView) tabs.findViewById(R.id.friend_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// tapItem rebuilds the rows from the adapter on each poll, so a notice that shows
				// up later is still found on a later try.
				return Mails.tapItem(recent, "给您发送了一封邮件");
			}
		}, 60000));
		final ListView chat = (ListView) host.waitForTop(OneToOneActivity.class, 10000).findViewById(R.id.chatListview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Mails.rows makes a fresh view for each position, so the click reaches the
				// listener the adapter set on that view, not a view attached to the list.
				for (View row : Mails.rows(chat)) {
					TextView text = (TextView) row.findViewById(R.id.chat_row_msg);
					if (text != null && text.getText().toString().contains("家访安排")) {
						text.performClick();
						return true;
					}
				}
				return false;
			}
		}, 30000));
		final MessageToMailActivity mail = host.waitForTop(MessageToMailActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The shadowed WebView keeps the last loadDataWithBaseURL call; stripping the html
				// tags must leave exactly the "hi" body that Mails.send always posts.
				return "hi".equals(shadowOf((WebView) mail.findViewById(R.id.mail_web_neirong)).getLastLoadDataWithBaseURL().data.replace("<html>", "").replace("</html>", ""));
			}
		}, 30000));
		assertEquals("家访安排", Mails.text(mail.findViewById(android.R.id.content), R.id.mail_tv_mailtitle));

		mail.findViewById(R.id.app_title_button).performClick();
		// Position 1 of the title popup leads to the reply screen, which the next wait for
		// SendMailsActivity confirms.
		Mails.popupItem(host, 1);
		SendMailsActivity reply = host.waitForTop(SendMailsActivity.class, 10000);
		// Runs the looper for 500 ms before the send button is pressed.
		host.run(500);
		reply.findViewById(R.id.headview_right_text).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// inbox lists newest first, so index 0 is the reply; the isEmpty check keeps
				// get(0) from throwing while nothing has arrived.
				return !Mails.inbox(backend, "t02").isEmpty() && Mails.inbox(backend, "t02").get(0).subject.equals("Re:家访安排");
			}
		}, 60000));
		// The reply's body carries the original "hi" text.
		assertTrue(Mails.inbox(backend, "t02").get(0).message.contains("hi"));
	}
}
