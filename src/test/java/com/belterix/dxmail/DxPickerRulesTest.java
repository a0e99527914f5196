package com.belterix.dxmail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.KeyEvent;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.daxingmail.DxAutoImageEditText;
import com.belterix.mail_2.daxingmail.DxSendMailActivity;
import com.belterix.mail_2.daxingmail.MailChooseContactsActivity;

import backend.Backend;

/**
 * Daxing department tree rules: a department's box takes all its members; 李娜, in both
 * groups, is one person (checked or unchecked in both, counted once); the picker's choice
 * replaces the receivers of the mail, and a chip deleted with two Deletes leaves what is typed next.
 */
@RunWith(RobolectricTestRunner.class)
public class DxPickerRulesTest {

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
	public void departmentsAndSharedMember() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Dx.friendProfile(host, tabs, "李娜").findViewById(R.id.rl_sendMail).performClick();
		DxSendMailActivity compose = host.waitForTop(DxSendMailActivity.class, 10000);
		compose.findViewById(R.id.sendMail_iv_adduser).performClick();
		MailChooseContactsActivity picker = host.waitForTop(MailChooseContactsActivity.class, 10000);
		final ListView tree = (ListView) picker.findViewById(R.id.lv_mailchoosecontacts_tree);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Dx.row(tree, "语文组") != null;
			}
		}, 30000));
		assertEquals("(1/2) (1/2) 完成(1)", counts(picker, tree));

		tick(host, tree, "语文组");
		assertEquals("(2/2) (1/2) 完成(2)", counts(picker, tree));
		tick(host, tree, "数学组");
		assertEquals("(2/2) (2/2) 完成(3)", counts(picker, tree));
		tick(host, tree, "语文组");
		assertEquals("(0/2) (1/2) 完成(1)", counts(picker, tree));

		picker.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(DxSendMailActivity.class, 10000);
		host.idle();
		assertEquals("王强,", Dx.text(compose, R.id.sendMail_tv_man).trim());

		// Delete selects the chip, Delete again removes it, and a letter typed next stays
		DxAutoImageEditText to = (DxAutoImageEditText) compose.findViewById(R.id.sendMail_tv_man);
		to.setSelection(to.length());
		to.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		to.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		to.getText().insert(to.getSelectionStart(), "a");
		host.idle();
		assertEquals("a", to.getText().toString().trim());
	}

	private static void tick(Host host, ListView tree, String department) {
		Dx.row(tree, department).findViewById(R.id.ib_mailrost_name).performClick();
		host.idle();
	}

	/** The counts of 语文组 and 数学组 and the done button. */
	private static String counts(MailChooseContactsActivity picker, ListView tree) {
		return Dx.text(Dx.row(tree, "语文组"), R.id.tv_mailrost_num) + " " + Dx.text(Dx.row(tree, "数学组"), R.id.tv_mailrost_num)
				+ " " + Dx.text(picker, R.id.headview_right_text);
	}
}
