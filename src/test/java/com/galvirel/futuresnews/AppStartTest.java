/*
 * Drives the app start under Robolectric. SplashActivity is launched with the launcher intent,
 * fetches the categories and the advertisement pictures from the test server, and records an
 * intent for MainActivity. The tests take that recorded intent and build MainActivity from it
 * themselves. splash and mainScreen wrap this sequence. The tests cover the failure path, the
 * saved pictures and links, a tap on the splash picture, and the labels of the main screen's tabs.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The start as the launcher does it: SplashActivity against the stand-in server with the sample
 * seed, on to MainActivity. Run alone (mvn -q test -Dtest=AppStartTest) it prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@After
	public void tearDown() {
		TestServer.closeWindows();
	}

	/** Launches the splash as the launcher does and waits for its jump to MainActivity. */
	static ActivityController<SplashActivity> splash() throws Exception {
		TestServer.start();
		// ACTION_MAIN with CATEGORY_LAUNCHER reproduces the intent the launcher sends.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
		final SplashActivity splash = c.get();
		// peekNextStartedActivity leaves the recorded intent in place, so the caller can still
		// take it with getNextStartedActivity.
		TestServer.await("the jump to MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
		return c;
	}

	/** The main screen as the splash opens it. */
	static ActivityController<MainActivity> mainScreen() throws Exception {
		ActivityController<SplashActivity> c = splash();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// Only the recorded intent is kept; the splash is destroyed before MainActivity is built
		// from that intent.
		c.destroy();
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** The titles a TabPageIndicator shows. */
	static List<String> tabTitles(ViewGroup indicator) {
		// The indicator's tab views sit in its single child layout, and each tab is cast to a
		// TextView.
		ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
		}
		return titles;
	}

	@Test
	public void splashGoesOnToMainScreenWhenTheServerFails() throws Exception {
		TestServer.start();
		TestServer.whileFailing(() -> {
			final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			TestServer.await("the jump to MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
			assertEquals("网络连接失败，请退出检查网络后再试。", ShadowToast.getTextOfLatestToast());
			// With the category request failed, the application holds no category model, and the
			// main screen opens without categories.
			assertNull(FuturesNewsApplication.getApplicationInstance().getCategoryModel());
			// the main screen it starts opens without categories, and each bottom tab switches
			MainActivity main = Robolectric.buildActivity(MainActivity.class,
					shadowOf(splash).getNextStartedActivity()).setup().get();
			TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
			int[] bar = {R.id.tv_guandian, R.id.tv_paihang, R.id.tv_xuexi, R.id.tv_duxiang, R.id.tv_wo};
			for (int i = 0; i < 5; i++) {
				main.findViewById(bar[i]).performClick();
				// Queued main-looper work runs after each click, before the current tab is read.
				shadowOf(Looper.getMainLooper()).idle();
				// Tab i belongs to bar[i], so the array order has to match the tab order, from 0
				// to 4.
				assertEquals(i, host.getCurrentTab());
			}
			// After all five tabs have been visited, the latest toast is the network-error text,
			// not the splash's failure toast.
			assertEquals("网络出现错误，请稍后再尝试", ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void splashLoadsCategoriesAndAdsThenOpensMainScreen() throws Exception {
		ActivityController<SplashActivity> first = splash();
		Intent next = shadowOf(first.get()).getNextStartedActivity();
		first.destroy();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(FuturesNewsApplication.getApplicationInstance().getCategoryModel());

		// the three advertisement pictures land in the app's files, the next launch shows one
		final Context app = FuturesNewsApplication.getApplicationInstance();
		final SharedPreferences prefs = app.getSharedPreferences("7hcn_app_preference", Context.MODE_PRIVATE);
		// The first launch clears the first-time flag. The default of true makes a missing key
		// fail this check.
		assertFalse(prefs.getBoolean("7hcn_app_preference_is_first_time", true));
		// The product of the three path lengths is positive only when all three are non-empty; for
		// example, 12 × 0 × 9 gives 0 and the wait goes on.
		TestServer.await("the pictures", () -> prefs.getString("APP_PREFERENCE_ADV_PICPATH1", "").length()
				* prefs.getString("APP_PREFERENCE_ADV_PICPATH2", "").length()
				* prefs.getString("APP_PREFERENCE_ADV_PICPATH3", "").length() > 0);
		for (int i = 1; i <= 3; i++) {
			File f = new File(app.getFilesDir(), prefs.getString("APP_PREFERENCE_ADV_PICPATH" + i, ""));
			// Each saved file must match the size of the server's ad1.png, ad2.png or ad3.png, in
			// the same order as the keys.
			assertEquals(new File("stubs/server/files/pics/ad" + i + ".png").length(), f.length());
		}
		List<String> links = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			links.add(prefs.getString("APP_PREFERENCE_ADV_PICLINK" + i, ""));
		}
		// A second splash in the same run finds the saved pictures and shows one of them as a
		// BitmapDrawable.
		ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
		ImageView picture = (ImageView) again.get().findViewById(R.id.splash_image);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
		// a tap on the picture before the jump opens its link over the main screen
		picture.performClick();
		final SplashActivity second = again.get();
		// The tap sends the picture's link along with the jump. Any of the three pictures may be
		// showing, so the test checks that the link is one of the three rather than one fixed
		// value.
		TestServer.await("the second jump", () -> shadowOf(second).peekNextStartedActivity() != null);
		next = shadowOf(second).getNextStartedActivity();
		String link = next.getStringExtra(MainActivity.AUTOMATIC_JUMP_ADVERTISEMENT_KEY);
		assertTrue(link, links.contains(link));
		again.destroy();

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity activity = main.get();
		// Given the advertisement extra, MainActivity starts CommonURLActivity with that link as
		// soon as it is set up.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonURLActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(link, page.getStringExtra("COMMONURLACTIVITY_PARAMS_NEWSID"));
		String[] bar = new String[5];
		int[] ids = {R.id.tv_guandian, R.id.tv_paihang, R.id.tv_xuexi, R.id.tv_duxiang, R.id.tv_wo};
		for (int i = 0; i < 5; i++) {
			bar[i] = ((TextView) activity.findViewById(ids[i])).getText().toString();
		}
		// The indicator inside view1 holds the sub-tab titles of the first bottom tab.
		List<String> subTabs = tabTitles((ViewGroup) activity.findViewById(R.id.view1).findViewById(R.id.indicator));
		System.out.println("Main screen tabs: " + String.join(" | ", bar));
		System.out.println("观点 sub-tabs: " + String.join(" | ", subTabs));
		// Joining with single spaces compares all five bar labels in one assertion.
		assertEquals("观点 排行 学习 独享 我", String.join(" ", bar));
		assertEquals("[早盘策略, 行业研究, 访谈/专题, 市场观察]", subTabs.toString());
		main.destroy();
	}
}
