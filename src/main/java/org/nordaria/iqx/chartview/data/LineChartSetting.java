package org.nordaria.iqx.chartview.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable settings for a line chart. It holds the shared style, the X axis entries and the lines
 * themselves. Colors are ARGB ints as used by android.graphics.Color.
 */
public class LineChartSetting {
    private float labelTextSize = 12f;          // "0" mark text size.
    private int labelColor = Color.BLACK;       // "0" mark text color.
    private float xAxisMarkWidth = 1f;          // The line width of the mark in the X axis.
    private float xAxisMarkLength = 2f;         // the mark length of mark in the X axis.
    private float xAxisMarkStringGapFromMarkLine = 2f;  // the gap between the X axes string to X axis itself.
    private float yTextSize=12;
    private float legendTextSize = 12f;

    private int marginTop = 10;         // the distance between top margin of View to top margin of the whole chart in the View.
    /**
     * Defaults to 4 here, while BarChartSetting defaults its left margin to 0.
     */
    private int marginLeft = 4;         // the distance between left margin of View to left margin of the whole chart in the View.
    private int marginRight = 15;       // the distance between right margin of View to right margin of the whole chart in the View.
    private int marginBottom = 10;      // the distance between bottom margin of View to bottom margin of the whole chart in the View.
    /**
     * With the defaults, the right side gets 15 + 15 = 30 when a legend is drawn.
     */
    private int marginExtraForLegend = 15;// when draw legend, the right margin will add this extra margin.

    private int backgroundColor = Color.WHITE;        // the background color of the whole chart in the View;
    private float selectedTextSize = 12f;
    private int selectedTextColor = Color.WHITE;    // chart selected row name color.
    private float axisWidth = 1f;                 // the line width of the axis of X and Y.
    private int axisColor = Color.BLACK;          // the axis color of X and Y.
    /**
     * Defaults to red, the same as movingLineColor.
     */
    private int selectedSymbolBackgroundColor = Color.RED;

    /**
     * Both lists start empty and non-null. Their getters return the stored lists themselves, and
     * their setters keep the given references, null included.
     */
    private List<LineChartXAxisSetting> xAxisSetting = new ArrayList<>();   // the settings of each part.
    private List<LineChartOneSetData> chartLinesData = new ArrayList<>();
    private int movingLineColor = Color.RED;              // when move fingers on the screen, there will be a circled line, the line color.
    /**
     * An int, while axisWidth and xAxisMarkWidth are floats.
     */
    private int movingLineWidth = 1;                // when move fingers on the screen, there will be a circled line, the line width.

    public float getLabelTextSize() {
        return labelTextSize;
    }

    public void setLabelTextSize(float labelTextSize) {
        this.labelTextSize = labelTextSize;
    }

    public int getLabelColor() {
        return labelColor;
    }

    public void setLabelColor(int labelColor) {
        this.labelColor = labelColor;
    }

    public float getxAxisMarkWidth() {
        return xAxisMarkWidth;
    }

    public void setxAxisMarkWidth(float xAxisMarkWidth) {
        this.xAxisMarkWidth = xAxisMarkWidth;
    }

    public float getxAxisMarkLength() {
        return xAxisMarkLength;
    }

    public void setxAxisMarkLength(float xAxisMarkLength) {
        this.xAxisMarkLength = xAxisMarkLength;
    }

    public float getxAxisMarkStringGapFromMarkLine() {
        return xAxisMarkStringGapFromMarkLine;
    }

    public void setxAxisMarkStringGapFromMarkLine(float xAxisMarkStringGapFromMarkLine) {
        this.xAxisMarkStringGapFromMarkLine = xAxisMarkStringGapFromMarkLine;
    }

    public float getyTextSize() {
        return yTextSize;
    }

    public void setyTextSize(float yTextSize) {
        this.yTextSize = yTextSize;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public float getSelectedTextSize() {
        return selectedTextSize;
    }

    public void setSelectedTextSize(float selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
    }

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public float getAxisWidth() {
        return axisWidth;
    }

    public void setAxisWidth(float axisWidth) {
        this.axisWidth = axisWidth;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public List<LineChartXAxisSetting> getxAxisSetting() {
        return xAxisSetting;
    }

    public void setxAxisSetting(List<LineChartXAxisSetting> xAxisSetting) {
        this.xAxisSetting = xAxisSetting;
    }

    public List<LineChartOneSetData> getChartLinesData() {
        return chartLinesData;
    }

    public void setChartLinesData(List<LineChartOneSetData> chartLinesData) {
        this.chartLinesData = chartLinesData;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public int getMarginExtraForLegend() {
        return marginExtraForLegend;
    }

    public void setMarginExtraForLegend(int marginExtraForLegend) {
        this.marginExtraForLegend = marginExtraForLegend;
    }

    public int getMovingLineColor() {
        return movingLineColor;
    }

    public void setMovingLineColor(int movingLineColor) {
        this.movingLineColor = movingLineColor;
    }

    public int getMovingLineWidth() {
        return movingLineWidth;
    }

    public void setMovingLineWidth(int movingLineWidth) {
        this.movingLineWidth = movingLineWidth;
    }

    public int getSelectedSymbolBackgroundColor() {
        return selectedSymbolBackgroundColor;
    }

    public void setSelectedSymbolBackgroundColor(int selectedSymbolBackgroundColor) {
        this.selectedSymbolBackgroundColor = selectedSymbolBackgroundColor;
    }
}
