/*
 * Opens the compose screen from 李娜's profile, adds an address and a subject, then stops the
 * backend so the first send fails. Once the failure toast shows, it starts a backend on the same
 * port and sends again. It then checks the subject and receivers of the last stored mail.
 */
package com.belterix.dxmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.daxingmail.DxSendMailActivity;

import backend.Backend;
import backend.Store;

/** Daxing mail: a send that fails for the network stays on screen; sent again, each receiver goes once. */
@RunWith(RobolectricTestRunner.class)
public class DxRetryTest {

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
	public void sendAgainAfterNetworkFailure() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Dx.friendProfile(host, tabs, "李娜").findViewById(R.id.rl_sendMail).performClick();
		DxSendMailActivity compose = host.waitForTop(DxSendMailActivity.class, 10000);
		EditText to = (EditText) compose.findViewById(R.id.sendMail_tv_man);
		// The caret goes to the end so the address is added after the receiver already in the
		// field, and the trailing comma closes the typed address.
		to.setSelection(to.length());
		to.getText().append("li@school.cn,");
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText("外校交流");

		// The port is saved before stopping because the app still talks to the port it logged in
		// on, and the second start must reuse it.
		int port = backend.port();
		backend.stop();
		compose.findViewById(R.id.headview_right_text).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "发送信息失败，请检查网络".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// The compose activity must stay on top after the failure so the same screen can send
		// again.
		assertTrue(compose == host.top());

		backend = Backend.start(port);
		compose.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(PersonalMessage.class, 30000);
		// The last entry in dxMails is the mail sent by the retry.
		Store.DxMail mail = backend.store().dxMails.get(backend.store().dxMails.size() - 1);
		assertEquals("外校交流", mail.subject);
		StringBuilder receivers = new StringBuilder();
		for (Store.DxReceiver r : mail.receivers) {
			receivers.append(r.receiver).append(' ');
		}
		// The loop adds a space after each receiver, so this string means T1002 and then the typed
		// address, each exactly once.
		assertEquals("T1002 li@school.cn ", receivers.toString());
	}
}
