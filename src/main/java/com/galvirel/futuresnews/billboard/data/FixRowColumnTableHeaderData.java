/*
 * Describes one table column: its display name, the text used to measure its width, a fixed color
 * or sign-based coloring, whether it is shown, its key and sort strings, and optional text put
 * before and after each cell value.
 */
package com.galvirel.futuresnews.billboard.data;

public class FixRowColumnTableHeaderData {
	private String headerDispName;
	/**
	 * Measured instead of the cell contents when the column is sized.
	 */
	private String measureText;
	private int textColor;
	/**
	 * False leaves the header out of the display mapping.
	 */
	private boolean isDisplay;
	/**
	 * When true, cell color follows the sign of the value and textColor is not used.
	 */
	private boolean isUpDownColor;
	private String keyString;
	private String sortKeyString;
	private SortType sortType;
	/**
	 * Appended to the cell text when not null, before prefixString is prepended.
	 */
	private String postfixString;
	private String prefixString;


	public String getSortKeyString() {
		return sortKeyString;
	}
	public void setSortKeyString(String sortKeyString) {
		this.sortKeyString = sortKeyString;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public boolean isUpDownColor() {
		return isUpDownColor;
	}
	public void setIsUpDownColor(boolean isUpDownColor) {
		this.isUpDownColor = isUpDownColor;
	}
	public String getHeaderDispName() {
		return headerDispName;
	}
	public void setHeaderDispName(String headerDispName) {
		this.headerDispName = headerDispName;
	}
	public String getMeasureText() {
		return measureText;
	}
	public void setMeasureText(String measureText) {
		this.measureText = measureText;
	}
	public boolean isDisplay() {
		return isDisplay;
	}
	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}
	public String getKeyString() {
		return keyString;
	}
	public void setKeyString(String keyString) {
		this.keyString = keyString;
	}
	public SortType getSortType() {
		return sortType;
	}
	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}
	public String getPostfixString() {
		return postfixString;
	}
	public void setPostfixString(String postfixString) {
		this.postfixString = postfixString;
	}
	public String getPrefixString() {
		return prefixString;
	}
	public void setPrefixString(String prefixString) {
		this.prefixString = prefixString;
	}

	public static enum SortType{
		SortType_NoSort,SortType_Ascending,SortType_Descending,SortType_Switch,
	}
}
