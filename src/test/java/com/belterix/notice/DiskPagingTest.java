/*
 * Seeds twelve extra files into t01's document folder, then opens the network disk and checks its
 * paging. The first page holds ten rows, and one pull up brings the list to fourteen. A second
 * pull up adds nothing. After opening a folder, the first breadcrumb restores the root's fourteen
 * rows. The expected order puts the folder first and then the files, newest first by their seeded
 * times.
 */
package com.belterix.notice;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belterix.R;
import com.belterix.host.Host;
import com.belterix.mydocument.MyDocumentActivity;

import backend.Backend;
import backend.Store;

/** Network disk paging: the disk comes 10 a page, a pull up adds the next one until the last; the root crumb shows the root again as loaded. */
@RunWith(RobolectricTestRunner.class)
public class DiskPagingTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
		// File i gets a two-digit number in its name and day i in its time, so a higher i is a
		// newer file.
		for (int i = 1; i <= 12; i++) {
			Store.DiskFile f = new Store.DiskFile();
			f.id = "p" + i;
			f.owner = "t01";
			f.folderId = "document";
			f.name = String.format("资料%02d.txt", i);
			f.content = "x";
			f.time = String.format("2024-10-%02d 10:00:00", i);
			backend.store().files.add(f);
		}
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void pagesAndCrumbs() throws Exception {
		final Host host = new Host();
		Screen.openApp(host, host.login(backend.port(), "t01", "t01pwd"), 8);
		MyDocumentActivity documents = host.waitForTop(MyDocumentActivity.class, 10000);
		Screen.click(host, R.id.rel_mydocument_mynetwork);
		final ListView list = (ListView) documents.findViewById(R.id.lv_mydocument);
		View pull = documents.findViewById(R.id.document_pulltorefresh);
		host.waitFor(new Host.Condition() {
			public boolean met() {
				return Screen.rows(list).size() == 10;
			}
		}, 30000);
		// Row 0 is the existing folder, which takes one of the ten places. Rows 1 and 9 are
		// therefore the newest and the ninth-newest of the twelve seeded files (12 and 04).
		assertEquals("教案 资料12.txt 资料04.txt", name(list, 0) + " " + name(list, 1) + " " + name(list, 9));

		Screen.pullUp(host, list, pull);
		host.waitFor(new Host.Condition() {
			public boolean met() {
				// 14 = 10 + 4: the three remaining seeded files plus the text file already in the
				// store.
				return Screen.rows(list).size() == 14;
			}
		}, 30000);
		assertEquals("资料03.txt 教学计划.txt", name(list, 10) + " " + name(list, 13));
		Screen.pullUp(host, list, pull);
		// Once the last page is in, a pull up must not load again. Running the looper for a second
		// gives any stray request time to show up.
		host.run(1000);
		assertEquals(14, Screen.rows(list).size());

		Screen.tap(host, list, 0);
		Screen.waitRows(host, list, "第一课.txt 2024-09-06 10:00 12B");
		((LinearLayout) documents.findViewById(R.id.linear_hs_mydocument)).getChildAt(0).performClick();
		host.idle();
		// The root crumb shows the root as already loaded, with all fourteen rows and the same
		// first and last names as before.
		assertEquals("14 教案 教学计划.txt", Screen.rows(list).size() + " " + name(list, 0) + " " + name(list, 13));
	}

	private static String name(ListView list, int position) {
		// Each row is its view texts joined by spaces, so the first token is the name.
		return Screen.rows(list).get(position).split(" ")[0];
	}
}
