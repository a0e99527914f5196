package com.belterix.chat;

import java.util.UUID;

import org.jivesoftware.smack.packet.Message;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

/** What a user of the chat screens sees and taps: texts on screen and list rows by their text. */
final class Ui {

	private Ui() {
	}

	/** A chat message from a peer, as the app sends one: with the property id the IM plug-in stamps. */
	static void say(com.belterix.host.Peer peer, String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		m.setProperty("id", UUID.randomUUID().toString());
		m.setProperty("type", 0);
		peer.connection.sendPacket(m);
	}

	/** Whether the peer got a message whose body contains the text. */
	static boolean got(com.belterix.host.Peer peer, String text) {
		for (Message m : peer.received) {
			if (m.getBody() != null && m.getBody().contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Drags the view down by a finger from its top and lets go. */
	static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 50; y <= 400; y += 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/** Touches the row that shows the text and lets go in place. */
	static void touch(ListView list, String text) {
		long t = SystemClock.uptimeMillis();
		int y = row(list, text).getTop() + 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/** All shown texts under the view, one per line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The shown row of the list whose texts contain the text, or null. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row that shows the text. */
	static void tap(ListView list, String text) {
		View row = row(list, text);
		if (row == null) {
			throw new AssertionError("no row '" + text + "' in " + texts(list));
		}
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}
}
