/*
 * Runs one Robolectric scenario against a Backend started with backend.daxing set. It logs in as
 * t01, opens the inbox activity directly, checks the mail's row, opens the mail and checks the
 * detail screen, then comes back to the list. Each step waits through the shared Host for an
 * activity to reach the top or for a condition to hold, so no screen is read before it is shown.
 */
package com.belterix.dxmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;
import com.belterix.mail_2.daxingmail.DxOneMailActivity;

import backend.Backend;

/** The Daxing inbox (opened as the apps tab's mail tile does when Constant.isDaxing) lists the mail; reading it marks it read. */
@RunWith(RobolectricTestRunner.class)
public class DxReadTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		// Set before Backend.start so the property is already in place when the backend starts.
		System.setProperty("backend.daxing", "true");
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void inboxListsAndOpensTheMail() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		// WorkappFragment.openApp 在 Constant.isDaxing 时这样打开收件箱
		tabs.startActivity(new Intent(tabs, DxMailMessageListAcitvity.class).putExtra("type", 0).putExtra("unread", 1));
		DxMailMessageListAcitvity inbox = host.waitForTop(DxMailMessageListAcitvity.class, 10000);
		final ListView list = (ListView) inbox.findViewById(R.id.mail_listview);
		// Rows appear only after the activity has started, so the test polls for up to 30000 ms
		// before reading any field of the row.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Dx.row(list, "区教研活动通知") != null;
			}
		}, 30000));
		View row = Dx.row(list, "区教研活动通知");
		assertEquals("收件箱", Dx.text(inbox, R.id.headview_title_text));
		assertEquals("李娜", Dx.text(row, R.id.mail_tv_title));
		assertEquals("10-21 10:00", Dx.text(row, R.id.mail_tv_dateTime));
		// The unread marker must be visible before the mail is opened, because the last assertion
		// expects it to be invisible once the mail has been read.
		assertEquals(View.VISIBLE, row.findViewById(R.id.mail_bt_unread).getVisibility());

		row.findViewById(R.id.mail_rl_messageLayou).performClick();
		final DxOneMailActivity mail = host.waitForTop(DxOneMailActivity.class, 10000);
		final WebView web = (WebView) mail.findViewById(R.id.mail_web_neirong);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The body reaches the WebView through loadDataWithBaseURL and is read back
				// through the Robolectric shadow; contains only requires the text to appear
				// somewhere in the loaded data.
				return shadowOf(web).getLastLoadDataWithBaseURL().data.contains("周五下午在区教研室开会。");
			}
		}, 30000));
		assertEquals("李娜", Dx.text(mail, R.id.mail_tv_topMailName));
		assertEquals("区教研活动通知", Dx.text(mail, R.id.mail_tv_mailtitle));
		assertEquals("张伟(北辰实验中学)", Dx.text(mail, R.id.mail_tv_man));
		// By the time the body is shown, the backend must have set readed to 1 on the first stored
		// copy.
		assertEquals(1, backend.store().dxMailCopies.get(0).readed);

		host.back();
		host.waitForTop(DxMailMessageListAcitvity.class, 10000);
		// The row is looked up again by subject in the same list rather than reusing the earlier
		// row view.
		assertEquals(View.INVISIBLE, Dx.row(list, "区教研活动通知").findViewById(R.id.mail_bt_unread).getVisibility());
	}
}
