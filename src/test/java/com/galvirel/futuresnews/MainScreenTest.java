/*
 * Robolectric tests of MainActivity's screen: the bottom tab bar, each tab's sub-tab pager and
 * drop-down picker, the headline ticker, the 我 tab's rows, and the options menu with its login and
 * registration round trips, plus the double back press. Each test builds the screen through
 * start(), which clears the login flag first. tearDown destroys the controller and resets the
 * shared UserCommonDataManager singleton, so the next test begins logged out. BAR, VIEWS and
 * PAGERS are indexed alike: bar label i shows view i and pager i for the first four tabs. The
 * fifth tab has no view or pager entry, and its view is checked as R.id.view5. settle() advances
 * the main looper so that posted work and short animations finish before a check.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.views.VerticalScrollTextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, each from MainActivity as the splash opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The five tab-bar labels in tab order; index 4 is the 我 tab.
	 */
	private static final int[] BAR = {R.id.tv_guandian, R.id.tv_paihang, R.id.tv_xuexi, R.id.tv_duxiang, R.id.tv_wo};
	/**
	 * Only four entries, because the fifth tab's view, R.id.view5, has no sub-tab pager and is
	 * checked apart.
	 */
	private static final int[] VIEWS = {R.id.view1, R.id.view2, R.id.view3, R.id.view4};
	private static final int[] PAGERS = {R.id.pager, R.id.billboard_pager, R.id.xuexi_pager, R.id.duxiang_pager};

	/**
	 * Held in a field so tearDown can destroy it; a test that destroys the screen itself sets it
	 * to null so it is not destroyed twice.
	 */
	private ActivityController<MainActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
		// The login flag and user name live in a process-wide singleton, so they would leak into
		// the next test without this reset.
		UserCommonDataManager.getInstance().setUserLogin(false);
		UserCommonDataManager.getInstance().setUsername(null);
		TestServer.closeWindows();
	}

	private MainActivity start() throws Exception {
		// Cleared before the screen is built, so the screen lays out in its logged-out state.
		UserCommonDataManager.getInstance().setUserLogin(false);
		controller = AppStartTest.mainScreen();
		return controller.get();
	}

	private static void settle() {
		// Moves simulated time forward 400 ms and runs whatever the main looper has due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void bottomTabsSwitchPagesHighlightAndSetTheMenu() throws Exception {
		MainActivity a = start();
		TabHost host = (TabHost) a.findViewById(android.R.id.tabhost);
		// The menu items are read from the activity's private fields because their visibility is
		// set on these objects.
		MenuItem search = ReflectionHelpers.getField(a, "searchMenuItem");
		MenuItem personal = ReflectionHelpers.getField(a, "personalMenuItem");
		int selected = a.getResources().getColor(R.color.main_text_selected);
		// Visits tabs 4, 2 and 0 out of order, so each check follows a real change of tab.
		for (int i : new int[] {4, 2, 0}) {
			a.findViewById(BAR[i]).performClick();
			assertEquals(i, host.getCurrentTab());
			assertEquals(View.VISIBLE, host.getCurrentView().getVisibility());
			// Tab 4 has no VIEWS entry, so its view id is given directly.
			assertEquals(i == 4 ? R.id.view5 : VIEWS[i], host.getCurrentView().getId());
			for (int j = 0; j < 5; j++) {
				TextView tv = (TextView) a.findViewById(BAR[j]);
				// Only the current tab's label carries the selected colour; every other label must
				// differ from it.
				assertEquals(i == j, tv.getCurrentTextColor() == selected);
			}
			// The search and personal items are hidden on the 我 tab and shown on every other tab.
			assertEquals(i != 4, search.isVisible());
			assertEquals(i != 4, personal.isVisible());
		}
		// getCompoundDrawables() returns left, top, right, bottom, so index 1 is the icon above
		// the label; after returning to tab 0 it must be the selected icon.
		assertEquals(R.drawable.main_tabbar_guandian_selected,
				shadowOf(((TextView) a.findViewById(BAR[0])).getCompoundDrawables()[1]).getCreatedFromResId());
	}

	@Test
	public void eachTabShowsItsSubTabsAndPages() throws Exception {
		MainActivity a = start();
		// The sub-tab titles of the first four tabs, in indicator order.
		String[][] titles = {{"早盘策略", "行业研究", "访谈/专题", "市场观察"},
				{"实战排行", "资管排行", "量化排行", "基金排行", "大户动向"}, {"期货入门", "技术分析"}, {"会员内参", "VIP专区"}};
		// Expected fragment class per page, parallel to titles.
		String[][] pages = {{"NewsBaseFragment", "NewsBaseFragment", "TopInterviewFragment", "WebBaseFragment"},
				{"TradeBillboardFragment", "SiMuBillboardFragment", "CXBillboardFragment", "JiJinBillboardFragment", "WebBaseFragment"},
				{"NewsBaseFragment", "NewsBaseFragment"}, {"NewsBaseFragment", "WebBaseFragment"}};
		for (int t = 0; t < 4; t++) {
			a.findViewById(BAR[t]).performClick();
			View view = a.findViewById(VIEWS[t]);
			assertEquals(java.util.Arrays.asList(titles[t]), AppStartTest.tabTitles((ViewGroup) view.findViewById(R.id.indicator)));
			ViewPager pager = (ViewPager) view.findViewById(PAGERS[t]);
			for (int p = 0; p < titles[t].length; p++) {
				pager.setCurrentItem(p);
				settle();
				// FragmentPagerAdapter tags its fragments "android:switcher:<pager
				// id>:<position>", so each page's fragment can be found once the pager has shown
				// it.
				Object f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + PAGERS[t] + ":" + p);
				// The title is passed as the assertion message, so a failure names the page.
				assertEquals(titles[t][p], pages[t][p], f.getClass().getSimpleName());
			}
		}
		// The fifth billboard page, 大户动向, is a web page created with its please-login flag set to
		// "1".
		Object web = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.billboard_pager + ":4");
		assertEquals("1", ((android.support.v4.app.Fragment) web).getArguments().getString("WEBBASEFRAGMENT_PLEASE_LOGIN_KEY"));
	}

	@Test
	public void dropDownPickerSelectsASubTabAndCloses() throws Exception {
		MainActivity a = start();
		String[] last = {"市场观察", "大户动向", "技术分析", "VIP专区"};
		// Rows in each tab's picker grid; each row holds four buttons, so five titles need two
		// rows and up to four need one, with the unused buttons hidden.
		int[] rows = {1, 2, 1, 1};
		for (int t = 0; t < 4; t++) {
			a.findViewById(BAR[t]).performClick();
			settle();
			View view = a.findViewById(VIEWS[t]);
			ViewPager pager = (ViewPager) view.findViewById(PAGERS[t]);
			view.findViewById(R.id.menu_pulldown).performClick();
			settle();
			assertEquals(View.VISIBLE, view.findViewById(R.id.overlay_view).getVisibility());
			// While the picker is open, the overlay shows and the pager is hidden.
			assertEquals(View.INVISIBLE, pager.getVisibility());
			ViewGroup grid = (ViewGroup) view.findViewById(R.id.draw_scroll_inner);
			assertEquals(rows[t], grid.getChildCount());
			List<String> shown = new ArrayList<String>();
			View pick = null;
			for (int r = 0; r < grid.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) grid.getChildAt(r);
				assertEquals(4, row.getChildCount());
				for (int b = 0; b < 4; b++) {
					TextView button = (TextView) row.getChildAt(b);
					// Only visible buttons count as titles; pick ends as the last visible button,
					// the last sub-tab.
					if (button.getVisibility() == View.VISIBLE) {
						shown.add(button.getText().toString());
						pick = button;
					}
				}
			}
			assertEquals(last[t], shown.get(shown.size() - 1));
			// The pager is still on its first page, so the name label shows the first title.
			assertEquals(shown.get(0), ((TextView) view.findViewById(R.id.tab_name_textview)).getText().toString());
			pick.performClick();
			settle();
			// Tapping the last button moves the pager to that index, one less than the number of
			// titles.
			assertEquals(shown.size() - 1, pager.getCurrentItem());
			assertEquals(View.VISIBLE, pager.getVisibility());
			assertEquals(View.INVISIBLE, view.findViewById(R.id.overlay_view).getVisibility());
			// the overlay closes a reopened picker too
			view.findViewById(R.id.menu_pulldown).performClick();
			settle();
			view.findViewById(R.id.overlay_view).performClick();
			settle();
			assertEquals(View.VISIBLE, pager.getVisibility());
		}
	}

	@Test
	public void headlineTickerOpensTheArticleOrTheLink() throws Exception {
		MainActivity a = start();
		final VerticalScrollTextView ticker = (VerticalScrollTextView) a.findViewById(R.id.verticalScrollAdvertisement);
		final ShadowActivity shadow = shadowOf(a);
		// The ticker becomes visible once its headlines are loaded; await keeps checking until the
		// condition holds.
		TestServer.await("the ticker", () -> ticker.getVisibility() == View.VISIBLE);
		List<String> lines = new ArrayList<String>();
		for (VerticalScrollTextView.Sentence s : ticker.getSentenceList()) {
			lines.add(s.titleText);
		}
		assertEquals("[铜市场年度展望发布, 专访：二十年期货交易心得, 本周市场观察, 豆粕季节性规律研究]", lines.toString());
		// Tapping is repeated until a start is recorded; the first line opens article 1101.
		TestServer.await("a tap on the first line", () -> {
			ticker.performClick();
			return shadow.peekNextStartedActivity() != null;
		});
		Intent article = shadow.getNextStartedActivity();
		assertEquals(CommonNewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1101", article.getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		// after five seconds the next line scrolls in
		TestServer.await("the second line", () -> {
			// Starts recorded by earlier tries are cleared on each pass, so the check sees only
			// this tap's start; the loop ends when the line on show opens article 1201.
			shadow.clearNextStartedActivities();
			ticker.performClick();
			return "1201".equals(shadow.getNextStartedActivity().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		});

		// a line whose link names no article opens the link itself
		ticker.getSentenceList().get(1).url = "http://www.news-site.example/page/market.html";
		// The second line is now on show, and with its url changed to a page that is not an
		// article, a tap opens CommonURLActivity with the address under the NEWSID extra.
		ticker.performClick();
		Intent link = shadow.getNextStartedActivity();
		assertEquals(CommonURLActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://www.news-site.example/page/market.html", link.getStringExtra("COMMONURLACTIVITY_PARAMS_NEWSID"));

		// closing the screen ends the ticker's thread
		Thread ticking = ReflectionHelpers.getField(ticker, "currentThread");
		controller.pause().stop().destroy();
		controller = null;
		ticking.join(7000);
		assertFalse(ticking.isAlive());
	}

	private static Intent tap(MainActivity a, int id) {
		// Earlier starts are cleared first, so a null result means this click started nothing.
		shadowOf(a).clearNextStartedActivities();
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void woTabRows() throws Exception {
		MainActivity a = start();
		a.findViewById(R.id.tv_wo).performClick();
		TextView name = (TextView) a.findViewById(R.id.member_name);
		// Logged out, the name reads 请登录, and tapping it starts LoginActivity for a result with
		// request code 2100.
		assertEquals("请登录", name.getText().toString());
		name.performClick();
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(2100, login.requestCode);
		// Both rows refuse with the same toast and start nothing while logged out.
		for (int id : new int[] {R.id.personal_info, R.id.my_favourite}) {
			assertNull(tap(a, id));
			assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
		}

		Intent site = tap(a, R.id.site_info);
		// The site-info row opens article 59971 on a screen that hides the add-favourite button
		// and loads a page for that id.
		assertEquals("59971", site.getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		ActivityController<CommonNewsContentActivity> article = Robolectric.buildActivity(CommonNewsContentActivity.class, site).setup();
		assertEquals(View.GONE, article.get().findViewById(R.id.add_favourite).getVisibility());
		assertTrue(shadowOf((android.webkit.WebView) article.get().findViewById(R.id.text)).getLastLoadedUrl().contains("id=59971"));
		article.destroy();

		Intent rights = tap(a, R.id.rights_info);
		// The rights row opens a rich-text screen titled 会员权限 with non-empty text.
		ActivityController<CommonRichTextActivity> text = Robolectric.buildActivity(CommonRichTextActivity.class, rights).setup();
		assertEquals("会员权限", text.get().getTitle().toString());
		assertFalse(((TextView) text.get().findViewById(R.id.rich_text)).getText().toString().trim().isEmpty());
		text.destroy();

		Intent contact = tap(a, R.id.contact_us);
		assertEquals(CommonURLActivity.class.getName(), contact.getComponent().getClassName());
		assertEquals("http://www.app-site.example/page/app-contact.html", contact.getStringExtra("COMMONURLACTIVITY_PARAMS_NEWSID"));
		assertEquals(ShareAppActivity.class.getName(), tap(a, R.id.recommend_to_friends).getComponent().getClassName());

		// a login from the name shows the member and opens the two rows
		UserCommonDataManager.getInstance().setUserLogin(true);
		UserCommonDataManager.getInstance().setUsername("demo");
		// The login flag and name are set before result code 1 arrives on the 2100 request,
		// because the screen then reads them to fill the name label.
		shadowOf(a).receiveResult(login.intent, 1, null);
		assertEquals("demo", name.getText().toString());
		assertEquals(PersonalInfoActivity.class.getName(), tap(a, R.id.personal_info).getComponent().getClassName());
		assertEquals(MyFavouriteActivity.class.getName(), tap(a, R.id.my_favourite).getComponent().getClassName());
		// Once logged in, tapping the name starts nothing.
		assertNull(tap(a, R.id.member_name));
	}

	@Test
	public void menuSearchPersonalAndRegistrationChoice() throws Exception {
		MainActivity a = start();
		ShadowActivity shadow = shadowOf(a);
		shadow.clickMenuItem(R.id.action_search);
		assertEquals(SearchActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		shadow.clickMenuItem(R.id.action_personal);
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		// The menu's personal item asks for login with request code 2000, unlike the 2100 used by
		// the name on the 我 tab.
		assertEquals(2000, login.requestCode);
		// login's register item answers 2, which offers personal or agency registration
		ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class, login.intent).setup();
		shadowOf(lc.get()).clickMenuItem(R.id.action_regist);
		assertEquals(2, shadowOf(lc.get()).getResultCode());
		lc.destroy();
		int[] buttons = {R.id.personal_regist, R.id.agency_regist};
		Class<?>[] screens = {RegistActivity.class, RegistAgencyActivity.class};
		for (int i = 0; i < 2; i++) {
			// Result 2 is delivered again on each pass because a button press closes the choice
			// dialog; each button then starts its registration screen with request code 2001.
			shadow.receiveResult(login.intent, 2, null);
			Dialog choice = ShadowDialog.getLatestDialog();
			choice.findViewById(buttons[i]).performClick();
			assertFalse(choice.isShowing());
			ShadowActivity.IntentForResult regist = shadow.getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), regist.intent.getComponent().getClassName());
			assertEquals(2001, regist.requestCode);
		}

		// a login hides the personal item; once logged in it only says so
		shadow.receiveResult(login.intent, 1, null);
		// Result code 1 hides the personal item.
		assertFalse(((MenuItem) ReflectionHelpers.getField(a, "personalMenuItem")).isVisible());
		UserCommonDataManager.getInstance().setUserLogin(true);
		shadow.clearNextStartedActivities();
		// With the flag set, the personal item only shows a toast and starts nothing.
		shadow.clickMenuItem(R.id.action_personal);
		assertEquals("已经登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void backTwiceExitsTheApp() throws Exception {
		UserCommonDataManager.getInstance().setUserLogin(false);
		ActivityController<SplashActivity> splash = AppStartTest.splash();
		// Unlike start(), keeps the splash's controller, so the test can check the splash's
		// finishing and destroy it.
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup();
		MainActivity a = controller.get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed: it shows a toast and leaves the screen open.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// the splash, still under the main screen, closes too
		assertTrue(a.isFinishing());
		assertTrue(splash.get().isFinishing());
		// The splash is destroyed here because the controller field holds only the main screen.
		splash.destroy();
	}
}
