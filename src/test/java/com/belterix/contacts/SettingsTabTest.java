/*
 * Logs in as t01 against a local backend and walks the settings tab end to end: it reads the
 * user's name, signature, online state and avatar, edits the signature, toggles base settings,
 * syncs the phone book with a suffix and reads the about page. The signature check looks in three
 * places: the tab, the backend store and the presence a second connected client sees. Setup stores
 * a solid red 40x40 PNG avatar in t01's vCard before the app logs in, and keeps peer t02 connected
 * until teardown closes it ahead of the backend.
 */
package com.belterix.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.SettingChildActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;

/**
 * The settings tab shows the user (name, sign, online, vCard avatar); the signature editor
 * saves on the server and tells contacts by presence; base settings, the phone-book sync with its
 * suffix and the about page work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTabTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		// Started with 0, and the login reads the real port back through backend.port(), so no
		// fixed port is assumed.
		backend = Backend.start(0);
		Peer me = new Peer("t01", "t01pwd");
		// A solid red 40x40 image is easy to recognise later: the avatar check at the tab samples
		// width 40 and the centre pixel (20,20).
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		VCard card = new VCard();
		card.setAvatar(png.toByteArray());
		// The vCard is saved over t01's own connection, which is then closed so the app's later
		// login as t01 starts fresh.
		card.save(me.connection);
		me.close();
		// t02 stays connected through the whole test so its roster can observe t01's presence
		// after the signature changes.
		peer = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		peer.close();
		backend.stop();
	}

	@Test
	public void showsUserEditsSignSettingsSyncAndAbout() throws Exception {
		final Host host = new Host();
		final CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(30000));
		// Tab index 3 is the settings tab in this app's tab host.
		Ui.tab(host, tabs, 3);
		assertEquals("张伟", Ui.text(tabs.findViewById(R.id.tv_set_name)));
		assertEquals("认真教书", Ui.text(tabs.findViewById(R.id.setting_tv_sign)));
		assertEquals("在线", Ui.text(tabs.findViewById(R.id.tv_set_line)));
		// The avatar arrives asynchronously from the vCard, so the test polls up to 30000 ms
		// instead of reading the image view once.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				Bitmap b = ((BitmapDrawable) ((ImageView) tabs.findViewById(R.id.iv_set_icon)).getDrawable()).getBitmap();
				return b.getWidth() == 40 && b.getPixel(20, 20) == Color.RED;
			}
		}, 30000));

		tabs.findViewById(R.id.setting_rl_sign).performClick();
		SettingChildActivity sign = host.waitForTop(SettingChildActivity.class, 10000);
		((EditText) sign.findViewById(R.id.set_et_sign)).setText("今天开会");
		sign.findViewById(R.id.headview_right_text).performClick();
		// The tab activity returning to the top shows the editor finished after its save.
		host.waitForTop(CommonTabActivity.class, 30000);
		assertEquals("今天开会", Ui.text(tabs.findViewById(R.id.setting_tv_sign)));
		assertEquals("今天开会", backend.store().user("t01").userSign);
		// The new signature must reach contacts as the presence status, and t01 must still show as
		// available.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				Presence p = peer.connection.getRoster().getPresence("t01@localhost");
				return p.isAvailable() && "今天开会".equals(p.getStatus());
			}
		}, 30000));

		tabs.findViewById(R.id.setting_rl_base).performClick();
		SettingChildActivity base = host.waitForTop(SettingChildActivity.class, 10000);
		base.findViewById(R.id.setting_cb_sound).performClick();
		base.findViewById(R.id.setting_cb_jiaoda).performClick();
		// The screen is left and reopened so the asserted checkbox states come from what was
		// saved, not from the open views.
		host.back();
		tabs.findViewById(R.id.setting_rl_base).performClick();
		base = host.waitForTop(SettingChildActivity.class, 10000);
		// After the two clicks, sound is off and jiaoda is on, while shake stays on and biaozhun
		// is off.
		assertFalse(((CheckBox) base.findViewById(R.id.setting_cb_sound)).isChecked());
		assertTrue(((CheckBox) base.findViewById(R.id.setting_cb_shake)).isChecked());
		assertTrue(((CheckBox) base.findViewById(R.id.setting_cb_jiaoda)).isChecked());
		assertFalse(((CheckBox) base.findViewById(R.id.setting_cb_biaozhun)).isChecked());
		host.back();

		tabs.findViewById(R.id.setting_people_base).performClick();
		SettingChildActivity sync = host.waitForTop(SettingChildActivity.class, 10000);
		((EditText) sync.findViewById(R.id.setting_ed_tongxunlu)).setText("学校");
		sync.findViewById(R.id.set_child_sync_people).performClick();
		// Idling lets the confirmation dialog show before getLatestDialog picks it up.
		host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Each synced contact reads as display name, the suffix in parentheses, a space,
				// the number and a semicolon, in the phone cursor's order.
				return phoneBook(host).equals("张伟(学校) 13800000001;李娜(学校) 13800000002;");
			}
		}, 30000));
		host.back();

		tabs.findViewById(R.id.setting_rl_about).performClick();
		SettingChildActivity about = host.waitForTop(SettingChildActivity.class, 10000);
		// The about page shows the version "1.0".
		assertEquals("1.0", Ui.text(about.findViewById(R.id.set_child_sync_apk_version)));
	}

	/** The phone book's contacts with their numbers. */
	static String phoneBook(Host host) {
		// For each phone row, the contact is looked up by its contact_id to get display_name, and
		// "name number;" is appended. An empty phone book gives "".
		Cursor c = host.context().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		String all = "";
		while (c.moveToNext()) {
			Cursor name = host.context().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
					"_id=?", new String[] { c.getString(c.getColumnIndex("contact_id")) }, null);
			// The step assumes every phone row has a matching contact row.
			name.moveToNext();
			all += name.getString(name.getColumnIndex("display_name")) + " " + c.getString(c.getColumnIndex("data1")) + ";";
			name.close();
		}
		c.close();
		return all;
	}
}
