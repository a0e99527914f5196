package com.belterix.dxmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;

import backend.Backend;
import backend.Store;

/**
 * Daxing mail list rules: with no list loaded there is nothing to edit; a second opening shows the
 * page kept in the phone and asks only for newer mail (put in front); a mail gone from the server
 * says so when opened and leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DxListRulesTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		System.setProperty("backend.daxing", "true");
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void cachedPageNewerMailAndMailGone() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));

		// opened with the server down: no list, and edit only says there is nothing to edit
		int port = backend.port();
		backend.stop();
		Dx.inbox(host, tabs);
		final DxMailMessageListAcitvity offline = host.waitForTop(DxMailMessageListAcitvity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return offline.findViewById(R.id.mail_bt_load_after_no_mail).getVisibility() == View.VISIBLE;
			}
		}, 30000));
		offline.findViewById(R.id.headview_right_text).performClick();
		host.idle();
		assertEquals("没有可编辑的内容", ShadowToast.getTextOfLatestToast());
		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);
		backend = Backend.start(port);

		final ListView list = Dx.inbox(host, tabs);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getChildCount() == 1;
			}
		}, 30000));
		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);

		// 服务器上：旧邮件被删掉，来了一封新的
		Store store = backend.store();
		store.dxMailCopies.remove(0);
		Store.DxMail newer = new Store.DxMail();
		newer.id = "dx9";
		newer.sender = "t03";
		newer.subject = "新学期课表";
		newer.message = "课表见附件。";
		newer.sendDate = "2024-10-22 08:00:00";
		store.dxMails.add(newer);
		Store.DxMailCopy copy = new Store.DxMailCopy();
		copy.mailFolderId = "dxf9";
		copy.mailId = "dx9";
		copy.owner = "t01";
		copy.folder = "inbox";
		store.dxMailCopies.add(copy);

		final ListView again = Dx.inbox(host, tabs);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return again.getChildCount() == 2;
			}
		}, 30000));
		assertEquals(0, again.getPositionForView(Dx.row(again, "新学期课表")));
		assertEquals(1, again.getPositionForView(Dx.row(again, "区教研活动通知")));

		Dx.row(again, "区教研活动通知").findViewById(R.id.mail_rl_messageLayou).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return host.top() instanceof DxMailMessageListAcitvity && again.getChildCount() == 1;
			}
		}, 30000));
		assertEquals("该邮件不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, again.getPositionForView(Dx.row(again, "新学期课表")));
	}
}
