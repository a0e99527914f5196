/*
 * Runs two refusal cases of the posts tile against a local backend, which is started fresh for
 * each test with port argument 0 and is read back through port(). Photo entries are first removed
 * from the store, so the pictures tab must load an empty grid. The user is then deleted from the
 * store between taking a camera picture and pressing upload. The upload must therefore end in the
 * failure toast and leave the store's post list unchanged.
 */
package com.belterix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.TabHost;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.postmessage.CameraActivity;
import com.belterix.postmessage.PostMessageActivity;

import backend.Backend;
import backend.Store;

/** Posts: a data center with no pictures shows an empty grid; an upload the data center refuses is reported as failed. */
@RunWith(RobolectricTestRunner.class)
public class PostRulesTest {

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
	public void noPicturesAndRefusedUpload() throws Exception {
		// Walks the list backwards so that a removal doesn't shift the indices still to be
		// checked. The final assertion expects exactly what this loop leaves behind.
		for (int i = backend.store().postFiles.size() - 1; i >= 0; i--) {
			if ("photo".equals(backend.store().postFiles.get(i).type)) {
				backend.store().postFiles.remove(i);
			}
		}
		final Host host = new Host();
		Apps.open(host, host.login(backend.port(), "t01", "t01pwd"), 9);
		TabHost tabs = (TabHost) host.waitForTop(PostMessageActivity.class, 10000).findViewById(android.R.id.tabhost);
		// Tab 1 holds the picture grid and tab 2 holds the local camera button.
		tabs.setCurrentTab(1);
		final AbsListView pictures = (AbsListView) tabs.getCurrentView().findViewById(R.id.gv_pic);
		// A set adapter shows that the grid's load finished. Only after that is a count of zero a
		// real result and not just a list that hasn't loaded yet.
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return pictures.getAdapter() != null;
			}
		}, 30000));
		assertEquals(0, pictures.getCount());

		tabs.setCurrentTab(2);
		host.idle();
		// The button's context is the activity hosting that tab's content, and that activity is
		// the one that receives the camera result.
		Activity local = (Activity) tabs.getCurrentView().findViewById(R.id.bendi_btn_camera).getContext();
		local.findViewById(R.id.bendi_btn_camera).performClick();
		host.idle();
		// No camera runs. The last intent the host recorded as leaving the app is answered
		// directly, with an 8×8 bitmap under the data extra.
		Intent camera = host.outsideIntents().get(host.outsideIntents().size() - 1);
		shadowOf(local).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		host.idle();
		// the school has since removed the account: the data center answers sessionTimeout
		Store.User me = backend.store().user("t01");
		backend.store().users.remove(me);
		// The user must be removed before this click, so that the upload request is the one the
		// data center refuses.
		host.waitForTop(CameraActivity.class, 10000).findViewById(R.id.btn_upload).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "上传失败，请检查网络".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// One entry remains, so the refused upload added nothing to the store.
		assertEquals(1, backend.store().postFiles.size());
	}
}
