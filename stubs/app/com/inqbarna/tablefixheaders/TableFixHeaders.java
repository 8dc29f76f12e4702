/*
 * Stand-in for the TableFixHeaders table widget (served by no registry), written from the app's
 * calls; not the library. A plain table without scrolling or recycling: every cell, header row -1
 * and first column -1 included, is a child view from the adapter, laid out at the adapter's column
 * widths and row heights. The table measures as the sum of those, and is rebuilt whenever the
 * adapter reports a data change.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.TableAdapter;

public class TableFixHeaders extends ViewGroup {

	private TableAdapter adapter;

	/** Rows and columns of the cells now added, without the header row and first column. */
	private int rowCount;

	private int columnCount;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			addCells();
		}

		@Override
		public void onInvalidated() {
			addCells();
		}
	};

	public TableFixHeaders(Context context) {
		super(context);
	}

	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TableAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		addCells();
	}

	/**
	 * Adds the cells row by row, from (-1, -1) to (rowCount - 1, columnCount - 1).
	 */
	private void addCells() {
		removeAllViews();
		rowCount = 0;
		columnCount = 0;
		if (adapter != null) {
			rowCount = adapter.getRowCount();
			columnCount = adapter.getColumnCount();
			for (int row = -1; row < rowCount; row++) {
				for (int column = -1; column < columnCount; column++) {
					addView(adapter.getView(row, column, null, this));
				}
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (adapter != null) {
			for (int column = -1; column < columnCount; column++) {
				width += adapter.getWidth(column);
			}
			int index = 0;
			for (int row = -1; row < rowCount; row++) {
				int rowHeight = adapter.getHeight(row);
				height += rowHeight;
				for (int column = -1; column < columnCount; column++) {
					getChildAt(index++).measure(
							MeasureSpec.makeMeasureSpec(adapter.getWidth(column), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
				}
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null) {
			return;
		}
		int index = 0;
		int top = 0;
		for (int row = -1; row < rowCount; row++) {
			int rowHeight = adapter.getHeight(row);
			int left = 0;
			for (int column = -1; column < columnCount; column++) {
				int columnWidth = adapter.getWidth(column);
				getChildAt(index++).layout(left, top, left + columnWidth, top + rowHeight);
				left += columnWidth;
			}
			top += rowHeight;
		}
	}
}
