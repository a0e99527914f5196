/*
 * Walks through composing mail as t01 while t02 is logged in as a Peer, so the chat note sent
 * along with a mail can be observed. The first part writes a text file into t01's notes folder and
 * picks the receiver through the school, group and person rows of the roster tree. It attaches the
 * file and a camera photo, sends, and checks t02's inbox and chat messages. The second part opens
 * a fresh compose screen, types only a subject, leaves with back and confirms the dialog. That
 * mail must then be in t01's draft box.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailRosterActivity;
import com.belterix.mail_2.MyfileActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;
import backend.Store;

/** A new mail to a colleague picked in the roster tree, with a file and a photo from the camera, reaches her inbox and chat; a mail left with back is kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class MailComposeTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		// The peer logs in before the test runs, so its listener is already collecting messages
		// when the app sends.
		peer = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		peer.close();
		backend.stop();
	}

	@Test
	public void sendWithRosterAndFileThenDraftOnBack() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		// The file goes under a folder named after t01's full XMPP address; the my-files list then
		// shows it as item 0, which is clicked below.
		File file = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/notes/议程.txt");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write("一、总结\n二、计划".getBytes("UTF-8"));
		out.close();

		home.findViewById(R.id.headview_right_text).performClick();
		SendMailsActivity compose = host.waitForTop(SendMailsActivity.class, 10000);
		compose.findViewById(R.id.sendMail_iv_adduser).performClick();
		MailRosterActivity roster = host.waitForTop(MailRosterActivity.class, 10000);
		ListView tree = (ListView) roster.findViewById(R.id.lv_act_mail_tree);
		// Each tap opens one level of the tree: the school, then the group, then the person, whose
		// row adds them to the receivers.
		Mails.tapRow(host, tree, R.id.tv_mailrost_name, "北辰实验中学", R.id.lin_mailrost_name);
		Mails.tapRow(host, tree, R.id.tv_mailrost_name, "语文组", R.id.lin_mailrost_name);
		Mails.tapRow(host, tree, R.id.tv_mailrost_name, "李娜", R.id.lin_mailrost_name);
		host.back();
		final EditText to = (EditText) host.waitForTop(SendMailsActivity.class, 10000).findViewById(R.id.sendMail_tv_man);
		// The receiver field is filled in after returning from the roster, so the test polls until
		// the name appears.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return to.getText().toString().contains("李娜");
			}
		}, 10000));
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText("家长会议程");
		((EditText) compose.findViewById(R.id.sendMail_ed_message)).setText("周五下午开家长会");
		compose.findViewById(R.id.sendMail_iv_myfile).performClick();
		MyfileActivity files = host.waitForTop(MyfileActivity.class, 10000);
		((ListView) files.findViewById(R.id.nativefile_main_list)).performItemClick(null, 0, 0);
		files.findViewById(R.id.nativefile_main_bt).performClick();
		host.waitForTop(SendMailsActivity.class, 10000);
		compose.findViewById(R.id.sendMail_iv_takephoto).performClick();
		// idle runs queued work so the camera request has been issued before takePhoto answers it
		// with three bytes.
		host.idle();
		host.takePhoto(new byte[] { 1, 2, 3 });
		compose.findViewById(R.id.headview_right_text).performClick();

		host.waitForTop(MailMainActivity.class, 60000);
		final Store.Mail mail = Mails.inbox(backend, "t02").get(0);
		assertEquals("家长会议程", mail.subject);
		// The body is checked only as a prefix.
		assertTrue(mail.message.startsWith("周五下午开家长会"));
		// the file, and the camera's photo as it wrote it
		Map<String, String> attached = new TreeMap<String, String>();
		for (Store.MailFile a : mail.attachments) {
			// The camera's file name carries an eight-digit date and a six-digit time, which are
			// replaced by IMG so the key is predictable. The TreeMap sorts the keys, so the string
			// comparison below does not depend on attachment order.
			attached.put(a.fileName.replaceAll("IMG_\\d{8}_\\d{6}", "IMG"), a.content);
		}
		// Attachment content is Base64: the bytes 1, 2, 3 encode as AQID, and the text file's
		// UTF-8 bytes are encoded the same way for the comparison.
		assertEquals("{IMG.png=AQID, 议程.txt=" + Base64.getEncoder().encodeToString("一、总结\n二、计划".getBytes("UTF-8")) + "}", attached.toString());
		// The chat note reaches the peer over XMPP separately from the mail, so it is polled for
		// up to 30 seconds.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return noted(peer, mail.id);
			}
		}, 30000));

		host.top().findViewById(R.id.headview_right_text).performClick();
		compose = host.waitForTop(SendMailsActivity.class, 10000);
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText("下周值班表");
		host.back();
		// Back on a compose screen with a subject opens a dialog, and its OK button keeps the mail
		// as a draft.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		host.waitForTop(MailMainActivity.class, 30000);
		assertEquals("下周值班表", Mails.mails(backend, "t01", "draftbox").get(0).subject);
	}

	/** Whether the peer got the chat note of that mail: the mail marker, then "=" mail id "$" at the end. */
	private static boolean noted(Peer peer, String mailId) {
		// A match needs the fixed marker anywhere in the body and a body that ends with = followed
		// by the mail id and $; for example, mail id 17 needs a body ending in =17$.
		for (Message m : peer.received) {
			if (m.getBody() != null && m.getBody().contains("defb6e7f908749bd97162ea3058c7b81") && m.getBody().endsWith("=" + mailId + "$")) {
				return true;
			}
		}
		return false;
	}
}
