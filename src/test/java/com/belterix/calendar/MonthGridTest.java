/*
 * Seeds a three-day whole-day activity starting on the last day of this month and a one-hour event
 * today, then walks the month view forward fourteen months. In each month it checks the title, the
 * 42 cells, that cell 0 is a Monday, and where the 1st falls. In the first two months it also
 * checks the activity's dot on each day it covers. It then steps back once and uses the menu's
 * today entry to return.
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

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;

import backend.Backend;
import backend.Store;

/** The month grid: 42 days from the Monday on or before the 1st, an event over the month end on each of its days in both months, months across the year end, "today". */
@RunWith(RobolectricTestRunner.class)
public class MonthGridTest {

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
	public void gridCoversTheMonthAndCrossesTheYear() throws Exception {
		// 全天活动：本月最后一天到下月 2 日
		Calendar last = Cal.day(0, 9, 0);
		// The last day of the current month, at 09:00.
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		// 48 hours runs to 09:00 on the 2nd of next month, covering the last day, the 1st and the
		// 2nd.
		Store.CalendarEvent e = Cal.event(backend, "active", "跨月培训", last, 48);
		e.wholeDay = 1;
		Cal.event(backend, "active", "今日例会", Cal.day(0, 7, 0), 1);
		final Host host = new Host();
		final MobileCalendarActivity month = (MobileCalendarActivity) Cal.open(host, backend);
		final GridView grid = (GridView) month.findViewById(R.id.calendar_main_gridview);
		final ListView list = (ListView) month.findViewById(R.id.calendar_main_listview);
		TextView title = (TextView) month.findViewById(R.id.calendar_main_title);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(list).equals("07:00 08:00 今日例会");
			}
		}, 30000));
		Calendar shown = Cal.day(0, 0, 0);
		// Fourteen steps pass the end of a year wherever the run starts.
		for (int i = 0; i < 14; i++) {
			// 42 格，从 1 日所在周的周一起
			Calendar first = (Calendar) shown.clone();
			first.set(Calendar.DAY_OF_MONTH, 1);
			assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
			assertEquals(42, grid.getAdapter().getCount());
			Date cell0 = (Date) grid.getAdapter().getItem(0);
			// Date.getDay counts Sunday as 0, so 1 is Monday.
			assertEquals(1, cell0.getDay());
			// The 1st sits at its Monday-based weekday: a 1st on a Sunday, DAY_OF_WEEK 1, lands at
			// cell 6.
			assertEquals((first.get(Calendar.DAY_OF_WEEK) + 5) % 7, CalendarMonthTest.cell(grid, first));
			// i 0 and 1 are this month and next, the two months that show the activity's days.
			if (i < 2) {
				// 活动在它经过的每一天，本月与下月都看得到
				Calendar day = (Calendar) last.clone();
				for (int d = 0; d < 4; d++) {
					// Only days present among the cells are checked.
					if (CalendarMonthTest.cell(grid, day) >= 0) {
						// d 0 to 2 expect one dot and d 3, the 3rd, expects none. Today's own
						// event adds one more dot, which is taken off when the day is today.
						assertEquals(day.getTime() + " " + i, d < 3 ? 1 : 0, CalendarMonthTest.dots(grid, day) - (sameDay(day, Cal.day(0, 0, 0)) ? 1 : 0));
					}
					day.add(Calendar.DATE, 1);
				}
			}
			month.findViewById(R.id.calendar_bt_next).performClick();
			host.waitFor(new Host.Condition() {
				public boolean met() {
					return month.findViewById(R.id.calendar_pb_reflash).getVisibility() != 0;
				}
			}, 30000);
			shown.add(Calendar.MONTH, 1);
		}
		// After fourteen steps, shown is fourteen months ahead; one step back makes it thirteen.
		month.findViewById(R.id.calendar_bt_pre).performClick();
		shown.add(Calendar.MONTH, -1);
		assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", title.getText().toString());

		// 菜单"今天"回到本月
		month.findViewById(R.id.calendar_bt_choosemenu).performClick();
		// Row 3 of the menu is 今天.
		Cal.tap(host, Cal.menu(), 3);
		Calendar now = Cal.day(0, 0, 0);
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", title.getText().toString());
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(list).equals("07:00 08:00 今日例会");
			}
		}, 30000));
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
