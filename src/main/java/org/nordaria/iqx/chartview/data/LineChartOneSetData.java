/*
 * Mutable holder for one line series: its stroke width, color, name, digit count, legend shape
 * width and an ordered list of points. The nested point type pairs an int key with a double value
 * and two optional strings. Accessors do no validation or copying.
 */
package org.nordaria.iqx.chartview.data;

import java.util.ArrayList;
import java.util.List;

public class LineChartOneSetData {
    private int lineWidth = 1;
    /**
     * No initializer, so this is the Java default of 0 until set.
     */
    private int lineColor;
    /**
     * Null until set.
     */
    private String lineName;
    /**
     * Defaults to 0, whereas the bar and pie part settings start at 1.
     */
    private int decimalDigitCount;
    private int legendShapeWidth = 10;

    /**
     * Starts as an empty list, never null unless a caller passes null to setLineData. The getter
     * returns this same list, so adding to it changes this object.
     */
    private List<LineOnePointData> lineData = new ArrayList<>();

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public int getDecimalDigitCount() {
        return decimalDigitCount;
    }

    public void setDecimalDigitCount(int decimalDigitCount) {
        this.decimalDigitCount = decimalDigitCount;
    }

    public List<LineOnePointData> getLineData() {
        return lineData;
    }

    public void setLineData(List<LineOnePointData> lineData) {
        // Replaces the stored reference instead of copying entries, so later changes to the
        // caller's list show up here.
        this.lineData = lineData;
    }

    public int getLegendShapeWidth() {
        return legendShapeWidth;
    }

    public void setLegendShapeWidth(int legendShapeWidth) {
        this.legendShapeWidth = legendShapeWidth;
    }

    /**
     * Static nested class, so a point can be created without an enclosing series instance.
     */
    public static class LineOnePointData{
        private int pointKey;
        private double pointValue;
        /**
         * Null until set; nothing here builds it from pointValue.
         */
        private String pointValueString;
        /**
         * Kept apart from pointValueString so that a point can carry two different strings. Both
         * start null.
         */
        private String valueForMeasureYAxisLabelString;

        public int getPointKey() {
            return pointKey;
        }

        public void setPointKey(int pointKey) {
            this.pointKey = pointKey;
        }

        public double getPointValue() {
            return pointValue;
        }

        public void setPointValue(double pointValue) {
            this.pointValue = pointValue;
        }

        public String getPointValueString() {
            return pointValueString;
        }

        public void setPointValueString(String pointValueString) {
            this.pointValueString = pointValueString;
        }

        public String getValueForMeasureYAxisLabelString() {
            return valueForMeasureYAxisLabelString;
        }

        public void setValueForMeasureYAxisLabelString(String valueForMeasureYAxisLabelString) {
            this.valueForMeasureYAxisLabelString = valueForMeasureYAxisLabelString;
        }
    }

}
