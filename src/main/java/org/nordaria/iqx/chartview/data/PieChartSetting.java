package org.nordaria.iqx.chartview.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable settings holder for a pie chart. Margins are ints, colors are packed ARGB ints as used
 * by android.graphics.Color.
 */
public class PieChartSetting {
    private int marginTop = 10;         // the distance between top margin of View to top margin of the whole chart in the View.
    private int marginLeft = 0;         // the distance between left margin of View to left margin of the whole chart in the View.
    private int marginRight = 15;       // the distance between right margin of View to right margin of the whole chart in the View.
    private int marginBottom = 10;      // the distance between bottom margin of View to bottom margin of the whole chart in the View.

    private int backgroundColor = Color.WHITE;        // the background color of the whole chart in the View;
    private float legendTextSize = 12f;

    /**
     * Starts as an empty, non-null list.
     */
    private List<PieChartOnePartSetting> partSettings = new ArrayList<>();   // the settings of each part.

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

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public List<PieChartOnePartSetting> getPartSettings() {
        return partSettings;
    }
}
