/*
 * Launches the app with no account stored and waits for the login screen, saving a screenshot of
 * it. Pressing login with both fields empty must show the fill-in toast and stay on the login
 * screen.
 */
package com.belterix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.belterix.host.Host;

/** The launcher without a stored account, and the login screen's empty-field check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherWithoutAccountShowsLoginAndRefusesEmptyFields() throws Exception {
		Host host = new Host().launch();
		MainLogin login = host.waitForTop(MainLogin.class, 5000);
		host.screenshot("target/screens/login.png");

		login.findViewById(R.id.login_bt_login).performClick();
		// Lets the work the click posted run before the toast is read.
		host.idle();
		assertEquals("请填写用户名和密码", ShadowToast.getTextOfLatestToast());
		assertEquals(MainLogin.class, host.top().getClass());
	}
}
