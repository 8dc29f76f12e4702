package com.galvirel.futuresnews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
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

	/** A test's steps, which may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs the steps while every request is answered with HTTP 500, then points the app back at
	 * the stand-in server.
	 */
	public static void whileFailing(Steps steps) throws Exception {
		HttpServer failing = failing();
		try {
			steps.run();
		} finally {
			failing.stop(0);
			start();
		}
	}

	/**
	 * Points the app at a server that answers every request with HTTP 500 until start() is called
	 * again; the returned server is to be stopped by the caller.
	 */
	private static HttpServer failing() throws java.io.IOException {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		return failing;
	}

	/**
	 * Removes every window a test left open, at its end. The app's countdown timers and ticker
	 * threads keep posting to the main looper; with their views detached, those posts lay nothing
	 * out while the next test is set up.
	 */
	public static void closeWindows() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View view : new ArrayList<View>(windows.getWindowViews())) {
			windows.removeView(view, true);
		}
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
