/*
 * Opens the first of the inbox's two mails and checks the app and the server together. The
 * attachment list fills, the store's copy f1 turns readed to 1, and the receivers and body are
 * shown. Tapping the attachment then saves it under external storage. The loads are asynchronous,
 * so each check polls with a timeout.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailMessageActivity;
import com.belterix.mail_2.OneMailActivity;

import backend.Backend;

/** An unread inbox mail opens with its receivers and body, is marked read, and its attachment downloads. */
@RunWith(RobolectricTestRunner.class)
public class MailReadTest {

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
	public void openMailAndDownloadAttachment() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		((ListView) home.findViewById(R.id.mailmain_list)).performItemClick(null, 0, 0);
		MailMessageActivity inbox = host.waitForTop(MailMessageActivity.class, 10000);
		final ListView list = (ListView) inbox.findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).size() == 2;
			}
		}, 30000));
		// The click goes to the inner layout of a freshly made row view; the adapter's listener on
		// that layout opens the mail.
		Mails.rows(list).get(0).findViewById(R.id.mail_rl_messageLayou).performClick();
		final OneMailActivity mail = host.waitForTop(OneMailActivity.class, 10000);
		final ListView files = (ListView) mail.findViewById(R.id.mail_fujiang_list_view);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Read state is checked in the backend store through Mails.copy, so this holds
				// only once the app has reported the read to the server.
				return files.getAdapter() != null && files.getAdapter().getCount() == 1 && Mails.copy(backend, "f1").readed == 1;
			}
		}, 30000));
		assertEquals("张伟;王强", ((TextView) mail.findViewById(R.id.mail_tv_man)).getText().toString());
		assertTrue(shadowOf((WebView) mail.findViewById(R.id.mail_web_neirong)).getLastLoadDataWithBaseURL().data.contains("期中考试安排见附件"));

		files.performItemClick(null, 0, 0);
		// The download folder is built from the login, the host name and the attachment id a1,
		// under external storage.
		final File dir = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/oneMail/a1");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Only the end of the saved name is fixed; the part before the underscore is not
				// checked.
				return dir.list().length == 1 && dir.list()[0].endsWith("_安排表.txt");
			}
		}, 30000));
		// The whole file is decoded as UTF-8 and compared with the expected attachment text.
		assertEquals("期中考试：11月5日，请各位老师提前备课。", new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8));
	}
}
