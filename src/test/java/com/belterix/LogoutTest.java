/*
 * Logs t01 in and waits until a t02 peer sees it online, then switches to tab index 3 and presses
 * its setting_own_back control. The test expects the login screen on top, no stored account, the
 * peer no longer seeing t01, and the user name field shown.
 */
package com.belterix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentTabHost;

import com.belterix.host.Host;
import com.belterix.host.Peer;
import com.belterix.util.CommonUtils;

import backend.Backend;

/** The settings tab's logout button clears the account, goes offline and shows the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		peer = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		peer.close();
		backend.stop();
	}

	@Test
	public void logoutFromSettings() throws Exception {
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return peer.sees("t01");
			}
		}, 30000));
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Lets the tab switch build its content before the button is looked up.
		host.idle();
		tabs.findViewById(R.id.setting_own_back).performClick();
		MainLogin login = host.waitForTop(MainLogin.class, 40000);

		assertFalse(CommonUtils.getInstance(host.context()).hasAccount());
		// Polled, since going offline reaches the peer asynchronously.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return !peer.sees("t01");
			}
		}, 10000));
		assertTrue(login.findViewById(R.id.login_ed_userName).isShown());
	}
}
