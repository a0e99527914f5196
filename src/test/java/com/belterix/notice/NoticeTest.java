/*
 * Walks the notice screens as t02 against a fresh stub backend, reading one notice from the sort
 * path and another from the column path. It checks what the server records and what the lists show
 * on the way back. The same ListView objects, sorts and recent, are read again after returning, so
 * their adapters must update in place for the final unread labels to match.
 */
package com.belterix.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.notify.NoticeActivity;
import com.belterix.notify.NoticeListActivity;
import com.belterix.notify.NoticeMainActivty;
import com.belterix.notify.NoticedetailActivity;

import backend.Backend;

/** Notice tile → sorts → recent notices → detail (read on the server) → attachment; columns → column list; unread counts go down on the way back. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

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
	public void readNoticesFromSortsAndColumns() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t02", "t02pwd");
		Screen.openApp(host, tabs, 0);
		final ListView sorts = (ListView) host.waitForTop(NoticeMainActivty.class, 10000).findViewById(R.id.notice_main_listview);
		Screen.waitRows(host, sorts, "学校通知 2条未读", "教研通知 1条未读");

		Screen.tap(host, sorts, 0);
		final ListView recent = (ListView) host.waitForTop(NoticeActivity.class, 10000).findViewById(R.id.noticetwo_main_listview);
		Screen.waitRows(host, recent, "食堂菜单调整 24-10-09", "期中考试安排 24-10-08");
		// Opening row 1 marks the store's first notice as read by t02, which is asserted once the
		// detail has loaded.
		Screen.tap(host, recent, 1);
		final NoticedetailActivity detail = host.waitForTop(NoticedetailActivity.class, 10000);
		final ListView attachs = (ListView) detail.findViewById(R.id.noticedetail_fujiang_list);
		// The attachment is 26 UTF-8 bytes, about 0.025 KB, so its row reads 0.0KB.
		Screen.waitRows(host, attachs, "考场安排.txt 0.0KB");
		// Robolectric's WebView shadow keeps the last loadDataWithBaseURL call, so the page HTML
		// can be searched without rendering it.
		String page = shadowOf((WebView) detail.findViewById(R.id.noticedetail_neirong_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("期中考试安排") && page.contains("张伟") && page.contains("按考场安排监考"));
		assertTrue(backend.store().notices.get(0).readers.contains("t02"));

		Screen.tap(host, attachs, 0);
		// The attachment lands under external storage in a folder for the account, then under
		// OneMailMessage/a1.
		final File file = new File(Environment.getExternalStorageDirectory(), "belterix/t02@localhost/OneMailMessage/a1/考场安排.txt");
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return file.exists();
			}
		}, 30000));
		assertEquals("第一考场 张伟 李娜", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		host.waitForTop(NoticedetailActivity.class, 10000);
		Screen.click(host, R.id.headview_back_lin);

		// The classify label switches the same recent list from notices to columns.
		Screen.click(host, R.id.noticetwo_main_classify_tv);
		Screen.waitRows(host, recent, "行政公告", "后勤安排 1条未读");
		Screen.tap(host, recent, 1);
		final ListView column = (ListView) host.waitForTop(NoticeListActivity.class, 10000).findViewById(R.id.notice_list_listview);
		Screen.waitRows(host, column, "食堂菜单调整 24-10-09");
		Screen.tap(host, column, 0);
		host.waitForTop(NoticedetailActivity.class, 10000);
		// Two backs are needed: detail to column list, then column list to the recent screen.
		Screen.click(host, R.id.headview_back_lin);
		Screen.click(host, R.id.headview_back_lin);
		host.waitForTop(NoticeActivity.class, 10000);
		// Screen.text skips views that are not visible, so a column with nothing unread reads as
		// its name alone.
		assertEquals(Arrays.asList("行政公告", "后勤安排"), Screen.rows(recent));
		Screen.click(host, R.id.headview_back_lin);
		host.waitForTop(NoticeMainActivty.class, 10000);
		// Both notices of the first sort have now been read, one by each path, so its unread label
		// is gone while the second sort's label is unchanged.
		assertEquals(Arrays.asList("学校通知", "教研通知 1条未读"), Screen.rows(sorts));
		assertTrue(backend.store().notices.get(1).readers.contains("t02"));
	}
}
