/*
 * Adds a photo and two files to the first Daxing mail in the backend store, then logs in as t01
 * and opens that mail from the inbox. The detail screen must list all three attachments, with
 * names and sizes and a name that contains a space. Tapping the second one downloads it under the
 * user's folder with its exact bytes. Forwarding it to 王强 through the contact picker must store a
 * "Fw:" mail carrying the same attachment list.
 */
package com.belterix.dxmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail.Mails;
import com.belterix.mail_2.daxingmail.DxOneMailActivity;
import com.belterix.mail_2.daxingmail.DxSendMailActivity;
import com.belterix.mail_2.daxingmail.MailChooseContactsActivity;

import backend.Backend;
import backend.Store;

/** A mail's photo and files show in the Daxing detail screen, one downloads with its bytes, and forwarding sends both on. */
@RunWith(RobolectricTestRunner.class)
public class DxAttachmentTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		// The property is set before Backend.start, so the backend starts with it in effect.
		System.setProperty("backend.daxing", "true");
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void detailListsDownloadsAndForwardsAttachments() throws Exception {
		// 李娜的区教研活动通知带上一张照片和一个文件，如她的 app 发来的
		Store.DxMail received = backend.store().dxMails.get(0);
		received.attachments.add(file("a7", "IMG_20241021_095900.png", new byte[] { 1, 2, 3 }));
		received.attachments.add(file("a8", "议程.txt", "一、总结".getBytes("UTF-8")));
		// 文件名里带空格
		received.attachments.add(file("a9", "会议 纪要.txt", "纪要".getBytes("UTF-8")));

		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		final ListView list = Dx.inbox(host, tabs);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Dx.row(list, "区教研活动通知") != null;
			}
		}, 30000));
		Dx.row(list, "区教研活动通知").findViewById(R.id.mail_rl_messageLayou).performClick();
		final DxOneMailActivity mail = host.waitForTop(DxOneMailActivity.class, 10000);
		final ListView files = (ListView) mail.findViewById(R.id.mail_fujiang_list_view);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return files.getAdapter() != null && files.getAdapter().getCount() == 3;
			}
		}, 30000));
		// Each row reads "name size", where the size is the raw byte count: 3 bytes for the photo;
		// 议程.txt holds "一、总结", 4 characters at 3 UTF-8 bytes each, so 12; "纪要" is 2 characters, so
		// 6.
		assertEquals("[IMG_20241021_095900.png 3, 议程.txt 12, 会议 纪要.txt 6]", names(files).toString());
		assertEquals("会议 纪要.txt", ((TextView) files.getChildAt(2).findViewById(R.id.fujian_tv_name)).getText().toString());

		// Position 1 is 议程.txt, id a8, and its download lands in oneMail/a8 under the user's JID
		// folder. The saved name only has to end with _议程.txt, since a prefix is added before it.
		files.performItemClick(null, 1, 1);
		final File dir = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/oneMail/a8");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return dir.list() != null && dir.list().length == 1 && dir.list()[0].endsWith("_议程.txt");
			}
		}, 30000));
		assertEquals("一、总结", new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8"));
		// The detail screen must still be on top after the download before the forward menu is
		// opened.
		host.waitForTop(DxOneMailActivity.class, 10000);

		// 转发给王强
		mail.findViewById(R.id.app_title_button).performClick();
		Mails.popupItem(host, 0);
		DxSendMailActivity forward = host.waitForTop(DxSendMailActivity.class, 10000);
		// The forward screen's attachment counter shows 3, so all three attachments were carried
		// over.
		assertEquals("3", Dx.text(forward, R.id.sendMail_tv_add_attachment));
		forward.findViewById(R.id.sendMail_iv_adduser).performClick();
		MailChooseContactsActivity picker = host.waitForTop(MailChooseContactsActivity.class, 10000);
		final ListView tree = (ListView) picker.findViewById(R.id.lv_mailchoosecontacts_tree);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Dx.row(tree, "数学组") != null;
			}
		}, 30000));
		// 数学组 is expanded first, because 王强's row only exists among the shown rows once the group
		// is open.
		Dx.row(tree, "数学组").findViewById(R.id.lin_mailrost_name).performClick();
		host.idle();
		Dx.row(tree, "王强").findViewById(R.id.ib_mailrost_name).performClick();
		host.idle();
		picker.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(DxSendMailActivity.class, 10000);
		host.idle();
		forward.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(DxOneMailActivity.class, 30000);

		Store store = backend.store();
		// The last mail in the store is the one just sent by the forward.
		Store.DxMail sent = store.dxMails.get(store.dxMails.size() - 1);
		assertEquals("Fw:区教研活动通知", sent.subject);
		assertEquals("T1003", sent.receivers.get(0).receiver);
		assertEquals(received.attachments, sent.attachments);
	}

	/**
	 * Builds a stored attachment whose size is the raw byte length and whose content is the Base64
	 * of those bytes, with a path of /mail/<id>/<name>.
	 */
	private static Store.MailFile file(String id, String name, byte[] content) {
		Store.MailFile f = new Store.MailFile();
		f.id = id;
		f.fileName = name;
		f.filePath = "/mail/" + id + "/" + name;
		f.fileSize = content.length;
		f.content = Base64.getEncoder().encodeToString(content);
		return f;
	}

	/**
	 * String.valueOf turns each adapter item into its display text, and a null item into "null".
	 */
	private static List<String> names(ListView files) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(String.valueOf(files.getAdapter().getItem(i)));
		}
		return names;
	}
}
