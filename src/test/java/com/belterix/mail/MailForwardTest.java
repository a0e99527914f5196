/*
 * Opens t01's first inbox mail, which carries a text attachment, then forwards it and replies to
 * all. Forwarding picks a person from the roster tree and also types an outside address. The copy
 * in t03's inbox must keep the attachment and list the typed address as the second receiver.
 * Reply-all sends without changing the receivers: t02 and t03 get it, while t01's inbox stays at
 * two mails.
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

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailMessageActivity;
import com.belterix.mail_2.MailRosterActivity;
import com.belterix.mail_2.OneMailActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;
import backend.Store;

/** Composing from a mail: forward keeps its attachment and takes a typed address; reply-all goes to the sender and the other receivers, not to oneself. */
@RunWith(RobolectricTestRunner.class)
public class MailForwardTest {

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
	public void forwardWithAttachmentAndReplyAll() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		((ListView) home.findViewById(R.id.mailmain_list)).performItemClick(null, 0, 0);
		final ListView list = (ListView) host.waitForTop(MailMessageActivity.class, 10000).findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).size() == 2;
			}
		}, 30000));
		Mails.rows(list).get(0).findViewById(R.id.mail_rl_messageLayou).performClick();
		final OneMailActivity mail = host.waitForTop(OneMailActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// An enabled title button means the mail detail has loaded; its popup menu is used
				// twice below.
				return mail.findViewById(R.id.app_title_button).isEnabled();
			}
		}, 30000));

		mail.findViewById(R.id.app_title_button).performClick();
		// Popup item 0 is forward; item 2, used later, is reply-all.
		Mails.popupItem(host, 0);
		SendMailsActivity forward = host.waitForTop(SendMailsActivity.class, 10000);
		forward.findViewById(R.id.sendMail_iv_adduser).performClick();
		ListView tree = (ListView) host.waitForTop(MailRosterActivity.class, 10000).findViewById(R.id.lv_act_mail_tree);
		Mails.tapRow(host, tree, R.id.tv_mailrost_name, "北辰实验中学", R.id.lin_mailrost_name);
		Mails.tapRow(host, tree, R.id.tv_mailrost_name, "数学组", R.id.lin_mailrost_name);
		Mails.tapRow(host, tree, R.id.tv_mailrost_name, "王强", R.id.lin_mailrost_name);
		host.back();
		host.waitForTop(SendMailsActivity.class, 10000);
		// The pause lets the picked receiver reach the field before more text is appended, so the
		// typed address comes after it.
		host.run(500);
		((EditText) forward.findViewById(R.id.sendMail_tv_man)).append("parent@home.cn,");
		forward.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(OneMailActivity.class, 60000);
		Store.Mail sent = Mails.inbox(backend, "t03").get(0);
		assertEquals("Fw:期中考试安排", sent.subject);
		assertEquals("安排表.txt", sent.attachments.get(0).fileName);
		// Receiver 0 is the roster pick and receiver 1 is the typed address, in the order they
		// entered the field.
		assertEquals("parent@home.cn", sent.receivers.get(1).receiver);

		mail.findViewById(R.id.app_title_button).performClick();
		Mails.popupItem(host, 2);
		SendMailsActivity replyAll = host.waitForTop(SendMailsActivity.class, 10000);
		// The pause lets the receivers be filled in from the original mail before sending.
		host.run(500);
		replyAll.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(OneMailActivity.class, 60000);
		assertEquals("Re:期中考试安排", Mails.inbox(backend, "t02").get(0).subject);
		assertEquals("Re:期中考试安排", Mails.inbox(backend, "t03").get(0).subject);
		// t01 is not among the reply-all receivers, so its inbox still holds only its two mails.
		assertEquals(2, Mails.inbox(backend, "t01").size());
	}
}
