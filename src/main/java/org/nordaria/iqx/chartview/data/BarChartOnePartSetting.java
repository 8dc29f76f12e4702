/*
 * Mutable holder for one bar's display settings: a color int, a name, a numeric value, an optional
 * preformatted value string and a digit count. Each field has a plain getter and setter with no
 * checks.
 */
package org.nordaria.iqx.chartview.data;

public class BarChartOnePartSetting{
    private int color = 0;
    /**
     * Defaults to one digit, and the setter accepts any int.
     */
    private int decimalDigitCount = 1;
    private String barName = "";
    private double barValue = 0;
    /**
     * Starts null, unlike barName, which starts empty; nothing here derives it from barValue.
     */
    private String barValueString;
    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public int getDecimalDigitCount() {
        return decimalDigitCount;
    }
    public void setDecimalDigitCount(int decimalDigitCount) {
        this.decimalDigitCount = decimalDigitCount;
    }
    public String getBarName() {
        return barName;
    }
    public void setBarName(String barName) {
        this.barName = barName;
    }
    public double getBarValue() {
        return barValue;
    }
    public void setBarValue(double barValue) {
        this.barValue = barValue;
    }
    public String getBarValueString() {
        return barValueString;
    }
    public void setBarValueString(String barValueString) {
        this.barValueString = barValueString;
    }
}
