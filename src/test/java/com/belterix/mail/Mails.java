package com.belterix.mail;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mail_2.MailMainActivity;

import backend.Backend;
import backend.Store;

/** Steps the mail tests share: the mail tile, list rows, a finger pull, a mail sent by another user. */
public class Mails {

	/** Once the login is through: apps tab, then the mail tile. */
	public static MailMainActivity openHome(Host host, CommonTabActivity tabs) {
		if (!host.waitForXmpp(60000)) {
			throw new AssertionError("not logged in");
		}
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		host.idle();
		GridView apps = (GridView) tabs.findViewById(R.id.gv_workapp);
		apps.performItemClick(null, 1, 1);
		return host.waitForTop(MailMainActivity.class, 10000);
	}

	/** Taps the row of a list whose view shows the text (in the view with id), as the adapter makes it. */
	public static void tapRow(Host host, ListView list, int textId, String text, int clickId) {
		for (View row : rows(list)) {
			if (text.equals(text(row, textId))) {
				row.findViewById(clickId).performClick();
				host.idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row of a list (headers included) showing a text that contains the given one; false if none. */
	public static boolean tapItem(ListView list, String contains) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (shows(row, contains)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return true;
			}
		}
		return false;
	}

	private static boolean shows(View view, String contains) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(contains)) {
			return true;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			if (shows(((android.view.ViewGroup) view).getChildAt(i), contains)) {
				return true;
			}
		}
		return false;
	}

	/** A fresh view of each row of a list, as the adapter makes it. */
	public static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Subjects of the rows of a mail list. */
	public static List<String> subjects(ListView list) {
		List<String> subjects = new ArrayList<String>();
		for (View row : rows(list)) {
			subjects.add(text(row, R.id.mail_tv_message));
		}
		return subjects;
	}

	/** A finger pulling the view down by dy pixels (dy < 0: up). */
	public static void pull(View view, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y + dy * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/** A user's copy of a mail in the server's store, or null. */
	public static Store.MailCopy copy(Backend backend, String id) {
		for (Store.MailCopy c : backend.store().mailCopies) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The mails in a user's folder on the server, newest first. */
	public static List<Store.Mail> mails(Backend backend, String user, String folder) {
		List<Store.Mail> mails = new ArrayList<Store.Mail>();
		for (int i = backend.store().mailCopies.size() - 1; i >= 0; i--) {
			Store.MailCopy c = backend.store().mailCopies.get(i);
			if (c.owner.equals(user) && c.folder.equals(folder)) {
				for (Store.Mail m : backend.store().mails) {
					if (m.id.equals(c.mailId)) {
						mails.add(m);
					}
				}
			}
		}
		return mails;
	}

	public static List<Store.Mail> inbox(Backend backend, String user) {
		return mails(backend, user, "inbox");
	}

	/** Taps an item of the latest popup menu. */
	public static void popupItem(Host host, int position) {
		ListView items = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listView);
		items.performItemClick(null, position, position);
		host.idle();
	}

	/** Another user sends a mail through the server, as his app would. */
	public static void send(int port, String userId, String user, String receiverUserId, String subject) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/lexueserver/mail/sendMail.do").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", "AQ_AUTHENTICATION_COOKIE_KEY=" + userId + ";AQ_AUTHENTICATION_COOKIE_USERNAME=" + user);
		String form = "status=1&subject=" + URLEncoder.encode(subject, "UTF-8") + "&message=hi&receiver="
				+ URLEncoder.encode("[{\"receiver\":\"" + receiverUserId + "\",\"receiverType\":\"normal\"}]", "UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		c.getInputStream().close();
	}
}
