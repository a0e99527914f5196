/*
 * Logs t01 in, opens settings on tab index 3 and runs the contact sync twice through the same
 * confirm dialog. Each time it waits for the success toast and compares the phone book with
 * SettingsTabTest.phoneBook. The second pass must give the same string, so nobody is added twice.
 * Then 李娜's profile, reached through the contacts tree, must refuse to add her again.
 */
package com.belterix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.host.Host;

import backend.Backend;

/**
 * Rules of the phone book: a second sync adds no one twice, and a colleague already there is not
 * handed to the phone book again from the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookRulesTest {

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
	public void syncAddsOnceAndProfileSeesIt() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Ui.tab(host, tabs, 3);
		// Both colleagues with a phone, each named with the (Belterix) suffix and each entry
		// ending in ;.
		final String synced = "张伟(Belterix) 13800000001;李娜(Belterix) 13800000002;";
		for (int i = 0; i < 2; i++) {
			tabs.findViewById(R.id.setting_people_base).performClick();
			SettingChildActivity sync = host.waitForTop(SettingChildActivity.class, 10000);
			sync.findViewById(R.id.set_child_sync_people).performClick();
			host.idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
			assertTrue(host.waitFor(new Host.Condition() {
				public boolean met() {
					return "同步成功".equals(ShadowToast.getTextOfLatestToast());
				}
			}, 30000));
			assertEquals(synced, SettingsTabTest.phoneBook(host));
			// The toast is reset so that the second pass waits for a new 同步成功, not the first one.
			ShadowToast.reset();
			host.back();
		}

		Ui.tab(host, tabs, 1);
		ListView list = (ListView) tabs.findViewById(R.id.lv_friend_tree);
		Ui.tap(host, list, 0);
		Ui.tap(host, list, 0);
		// Row 1 is 李娜, two levels down the tree.
		Ui.pick(host, list, 1, "查看资料");
		host.waitForTop(PersonalMessage.class, 10000).findViewById(R.id.rl_addPhone).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "李娜已经存在于电话本中".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// No intent left the app, so the add stopped before any phone book insert.
		assertEquals(0, host.outsideIntents().size());
	}
}
