/*
 * Fetches chart data through the BillboardCommunicationUtil request methods and checks how the
 * parsed JSONCommunicationChartData lays out the x axis, the line series, the pie blocks and their
 * colours. For the bar chart it also checks how the drawn view places the bars. The fetch helper
 * starts the test server, hands the request a callback that stores the parsed object, and waits
 * until that object is set, so each test starts from finished data. The bar test draws onto
 * BillboardDetailActivityTest.BarCanvas to read back the rectangles.
 */
package com.galvirel.futuresnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData.ChartOneBlockData;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData.ChartOnePartData;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData.ChartType;
import com.galvirel.futuresnews.utils.BillboardChartDataUtil;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;
import com.galvirel.futuresnews.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The chart XML the server sends, as the parsers read it and the builders draw it. */
@RunWith(RobolectricTestRunner.class)
public class BillboardChartDataTest {

	/**
	 * Lets each test choose which request method to call, while fetch supplies the callback that
	 * collects the result.
	 */
	private interface Fetch {
		void send(BillboardCommunicationUtil.BillboardGraphDataCallback callback);
	}

	private static JSONCommunicationChartData fetch(Fetch fetch) throws Exception {
		TestServer.start();
		// A one-element array lets the callback lambda store the result, because a captured local
		// must stay effectively final.
		final JSONCommunicationChartData[] result = {null};
		fetch.send(data -> result[0] = data);
		// The callback can come later than the request call returns, so this waits until the slot
		// is filled; a null delivery would keep it waiting.
		TestServer.await("chart data", () -> result[0] != null);
		return result[0];
	}

	@Test
	public void lineGraphValuesAreMatchedToTheSeriesByXid() throws Exception {
		JSONCommunicationChartData data = fetch(cb -> BillboardCommunicationUtil.getTraderBillboardGraphData(
				ChartType.CHART_CURVE, "show", "equity", "1001", "0", cb));
		assertEquals(ChartType.CHART_CURVE, data.getChartType());
		assertEquals(JSONCommunicationChartData.XAxisValueType.XAxisValueType_Date, data.getxAxisType());
		assertEquals(Arrays.asList("2024-03-18", "2024-03-19", "2024-03-20", "2024-03-21", "2024-03-22"), data.getxAxisData());
		ChartOnePartData equity = data.getPartsData().get(0);
		ChartOnePartData flows = data.getPartsData().get(1);
		assertEquals("客户权益", equity.partName);
		assertEquals(Color.parseColor("#0066CC"), equity.partColor);
		// The equity series has a value for each of the five dates.
		assertEquals(5, equity.partData.size());
		// 出入金 has no value for xid 1 and 3: those slots stay empty, the others keep their place.
		assertEquals("出入金", flows.partName);
		assertEquals(Arrays.asList("0", null, "50000", null, "0"), flows.partData);
	}

	@Test
	public void pieSlicesKeepTheirOrderAndTakeThePaletteColours() throws Exception {
		JSONCommunicationChartData data = fetch(cb -> BillboardCommunicationUtil.getTraderBillboardGraphData(
				ChartType.CHART_PIE_LOST, "fetch_profit", null, "1001", "0", cb));
		// The request asks for CHART_PIE_LOST, but the parsed type reads back as plain CHART_PIE.
		assertEquals(ChartType.CHART_PIE, data.getChartType());
		assertEquals(2, data.getPieBlocksData().size());
		String[] names = {"股指", "锌"};
		String[] values = {"42000", "8000"};
		for (int i = 0; i < 2; i++) {
			ChartOneBlockData block = data.getPieBlocksData().get(i);
			assertEquals(names[i], block.partName);
			assertEquals(values[i], block.partValue);
			// Palette colour i goes to block i, so the order of the blocks decides their colours.
			assertEquals(Consts.HTTP_CHART_COLORS_24[i], block.partColor);
		}
	}

	@Test
	public void barsAreTheGraphsAndABarWithoutAValueStandsAtZero() throws Exception {
		JSONCommunicationChartData data = fetch(cb -> BillboardCommunicationUtil.getCXBillboardGraphData(
				ChartType.CHART_BAR, "show", "week_profit", "3001", "0", cb));
		assertEquals(Arrays.asList("第11周", "第12周"), data.getxAxisData());
		assertEquals(1, data.getPartsData().size());
		// The second week has no value and is kept as null in its slot.
		assertEquals(Arrays.asList("35000", null), data.getPartsData().get(0).partData);
		assertEquals(Arrays.asList("#FF0000", "#FF0000"), data.getPartsData().get(0).partsColorOption);

		BillboardDetailActivityTest.BarCanvas canvas = new BillboardDetailActivityTest.BarCanvas();
		// The built chart draws straight onto BarCanvas, which records each filled rectangle as a
		// bar.
		BillboardChartDataUtil.getBarChartViewNew(data, RuntimeEnvironment.getApplication()).draw(canvas);
		assertEquals(2, canvas.bars.size());
		assertTrue(canvas.bars.get(0).height() > 100);
		// The null bar is drawn with zero height at the zero line, which is the bottom of the
		// first bar, so a missing value counts as zero.
		assertEquals(0, canvas.bars.get(1).height(), 0.01);
		assertEquals(canvas.bars.get(0).bottom, canvas.bars.get(1).top, 0.5);
	}
}
