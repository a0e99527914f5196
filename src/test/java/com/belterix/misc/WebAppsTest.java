/*
 * Opens three web tiles in turn and checks that each loads its index.html from the assets and
 * exposes a serverinfo JavaScript bridge. Each page's own HTML is read to rebuild what its script
 * would send: the submit and list paths come from its App.submit call, and every name attribute
 * becomes a form field. The post helper sends that form together with the login cookie's AQ_
 * parts. For the page that calls startCaptureActivity, a scan runs first and the scanned value
 * fills the code field. At the end, every stored record must belong to the logged-in user, and the
 * third record must carry the scanned code.
 */
package com.belterix.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belterix.CommonTabActivity;
import com.belterix.host.Host;
import com.belterix.leaveapply.PhoneGapEngine;

import backend.Backend;
import backend.Store;

/**
 * The leave, place and repair tiles open their pages from the assets with the serverinfo bridge;
 * the repair page's scan button brings the scanned code back into the page; each page's form, posted
 * as its script posts it, lands in the user's records and its list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAppsTest {

	private Backend backend;

	@Before
	public void server() throws Exception {
		backend = Backend.start(0);
	}

	@After
	public void stop() {
		backend.stop();
	}

	@Test
	public void formsAndScan() throws Exception {
		final Host host = new Host();
		CommonTabActivity tabs = host.login(backend.port(), "t01", "t01pwd");
		// Each pair is a tile index and an asset folder. The folder name also tags every field
		// value, so the list check can find this tile's own record.
		String[][] apps = { { "5", "leave4pad" }, { "6", "classApply4phone" }, { "7", "repair" } };
		for (String[] app : apps) {
			Apps.open(host, tabs, Integer.parseInt(app[0]));
			PhoneGapEngine engine = host.waitForTop(PhoneGapEngine.class, 10000);
			String page = app[1] + "/index.html";
			assertEquals("file:///android_asset/" + page, shadowOf(engine.appView).getLastLoadedUrl());
			Object serverinfo = shadowOf(engine.appView).getJavascriptInterface("serverinfo");
			// The \A delimiter makes the Scanner return the whole asset as a single token.
			String html = new Scanner(engine.getAssets().open(page), "UTF-8").useDelimiter("\\A").next();
			String code = "";
			// Only a page whose HTML calls the scanner gets the scan step. On the other pages the
			// code value stays empty.
			if (html.contains("serverinfo.startCaptureActivity()")) {
				Apps.js(serverinfo, "startCaptureActivity");
				host.idle();
				Apps.scan(host, "ZC0001");
				host.waitForTop(PhoneGapEngine.class, 10000);
				// The scan result reaches the page by loading this JavaScript URL in the web view.
				// getCode then hands back the stored value.
				assertEquals("javascript:Repair.scanBarCode()", shadowOf(engine.appView).getLastLoadedUrl());
				code = (String) Apps.js(serverinfo, "getCode");
				assertEquals("ZC0001", code);
			}
			// the form's fields and paths, posted as common/app.js posts them
			Matcher paths = Pattern.compile("App\\.submit\\(this, '([^']+)', '([^']+)'").matcher(html);
			// Group 1 is the submit path and group 2 is the list path. A page without such a call
			// fails here.
			assertTrue(paths.find());
			StringBuilder form = new StringBuilder();
			Matcher names = Pattern.compile("name=\"(\\w+)\"").matcher(html);
			while (names.find()) {
				// A field named code gets the scanned value. Any other field x gets "x-" plus the
				// folder, for example x-repair on the repair page.
				String value = names.group(1).equals("code") ? code : names.group(1) + "-" + app[1];
				// Each pair starts with &, because post ends the cookie part with & and appends
				// this form after it.
				form.append('&').append(names.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
			assertEquals("success", post(serverinfo, paths.group(1), form.toString()));
			String list = post(serverinfo, paths.group(2), "");
			// The list must contain a value ending in "-" plus the folder followed by a closing
			// quote, and a state value beginning with 待.
			assertTrue(list, list.contains("-" + app[1] + "\"") && list.contains("\"state\":\"待"));
			Apps.js(serverinfo, "backToDeskTop");
			host.waitForTop(CommonTabActivity.class, 10000);
		}
		// There is one record per tile, stored in tile order, so index 2 is the repair page's
		// record.
		assertEquals(3, backend.store().appRecords.size());
		for (Store.AppRecord r : backend.store().appRecords) {
			assertEquals("t01", r.owner);
		}
		assertEquals("ZC0001", backend.store().appRecords.get(2).fields.get("code"));
	}

	/** App.post of common/app.js: the login cookie's parts and the form, to the server serverinfo names. */
	static String post(Object serverinfo, String path, String form) throws Exception {
		StringBuilder body = new StringBuilder();
		// Only cookie parts starting with AQ_ are sent, each as name=URL-encoded value followed by
		// &.
		for (String part : ((String) Apps.js(serverinfo, "getCookieString")).split(";")) {
			if (part.startsWith("AQ_")) {
				String[] kv = part.split("=");
				body.append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8")).append('&');
			}
		}
		body.append(form);
		// The URL is assembled from the bridge's ip, port and server name plus the path, so the
		// request goes where the page itself would send it.
		URL url = new URL("http://" + Apps.js(serverinfo, "getIp") + ":" + Apps.js(serverinfo, "getPort") + "/"
				+ Apps.js(serverinfo, "getServerName") + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// Enabling output turns the connection into a POST carrying the form body.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		// An empty response body yields no token, so hasNext guards the read and an empty string
		// is returned instead.
		return s.hasNext() ? s.next() : "";
	}
}
