/*
 * Sets the backend's advertised version to 1.1 before logging t01 in. The test waits for a dialog
 * with an OK button, presses it, and then waits for the apk file to appear on external storage
 * with content.
 */
package com.belterix;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.Environment;

import com.belterix.host.Host;

import backend.Backend;

/** A newer version on the server brings up the update dialog, whose button downloads the apk. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
		// Changed in the backend's store before the host logs in.
		backend.store().version.version = "1.1";
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Requiring the OK button id tells the update dialog apart from other dialogs that
				// may show first.
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_button_ok) != null;
			}
		}, 30000));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		// Path made of the user's full id, the download folder name, and the app name followed by
		// the version.
		final File apk = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/UpdataDialog/"
				+ host.context().getString(R.string.app_name) + "1.1.apk");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// length() is 0 while the file does not exist, so this waits for both its creation
				// and its first bytes.
				return apk.length() > 0;
			}
		}, 15000));
	}
}
