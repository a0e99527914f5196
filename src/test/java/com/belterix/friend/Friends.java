package com.belterix.friend;

import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.host.Host;

/** What the friend tests do as the user: open my friends, find a row by its text, tap it. */
class Friends {

	/**
	 * Opens my friends from the contacts tab's "my friends" row, which the app keeps hidden: the
	 * test shows it and taps it. Returns once the list has loaded.
	 */
	static MyFriendActivity open(Host host, CommonTabActivity tabs) {
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		host.idle();
		View row = tabs.findViewById(R.id.rel_contact_friend);
		row.setVisibility(View.VISIBLE);
		row.performClick();
		final MyFriendActivity friends = host.waitForTop(MyFriendActivity.class, 10000);
		host.waitFor(new Host.Condition() {
			public boolean met() {
				return friends.findViewById(R.id.contact_myfriend_exlv).isEnabled();
			}
		}, 30000);
		return friends;
	}

	/** The shown row of the list holding that text, or null. */
	static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list view. */
	static void click(AdapterView<?> list, View row) {
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The latest showing dialog that holds that view. */
	static Dialog dialog(int id) {
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				found = d;
			}
		}
		return found;
	}

	/** Drags the view upwards by dy pixels with the finger, in steps. */
	static void drag(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - dy, 0));
	}

	private static boolean holds(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
