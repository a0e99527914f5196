/*
 * Logs t01 in, then runs the XMPP stub's start script to restart the server and only afterwards
 * logs in a t02 peer. The peer seeing t01 within a minute shows the app's session came back by
 * itself.
 */
package com.belterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** When the XMPP server goes away and comes back, ChatListenerService logs in again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		// peer is created partway through the test, so it is still null if the test failed before
		// the restart.
		if (peer != null) {
			peer.close();
		}
		backend.stop();
	}

	@Test
	public void sessionComesBackAfterServerRestart() throws Exception {
		Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));

		Process restart = new ProcessBuilder("stubs/xmpp/start.sh").inheritIO().start();
		// An exit code of 0 is required before going on; any other code fails the test here.
		assertEquals(0, restart.waitFor());
		// Created after the restart, so its view of t01 can only come from a session made after
		// it.
		peer = new Peer("t02", "t02pwd");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return peer.sees("t01");
			}
		}, 60000));
	}
}
