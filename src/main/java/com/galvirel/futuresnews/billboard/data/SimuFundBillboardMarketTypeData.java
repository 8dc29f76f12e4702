/*
 * Holds a marketTypeID and marketTypeName as a plain mutable pair of strings with no checks.
 */
package com.galvirel.futuresnews.billboard.data;

public class SimuFundBillboardMarketTypeData {
	private String marketTypeID;
	private String marketTypeName;
	public String getMarketTypeID() {
		return marketTypeID;
	}
	public void setMarketTypeID(String marketTypeID) {
		this.marketTypeID = marketTypeID;
	}
	public String getMarketTypeName() {
		return marketTypeName;
	}
	public void setMarketTypeName(String marketTypeName) {
		this.marketTypeName = marketTypeName;
	}	
}
