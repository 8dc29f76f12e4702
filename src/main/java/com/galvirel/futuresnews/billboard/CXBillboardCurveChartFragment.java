/*
 * Supplies the chart request for the base chart fragment by passing all configured argument values
 * to the CX graph-data call, and adds no post-processing.
 */
package com.galvirel.futuresnews.billboard;

import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

public class CXBillboardCurveChartFragment extends BillboardCurveChartBaseFragment {

    @Override
    protected void executeCommunicate(BillboardCommunicationUtil.BillboardGraphDataCallback graphDataCallback) {

        // Forwards chartType, actionType, dataType, roleID and topID as read from the fragment
        // arguments.
        BillboardCommunicationUtil.getCXBillboardGraphData(chartType, actionType, dataType, roleID, topID, graphDataCallback);
    }

    /**
     * Intentionally empty: the data goes straight to the chart without adjustment.
     */
    @Override
    protected void afterFetchingDataProcess(JSONCommunicationChartData chartData) {

    }
}
