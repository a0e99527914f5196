package com.belterix.misc;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.hardware.Camera;
import android.widget.GridView;
import android.widget.TabHost;

import com.belterix.CommonTabActivity;
import com.belterix.R;
import com.belterix.capture.client.CaptureActivity;
import com.belterix.host.Host;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** What these tests do as a user: open an app tile, hold a QR code before the scanner's camera, call the web pages' bridge. */
class Apps {

	/** Once logged in: the apps tab, then the tile at that index. */
	static void open(Host host, CommonTabActivity tabs, int tile) {
		// the tabs log in after they open: wait until the session is up
		if (!host.waitForXmpp(60000)) {
			throw new AssertionError("not logged in");
		}
		((TabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		host.idle();
		((GridView) tabs.findViewById(R.id.gv_workapp)).performItemClick(null, tile, tile);
		host.idle();
	}

	/** The scanner on top gets a camera frame (NV21) showing a QR code of the text. */
	static void scan(Host host, String text) throws Exception {
		CaptureActivity scanner = host.waitForTop(CaptureActivity.class, 10000);
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(scanner);
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x < qr.getWidth() && y < qr.getHeight() && qr.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		host.idle();
	}

	/** Calls a method of the object a page reaches as window[name], as the page's script would. */
	static Object js(Object bridge, String method) throws Exception {
		Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		return m.invoke(bridge);
	}
}
