/*
 * Supplies the base fragment's general-data request by asking BillboardCommunicationUtil for
 * trader billboard account data with the inherited actionType and roleID.
 */
package com.galvirel.futuresnews.billboard;

import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

public class TradeBillboardGeneralInfoFragment extends BillboardGeneralInfoBaseFragment{
	@Override
	protected void executeCommunicate(BillboardCommunicationUtil.BillboardGeneralDataCallback callback) {
		BillboardCommunicationUtil.getTraderBillboardAccountGeneralData(actionType,roleID, callback);
	}
}
