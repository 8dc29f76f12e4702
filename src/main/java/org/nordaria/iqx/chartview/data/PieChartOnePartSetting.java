/*
 * Mutable holder for one pie slice: a color, a name, a numeric value, a digit count, a legend
 * shape width and a flag for showing its legend entry. Setters store values unchecked.
 */
package org.nordaria.iqx.chartview.data;

public class PieChartOnePartSetting {
    /**
     * Starts at 0 until a caller sets it.
     */
    private int color = 0;
    private int decimalDigitCount = 1;
    /**
     * Starts empty rather than null.
     */
    private String pieName = "";
    private double pieValue = 0;
    private int legendShapeWidth = 10;
    /**
     * Defaults to true, so a slice has a legend entry unless the flag is cleared.
     */
    private boolean showLegend = true;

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

    public String getPieName() {
        return pieName;
    }

    public void setPieName(String pieName) {
        this.pieName = pieName;
    }

    public double getPieValue() {
        return pieValue;
    }

    public void setPieValue(double pieValue) {
        this.pieValue = pieValue;
    }

    public int getLegendShapeWidth() {
        return legendShapeWidth;
    }

    public void setLegendShapeWidth(int legendShapeWidth) {
        this.legendShapeWidth = legendShapeWidth;
    }

    public boolean isShowLegend() {
        return showLegend;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }
}
