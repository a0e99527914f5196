/*
 * As t01, the notice's publisher, opens the first notice category, the second recent notice and
 * its detail menu. In the comment list it likes the first top-level comment, replies to it and
 * posts a new top-level comment, checking the store's comment list and the rendered rows after
 * each step. Back on the detail, the menu's comment count must have grown from two to four. The
 * read statistics must show one reader and one non-reader. The helpers render group and child
 * views straight from the expandable list's adapter, so nothing depends on scrolling or layout.
 */
package com.belterix.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.notify.NoticeActivity;
import com.belterix.notify.NoticeMainActivty;
import com.belterix.notify.NoticeMessageActivity;
import com.belterix.notify.NoticeStatisticsActivity;
import com.belterix.notify.NoticedetailActivity;

import backend.Backend;
import backend.Store;

/** The publisher opens his notice's comments: likes one, replies to it, posts one; then its read statistics. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCommentTest {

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
	public void commentsAndReadStatistics() throws Exception {
		final Host host = new Host();
		Screen.openApp(host, host.login(backend.port(), "t01", "t01pwd"), 0);
		ListView sorts = (ListView) host.waitForTop(NoticeMainActivty.class, 10000).findViewById(R.id.notice_main_listview);
		Screen.waitRows(host, sorts, "学校通知", "教研通知");
		Screen.tap(host, sorts, 0);
		ListView recent = (ListView) host.waitForTop(NoticeActivity.class, 10000).findViewById(R.id.noticetwo_main_listview);
		Screen.waitRows(host, recent, "食堂菜单调整 24-10-09", "期中考试安排 24-10-08");
		Screen.tap(host, recent, 1);
		host.waitForTop(NoticedetailActivity.class, 10000);
		// A second of looper time lets the detail screen finish loading before its menu is opened.
		host.run(1000);
		Screen.click(host, R.id.headview_right_lin);
		// The popup's text joins the comment count and the statistics item, so a count of 2 is
		// read from the popup itself.
		assertEquals("留言(2) 阅读统计", Screen.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		Screen.popup(host, R.id.noticedetail_pop_liuyan_lin);

		final ExpandableListView list = (ExpandableListView) host.waitForTop(NoticeMessageActivity.class, 10000).findViewById(R.id.noticemessage_main_listview);
		host.waitFor(new Host.Condition() {
			public boolean met() {
				// The adapter being set marks the comment list as loaded, and only then can its
				// groups be rendered.
				return list.getExpandableListAdapter() != null;
			}
		}, 30000);
		// One top-level comment with one reply. The row reads author, reply label and text,
		// followed by each reply as name: text.
		assertEquals(Arrays.asList("王强 回复 收到 李娜: 我也收到了"), comments(list));
		// The test reads the opened notice as index 0 of the store's notices.
		Store.Notice n1 = backend.store().notices.get(0);
		group(list, 0).findViewById(R.id.noticemessage_group_zan).performClick();
		host.run(1000);
		// A like is stored as the user id in that comment's likedBy list.
		assertEquals(Arrays.asList("t01"), n1.comments.get(0).likedBy);
		group(list, 0).findViewById(R.id.noticemessage_group_reply).performClick();
		host.idle();
		send(host, "好的");
		// The title button opens the comment dialog without a parent, giving a top-level comment.
		Screen.click(host, R.id.app_title_imgbutton);
		send(host, "请按时到场");
		// The reply is stored third, with parentId nc1 taken from the liked comment. The new
		// comment is stored fourth with an empty parentId, which is why the second string starts
		// with a space.
		assertEquals("nc1 好的 t01", n1.comments.get(2).parentId + " " + n1.comments.get(2).content + " " + n1.comments.get(2).user);
		assertEquals(" 请按时到场 t01", n1.comments.get(3).parentId + " " + n1.comments.get(3).content + " " + n1.comments.get(3).user);
		// The new top-level comment is now listed first. The liked comment shows its like count 1
		// before the reply label, and the new reply follows the old one.
		assertEquals(Arrays.asList("张伟 回复 请按时到场", "王强 1 回复 收到 李娜: 我也收到了 张伟: 好的"), comments(list));

		Screen.click(host, R.id.headview_back_lin);
		host.waitForTop(NoticedetailActivity.class, 10000);
		Screen.click(host, R.id.headview_right_lin);
		// Four comments in all: the two there before, the reply and the new top-level comment.
		assertEquals("留言(4) 阅读统计", Screen.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()));
		Screen.popup(host, R.id.noticedetail_pop_tongji_lin);
		final NoticeStatisticsActivity stats = host.waitForTop(NoticeStatisticsActivity.class, 10000);
		ListView groups = (ListView) stats.findViewById(R.id.noticestatistics_lv);
		Screen.waitRows(host, groups, "语文组 李娜", "数学组 王强");
		// The read and unread counts, one each, match the two rows listed above.
		assertEquals("1 1", Screen.text(stats.findViewById(R.id.noticestatistics_readednum_tv)) + " "
				+ Screen.text(stats.findViewById(R.id.noticestatistics_unreadednum_tv)));
	}

	private static View group(ExpandableListView list, int position) {
		// Builds a fresh group row on each call with a null convert view, so clicks go to a view
		// the adapter has just wired up.
		return list.getExpandableListAdapter().getGroupView(position, true, null, list);
	}

	/** Each top-level comment with its replies, as the list shows them (time left out). */
	private static java.util.List<String> comments(ExpandableListView list) {
		java.util.List<String> rows = new java.util.ArrayList<String>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			View row = group(list, g);
			// Cuts the time text, with its leading space, out of the row so the comparison does
			// not depend on when the comments were made.
			String text = Screen.text(row).replace(" " + ((TextView) row.findViewById(R.id.noticemessage_group_time)).getText(), "");
			for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
				// Each child row is appended after a space, in the adapter's order.
				text += " " + Screen.text(list.getExpandableListAdapter().getChildView(g, c, false, null, list));
			}
			rows.add(text);
		}
		return rows;
	}

	/** Types into the comment dialog and sends it. */
	private static void send(Host host, String text) {
		// The latest dialog is the comment dialog just opened by the reply or title button.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.noticemessage_message_chatMessage)).setText(text);
		dialog.findViewById(R.id.noticemessage_message_sure).performClick();
		// A second of looper time lets the send finish before the caller reads the store or the
		// list.
		host.run(1000);
	}
}
