/*
 * Turns parsed chart data into Android chart views from the chartview library. Each method returns
 * null when an argument is null or its data list is empty. Otherwise it fills a LineChartSetting,
 * PieChartSetting or BarChartSetting from the model's strings, builds the matching chart with the
 * context, and switches that chart to a software layer. Line charts key both the x-axis entry and
 * each point by list index, while the x-axis value is an int or a day count parsed from a
 * yyyy-MM-dd string. All methods are static and build fresh settings on every call, so no state is
 * shared between calls.
 */
package com.galvirel.futuresnews.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData;
import com.galvirel.futuresnews.billboard.models.JiJinDetailInfoModel;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.nordaria.iqx.chartview.BarChart;
import org.nordaria.iqx.chartview.LineChart;
import org.nordaria.iqx.chartview.PieChart;
import org.nordaria.iqx.chartview.data.BarChartOnePartSetting;
import org.nordaria.iqx.chartview.data.BarChartSetting;
import org.nordaria.iqx.chartview.data.LineChartOneSetData;
import org.nordaria.iqx.chartview.data.LineChartSetting;
import org.nordaria.iqx.chartview.data.LineChartXAxisSetting;
import org.nordaria.iqx.chartview.data.PieChartOnePartSetting;
import org.nordaria.iqx.chartview.data.PieChartSetting;

public class BillboardChartDataUtil {
    /**
     * Builds a two-curve chart from one fund detail: the fund value comes from dataX, the
     * comparison index from dataH, and the date from dataY. The model null check must come before
     * getGraphDataList is called on it.
     */
    public static View getJiJinLineChartView(JiJinDetailInfoModel jijinDetail, Context context) {
        if(jijinDetail == null)
            return null;

        List<JiJinDetailInfoModel.JiJinDetailGraphDataItem> lineData = jijinDetail.getGraphDataList();

        if(lineData.isEmpty())
            return null;

        if(context == null)
            return null;

        LineChartSetting lcs = new LineChartSetting();

        // One calendar is reused for every date. set(year, month, day) leaves hour, minute, second
        // and millisecond as they were when the calendar was created, so every date keeps that
        // same time of day.
        GregorianCalendar dateVar = new GregorianCalendar();

        int[] xValues = new int[lineData.size()];
        for (int i = 0; i < lineData.size(); i++) {
            // 日期字符串保存在 dataY 中，格式为 yyyy-MM-dd
            String xValue = lineData.get(i).getDataY();

            // GregorianCalendar 的月份从0开始
            dateVar.set(Integer.valueOf(xValue.substring(0, 4)).intValue(), Integer.valueOf(xValue.substring(5, 7)).intValue() - 1, Integer.valueOf(xValue.substring(8)).intValue());

            // Epoch milliseconds divided by 86,400,000 (which fits in an int) and truncated give a
            // whole day count. For example, 2020-03-05 is parsed as year 2020, month index 2, day
            // 5, and the next day normally yields a count one higher.
            xValues[i] = (int)(dateVar.getTimeInMillis() / (1000 * 60 * 60 * 24));

            LineChartXAxisSetting lcxas = new LineChartXAxisSetting();

            // The key is the row index i, the same key each curve's point at this row receives,
            // which ties points to x slots. The value is the day count, and the display string is
            // the raw date text.
            lcxas.setxAxisKey(i);
            lcxas.setxAxisValue(xValues[i]);
            lcxas.setxAxisDisplayString(xValue);

            lcs.getxAxisSetting().add(lcxas);
        }

        String[] curveTitles = {"基金净值", "沪深300"};

        // 曲线颜色
        int[] curveColor = new int[curveTitles.length];

        // 小数点后保留几位数据
        int[] decimalDigitalCount = new int[curveTitles.length];

        // 曲线的宽度
        int[] curveWidth = new int[curveTitles.length];

        // Index 0 is the fund curve and index 1 the comparison curve; both show four decimals with
        // width 1.
        curveColor[0] = Color.RED;
        decimalDigitalCount[0] = 4;
        curveWidth[0] = 1;

        curveColor[1] = Color.BLUE;
        decimalDigitalCount[1] = 4;
        curveWidth[1] = 1;

        // 基金净值曲线，数据来自 dataX
        {
            LineChartOneSetData lcosd = new LineChartOneSetData();
            lcosd.setDecimalDigitCount(decimalDigitalCount[0]);
            lcosd.setLineColor(curveColor[0]);
            lcosd.setLineName(curveTitles[0]);
            lcosd.setLineWidth(curveWidth[0]);

            NumberFormat nf = NumberFormat.getInstance();
            // HALF_UP with at most four fraction digits turns 1.23456 into 1.2346 for the y-axis
            // label. Trailing zeros are not added, so 1.5 stays 1.5, and the default locale
            // decides the separators.
            nf.setRoundingMode(RoundingMode.HALF_UP);
            nf.setMaximumFractionDigits(decimalDigitalCount[0]);

            for (int i = 0; i < lineData.size(); i++) {
                LineChartOneSetData.LineOnePointData lopd = new LineChartOneSetData.LineOnePointData();

                lopd.setPointKey(i);

                JiJinDetailInfoModel.JiJinDetailGraphDataItem item = jijinDetail.getGraphDataList().get(i);
                // A non-numeric dataX throws NumberFormatException and aborts the whole view. The
                // raw string is kept as the point's display text, so the user sees it unrounded.
                double tempValue = Double.parseDouble(item.getDataX());
                lopd.setPointValue(tempValue);

                lopd.setPointValueString(item.getDataX());

                lopd.setValueForMeasureYAxisLabelString(nf.format(tempValue));

                lcosd.getLineData().add(lopd);
            }

            lcs.getChartLinesData().add(lcosd);
        }

        // 沪深300曲线，数据来自 dataH
        {
            LineChartOneSetData lcosd = new LineChartOneSetData();
            lcosd.setDecimalDigitCount(decimalDigitalCount[1]);
            lcosd.setLineColor(curveColor[1]);
            lcosd.setLineName(curveTitles[1]);
            lcosd.setLineWidth(curveWidth[1]);

            NumberFormat nf = NumberFormat.getInstance();
            nf.setRoundingMode(RoundingMode.HALF_UP);
            nf.setMaximumFractionDigits(decimalDigitalCount[1]);

            for (int i = 0; i < lineData.size(); i++) {
                LineChartOneSetData.LineOnePointData lopd = new LineChartOneSetData.LineOnePointData();

                lopd.setPointKey(i);

                JiJinDetailInfoModel.JiJinDetailGraphDataItem item = jijinDetail.getGraphDataList().get(i);
                // Same steps as the fund curve, but reading dataH.
                double tempValue = Double.parseDouble(item.getDataH());
                lopd.setPointValue(tempValue);

                lopd.setPointValueString(item.getDataH());

                lopd.setValueForMeasureYAxisLabelString(nf.format(tempValue));

                lcosd.getLineData().add(lopd);
            }

            lcs.getChartLinesData().add(lcosd);
        }

        LineChart lc = new LineChart(context, lcs);
        lc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return lc;
    }

