package com.galvirel.futuresnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Starts the stand-in portal server once per test JVM, points the app's fixed hosts at it through
 * the http.proxyHost/http.proxyPort setting, and waits for the app's callbacks on the main looper.
 */
public final class TestServer {

	private static PortalServer server;

	private TestServer() {
	}

	public static synchronized PortalServer start() throws java.io.IOException {
		if (server == null) {
			server = PortalServer.start(0, "stubs/server/seed.json");
			Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}
}
