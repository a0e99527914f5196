/*
 * Seeds a file of 1024 × 1024 characters and downloads it twice from the sky drive tile. Each
 * download is started while the test holds the store's monitor, which keeps the backend's reply
 * back until the cancel question is open. The first time, the question comes from the back key and
 * is declined, and the file completes at full size with progress 100. The second time, it comes
 * from the header back button and is confirmed, and no file is left. While the question is open,
 * the .temp file exists but stays empty.
 */
package com.belterix.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belterix.DownLoadActivity;
import com.belterix.R;
import com.belterix.SkyDriveActivity;
import com.belterix.host.Host;

import backend.Backend;
import backend.Store;

/**
 * A download waits while its cancel question (back key or back button) is open, goes on to 100 % when the question is
 * declined, and is dropped when it is confirmed. The server's reply is held back (its store kept
 * busy) until the question is open, as on a slow network.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
		// All characters are 'x', so the 1,048,576 characters are as many bytes, the length
		// checked after completion.
		char[] content = new char[1024 * 1024];
		Arrays.fill(content, 'x');
		Store.DiskFile f = new Store.DiskFile();
		f.id = "d9";
		f.owner = "t01";
		f.folderId = "document";
		f.name = "课件.zip";
		f.content = new String(content);
		f.time = "2024-09-10 10:00:00";
		backend.store().files.add(f);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void pauseResumeCancel() throws Exception {
		final Host host = new Host();
		Screen.openApp(host, host.login(backend.port(), "t01", "t01pwd"), 3);
		ListView list = (ListView) host.waitForTop(SkyDriveActivity.class, 10000).findViewById(R.id.skydrive_lv_list);
		Screen.click(host, R.id.skydrive_bt_document);
		Screen.waitRows(host, list, "教学计划.txt", "第一课.txt", "课件.zip");
		File dir = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/SkyDrive");

		DownLoadActivity download;
		// While this block holds the store's lock, the reply can't be produced, so the download is
		// still waiting when back is pressed.
		synchronized (backend.store()) {
			Screen.tap(host, list, 2);
			download = host.waitForTop(DownLoadActivity.class, 10000);
			host.back();
		}
		// The back key only opens the question, so the download activity must still be running.
		assertFalse(download.isFinishing());
		File temp = new File(dir, "课件.zip.temp");
		host.run(1000);
		// An empty .temp file shows the download has started but has received no data while the
		// question is open.
		assertTrue(temp.exists() && temp.length() == 0);
		// Cancel on the question declines the cancellation, so the download goes on once the reply
		// arrives.
		Screen.dialog(host, R.id.dialog_button_cancel);
		host.waitForTop(SkyDriveActivity.class, 30000);
		assertEquals(1024 * 1024, new File(dir, "课件.zip").length());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.pbDownload)).getProgress());
		assertEquals("下载完成 已经保存t01@localhost/SkyDrive文件", Screen.text(download.findViewById(R.id.tvProcess)) + " " + ShadowToast.getTextOfLatestToast());

		// Removing the finished file lets the second run show that a confirmed cancel leaves
		// nothing behind.
		new File(dir, "课件.zip").delete();
		synchronized (backend.store()) {
			Screen.tap(host, list, 2);
			host.waitForTop(DownLoadActivity.class, 10000);
			Screen.click(host, R.id.headview_back_lin);
			// OK confirms the cancellation. The lock is released only after the list screen is
			// back, so the reply reaches a dropped download.
			Screen.dialog(host, R.id.dialog_button_ok);
			host.waitForTop(SkyDriveActivity.class, 10000);
		}
		// A second of looper time gives a late write the chance to appear before checking that
		// none happened.
		host.run(1000);
		assertFalse(new File(dir, "课件.zip").exists());
	}
}
