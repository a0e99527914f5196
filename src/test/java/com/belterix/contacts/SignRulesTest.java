/*
 * Logs in as t01 and types a 51-character signature into the editor. The counter must read 51/50,
 * and pressing save must show the setchild_sign_alert dialog and keep the editor on top. Neither
 * the backend store nor the settings tab may change from 认真教书.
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

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.host.Host;

import backend.Backend;

/** Rule of the signature editor: more than 50 characters is refused with a warning and saved nowhere. */
@RunWith(RobolectricTestRunner.class)
public class SignRulesTest {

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
	public void signOverFiftyIsRefused() throws Exception {
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		Ui.tab(host, tabs, 3);
		tabs.findViewById(R.id.setting_rl_sign).performClick();
		SettingChildActivity sign = host.waitForTop(SettingChildActivity.class, 10000);
		((EditText) sign.findViewById(R.id.set_et_sign)).setText(new String(new char[51]).replace('\0', '长'));
		assertEquals("51/50", Ui.text(sign.findViewById(R.id.tv_set_child_tv_num)));
		sign.findViewById(R.id.headview_right_text).performClick();
		// host.run(2000) gives the app time to act on the click before the dialog and the store
		// are checked.
		host.run(2000);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals(host.context().getString(R.string.setchild_sign_alert),
				((TextView) warning.findViewById(R.id.dialog_msg)).getText().toString());
		assertEquals(sign, host.top());
		// The store still holding the old signature shows the refused save never reached the
		// server.
		assertEquals("认真教书", backend.store().user("t01").userSign);
		warning.findViewById(R.id.dialog_button_ok).performClick();
		host.back();
		assertEquals("认真教书", Ui.text(tabs.findViewById(R.id.setting_tv_sign)));
	}
}
