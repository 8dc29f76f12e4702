/*
 * Supplies SiMu billboard curve chart data by passing the inherited chart type, action type, data
 * type, role ID and top ID to getSiMuBillboardGraphData. The after-fetch hook does nothing.
 */
package com.galvirel.futuresnews.billboard;

import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil.BillboardGraphDataCallback;

public class SiMuBillboardCurveChartFragment extends BillboardCurveChartBaseFragment {
	
	
	@Override
	protected void executeCommunicate(BillboardGraphDataCallback callback) {
		BillboardCommunicationUtil.getSiMuBillboardGraphData(chartType, actionType, dataType, roleID, topID, callback);
	}


	@Override
	protected void afterFetchingDataProcess(JSONCommunicationChartData chartData) {
		
	}

}
