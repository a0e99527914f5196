/*
 * Exercises the assets app through its scanner, which is fed synthetic camera frames. A code the
 * server does not know must raise a toast and leave the scanner up, while an asset's code opens
 * its detail directly. For a room scan, one asset is removed from the store after the list loads,
 * so the detail's own fetch finds nothing. Last, the merchandise screen is started directly with
 * the code placed in the application's shared field.
 */
package com.belterix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.capture.MainActivity;
import com.belterix.capture.client.CaptureRoomActivity;
import com.belterix.capture.client.PropertyDetailActivity;
import com.belterix.capture.client.ui.GlobalShared;
import com.belterix.capture.client.ui.MerchandizeDetailActivity;
import com.belterix.host.Host;

import backend.Backend;

/**
 * Assets: an unknown code keeps the scanner open, an asset's code opens its detail at once; an asset
 * gone from the server since the room was listed says so; the merchandise screen (nothing opens it)
 * shows the scanned asset.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetRulesTest {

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
	public void unknownCodesAndShapes() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		// Tile 4 of the apps grid opens the assets app; its bt_1 leads to a scan that opens an
		// asset's detail, and bt_2 below leads to a room list.
		Apps.open(host, tabs, 4);
		host.waitForTop(MainActivity.class, 10000).findViewById(R.id.bt_1).performClick();
		host.idle();
		Apps.scan(host, "XX9999");
		// Only the toast is awaited: the next scan finds the scanner through waitForTop, so the
		// scanner must still be on top after an unknown code.
		toast(host, "设备不存在");
		Apps.scan(host, "ZC0001");
		PropertyDetailActivity detail = host.waitForTop(PropertyDetailActivity.class, 30000);
		assertEquals("设备名称：投影仪", ((TextView) detail.findViewById(R.id.property_detail_sbmc)).getText().toString());
		host.back();

		Apps.open(host, host.waitForTop(CommonTabActivity.class, 10000), 4);
		host.waitForTop(MainActivity.class, 10000).findViewById(R.id.bt_2).performClick();
		host.idle();
		Apps.scan(host, "FJ101");
		final ListView list = (ListView) host.waitForTop(CaptureRoomActivity.class, 30000).findViewById(R.id.captureroom_main_lv);
		// The store loses an asset after the room list is filled, and row 1 is tapped next, so
		// only the detail's request sees the change.
		backend.store().assets.remove(1);
		list.performItemClick(null, 1, 1);
		host.waitForTop(PropertyDetailActivity.class, 10000);
		toast(host, "设备不存在");
		// Two backs close the detail and the room list, in that order.
		host.back();
		host.back();

		((GlobalShared) host.context()).displayContents = "ZC0003";
		host.context().startActivity(new Intent(host.context(), MerchandizeDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		final TextView name = (TextView) host.waitForTop(MerchandizeDetailActivity.class, 10000).findViewById(R.id.detail_tv_name);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return name.getText().toString().equals("名称：课桌");
			}
		}, 30000));
	}

	/**
	 * Polls until the latest toast equals the text, and fails through assertTrue after 30 s.
	 */
	private static void toast(Host host, final String text) {
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
	}
}
