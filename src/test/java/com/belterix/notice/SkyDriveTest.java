/*
 * Downloads one file from each of the sky drive's two lists as t01 and compares each saved file's
 * text. A single ListView is used throughout, and the document and favourites buttons refill it.
 */
package com.belterix.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.SkyDriveActivity;
import com.belterix.host.Host;

import backend.Backend;

/** The sky drive tile: my documents and my favourites, each file downloaded from its own list. */
@RunWith(RobolectricTestRunner.class)
public class SkyDriveTest {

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
	public void documentsAndFavourites() throws Exception {
		final Host host = new Host();
		Screen.openApp(host, host.login(backend.port(), "t01", "t01pwd"), 3);
		ListView list = (ListView) host.waitForTop(SkyDriveActivity.class, 10000).findViewById(R.id.skydrive_lv_list);
		Screen.click(host, R.id.skydrive_bt_document);
		Screen.waitRows(host, list, "教学计划.txt", "第一课.txt");
		// Tapping a file row downloads it, and download() waits for the file to appear.
		Screen.tap(host, list, 0);
		assertEquals("第一周：开学准备", download(host, "教学计划.txt"));

		Screen.click(host, R.id.app_title_back);
		Screen.click(host, R.id.skydrive_bt_favorites);
		Screen.waitRows(host, list, "学生名单.txt");
		Screen.tap(host, list, 0);
		assertEquals("一班：王小明", download(host, "学生名单.txt"));
	}

	/** Waits for the sky drive download of that file and returns its text. */
	private static String download(Host host, String name) throws Exception {
		// Downloads land under external storage in a folder for the account, then SkyDrive,
		// keeping the file's name.
		final File file = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/SkyDrive/" + name);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return file.exists();
			}
		}, 30000));
		// Also waits for the sky drive screen to be on top, so the caller's next click finds its
		// views.
		host.waitForTop(SkyDriveActivity.class, 10000);
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
