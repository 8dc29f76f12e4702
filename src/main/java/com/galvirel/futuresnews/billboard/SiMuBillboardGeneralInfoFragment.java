/*
 * Fetches SiMu billboard account summary data by passing the inherited action type and role ID to
 * getSiMuBillboardAccountGeneralData, together with the base class's callback.
 */
package com.galvirel.futuresnews.billboard;

import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil.BillboardGeneralDataCallback;

public class SiMuBillboardGeneralInfoFragment extends BillboardGeneralInfoBaseFragment {
	
	
	@Override
	protected void executeCommunicate(BillboardGeneralDataCallback callback) {
		BillboardCommunicationUtil.getSiMuBillboardAccountGeneralData(actionType, roleID, callback);
	}
	
}
