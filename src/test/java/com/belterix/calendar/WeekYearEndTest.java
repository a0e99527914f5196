/*
 * Finds the Monday of the week that runs from late December into January. It seeds two events on
 * that Monday and one on its Sunday. It then clicks "next" week by week from the current week,
 * checking the Monday header at each step. On the year-end week it checks both columns, deletes
 * one Monday event and confirms the deletion in the server store. It also checks that the
 * add-event screen's default date carries December's year, then steps once into January and twice
 * back, checking the headers.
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
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarAddActActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarWeekActivity;
import com.belterix.util.CommonUtils;

import backend.Backend;

/** Week navigation goes seven days at a time across the year end, and a day of the week that spans it keeps its own year. */
@RunWith(RobolectricTestRunner.class)
public class WeekYearEndTest {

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
	public void weeksCrossTheYearEnd() throws Exception {
		// 跨年那一周的周一（12 月）
		Calendar monday = Cal.day(0, 0, 0);
		monday.setFirstDayOfWeek(Calendar.MONDAY);
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		Calendar yearEnd = (Calendar) monday.clone();
		// Number of "next" presses from the opening week to the year-end week; it stays 0 if the
		// current Monday already qualifies.
		int weeks = 0;
		// Stops at the first Monday in December dated 26 or later; such a week's Sunday, at day 32
		// or beyond, falls in January. Example: Monday 29 Dec has Sunday 4 Jan. A Monday on 25 Dec
		// would end on 31 Dec, so it is skipped.
		while (yearEnd.get(Calendar.MONTH) != Calendar.DECEMBER || yearEnd.get(Calendar.DAY_OF_MONTH) < 26) {
			yearEnd.add(Calendar.DATE, 7);
			weeks++;
		}
		Calendar newYear = (Calendar) yearEnd.clone();
		// The Sunday of that week, always in January because the Monday is dated 26 to 31.
		newYear.add(Calendar.DATE, 6);
		// hour() sets only the hour of a copy, so yearEnd itself keeps its date and hour for later
		// use.
		Cal.event(backend, "active", "年终总结", hour(yearEnd, 9), 1);
		Cal.event(backend, "active", "年终复盘", hour(yearEnd, 14), 1);
		Cal.event(backend, "active", "新年联欢", hour(newYear, 10), 1);
		final Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		CommonUtils.getInstance(host.context()).getShareUtils().saveString("startactivity", "week");
		assertTrue(host.waitForXmpp(60000));
		final MobileCalendarWeekActivity week = (MobileCalendarWeekActivity) Cal.tile(host);
		final TextView mon = (TextView) week.findViewById(R.id.calendar_week_schedule_monday_title);
		for (int i = 0; i < weeks; i++) {
			week.findViewById(R.id.calendar_bt_next).performClick();
			monday.add(Calendar.DATE, 7);
			// Calendar.MONTH is zero-based, hence the +1. Example: a Monday on 5 Jan is expected
			// as "1月5日 周一".
			assertEquals((monday.get(Calendar.MONTH) + 1) + "月" + monday.get(Calendar.DAY_OF_MONTH) + "日 周一", mon.getText().toString());
		}
		final ListView first = (ListView) week.findViewById(R.id.calendar_week_schedule_monday_lv);
		final ListView last = (ListView) week.findViewById(R.id.calendar_week_schedule_sunday_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Rows of one column are joined by " | " in time order, so both Monday events and
				// the Sunday event must show on the year-end week.
				return Cal.rows(first).equals("09:00 年终总结 | 14:00 年终复盘") && Cal.rows(last).equals("10:00 新年联欢");
			}
		}, 30000));

		// 删除周一的一条，周一那列仍有另一条
		CalendarWeekTest.touch(first);
		Cal.tap(host, first, 0);
		week.findViewById(R.id.calendar_bt_delete).performClick();
		host.idle();
		Cal.confirm(host);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Three events were seeded, so a store of 2 confirms the deletion reached the
				// server, and only the 14:00 row may remain.
				return backend.store().calendarEvents.size() == 2 && Cal.rows(first).equals("14:00 年终复盘");
			}
		}, 30000));

		// 周一新建活动：日期仍是 12 月那年
		week.findViewById(R.id.calendar_bt_addact).performClick();
		MobileCalendarAddActActivity add = host.waitForTop(MobileCalendarAddActActivity.class, 10000);
		// it starts at the next full hour of that Monday, which from 23:00 on is the next day
		Calendar start = (Calendar) yearEnd.clone();
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23) {
			start.add(Calendar.DATE, 1);
		}
		// The trailing space closes the date part, so only year, month and day are compared, not
		// the hour that follows.
		String date = start.get(Calendar.YEAR) + "年" + (start.get(Calendar.MONTH) + 1) + "月" + start.get(Calendar.DAY_OF_MONTH) + "日 ";
		assertTrue(((TextView) add.findViewById(R.id.addStartActHour)).getText().toString().startsWith(date));
		host.back();

		// 再一周进入新年，然后退回
		week.findViewById(R.id.calendar_bt_next).performClick();
		// The next Monday is that Sunday plus one day. Since the Sunday falls on 1 to 6 Jan, the
		// result stays within January. Example: Sunday 4 Jan gives "1月5日 周一".
		assertEquals("1月" + (newYear.get(Calendar.DAY_OF_MONTH) + 1) + "日 周一", mon.getText().toString());
		week.findViewById(R.id.calendar_bt_pre).performClick();
		week.findViewById(R.id.calendar_bt_pre).performClick();
		// Two presses go from the January week back to the week before year end, whose Monday
		// falls on 19 to 24 Dec.
		yearEnd.add(Calendar.DATE, -7);
		assertEquals("12月" + yearEnd.get(Calendar.DAY_OF_MONTH) + "日 周一", mon.getText().toString());
	}

	/**
	 * Works on a clone so the given day is unchanged; the minutes stay as they were in day.
	 */
	private static Calendar hour(Calendar day, int hour) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c;
	}
}
