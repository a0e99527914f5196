/*
 * Points external storage at a fresh temporary directory laid out as storage/emulated/0 and writes
 * one CSV file into its Download folder. It then checks that the app's storage browser can reach
 * the file and attach it. The test taps emulated, 0, Download and the file in turn, and each tap
 * must find a row with that name. The sent mail must carry the file with its bytes intact.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.widget.EditText;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.NativefileActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;

/** A file attachment from storage: the browser walks down from the storage root to a file, which goes out with the mail. */
@RunWith(RobolectricTestRunner.class)
public class MailNativeFileTest {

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
	public void attachFileFromStorage() throws Exception {
		// A fresh temporary directory means the browser lists only the folders made here.
		File sd = new File(Files.createTempDirectory("device").toFile(), "storage/emulated/0");
		new File(sd, "Download").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(sd, "Download/课表.csv"));
		out.write("周一,语文".getBytes("UTF-8"));
		out.close();
		// Set before the Host is created so the app sees this directory as external storage.
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		home.findViewById(R.id.headview_right_text).performClick();
		SendMailsActivity compose = host.waitForTop(SendMailsActivity.class, 10000);
		((EditText) compose.findViewById(R.id.sendMail_tv_man)).append("t02@school.cn,");
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText("课表");
		compose.findViewById(R.id.sendMail_iv_nativefile).performClick();
		NativefileActivity files = host.waitForTop(NativefileActivity.class, 10000);
		ListView list = (ListView) files.findViewById(R.id.nativefile_main_list);
		// Each tap goes one folder down from the directory the browser opens at.
		assertTrue(Mails.tapItem(list, "emulated"));
		assertTrue(Mails.tapItem(list, "0"));
		assertTrue(Mails.tapItem(list, "Download"));
		assertTrue(Mails.tapItem(list, "课表.csv"));
		files.findViewById(R.id.nativefile_main_bt).performClick();
		host.waitForTop(SendMailsActivity.class, 10000);
		compose.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MailMainActivity.class, 60000);
		backend.Store.Mail sent = Mails.mails(backend, "t01", "sendbox").get(0);
		assertEquals("课表", sent.subject);
		assertEquals("课表.csv", sent.attachments.get(0).fileName);
		// Attachment content is stored as Base64, so it is decoded and read as UTF-8 to compare
		// with what was written.
		assertEquals("周一,语文", new String(java.util.Base64.getDecoder().decode(sent.attachments.get(0).content), "UTF-8"));
	}
}
