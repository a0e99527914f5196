package com.belterix.contacts;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.host.Host;

/** What a user of these tabs does and reads: tabs, list rows, long-press menus, pull-down. */
class Ui {

	static void tab(Host host, Activity tabs, int index) {
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		host.idle();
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

	static String row(ListView list, int position) {
		return text(list.getAdapter().getView(position, null, list));
	}

	static void tap(Host host, AbsListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		host.idle();
	}

	/** Long-presses a row and returns the items of the menu that opens. */
	static List<String> longPress(Host host, ListView list, int position) {
		list.getChildAt(position).performLongClick();
		host.idle();
		ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			names.add(items.getItem(i).toString());
		}
		return names;
	}

	/** Long-presses a row and picks that item of its menu. */
	static void pick(Host host, ListView list, int position, String item) {
		int index = longPress(host, list, position).indexOf(item);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
		host.idle();
	}

	/** Drags a finger down the view by 300 px. */
	static void pullDown(View v) {
		float[] ys = { 100, 200, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			long now = SystemClock.uptimeMillis();
			MotionEvent e = MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
