/*
 * Opens BillboardCommonDetailActivity through Robolectric with the same extras a ranking row tap
 * puts in. It turns the activity's UnscrollableViewPager to a tab and waits until that tab's
 * fragment has finished loading. The tests then check the overview table, which chart class each
 * tab holds, the drawn texts, paths and bars, tap selection, pull-to-refresh, the reload view and
 * the long-press scroll lock. Every opened controller is recorded so that tearDown can pause, stop
 * and destroy it and then close the TestServer windows. The static helpers draw, texts, touch,
 * tapAndDraw and BarCanvas are also used by BillboardChartDataTest.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirel.futuresnews.BillboardCommonDetailActivity.BillboardType;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.views.UnscrollableViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordaria.iqx.chartview.BarChart;
import org.nordaria.iqx.chartview.LineChart;
import org.nordaria.iqx.chartview.PieChart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;
import org.robolectric.shadows.ShadowPath;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The billboard detail screen as a ranking row tap opens it: the overview tab and the chart tabs. */
@RunWith(RobolectricTestRunner.class)
public class BillboardDetailActivityTest {

	/**
	 * Holds each activity opened during a test, including the several opened in a board loop, so
	 * that tearDown can finish all of them.
	 */
	private final List<ActivityController<BillboardCommonDetailActivity>> controllers = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<BillboardCommonDetailActivity> c : controllers) {
			// Takes the activity back down through its lifecycle in order.
			c.pause().stop().destroy();
		}
		TestServer.closeWindows();
	}

	/** Starts the detail with the extras a ranking row tap puts in (TradeBillboardFragment and the like). */
	private BillboardCommonDetailActivity open(BillboardType type, String typeName, String role, String user)
			throws Exception {
		TestServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillboardCommonDetailActivity.class);
		intent.putExtra("TOPID_KEY", "0");
		intent.putExtra("ROLEID_KEY", role);
		intent.putExtra("BILLBOARD_TYPE_KEY", typeName);
		intent.putExtra("USERNAME_KEY", user);
		// The board flag goes in as the enum value itself, while the board name goes in as a
		// string.
		intent.putExtra("BILLBOARD_TYPE_FLAG_KEY", type);
		// setup() brings the activity through create, start and resume before any tab is queried.
		ActivityController<BillboardCommonDetailActivity> c = Robolectric
				.buildActivity(BillboardCommonDetailActivity.class, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/**
	 * Role 1001 on the trade board is the one whose series most of the tests check.
	 */
	private BillboardCommonDetailActivity openTrader() throws Exception {
		return open(BillboardType.BillboardType_Trade, "实战排行榜", "1001", "稳健老王");
	}

	/** Turns the pager to the tab and waits until its fragment has left the waiting view. */
	private static View tab(BillboardCommonDetailActivity a, int position) throws Exception {
		return tab(a, position, position);
	}

	/** The same for a tab kept alive next to the current one (the pager keeps three on each side). */
	private static View tab(final BillboardCommonDetailActivity a, int current, final int position) throws Exception {
		((UnscrollableViewPager) a.findViewById(R.id.billboard_detail_pager)).setCurrentItem(current, false);
		// A FragmentPagerAdapter tags its fragments with the pager id and the item id, so the
		// fragment at a position can be found without the adapter.
		final String tag = "android:switcher:" + R.id.billboard_detail_pager + ":" + position;
		// The tab counts as ready once its fragment has a view and the waiting layout is hidden,
		// whether the load showed content or the reload view.
		TestServer.await("tab " + position, () -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null
					&& f.getView().findViewById(R.id.ready_wait_layout).getVisibility() != View.VISIBLE;
		});
		// The fragment is looked up again because the lambda keeps nothing.
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static View chartOf(View page) {
		// A visible pull-to-refresh scroll view means the load succeeded; a failed load fails
		// here.
		assertEquals(View.VISIBLE, page.findViewById(R.id.pull_refresh_scrollview).getVisibility());
		// The chart is the first child of the graphical area.
		return ((ViewGroup) page.findViewById(R.id.graphical_area)).getChildAt(0);
	}

	/** Draws the view on a canvas of a fixed size and hands back what was drawn. */
	static ShadowLegacyCanvas draw(View chart) {
		// The fixed 480 by 360 size keeps the touch points used in the tests, such as (240, 150),
		// inside the chart.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		// The Robolectric canvas shadow records the texts, paths, paints and circles that were
		// drawn.
		return Shadow.extract(canvas);
	}

	static List<String> texts(ShadowLegacyCanvas canvas) {
		List<String> texts = new ArrayList<>();
		// Texts come back in the order they were drawn.
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			texts.add(canvas.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	static MotionEvent touch(int action, float x, float y) {
		// The down time and event time are the same and the meta state is 0.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A tap at (x, y), then the chart drawn again. */
	static List<String> tapAndDraw(View chart, float x, float y) {
		// A down and an up at the same point with no move between them, so the chart reads them as
		// a tap before it is drawn again.
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		return texts(draw(chart));
	}

	@Test
	public void overviewTabShowsTheRolesNameValueRowsOnEachBoard() throws Exception {
		Object[][] boards = {
				{BillboardType.BillboardType_Trade, "实战排行榜", "1001", "稳健老王",
						"总排名|1|累计净值|2.35|累计收益率|135.20%|最大回撤|12.50%|胜率|62.5%|交易天数|1205天"},
				{BillboardType.BillboardType_Simu, "资管排行榜", "2001", "远航资本", "总排名|1|管理规模|5200万|累计收益率|68.00%"},
				{BillboardType.BillboardType_CX, "量化排行榜", "3001", "阿尔法一号", "总排名|1|夏普比率|1.8"}};
		// Each row holds the board type, board name, role id, user name and the expected cells
		// joined by "|".
		for (Object[] b : boards) {
			BillboardCommonDetailActivity a = open((BillboardType) b[0], (String) b[1], (String) b[2], (String) b[3]);
			assertEquals(b[1] + "/" + b[3], a.getTitle().toString());
			final ViewGroup table = (ViewGroup) tab(a, 0).findViewById(R.id.overview_info);
			// The overview rows are added only after the data arrives, so this waits for at least
			// one child.
			TestServer.await("overview " + b[2], () -> table.getChildCount() > 0);
			List<String> cells = new ArrayList<>();
			for (int i = 0; i < table.getChildCount(); i++) {
				// Only TextView children become cells; other children are skipped.
				if (table.getChildAt(i) instanceof TextView) {
					cells.add(((TextView) table.getChildAt(i)).getText().toString());
				}
			}
			assertEquals(b[4], String.join("|", cells));
			// The return menu item must be handled and must finish the activity.
			assertTrue(shadowOf(a).clickMenuItem(R.id.action_return));
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void everyChartTabDrawsItsKindOfChartFromTheRolesSeries() throws Exception {
		Class<?> l = LineChart.class, p = PieChart.class, b = BarChart.class;
		// Indexed by tab position: position 0 is the overview and has no chart, so its entry is
		// null, and 14 is the last tab.
		Class<?>[] kinds = {null, l, l, l, p, p, b, p, p, p, p, l, l, b, b};
		Object[][] boards = {
				{BillboardType.BillboardType_Trade, "1001", "累计净值 累计净利润 客户权益 铜 铜 铜 铜 铜 铜 股指 风险度 持仓量 第10周 1月"},
				{BillboardType.BillboardType_Simu, "2001", "累计净值 累计净利润 客户权益 铜 铜 铜 铜 铜 铜 锌 风险度 持仓量 第11周 2月"},
				{BillboardType.BillboardType_CX, "3001", "累计净值 累计净利润 客户权益 股指 股指 股指 股指 股指 股指 螺纹 风险度 持仓量 第11周 2月"}};
		for (Object[] board : boards) {
			BillboardCommonDetailActivity a = open((BillboardType) board[0], "榜", (String) board[1], "某人");
			// The text expected on tab p is firstNames[p - 1].
			String[] firstNames = ((String) board[2]).split(" ");
			for (int position = 1; position < kinds.length; position++) {
				// The pager is set up to three tabs ahead, capped at 14, with the target kept
				// alive beside it: position 1 gives current 4, 11 gives 14, and 14 gives 14.
				View chart = chartOf(tab(a, Math.min(position + 3, 14), position));
				assertEquals(board[1] + " tab " + position, kinds[position], chart.getClass());
				assertTrue(board[1] + " tab " + position, texts(draw(chart)).contains(firstNames[position - 1]));
			}
		}
	}

	@Test
	public void lineTabDrawsEachGraphOnTheXSlotsOfItsValues() throws Exception {
		// Tab 3 is the equity line chart of role 1001.
		View chart = chartOf(tab(openTrader(), 3));
		ShadowLegacyCanvas canvas = draw(chart);
		List<String> texts = texts(canvas);
		// Only every other date label is expected, and the ruler values are drawn with thousands
		// separators.
		for (String s : new String[] {"2024-03-18", "2024-03-20", "2024-03-22", "客户权益", "出入金", "3,600,000"}) {
			assertTrue(s + " in " + texts, texts.contains(s));
		}
		// Each graph gives a fill path then a line path; 出入金 has values at xid 0, 2 and 4 only.
		assertEquals(4, canvas.getPathPaintHistoryCount());
		// Paths 1 and 3 are the line paths of the two graphs; paths 0 and 2 are their fills.
		List<ShadowPath.Point> equity = ((ShadowLegacyPath) Shadow.extract(canvas.getDrawnPath(1))).getPoints();
		List<ShadowPath.Point> flows = ((ShadowLegacyPath) Shadow.extract(canvas.getDrawnPath(3))).getPoints();
		assertEquals(Color.parseColor("#999999"), canvas.getDrawnPathPaint(3).getColor());
		// Line segments 0-1, 1-2, 2-3, 3-4 start at points 0, 2, 4, 6; those of 出入金 at 0 and 2.
		assertEquals(4, flows.size());
		assertEquals(equity.get(0).getX(), flows.get(0).getX(), 0.01);
		// Point 1 of 出入金 ends segment 0 to 2 at xid 2, which is where equity point 4 starts
		// segment 2 to 3.
		assertEquals(equity.get(4).getX(), flows.get(1).getX(), 0.01);
		// Point 3 of 出入金 ends at xid 4, the same x as equity point 7, which ends segment 3 to 4.
		assertEquals(equity.get(7).getX(), flows.get(3).getX(), 0.01);
	}

	@Test
	public void aProfitLineBelowZeroAllAlongIsRuledOverItsOwnRange() throws Exception {
		// 逆势而为's net profit runs -80000, -90000, -95000: the rulers go from -96,000 up to -80,000.
		View page = tab(open(BillboardType.BillboardType_Trade, "实战排行榜", "1005", "逆势而为"), 2);
		List<String> texts = texts(draw(chartOf(page)));
		assertTrue(texts.toString(), texts.contains("-96,000") && texts.contains("-80,000"));
		// No "0" ruler is drawn, so the axis does not stretch up to take in zero.
		assertFalse(texts.toString(), texts.contains("0"));
	}

	@Test
	public void pieTabDrawsTheSlicesInPaletteOrderAndShowsATappedOnesValue() throws Exception {
		View chart = chartOf(tab(openTrader(), 4));
		ShadowLegacyCanvas canvas = draw(chart);
		// The slice names are drawn in slice order.
		assertEquals("[铜, 铝, 股指, 锌]", texts(canvas).toString());
		for (int i = 0; i < 4; i++) {
			// Path i is slice i, painted in palette colour i.
			assertEquals(Consts.HTTP_CHART_COLORS_24[i], canvas.getDrawnPathPaint(i).getColor());
		}
		// The legend dot of 铝 selects its slice: its name and value are written in the middle.
		List<String> texts = tapAndDraw(chart, canvas.getDrawnCircle(1).centerX, canvas.getDrawnCircle(1).centerY);
		// After the tap, the selected name and its value 25 are drawn first, followed by the four
		// names again.
		assertEquals("[铝, 25, 铜, 铝, 股指, 锌]", texts.toString());
	}

	/** A canvas that keeps the filled rectangles (the bars) and the colour each was drawn in. */
	static class BarCanvas extends Canvas {
		final List<RectF> bars = new ArrayList<>();
		final List<Integer> colours = new ArrayList<>();

		BarCanvas() {
			super(Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawRect(RectF rect, Paint paint) {
			// A copy is stored because the chart could pass the same RectF instance for each bar.
			bars.add(new RectF(rect));
			colours.add(paint.getColor());
			// Calling super keeps the shadow recording the texts, which are read later in the
			// test.
			super.drawRect(rect, paint);
		}
	}

	@Test
	public void barTabDrawsOneBarPerGraphInItsColourAndHeight() throws Exception {
		View chart = chartOf(tab(openTrader(), 6));
		BarCanvas canvas = new BarCanvas();
		chart.draw(canvas);
		// The two gains are drawn in red and the loss in the green given here.
		assertEquals(Arrays.asList(Color.RED, Color.RED, Color.parseColor("#00AA00")), canvas.colours);
		// 320000, 56000 and -42000: the loss hangs below the zero line the gains stand on.
		List<RectF> bars = canvas.bars;
		// The zero line is both the bottom of the first gain and the top of the loss.
		assertEquals(bars.get(0).bottom, bars.get(2).top, 0.5);
		// The heights follow the values: 320000 / 56000 is about 5.71.
		assertEquals(320000.0 / 56000, bars.get(0).height() / bars.get(1).height(), 0.05);
		assertEquals(320000.0 / 42000, bars.get(0).height() / bars.get(2).height(), 0.05);
		List<String> texts = texts((ShadowLegacyCanvas) Shadow.extract(canvas));
		// The last six texts drawn are the three names, twice.
		assertEquals("[铜, 铝, 股指, 铜, 铝, 股指]", texts.subList(texts.size() - 6, texts.size()).toString());
		// A tap on the 股指 bar writes its name and value.
		assertTrue(tapAndDraw(chart, bars.get(2).centerX(), 100).contains("股指:-42,000"));
	}

	@Test
	public void pullingAChartDownFetchesAndDrawsItAgain() throws Exception {
		View page = tab(openTrader(), 1);
		View chart = chartOf(page);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.pull_refresh_scrollview);
		// A drag down the page from y 20 to 460 in steps of 10, 440 pixels in all, far enough to
		// start a refresh.
		scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 20));
		for (int y = 30; y <= 460; y += 10) {
			scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, y));
		}
		scroll.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 460));
		assertTrue(scroll.isRefreshing());
		// Runs a second of main-looper time so the posted refresh work can go ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestServer.await("reload", () -> !scroll.isRefreshing());
		assertTrue(chartOf(page) instanceof LineChart);
		// The reload puts a new chart view in place of the old one.
		assertNotSame(chart, chartOf(page));
	}

	@Test
	public void failedLoadsShowTheReloadViewWhoseTapFetchesAgain() throws Exception {
		// 趋势猎手 has an overview but no chart series; a row without a role id fails before asking.
		View page = tab(open(BillboardType.BillboardType_Trade, "实战排行榜", "1002", "趋势猎手"), 1);
		View reload = page.findViewById(R.id.please_reload_layout);
		assertEquals(View.VISIBLE, reload.getVisibility());
		// The tap shows the waiting view at once, then the reload view again once the second fetch
		// also fails.
		reload.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ready_wait_layout).getVisibility());
		TestServer.await("reload view again", () -> reload.getVisibility() == View.VISIBLE);

		// An empty role id makes both the overview and the chart tab fail.
		BillboardCommonDetailActivity a = open(BillboardType.BillboardType_CX, "量化排行榜", "", "无名");
		for (int position : new int[] {0, 1}) {
			assertEquals(View.VISIBLE, tab(a, position).findViewById(R.id.please_reload_layout).getVisibility());
		}
	}

	@Test
	public void longPressOnAChartStopsThePagerAndPageScrollingUntilRelease() throws Exception {
		BillboardCommonDetailActivity a = openTrader();
		View page = tab(a, 1);
		View chart = chartOf(page);
		draw(chart);
		UnscrollableViewPager pager = (UnscrollableViewPager) a.findViewById(R.id.billboard_detail_pager);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.pull_refresh_scrollview);
		// Before the press, the pager scrolls and the inner scroll view accepts touches.
		assertTrue(pager.isScrollable());
		assertTrue(scroll.getRefreshableView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));

		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 150));
		// A second of looper time passes Android's long-press timeout while the finger is still
		// down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pager.isScrollable());
		// While the press is held, the inner scroll view refuses touches.
		assertFalse(scroll.getRefreshableView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 150));
		// Moving the held finger keeps the pager locked.
		assertFalse(pager.isScrollable());

		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 150));
		// Lifting the finger unlocks both the pager and the page scroll.
		assertTrue(pager.isScrollable());
		assertTrue(scroll.getRefreshableView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
	}

	@Test
	public void longPressOnALineChartOfOneDayStopsThePagerUntilRelease() throws Exception {
		// The same lock checked for role 1005's line chart on tab 1.
		BillboardCommonDetailActivity a = open(BillboardType.BillboardType_Trade, "实战排行榜", "1005", "逆势而为");
		View chart = chartOf(tab(a, 1));
		draw(chart);
		UnscrollableViewPager pager = (UnscrollableViewPager) a.findViewById(R.id.billboard_detail_pager);
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 150));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(pager.isScrollable());
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 150));
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 150));
		assertTrue(pager.isScrollable());
	}

	@Test
	public void aPageWhoseViewWasRebuiltStillStopsItsScrollOnALongPress() throws Exception {
		BillboardCommonDetailActivity a = openTrader();
		View scroll1 = tab(a, 1).findViewById(R.id.pull_refresh_scrollview);
		// Tab 5 is four tabs away from tab 1, beyond the three kept alive on each side.
		tab(a, 5);
		// the pager destroyed the view of tab 1 and hands the kept one back
		View page = tab(a, 1);
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) page.findViewById(R.id.pull_refresh_scrollview);
		// The rebuilt page hands back the same scroll view object.
		assertSame(scroll1, scroll);
		// the overview page next to it was rebuilt too
		PullToRefreshScrollView overview = (PullToRefreshScrollView) tab(a, 1, 0).findViewById(R.id.pull_refresh_scrollview);
		View chart = chartOf(page);
		draw(chart);
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 150));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(scroll.getRefreshableView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		// The long press on tab 1's chart also locks the neighbouring overview page.
		assertFalse(overview.getRefreshableView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		chart.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 240, 150));
		assertTrue(scroll.getRefreshableView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
		// Releasing the press unlocks both pages.
		assertTrue(overview.getRefreshableView().onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10)));
	}
}
