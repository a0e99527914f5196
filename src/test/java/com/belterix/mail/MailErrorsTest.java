/*
 * Checks that the app refuses bad actions without changing the server. A mail removed on the
 * server while it is listed disappears from the list with a toast when tapped. Sending with no
 * receiver, or with a malformed one, leaves the compose screen open and stores no new mail copy.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.MailMessageActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;

/** Refusals: a mail gone from the server leaves the list when opened; a mail with no receiver or a malformed address is not sent. */
@RunWith(RobolectricTestRunner.class)
public class MailErrorsTest {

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
	public void goneMailAndBadReceivers() throws Exception {
		final Host host = new Host();
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		((ListView) home.findViewById(R.id.mailmain_list)).performItemClick(null, 0, 0);
		final ListView list = (ListView) host.waitForTop(MailMessageActivity.class, 10000).findViewById(R.id.mail_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).size() == 2;
			}
		}, 30000));
		// Removing f4's copy directly from the server's store makes the second listed mail vanish
		// without the app knowing.
		backend.store().mailCopies.remove(Mails.copy(backend, "f4"));
		Mails.rows(list).get(1).findViewById(R.id.mail_rl_messageLayou).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Mails.subjects(list).equals(Arrays.asList("期中考试安排"));
			}
		}, 30000));
		assertEquals("该邮件不存在", ShadowToast.getTextOfLatestToast());
		host.back();

		host.waitForTop(MailMainActivity.class, 10000).findViewById(R.id.headview_right_text).performClick();
		SendMailsActivity compose = host.waitForTop(SendMailsActivity.class, 10000);
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText("没有收件人");
		compose.findViewById(R.id.headview_right_text).performClick();
		// Runs the app for 1000 ms so the validation toast or dialog is shown before it is read.
		host.run(1000);
		assertEquals("收件人不能为空,请添加联系人", ShadowToast.getTextOfLatestToast());
		((EditText) compose.findViewById(R.id.sendMail_tv_man)).append("abc,");
		compose.findViewById(R.id.headview_right_text).performClick();
		host.run(1000);
		assertEquals("以下收件人地址存在格式错误:abc", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
		assertEquals(SendMailsActivity.class, host.top().getClass());
		// 8 is the number of copies left after the removal above, so neither send attempt stored
		// anything.
		assertEquals(8, backend.store().mailCopies.size());
	}
}
