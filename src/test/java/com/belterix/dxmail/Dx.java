package com.belterix.dxmail;

import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.PersonalMessage;
import com.belterix.R;
import com.belterix.friend.activity.MyFriendActivity;
import com.belterix.host.Host;
import com.belterix.mail_2.daxingmail.DxMailMessageListAcitvity;

/** What the Daxing mail tests do as the user: open a friend's profile, find and tap rows, read texts. */
class Dx {

	/** Opens my friends (the contacts tab's hidden row, shown by the test), expands 我的好友 and taps the friend. */
	static PersonalMessage friendProfile(Host host, CommonTabActivity tabs, String name) {
		((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		host.idle();
		View row = tabs.findViewById(R.id.rel_contact_friend);
		row.setVisibility(View.VISIBLE);
		row.performClick();
		MyFriendActivity friends = host.waitForTop(MyFriendActivity.class, 10000);
		final ExpandableListView list = (ExpandableListView) friends.findViewById(R.id.contact_myfriend_exlv);
		host.waitFor(new Host.Condition() {
			public boolean met() {
				return list.isEnabled() && row(list, "我的好友") != null;
			}
		}, 30000);
		click(list, row(list, "我的好友"));
		host.idle();
		row(list, name).findViewById(R.id.img).performClick();
		return host.waitForTop(PersonalMessage.class, 10000);
	}

	/** Opens the inbox as the apps tab's mail tile does when Constant.isDaxing. */
	static ListView inbox(Host host, CommonTabActivity tabs) {
		tabs.startActivity(new Intent(tabs, DxMailMessageListAcitvity.class).putExtra("type", 0).putExtra("unread", 1));
		return (ListView) host.waitForTop(DxMailMessageListAcitvity.class, 10000).findViewById(R.id.mail_listview);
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

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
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
