/*
 * Holds a topTypeID and topTypeTitle as a plain mutable pair of strings, with no checks on either
 * value.
 */
package com.galvirel.futuresnews.billboard.data;

public class BillboardTopTypeData {

	private String topTypeID;
	private String topTypeTitle;
	public String getTopTypeID() {
		return topTypeID;
	}
	public void setTopTypeID(String topTypeID) {
		this.topTypeID = topTypeID;
	}
	public String getTopTypeTitle() {
		return topTypeTitle;
	}
	public void setTopTypeTitle(String topTypeTitle) {
		this.topTypeTitle = topTypeTitle;
	}
}
