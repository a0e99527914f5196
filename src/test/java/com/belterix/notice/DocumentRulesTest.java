/*
 * Adds an empty file to t01's document folder, then checks four refusals against the local
 * backend. Picking one's own entry in the colleague tree only shows a toast. Leaving the tree with
 * nobody picked shares nothing. A 41-character remark is rejected by the share dialog. Downloading
 * the empty file ends in the damaged-file message. The store's share count stays at its starting
 * value of two throughout, showing that no refusal stored anything.
 */
package com.belterix.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;
import android.widget.ListView;

import com.belterix.DownLoadActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.mydocument.ShareFriendsActivity;

import backend.Backend;
import backend.Store;

/**
 * Document sharing refusals: one can't pick oneself to share with; "done" with nobody picked shares nothing;
 * a remark over 40 characters is refused; a file the server can't give is reported damaged.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentRulesTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
		Store.DiskFile f = new Store.DiskFile();
		f.id = "d8";
		f.owner = "t01";
		f.folderId = "document";
		f.name = "空文件.txt";
		// Empty content makes the row show 0B, and it is this file's download that must be
		// reported as damaged.
		f.content = "";
		f.time = "2024-09-01 09:00:00";
		backend.store().files.add(f);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void refusals() throws Exception {
		final Host host = new Host();
		Screen.openApp(host, host.login(backend.port(), "t01", "t01pwd"), 8);
		host.waitForTop(MyDocumentActivity.class, 10000);
		Screen.click(host, R.id.rel_mydocument_mynetwork);
		ListView list = (ListView) host.top().findViewById(R.id.lv_mydocument);
		Screen.waitRows(host, list, "教案 2024-09-01 08:00", "教学计划.txt 2024-09-05 10:00 24B", "空文件.txt 2024-09-01 09:00 0B");

		ListView tree = share(host, list);
		// The entry tapped here is the logged-in user's own entry, so its name button answers with
		// a toast instead of picking it.
		Screen.tapIn(host, tree, "张伟", R.id.ib_mailrost_name);
		assertEquals("不能转发给自己", ShadowToast.getTextOfLatestToast());
		Screen.click(host, R.id.headview_back_lin);
		host.waitForTop(MyDocumentActivity.class, 10000);

		tree = share(host, list);
		Screen.tapIn(host, tree, "李娜", R.id.ib_mailrost_name);
		Screen.click(host, R.id.headview_back_lin);
		// 41 characters is one over the 40-character limit that the toast names.
		char[] remark = new char[41];
		Arrays.fill(remark, '备');
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mydocument_share_remark)).setText(new String(remark));
		Screen.dialog(host, R.id.mydocument_share_send);
		assertEquals("内容不能超过40个字", ShadowToast.getTextOfLatestToast());
		// The store starts with two shares, so two still being there means the rejected send
		// stored nothing.
		assertEquals(2, backend.store().shares.size());
		Screen.dialog(host, R.id.mydocument_share_close);
		host.back();

		host.waitForTop(MyDocumentActivity.class, 10000);
		// Tapping the row's info area opens the download confirmation, and OK starts the download
		// screen.
		Screen.tapIn(host, list, "空文件.txt", R.id.linear_mydocument_item_newtwork_info);
		Screen.dialog(host, R.id.dialog_button_ok);
		host.waitForTop(DownLoadActivity.class, 10000);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "网络资源已经损坏，无法下载".equals(Screen.text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)));
			}
		}, 30000));
		Screen.dialog(host, R.id.dialog_button_ok);
		host.waitForTop(MyDocumentActivity.class, 10000);
		assertEquals(2, backend.store().shares.size());
	}

	/** From the file's menu to the colleague tree opened at the 语文组. */
	private static ListView share(Host host, ListView list) {
		// Tapping the right part of the row opens the file menu, and the menu item opens the
		// colleague tree.
		Screen.tapIn(host, list, "教学计划.txt", R.id.rel_mydocument_item_network_right);
		Screen.popup(host, R.id.receive_pop_save_lin);
		ListView tree = (ListView) host.waitForTop(ShareFriendsActivity.class, 10000).findViewById(R.id.lv_act_mail_tree);
		// Expands the top node and then the group under it, leaving the group's members listed for
		// the caller to tap.
		Screen.tapIn(host, tree, "北辰实验中学", R.id.lin_mailrost_name);
		Screen.tapIn(host, tree, "语文组", R.id.lin_mailrost_name);
		return tree;
	}
}
