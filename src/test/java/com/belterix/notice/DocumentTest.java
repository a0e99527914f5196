/*
 * Logs in as t01 while a second account, t02, is connected as an XMPP peer, then walks the
 * documents tile. It opens the network disk and one folder, checking the rows and the breadcrumb.
 * It downloads a file and reads its bytes back from external storage. It shares the file to a
 * colleague with a remark, checking both the stored share and the chat message the peer receives.
 * Finally it lists the downloaded files. The peer is closed before the backend in @After.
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
import org.robolectric.shadows.ShadowDialog;

import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.host.Peer;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.mydocument.ShareFriendsActivity;

import backend.Backend;
import backend.Store;

/** My documents: the network disk and a folder in it, download a file, share it to a colleague (who is told over XMPP), downloaded files. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	private Backend backend;
	private Peer peer;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		// t02 is the share's recipient, so this peer's received list collects the notification.
		peer = new Peer("t02", "t02pwd");
	}

	@After
	public void stop() {
		peer.close();
		backend.stop();
	}

	@Test
	public void diskFolderDownloadShare() throws Exception {
		final Host host = new Host();
		Screen.openApp(host, host.login(backend.port(), "t01", "t01pwd"), 8);
		host.waitForTop(MyDocumentActivity.class, 10000);
		Screen.click(host, R.id.rel_mydocument_mynetwork);
		final ListView list = (ListView) host.top().findViewById(R.id.lv_mydocument);
		Screen.waitRows(host, list, "教案 2024-09-01 08:00", "教学计划.txt 2024-09-05 10:00 24B");
		Screen.tap(host, list, 0);
		Screen.waitRows(host, list, "第一课.txt 2024-09-06 10:00 12B");
		// The breadcrumb's text joins the disk root and the opened folder, each followed by a
		// separator.
		assertEquals("我的网盘 〉 教案 〉", Screen.text(host.top().findViewById(R.id.linear_hs_mydocument)));

		Screen.tapIn(host, list, "第一课.txt", R.id.linear_mydocument_item_newtwork_info);
		Screen.dialog(host, R.id.dialog_button_ok);
		// The local path is built from the account, the file id d2 and the file name. The test
		// polls for the file because it appears only once the download has been written.
		final File file = new File(Environment.getExternalStorageDirectory(), "belterix/t01@localhost/MyDocument/d2/第一课.txt");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return file.exists();
			}
		}, 30000));
		assertEquals("课文朗读", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		host.waitForTop(MyDocumentActivity.class, 10000);

		Screen.tapIn(host, list, "第一课.txt", R.id.rel_mydocument_item_network_right);
		Screen.popup(host, R.id.receive_pop_save_lin);
		ListView tree = (ListView) host.waitForTop(ShareFriendsActivity.class, 10000).findViewById(R.id.lv_act_mail_tree);
		Screen.tapIn(host, tree, "北辰实验中学", R.id.lin_mailrost_name);
		Screen.tapIn(host, tree, "语文组", R.id.lin_mailrost_name);
		Screen.tapIn(host, tree, "李娜", R.id.ib_mailrost_name);
		Screen.click(host, R.id.headview_back_lin);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mydocument_share_remark)).setText("备课用");
		Screen.dialog(host, R.id.mydocument_share_send);
		// Sending the share closes the tree and returns to the document screen.
		host.waitForTop(MyDocumentActivity.class, 30000);
		// The last entry in the store's share list is the one this send added.
		Store.Share share = backend.store().shares.get(backend.store().shares.size() - 1);
		assertEquals("d2 t01 t02 备课用", share.fileId + " " + share.from + " " + share.to + " " + share.remark);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return !peer.received.isEmpty();
			}
		}, 30000));
		// The message body carries the sender's display name, the file name and a token after #$,
		// which is compared exactly.
		assertEquals("张伟给您分享了文件：第一课.txt#$44ebc2c78f6f4d2f9cfa7dc09624dbd4", peer.received.get(0).getBody());

		Screen.click(host, R.id.headview_back_lin);
		// Leaving the folder view and choosing downloaded files reuses the same list view.
		Screen.click(host, R.id.rel_mydocument_mydownloadfiles);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The downloaded row shows the name without its extension, a date and time of any
				// value (matched only by pattern) and the 12-byte size.
				return Screen.rows(list).size() == 1 && Screen.rows(list).get(0).matches("第一课 [-0-9]+ [:0-9]+ 12B");
			}
		}, 30000));
	}
}
