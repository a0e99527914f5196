/*
 * Seeds eleven events over ten days, opens the list view through the month view's menu, and checks
 * that the tile then reopens the list. It then loads the second page and pulls down to refresh.
 * After that it deletes, completes and edits through the expandable date groups, and finally
 * switches back to the month view through the list's own menu. Each step waits on what the adapter
 * draws and, where data changes, checks the backend's store. group() renders one date group as
 * text so the steps can compare it.
 */
package com.belterix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateActActivity;
import com.belterix.mobilecalendar.activity.MoblieCalendarListActivity;
import com.belterix.util.CommonUtils;

import backend.Backend;
import backend.Store;

/** The list view (chosen in the month view's menu, then opened by the tile) pages the events by date and pulls to refresh; delete, complete and edit there; its menu switches to the month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarListTest {

	private Backend backend;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void listPagesDeletesCompletesEditsAndSwitches() throws Exception {
		// 11 条：10 天各一条，第 10 天再一条，落在第二页
		for (int i = 0; i < 10; i++) {
			// Days -5 to 4 around today, one hour each at 09:00. i = 5 is today and the only task,
			// so group 5 is today.
			Cal.event(backend, i == 5 ? "arrange" : "active", "日程" + i, Cal.day(i - 5, 9, 0), 1);
		}
		// A second event on day 4 at 15:00; the first page is full, so it arrives with the second
		// page and joins group 9.
		Cal.event(backend, "active", "日程10", Cal.day(4, 15, 0), 1);
		final Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(60000));
		// 月视图菜单切到列表视图，应用页再打开仍是列表
		Cal.tile(host).findViewById(R.id.calendar_bt_choosemenu).performClick();
		// Menu row 2 is the list view. Going back afterwards lets the tile show which view was
		// saved.
		Cal.tap(host, Cal.menu(), 2);
		host.waitForTop(MoblieCalendarListActivity.class, 10000);
		host.back();
		final MoblieCalendarListActivity list = (MoblieCalendarListActivity) Cal.tile(host);
		final ExpandableListView groups = (ExpandableListView) list.findViewById(R.id.calendar_schedulelist_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return groups.getExpandableListAdapter().getGroupCount() == 10;
			}
		}, 30000));
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(Cal.day(0, 0, 0).getTime());
		// "周." accepts any weekday before today's date, and the header is followed by the one
		// event's start and end.
		assertTrue(group(groups, 5), group(groups, 5).matches("周. " + today + " \\| 09:00 10:00 日程5"));

		// 点击加载更多：第二页的一条归入同一天
		((android.view.View) list.findViewById(R.id.pull_to_refresh_text).getParent()).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return group(groups, 9).endsWith("09:00 10:00 日程9 | 15:00 16:00 日程10");
			}
		}, 30000));

		// 下拉刷新：服务器上新加的一条出现
		Cal.event(backend, "active", "日程11", Cal.day(5, 9, 0), 1);
		// Down at y 100, two moves reaching 400, then up: a 300-pixel drag down on the list, which
		// triggers the refresh.
		float[] ys = { 100, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Down time and event time are 0 for every event, and x stays at 100.
			groups.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return groups.getExpandableListAdapter().getGroupCount() == 11;
			}
		}, 30000));
		// 日程11 falls on day 5, a date not yet in the list, so it adds group 10.
		assertTrue(group(groups, 10), group(groups, 10).endsWith(" | 09:00 10:00 日程11"));

		// 选中前一天的活动删除（滚到那天，分组随之展开）
		groups.expandGroup(4);
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 0)), 0);
		list.findViewById(R.id.calendar_bt_delete).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// No " | " left means the group header has no event rows under it.
				return group(groups, 4).indexOf('|') < 0;
			}
		}, 30000));
		// Eleven seeded events plus 日程11 make twelve; one delete leaves eleven.
		assertEquals(11, backend.store().calendarEvents.size());
		for (Store.CalendarEvent e : backend.store().calendarEvents) {
			assertTrue(!e.title.equals("日程4"));
		}

		// 完成今天的任务
		ExpandableListAdapter a = groups.getExpandableListAdapter();
		// getChildView builds a view for today's task, and clicking its detail button opens the
		// dialog.
		a.getChildView(5, 0, true, null, groups).findViewById(R.id.calendar_go_detail).performClick();
		host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_task_complete).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Index 4 held 日程4 before the delete, so afterwards index 4 is 日程5, today's task.
				// Status "1" marks it complete.
				return "1".equals(backend.store().calendarEvents.get(4).eventStatus);
			}
		}, 30000));

		// 修改明天的活动
		a.getChildView(6, 0, true, null, groups).findViewById(R.id.calendar_go_detail).performClick();
		host.idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_act_update).performClick();
		MobileCalendarUpdateActActivity edit = host.waitForTop(MobileCalendarUpdateActActivity.class, 10000);
		Cal.type(edit, R.id.addActContent, "日程6（改）");
		edit.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MoblieCalendarListActivity.class, 30000);
		// Likewise, index 5 is now 日程6, tomorrow's activity in group 6.
		assertEquals("日程6（改）", backend.store().calendarEvents.get(5).title);
		assertTrue(group(groups, 6), group(groups, 6).endsWith(" | 09:00 10:00 日程6（改）"));

		// 菜单切到月视图
		list.findViewById(R.id.calendar_bt_choosemenu).performClick();
		// The list's menu is a popup window, read here instead of through Cal.menu.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.calendar_choosemenu_month).performClick();
		host.waitForTop(MobileCalendarActivity.class, 10000);
		// Choosing the month view saves "month" as the start view.
		assertEquals("month", CommonUtils.getInstance(host.context()).getShareUtils().getString("startactivity", ""));
	}

	/** A date group as drawn: its header and its events, separated by " | ". */
	static String group(ExpandableListView list, int g) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder(Cal.text(a.getGroupView(g, true, null, list)));
		for (int c = 0; c < a.getChildrenCount(g); c++) {
			// Each child is drawn with isLastChild true only for the final one, as the list itself
			// would draw it.
			sb.append(" | ").append(Cal.text(a.getChildView(g, c, c == a.getChildrenCount(g) - 1, null, list)));
		}
		return sb.toString();
	}
}
