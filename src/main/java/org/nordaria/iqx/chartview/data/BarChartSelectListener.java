/*
 * Callback interface whose single method receives the selected bar's int id.
 */
package org.nordaria.iqx.chartview.data;

public interface BarChartSelectListener {
    public void barSelected(int selectedID);
}
