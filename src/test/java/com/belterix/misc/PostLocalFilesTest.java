/*
 * Covers the posts screen's second and third tabs against the backend's list of post files, which
 * grows by one per upload. The list starts with three, a gallery picture makes four, and a video
 * makes five. Files are written to external storage first so the app's picker result and video
 * listing can find them. An intent that leaves the app is captured by the host and answered
 * through shadowOf(...).receiveResult.
 */
package com.belterix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.postmessage.GalleryActivity;
import com.belterix.postmessage.PostMessageActivity;
import com.belterix.postmessage.VideoActivity;

import backend.Backend;
import backend.Store;

/** The posts screen's local tab: a gallery picture and a video from storage reach the data center; a published picture is not sent again. */
@RunWith(RobolectricTestRunner.class)
public class PostLocalFilesTest {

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
	public void galleryVideoAndPublished() throws Exception {
		// Five dummy bytes are enough, since only names, types, sync flags and counts are checked.
		File photo = file("DCIM/IMG_0002.jpg");
		File clip = file("Movies/meeting.mp4");
		final Host host = new Host();
		Apps.open(host, host.login(backend.port(), "t01", "t01pwd"), 9);
		final TabHost tabs = (TabHost) host.waitForTop(PostMessageActivity.class, 10000).findViewById(android.R.id.tabhost);
		// On tab 1, the picture at position 1 counts as published, so confirming it gives a toast
		// and no upload.
		tabs.setCurrentTab(1);
		final AbsListView pictures = (AbsListView) tabs.getCurrentView().findViewById(R.id.gv_pic);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return pictures.getCount() == 2;
			}
		}, 30000));
		pictures.performItemClick(null, 1, 1);
		host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		host.idle();
		assertEquals("该图片已发布", ShadowToast.getTextOfLatestToast());

		tabs.setCurrentTab(2);
		host.idle();
		// Tab content lives in a child activity, so buttons are found on that activity and the
		// pick result goes to it, not to the TabHost's activity.
		Activity local = (Activity) tabs.getCurrentView().findViewById(R.id.bendi_btn_gallery).getContext();
		local.findViewById(R.id.bendi_btn_gallery).performClick();
		host.idle();
		// The last outside intent is the gallery pick; answering it with the photo's file URI acts
		// as the user's choice.
		Intent pick = host.outsideIntents().get(host.outsideIntents().size() - 1);
		shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		host.idle();
		host.waitForTop(GalleryActivity.class, 10000).findViewById(R.id.btn_upload).performClick();
		uploaded(host, 4);
		host.back();

		local.findViewById(R.id.bendi_btn_video).performClick();
		VideoActivity videos = host.waitForTop(VideoActivity.class, 10000);
		final ListView list = (ListView) videos.findViewById(R.id.bendi_video_list);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getCount() > 0;
			}
		}, 30000));
		// the storage's videos: ours, and the posts tab's cached thumbnail named as its video
		int row = 0;
		// The row is found by path because the list holds other videos too, so the clip's position
		// is not fixed.
		while (!list.getItemAtPosition(row).equals(clip.getPath())) {
			row++;
		}
		list.performItemClick(null, row, row);
		host.idle();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_video_screen)).setChecked(false);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_post_message).performClick();
		uploaded(host, 5);

		// Indexes 3 and 4 are this test's two uploads, after the three the store already held.
		Store.PostFile picture = backend.store().postFiles.get(3);
		Store.PostFile video = backend.store().postFiles.get(4);
		// Joining type, name and sync into one string checks all three in a single assertion.
		assertEquals("photo IMG_0002.jpg 1", picture.type + " " + picture.fileName + " " + picture.sync);
		assertEquals("video meeting.mp4 0", video.type + " " + video.fileName + " " + video.sync);
	}

	private static File file(String path) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		// mkdirs creates any missing folders so the stream can open the file.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[] { 1, 2, 3, 4, 5 });
		out.close();
		return f;
	}

	private void uploaded(Host host, final int files) {
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Both must hold, since the toast alone could be left over from an earlier upload;
				// the store's count shows which upload finished.
				return "上传成功".equals(ShadowToast.getTextOfLatestToast()) && backend.store().postFiles.size() == files;
			}
		}, 30000));
	}
}
