package com.galvirel.futuresnews.billboard.data;

/**
 * Holds a code and name pair for a futures type.
 */
public class BillboardFutureTypeData {
	private String futureCode;
	private String futureName;
	public String getFutureCode() {
		return futureCode;
	}
	public void setFutureCode(String futureCode) {
		this.futureCode = futureCode;
	}
	public String getFutureName() {
		return futureName;
	}
	public void setFutureName(String futureName) {
		this.futureName = futureName;
	}
}
