/*
 * Robolectric tests that drive the four ranking fragments through their views and check rows,
 * headers, colours, filter dialogs, sorting, paging and the login mask against answers from
 * TestServer. Most tests call host, which starts the server and adds one fragment to a bare
 * FragmentActivity, and then loaded, which waits for the fragment's loading layout to stop being
 * VISIBLE before the table is read. The readers cells, column, row and headers rebuild what is on
 * screen from view positions, so they see only laid-out cells and follow screen order rather than
 * child order. Login state lives in the UserCommonDataManager singleton, and tearDown resets it
 * after every test along with the activity and any open windows.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvirel.futuresnews.BillboardCommonDetailActivity.BillboardType;
import com.galvirel.futuresnews.billboard.BillboardBaseFragment;
import com.galvirel.futuresnews.billboard.CXBillboardFragment;
import com.galvirel.futuresnews.billboard.JiJinBillboardFragment;
import com.galvirel.futuresnews.billboard.SiMuBillboardFragment;
import com.galvirel.futuresnews.billboard.TradeBillboardFragment;
import com.galvirel.futuresnews.billboard.view.BillboardPullToRefreshFixedRowColumnView;
import com.galvirel.futuresnews.billboard.view.FlexibleTableHeaderView.HeaderInfo;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The 排行 tab's four ranking tables against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BillboardTablesTest {

	/**
	 * Set by host, or by a test that builds its own activity; each test instance starts with it
	 * null.
	 */
	private ActivityController<? extends Activity> controller;

	@After
	public void tearDown() {
		// A test that fails before building any activity leaves this null, and the check keeps
		// tearDown from throwing on top of that failure.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// The singleton keeps its login flag and hash between tests, so a login from one test
		// would otherwise carry over to the next.
		UserCommonDataManager.getInstance().setUserLogin(false);
		UserCommonDataManager.getInstance().setHashcode(null);
		TestServer.closeWindows();
	}

	private static void idle(int ms) {
		// Advances the main looper's clock by ms and runs the tasks that fall due, which is how
		// posted and delayed UI work, such as pager scrolling, gets to run in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The fragment in a plain activity, made as BillboardView makes it. */
	private <T extends Fragment> T host(T f) throws Exception {
		// The server is started before the fragment exists, so the requests the fragment sends
		// once it is added have an answer for loaded() to wait for.
		TestServer.start();
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		controller = c;
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// A commit alone only schedules the transaction; running it here means the fragment's view
		// exists when host returns, so callers can look up views at once.
		c.get().getSupportFragmentManager().executePendingTransactions();
		return f;
	}

	/** Drops or rebuilds the fragment's view, as the pager does with pages it moves away from and back to. */
	private static void attach(Fragment f, boolean attached) {
		// Detaching destroys the fragment's view but keeps the instance and its fields, and
		// attaching inflates a fresh view, which lets tests check what state survives the rebuild.
		FragmentManager fm = f.getFragmentManager();
		(attached ? fm.beginTransaction().attach(f) : fm.beginTransaction().detach(f)).commit();
		fm.executePendingTransactions();
	}

	private static void loaded(Fragment f) throws Exception {
		// Passes as soon as the loading layout is GONE or INVISIBLE; the short idle afterwards
		// lets pending main-thread work run so the new cells are laid out before they are read.
		TestServer.await("the table", () -> f.getView().findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
		idle(50);
	}

	private static void topTypes(Fragment f, int count) throws Exception {
		// Reads the private topTypeList by reflection and waits until it holds exactly count
		// entries, meaning the ranking types have arrived; tests call this before checking the
		// filter dialog's ranking spinner, e.g. 4 for the trade table, whose spinner runs from 全部
		// at 0 to 新锐榜 at 3.
		TestServer.await("the ranking types", () -> ReflectionHelpers.<List<?>>getField(f, "topTypeList").size() == count);
	}

	private static BillboardPullToRefreshFixedRowColumnView ptr(Fragment f) {
		return (BillboardPullToRefreshFixedRowColumnView) f.getView().findViewById(R.id.pull_refresh_table);
	}

	private static FlexibleFixHeadColumnTableView table(Fragment f) {
		// The pull-to-refresh view wraps the table, and touches meant for the table itself, such
		// as taps and sideways drags, go to this inner view.
		return ptr(f).getRefreshableView();
	}

	/** The shown cells, row by row, left to right. */
	private static List<List<TextView>> cells(Fragment f) {
		FlexibleFixHeadColumnTableView t = table(f);
		// Cells are keyed by top and then by left, so the TreeMaps yield rows top to bottom and
		// cells left to right whatever order the table keeps its children in; two children with
		// the same top and left would keep only the later one.
		TreeMap<Integer, TreeMap<Integer, TextView>> grid = new TreeMap<Integer, TreeMap<Integer, TextView>>();
		// Only children the table has laid out are visited, so rows and columns scrolled off
		// screen are not in the result.
		for (int i = 0; i < t.getChildCount(); i++) {
			View c = t.getChildAt(i);
			grid.computeIfAbsent(c.getTop(), k -> new TreeMap<Integer, TextView>()).put(c.getLeft(),
					(TextView) c.findViewById(android.R.id.text1));
		}
		List<List<TextView>> rows = new ArrayList<List<TextView>>();
		for (TreeMap<Integer, TextView> r : grid.values()) {
			rows.add(new ArrayList<TextView>(r.values()));
		}
		return rows;
	}

	/** The texts of one shown column, top to bottom. */
	private static List<String> column(Fragment f, int index) {
		List<String> out = new ArrayList<String>();
		for (List<TextView> r : cells(f)) {
			// index counts the shown cells of a row: 1 is the name column in the ranking tables
			// and 0 in the fund table; a row with no more than index cells makes get throw.
			out.add(r.get(index).getText().toString());
		}
		return out;
	}

	private static String row(Fragment f, int index) {
		StringBuilder sb = new StringBuilder();
		for (TextView tv : cells(f).get(index)) {
			// Joins the row's texts with single spaces, so the first trade row starts with its
			// rank 1, then the trader, then 2.35; an empty cell leaves a double or trailing space.
			sb.append(sb.length() == 0 ? "" : " ").append(tv.getText());
		}
		return sb.toString();
	}

	/** The header views, left to right. */
	private static List<View> headerViews(Fragment f) {
		ViewGroup h = (ViewGroup) f.getView().findViewById(R.id.header_layout);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < h.getChildCount(); i++) {
			out.add(h.getChildAt(i));
		}
		// The header layout's children need not be in screen order, so sorting by left gives the
		// order the user sees, also after a sideways drag has moved the scrolling headers.
		out.sort((a, b) -> a.getLeft() - b.getLeft());
		return out;
	}

	private static List<String> headers(Fragment f) {
		List<String> out = new ArrayList<String>();
		for (View v : headerViews(f)) {
			out.add(((TextView) v.findViewById(R.id.header_text)).getText().toString());
		}
		return out;
	}

	private static View header(Fragment f, String text) {
		// indexOf gives -1 for a text no header shows, so get then throws and the test fails here;
		// with two equal texts the leftmost wins.
		return headerViews(f).get(headers(f).indexOf(text));
	}

	private static int arrow(Fragment f, String text) {
		// getCreatedFromResId is the resource the arrow drawable was loaded from; the tests read
		// ftops_updownarrow as unsorted, ftops_downarrow as descending and ftops_uparrow as
		// ascending.
		return shadowOf(((ImageView) header(f, text).findViewById(R.id.header_symbol)).getDrawable()).getCreatedFromResId();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and the meta state is 0; x and y are in the
		// coordinates of the view the event is dispatched to.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void drag(View v, float x1, float y1, float x2, float y2) {
		touch(v, MotionEvent.ACTION_DOWN, x1, y1);
		// The move passes the midpoint before the end, so the view sees two steps of motion before
		// the release; the content is expected to follow the whole distance, e.g. x 150 to 130
		// shifts the scrolling columns left by 20.
		touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(v, MotionEvent.ACTION_MOVE, x2, y2);
		touch(v, MotionEvent.ACTION_UP, x2, y2);
	}

	/** Taps the table's cell that shows the text and returns the screen it started. */
	private static Intent tapRow(Fragment f, String text) {
		for (List<TextView> r : cells(f)) {
			for (TextView tv : r) {
				if (tv.getText().toString().equals(text)) {
					// When the TextView is a direct child of the table it is the cell itself;
					// otherwise its parent is, and the tap lands on that cell's centre in table
					// coordinates.
					View cell = tv.getParent() instanceof FlexibleFixHeadColumnTableView ? tv : (View) tv.getParent();
					float x = cell.getLeft() + cell.getWidth() / 2f;
					float y = cell.getTop() + cell.getHeight() / 2f;
					// A DOWN and an UP at one point with no move count as a tap on the table; the
					// started Intent is then taken from the activity's shadow, which gives null
					// when nothing started.
					touch(table(f), MotionEvent.ACTION_DOWN, x, y);
					touch(table(f), MotionEvent.ACTION_UP, x, y);
					return shadowOf(f.getActivity()).getNextStartedActivity();
				}
			}
		}
		// The text must be in a cell currently laid out; rows scrolled out of view are not found.
		throw new AssertionError("no cell " + text);
	}

	private static Dialog filter(Fragment f) {
		f.getView().findViewById(R.id.to_search).performClick();
		// Relies on to_search opening a dialog; getLatestDialog returns the newest one shown, so
		// an earlier dialog would come back if none opened.
		return ShadowDialog.getLatestDialog();
	}

	private static void search(Fragment f, Dialog d) throws Exception {
		d.findViewById(R.id.search).performClick();
		// When the input is refused, the dialog stays open and a toast shows, so no load is waited
		// for and the caller can check the toast; a closed dialog means a reload began.
		if (!d.isShowing()) {
			loaded(f);
		}
	}

	private static CheckBox box(Dialog d, int id) {
		return (CheckBox) d.findViewById(id);
	}

	private static void assertDetail(Intent i, String top, String role, String user, String type, BillboardType flag) {
		assertEquals(BillboardCommonDetailActivity.class.getName(), i.getComponent().getClassName());
		// Comparing lists lets a failure show all five extras at once; the flag is read as a
		// Serializable because the BillboardType enum travels that way.
		assertEquals(Arrays.asList(top, role, user, type, flag), Arrays.asList(i.getStringExtra("TOPID_KEY"),
				i.getStringExtra("ROLEID_KEY"), i.getStringExtra("USERNAME_KEY"), i.getStringExtra("BILLBOARD_TYPE_KEY"),
				i.getSerializableExtra("BILLBOARD_TYPE_FLAG_KEY")));
	}

	/**
	 * Narrower than the class's w360dp screen; the sideways drag below is checked at this width.
	 */
	@Test
	@Config(qualifiers = "w200dp-h640dp")
	public void rankingTabShowsTheFourTablesWithFixedColumnsHeadersAndColours() throws Exception {
		TestServer.start();
		// Logged out, so the fourth page has to show its login mask at the end of this test.
		UserCommonDataManager.getInstance().setUserLogin(false);
		TestUi.loadCategories();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		controller = c;
		MainActivity a = c.get();
		// tv_paihang switches the main screen to the ranking tab and its pager.
		a.findViewById(R.id.tv_paihang).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.billboard_pager);
		// The tag the support FragmentPagerAdapter gives the page at position 0; the same pattern
		// finds pages 1 to 3 below.
		Fragment trade = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.billboard_pager + ":0");
		loaded(trade);

		assertEquals(Arrays.asList("总排名", "交易者", "累计净值", "客户权益", "累计净利润"), headers(trade).subList(0, 5));
		assertTrue(row(trade, 0).startsWith("1 稳健老王 2.35 3520000.00 1850000.50 "));
		assertEquals(Arrays.asList("稳健老王", "趋势猎手", "短线小李", "套利工坊", "逆势而为"), column(trade, 1));
		// 累计净利润 is red or green by sign, the other columns black
		List<List<TextView>> cells = cells(trade);
		// Column 4 is 累计净利润: row 0 is red (0xFFFF0000) and row 2 green (0xFF669900) by the sign of
		// the value, while column 6 stays opaque black.
		assertEquals(0xFFFF0000, cells.get(0).get(4).getCurrentTextColor());
		assertEquals(0xFF669900, cells.get(2).get(4).getCurrentTextColor());
		assertEquals(0xFF000000, cells.get(2).get(6).getCurrentTextColor());

		// a sideways drag scrolls the other columns under the two fixed ones, the headers follow
		View firstScrolling = cells.get(0).get(2);
		// A cell of the first scrolling column, whose left is recorded so the drag's effect can be
		// measured.
		int left = firstScrolling.getLeft();
		// The drag moves 20 pixels left from x 150, so this column should shift by exactly -20
		// while the rank column stays at 0.
		drag(table(trade), 150, 100, 130, 100);
		assertEquals(left - 20, firstScrolling.getLeft());
		assertEquals(0, cells.get(0).get(0).getLeft());
		List<View> hv = headerViews(trade);
		assertEquals(Arrays.asList("总排名", "交易者"), headers(trade).subList(0, 2));
		assertTrue(((HeaderInfo) hv.get(0).getTag()).isFixed);
		// The trader text sits inside a parent view, so it is the parent's left that must line up
		// with the second fixed header.
		assertEquals(((View) cells.get(0).get(1).getParent()).getLeft(), hv.get(1).getLeft());
		// The header of the first scrolling column moves with its cells, so both report the same
		// left after the drag.
		assertEquals(firstScrolling.getLeft(), header(trade, "累计净值").getLeft());

		// the other three tables, as the pager shows them
		String[] first = {"远航资本", "阿尔法一号"};
		// Pages 1 and 2 load tables whose first names are in first; page 3, the fund table, needs
		// a login and shows only its mask, so loaded() is not called for it.
		for (int p = 1; p <= 3; p++) {
			pager.setCurrentItem(p);
			// Lets the pager finish moving and create the page before the page is looked up by
			// tag.
			idle(400);
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.billboard_pager + ":" + p);
			if (p < 3) {
				loaded(f);
				assertEquals(first[p - 1], column(f, 1).get(0));
			} else {
				assertEquals(View.VISIBLE, f.getView().findViewById(R.id.view_mask).getVisibility());
				assertEquals("本栏目必须先登录才能浏览", ((TextView) f.getView().findViewById(R.id.mask_hint)).getText().toString());
			}
		}
	}

	@Test
	public void tradeFilterDialogChecksTheChoicesAndFiltersTheList() throws Exception {
		TradeBillboardFragment f = host(new TradeBillboardFragment());
		loaded(f);
		// The trade table has four ranking types; waiting for them means the spinner checked below
		// has its entries.
		topTypes(f, 4);
		Dialog d = filter(f);
		Spinner tops = (Spinner) d.findViewById(R.id.trader_billboard_type_spinner);
		assertEquals("全部", tops.getAdapter().getItem(0));
		assertEquals("新锐榜", tops.getAdapter().getItem(3));
		// neither list kind, then no money kind: refused with a toast, the dialog stays
		box(d, R.id.trader_billboard_type_checkbox).setChecked(false);
		search(f, d);
		assertEquals("请选择排行榜类别", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Clicking the label brings back a ranking kind, so the next search is refused only for
		// the money kind; the ranking kind is checked first and the money kind after it.
		d.findViewById(R.id.tv_trader_billboard_type).performClick();
		box(d, R.id.trader_futures_moneytype_all).setChecked(false);
		search(f, d);
		assertEquals("请选择资金类别", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// 月度冠军榜 below 1,000,000
		tops.setSelection(1);
		// Ranking 1 with money below 1,000,000 leaves a single trader, and tapping that row sends
		// top id 1, the chosen ranking, with role 1002.
		d.findViewById(R.id.tv_trader_futures_moneytype_below_100w).performClick();
		search(f, d);
		assertFalse(d.isShowing());
		assertEquals(Arrays.asList("趋势猎手"), column(f, 1));
		assertDetail(tapRow(f, "趋势猎手"), "1", "1002", "趋势猎手", "实战排行榜", BillboardType.BillboardType_Trade);
		// the pager rebuilds the page's view: the chosen ranking stays
		attach(f, false);
		attach(f, true);
		topTypes(f, 4);
		idle(50);
		assertDetail(tapRow(f, "趋势猎手"), "1", "1002", "趋势猎手", "实战排行榜", BillboardType.BillboardType_Trade);

		// the futures box at 全部 lists every ranking (top_id 0) with the keyword
		d = filter(f);
		// Checking the futures kind clears the ranking kind, so the dialog keeps the two kinds
		// exclusive.
		box(d, R.id.trader_futures_type_checkbox).setChecked(true);
		assertFalse(box(d, R.id.trader_billboard_type_checkbox).isChecked());
		d.findViewById(R.id.tv_trader_futures_moneytype_all).performClick();
		((EditText) d.findViewById(R.id.keyword_input)).setText(" 小李 ");
		// The keyword is entered with a space on both sides and still finds the one trader whose
		// name holds it; with the futures box at 全部 the row carries top id 0.
		search(f, d);
		assertEquals(Arrays.asList("短线小李"), column(f, 1));
		assertEquals("总排名", headers(f).get(0));
		assertDetail(tapRow(f, "短线小李"), "0", "1003", "短线小李", "实战排行榜", BillboardType.BillboardType_Trade);
	}

	@Test
	public void tradeFuturesModeShowsOneFuturesProfitTable() throws Exception {
		TradeBillboardFragment f = host(new TradeBillboardFragment());
		loaded(f);
		Dialog d = filter(f);
		Spinner futures = (Spinner) d.findViewById(R.id.trader_billboard_future_spinner);
		assertEquals("全部", futures.getAdapter().getItem(0));
		// Position 2 of the futures spinner, counting 全部 at 0, picks the futures whose profit
		// table is shown next.
		futures.setSelection(2);
		d.findViewById(R.id.tv_trader_futures_type).performClick();
		// Choosing futures mode disables the keyword field, so no keyword can narrow this table.
		assertFalse(d.findViewById(R.id.keyword_input).isEnabled());
		search(f, d);
		// Futures mode swaps in its own eight headers, ranked by 盈利额排名 instead of 总排名, and this
		// table holds two rows.
		assertEquals(Arrays.asList("盈利额排名", "管理者", "品种净利润", "品种累计手续费", "品种胜率", "账户权益", "起始时间", "截止时间"), headers(f));
		assertEquals("1 稳健老王 320000.00 8000.00 66.0 3520000.00 2019-03-01 2024-03-22", row(f, 0));
		assertEquals("2 趋势猎手 -15000.00 2100.00 40.0 860000.00 2020-06-15 2024-03-22", row(f, 1));
		assertEquals(2, cells(f).size());
		assertDetail(tapRow(f, "趋势猎手"), "0", "1002", "趋势猎手", "实战排行榜", BillboardType.BillboardType_Trade);
	}

	@Test
	public void tappingASortableHeaderReloadsSortedByItsKey() throws Exception {
		TradeBillboardFragment f = host(new TradeBillboardFragment());
		loaded(f);
		// Sortable headers start with the up-down arrow; a header that cannot sort, such as 交易者,
		// hides its arrow.
		assertEquals(R.drawable.ftops_updownarrow, arrow(f, "累计净值"));
		assertEquals(View.GONE, header(f, "交易者").findViewById(R.id.header_symbol).getVisibility());

		// A first tap on 累计净值 reloads in descending order, which swaps the third and fourth
		// traders and turns its arrow down.
		header(f, "累计净值").performClick();
		loaded(f);
		assertEquals(Arrays.asList("稳健老王", "趋势猎手", "套利工坊", "短线小李", "逆势而为"), column(f, 1));
		assertEquals(R.drawable.ftops_downarrow, arrow(f, "累计净值"));
		// Sorting by another column resets the previous header to the up-down arrow, so only one
		// column at a time shows a direction.
		header(f, "客户权益").performClick();
		loaded(f);
		assertEquals(Arrays.asList("稳健老王", "套利工坊", "趋势猎手", "短线小李", "逆势而为"), column(f, 1));
		assertEquals(R.drawable.ftops_updownarrow, arrow(f, "累计净值"));
		assertEquals(R.drawable.ftops_downarrow, arrow(f, "客户权益"));
		// 最大回撤 sorts ascending on its first tap, unlike the two columns above.
		header(f, "最大回撤").performClick();
		loaded(f);
		assertEquals(R.drawable.ftops_uparrow, arrow(f, "最大回撤"));
		// the column already sorted: nothing to do
		header(f, "最大回撤").performClick();
		// Checked at once, without waiting: a tap on the column already sorted starts no load, so
		// the loading layout never appears.
		assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void simuTableFiltersByRankingOrFuturesAndOpensTheManager() throws Exception {
		SiMuBillboardFragment f = host(new SiMuBillboardFragment());
		loaded(f);
		// The private fund table has thirteen columns, ranked by 排名 with 管理者 as the name column.
		assertEquals(Arrays.asList("排名", "管理者", "综合得分", "收益率", "收益得分", "回撤率", "风控得分", "账户权益", "资产得分", "累计净盈亏",
				"累计手续费", "起始时间", "截止时间"), headers(f));
		assertEquals("1 远航资本 88.5 68.00 1.52 9.20 7.80 52000000.00 48000000.00 21000000.00 800000.00 2019-01-02 2024-03-22",
				row(f, 0));
		// Column 9 is 累计净盈亏, and row 2 is green as in the trade table's profit column.
		assertEquals(0xFF669900, cells(f).get(2).get(9).getCurrentTextColor());
		// This table has three ranking types.
		topTypes(f, 3);

		Dialog d = filter(f);
		box(d, R.id.simu_billboard_type_checkbox).setChecked(false);
		search(f, d);
		assertEquals("请选择排行榜类别", ShadowToast.getTextOfLatestToast());
		// After the toast the label click brings back the ranking kind, and position 2 of the
		// ranking spinner gives a two-row table whose rows send top id 12.
		d.findViewById(R.id.tv_simu_billboard_type).performClick();
		((Spinner) d.findViewById(R.id.simu_billboard_type_spinner)).setSelection(2);
		search(f, d);
		assertEquals(Arrays.asList("远航资本", "磐石投资"), column(f, 1));
		assertDetail(tapRow(f, "磐石投资"), "12", "2002", "磐石投资", "资管排行榜", BillboardType.BillboardType_Simu);
		// the futures box at 全部 lists every ranking with top_id 0, and a row tap passes that on
		d = filter(f);
		// Checking the futures box at 全部 makes a tap on the same manager send top id 0.
		box(d, R.id.simu_futures_type_checkbox).setChecked(true);
		search(f, d);
		assertDetail(tapRow(f, "磐石投资"), "0", "2002", "磐石投资", "资管排行榜", BillboardType.BillboardType_Simu);

		d = filter(f);
		((Spinner) d.findViewById(R.id.simu_billboard_future_spinner)).setSelection(4);
		// Futures position 4 gives a one-row futures profit table headed by 盈利额排名, as in the trade
		// table.
		box(d, R.id.simu_futures_type_checkbox).setChecked(true);
		search(f, d);
		assertEquals("盈利额排名", headers(f).get(0));
		assertEquals(Arrays.asList("1 激流基金 -52000.00 7000.00 35.0 600000.00 2022-03-01 2024-03-22"), Arrays.asList(row(f, 0)));
	}

	@Test
	public void cxTableFiltersByMoneyAndOpensTheTrader() throws Exception {
		CXBillboardFragment f = host(new CXBillboardFragment());
		loaded(f);
		assertEquals("1 阿尔法一号 1.45 2600000.00 810000.00 150000.00 45.00 8.00 55.0 2020-01-06 2024-03-22", row(f, 0));
		assertEquals("总排名", headers(f).get(0));
		topTypes(f, 2);

		Dialog d = filter(f);
		// Unchecking the only money kind is refused before any load.
		box(d, R.id.cx_futures_moneytype_all).setChecked(false);
		search(f, d);
		assertEquals("请选择资金类别", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
		// Money above 1,000,000 leaves a single row.
		d.findViewById(R.id.tv_cx_futures_moneytype_above_100w).performClick();
		search(f, d);
		assertEquals(Arrays.asList("阿尔法一号"), column(f, 1));

		d = filter(f);
		// Reopened, the dialog still holds the money choice it was closed with.
		assertTrue(box(d, R.id.cx_futures_moneytype_above_100w).isChecked());
		d.findViewById(R.id.tv_cx_futures_moneytype_all).performClick();
		((Spinner) d.findViewById(R.id.cx_billboard_type_spinner)).setSelection(1);
		// Money back at 全部 with ranking 1 gives two rows, the second of which sends top id 21 and
		// role 3002.
		search(f, d);
		assertEquals(Arrays.asList("阿尔法一号", "网格机器人"), column(f, 1));
		assertDetail(tapRow(f, "网格机器人"), "21", "3002", "网格机器人", "量化排行榜", BillboardType.BillboardType_CX);
	}

	@Test
	public void fullPagesLoadMoreAtTheBottomUntilAShortPage() throws Exception {
		CXBillboardFragment f = host(new CXBillboardFragment());
		loaded(f);
		BillboardPullToRefreshFixedRowColumnView ptr = ptr(f);
		// A full page holds 100 rows.
		assertEquals(100, ptr.getAdapter().getRowCount());
		View loading = f.getView().findViewById(R.id.loading_layout);

		// reaching the last row of a full page asks for page 2 and keeps the place
		drag(ptr, 100, 400, 100, -5000);
		// The upward drag of 5400 pixels reaches the last row, and the loading layout shows at
		// once for page 2.
		assertEquals(View.VISIBLE, loading.getVisibility());
		loaded(f);
		// Page 2 adds 51 rows to the 100, and the list keeps its place near the old bottom, where
		// 网格98号 is still in view.
		assertEquals(151, ptr.getAdapter().getRowCount());
		assertTrue(column(f, 1).contains("网格98号"));
		// page 2 was short: the bottom asks no more
		drag(ptr, 100, 400, 100, -5000);
		// The last shown row is 网格149号, so the bottom was reached; page 2 held fewer than 100
		// rows, so no load starts and the count stays 151.
		assertEquals("网格149号", column(f, 1).get(cells(f).size() - 1));
		assertEquals(View.INVISIBLE, loading.getVisibility());
		assertEquals(151, ptr.getAdapter().getRowCount());

		// 回到顶部, then a pull down reloads page 1
		f.getView().findViewById(R.id.to_top).performClick();
		// to_top scrolls the table back to its first row.
		assertTrue(table(f).isAtTopPosition());
		assertEquals("阿尔法一号", column(f, 1).get(0));
		// A DOWN and moves to y 140, 150 and 500 pull the table down from the top; the idle lets
		// the refresh start before loaded() waits for page 1, which resets the count to 100.
		touch(ptr, MotionEvent.ACTION_DOWN, 100, 100);
		for (int y : new int[] {140, 150, 500}) {
			touch(ptr, MotionEvent.ACTION_MOVE, 100, y);
		}
		touch(ptr, MotionEvent.ACTION_UP, 100, 500);
		idle(1000);
		loaded(f);
		assertEquals(100, ptr.getAdapter().getRowCount());
	}

	private static void login() throws Exception {
		TestServer.start();
		// Logs in through the login screen with an account TestServer accepts; the screen
		// finishing marks success, and the resulting hash is left in UserCommonDataManager for the
		// tests to read.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText("demo");
		((EditText) login.findViewById(R.id.et_password)).setText("demo123");
		login.findViewById(R.id.login_button).performClick();
		TestServer.await("login", login::isFinishing);
	}

	@Test
	public void fundTableIsMaskedUntilALoginThenLoads() throws Exception {
		UserCommonDataManager.getInstance().setUserLogin(false);
		JiJinBillboardFragment f = host(new JiJinBillboardFragment());
		idle(200);
		// Logged out, the fund table shows the mask, and its adapter holds no rows.
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.view_mask).getVisibility());
		assertEquals("本栏目必须先登录才能浏览", ((TextView) f.getView().findViewById(R.id.mask_hint)).getText().toString());
		assertEquals(0, ptr(f).getAdapter().getRowCount());

		// the login comes while the page's view is gone
		attach(f, false);
		// The login happens while the view is detached; the rebuilt view then hides the mask and
		// loads, so the view reads the login state when it is created.
		login();
		attach(f, true);
		assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.view_mask).getVisibility());
		loaded(f);
		assertEquals(Arrays.asList("远航一号", "磐石稳健"), column(f, 0));
	}

	@Test
	public void fundTableRefusedOrFailedShowsTheMaskOrTheReloadView() throws Exception {
		login();
		// The valid hash is kept so it can be restored later in the test.
		String hash = UserCommonDataManager.getInstance().getHashcode();
		// a hash the server does not know: no markets, no right to the section
		UserCommonDataManager.getInstance().setHashcode("nobody");
		// With an unknown hash the server grants no markets and no right to the section, and the
		// mask shows the refusal text instead of the login prompt.
		JiJinBillboardFragment f = host(new JiJinBillboardFragment());
		TestServer.await("the mask", () -> "您无权查看本栏目".equals(((TextView) f.getView().findViewById(R.id.mask_hint)).getText().toString()));
		assertEquals(View.VISIBLE, f.getView().findViewById(R.id.view_mask).getVisibility());
		// Destroys the first activity now, because host below replaces controller and tearDown
		// stops only the second one.
		controller.pause().stop().destroy();
		// the refusal reaches the market and strategy callback once
		int[] refusals = {0};
		// Calls the market and strategy request directly with the unknown hash; the counter checks
		// that the refusal reaches the callback exactly once.
		BillboardCommunicationUtil.getJiJinBillboardMarketAndStrategyTypeList("nobody", (m, s) -> refusals[0]++);
		TestServer.await("the refusal", () -> refusals[0] > 0);
		assertEquals(1, refusals[0]);

		// a login event with that hash: the list fails and the reload view shows; a tap on it retries
		UserCommonDataManager.getInstance().setUserLogin(false);
		// This fragment starts logged out and masked, so no list is requested until the login
		// event below.
		JiJinBillboardFragment g = host(new JiJinBillboardFragment());
		idle(100);
		UserCommonDataManager.getInstance().setUserLogin(true);
		// A login event while the unknown hash is still set: the list request fails and the reload
		// view shows instead of the table.
		EventBusWrapper.postLoginEvent(true);
		loaded(g);
		View reload = g.getView().findViewById(R.id.please_reload_layout);
		assertEquals(View.VISIBLE, reload.getVisibility());
		// Restoring the valid hash before tapping the reload view lets the retry succeed.
		UserCommonDataManager.getInstance().setHashcode(hash);
		reload.performClick();
		loaded(g);
		assertEquals(View.INVISIBLE, reload.getVisibility());
		assertEquals(Arrays.asList("远航一号", "磐石稳健"), column(g, 0));

		// a server error on the next load shows the reload view too
		TestServer.whileFailing(() -> {
			// A header tap while the server fails starts a load that fails, and the reload view
			// shows again.
			header(g, "综合得分").performClick();
			loaded(g);
			assertEquals(View.VISIBLE, reload.getVisibility());
		});
	}

	@Test
	public void fundTableShowsFormattedScoresFiltersAndOpensTheFund() throws Exception {
		login();
		JiJinBillboardFragment f = host(new JiJinBillboardFragment());
		loaded(f);
		assertEquals(Arrays.asList("基金名称", "参与市场", "综合得分", "净值", "收益得分", "风控得分", "规模得分", "近半年收益率", "近一年收益率",
				"成立日期"), headers(f));
		// Scores and net value show two decimals, a zero score shows as a bare 0, and the two
		// yield columns carry a percent sign.
		assertEquals("远航一号 主动管理 1.35 1.52 8.20 1.10 2.30 12.50% 21.30% 2019-03-01", row(f, 0));
		assertEquals("磐石稳健 混合多策略 -0.40 1.08 0 -0.50 0.20 -3.10% 4.00% 2021-05-06", row(f, 1));
		// Column 7, 近半年收益率, is red for the positive row and green for the negative one.
		assertEquals(0xFFFF0000, cells(f).get(0).get(7).getCurrentTextColor());
		assertEquals(0xFF669900, cells(f).get(1).get(7).getCurrentTextColor());

		// markets and strategies come from the server
		Dialog d = filter(f);
		Spinner markets = (Spinner) d.findViewById(R.id.jijin_billboard_market_type_spinner);
		Spinner strategies = (Spinner) d.findViewById(R.id.jijin_billboard_strategy_type_spinner);
		// The market spinner's three items and the strategy spinner's items come from the server's
		// lists.
		assertEquals(3, markets.getCount());
		assertEquals("股票", markets.getAdapter().getItem(2));
		assertEquals("主动管理", strategies.getAdapter().getItem(1));
		markets.setSelection(2);
		strategies.setSelection(1);
		// Market 2 with strategy 1, chosen through the market label, leaves one fund; next the
		// strategy box alone leaves the other fund, then the strategy label with a keyword leaves
		// the first again.
		d.findViewById(R.id.tv_jijin_billboard_market_type).performClick();
		search(f, d);
		assertEquals(Arrays.asList("磐石稳健"), column(f, 0));
		d = filter(f);
		box(d, R.id.jijin_billboard_market_type_checkbox).setChecked(false);
		box(d, R.id.jijin_billboard_strategy_type_checkbox).setChecked(true);
		search(f, d);
		assertEquals(Arrays.asList("远航一号"), column(f, 0));
		d = filter(f);
		d.findViewById(R.id.tv_jijin_billboard_strategy_type).performClick();
		((EditText) d.findViewById(R.id.keyword_input)).setText("磐石");
		search(f, d);
		assertEquals(Arrays.asList("磐石稳健"), column(f, 0));

		// Any cell of a fund row opens the fund detail; here the market cell of the second fund is
		// tapped, and the intent carries its code 502 and its name.
		Intent i = tapRow(f, "混合多策略");
		assertEquals(JiJinBillboardDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("502", i.getStringExtra(JiJinBillboardDetailActivity.KEY_JIJIN_CODE));
		assertEquals("磐石稳健", i.getStringExtra(JiJinBillboardDetailActivity.KEY_JIJIN_NAME));

		// a keyword with a space goes out encoded and matches no fund
		d = filter(f);
		((EditText) d.findViewById(R.id.keyword_input)).setText("磐石 稳健");
		// The space inside the keyword is sent encoded and no fund name holds it, so the table is
		// left empty.
		search(f, d);
		assertEquals(0, ptr(f).getAdapter().getRowCount());
	}

	@Test
	public void fundScoresThatAreNotPlainNumbersShowZero() {
		// The parser is called directly: credit and y_credit hold text that is not a plain number,
		// with a comma or a percent sign, and come back as "0", while year keeps its text
		// unchanged.
		List<HashMap<String, String>> rows = BillboardCommunicationUtil.parseGetJiJinBillboardList(
				"{\"data\":{\"data\":[{\"credit\":\"1,200.5\",\"y_credit\":\"8%\",\"year\":\"1,021.3%\"}]}}");
		assertEquals(Arrays.asList("0", "0", "1,021.3%"),
				Arrays.asList(rows.get(0).get("credit"), rows.get(0).get("y_credit"), rows.get(0).get("year")));
	}

	@Test
	public void fundSortColumnsToggleDescendingAndAscending() throws Exception {
		login();
		JiJinBillboardFragment f = host(new JiJinBillboardFragment());
		loaded(f);
		assertEquals(R.drawable.ftops_updownarrow, arrow(f, "综合得分"));
		List<String> desc = Arrays.asList("远航一号", "磐石稳健");
		List<String> asc = Arrays.asList("磐石稳健", "远航一号");
		// Taps 0, 1 and 2 on 综合得分 alternate descending, ascending and descending order, with the
		// arrow turning down, up and down.
		for (int tap = 0; tap < 3; tap++) {
			header(f, "综合得分").performClick();
			loaded(f);
			assertEquals(tap % 2 == 0 ? desc : asc, column(f, 0));
			assertEquals(tap % 2 == 0 ? R.drawable.ftops_downarrow : R.drawable.ftops_uparrow, arrow(f, "综合得分"));
		}
		// Switching to another column starts it descending and resets 综合得分 to the up-down arrow.
		header(f, "近一年收益率").performClick();
		loaded(f);
		assertEquals(desc, column(f, 0));
		assertEquals(R.drawable.ftops_downarrow, arrow(f, "近一年收益率"));
		assertEquals(R.drawable.ftops_updownarrow, arrow(f, "综合得分"));
	}
}
