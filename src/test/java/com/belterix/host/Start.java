package com.belterix.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.belterix.MainLogin;

import backend.Backend;

/**
 * The start command (see README): starts the school server's stand-in, launches the app's launcher
 * through the host, points it at this machine and saves target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start(0);
		Host host = new Host().launch();
		host.waitForTop(MainLogin.class, 10000);
		host.pointAt(backend.port());
		host.screenshot("target/screens/start.png");
		System.out.println("app started: target/screens/start.png");
		backend.stop();
	}
}