    /**
     * Builds one curve per entry in the parts data, all over the shared x-axis list. Returns null
     * when the data or context is null or when the x-axis or parts list is empty.
     */
    public static View getLineChartViewNew(JSONCommunicationChartData lineChartData, Context context) {
        if(lineChartData == null)
            return null;

        List<String> lineData = lineChartData.getxAxisData();

        if(lineData.isEmpty())
            return null;

        if(context == null)
            return null;

        if(lineChartData.getPartsData().size() == 0)
            return null;

        LineChartSetting lcs = new LineChartSetting();

        GregorianCalendar dateVar = new GregorianCalendar();

        int[] xValues = new int[lineData.size()];
        for (int i = 0; i < lineData.size(); i++) {
            String xValue = lineData.get(i);

            // A number axis parses the label as an int, so a label such as "3.5" throws. A date
            // axis uses the same yyyy-MM-dd day count as the fund chart.
            if(lineChartData.getxAxisType() == JSONCommunicationChartData.XAxisValueType.XAxisValueType_Number) {
                xValues[i] = Integer.valueOf(xValue).intValue();
            }
            else if(lineChartData.getxAxisType() == JSONCommunicationChartData.XAxisValueType.XAxisValueType_Date) {
                // GregorianCalendar 的月份从0开始
                dateVar.set(Integer.valueOf(xValue.substring(0, 4)).intValue(), Integer.valueOf(xValue.substring(5, 7)).intValue() - 1, Integer.valueOf(xValue.substring(8)).intValue());

                xValues[i] = (int)(dateVar.getTimeInMillis() / (1000 * 60 * 60 * 24));
            }
            else assert(false);

            LineChartXAxisSetting lcxas = new LineChartXAxisSetting();

            lcxas.setxAxisKey(i);
            lcxas.setxAxisValue(xValues[i]);
            lcxas.setxAxisDisplayString(xValue);

            lcs.getxAxisSetting().add(lcxas);
        }

        // Titles and colours come from the parts in order, so index j in these arrays matches part
        // j.
        String[] curveTitles = new String[lineChartData.getPartsData().size()];
        for (int i = 0; i < curveTitles.length; i++)
            curveTitles[i] = lineChartData.getPartsData().get(i).partName;

        // 曲线颜色
        int[] curveColor = new int[curveTitles.length];

        // 小数点后保留几位数据
        int[] decimalDigitalCount = new int[curveTitles.length];

        // 曲线的宽度
        int[] curveWidth = new int[curveTitles.length];

        // Every curve here gets two decimals and width 1; only the colour differs per part.
        for (int i = 0; i < curveTitles.length; i++) {
            curveColor[i] = lineChartData.getPartsData().get(i).partColor;

            // 线条显示小数点后2位
            decimalDigitalCount[i] = 2;

            // 曲线宽度为1
            curveWidth[i] = 1;
        }

        for (int j = 0; j < curveTitles.length; j++) {
            JSONCommunicationChartData.ChartOnePartData onePartData = lineChartData.getPartsData().get(j);

            LineChartOneSetData lcosd = new LineChartOneSetData();
            lcosd.setDecimalDigitCount(decimalDigitalCount[j]);
            lcosd.setLineColor(curveColor[j]);
            lcosd.setLineName(curveTitles[j]);
            lcosd.setLineWidth(curveWidth[j]);

            // A fresh formatter per curve, rounding HALF_UP to that curve's decimal count for the
            // y-axis label.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setRoundingMode(RoundingMode.HALF_UP);
            nf.setMaximumFractionDigits(decimalDigitalCount[j]);

            for (int i = 0; i < lineData.size(); i++) {
                // A slot the graph has no value for (null from the xid matching) gets no point;
                // the point key keeps the others on their own x slots.
                if (onePartData.partData.get(i) == null)
                    continue;

                LineChartOneSetData.LineOnePointData lopd = new LineChartOneSetData.LineOnePointData();

                lopd.setPointKey(i);

                // Values beyond the x-axis count are ignored; a non-numeric value throws.
                double tempValue = Double.parseDouble(onePartData.partData.get(i));
                lopd.setPointValue(tempValue);

                // 用来供用户查看的数据的字符串，这里使用原始字符串。
                lopd.setPointValueString(onePartData.partData.get(i));

                lopd.setValueForMeasureYAxisLabelString(nf.format(tempValue));

                lcosd.getLineData().add(lopd);
            }

            lcs.getChartLinesData().add(lcosd);
        }

        LineChart lc = new LineChart(context, lcs);
        lc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return lc;
    }

