/*
 * Takes one received file through the popup on its row, as t01 against a fresh stub backend: save
 * to my disk, view its details, forward it to a colleague, delete it. Each step starts with tapIn
 * on the row's right-hand button, which opens the popup that Screen.popup then clicks. After each
 * step the store is checked for the record the app should have caused.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mydocument.MyDocumentActivity;
import com.belterix.mydocument.ReceiveDocumentDetailActivity;
import com.belterix.mydocument.ShareFriendsActivity;

import backend.Backend;
import backend.Store;

/** A received file: save it to my disk, its detail, forward it to a colleague, delete it. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedFileTest {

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
	public void saveDetailForwardDelete() throws Exception {
		final Host host = new Host();
		// Tile 8 of the apps grid opens the document screen.
		Screen.openApp(host, host.login(backend.port(), "t01", "t01pwd"), 8);
		host.waitForTop(MyDocumentActivity.class, 10000);
		Screen.click(host, R.id.rel_mydocument_myreceviefiles);
		final ListView list = (ListView) host.top().findViewById(R.id.lv_mydocument);
		// A single row, joining name, share time, size and sharer, as Screen.text joins visible
		// texts with spaces.
		Screen.waitRows(host, list, "学生名单.txt 2024-09-08 09:00 18B 李娜");

		Screen.tapIn(host, list, "学生名单.txt", R.id.rel_mydocument_item_network_right);
		Screen.popup(host, R.id.receive_pop_save_lin);
		// Saving goes through a confirmation dialog.
		Screen.dialog(host, R.id.dialog_button_ok);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return "转存成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// Saving sets the received share's shift to 1 and appends a copy, owned by t01 in folder
		// document, at the end of the store's files.
		assertEquals(1, backend.store().shares.get(0).shift);
		Store.DiskFile copy = backend.store().files.get(backend.store().files.size() - 1);
		assertEquals("t01 document 学生名单.txt", copy.owner + " " + copy.folderId + " " + copy.name);
		Screen.tapIn(host, list, "学生名单.txt", R.id.rel_mydocument_item_network_right);
		// The same row's popup now starts with an already-saved entry where the save action was.
		assertEquals("已转存 下载 详情 转发 删除", Screen.text(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));

		Screen.popup(host, R.id.receive_pop_detail_lin);
		final ReceiveDocumentDetailActivity detail = host.waitForTop(ReceiveDocumentDetailActivity.class, 10000);
		// The detail loads asynchronously, and its last text, the share message, shows that
		// loading is complete.
		host.waitFor(new Host.Condition() {
			public boolean met() {
				return Screen.text(detail.findViewById(android.R.id.content)).endsWith("请查收");
			}
		}, 30000);
		assertEquals("返回 文件详情 学生名单.txt 2024-09-08 09:00 18B 分享人： 李娜 接收人： 张伟 王强 留言： 请查收",
				Screen.text(detail.findViewById(android.R.id.content)));
		Screen.click(host, R.id.headview_back_lin);

		host.waitForTop(MyDocumentActivity.class, 10000);
		Screen.tapIn(host, list, "学生名单.txt", R.id.rel_mydocument_item_network_right);
		Screen.popup(host, R.id.receive_pop_transmit_lin);
		ListView tree = (ListView) host.waitForTop(ShareFriendsActivity.class, 10000).findViewById(R.id.lv_act_mail_tree);
		// Walks the contact tree through name rows down to one member, then presses that member's
		// button.
		Screen.tapIn(host, tree, "北辰实验中学", R.id.lin_mailrost_name);
		Screen.tapIn(host, tree, "数学组", R.id.lin_mailrost_name);
		Screen.tapIn(host, tree, "王强", R.id.ib_mailrost_name);
		Screen.click(host, R.id.headview_back_lin);
		// Going back from the picker brings up the send dialog for the chosen receiver.
		Screen.dialog(host, R.id.mydocument_share_send);
		host.waitForTop(MyDocumentActivity.class, 30000);
		Store.Share forward = backend.store().shares.get(backend.store().shares.size() - 1);
		// The forward is a new share of file d3 from t01 to t03.
		assertEquals("d3 t01 t03", forward.fileId + " " + forward.from + " " + forward.to);

		Screen.tapIn(host, list, "学生名单.txt", R.id.rel_mydocument_item_network_right);
		Screen.popup(host, R.id.receive_pop_delete_lin);
		Screen.dialog(host, R.id.dialog_button_ok);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Screen.rows(list).isEmpty();
			}
		}, 30000));
		// After the delete, both the received share and the forward name only t03 as receiver.
		assertEquals(Arrays.asList("t03", "t03"), Arrays.asList(backend.store().shares.get(0).to, backend.store().shares.get(1).to));
	}
}
