/*
 * Sets up what an earlier login leaves behind: an AccountManager account with its password, plus
 * the preference keys the app reads. It then points the app at the local backend without logging
 * in. Launching must lead to the tabs, and a t02 peer must then see t01 online.
 */
package com.belterix;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.belterix.host.Host;
import com.belterix.host.Peer;
import com.belterix.util.ShareUtils;

import backend.Backend;

/** With an account stored by an earlier login, the launcher goes straight to the tabs and logs in. */
@RunWith(RobolectricTestRunner.class)
public class StoredAccountTest {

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
	public void launcherGoesToTabsAndLogsIn() throws Exception {
		Host host = new Host();
		// Added explicitly with its password, so the app has credentials without the login screen.
		AccountManager.get(host.context()).addAccountExplicitly(new Account("t01", Constant.ACCOUNT_TYPE), "t01pwd", null);
		ShareUtils prefs = new ShareUtils(host.context());
		// Preference keys the app reads at start; ownId holds the full user@domain form.
		prefs.saveString("im_account", "t01");
		prefs.saveString("accountId", "t01");
		prefs.saveString("userId", "1001");
		prefs.saveString("ownId", "t01@localhost");
		// Sets the server address only, unlike host.login, which also logs in.
		host.pointAt(backend.port());

		host.launch();
		host.waitForTop(CommonTabActivity.class, 5000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return peer.sees("t01");
			}
		}, 30000));
	}
}
