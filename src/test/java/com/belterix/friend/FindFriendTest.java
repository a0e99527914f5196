/*
 * Logs in as t04, types the key t0, picks a school from its list and turns the department wheel
 * until it shows 数学组, then searches. It expects two results, adds 王强 by name, and waits for the
 * t03 peer to receive the request marker. It then checks the pending request's group and the
 * Requests.line value stored for each direction.
 */
package com.belterix.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.friend.activity.AddFriendActivity;
import com.belterix.friend.activity.FriendSearchActivity;
import com.belterix.friend.activity.SearchFriendListActivity;
import com.belterix.friend.activity.SearchWithSchoolActivity;
import com.belterix.host.Host;
import com.belterix.host.Peer;

import backend.Backend;
import backend.Store;

/** User t04 finds 王强 by key, school and department (李娜 and him) and asks him to be a friend; he is told. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendTest {

	private Backend backend;
	private Peer t03;

	@Before
	public void servers() throws Exception {
		backend = Backend.start(0);
		t03 = new Peer("t03", "t03pwd");
	}

	@After
	public void stop() {
		t03.close();
		backend.stop();
	}

	@Test
	public void searchBySchoolAndDepartmentThenAsk() throws Exception {
		Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t04", "t04pwd");
		assertTrue(host.waitForXmpp(30000));
		Friends.open(host, tabs).findViewById(R.id.app_title_button).performClick();
		final FriendSearchActivity search = host.waitForTop(FriendSearchActivity.class, 10000);
		((EditText) search.findViewById(R.id.friendsearch_edit_search)).setText("t0");

		search.findViewById(R.id.friendsearch_rel_shcool).performClick();
		final ListView schools = (ListView) host.waitForTop(SearchWithSchoolActivity.class, 10000).findViewById(R.id.searchschool_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Friends.row(schools, "北辰实验中学") != null;
			}
		}, 30000));
		// Choosing a school returns to the same search activity, so the label is read from its
		// decor view.
		Friends.click(schools, Friends.row(schools, "北辰实验中学"));
		host.waitForTop(FriendSearchActivity.class, 10000);
		assertEquals("北辰实验中学", Friends.text(search.getWindow().getDecorView(), R.id.friendsearch_shcool_tv_name));

		// 部门滚轮：不限、语文组、数学组
		search.findViewById(R.id.friendsearch_rel_department).performClick();
		host.idle();
		final TextView department = (TextView) search.findViewById(R.id.friendsearch_department_tv_name);
		// The wheel is dragged at most four times, 30 each, with 500 ms after each drag; the loop
		// stops once the label reads 数学组, and the assertion below fails if it never does.
		for (int i = 0; i < 4 && !"数学组".equals(department.getText().toString()); i++) {
			Friends.drag(search.findViewById(R.id.friendsearch_department_wheel), 30);
			host.run(500);
		}
		assertEquals("数学组", department.getText().toString());
		// Closes the wheel before searching, so the search uses the selected department.
		search.findViewById(R.id.friendsearch_department_bt_complete).performClick();
		search.findViewById(R.id.friendsearch_bt_search).performClick();

		final ListView results = (ListView) host.waitForTop(SearchFriendListActivity.class, 10000).findViewById(R.id.searchfriendlist_lv);
		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				// Two rows come back, so 王强's row is picked by name rather than by position.
				return results.getAdapter() != null && results.getAdapter().getCount() == 2;
			}
		}, 30000));
		Friends.click(results, Friends.row(results, "王强"));
		host.waitForTop(AddFriendActivity.class, 10000).findViewById(R.id.addfriend_bt_add).performClick();

		assertTrue(host.waitFor(new Host.Condition() {
			public boolean met() {
				return Requests.got(t03, "*+-@=-*a*d*d*f*r*i*e*n*d");
			}
		}, 30000));
		Store store = backend.store();
		// The pending request from t04 to t03 must carry group fg5.
		assertEquals("fg5", Requests.pending(store, "t04", "t03").groupId);
		// Requests.line takes the pair in order, and each direction is expected to hold a
		// different value.
		assertEquals("7", Requests.line(store, "t03", "t04"));
		assertEquals("3", Requests.line(store, "t04", "t03"));
	}
}
