/*
 * Keeps table rows keyed by position together with an ordered header list. From the headers it
 * derives a list of the displayed ones and a map from display column to header index. The map is
 * rebuilt on every header add, and lookups of cell text, color and up/down coloring by display
 * column all pass through it. clearAllData resets headers, mapping, rows and actPosition together.
 */
package com.galvirel.futuresnews.billboard.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixRowColumnTableData {

	/**
	 * Keyed by row position, so positions may be sparse while the counts report only how many rows
	 * exist.
	 */
	private Map<Integer, List<String>> rowDataMap;
	private List<FixRowColumnTableHeaderData> headerList = new ArrayList<FixRowColumnTableHeaderData>();  //表头列表
	private List<FixRowColumnTableHeaderData> displayHeaderList = new ArrayList<FixRowColumnTableHeaderData>();

	private int actPosition = -1;
	/**
	 * Maps display column to headerList index; headers A shown, B hidden and C shown give {0→0,
	 * 1→2}.
	 */
	private Map<Integer, Integer> dataDisplayMap = new HashMap<Integer, Integer>();

	public FixRowColumnTableData() {
		super();

		rowDataMap = new HashMap<Integer, List<String>>();
	}

	public FixRowColumnTableData(int size) {
		super();

		rowDataMap = new HashMap<Integer, List<String>>(size);
	}

	public List<String> getRowData(int postion) {
		// Both constructors set rowDataMap, so this returns the map entry, or null for an absent
		// position.
		return (null != rowDataMap) ? rowDataMap.get(postion) : new ArrayList<String>();
	}

	public int getRowSize() {
		return rowDataMap.size();
	}

    public FixRowColumnTableHeaderData getHeader(int index){
    	return headerList.get(index);
    }
	public int getHeaderCount(){
		return headerList.size();
	}
	public int getDisplayHeaderCount(){
		return displayHeaderList.size();
	}

	public FixRowColumnTableHeaderData getDisplayHeader(int index){
		return displayHeaderList.get(index);
	}
	//判断是否是刚启动状态（还没有表头数据）
	public boolean isInitialState(){
		return headerList.size() == 0;
	}

	public int getRowCount(){
		return rowDataMap.size();
	}
	//在指定位置设置行数据，已有的同位置数据会被覆盖
	public void addRowData(int postion, List<String> rowData) throws IllegalStateException {
		rowDataMap.put(postion, rowData);
	}

	//当不需要控制位置时
	public void addRowData(List<String> rowData) throws IllegalStateException {
		// Uses the current size as the key, so with rows at keys 0 and 2 the new row overwrites
		// key 2.
		rowDataMap.put(rowDataMap.size(), rowData);
	}

	public String getDisplayCellTextContent(int row, int col){
		String strCell;
		//该显示列没有对应的数据列时返回空字串
		Integer iDispCol = dataDisplayMap.get(col);
		if(iDispCol != null)
		{
			int realCol = dataDisplayMap.get(col);
			// The row must exist, or the null row list throws NullPointerException.
			strCell = rowDataMap.get(row).get(realCol);
		}
		else
			strCell = "";
		return strCell;
	}

	public String getDisplayHeaderTextContent(int iCol) {
		// Unlike the cell lookup, an unmapped column unboxes null and throws NullPointerException;
		// the same holds for getTextColor and isUpDownColor.
		int realCol = dataDisplayMap.get(iCol);
		return headerList.get(realCol).getHeaderDispName();
	}

	public int getTextColor(int iCol)
	{
		int realCol = dataDisplayMap.get(iCol);
		return headerList.get(realCol).getTextColor();
	}

	public boolean isUpDownColor(int iCol)
	{
		int realCol = dataDisplayMap.get(iCol);
		return headerList.get(realCol).isUpDownColor();
	}

	public String getDisplayRowActString(int row){
		return rowDataMap.get(row).get(actPosition);
	}

	//清除所有数据并初始化行列数据
	public void clearAllData()
	{
		headerList.clear();
		displayHeaderList.clear();
		dataDisplayMap.clear();
		rowDataMap.clear();
		actPosition = -1;
	}

	private void adjustDataDisplayMapping()
	{
		this.dataDisplayMap.clear();
		this.displayHeaderList.clear();
		int displayPosition = 0;
		// Display positions follow headerList order and count only the shown headers.
		for (int i = 0; i < headerList.size(); i++) {
			FixRowColumnTableHeaderData header = headerList.get(i);
			if(header.isDisplay())
			{
                dataDisplayMap.put(displayPosition, i);
                displayHeaderList.add(header);
                displayPosition++;
			}
		}
	}

	public void addHeaderData(FixRowColumnTableHeaderData header)
	{
		headerList.add(header);
		adjustDataDisplayMapping();
	}

	public void addAllHeaderData(List<FixRowColumnTableHeaderData> headerList)
	{
		// The field is emptied and refilled rather than replaced, so the passed list itself is not
		// kept.
		this.headerList.clear();
		this.headerList.addAll(headerList);
		adjustDataDisplayMapping();
	}


	public int getTotalRecord(){
		return rowDataMap.size();
	}
}
