/*
 * Robolectric tests that open the fund detail screen with a fund code and name, the extras a fund
 * row tap sends, and check its fields, its chart and its list of values. open sets the login flag
 * and hash in UserCommonDataManager before building the activity, so the detail request made
 * during setup uses them. Each test then waits for detail_info to become visible, or for the
 * refusal toast. Hashes come from a direct login call, or from an unknown value in the refusal
 * case, and tearDown stops the activity and clears the login state.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordaria.iqx.chartview.LineChart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The fund detail as a fund ranking row tap opens it. */
@RunWith(RobolectricTestRunner.class)
public class JiJinBillboardDetailActivityTest {

	/**
	 * tearDown uses this without a null check, so every test has to call open.
	 */
	private ActivityController<JiJinBillboardDetailActivity> controller;

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		UserCommonDataManager.getInstance().setUserLogin(false);
		UserCommonDataManager.getInstance().setHashcode(null);
		TestServer.closeWindows();
	}

	/**
	 * The login flag and hash go into the singleton before the activity is built, because the
	 * tests then only wait, with nothing else to start the detail request.
	 */
	private JiJinBillboardDetailActivity open(String hash, String code, String name) throws Exception {
		TestServer.start();
		UserCommonDataManager.getInstance().setUserLogin(true);
		UserCommonDataManager.getInstance().setHashcode(hash);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiJinBillboardDetailActivity.class);
		intent.putExtra(JiJinBillboardDetailActivity.KEY_JIJIN_CODE, code);
		intent.putExtra(JiJinBillboardDetailActivity.KEY_JIJIN_NAME, name);
		controller = Robolectric.buildActivity(JiJinBillboardDetailActivity.class, intent).setup();
		return controller.get();
	}

	private static String text(JiJinBillboardDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String row(ListAdapter adapter, ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, which is read as its date, value
		// and change joined by spaces.
		View v = adapter.getView(position, null, list);
		return ((TextView) v.findViewById(R.id.date)).getText() + " " + ((TextView) v.findViewById(R.id.fund_value)).getText()
				+ " " + ((TextView) v.findViewById(R.id.week_winlost)).getText();
	}

	@Test
	public void showsTheFundsFieldsItsChartAgainstTheIndexAndItsValuesNewestFirst() throws Exception {
		TestServer.start();
		// Logs in through HttpCommunicationUtil rather than the login screen; Accounts.call
		// supplies the handler h and returns the answer from which the session hash is parsed.
		String hash = HttpCommunicationUtil.parseLoginResult(
				Accounts.call(h -> HttpCommunicationUtil.loginUser("demo", "demo123", h))).getHashCode();
		final JiJinBillboardDetailActivity a = open(hash, "501", "远航一号");
		TestServer.await("detail", () -> a.findViewById(R.id.detail_info).getVisibility() == View.VISIBLE);

		// ids and expected are parallel, ids[i] showing expected[i], so both arrays have to keep
		// the same twelve entries in the same order.
		int[] ids = {R.id.fund_name, R.id.initial_scale, R.id.latest_6_month, R.id.initial_nav, R.id.nav_percentage_total,
				R.id.max_lost, R.id.fund_type, R.id.start_date, R.id.nav_date, R.id.team, R.id.manager, R.id.running_state};
		String[] expected = {"远航一号", "5000万", "12.50%", "1.5200", "52.00%", "9.20%", "主动管理", "2019-03-01", "2024-03-22",
				"远航资本", "陈远航", "已结束"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(a, ids[i]));
		}
		assertEquals("曾任期货公司研究所所长。", text(a, R.id.resume));

		View chart = ((ViewGroup) a.findViewById(R.id.graphical_area)).getChildAt(0);
		assertTrue(chart instanceof LineChart);
		// Draws the chart with helpers from BillboardDetailActivityTest and collects the texts
		// drawn; the first and last dates of the values and both series names must appear.
		List<String> drawn = BillboardDetailActivityTest.texts(BillboardDetailActivityTest.draw(chart));
		for (String s : new String[] {"2024-03-18", "2024-03-22", "基金净值", "沪深300"}) {
			assertTrue(s + " in " + drawn, drawn.contains(s));
		}

		ListView list = (ListView) a.findViewById(R.id.graphical_data_list);
		ListAdapter adapter = list.getAdapter();
		// Five values, newest first, so position 0 is the latest and position 4 the oldest.
		assertEquals(5, adapter.getCount());
		assertEquals("2024-03-22 1.52 1.33%", row(adapter, list, 0));
		assertEquals("2024-03-20 1.47 -1.34%", row(adapter, list, 2));
		// The oldest value has no change, leaving a trailing space after its value.
		assertEquals("2024-03-18 1.48 ", row(adapter, list, 4));
	}

	@Test
	public void aFundWithoutIndexValuesShowsItsFieldsWithoutAChart() throws Exception {
		String hash = HttpCommunicationUtil.parseLoginResult(
				Accounts.call(h -> HttpCommunicationUtil.loginUser("demo", "demo123", h))).getHashCode();
		final JiJinBillboardDetailActivity a = open(hash, "502", "磐石稳健");
		TestServer.await("detail", () -> a.findViewById(R.id.detail_info).getVisibility() == View.VISIBLE);
		assertEquals("磐石投资", text(a, R.id.team));
		// Fund 502 has no index values, so nothing is added to the chart area even though its
		// fields show.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.graphical_area)).getChildCount());
	}

	@Test
	public void aRefusedDetailToastsAndShowsNothing() throws Exception {
		// An unknown session hash gets the detail refused.
		final JiJinBillboardDetailActivity a = open("no-such-session", "501", "远航一号");
		TestServer.await("toast", () -> "无法获取基金详细信息".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal neither the detail nor the waiting layout is visible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.detail_info).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ready_wait_layout).getVisibility());
		// clickMenuItem returns true when the item is handled, and action_return finishes the
		// screen.
		assertTrue(shadowOf(a).clickMenuItem(R.id.action_return));
		assertTrue(a.isFinishing());
	}
}
