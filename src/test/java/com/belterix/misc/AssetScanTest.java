/*
 * Scans a room's code with a synthetic frame, then checks that the room's asset list pages by ten:
 * selecting the last of the first 10 rows loads the other 2, for 12. The first row then opens the
 * asset's detail, where the name and location come from the server.
 */
package com.belterix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.capture.MainActivity;
import com.belterix.capture.client.CaptureRoomActivity;
import com.belterix.capture.client.PropertyDetailActivity;
import com.belterix.host.Host;

import backend.Backend;

/** The assets tile, scan a room's code, its assets a page at a time, one asset's detail. */
@RunWith(RobolectricTestRunner.class)
public class AssetScanTest {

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
	public void roomThenAsset() throws Exception {
		final Host host = new Host();
		// Tile 4 opens the assets app, and its bt_2 button leads to the room scanner.
		Apps.open(host, host.login(backend.port(), "t01", "t01pwd"), 4);
		host.waitForTop(MainActivity.class, 10000).findViewById(R.id.bt_2).performClick();
		host.idle();
		Apps.scan(host, "FJ101");
		CaptureRoomActivity room = host.waitForTop(CaptureRoomActivity.class, 30000);
		final ListView list = (ListView) room.findViewById(R.id.captureroom_main_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getCount() == 10;
			}
		}, 30000));
		// Selecting row 9 reaches the end of the first page, which fetches page 2 with no pull
		// needed.
		list.setSelection(9);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getCount() == 12;
			}
		}, 30000));
		list.performItemClick(null, 0, 0);
		PropertyDetailActivity detail = host.waitForTop(PropertyDetailActivity.class, 10000);
		final TextView name = (TextView) detail.findViewById(R.id.property_detail_sbmc);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// endsWith is used because the label puts a fixed prefix before the name.
				return name.getText().toString().endsWith("投影仪");
			}
		}, 30000));
		assertEquals("存放地点：教学楼101", ((TextView) detail.findViewById(R.id.property_detail_roomname)).getText().toString());
	}
}
