package org.nordaria.iqx.chartview.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable settings holder for a bar chart. Sizes and widths are floats, margins are ints, and
 * colors are packed ARGB ints as used by android.graphics.Color.
 */
public class BarChartSetting {
    private float labelTextSize = 12f;          // "0" mark text size.
    private int labelColor = Color.BLACK;       // "0" mark text color.
    private float xAxisMarkWidth = 1f;          // The line width of the mark in the X axis.
    private float xAxisMarkLength = 2f;         // the mark length of mark in the X axis.
    /**
     * A float, like the other X axis mark sizes; defaults to 2.
     */
    private float xAxisMarkStringGapFromMarkLine = 2f;
    /**
     * Defaults to 12, the same as the other text sizes in this class.
     */
    private float yTextSize=12;

    /**
     * The four margins are ints, not floats like the sizes. The right margin defaults to 15 while
     * the left defaults to 0.
     */
    private int marginTop = 10;         // the distance between top margin of View to top margin of the whole chart in the View.
    private int marginLeft = 0;         // the distance between left margin of View to left margin of the whole chart in the View.
    private int marginRight = 15;       // the distance between right margin of View to right margin of the whole chart in the View.
    private int marginBottom = 10;      // the distance between bottom margin of View to bottom margin of the whole chart in the View.

    private int backgroundColor = Color.WHITE;        // the background color of the whole chart in the View;
    private float selectedTextSize = 12f;
    private int selectedTextColor = Color.WHITE;    // chart selected row name color.
    private float axisWidth = 1f;                 // the line width of the axis of X and Y.
    private int axisColor = Color.BLACK;          // the axis color of X and Y.
    private float legendTextSize = 12f;
    /**
     * An int, unlike legendTextSize, which is a float.
     */
    private int legendShapeWidth = 10;

    /**
     * Starts as an empty, non-null list.
     */
    private List<BarChartOnePartSetting> partSettings = new ArrayList<>();   // the settings of each part.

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

    /**
     * Returns the stored list itself, not a copy, so a caller who edits it changes these settings.
     */
    public List<BarChartOnePartSetting> getPartSettings() {
        return partSettings;
    }

    /**
     * Keeps the given reference without copying it. Passing null replaces the default empty list
     * with null.
     */
    public void setPartSettings(List<BarChartOnePartSetting> partSettings) {
        this.partSettings = partSettings;
    }

    public float getAxisWidth() {
        return axisWidth;
    }

    public void setAxisWidth(float axisWidth) {
        this.axisWidth = axisWidth;
    }

    public float getxAxisMarkWidth() {
        return xAxisMarkWidth;
    }

    public void setxAxisMarkWidth(float xAxisMarkWidth) {
        this.xAxisMarkWidth = xAxisMarkWidth;
    }

    public int getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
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

    public int getSelectedTextColor() {
        return selectedTextColor;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public int getLegendShapeWidth() {
        return legendShapeWidth;
    }

    public void setLegendShapeWidth(int legendShapeWidth) {
        this.legendShapeWidth = legendShapeWidth;
    }
}
