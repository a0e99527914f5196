/*
 * Logs t01 in on the host, then opens a second XMPP session for the same account from a Peer using
 * Constant.XMPP_RESOURCE. The host must show a dialog titled with the relogin alert text, and the
 * tab activity must stay on top.
 */
package com.belterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.widget.TextView;

import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/** The same account logging in elsewhere brings up the relogin dialog. */
@RunWith(RobolectricTestRunner.class)
public class ConflictTest {

	private Backend backend;
	private Peer elsewhere;

	@Before
	public void server() throws Exception {
		// Started with 0; the port actually in use is read back with backend.port().
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		elsewhere.close();
		backend.stop();
	}

	@Test
	public void loginElsewhereShowsReloginDialog() throws Exception {
		final Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		// The second session must start only after the host's XMPP session is up, or there would
		// be nothing for it to conflict with.
		assertTrue(host.waitForXmpp(30000));
		// Same account and the resource constant from Constant, so this session collides with the
		// host's.
		elsewhere = new Peer("t01", "t01pwd", Constant.XMPP_RESOURCE);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing();
			}
		}, 15000));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(host.context().getString(R.string.relogin_alert_title),
				((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals(CommonTabActivity.class, host.top().getClass());
	}
}
