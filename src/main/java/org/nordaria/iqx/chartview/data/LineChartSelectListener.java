/*
 * Callback interface whose single method receives an int line id.
 */
package org.nordaria.iqx.chartview.data;

public interface LineChartSelectListener {
    public void lineSelected(int lineID);
}
