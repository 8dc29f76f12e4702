/*
 * Covers the article screen, the URL screen, search with its saved history, the two share flows
 * and the rich-text documents, under Robolectric against the test server. Every activity is opened
 * through open, which records its controller; tearDown then takes each one through pause, stop and
 * destroy. setUp and tearDown both clear the login state, and a test that needs a user logs in on
 * its own. Asynchronous replies are awaited with TestServer.await, and TestUi.idle drains queued
 * UI work.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.galvirel.futuresnews.CommonRichTextActivity.RichTextContentType;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The article screen, the URL screen, search, sharing and the rich-text documents. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {

	/**
	 * Base of the mobile detail URL that the article screen builds. The tests append id, page, an
	 * optional hash and the favourite anchor.
	 */
	private static final String ARTICLE_PAGE = "http://m.newsportal.example/?app=article&file=articleIndex&action=mobileDetail";

	/**
	 * Controllers of every activity opened in the current test, kept so that tearDown can end each
	 * one.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		// Logging out before each test keeps a user left over from an earlier test from adding a
		// hash to article URLs.
		logout();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		logout();
		TestServer.closeWindows();
	}

	/**
	 * Only the login flag and the hash are cleared; the username set by Accounts.login stays.
	 */
	private static void logout() {
		UserCommonDataManager.getInstance().setUserLogin(false);
		UserCommonDataManager.getInstance().setHashcode(null);
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume and makes it visible before
		// the controller is recorded.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	private CommonNewsContentActivity article(String id) {
		Intent i = new Intent(FuturesNewsApplication.getApplicationInstance(), CommonNewsContentActivity.class);
		return open(CommonNewsContentActivity.class, i.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", id));
	}

	/** Registers a user of its own (favourites belong to the user) and logs in as it. */
	private static void loginFreshUser() throws Exception {
		// register returns {username, mobile}, and index 0 is the name that login needs.
		Accounts.login(Accounts.register("secret1")[0], "secret1");
	}

	/** The screen asks isFavourite twice on opening: lets the second reply land before a tap. */
	private static void secondStateReply() throws InterruptedException {
		// A fixed 300 ms pause followed by idle gives the second isFavourite reply time to arrive
		// and be applied. Otherwise that reply could overwrite the state a tap has just set.
		Thread.sleep(300);
		TestUi.idle();
	}

	private static String latestAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// This returns null while no AlertDialog has been shown, so waits can poll it before the
		// reply arrives.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void articleLoadsItsPageAndFavouriteFollowsTheServer() throws Exception {
		loginFreshUser();
		String hash = UserCommonDataManager.getInstance().getHashcode();
		CommonNewsContentActivity a = article("1201");
		// The URL carries id 1201, page 1, the logged-in user's hash and the favourite anchor.
		String url = shadowOf((WebView) a.findViewById(R.id.text)).getLastLoadedUrl();
		assertEquals(ARTICLE_PAGE + "&id=1201&page=1&hash=" + hash + "#favourite_1201", url);
		// Fetching the same URL checks that the server serves the article page. The \A delimiter
		// reads the whole stream as one token.
		try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("<title>专访：二十年期货交易心得</title>"));
		}
		Button fav = (Button) a.findViewById(R.id.add_favourite);
		// The first state reply enables the button with the not-favourited label.
		TestServer.await("state", () -> fav.isEnabled() && "收藏".equals(fav.getText().toString()));
		secondStateReply();
		fav.performClick();
		TestServer.await("added", () -> "已收藏".equals(fav.getText().toString()));
		assertEquals("收藏成功", latestAlert());
		// isFavourite now reports it: a new article screen shows it
		Button again = (Button) article("1201").findViewById(R.id.add_favourite);
		TestServer.await("reported", () -> again.isEnabled() && "已收藏".equals(again.getText().toString()));
		secondStateReply();
		// a second tap takes it out
		again.performClick();
		TestServer.await("removed", () -> "收藏".equals(again.getText().toString()));
		assertEquals("已取消收藏", latestAlert());
		// an article the portal does not have is refused, and the button stays as it was
		Button gone = (Button) article("9999").findViewById(R.id.add_favourite);
		TestServer.await("state", () -> gone.isEnabled() && "收藏".equals(gone.getText().toString()));
		secondStateReply();
		gone.performClick();
		// The refusal shows as an alert, and the check below confirms the label has not changed.
		TestServer.await("refused", () -> "文章不存在".equals(latestAlert()));
		assertEquals("收藏", gone.getText().toString());
	}

	@Test
	public void favouriteAsksForLoginAndDirectLinksHaveNone() throws Exception {
		CommonNewsContentActivity a = article("1201");
		// Logged out, the built URL has no hash parameter.
		assertEquals(ARTICLE_PAGE + "&id=1201&page=1#favourite_1201", shadowOf((WebView) a.findViewById(R.id.text)).getLastLoadedUrl());
		a.findViewById(R.id.add_favourite).performClick();
		assertEquals("请先登录", latestAlert());

		Intent direct = new Intent(a, CommonNewsContentActivity.class)
				.putExtra("COMMONNEWSACTIVITY_PARAMS_DIRECT_URL", "http://www.news-site.example/page/vip.html")
				.putExtra("COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE", true);
		// A direct URL is loaded exactly as given, and the hide flag keeps the favourite button
		// from showing.
		CommonNewsContentActivity d = open(CommonNewsContentActivity.class, direct);
		assertEquals("http://www.news-site.example/page/vip.html", shadowOf((WebView) d.findViewById(R.id.text)).getLastLoadedUrl());
		assertFalse(d.findViewById(R.id.add_favourite).isShown());
		d.findViewById(R.id.return_button).performClick();
		assertTrue(d.isFinishing());
	}

	@Test
	public void shareWritesThePictureAndSharesTheArticleLink() throws Exception {
		// With storage mounted, sharing writes its picture into the external cache directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonNewsContentActivity a = article("1201");
		WebView web = (WebView) a.findViewById(R.id.text);
		// Passing the title through the chrome client sets the text that the share sends.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "专访：二十年期货交易心得");
		a.findViewById(R.id.share_article).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_qq_image).performClick();
		Map<String, String> share = ShareSDK.getLastShare();
		assertEquals("QQ", share.get("platform"));
		assertEquals("分享", share.get("title"));
		assertEquals("专访：二十年期货交易心得", share.get("text"));
		// The shared link is the desktop article URL for id 1201, page 1, not the mobile URL
		// loaded in the WebView.
		assertEquals("http://www.newsportal.example/mobile/article/1201-1.html", share.get("url"));
		File picture = new File(share.get("imagePath"));
		assertEquals(a.getExternalCacheDir(), picture.getParentFile());
		assertTrue(picture.length() > 0);

		// With storage removed, the share is refused with a toast. The last recorded share is
		// still the QQ one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		a.findViewById(R.id.share_article).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_weibo_image).performClick();
		assertEquals("没有检测到SD卡，无法分享", ShadowToast.getTextOfLatestToast());
		assertEquals("QQ", ShareSDK.getLastShare().get("platform"));
	}

	@Test
	public void inPageLinksAndScriptAlertsAreHandledNatively() throws Exception {
		CommonNewsContentActivity a = article("1201");
		WebView web = (WebView) a.findViewById(R.id.text);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// a related article on the mobile site opens here
		assertTrue(client.shouldOverrideUrlLoading(web, "http://m.newsportal.example/article/1202"));
		assertEquals(ARTICLE_PAGE + "&id=1202&page=1#favourite_1202", shadowOf(web).getLastLoadedUrl());
		// a favourite anchor adopts the article and loads the link
		String anchor = ARTICLE_PAGE + "&id=1203&page=2#favourite_1203";
		// A link with a favourite anchor loads unchanged, and its id becomes the screen's current
		// article.
		client.shouldOverrideUrlLoading(web, anchor);
		assertEquals(anchor, shadowOf(web).getLastLoadedUrl());

		// the login link: log in, then the article reloads with the hash
		client.shouldOverrideUrlLoading(web, anchor.replace("#favourite_1203", "#mobile_login"));
		// The login anchor starts LoginActivity for a result, with registration hidden.
		ShadowActivity.IntentForResult forLogin = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
		assertTrue(forLogin.intent.getBooleanExtra("LOGINACTIVITY_PARAMS_HIDE_REGIST", false));
		LoginActivity login = open(LoginActivity.class, forLogin.intent);
		((EditText) login.findViewById(R.id.et_username)).setText("demo");
		((EditText) login.findViewById(R.id.et_password)).setText("demo123");
		login.findViewById(R.id.login_button).performClick();
		TestServer.await("login", login::isFinishing);
		// receiveResult hands the login screen's result code back to the article screen.
		shadowOf(a).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
		// After the login, the article reloads at page 1 with the hash, even though the anchor
		// link was for page 2.
		assertEquals(ARTICLE_PAGE + "&id=1203&page=1&hash=" + UserCommonDataManager.getInstance().getHashcode() + "#favourite_1203",
				shadowOf(web).getLastLoadedUrl());
		TestServer.await("favourite state", () -> a.findViewById(R.id.add_favourite).isEnabled());

		// the join link offers the two registrations
		client.shouldOverrideUrlLoading(web, anchor.replace("#favourite_1203", "#mobile_join"));
		// agency_regist is one of the dialog's two registration choices.
		ShadowDialog.getLatestDialog().findViewById(R.id.agency_regist).performClick();
		assertEquals(RegistAgencyActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// other links load in place
		client.shouldOverrideUrlLoading(web, "http://www.news-site.example/page/market.html");
		assertEquals("http://www.news-site.example/page/market.html", shadowOf(web).getLastLoadedUrl());

		// a script alert shows as a native dialog
		final boolean[] confirmed = new boolean[1];
		// confirmed is already true after onJsAlert, with no click on the dialog, so the screen
		// confirms the script's result as it shows the alert.
		JsResult result = new JsResult(r -> confirmed[0] = true);
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, anchor, "投票成功", result));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("资讯网", shadowOf(alert).getTitle().toString());
		assertEquals("投票成功", shadowOf(alert).getMessage().toString());
		assertFalse(shadowOf(alert).isCancelable());
		assertTrue(confirmed[0]);
	}

	@Test
	public void urlScreenRewritesArticleLinksAndWaitsForThePage() throws Exception {
		TestUi.loadCategories();
		Intent i = new Intent(FuturesNewsApplication.getApplicationInstance(), CommonURLActivity.class)
				.putExtra("COMMONURLACTIVITY_PARAMS_NEWSID", "http://www.news-site.example/article/1025-11.html");
		CommonURLActivity u = open(CommonURLActivity.class, i);
		WebView web = (WebView) u.findViewById(R.id.text);
		// A desktop article link of the form article/<id>-<page>.html becomes the mobile detail
		// URL: 1025-11 gives id=1025 and page=11, with no hash or anchor.
		assertEquals(ARTICLE_PAGE + "&id=1025&page=11", shadowOf(web).getLastLoadedUrl());
		// Until onPageFinished, the wait layout is showing and the WebView stays INVISIBLE;
		// afterwards the two swap.
		assertEquals(View.VISIBLE, u.findViewById(R.id.ready_wait_layout).getVisibility());
		assertEquals(View.INVISIBLE, web.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, ARTICLE_PAGE + "&id=1025&page=11");
		assertEquals(View.INVISIBLE, u.findViewById(R.id.ready_wait_layout).getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		u.findViewById(R.id.return_button).performClick();
		assertTrue(u.isFinishing());

		// the splash advertisement's link opens it from the main screen
		Intent fromSplash = new Intent(u, MainActivity.class)
				.putExtra(MainActivity.AUTOMATIC_JUMP_ADVERTISEMENT_KEY, "http://www.news-site.example/page/vip.html");
		MainActivity main = open(MainActivity.class, fromSplash);
		// Given the advertisement key, the main screen starts CommonURLActivity, which loads this
		// link unchanged because it is not an article link.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CommonURLActivity.class.getName(), started.getComponent().getClassName());
		CommonURLActivity ad = open(CommonURLActivity.class, started);
		assertEquals("http://www.news-site.example/page/vip.html", shadowOf((WebView) ad.findViewById(R.id.text)).getLastLoadedUrl());
	}

	private static SharedPreferences prefs() {
		return FuturesNewsApplication.getApplicationInstance().getSharedPreferences("7hcn_app_preference", Context.MODE_PRIVATE);
	}

	private static void history(String... keywords) {
		// clear() wipes the whole preference file before common_keyword_prefix_0, _1 and so on are
		// written in order. commit writes them synchronously.
		SharedPreferences.Editor e = prefs().edit().clear();
		for (int i = 0; i < keywords.length; i++) {
			e.putString("common_keyword_prefix_" + i, keywords[i]);
		}
		e.commit();
	}

	/** The history buttons' words, in order. */
	private static List<String> shown(Activity search) {
		// Collects the label of each history button in child order.
		List<String> words = new ArrayList<>();
		ViewGroup area = (ViewGroup) search.findViewById(R.id.keywords_area);
		for (int i = 0; i < area.getChildCount(); i++) {
			words.add(((Button) area.getChildAt(i).findViewById(R.id.search_usual_button)).getText().toString());
		}
		return words;
	}

	private static void enter(Activity search, String keyword) {
		EditText input = (EditText) search.findViewById(R.id.keyword_input);
		input.requestFocus();
		shadowOf(search).setCurrentFocus(input); // Robolectric's activity reports only what it is told
		input.setText(keyword);
		// The Enter key, pressed and released, submits the keyword, and idle runs the work it
		// queues.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		TestUi.idle();
	}

	/** Enters a keyword and waits for its results. */
	private static void search(Activity search, String keyword) throws Exception {
		enter(search, keyword);
		// The results have landed once the wait layout is no longer VISIBLE.
		TestServer.await("results", () -> search.findViewById(R.id.ready_wait_layout).getVisibility() != View.VISIBLE);
	}

	private static int rows(PullToRefreshListView ptr) {
		// Subtracting 2 removes the header and the footer that the adapter counts.
		return ptr.getRefreshableView().getAdapter().getCount() - 2;
	}

	@Test
	public void searchFindsByKeywordPagesAndOpensTheArticle() throws Exception {
		history("铜", "专访");
		SearchActivity s = open(SearchActivity.class, new Intent());
		assertEquals(Arrays.asList("铜", "专访"), shown(s));
		PullToRefreshListView ptr = (PullToRefreshListView) s.findViewById(R.id.pull_refresh_list);

		search(s, "早盘策略");
		// The first page holds 20 results, and the new keyword moves to the front of the buttons
		// and into key 0.
		TestServer.await("results", () -> rows(ptr) == 20 && ptr.isShown());
		assertEquals(Arrays.asList("早盘策略", "铜", "专访"), shown(s));
		assertEquals("早盘策略", prefs().getString("common_keyword_prefix_0", null));
		View row = ptr.getRefreshableView().getAdapter().getView(1, null, ptr.getRefreshableView());
		Spanned title = (Spanned) ((TextView) row.findViewById(R.id.news_list_title)).getText();
		// The first ForegroundColorSpan starts at 0, so the matched keyword is highlighted from
		// the start of the title.
		assertEquals(0, title.getSpanStart(title.getSpans(0, title.length(), ForegroundColorSpan.class)[0]));
		TestUi.pull(ptr, false);
		// Page 2 adds 5, for 25 in all. A further pull-up adds nothing and still ends the refresh.
		TestServer.await("page 2", () -> rows(ptr) == 25 && !ptr.isRefreshing());
		TestUi.pull(ptr, false);
		TestUi.idle();
		assertEquals(25, rows(ptr));
		assertFalse(ptr.isRefreshing());
		ptr.getRefreshableView().performItemClick(null, 1, 1);
		// Position 1 is the first result, which is article 1025.
		assertEquals("1025", shadowOf(s).getNextStartedActivity().getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));

		// a history button searches again, leaving the order alone
		((ViewGroup) s.findViewById(R.id.keywords_area)).getChildAt(2).findViewById(R.id.search_usual_button).performClick();
		// The third history button searches its keyword again and finds 2 results, and the history
		// order stays as it was.
		TestServer.await("again", () -> rows(ptr) == 2);
		assertEquals(Arrays.asList("早盘策略", "铜", "专访"), shown(s));
		// rows bound again after the field is emptied highlight nothing
		((EditText) s.findViewById(R.id.keyword_input)).setText("");
		// With the keyword field emptied, a row bound again carries no highlight span.
		row = ptr.getRefreshableView().getAdapter().getView(1, null, ptr.getRefreshableView());
		title = (Spanned) ((TextView) row.findViewById(R.id.news_list_title)).getText();
		assertEquals(0, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);
		// a failed search empties the list, leaving no row of the last results, and takes the wait view away
		TestServer.whileFailing(() -> {
			((ViewGroup) s.findViewById(R.id.keywords_area)).getChildAt(0).findViewById(R.id.search_usual_button).performClick();
			// A failed search leaves 0 rows and no title view in the list, while the list itself
			// stays shown.
			TestServer.await("failure", () -> s.findViewById(R.id.ready_wait_layout).getVisibility() != View.VISIBLE);
			TestUi.idle();
			assertEquals(0, rows(ptr));
			assertTrue(ptr.isShown());
			assertNull(ptr.findViewById(R.id.news_list_title));
		});
		s.findViewById(R.id.search_cancel).performClick();
		assertTrue(s.isFinishing());
	}

	@Test
	public void searchHistoryMovesToFrontKeepsTwentyAndDeletes() throws Exception {
		// Fills the history with twenty keywords, k0 the newest and k19 the oldest.
		String[] twenty = new String[20];
		for (int i = 0; i < 20; i++) {
			twenty[i] = "k" + i;
		}
		history(twenty);
		SearchActivity s = open(SearchActivity.class, new Intent());
		// The spaces around k7 are trimmed, so the stored k7 moves to the front instead of being
		// added a second time.
		search(s, " k7 ");
		search(s, "新词");
		s.findViewById(R.id.search_cancel).performClick();

		SearchActivity again = open(SearchActivity.class, new Intent());
		// Twenty-one words (the new word, k7, then k0 to k19 without k7) are cut to twenty, which
		// drops k19.
		List<String> expected = new ArrayList<>(Arrays.asList("新词", "k7"));
		for (int i = 0; i < 19; i++) {
			if (i != 7) {
				expected.add("k" + i);
			}
		}
		assertEquals(expected, shown(again)); // the oldest one, k19, is gone
		// a blank keyword does nothing
		enter(again, "   ");
		// A keyword of spaces trims to empty, so no search starts: the hot keywords stay, the wait
		// layout stays hidden and the history is unchanged.
		assertEquals(View.VISIBLE, again.findViewById(R.id.keyword_hot_layout).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.ready_wait_layout).getVisibility());
		assertEquals(expected, shown(again));
		// the delete mark takes a keyword out for good
		((ViewGroup) again.findViewById(R.id.keywords_area)).getChildAt(1).findViewById(R.id.delete_symbol).performClick();
		// Child 1 is k7. Its delete mark removes it from the buttons and from the stored history,
		// as a newly opened screen shows.
		expected.remove("k7");
		assertEquals(expected, shown(again));
		assertEquals(expected, shown(open(SearchActivity.class, new Intent())));
	}

	@Test
	public void shareAppSendsTheLinkAndPictureToTheChosenTarget() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShareAppActivity a = open(ShareAppActivity.class, new Intent());
		// The share menu item opens the target dialog, in which each image's tag names its
		// platform.
		shadowOf(a).clickMenuItem(R.id.action_share);
		Dialog d = ShadowDialog.getLatestDialog();
		int[] targets = {R.id.share_qq_image, R.id.share_qzone_image, R.id.share_weixin_image, R.id.share_pengyouquan_image, R.id.share_weibo_image};
		String[] names = {"QQ", "QZone", "Wechat", "WechatMoments", "SinaWeibo"};
		for (int i = 0; i < targets.length; i++) {
			assertEquals(names[i], d.findViewById(targets[i]).getTag());
		}
		d.findViewById(R.id.share_weixin_image).performClick();
		// Choosing a target dismisses the dialog and records a share with the fixed title, text
		// and link.
		assertFalse(d.isShowing());
		Map<String, String> share = ShareSDK.getLastShare();
		assertArrayEquals(new String[] {"Wechat", "分享", "分享示例网二维码", "http://www.share-host.example/page/app-share.html?from=singlemessage"},
				new String[] {share.get("platform"), share.get("title"), share.get("text"), share.get("url")});
		assertTrue(new File(share.get("imagePath")).length() > 0);

		shadowOf(a).clickMenuItem(R.id.action_share);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_pengyouquan_image).performClick();
		share = ShareSDK.getLastShare();
		assertEquals("WechatMoments", share.get("platform"));
		assertEquals("分享示例网二维码", share.get("title")); // the moments carry the text as their title
		assertTrue(new File(share.get("imagePath")).exists());
	}

	@Test
	public void richTextDocumentsOpenWithTitleAndText() throws Exception {
		// Each row holds the content type, the expected screen title and the raw resource that
		// contains the document's HTML.
		Object[][] docs = {
				{RichTextContentType.SITE_SERVICE_PROTOCOL, "注册资讯网", R.raw.site_service_protocol},
				{RichTextContentType.SITE_QUELIFIED_INVESTOR, "注册资讯网", R.raw.qualified_investor},
				{RichTextContentType.SITE_7HCN_MEMBER_RIGHTS, "会员权限", R.raw.qihe_member_rights},
				{RichTextContentType.QUESTION_NATURAL, "风险承受问卷（自然人）", R.raw.question_natural},
				{RichTextContentType.QUESTION_INSTITUTE, "风险承受问卷（机构）", R.raw.question_institute},
				{RichTextContentType.CONTACT_US, "联系资讯网", R.raw.contact_us},
				{RichTextContentType.SIGN_POINT_RULE, "积分规则", R.raw.sign_point_rule}};
		for (Object[] doc : docs) {
			Intent i = new Intent(FuturesNewsApplication.getApplicationInstance(), CommonRichTextActivity.class)
					.putExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE", (RichTextContentType) doc[0]);
			CommonRichTextActivity a = open(CommonRichTextActivity.class, i);
			assertEquals(doc[1], a.getTitle().toString());
			String raw;
			try (Scanner in = new Scanner(a.getResources().openRawResource((Integer) doc[2]), "UTF-8")) {
				raw = in.useDelimiter("\\A").next().trim();
			}
			// The screen's text must equal the trimmed raw HTML passed through Html.fromHtml,
			// compared as plain text.
			assertEquals(Html.fromHtml(raw).toString(), ((TextView) a.findViewById(R.id.rich_text)).getText().toString());
		}
	}
}
