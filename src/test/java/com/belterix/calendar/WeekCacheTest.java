/*
 * Builds events on three consecutive Mondays around a past week whose Monday and Sunday fall in
 * different months. It then steps a week view back and forth over those weeks and checks that each
 * visited week lists only its own event. Next it edits the later week's event onto the Tuesday of
 * the middle week and returns there, checking that the view shows the moved event. The backend is
 * started fresh for each test and stopped after it. The week screen is set as the start screen
 * before the XMPP wait.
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
import org.robolectric.shadows.ShadowDialog;

import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateActActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarWeekActivity;
import com.belterix.util.CommonUtils;

import backend.Backend;

/** Past weeks come from the week cache: going back and forth over a month's turn, and after an event moved into a week seen before, each week shows its own events. */
@RunWith(RobolectricTestRunner.class)
public class WeekCacheTest {

	/**
	 * Started in setup and stopped after each test; the login reads its port back through port().
	 */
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
	public void pastWeeksAroundAMonthsTurnKeepTheirEvents() throws Exception {
		// 最近一个已过去、周一周日不在同一月的周
		Calendar turn = Cal.day(0, 9, 0);
		// The first day must be Monday before DAY_OF_WEEK is set, so Monday resolves within the
		// Monday-to-Sunday week. With a Sunday-first calendar, setting Monday on a Sunday would
		// give the following day instead of six days earlier.
		turn.setFirstDayOfWeek(Calendar.MONDAY);
		turn.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		// Counts how many presses of "previous" lead from the opening week to the turn week; this
		// assumes the view opens on the current week.
		int back = 0;
		// A do-while steps back at least once, so the turn week is always in the past. Example: if
		// this Monday is 3 Mar, stepping to 24 Feb finds Sunday 2 Mar in another month, so the
		// loop stops with back = 1.
		do {
			turn.add(Calendar.DATE, -7);
			back++;
		} while (sameMonth(turn));
		// Titles are 第-1周, 第0周 and 第1周, on the Mondays one week before, at and one week after the
		// turn week.
		for (int w = -1; w <= 1; w++) {
			Calendar monday = (Calendar) turn.clone();
			monday.add(Calendar.DATE, 7 * w);
			Cal.event(backend, "active", "第" + w + "周", monday, 1);
		}
		final Host host = new Host();
		host.login(backend.port(), "t01", "t01pwd");
		CommonUtils.getInstance(host.context()).getShareUtils().saveString("startactivity", "week");
		assertTrue(host.waitForXmpp(60000));
		final MobileCalendarWeekActivity week = (MobileCalendarWeekActivity) Cal.tile(host);
		for (int i = 0; i < back; i++) {
			week.findViewById(R.id.calendar_bt_pre).performClick();
		}
		shows(host, week, "第0周");
		// The presses cross the month turn both ways and revisit week 0 from each side, so weeks
		// seen before are shown again.
		week.findViewById(R.id.calendar_bt_pre).performClick();
		shows(host, week, "第-1周");
		week.findViewById(R.id.calendar_bt_next).performClick();
		shows(host, week, "第0周");
		week.findViewById(R.id.calendar_bt_next).performClick();
		shows(host, week, "第1周");
		week.findViewById(R.id.calendar_bt_pre).performClick();
		shows(host, week, "第0周");

		// 下一周的活动改到看过的这一周的周二，再回来
		week.findViewById(R.id.calendar_bt_next).performClick();
		shows(host, week, "第1周");
		// Captured while week 1 is on screen; after the save, an empty list shows that the event
		// left that Monday.
		ListView monday = (ListView) week.findViewById(R.id.calendar_week_schedule_monday_lv);
		Cal.detail(host, monday, 0, R.id.calendar_week_go_detail);
		ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_act_update).performClick();
		MobileCalendarUpdateActActivity edit = host.waitForTop(MobileCalendarUpdateActActivity.class, 10000);
		edit.findViewById(R.id.calendar_add_act_choose_date).performClick();
		host.idle();
		// The Tuesday of the turn week, one day after its Monday; the event runs for one hour from
		// there.
		Calendar tuesday = (Calendar) turn.clone();
		tuesday.add(Calendar.DATE, 1);
		Calendar end = (Calendar) tuesday.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);
		Cal.choose(host, tuesday, end, false);
		edit.findViewById(R.id.headview_right_text).performClick();
		host.waitForTop(MobileCalendarWeekActivity.class, 30000);
		// An empty string means the Monday column has no rows at all.
		assertEquals("", Cal.rows(monday));
		week.findViewById(R.id.calendar_bt_pre).performClick();
		shows(host, week, "第0周");
		// The moved event keeps its title and hour, and must sit in the Tuesday column of the week
		// seen before.
		assertEquals("09:00 第1周", Cal.rows((ListView) week.findViewById(R.id.calendar_week_schedule_tueday_lv)));
	}

	/**
	 * Example: Monday 28 Apr gives Sunday 4 May; the months differ, so the result is false.
	 */
	private static boolean sameMonth(Calendar monday) {
		Calendar sunday = (Calendar) monday.clone();
		sunday.add(Calendar.DATE, 6);
		return sunday.get(Calendar.MONTH) == monday.get(Calendar.MONTH);
	}

	/**
	 * Polls for up to 30 s until the Monday column holds exactly this one row. Another week's
	 * event left in the column also fails the check, and the title becomes the failure message.
	 */
	private static void shows(Host host, MobileCalendarWeekActivity week, final String title) {
		final ListView monday = (ListView) week.findViewById(R.id.calendar_week_schedule_monday_lv);
		assertTrue(title, host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(monday).equals("09:00 " + title);
			}
		}, 30000));
	}
}
