/*
 * Walks the posts tile end to end against a local backend. It waits for the video list to hold one
 * entry and for a picture's thumbnail to be written under external storage, then publishes that
 * picture through its confirm dialog. It then uploads a fake camera photo and leaves with two back
 * presses. The checks read the store's postFiles list by fixed index, so they depend on how the
 * backend seeds it. Native graphics mode gives the returned blue bitmap real pixel data.
 */
package com.belterix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.postmessage.CameraActivity;
import com.belterix.postmessage.PostMessageActivity;

import backend.Backend;
import backend.Store;

/** The posts tile: the data center's videos and pictures with thumbnails, publish a picture, upload a new photo from the camera, leave with the back key. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostsTest {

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
	public void listsPublishAndUpload() throws Exception {
		final Host host = new Host();
		Apps.open(host, host.login(backend.port(), "t01", "t01pwd"), 9);
		// The posts screen opens on tab 0, which lists the videos.
		PostMessageActivity posts = host.waitForTop(PostMessageActivity.class, 10000);
		final TabHost tabs = (TabHost) posts.findViewById(android.R.id.tabhost);
		final AbsListView videos = (AbsListView) tabs.getCurrentView().findViewById(R.id.lv_video);
		// A count of one means the list has loaded. Reading row 0 before then would find an empty
		// adapter.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return videos.getCount() == 1;
			}
		}, 30000));
		// The row view is built directly from the adapter, with no convert view, just to read its
		// title text.
		assertEquals("校歌.mp4", ((TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.tv_post_video)).getText().toString());

		tabs.setCurrentTab(1);
		host.idle();
		final AbsListView pictures = (AbsListView) tabs.getCurrentView().findViewById(R.id.gv_pic);
		// The thumbnail file reaching a non-zero length is taken as the sign that the grid is
		// ready to be clicked.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return new File(Environment.getExternalStorageDirectory(), "AppControl/post/photo/升旗仪式.png").length() > 0;
			}
		}, 30000));
		// Clicking the first picture opens the publish confirmation, and the OK button sends the
		// publish request.
		pictures.performItemClick(null, 0, 0);
		host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "发布成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// Index 1 is expected to be the picture just published, whose sync value becomes the
		// string "1".
		assertEquals("1", backend.store().postFiles.get(1).sync);

		tabs.setCurrentTab(2);
		host.idle();
		Activity local = (Activity) tabs.getCurrentView().findViewById(R.id.bendi_btn_camera).getContext();
		local.findViewById(R.id.bendi_btn_camera).performClick();
		host.idle();
		Intent camera = host.outsideIntents().get(host.outsideIntents().size() - 1);
		// Confirms that the camera button asked for an image capture before the test answers that
		// intent.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 40×30 bitmap filled with blue is handed back under the data extra, the way a capture
		// result carries its thumbnail.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		shadowOf(local).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		host.idle();
		CameraActivity upload = host.waitForTop(CameraActivity.class, 10000);
		((CheckBox) upload.findViewById(R.id.bendi_camera_cb)).setChecked(false);
		upload.findViewById(R.id.btn_upload).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// Index 3 is expected to be the uploaded photo. Unlike the published picture, it is stored
		// with sync "0".
		Store.PostFile sent = backend.store().postFiles.get(3);
		assertEquals("photo", sent.type);
		assertEquals("0", sent.sync);
		// the camera's picture, as a JPEG file
		assertTrue(sent.fileName.endsWith(".jpg") && sent.content.startsWith("/9j/"));

		// back from the upload, then the back key on the posts screen returns to the tabs
		host.back();
		// Waiting for each screen between the back presses makes the second press reach the posts
		// screen rather than the closing upload screen.
		host.waitForTop(PostMessageActivity.class, 10000);
		host.back();
		host.waitForTop(CommonTabActivity.class, 10000);
	}
}
