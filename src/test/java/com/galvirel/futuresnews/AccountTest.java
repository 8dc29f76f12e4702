/*
 * Exercises the profile screen with its daily sign-in, the favourites list and the site messages
 * under Robolectric against the test server. Each test logs in through Accounts first, because the
 * screens read the login state from the UserCommonDataManager singleton. Replies arrive
 * asynchronously, so every check on a screen comes after a TestServer.await on the condition that
 * shows the reply has landed. The helpers profile, awaitRows and failedReload wrap the waits the
 * tests repeat. tearDown clears the singleton and the windows so that nothing carries over into
 * the next test.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvirel.futuresnews.CommonRichTextActivity.RichTextContentType;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void tearDown() {
		// Without this reset, the login state and hash left in the singleton would reach later
		// tests.
		Accounts.logout();
		TestServer.closeWindows();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int background(Activity a, int id) {
		// This assumes the background is a plain ColorDrawable, which is how the red or gray
		// sign-in state is read.
		return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
	}

	/** Opens the profile and waits for myInfo, and for isSign to offer the sign-in when it should. */
	private static PersonalInfoActivity profile(boolean signOpen) throws Exception {
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// The profile reply has landed once ready_wait_layout is no longer VISIBLE. The second
		// wait ends only when the sign button's clickability equals signOpen.
		TestServer.await("profile", () -> a.findViewById(R.id.ready_wait_layout).getVisibility() != View.VISIBLE);
		TestServer.await("isSign", () -> a.findViewById(R.id.personal_sign).isClickable() == signOpen);
		return a;
	}

	private static ListView list(Activity a) {
		// The adapter of the refreshable ListView counts a header and a footer as well, so an
		// empty list reports 2.
		return ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Waits until the list shows rows (header and footer included) and the pull has completed. */
	private static void awaitRows(Activity a, int rows) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// Both the row count and a finished refresh are required, so that a following pull never
		// starts while one is still refreshing.
		TestServer.await(rows + " rows", () -> list(a).getAdapter().getCount() == rows && !ptr.isRefreshing());
	}

	/** A pull-down the server fails empties the list, closes the indicator and shows the reload view. */
	private static void failedReload(Activity a) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// TestServer.whileFailing makes the server fail the pull-down inside the lambda. The
		// emptied list keeps only the header and footer, hence the count of 2.
		TestServer.whileFailing(() -> {
			TestUi.pull(ptr, true);
			TestServer.await("reload view", () -> a.findViewById(R.id.please_reload_layout).getVisibility() == View.VISIBLE && !ptr.isRefreshing());
			// This drains queued UI work, so the adapter change that follows the failure is in
			// place before the count is read.
			TestUi.idle();
			assertEquals(2, list(a).getAdapter().getCount());
		});
	}

	@Test
	public void profileShowsTheUserAndSignsInOnlyOnceADay() throws Exception {
		// register returns {username, mobile}. A fresh user has earned nothing yet, so grow_index
		// and coupon_index both start at "0".
		String[] user = Accounts.register("pw1234");
		Accounts.login(user[0], "pw1234");
		PersonalInfoActivity first = profile(true);
		// This is a second screen opened before the sign-in. It is used below to tap a button that
		// is out of date.
		PersonalInfoActivity second = profile(true);
		assertEquals("测试", text(first, R.id.real_name));
		assertEquals(user[0], text(first, R.id.user_name));
		// Only the yyyy-MM-dd shape of the registration date is checked, because the date depends
		// on the day the test runs.
		assertTrue(text(first, R.id.reg_date).matches("\\d{4}-\\d{2}-\\d{2}"));
		assertEquals("0", text(first, R.id.grow_index));
		assertEquals("0", text(first, R.id.coupon_index));
		assertEquals(Color.RED, background(first, R.id.personal_sign));

		first.findViewById(R.id.personal_sign).performClick();
		// The sign-in credits 5 to coupon_index, so the wait ends when the screen shows "5". The
		// button then turns gray and stops taking clicks.
		TestServer.await("sign", () -> text(first, R.id.coupon_index).equals("5"));
		assertEquals(Color.GRAY, background(first, R.id.personal_sign));
		assertFalse(first.findViewById(R.id.personal_sign).isClickable());

		// a screen opened before the sign-in still offers it: the server gives no more credit
		second.findViewById(R.id.personal_sign).performClick();
		// A getIsSigned round trip through Accounts.call is the point after which the reply
		// refusing the second screen's sign-in is expected to have been applied.
		Accounts.call(h -> HttpCommunicationUtil.getIsSigned(UserCommonDataManager.getInstance().getHashcode(), h));
		// The server grants no second credit that day, so the stale screen keeps "0" but still
		// closes its button.
		assertEquals("0", text(second, R.id.coupon_index));
		assertFalse(second.findViewById(R.id.personal_sign).isClickable());

		// A profile opened after signing must come up with the sign-in closed, so profile(false)
		// waits for isSign to report that.
		PersonalInfoActivity later = profile(false);
		Accounts.call(h -> HttpCommunicationUtil.getIsSigned(UserCommonDataManager.getInstance().getHashcode(), h));
		assertEquals("5", text(later, R.id.coupon_index));
		assertEquals(Color.GRAY, background(later, R.id.personal_sign));
		assertFalse(later.findViewById(R.id.personal_sign).isClickable());

		later.findViewById(R.id.point_rule_link_label).performClick();
		assertEquals(RichTextContentType.SIGN_POINT_RULE,
				shadowOf(later).getNextStartedActivity().getSerializableExtra("COMMONRICHTEXTACTIVITY_PARAMS_TYPE"));
	}

	@Test
	public void profileReportsAServerFailure() throws Exception {
		// The seeded demo account logs in before whileFailing starts, because the login goes
		// through the server too.
		Accounts.login("demo", "demo123");
		TestServer.whileFailing(() -> {
			profile(false);
			assertEquals("用户信息取得失败。请检查网络设置。", Accounts.alert());
		});
	}

	@Test
	public void favouritesListPagesAndOpensTheArticleWithoutTheButton() throws Exception {
		String[] user = Accounts.register("pw1234");
		Accounts.login(user[0], "pw1234");
		String hash = UserCommonDataManager.getInstance().getHashcode();
		// Twenty-one favourites, ids 1001 to 1021, are one more than a 20-row page, which gives a
		// pull-up a second page to fetch.
		for (int id = 1001; id <= 1021; id++) {
			String aid = String.valueOf(id);
			Accounts.call(h -> HttpCommunicationUtil.addFavourite(hash, aid, h));
		}

		MyFavouriteActivity a = Robolectric.buildActivity(MyFavouriteActivity.class).setup().get();
		// 22 is the 20 rows of the first page plus the header and the footer. Position 1 is the
		// first data row.
		awaitRows(a, 22);
		assertEquals(View.VISIBLE, a.findViewById(R.id.pull_to_refresh_list_layout).getVisibility());
		View row = list(a).getAdapter().getView(1, null, list(a));
		assertTrue(((TextView) row.findViewById(R.id.news_list_title)).getText().length() > 0);
		assertTrue(((TextView) row.findViewById(R.id.news_list_add_date)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));

		// a row bound to another item no longer shows the thumbnail of its former one
		// (the image loader drops all but one of the waiting loads of a picture, so the row is bound until it comes)
		ListView lv = list(a);
		ImageView thumb = (ImageView) row.findViewById(R.id.news_thumb);
		// Each check rebinds row to item 1, which keeps row the target of the pending load until
		// its drawable is set.
		TestServer.await("thumbnail", () -> lv.getAdapter().getView(1, row, lv) == row && thumb.getDrawable() != null);
		// Rebinding the same row to item 16 must clear the old thumbnail at once, before any other
		// picture loads.
		lv.getAdapter().getView(16, row, lv);
		assertNull(thumb.getDrawable());

		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		TestUi.pull(ptr, false);
		// The pull-up fetches page 2, which holds the one remaining favourite: 21 rows plus the
		// header and the footer gives 23.
		awaitRows(a, 23);

		// Sending addFavourite for 1021 a second time takes it out. After the pull-down, the first
		// row is therefore 1020.
		Accounts.call(h -> HttpCommunicationUtil.addFavourite(hash, "1021", h));
		TestUi.pull(ptr, true);
		awaitRows(a, 22);

		list(a).performItemClick(null, 1, 1);
		Intent article = shadowOf(a).getNextStartedActivity();
		assertEquals(CommonNewsContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1020", article.getStringExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID"));
		// The screen opened from this list receives the flag that hides its favourite button.
		assertTrue(article.getBooleanExtra("COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE", false));
		// This runs last, because failedReload empties the list.
		failedReload(a);
	}

	@Test
	public void siteMessagesShowTheSeededMessagesAndTheEnd() throws Exception {
		Accounts.login("demo", "demo123");
		SiteMessageActivity a = Robolectric.buildActivity(SiteMessageActivity.class).setup().get();
		// The demo account's seeded messages give 5 entries: three messages plus the header and
		// the footer.
		awaitRows(a, 5);
		View row = list(a).getAdapter().getView(3, null, list(a));
		assertEquals("客服小雅", ((TextView) row.findViewById(R.id.message_from)).getText().toString());
		assertEquals("您的反馈已处理", ((TextView) row.findViewById(R.id.message_title)).getText().toString());
		assertEquals("2024-03-20 15:12", ((TextView) row.findViewById(R.id.message_date)).getText().toString());

		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
		// The seeded messages fit on one page, so a pull-up only raises the no-more toast.
		TestUi.pull(ptr, false);
		assertEquals("没有更多信息", ShadowToast.getTextOfLatestToast());
		TestUi.pull(ptr, true);
		awaitRows(a, 5);
		failedReload(a);

		String[] fresh = Accounts.register("pw1234");
		Accounts.login(fresh[0], "pw1234");
		ActivityController<SiteMessageActivity> empty = Robolectric.buildActivity(SiteMessageActivity.class).setup();
		// A freshly registered user has no messages. The first page raises the empty-notice toast,
		// and only the header and the footer remain.
		TestServer.await("empty page", () -> "没有更多的站内消息。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list(empty.get()).getAdapter().getCount());
	}
}
