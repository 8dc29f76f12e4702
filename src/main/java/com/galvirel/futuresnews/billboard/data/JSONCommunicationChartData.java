/*
 * Carries one chart result: its name, chart type, success flag, x-axis labels and their value
 * type, a list of parts, and a list of named blocks. Each part has its own string values and
 * color, and each block has one string value and a color. The constructor starts all three lists
 * empty, and the setters swap in the given list as is.
 */
package com.galvirel.futuresnews.billboard.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JSONCommunicationChartData {
	
	private String name;
	private ChartType chartType;
	/**
	 * Stays false until setResultSucceeded(true) is called; chartType has no default and stays
	 * null until set.
	 */
	private boolean isResultSucceeded = false;
	/**
	 * Unknown until a type is set.
	 */
	private XAxisValueType xAxisType = XAxisValueType.XAxisValueType_Unknown;
	
	private List<String> xAxisData;
	private List<ChartOnePartData> partsData;
	private List<ChartOneBlockData> pieBlocksData;

	public JSONCommunicationChartData(){
		xAxisData = new ArrayList<String>();
		partsData = new ArrayList<ChartOnePartData>();
		pieBlocksData = new ArrayList<ChartOneBlockData>();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ChartType getChartType() {
		return chartType;
	}
	public void setChartType(ChartType chartType) {
		this.chartType = chartType;
	}
	public List<String> getxAxisData() {
		return xAxisData;
	}
	public void setxAxisData(List<String> xAxisData) {
		this.xAxisData = xAxisData;
	}
	public List<ChartOnePartData> getPartsData() {
		return partsData;
	}
	public void setPartsData(List<ChartOnePartData> partsData) {
		this.partsData = partsData;
	}
	public XAxisValueType getxAxisType() {
		return xAxisType;
	}
	public void setxAxisType(XAxisValueType xAxisType) {
		this.xAxisType = xAxisType;
	}
	public boolean isResultSucceeded() {
		return isResultSucceeded;
	}
	public void setResultSucceeded(boolean isResultSucceeded) {
		this.isResultSucceeded = isResultSucceeded;
	}
	
	public List<ChartOneBlockData> getPieBlocksData() {
		return pieBlocksData;
	}
	public void setPieBlocksData(List<ChartOneBlockData> pieBlocksData) {
		this.pieBlocksData = pieBlocksData;
	}
	
	public static enum ChartType implements Serializable{
		CHART_CURVE,CHART_BAR,CHART_PIE,CHART_PIE_LONG,CHART_PIE_SHORT,CHART_PIE_WIN,CHART_PIE_LOST,CHART_UNKNOWN;
	}
	
	public static enum XAxisValueType {
		XAxisValueType_Number,XAxisValueType_Date,XAxisValueType_Unknown
	}
	
	public static class ChartOnePartData {
		public String partName;
		public int partColor;
		/**
		 * Values are kept as strings, so readers must parse them.
		 */
		public List<String> partData;
		public List<String> partsColorOption;
		public ChartOnePartData(){
			partData = new ArrayList<String>();
			partsColorOption = new ArrayList<String>();
		}
	}
	public static class ChartOneBlockData{
		public String partName;
		public String partValue;
		public int partColor;
	}
}
