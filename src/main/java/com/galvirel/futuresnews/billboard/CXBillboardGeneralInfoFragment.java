/*
 * Supplies the general-info request of the base fragment, passing its action type, role id and
 * result callback to the shared communication helper.
 */
package com.galvirel.futuresnews.billboard;

import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

public class CXBillboardGeneralInfoFragment extends
		BillboardGeneralInfoBaseFragment {
	
	@Override
	protected void executeCommunicate(BillboardCommunicationUtil.BillboardGeneralDataCallback callback) {
		BillboardCommunicationUtil.getCXBillboardAccountGeneralData(actionType, roleID, callback);
	}

}
