/*
 * Opens compose from 李娜's profile three times. Leaving and refusing the draft prompt must add no
 * mail. Leaving and accepting it must store a draft in t01's draftbox, with 李娜 as receiver. Typing
 * two addresses by hand must list only wang@school as malformed, and the send must not happen. The
 * mail count taken before the first step is the baseline for every store check.
 */
package com.belterix.dxmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Dialog;
import android.widget.EditText;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.daxingmail.DxSendMailActivity;

import backend.Backend;
import backend.Store;

/** Daxing compose rules: leaving a started mail asks 是否存为草稿 (no: nothing kept; yes: a draft); a malformed typed address stops the send. */
@RunWith(RobolectricTestRunner.class)
public class DxDraftTest {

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
	public void discardSaveDraftAndBadAddress() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		final Store store = backend.store();
		// The baseline count taken before any compose lets each step check exactly how many mails
		// it added.
		final int mails = store.dxMails.size();
		PersonalMessage profile = Dx.friendProfile(host, tabs, "李娜");

		// 不存：什么也不留下
		DxSendMailActivity compose = write(host, profile, "听课安排");
		compose.findViewById(R.id.headview_back_lin).performClick();
		host.idle();
		// The dialog is found as the latest showing one with a cancel button; cancel here means do
		// not save.
		Dialog ask = Dx.dialog(R.id.dialog_button_cancel);
		assertEquals("是否存为草稿?", Dx.text(ask.getWindow().getDecorView(), R.id.dialog_msg));
		ask.findViewById(R.id.dialog_button_cancel).performClick();
		host.waitForTop(PersonalMessage.class, 10000);
		assertEquals(mails, store.dxMails.size());

		// 存草稿：草稿箱里一封，收件人李娜
		compose = write(host, profile, "听课安排");
		compose.findViewById(R.id.headview_back_lin).performClick();
		host.idle();
		// OK saves the draft, which is stored as a mail plus a copy in t01's draftbox.
		Dx.dialog(R.id.dialog_button_ok).findViewById(R.id.dialog_button_ok).performClick();
		host.waitForTop(PersonalMessage.class, 30000);
		Store.DxMailCopy draft = store.dxMailCopies.get(store.dxMailCopies.size() - 1);
		assertEquals("t01 draftbox", draft.owner + " " + draft.folder);
		Store.DxMail mail = store.dxMails.get(store.dxMails.size() - 1);
		assertEquals("听课安排", mail.subject);
		assertEquals("T1002 李娜", mail.receivers.get(0).receiver + " " + mail.receivers.get(0).receiverName);

		// 手输的地址格式不对：列出来，不发
		compose = write(host, profile, "外校交流");
		EditText to = (EditText) compose.findViewById(R.id.sendMail_tv_man);
		// The cursor is moved to the end so both addresses are appended after the receiver already
		// filled in.
		to.setSelection(to.length());
		to.getText().append("wang@school,");
		to.getText().append("li@school.cn,");
		compose.findViewById(R.id.headview_right_text).performClick();
		host.idle();
		assertEquals("以下收件人地址存在格式错误:wang@school",
				Dx.text(Dx.dialog(R.id.dialog_msg).getWindow().getDecorView(), R.id.dialog_msg));
		host.run(1000);
		// Only the draft from the second step was added; the refused send stored nothing.
		assertEquals(mails + 1, store.dxMails.size());
		// The compose screen stays on top after the refused send.
		assertTrue(compose == host.top());
	}

	/** Opens the compose screen from the profile and types a subject. */
	private static DxSendMailActivity write(Host host, PersonalMessage profile, String subject) {
		profile.findViewById(R.id.rl_sendMail).performClick();
		DxSendMailActivity compose = host.waitForTop(DxSendMailActivity.class, 10000);
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText(subject);
		return compose;
	}
}
