/*
 * Robolectric tests of the news fragments run against the test server: the article list with its
 * paging and reload view, the banner carousel, the interview tab with its sorted classes, and the
 * web tabs' link routing and login gate. setUp starts the server, logs out, clears the stored
 * first-time key and loads the categories before any fragment is made. A test then hosts fragments
 * either inside the full MainActivity through guanDianTab or alone in a bare FragmentActivity
 * through hosted. The activity is recorded in host so tearDown can run it down. Replies arrive
 * later than the calls that ask for them, so checks wait with TestServer.await, and started
 * screens are read from the application's shadow.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvirel.futuresnews.datamanager.NewsViewDataManager;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.fragments.NewsBaseFragment;
import com.galvirel.futuresnews.fragments.TopInterviewFragment;
import com.galvirel.futuresnews.fragments.WebBaseFragment;
import com.galvirel.futuresnews.layout.XCFlowLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The news lists, the banner, the interviews and the web tabs inside the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp") // tall enough that a pull up can reach past the interviews' rows
public class NewsTabsTest {

	/**
	 * Wildcard type, so it can hold either MainActivity or a bare FragmentActivity.
	 */
	private ActivityController<? extends FragmentActivity> host;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		UserCommonDataManager.getInstance().setUserLogin(false);
		// The tabs keep their loaded state for the process: start every tab afresh.
		NewsViewDataManager.getInstance().clearViewData("KEY_FIRST_TIME_DONE");
		// Categories are loaded before any tab is created, because the tabs built in each test ask
		// for category data.
		TestUi.loadCategories();
	}

	@After
	public void tearDown() {
		if (host != null) {
			// Pause, stop, destroy in that order, so hosted fragments go through their lifecycle
			// as on a real exit.
			host.pause().stop().destroy();
		}
		UserCommonDataManager.getInstance().setUserLogin(false);
		// The hashcode is cleared too, because the login test stores one through a real login.
		UserCommonDataManager.getInstance().setHashcode(null);
		TestServer.closeWindows();
	}

	/** Starts the main screen and shows the 观点 sub-tab at that position. */
	private Fragment guanDianTab(int position) {
		// The full main screen is set up, then the 观点 pager is moved; idling lets the pager create
		// that page's fragment so it can be found by its tag.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		host = main;
		ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
		pager.setCurrentItem(position);
		TestUi.idle();
		return main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	private static PullToRefreshListView ptr(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.pull_refresh_list);
	}

	private static int rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// A list with no adapter yet counts as 0 rows; otherwise the refresh header and any footer
		// are subtracted, e.g. an adapter count of 21 with one header and no footer gives 20.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static Intent nextStarted() {
		// Starts are read from the application's shadow, because that is where these tests find
		// the started screens.
		return shadowOf(FuturesNewsApplication.getApplicationInstance()).getNextStartedActivity();
	}

	@Test
	public void newsListShowsReloadViewWhenTheServerFails() throws Exception {
		// Inside whileFailing the first load fails, and the reload layout must appear.
		TestServer.whileFailing(() -> {
			View reload = guanDianTab(0).getView().findViewById(R.id.please_reload_layout);
			TestServer.await("the reload view", () -> reload.getVisibility() == View.VISIBLE);
		});
	}

	@Test
	public void newsListShowsRowsPagesToTheTotalAndOpensTappedArticle() throws Exception {
		Fragment f = guanDianTab(0); // 早盘策略: 25 articles
		PullToRefreshListView ptr = ptr(f);
		// The first page shows 20 of the 25 articles.
		TestServer.await("page 1", () -> rows(ptr) == 20);
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.pull_to_refresh_list_layout).getVisibility());
		assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.ready_wait_layout).getVisibility());
		ListView lv = ptr.getRefreshableView();
		// Child index is position minus the first visible position; position 1 is the first
		// article because position 0 is the refresh header.
		View row = lv.getChildAt(1 - lv.getFirstVisiblePosition()); // the newest article's row
		assertEquals("早盘策略第25期：黑色系震荡整理", ((TextView) row.findViewById(R.id.news_list_title)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.news_list_thumb)).getText().toString().startsWith("第25期早盘策略"));
		assertEquals("2024-03-25", ((TextView) row.findViewById(R.id.news_list_add_date)).getText().toString());
		ImageView thumb = (ImageView) row.findViewById(R.id.news_thumb);
		TestServer.await("thumbnail", () -> thumb.getDrawable() != null);

		// A pull up (false) loads the next page, which brings the last five articles for 25 in
		// all.
		TestUi.pull(ptr, false);
		TestServer.await("page 2", () -> rows(ptr) == 25);
		assertFalse(ptr.isRefreshing());
		// the total is reached: a further pull asks nothing and closes at once
		TestUi.pull(ptr, false);
		TestUi.idle();
		assertEquals(25, rows(ptr));
		assertFalse(ptr.isRefreshing());
		// a pull down reloads page 1
		TestUi.pull(ptr, true);
		// The reload is done when the list is back to the first page's 20 rows and the refresh has
		// ended.
		TestServer.await("reload", () -> rows(ptr) == 20 && !ptr.isRefreshing());

		// Position 2 is the second article under the header, which the server numbers 1024.
		lv.performItemClick(null, 2, 2);
		Intent article = nextStarted();
		assertEquals(CommonNewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1024", article.getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
	}

	@Test
	public void secondTabCarriesTheCarouselAndOpensTheTappedAd() throws Exception {
		Fragment f = guanDianTab(1); // 行业研究, headed by the APP-广告轮播 banner
		PullToRefreshListView ptr = ptr(f);
		// The banner is ready when the list has its three rows and the hint shows the first ad's
		// text.
		TestServer.await("banner", () -> rows(ptr) == 3
				&& "早盘策略每日更新".equals(((TextView) f.getView().findViewById(R.id.advertise_hint)).getText().toString()));
		View pager = f.getView().findViewById(R.id.advertise_view_pager);
		// Tapping the banner opens the ad on show, article 1025.
		TestUi.tap(pager);
		Intent ad = nextStarted();
		assertEquals(CommonNewsContentActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("1025", ad.getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));

		((ViewPager) pager).setCurrentItem(2); // the second ad is a plain link
		// Selecting the page changes the hint at once, with no waiting.
		assertEquals("VIP会员限时开通", ((TextView) f.getView().findViewById(R.id.advertise_hint)).getText().toString());
		TestUi.tap(pager);
		ad = nextStarted();
		assertEquals(CommonURLActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("http://www.news-site.example/page/vip.html", ad.getStringExtra("COMMONURLACTIVITY_PARAMS_NEWSID"));

		// rows come after the refresh header and the banner
		ptr.getRefreshableView().performItemClick(null, 2, 2);
		// Position 2, the second row under the header, opens article 1101.
		assertEquals("1101", nextStarted().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));

		// a tab made anew, as GuanDianView makes it, restores the list and banner from the kept data
		host.pause().stop().destroy();
		NewsBaseFragment again = new NewsBaseFragment();
		again.setBaseCategory("观点");
		again.setCategoryID("12");
		again.setTabPosition(1);
		again.setHasCyclePageView(true);
		again.setCycleAdvertisementTag("APP-广告轮播");
		// Rows and hint are checked without waiting, so they must come from the kept data rather
		// than from a new reply.
		hosted(again);
		assertEquals(3, rows(ptr(again)));
		assertEquals("VIP会员限时开通", ((TextView) again.getView().findViewById(R.id.advertise_hint)).getText().toString());
	}

	@Test
	public void interviewsShowNewestAndSortedClassesAndRememberTheChoice() throws Exception {
		Fragment f = guanDianTab(2); // 访谈/专题
		PullToRefreshListView ptr = ptr(f);
		TextView hint = (TextView) f.getView().findViewById(R.id.advertise_hint);
		// The newest interviews are ready when three rows load and the banner hint appears.
		TestServer.await("newest", () -> rows(ptr) == 3 && hint.getVisibility() == View.VISIBLE);
		assertEquals("量化团队的研发之路", hint.getText().toString());
		TestUi.tap(f.getView().findViewById(R.id.advertise_view_pager));
		assertEquals("1202", nextStarted().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		// Position 1, the first row under the header, opens article 1201.
		ptr.getRefreshableView().performItemClick(null, 1, 1);
		assertEquals("1201", nextStarted().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		TestUi.pull(ptr, false); // one page only: the pull closes at once
		assertFalse(ptr.isRefreshing());

		// The classes button swaps the list for the expandable class list.
		f.getView().findViewById(R.id.classified_interview).performClick();
		ExpandableListView classes = (ExpandableListView) f.getView().findViewById(R.id.classified_interview_list);
		assertEquals(View.VISIBLE, classes.getVisibility());
		assertEquals(View.INVISIBLE, ptr.getVisibility());
		// classes and their sub-classes follow their sort values, not the server's order
		String[] groups = {"人物访谈", "交易名家", "研究员说", "专题", "品种专题"};
		// Exactly five groups, in the order of their sort values.
		assertEquals(groups.length, classes.getExpandableListAdapter().getGroupCount());
		for (int i = 0; i < groups.length; i++) {
			View g = classes.getExpandableListAdapter().getGroupView(i, false, null, classes);
			// Entries 0 and 3 are drawn with the group-header layout and the others with the
			// expandable layout, so each text is read from its own view id.
			TextView t = (TextView) g.findViewById(i == 0 || i == 3 ? R.id.header_group_text : R.id.header_expandable_text);
			assertEquals(groups[i], t.getText().toString());
		}
		// The child of entry 1 lays out one button per article; its second button opens article
		// 1202.
		XCFlowLayout buttons = (XCFlowLayout) classes.getExpandableListAdapter().getChildView(1, 0, true, null, classes)
				.findViewById(R.id.buttons_area);
		assertEquals(2, buttons.getChildCount());
		assertEquals("专访：量化团队的研发之路", ((TextView) buttons.getChildAt(1)).getText().toString());
		buttons.getChildAt(1).performClick();
		assertEquals("1202", nextStarted().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));

		// a tab made anew, as GuanDianView makes it, shows the classes again from the kept data
		host.pause().stop().destroy();
		TopInterviewFragment again = interviewTab();
		hosted(again);
		// The rebuilt tab opens on the class list, the choice made before it was destroyed, and
		// still has its three rows.
		assertEquals(View.VISIBLE, again.getView().findViewById(R.id.classified_interview_list).getVisibility());
		assertEquals(3, rows(ptr(again)));
	}

	/** The interview tab as GuanDianView makes it. */
	private static TopInterviewFragment interviewTab() {
		TopInterviewFragment f = new TopInterviewFragment();
		f.setBaseCategory("观点");
		// Same category id and position as the 访谈/专题 page in guanDianTab(2).
		f.setCategoryID("13");
		f.setTabPosition(2);
		return f;
	}

	@Test
	public void interviewTabStoppedBeforeItsFirstRepliesShowsThemWhenStartedAgain() throws Exception {
		NewsViewDataManager.getInstance().clearViewData("KEY_FIRST_GENERAL_NEWS_LIST"); // nothing stored yet
		TopInterviewFragment f = interviewTab();
		// The tab is added to a bare activity, the transaction is run at once, and the activity is
		// stopped and restarted straight away; the replies must still show once the tab is started
		// again.
		ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = activity;
		activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		activity.get().getSupportFragmentManager().executePendingTransactions();
		activity.pause().stop().start().resume();
		PullToRefreshListView ptr = ptr(f);
		TestServer.await("newest", () -> rows(ptr) == 3 && ptr.getVisibility() == View.VISIBLE);
		assertEquals(5, ((ExpandableListView) f.getView().findViewById(R.id.classified_interview_list))
				.getExpandableListAdapter().getGroupCount());
	}

	private static ImageView thumb(ListView lv, int position) {
		// Child index is the list position minus the first visible position.
		return (ImageView) lv.getChildAt(position - lv.getFirstVisiblePosition()).findViewById(R.id.news_thumb);
	}

	@Test
	public void interviewRowReusedForAnotherArticleDropsTheFormerThumbnail() throws Exception {
		TopInterviewFragment f = interviewTab();
		hosted(f);
		PullToRefreshListView ptr = ptr(f);
		ListView lv = ptr.getRefreshableView();
		// Waits until all three rows are laid out (more than three children, counting the header)
		// and the first and third rows have thumbnails.
		TestServer.await("the thumbnails", () -> rows(ptr) == 3 && lv.getChildCount() > 3
				&& thumb(lv, 1).getDrawable() != null && thumb(lv, 3).getDrawable() != null);
		// the list reuses the first interview's row for the third, whose own thumbnail is still to load
		ImageView image = thumb(lv, 1);
		((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(2, lv.getChildAt(1 - lv.getFirstVisiblePosition()), lv);
		assertNull(image.getDrawable());
	}

	@Test
	public void webTabLoadsItsUrlAndOpensArticleLinksOnceShown() throws Exception {
		Fragment f = guanDianTab(3); // 市场观察
		WebView web = (WebView) f.getView().findViewById(R.id.web_view);
		// The tab loads its address on creation and shows the wait layout until the page finishes.
		assertEquals("http://www.news-site.example/page/market.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ready_wait_layout).getVisibility());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// links during the first load are dropped
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.news-site.example/article/1101-12.html"));
		assertNull(nextStarted());
		// After onPageFinished the web view is shown, and the same article link opens article
		// 1101.
		client.onPageFinished(web, "http://www.news-site.example/page/market.html");
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.news-site.example/article/1101-12.html"));
		assertEquals("1101", nextStarted().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
	}

	/** Shows the fragment alone in an activity. */
	private void hosted(Fragment f) {
		ActivityController<FragmentActivity> activity = Robolectric.buildActivity(FragmentActivity.class).setup();
		host = activity;
		activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// commit() is carried out later, so idling runs it and creates the fragment's view before
		// the caller looks at it.
		TestUi.idle();
	}

	/** A web tab set up the way BillboardView sets up its URL tabs. */
	private WebBaseFragment webTab(String url, String requestLogin) {
		WebBaseFragment wbf = new WebBaseFragment();
		Bundle bundle = new Bundle();
		// "0" lets the tab load at once; "1" puts it behind the please-login layout.
		bundle.putString("WEBBASEFRAGMENT_PLEASE_LOGIN_KEY", requestLogin);
		wbf.setArguments(bundle);
		wbf.setUrlString(url);
		hosted(wbf);
		return wbf;
	}

	@Test
	public void webTabRoutesLinksAsItsClientSays() throws Exception {
		WebBaseFragment f = webTab("http://www.news-site.example/list/12-1.html", "0");
		WebView web = (WebView) f.getView().findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Marks the first load finished, so later links are routed instead of dropped.
		client.onPageFinished(web, "http://www.news-site.example/list/12-1.html");

		// same category: in place
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.news-site.example/list/12-2.html"));
		assertEquals("http://www.news-site.example/list/12-2.html", shadowOf(web).getLastLoadedUrl());
		assertNull(nextStarted());
		// WeChat redirect: the article screen with the id inside the encoded link
		client.shouldOverrideUrlLoading(web,
				"http://mp.weixinbridge.com/mp/wapredirect?url=http%3A%2F%2Fwww.news-site.example%2Farticle%2F1102-12.html");
		// The article id is found inside the encoded url parameter of the redirect.
		assertEquals("1102", nextStarted().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		// telephone: the dialer
		client.shouldOverrideUrlLoading(web, "tel:4000000000");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// an article of another category: the article screen
		client.shouldOverrideUrlLoading(web, "http://www.news-site.example/article/2201-22.html");
		assertEquals("2201", nextStarted().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		// anything else: the article screen with the address, without favourite
		client.shouldOverrideUrlLoading(web, "http://www.news-site.example/page/vip.html");
		Intent other = nextStarted();
		assertEquals("http://www.news-site.example/page/vip.html", other.getStringExtra("COMMONNEWSACTIVITY_PARAMS_DIRECT_URL"));
		assertTrue(other.getBooleanExtra("COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE", false));
		assertEquals("http://www.news-site.example/list/12-2.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void loginTabAsksForLoginAndLoadsAfterIt() throws Exception {
		WebBaseFragment f = webTab("http://www.news-site.example/page/big-players.html", "1");
		WebView web = (WebView) f.getView().findViewById(R.id.web_view);
		// The login gate shows and nothing is loaded until someone logs in.
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.please_login_layout).getVisibility());
		assertNull(shadowOf(web).getLastLoadedUrl());

		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = controller.get();
		((EditText) login.findViewById(R.id.et_username)).setText("demo");
		((EditText) login.findViewById(R.id.et_password)).setText("demo123");
		login.findViewById(R.id.login_button).performClick();
		// A real login through LoginActivity; await polls until that screen finishes.
		TestServer.await("login", login::isFinishing);
		controller.pause().stop().destroy();
		// The tab loads its address after the login without being recreated, showing the wait
		// layout and hiding the gate.
		assertEquals("http://www.news-site.example/page/big-players.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ready_wait_layout).getVisibility());
		assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.please_login_layout).getVisibility());
	}
}
