/*
 * Shows a task in the month view, then empties the backend's store so the event no longer exists
 * there, and edits the task. The save must fail with a toast and leave the edit form on top. After
 * going back, the list must still show the old title.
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
import org.robolectric.shadows.ShadowToast;

import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mobilecalendar.activity.MobileCalendarActivity;
import com.belterix.mobilecalendar.activity.MobileCalendarUpdateTaskActivity;

import backend.Backend;

/** An edit the server refuses (the event was deleted elsewhere meanwhile) is not shown as done. */
@RunWith(RobolectricTestRunner.class)
public class EditRefusedTest {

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
	public void refusedEditStaysOnTheForm() throws Exception {
		Cal.event(backend, "arrange", "备课", Cal.day(0, 8, 0), 1);
		final Host host = new Host();
		MobileCalendarActivity month = (MobileCalendarActivity) Cal.open(host, backend);
		final ListView list = (ListView) month.findViewById(R.id.calendar_main_listview);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Cal.rows(list).equals("08:00 09:00 备课");
			}
		}, 30000));
		// The list keeps its loaded row; only the server forgets the event.
		backend.store().calendarEvents.clear();
		Cal.detail(host, list, 0, R.id.calendar_go_detail);
		ShadowDialog.getLatestDialog().findViewById(R.id.calendar_detail_task_update).performClick();
		MobileCalendarUpdateTaskActivity edit = host.waitForTop(MobileCalendarUpdateTaskActivity.class, 10000);
		Cal.type(edit, R.id.addTaskContent, "备课（改）");
		edit.findViewById(R.id.headview_right_text).performClick();
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// The refusal surfaces as the network-unavailable toast.
				return "网络连接不可用，请检查网络".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 30000));
		// The form stays open, so the edit is not treated as saved.
		assertTrue(host.top() == edit);
		host.back();
		// The old title remains after going back.
		assertEquals("08:00 09:00 备课", Cal.rows(list));
	}
}