    /**
     * Builds one pie slice per block. Returns null when the data or context is null or when there
     * are no blocks. Values are parsed in a first pass, so one non-numeric partValue throws before
     * any setting is built.
     */
    public static View getPieChartViewNew(JSONCommunicationChartData pieChartData, Context context) {
        if(pieChartData == null)
            return null;

        if(context == null)
            return null;

        if(pieChartData.getPieBlocksData().size() == 0)
            return null;

        List<JSONCommunicationChartData.ChartOneBlockData> data = pieChartData.getPieBlocksData();
        double[] pieValueData = new double[data.size()];
        for(int i = 0; i < data.size(); i++) {
            pieValueData[i] = Double.parseDouble(data.get(i).partValue);
        }

        PieChartSetting pcs = new PieChartSetting();
        // A margin of ten on every side; each slice shows two decimals and takes its name and
        // colour from its block.
        pcs.setMarginBottom(10);
        pcs.setMarginTop(10);
        pcs.setMarginLeft(10);
        pcs.setMarginRight(10);
        for(int i = 0; i < data.size(); i++) {
            int color = data.get(i).partColor;

            PieChartOnePartSetting pcops = new PieChartOnePartSetting();
            pcops.setDecimalDigitCount(2);
            pcops.setColor(color);
            pcops.setPieName(data.get(i).partName);
            pcops.setPieValue(pieValueData[i]);

            pcs.getPartSettings().add(pcops);
        }

        PieChart pc = new PieChart(context, pcs);
        pc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return pc;
    }

