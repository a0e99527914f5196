/*
 * Opens the repair web tile, starts the scanner through the serverinfo bridge, and leaves the
 * scanner with the back key before any code is read. The web view must then show the repair
 * address again, and getCode must return null. Together these show the page received no scan
 * result.
 */
package com.belterix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belterix.ConstantUrl;
import com.belterix.capture.client.CaptureActivity;
import com.belterix.host.Host;
import com.belterix.leaveapply.PhoneGapEngine;

import backend.Backend;

/** Repair page: leaving the scanner without a code tells the page nothing. */
@RunWith(RobolectricTestRunner.class)
public class WebScanCancelTest {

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
	public void backFromScanner() throws Exception {
		final Host host = new Host();
		Apps.open(host, host.login(backend.port(), "t01", "t01pwd"), 7);
		PhoneGapEngine engine = host.waitForTop(PhoneGapEngine.class, 10000);
		Object serverinfo = shadowOf(engine.appView).getJavascriptInterface("serverinfo");
		Apps.js(serverinfo, "startCaptureActivity");
		host.idle();
		host.waitForTop(CaptureActivity.class, 10000);
		host.back();
		host.waitForTop(PhoneGapEngine.class, 10000);
		// After a real scan the last loaded URL is the scan callback script, so finding the plain
		// repair address here means no callback ran.
		assertEquals(ConstantUrl.REPAIR_ADDRESS, shadowOf(engine.appView).getLastLoadedUrl());
		assertNull(Apps.js(serverinfo, "getCode"));
	}
}
