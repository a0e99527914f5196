package com.belterix.notice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.host.Host;

/** What a user of these screens does and reads: app tiles, list rows, the header's back, the back key. */
class Screen {

	/** Once the login is through (XMPP session up), opens the app tile at that position of the apps tab. */
	static void openApp(Host host, Activity tabs, int tile) {
		Assert.assertTrue(host.waitForXmpp(60000));
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		host.idle();
		((GridView) tabs.findViewById(R.id.gv_workapp)).performItemClick(null, tile, tile);
		host.idle();
	}

	/** The visible texts of a view, space separated. */
	static String text(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().trim();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = text(((ViewGroup) v).getChildAt(i));
			if (t.length() > 0) {
				sb.append(sb.length() > 0 ? " " : "").append(t);
			}
		}
		return sb.toString();
	}

	/** The text of each row of a list, as its adapter makes it. */
	static List<String> rows(AbsListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(text(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** Waits until the list's rows read so (up to 30 s), else fails showing them. */
	static void waitRows(Host host, final AbsListView list, String... expected) {
		final List<String> want = Arrays.asList(expected);
		host.waitFor(new Host.Condition() {
			public boolean met() {
				return rows(list).equals(want);
			}
		}, 30000);
		Assert.assertEquals(want, rows(list));
	}

	/** A fresh view of the first row whose text contains the given one; its listeners act on the list. */
	static View row(AbsListView list, String contains) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row).contains(contains)) {
				return row;
			}
		}
		throw new AssertionError("no row " + contains + " in " + rows(list));
	}

	/** Clicks the view with that id in the first row showing the text. */
	static void tapIn(Host host, AbsListView list, String contains, int id) {
		row(list, contains).findViewById(id).performClick();
		host.idle();
	}

	/** Clicks the view with that id in the latest popup window. */
	static void popup(Host host, int id) {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		host.idle();
	}

	/** Clicks the view with that id in the latest dialog. */
	static void dialog(Host host, int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		host.idle();
	}

	static void tap(Host host, AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		host.idle();
	}

	static void click(Host host, int id) {
		host.top().findViewById(id).performClick();
		host.idle();
	}

	/** A finger dragging the view up by 600 px from near its bottom (after the list is scrolled to its end). */
	static void pullUp(Host host, AbsListView list, View view) {
		list.setSelection(list.getCount() - 1);
		host.idle();
		long t = SystemClock.uptimeMillis();
		int y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y - 120 * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y - 600, 0));
		host.idle();
	}
}
