/*
 * Seeds a task and an activity for today on the backend, logs in with the week view saved as the
 * start view, then edits both through the detail dialogs of the week columns. After each save it
 * checks the record on the backend and the rows drawn in the week columns, so a change must reach
 * the server and come back into the view. Cal and Host drive the screens, and
 * CalendarWeekTest.column maps a day to its column.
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

import android.widget.ListView;
import android.widget.RadioButton;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateActActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateTaskActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarWeekActivity;
import com.belterix.util.CommonUtils;

import backend.Backend;
import backend.Store;

/** In the week view (the saved choice) an activity moved to another day and a task's priority changed reach the server and the columns. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTest {

	private Backend backend;

	@Before
	public void servers() throws Exception {
		// A fresh backend for each test, shut down by stop() afterwards, so seeded records never
		// carry over to another test.
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void editsActivityAndTaskInTheWeek() throws Exception {
		Store.CalendarEvent task = Cal.event(backend, "arrange", "批改试卷", Cal.day(0, 9, 0), 1);
		// Priority -1 is what the detail shows as 低 and what checks the low radio button in the
		// edit form; both are asserted below before the change to high.
		task.priority = -1;
		Store.CalendarEvent act = Cal.event(backend, "active", "教研会", Cal.day(0, 14, 0), 1);
		// Privacy 2 and calendar c2 show in the detail as 部门可见 and 教研日历. The edit never touches
		// them, and the checks after saving prove they survive it.
		act.privacy = 2;
		act.calendarNameId = "c2";
		final Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		// Saving the start view before waiting for the connection makes the calendar tile open the
		// week view, which is why Cal.tile can be cast to it.
		CommonUtils.getInstance(host.context()).getShareUtils().saveString("startactivity", "week");
		assertTrue(host.waitForXmpp(60000));
		final MobileCalendarWeekActivity week = (MobileCalendarWeekActivity) Cal.tile(host);
		final ListView today = CalendarWeekTest.column(week, Cal.day(0, 0, 0));
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Row 0 is the task and row 1 the activity, the positions the detail calls below
				// rely on.
				return Cal.rows(today).equals("09:00 批改试卷 | 14:00 教研会");
			}
		}, 30000));

		// 活动改到本周另一天 16:00-17:30
		String detail = Cal.text(Cal.detail(host, today, 1, R.id.calendar_week_go_detail));
		// The detail of row 1 names the activity, its owner, its visibility and its calendar.
		assertTrue(detail, detail.contains("教研会") && detail.contains("张伟") && detail.contains("部门可见") && detail.contains("教研日历"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_act_update).performClick();
		MobileCalendarUpdateActActivity editAct = host.waitForTop(MobileCalendarUpdateActActivity.class, 10000);
		Cal.type(editAct, R.id.addActContent, "教研会（改）");
		editAct.findViewById(R.id.calendar_add_act_choose_date).performClick();
		host.idle();
		Calendar other = Cal.day(0, 16, 0);
		// Monday as the first day keeps the set inside the Monday-to-Sunday week that holds today.
		// With a Sunday-first week, setting Monday on a Sunday would land after the week shown.
		other.setFirstDayOfWeek(Calendar.MONDAY);
		// Monday unless today is Monday, then Tuesday, so the target is always another day of the
		// shown week.
		other.set(Calendar.DAY_OF_WEEK, other.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? Calendar.TUESDAY : Calendar.MONDAY);
		Calendar end = (Calendar) other.clone();
		// The activity ends 90 minutes later: 16:00 to 17:30.
		end.add(Calendar.MINUTE, 90);
		Cal.choose(host, other, end, false);
		editAct.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MobileCalendarWeekActivity.class, 30000);
		// The record returned by Cal.event is expected to carry the edit, with the new title and
		// unchanged privacy and calendar.
		assertEquals("教研会（改） 2 c2", act.title + " " + act.privacy + " " + act.calendarNameId);
		assertEquals(other.getTimeInMillis() + " " + end.getTimeInMillis(), act.startDate + " " + act.endDate);
		// Today's column keeps only the task once the activity has moved away.
		assertEquals("09:00 批改试卷", Cal.rows(today));
		assertEquals("16:00 教研会（改）", Cal.rows(CalendarWeekTest.column(week, other)));
		detail = Cal.text(Cal.detail(host, CalendarWeekTest.column(week, other), 0, R.id.calendar_week_go_detail));
		assertTrue(detail, detail.contains("张伟") && detail.contains("部门可见") && detail.contains("教研日历"));

		// 任务改为高优先级
		detail = Cal.text(Cal.detail(host, today, 0, R.id.calendar_week_go_detail));
		// The task detail shows the old title and 低 for priority -1.
		assertTrue(detail, detail.contains("批改试卷") && detail.contains("低"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_task_update).performClick();
		MobileCalendarUpdateTaskActivity editTask = host.waitForTop(MobileCalendarUpdateTaskActivity.class, 10000);
		assertTrue(((RadioButton) editTask.findViewById(R.id.addTaskLow)).isChecked());
		Cal.type(editTask, R.id.addTaskContent, "批改试卷（二）");
		((RadioButton) editTask.findViewById(R.id.addTaskHigh)).performClick();
		editTask.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MobileCalendarWeekActivity.class, 30000);
		// High saves as priority 1. The status stays 0, not the "1" that a completed task gets in
		// CalendarTaskTest.
		assertEquals("批改试卷（二） 1 0", task.title + " " + task.priority + " " + task.eventStatus);
		assertEquals("09:00 批改试卷（二）", Cal.rows(today));
		detail = Cal.text(Cal.detail(host, today, 0, R.id.calendar_week_go_detail));
		assertTrue(detail, detail.contains("高") && detail.contains("张伟"));
	}
}
