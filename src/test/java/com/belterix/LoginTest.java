/*
 * Logs t01 in against a local backend while a Peer logged in as t02 watches for t01's presence.
 * Once the peer sees t01, the user map the app built must give t02's display name, and a
 * screenshot of the tabs is saved.
 */
package com.belterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** Logging in from the login screen with the right password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		// The peer is online before the host logs in, so its presence check reflects the host
		// going online.
		peer = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		peer.close();
		backend.stop();
	}

	@Test
	public void goodPasswordOpensTabsWithTreeAndGoesOnline() throws Exception {
		Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return peer.sees("t01");
			}
		}, 30000));
		// Checks that the user data the backend serves was loaded into GlobalShared.
		assertEquals("李娜", GlobalShared.getAllUserMap(host.context()).get("t02").getName());
		host.screenshot("target/screens/tabs.png");
	}
}
