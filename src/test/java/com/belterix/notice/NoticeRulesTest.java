/*
 * Checks the notice comment rules by driving the app as account t02 against a fresh local stub
 * backend. It judges both the toasts the app shows and the records in the backend's store. The
 * walk runs from the apps tile through the sort list and the recent notices into a detail, then
 * into the comment list opened from that detail's header. Posts and likes go through two helpers
 * that reset the toast record first, so each returns only the toast its own click raised, or null.
 */
package com.belterix.notice;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.notify.NoticeActivity;
import com.belterix.notify.NoticeMainActivty;
import com.belterix.notify.NoticeMessageActivity;
import com.belterix.notify.NoticedetailActivity;

import backend.Backend;
import backend.Store;

/**
 * Notice comment rules: a receiver's detail header shows the comment count and opens the comments directly;
 * an empty or over-long comment is refused; one's own comment and a second like of another are
 * refused; the count shown on return includes what was posted.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeRulesTest {

	private Backend backend;

	/**
	 * A new backend per test, on a free port, reloads the data file, so the comment counts
	 * asserted below never carry over from another test.
	 */
	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void commentRules() throws Exception {
		final Host host = new Host();
		Screen.openApp(host, host.login(backend.port(), "t02", "t02pwd"), 0);
		ListView sorts = (ListView) host.waitForTop(NoticeMainActivty.class, 10000).findViewById(R.id.notice_main_listview);
		Screen.waitRows(host, sorts, "学校通知 2条未读", "教研通知 1条未读");
		Screen.tap(host, sorts, 0);
		ListView recent = (ListView) host.waitForTop(NoticeActivity.class, 10000).findViewById(R.id.noticetwo_main_listview);
		Screen.waitRows(host, recent, "食堂菜单调整 24-10-09", "期中考试安排 24-10-08");
		// Row 1 is the notice the store holds first, the same one read below through
		// notices.get(0).
		Screen.tap(host, recent, 1);
		final NoticedetailActivity detail = host.waitForTop(NoticedetailActivity.class, 10000);
		// The count arrives asynchronously. The wait's result is not asserted, so the assertEquals
		// after it is what fails, showing the text actually on screen.
		host.waitFor(new Host.Condition() {
			public boolean met() {
				return Screen.text(detail.findViewById(R.id.headview_right_text)).equals("2");
			}
		}, 30000);
		assertEquals("2", Screen.text(detail.findViewById(R.id.headview_right_text)));
		Screen.click(host, R.id.headview_right_lin);

		final ExpandableListView list = (ExpandableListView) host.waitForTop(NoticeMessageActivity.class, 10000).findViewById(R.id.noticemessage_main_listview);
		// like() dereferences getExpandableListAdapter(), so the list must have an adapter before
		// any like is pressed.
		host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.getExpandableListAdapter() != null;
			}
		}, 30000);
		Screen.click(host, R.id.app_title_imgbutton);
		// One character over the 250 that the refusal toast names.
		char[] longText = new char[251];
		Arrays.fill(longText, '长');
		// send() always targets the latest dialog, so the two refused posts must leave this dialog
		// in place for the accepted third one.
		assertEquals("内容不能为空", send(host, ""));
		assertEquals("内容不能超过250个字", send(host, new String(longText)));
		assertEquals(null, send(host, "谢谢"));
		host.run(1000);
		Store.Notice n1 = backend.store().notices.get(0);
		// Three is the two comments the detail header counted plus the one just posted.
		assertEquals(3, n1.comments.size());

		// Group 0 is t02's own new comment (store index 2, per the final assert) and group 1 is
		// store comment 0. Own likes and repeated likes get the same toast.
		assertEquals("不能支持自己发布的信息或重复支持", like(host, list, 0));
		assertEquals(null, like(host, list, 1));
		assertEquals("不能支持自己发布的信息或重复支持", like(host, list, 1));
		assertEquals("[] [t02] 谢谢", n1.comments.get(2).likedBy + " " + n1.comments.get(0).likedBy + " " + n1.comments.get(2).content);

		// The detail checked here is the instance from before, so its header must be refreshed on
		// return to read 3.
		Screen.click(host, R.id.headview_back_lin);
		host.waitForTop(NoticedetailActivity.class, 10000);
		assertEquals("3", Screen.text(detail.findViewById(R.id.headview_right_text)));
	}

	/** Types into the open comment dialog and presses send; returns the toast, if any. */
	private static String send(Host host, String text) {
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.noticemessage_message_chatMessage)).setText(text);
		ShadowToast.reset();
		dialog.findViewById(R.id.noticemessage_message_sure).performClick();
		host.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses the like of a top-level comment; returns the toast, if any. */
	private static String like(Host host, ExpandableListView list, int group) {
		ShadowToast.reset();
		list.getExpandableListAdapter().getGroupView(group, true, null, list).findViewById(R.id.noticemessage_group_zan).performClick();
		host.run(1000);
		return ShadowToast.getTextOfLatestToast();
	}
}
