/*
 * Logs t01 in and opens 李娜's profile through the contacts tree on tab index 1, then checks the
 * fields it shows. Its three actions run in order: call, SMS, and add to phone book behind a
 * confirm dialog. The intents they send out of the app are then checked in the same order.
 */
package com.belterix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.host.Host;

import backend.Backend;

/** A colleague's profile shows the person; call, SMS and add to phone book hand over the number. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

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
	public void profileCallsTextsAndAddsToPhoneBook() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Ui.tab(host, tabs, 1);
		ListView list = (ListView) tabs.findViewById(R.id.lv_friend_tree);
		Ui.tap(host, list, 0);
		// Two taps on row 0 go down to the department where 李娜 is row 1.
		Ui.tap(host, list, 0);
		Ui.pick(host, list, 1, "查看资料");
		PersonalMessage profile = host.waitForTop(PersonalMessage.class, 10000);
		assertEquals("李娜", Ui.text(profile.findViewById(R.id.persoal_tv_name)));
		assertEquals("t02@school.example", Ui.text(profile.findViewById(R.id.persoal_tv_mail)));
		// Each department is followed by a comma, the last one included.
		assertEquals("语文组,数学组,", Ui.text(profile.findViewById(R.id.personal_tv_bumen)));
		assertEquals("女", Ui.text(profile.findViewById(R.id.personal_tv_sex)));
		assertEquals("13800000002", Ui.text(profile.findViewById(R.id.personal_tv_sj)));
		// Mail is not offered from the profile even though an address is shown.
		assertEquals(View.GONE, profile.findViewById(R.id.rl_sendMail).getVisibility());

		profile.findViewById(R.id.rl_callPhone).performClick();
		host.idle();
		profile.findViewById(R.id.rl_sendMessage).performClick();
		host.idle();
		profile.findViewById(R.id.rl_addPhone).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The confirm dialog is recognised by its dialog_msg view, since the latest dialog
				// may be none or another dialog.
				return d != null && d.isShowing() && d.findViewById(R.id.dialog_msg) != null;
			}
		}, 10000));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否确定将 李娜 存入电话本中", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
		confirm.findViewById(R.id.dialog_button_ok).performClick();
		host.idle();

		List<Intent> outside = host.outsideIntents();
		// Exactly three: the call, SMS and add each send one intent, and the confirm dialog itself
		// sends none.
		assertEquals(3, outside.size());
		assertEquals(Intent.ACTION_DIAL, outside.get(0).getAction());
		assertEquals("tel:13800000002", outside.get(0).getDataString());
		assertEquals(Intent.ACTION_SENDTO, outside.get(1).getAction());
		assertEquals("smsto:13800000002", outside.get(1).getDataString());
		assertEquals(Intent.ACTION_INSERT, outside.get(2).getAction());
		// The insert targets the contacts URI and carries the suffixed name and the bare number as
		// extras.
		assertEquals(ContactsContract.Contacts.CONTENT_URI, outside.get(2).getData());
		assertEquals("李娜(Belterix)", outside.get(2).getStringExtra("name"));
		assertEquals("13800000002", outside.get(2).getStringExtra("phone"));
	}
}
