/*
 * Holds one X-axis entry: an int key, a double value and a display string. Each has a getter and
 * setter with no checks.
 */
package org.nordaria.iqx.chartview.data;

public class LineChartXAxisSetting {
    private int xAxisKey = 0;
    private double xAxisValue = 0;
    /**
     * Null until set, while the key and the value both start at zero.
     */
    private String xAxisDisplayString;

    public String getxAxisDisplayString() {
        return xAxisDisplayString;
    }

    public void setxAxisDisplayString(String xAxisDisplayString) {
        this.xAxisDisplayString = xAxisDisplayString;
    }

    public double getxAxisValue() {
        return xAxisValue;
    }

    public void setxAxisValue(double xAxisValue) {
        this.xAxisValue = xAxisValue;
    }

    public int getxAxisKey() {
        return xAxisKey;
    }

    public void setxAxisKey(int xAxisKey) {
        this.xAxisKey = xAxisKey;
    }
}
