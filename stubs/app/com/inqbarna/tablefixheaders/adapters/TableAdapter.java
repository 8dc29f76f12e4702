/*
 * Stand-in for the table adapter interface of the TableFixHeaders widget library (served by no
 * registry): the members the app's adapters implement. Row -1 is the header, column -1 the first
 * column.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);

	public int getRowCount();

	public int getColumnCount();

	public View getView(int row, int column, View convertView, ViewGroup parent);

	public int getWidth(int column);

	public int getHeight(int row);

	public int getItemViewType(int row, int column);

	public int getViewTypeCount();
}
