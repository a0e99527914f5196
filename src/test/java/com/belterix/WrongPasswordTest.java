/*
 * Logs t01 in with a wrong password and expects the app to return to the login screen, toast the
 * failure message and leave no account stored for t01.
 */
package com.belterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belterix.host.Host;
import com.belterix.util.CommonUtils;

import backend.Backend;

/** A wrong password shows the app's message and goes back to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class WrongPasswordTest {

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
	public void wrongPasswordGoesBackToLogin() throws Exception {
		Host host = new Host();
		host.login(backend.port(), "t01", "nope");
		host.waitForTop(MainLogin.class, 15000);
		assertEquals("登录失败，账号或密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login must not leave an account stored under that id.
		assertNull(CommonUtils.getInstance(host.context()).getAccountById("t01"));
	}
}
