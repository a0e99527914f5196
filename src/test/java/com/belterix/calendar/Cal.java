package com.belterix.calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarChooseDateActivity;

import backend.Backend;
import backend.Store;

/** What a calendar user does and reads: the apps tab's tile, rows, grid cells, the date chooser, dialogs. */
class Cal {

	/** Logs in as t01 and opens the calendar tile of the apps tab; returns the screen it opens. */
	static Activity open(Host host, Backend backend) {
		host.login(backend.port(), "t01", "t01pwd");
		assertTrue(host.waitForXmpp(60000));
		return tile(host);
	}

	/** On the tabs: opens the calendar tile of the apps tab. */
	static Activity tile(Host host) {
		CommonTabActivity tabs = host.waitForTop(CommonTabActivity.class, 10000);
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		host.idle();
		GridView apps = (GridView) tabs.findViewById(R.id.gv_workapp);
		apps.performItemClick(apps.getChildAt(2), 2, 2);
		host.idle();
		return host.top();
	}

	/** A new event of t01 in the server's store. */
	static Store.CalendarEvent event(Backend backend, String type, String title, Calendar start, int hours) {
		Store.CalendarEvent e = new Store.CalendarEvent();
		e.id = String.valueOf(++backend.store().calendarSeq);
		e.owner = "t01";
		e.eventType = type;
		e.title = title;
		e.startDate = start.getTimeInMillis();
		e.endDate = e.startDate + hours * 3600000L;
		e.eventStatus = "arrange".equals(type) ? "0" : null;
		e.priority = "arrange".equals(type) ? 1 : null;
		e.privacy = 0;
		e.calendarNameId = "c1";
		backend.store().calendarEvents.add(e);
		return e;
	}

	/** Today (or days from today) at that hour. */
	static Calendar day(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** The visible texts of a view, space separated. */
	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString().replaceAll("\\s+", " ").trim();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The texts of all rows of a list, as its adapter draws them, rows separated by " | ". */
	static String rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			String row = text(a.getView(i, null, list));
			if (row.length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(row);
			}
		}
		return sb.toString();
	}

	static void tap(Host host, AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		host.idle();
	}

	/** Taps the detail icon of a row and returns the dialog that opens. */
	static View detail(Host host, AdapterView<?> list, int position, int iconId) {
		list.getAdapter().getView(position, null, list).findViewById(iconId).performClick();
		host.idle();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Types into a field as a user does: it takes the focus first. */
	static void type(Activity activity, int id, String text) {
		activity.findViewById(id).requestFocus();
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** In the date chooser on top: picks start, end and whole day, and presses 完成. */
	static void choose(Host host, Calendar start, Calendar end, boolean wholeDay) {
		Activity chooser = host.waitForTop(MobileCalendarChooseDateActivity.class, 10000);
		CheckBox whole = (CheckBox) chooser.findViewById(R.id.calendar_choose_wholeday);
		if (whole.isChecked() != wholeDay) {
			whole.performClick();
		}
		pick(chooser, R.id.calendar_choose_start_date, R.id.calendar_choose_start_time, start);
		pick(chooser, R.id.calendar_choose_end_date, R.id.calendar_choose_end_time, end);
		chooser.findViewById(R.id.calendar_choose_ok).performClick();
		host.idle();
	}

	private static void pick(Activity chooser, int dateId, int timeId, Calendar c) {
		((DatePicker) chooser.findViewById(dateId)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) chooser.findViewById(timeId);
		time.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	/** The menu the view button pops up. */
	static ListView menu() {
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
	}

	/** Presses the OK button of the app's confirm dialog on top. */
	static void confirm(Host host) {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		host.idle();
	}
}
