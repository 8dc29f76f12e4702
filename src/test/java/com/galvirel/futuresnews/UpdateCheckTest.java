package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.jgduan.utils.CustomDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.PortalServer;

/** The update check of a fresh main screen against version.json of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@After
	public void tearDown() {
		TestServer.closeWindows();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static Dialog offer() throws Exception {
		// Polls through TestServer.await, which idles the looper, so the version answer can arrive
		// on the main thread.
		TestServer.await("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndAForeignFileRefused() throws Exception {
		PortalServer server = TestServer.start();
		File foreign = File.createTempFile("not-this-app", ".apk");
		// 20000 zero bytes, served as the download, are no package of this app.
		Files.write(foreign.toPath(), new byte[20000]);
		server.setApkFile(foreign);
		ActivityController<MainActivity> main = AppStartTest.mainScreen();
		try {
			// "no" just closes the offer
			Dialog offer = offer();
			offer.findViewById(R.id.cancel_btn).performClick();
			assertFalse(offer.isShowing());
			// Declining opens no further dialog; the latest dialog is still the offer.
			assertSame(offer, ShadowDialog.getLatestDialog());
			// Destroying and rebuilding the main screen triggers a fresh version check, so the
			// offer reappears.
			main.destroy();

			main = AppStartTest.mainScreen();
			offer = offer();
			assertEquals("1. 新增基金排行\n2. 优化文章阅读体验\n3. 修复已知问题", text(offer, R.id.update_content));
			assertEquals("当前版本：1.2     待更新版本：1.3", text(offer, R.id.current_version));
			offer.findViewById(R.id.confirm_btn).performClick();
			assertFalse(offer.isShowing());

			// Robolectric's network is mobile: the warning comes first
			Dialog warning = ShadowDialog.getLatestDialog();
			assertEquals("当前网络类型为2G/3G/4G，继续下载将会消耗流量。", text(warning, R.id.dialog_content));
			assertEquals("确认下载", text(warning, R.id.confirm_btn));
			warning.findViewById(R.id.confirm_btn).performClick();

			final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// The progress dialog closes when the download ends.
			TestServer.await("the download", () -> !progress.isShowing());
			assertEquals(100, progress.getProgress());
			// the file is no archive of this app, so nothing is handed to the installer
			assertNull(shadowOf(main.get()).getNextStartedActivity());
		} finally {
			main.destroy();
			// Restores the served file to the bundled package so later tests download it.
			server.setApkFile(new File("stubs/server/apk/futuresnews-1.3.apk"));
			foreign.delete();
		}
	}

	/** Takes the offer and then the mobile-data warning; returns the download's progress bar. */
	private static ProgressDialog startDownload() throws Exception {
		offer().findViewById(R.id.confirm_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void backStopsTheDownload() throws Exception {
		ActivityController<MainActivity> main = AppStartTest.mainScreen();
		// a server that sends the file when let, far larger than the socket buffers hold, so it
		// gets it all out only if the app reads it all
		CountDownLatch let = new CountDownLatch(1);
		CompletableFuture<Boolean> allRead = new CompletableFuture<Boolean>();
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		slow.createContext("/", exchange -> {
			// Announces 16 << 20 bytes (16 MiB). The handler then waits on let before writing.
			exchange.sendResponseHeaders(200, 16 << 20);
			try {
				let.await();
				exchange.getResponseBody().write(new byte[16 << 20]);
				// The write returns only if the app keeps reading; if the app closes the
				// connection the write throws, which yields false.
				allRead.complete(true);
			} catch (Exception e) {
				allRead.complete(false);
			}
			exchange.close();
		});
		slow.start();
		try {
			offer();
			System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
			startDownload().onBackPressed();
			// Lets the cancellation run before the server is allowed to send.
			shadowOf(Looper.getMainLooper()).idle();
			let.countDown();
			TestServer.await("the download's end", allRead::isDone);
			assertFalse(allRead.get());
		} finally {
			let.countDown();
			main.destroy();
			slow.stop(0);
			TestServer.start();
		}
	}

	@Test
	public void noDialogWhenTheServerVersionIsNotNewer() throws Exception {
		PortalServer server = TestServer.start();
		// 1.2 equals the installed version shown in the other test, so no update is due.
		server.setVersion("1.2");
		ActivityController<MainActivity> main = AppStartTest.mainScreen();
		try {
			// the answer has no visible trace, so give it time to arrive
			for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			main.destroy();
			// Setting null undoes the version set above for later tests.
			server.setVersion(null);
		}
	}
}
