/*
 * Plain holder filled through its setters. Only the code and name can be read back, because the id
 * has a setter but no getter.
 */
package com.galvirel.futuresnews.billboard.data;

/**
 * Holds the code, id and name of a fund strategy type.
 */
public class SimuFundBillboardStrategyTypeData {
	private String strategyCode;
	private String strategyID;
	private String strategyName;
	public String getStrategyCode() {
		return strategyCode;
	}
	public void setStrategyCode(String strategyCode) {
		this.strategyCode = strategyCode;
	}
	/**
	 * The stored id is never returned by this class.
	 */
	public void setStrategyID(String strategyID) {
		this.strategyID = strategyID;
	}
	public String getStrategyName() {
		return strategyName;
	}
	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}
}
