/*
 * Seeds a task and two activities for today and works on them through the month view's day list
 * and detail dialog. Completing the task is checked on the backend, in the dialog and by the
 * disabled delete button. Deleting the middle activity is checked in the list, the store and the
 * day's dots. Moving the last activity to another day of the same month is checked on both days.
 * Each step finds rows by position, so the order set by the start times matters.
 */
package com.belterix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateActActivity;

import backend.Backend;
import backend.Store;

/** In the calendar month view: complete a task, delete an activity, move an activity to another day. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTaskTest {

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
	public void completesDeletesAndMovesInTheMonth() throws Exception {
		Store.CalendarEvent task = Cal.event(backend, "arrange", "写总结", Cal.day(0, 8, 0), 1);
		Cal.event(backend, "active", "听课", Cal.day(0, 10, 0), 1);
		Store.CalendarEvent act = Cal.event(backend, "active", "教研", Cal.day(0, 13, 0), 1);
		final Host host = new Host();
		final MobileCalendarActivity month = (MobileCalendarActivity) Cal.open(host, backend);
		final ListView list = (ListView) month.findViewById(R.id.calendar_main_listview);
		GridView grid = (GridView) month.findViewById(R.id.calendar_main_gridview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Rows 0, 1 and 2 are the task, 听课 and 教研, the positions used below.
				return Cal.rows(list).equals("08:00 09:00 写总结 | 10:00 11:00 听课 | 13:00 14:00 教研");
			}
		}, 30000));

		// 完成任务：服务器记下，详情不再有完成、修改，不能删除
		Cal.detail(host, list, 0, R.id.calendar_go_detail);
		ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_task_complete).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The wait ends on the success toast.
				return "任务已完成".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		assertEquals("1", task.eventStatus);
		// Completing closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View detail = Cal.detail(host, list, 0, R.id.calendar_go_detail);
		// A reopened detail of the completed task hides both complete and update.
		assertEquals(View.GONE, detail.findViewById(R.id.calendar_detail_task_complete).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.calendar_detail_task_update).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();
		Cal.tap(host, list, 0);
		// Selecting the completed task leaves delete disabled.
		assertFalse(month.findViewById(R.id.calendar_bt_delete).isEnabled());

		// 删除活动
		Cal.tap(host, list, 1);
		assertTrue(month.findViewById(R.id.calendar_bt_delete).isEnabled());
		month.findViewById(R.id.calendar_bt_delete).performClick();
		host.idle();
		// Delete asks for confirmation before it acts.
		Cal.confirm(host);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(list).equals("08:00 09:00 写总结 | 13:00 14:00 教研");
			}
		}, 30000));
		// Three seeded events minus one.
		assertEquals(2, backend.store().calendarEvents.size());
		// Today's cell now has two dots, one for each remaining event.
		assertEquals(2, CalendarMonthTest.dots(grid, Cal.day(0, 0, 0)));

		// 活动改到同月的另一天
		Calendar other = Cal.day(0, 13, 0);
		// One day back, or one forward when today is the 1st, so the new date stays in the month
		// shown.
		other.add(Calendar.DATE, other.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
		// After the delete, row 1 is 教研.
		Cal.detail(host, list, 1, R.id.calendar_go_detail);
		ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_act_update).performClick();
		MobileCalendarUpdateActActivity edit = host.waitForTop(MobileCalendarUpdateActActivity.class, 10000);
		edit.findViewById(R.id.calendar_add_act_choose_date).performClick();
		host.idle();
		Calendar end = (Calendar) other.clone();
		// Still one hour long: 13:00 to 14:00 on the new day.
		end.add(Calendar.HOUR_OF_DAY, 1);
		Cal.choose(host, other, end, false);
		edit.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MobileCalendarActivity.class, 30000);
		assertEquals(other.getTimeInMillis(), act.startDate);
		assertEquals("08:00 09:00 写总结", Cal.rows(list));
		// Only the task's dot remains on today.
		assertEquals(1, CalendarMonthTest.dots(grid, Cal.day(0, 0, 0)));
		Cal.tap(host, grid, CalendarMonthTest.cell(grid, other));
		// Tapping the new day's cell shows the moved activity there.
		assertEquals("13:00 14:00 教研", Cal.rows(list));
	}
}
