/*
 * Switches from the month view to the week view through the menu, checks that the choice is saved,
 * and pages one week forward and back with one event in each week. It then touches another day's
 * column, adds a whole-day high-priority task, and checks it on the backend and in that column.
 * Leaving and reopening the tile must show the week view again, whose menu then opens the list
 * view. column() and touch() are shared with CalendarEditTest.
 */
package com.belterix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarAddTaskActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarWeekActivity;
import com.belterix.mobilecalendar.activity.MoblieCalendarListActivity;
import com.belterix.util.CommonUtils;

import backend.Backend;
import backend.Store;

/** The month view's menu switches to the week view, which the tile then opens; next / previous week; a new task on a touched day; the week view's menu switches to the list. */
@RunWith(RobolectricTestRunner.class)
public class CalendarWeekTest {

	/**
	 * Monday to Sunday, the order that column() indexes into.
	 */
	static final int[] COLUMNS = { R.id.calendar_week_schedule_monday_lv, R.id.calendar_week_schedule_tueday_lv,
			R.id.calendar_week_schedule_wenday_lv, R.id.calendar_week_schedule_thuday_lv, R.id.calendar_week_schedule_friday_lv,
			R.id.calendar_week_schedule_satday_lv, R.id.calendar_week_schedule_sunday_lv };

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
	public void weekIsSavedNavigatesAndAddsATask() throws Exception {
		Cal.event(backend, "active", "周会", Cal.day(0, 15, 0), 1);
		// The same weekday next week, so it shows in today's column after one step forward.
		Cal.event(backend, "arrange", "交教案", Cal.day(7, 9, 0), 1);
		final Host host = new Host();
		MobileCalendarActivity month = (MobileCalendarActivity) Cal.open(host, backend);
		month.findViewById(R.id.calendar_bt_choosemenu).performClick();
		ListView menu = Cal.menu();
		// The menu rows are month, week, list and today; row 1 picks the week view.
		assertEquals("月视图 | 周视图 | 列表视图 | 今天", Cal.rows(menu));
		Cal.tap(host, menu, 1);
		final MobileCalendarWeekActivity week = host.waitForTop(MobileCalendarWeekActivity.class, 10000);
		// Choosing the week view saves "week" as the start view.
		assertEquals("week", CommonUtils.getInstance(week).getShareUtils().getString("startactivity", ""));

		final ListView today = column(week, Cal.day(0, 0, 0));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(today).equals("15:00 周会");
			}
		}, 30000));
		week.findViewById(R.id.calendar_bt_next).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// After next, today's column shows the same weekday one week later.
				return Cal.rows(today).equals("09:00 交教案");
			}
		}, 30000));
		Calendar monday = Cal.day(7, 0, 0);
		// Monday as the first day keeps the set inside the Monday-to-Sunday week of day 7.
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// The Monday header shows month, day and 周一.
		assertEquals((monday.get(Calendar.MONTH) + 1) + "月" + monday.get(Calendar.DAY_OF_MONTH) + "日 周一",
				((TextView) week.findViewById(R.id.calendar_week_schedule_monday_title)).getText().toString());
		week.findViewById(R.id.calendar_bt_pre).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(today).equals("15:00 周会");
			}
		}, 30000));

		// 点一下另一天（今天是周一时取周二），新建全天任务
		Calendar day = Cal.day(0, 0, 0);
		day.setFirstDayOfWeek(Calendar.MONDAY);
		// Monday unless today is Monday, then Tuesday, so the touched day is always another day of
		// the current week.
		day.set(Calendar.DAY_OF_WEEK, day.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? Calendar.TUESDAY : Calendar.MONDAY);
		touch(column(week, day));
		week.findViewById(R.id.calendar_bt_addtask).performClick();
		MobileCalendarAddTaskActivity add = host.waitForTop(MobileCalendarAddTaskActivity.class, 10000);
		// The date with no time, as the start field reads after a whole-day choice.
		String date = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日 ";
		// the new task starts at the next full hour of the touched day (after 23:00, the next day)
		Calendar start = (Calendar) day.clone();
		// day is at midnight, so at 14:xx this adds 15 hours and gives 15:00.
		start.add(Calendar.HOUR_OF_DAY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
		assertTrue(((TextView) add.findViewById(R.id.addStartTaskHour)).getText().toString().startsWith(
				start.get(Calendar.YEAR) + "年" + (start.get(Calendar.MONTH) + 1) + "月" + start.get(Calendar.DAY_OF_MONTH) + "日 "));
		Cal.type(add, R.id.addTaskContent, "听课记录");
		add.findViewById(R.id.calendar_add_act_choose_date).performClick();
		host.idle();
		// With true the chooser picks a whole day: the start field drops the time, and the saved
		// event has wholeDay 1.
		Cal.choose(host, day, day, true);
		assertEquals(date, ((TextView) add.findViewById(R.id.addStartTaskHour)).getText().toString());
		((RadioButton) add.findViewById(R.id.addTaskHigh)).performClick();
		add.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MobileCalendarWeekActivity.class, 30000);

		// Index 2, after the two seeded events.
		Store.CalendarEvent e = backend.store().calendarEvents.get(2);
		// wholeDay 1, priority 1 from high, and status 0 because the task is not completed.
		assertEquals("t01 arrange 听课记录 1 1 0", e.owner + " " + e.eventType + " " + e.title + " " + e.wholeDay + " " + e.priority + " " + e.eventStatus);
		assertEquals(day.getTimeInMillis(), e.startDate);
		// A whole-day entry shows 全天 where a time would be.
		assertTrue(Cal.rows(column(week, day)).endsWith("全天 听课记录"));

		// 再从应用页打开，仍是周视图
		host.back();
		assertTrue(Cal.tile(host) instanceof MobileCalendarWeekActivity);
		host.top().findViewById(R.id.calendar_bt_choosemenu).performClick();
		// Row 2 of the week view's menu opens the list view.
		Cal.tap(host, Cal.menu(), 2);
		host.waitForTop(MoblieCalendarListActivity.class, 10000);
	}

	/** The week view's list of that day. */
	static ListView column(MobileCalendarWeekActivity week, Calendar day) {
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Adding 5 and taking mod 7 maps Monday 2 to
		// 0 and Sunday 1 to 6, matching the COLUMNS order.
		return (ListView) week.findViewById(COLUMNS[(day.get(Calendar.DAY_OF_WEEK) + 5) % 7]);
	}

	/** A finger down and up on a view. */
	static void touch(android.view.View v) {
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp and the point (10, 10), making a tap with no movement.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0);
		v.dispatchTouchEvent(up);
	}
}
