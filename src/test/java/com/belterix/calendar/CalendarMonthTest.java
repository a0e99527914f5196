/*
 * Opens the calendar tile to the month view with a task today and an activity on the 10th of next
 * month. It checks the title, the dots and the day list, and moves one month forward and back. It
 * then adds an activity to today through the add form: an empty save must warn, then content, a
 * time range, a visibility and a calendar are set and saved. The result is checked on the backend,
 * in the month's list and in the dots. cell() and dots() read the grid's adapter and are shared
 * with the other tests in the package.
 */
package com.belterix.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarAddActActivity;

import backend.Backend;
import backend.Store;

/** The calendar tile opens the month view; next / previous month; 完成 with no content asks for it; a new activity with the date chooser lands on the server and in the month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthTest {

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
	public void monthShowsNavigatesAndAddsAnActivity() throws Exception {
		Cal.event(backend, "arrange", "批改作业", Cal.day(0, 8, 0), 1);
		Calendar tenth = Cal.day(0, 14, 0);
		// Adding the month before setting the 10th lets Calendar clamp the day first: 31 January
		// becomes 28 or 29 February, then the 10th. The month stays the next one.
		tenth.add(Calendar.MONTH, 1);
		tenth.set(Calendar.DAY_OF_MONTH, 10);
		// Two hours long, so the day list shows 14:00 16:00.
		Cal.event(backend, "active", "家长会", tenth, 2);
		final Host host = new Host();
		final MobileCalendarActivity month = (MobileCalendarActivity) Cal.open(host, backend);
		final ListView list = (ListView) month.findViewById(R.id.calendar_main_listview);
		final GridView grid = (GridView) month.findViewById(R.id.calendar_main_gridview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(list).equals("08:00 09:00 批改作业");
			}
		}, 30000));
		Calendar now = Calendar.getInstance();
		TextView title = (TextView) month.findViewById(R.id.calendar_main_title);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
		// One dot for today's single task.
		assertEquals(1, dots(grid, now));

		month.findViewById(R.id.calendar_bt_next).performClick();
		host.waitFor(new Host.Condition() {
			public boolean met() {
				// 0 is View.VISIBLE, so the wait ends once the refresh spinner is hidden.
				return month.findViewById(R.id.calendar_pb_reflash).getVisibility() != 0;
			}
		}, 30000);
		assertEquals(tenth.get(Calendar.YEAR) + "年" + (tenth.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
		// Tapping the 10th's cell loads that day into the list.
		Cal.tap(host, grid, cell(grid, tenth));
		assertEquals("14:00 16:00 家长会", Cal.rows(list));
		month.findViewById(R.id.calendar_bt_pre).performClick();
		host.run(1000);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", title.getText().toString());

		// 今天的活动：10:00-11:30，部门可见，教研日历
		Cal.tap(host, grid, cell(grid, now));
		month.findViewById(R.id.calendar_bt_addact).performClick();
		MobileCalendarAddActActivity add = host.waitForTop(MobileCalendarAddActActivity.class, 10000);
		add.findViewById(R.id.headview_right_text).performClick();
		host.idle();
		// Saving with no content stays on the form and shows content_null_hint.
		assertEquals(add.getString(R.string.content_null_hint), ShadowToast.getTextOfLatestToast());
		Cal.type(add, R.id.addActContent, "教研活动");
		add.findViewById(R.id.calendar_add_act_choose_date).performClick();
		host.idle();
		Cal.choose(host, Cal.day(0, 10, 0), Cal.day(0, 11, 30), false);
		// The date field ends with the chosen start, 10:00, followed by 结束 and the end shown in
		// addEndActHour.
		assertTrue(Cal.text(add.findViewById(R.id.calendar_add_act_choose_date)).endsWith("日 10:00 结束 " + Cal.text(add.findViewById(R.id.addEndActHour))));
		((RadioButton) add.findViewById(R.id.addLeader)).performClick();
		((Spinner) add.findViewById(R.id.addActCalendar)).setSelection(1);
		host.idle();
		add.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MobileCalendarActivity.class, 30000);

		// Index 2, because the two seeded events come first.
		Store.CalendarEvent e = backend.store().calendarEvents.get(2);
		// wholeDay is 0 for a timed activity, privacy 2 comes from addLeader, and calendar c2 from
		// spinner position 1.
		assertEquals("t01 active 教研活动 0 2 c2", e.owner + " " + e.eventType + " " + e.title + " " + e.wholeDay + " " + e.privacy + " " + e.calendarNameId);
		assertEquals(Cal.day(0, 10, 0).getTimeInMillis(), e.startDate);
		assertEquals(Cal.day(0, 11, 30).getTimeInMillis(), e.endDate);
		// Time order puts the 08:00 task first, then the new 10:00 activity.
		assertEquals("08:00 09:00 批改作业 | 10:00 11:30 教研活动", Cal.rows(list));
		assertEquals(2, dots(grid, now));
	}

	/** The grid position of that day. */
	static int cell(GridView grid, Calendar day) {
		// Compares year, month and day of each grid Date. getYear counts from 1900 and getMonth
		// from 0, like Calendar.MONTH. Returns -1 when the day is not among the cells.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Date d = (Date) grid.getAdapter().getItem(i);
			if (d.getYear() + 1900 == day.get(Calendar.YEAR) && d.getMonth() == day.get(Calendar.MONTH) && d.getDate() == day.get(Calendar.DAY_OF_MONTH)) {
				return i;
			}
		}
		return -1;
	}

	/** The event dots of that day's cell. */
	static int dots(GridView grid, Calendar day) {
		// cell() must find the day. The adapter builds a fresh cell view, and the child count of
		// its dot container is the number of dots.
		android.view.View v = grid.getAdapter().getView(cell(grid, day), null, grid);
		return ((android.view.ViewGroup) v.findViewById(R.id.calendar_grid_linearlayout)).getChildCount();
	}
}
