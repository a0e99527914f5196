/*
 * Seeds the backend store with one notice for t01 and 151 inbox mail copies, one of them read,
 * then logs in and opens the apps grid on tab index 2. It first waits for the tile texts with
 * their unread counts, in grid order. Then it taps each tile in turn and checks the activity on
 * top and its url extra. After each tile the test goes back and waits for the tab activity, so the
 * next tap starts from the grid again.
 */
package com.belterix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.GridView;

import com.belterix.CommonTabActivity;
import com.belterix.ConstantUrl;
import com.belterix.R;
import com.belterix.SkyDriveActivity;
import com.belterix.capture.MainActivity;
import com.belterix.host.Host;
import com.belterix.leaveapply.PhoneGapEngine;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.notify.NoticeMainActivty;

import backend.Backend;
import backend.Store;

/** The apps tab shows a tile per app with the unread notices and mail from the server; each tile opens its app. */
@RunWith(RobolectricTestRunner.class)
public class AppsTabTest {

	private Backend backend;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void tilesShowUnreadAndOpenTheirApps() throws Exception {
		Store.Notice notice = new Store.Notice();
		notice.receivers.add("t01");
		backend.store().notices.add(notice);
		for (int i = 0; i < 151; i++) {
			Store.MailCopy mail = new Store.MailCopy();
			mail.owner = "t01";
			mail.folder = "inbox";
			// Only i == 0 is read, which leaves 150 unread; the tile must show this as 99+.
			mail.readed = i == 0 ? 1 : 0;
			backend.store().mailCopies.add(mail);
		}
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Ui.tab(host, tabs, 2);
		final GridView grid = (GridView) tabs.findViewById(R.id.gv_workapp);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// startsWith checks only the leading tiles, in grid order: notices with 1, mail
				// with its capped count, then two tiles without counts.
				return Ui.text(grid).startsWith("通知公告 1 邮件 99+ 日程表 藏书阁");
			}
		}, 30000));

		// Expected activity and url extra for each grid position in tile order. null means the
		// intent has no url extra, and the three PhoneGapEngine tiles differ only by url.
		Object[][] tiles = {
			{ NoticeMainActivty.class, null }, { MailMainActivity.class, null }, { MobileCalendarActivity.class, null },
			{ SkyDriveActivity.class, null }, { MainActivity.class, null }, { PhoneGapEngine.class, ConstantUrl.LEAVE_ADDRESS },
			{ PhoneGapEngine.class, ConstantUrl.APPLY_ADDRESS }, { PhoneGapEngine.class, ConstantUrl.REPAIR_ADDRESS },
			{ MyDocumentActivity.class, null } };
		for (int i = 0; i < tiles.length; i++) {
			Ui.tap(host, grid, i);
			Activity app = host.top();
			assertEquals(tiles[i][0], app.getClass());
			assertEquals(tiles[i][1], app.getIntent().getStringExtra("url"));
			host.back();
			host.waitForTop(CommonTabActivity.class, 10000);
		}
	}
}