    /**
     * Builds one bar per x-axis label from the first part only; any later parts are ignored.
     * Returns null when the data or context is null or when either list is empty.
     */
    public static View getBarChartViewNew(JSONCommunicationChartData barChartData, Context context) {
        if(barChartData == null)
            return null;

        if(context == null)
            return null;

        if(barChartData.getxAxisData().size() == 0)
            return null;

        if(barChartData.getPartsData().size() == 0)
            return null;

        BarChartSetting barSetting = new BarChartSetting();

        double[] pointYData = new double[barChartData.getxAxisData().size()];
        for(int i = 0; i < barChartData.getxAxisData().size(); i++) {
            String yValString = barChartData.getPartsData().get(0).partData.get(i);

            // A null or empty value plots as height 0, yet the raw string, null or empty, is still
            // passed on below as the bar's value text.
            if(yValString != null && yValString.length() > 0) {
                pointYData[i] = Double.parseDouble(yValString);
            }
            else {
                pointYData[i] = 0;
            }
        }

        {
            // Gives every bar a colour. The first pass fills bars from HTTP_CHART_COLORS_24 until
            // that list runs out, then from HTTP_CHART_COLORS_BEYOND_24. Each further pass of the
            // while loop restarts the second list at its start. For example, with lists of 24 and
            // 4 colours and 30 bars, bars 0–23 take the first list, bars 24–27 take BEYOND entries
            // 0–3, and bars 28–29 take BEYOND entries 0–1.
            int[] colorsForSeriesA = new int[barChartData.getxAxisData().size()];
            int remainColors = barChartData.getxAxisData().size();
            while(remainColors > 0) {
                int pivot = barChartData.getxAxisData().size() - remainColors;
                for(int i = barChartData.getxAxisData().size() - remainColors; i < colorsForSeriesA.length; i++) {
                    // Both i and the count of coloured bars advance by one together, so the option
                    // index computed from remainColors equals i, and colour options are looked up
                    // by bar index.
                    if(i >= Consts.HTTP_CHART_COLORS_24.length)
                        break;

                    // A non-null per-bar colour string wins over the list colour and is turned
                    // into a colour int by DisplayUtil.stringToColor.
                    if(barChartData.getPartsData().get(0).partsColorOption.get(barChartData.getxAxisData().size() - remainColors) != null) {

                        colorsForSeriesA[i] = DisplayUtil.stringToColor(barChartData.getPartsData().get(0).partsColorOption.get(barChartData.getxAxisData().size() - remainColors));

                    }
                    else {
                        colorsForSeriesA[i] = Consts.HTTP_CHART_COLORS_24[i - pivot];
                    }

                    // 被使用了一个颜色了，这里要推进一下
                    remainColors--;
                }

                // 如果还有未分配颜色的柱子，就需要下一级的颜色
                if(remainColors > 0) {
                    // pivot now marks the first bar still without a colour, so that bar takes
                    // HTTP_CHART_COLORS_BEYOND_24 entry 0. On later passes of the while loop the
                    // first inner loop breaks at once, and this loop starts the second list over.
                    pivot = barChartData.getxAxisData().size() - remainColors;
                    for(int i = barChartData.getxAxisData().size() - remainColors; i < colorsForSeriesA.length; i++) {
                        if(i - pivot >= Consts.HTTP_CHART_COLORS_BEYOND_24.length)
                            break;

                        if(barChartData.getPartsData().get(0).partsColorOption.get(barChartData.getxAxisData().size() - remainColors) != null) {

                            colorsForSeriesA[i] = DisplayUtil.stringToColor(barChartData.getPartsData().get(0).partsColorOption.get(barChartData.getxAxisData().size() - remainColors));

                        }
                        else {
                            colorsForSeriesA[i] = Consts.HTTP_CHART_COLORS_BEYOND_24[i - pivot];
                        }

                        remainColors--;
                    }
                }
            }

            // 先处理第一条线的数据
            for(int i = 0; i < barChartData.getxAxisData().size(); i++) {
                BarChartOnePartSetting bcops = new BarChartOnePartSetting();
                bcops.setBarName(barChartData.getxAxisData().get(i));
                bcops.setBarValueString(barChartData.getPartsData().get(0).partData.get(i));
                bcops.setBarValue(pointYData[i]);
                bcops.setColor(colorsForSeriesA[i]);
                bcops.setDecimalDigitCount(2);

                barSetting.getPartSettings().add(bcops);
            }
        }

        BarChart bc = new BarChart(context, barSetting);
        bc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return bc;
    }
}
