/*
 * Stand-in for the base table adapter of the TableFixHeaders widget library (served by no
 * registry), written from the app's adapters; not the library: observer bookkeeping for
 * TableAdapter implementations.
 */
package com.inqbarna.tablefixheaders.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class BaseTableAdapter implements TableAdapter {

	private final DataSetObservable dataSetObservable = new DataSetObservable();

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		dataSetObservable.notifyChanged();
	}
}
