/*
 * Checks that a photo picked from the gallery is attached exactly once and sent. The test writes a
 * small JPEG file under the DCIM folder of external storage and registers it with the media store
 * before the app starts. It then logs in as t01, fills in a receiver and a subject, and picks the
 * first gallery item. Next it reopens the gallery and completes with nothing picked. The
 * attachment count must stay 1, and the server's sent box must hold the mail with that single
 * file.
 */
package com.belterix.mail;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.AlbumActivity;
import com.belterix.mail_2.MailMainActivity;
import com.belterix.mail_2.SendMailsActivity;

import backend.Backend;

/** A mail's photo from the gallery: a picked photo goes out with the mail; opening the gallery again and picking nothing adds nothing. */
@RunWith(RobolectricTestRunner.class)
public class MailAlbumTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		// Port 0 is passed, and the port actually in use is read back through backend.port() when
		// the app logs in.
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void photoFromGallery() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0001.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		// Five arbitrary bytes are enough, because only the file's name is checked at the end.
		out.write(new byte[] { 1, 2, 3, 4, 5 });
		out.close();
		final Host host = new Host();
		// the device's media store knows the photo
		MediaStore.scanFile(host.context().getContentResolver(), photo);
		MailMainActivity home = Mails.openHome(host, host.login(backend.port(), "t01", "t01pwd"));
		home.findViewById(R.id.headview_right_text).performClick();
		SendMailsActivity compose = host.waitForTop(SendMailsActivity.class, 10000);
		((EditText) compose.findViewById(R.id.sendMail_tv_man)).append("t02@school.cn,");
		((EditText) compose.findViewById(R.id.sendMail_ed_title)).setText("照片");
		compose.findViewById(R.id.sendMail_iv_photo).performClick();
		AlbumActivity album = host.waitForTop(AlbumActivity.class, 10000);
		GridView grid = (GridView) album.findViewById(R.id.album_gridview);
		// Builds the first grid cell through the adapter and clicks its image, which selects the
		// first photo in the album.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imagechoose_item_image).performClick();
		album.findViewById(R.id.album_bt_complete).performClick();
		host.waitForTop(SendMailsActivity.class, 10000);
		// Reopening the gallery and completing without a pick must neither add nor drop the photo
		// chosen before; the count of 1 below checks this.
		compose.findViewById(R.id.sendMail_iv_photo).performClick();
		host.waitForTop(AlbumActivity.class, 10000).findViewById(R.id.album_bt_complete).performClick();
		host.waitForTop(SendMailsActivity.class, 10000);
		assertEquals("1", ((TextView) compose.findViewById(R.id.sendMail_tv_add_attachment)).getText().toString());
		compose.findViewById(R.id.headview_right_text).performClick();
		// Sending returns to the mail home screen; the longer wait allows for the upload.
		host.waitForTop(MailMainActivity.class, 60000);
		// Index 0 is taken to be the mail just sent.
		backend.Store.Mail sent = Mails.mails(backend, "t01", "sendbox").get(0);
		assertEquals("照片", sent.subject);
		assertEquals(1, sent.attachments.size());
		assertEquals("IMG_0001.jpg", sent.attachments.get(0).fileName);
	}
}
