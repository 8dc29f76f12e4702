package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.inqbarna.tablefixheaders.adapters.FlexibleFixHeadColumnAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Table with getFixedColumnCount() fixed columns (numbered -N..-1) that stay in place horizontally
 * and getFixedRowCount() fixed rows (ending at row -1) that stay in place vertically, while the
 * other cells scroll both ways. Only visible cells have views; views leaving the screen are reused
 * by item view type.
 */
public class FlexibleFixHeadColumnTableView extends ViewGroup
{
	// About one frame between fling steps.
	private static final int FRAME_DELAY = 16;

	private FlexibleFixHeadColumnAdapter adapter;
	private int fixedColumnCount = 0;
	private int fixedRowCount = 0;
	// Start offset of every column and row (fixed ones first); the last entry is the total size.
	private int[] columnStarts = {0};
	private int[] rowStarts = {0};
	private int offsetX = 0;
	private int offsetY = 0;
	private boolean needRelayout = true;
	private boolean isDisabled = false;
	private boolean isBottomReported = false;

	private final HashMap<Long, Cell> cells = new HashMap<Long, Cell>();
	private final SparseArray<ArrayList<View>> recycledViews = new SparseArray<ArrayList<View>>();

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private float downX, downY, lastX, lastY;
	private boolean isDragging = false;
	private boolean hasStoppedFling = false;

	private HeadInformationCallback headInformationCallback;
	private TableCellClickedListener tableCellClickedListener;
	private ScrollToBottomListener scrollToBottomListener;
	private ScrollToHorizontalListener scrollToHorizontalListener;

	public interface HeadInformationCallback
	{
		public void headInformationChanged(int headCount, HeaderInformation[] infos);
	}

	public interface TableCellClickedListener
	{
		public void cellClicked(int row, int column);
	}

	public interface ScrollToBottomListener
	{
		public void scrolledToBottom();
	}

	/**
	 * Registered only by fragments that implement it; none does.
	 */
	public interface ScrollToHorizontalListener
	{
	}

	/**
	 * On-screen span of one column, in this view's coordinates. A scrolling column partly under the
	 * fixed ones keeps its full span.
	 */
	public static class HeaderInformation
	{
		public int column;
		public int left;
		public int right;
		public boolean isFixed;
	}

	private static class Cell
	{
		int row;
		int column;
		int type;
		View view;
	}

	private final Runnable flingRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(scroller.computeScrollOffset())
			{
				scrollToOffset(scroller.getCurrX(), scroller.getCurrY());
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public FlexibleFixHeadColumnTableView(Context context)
	{
		this(context, null);
	}

	public FlexibleFixHeadColumnTableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(FlexibleFixHeadColumnAdapter adapter)
	{
		this.adapter = adapter;
		removeAllViews();
		cells.clear();
		recycledViews.clear();
		offsetX = 0;
		offsetY = 0;
		requestNewLayout();
	}

	/**
	 * Re-reads the adapter on the next layout. Each scroll position is kept only when its flag is
	 * set (then clamped to the new content size), otherwise it goes back to 0.
	 */
	public void refreshAdapter(boolean fromOwnerView, boolean reserveXPosition, boolean reserveYPosition)
	{
		forceStopScroll();
		if(!reserveXPosition)
		{
			offsetX = 0;
		}
		if(!reserveYPosition)
		{
			offsetY = 0;
		}
		requestNewLayout();
	}

	public void requestNewLayout()
	{
		needRelayout = true;
		isBottomReported = false;
		requestLayout();
		invalidate();
	}

	/**
	 * Touches are swallowed and any fling stops until setEnableAllActions.
	 */
	public void setDisableAllActions()
	{
		isDisabled = true;
		forceStopScroll();
	}

	public void setEnableAllActions()
	{
		isDisabled = false;
	}

	public boolean isAtTopPosition()
	{
		return offsetY == 0;
	}

	public void scrollToTop()
	{
		forceStopScroll();
		scrollToOffset(offsetX, 0);
	}

	public void forceStopScroll()
	{
		scroller.forceFinished(true);
		removeCallbacks(flingRunnable);
	}

	public void setHeaderInformationCallback(HeadInformationCallback callback)
	{
		headInformationCallback = callback;
	}

	public void setTableCellClickedListener(TableCellClickedListener listener)
	{
		tableCellClickedListener = listener;
	}

	public void setScrollToBottomListener(ScrollToBottomListener listener)
	{
		scrollToBottomListener = listener;
	}

	public void setScrollToHorizontalListener(ScrollToHorizontalListener listener)
	{
		scrollToHorizontalListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if(needRelayout || changed)
		{
			needRelayout = false;
			readAdapter();
		}
		layoutCells();
		reportHeaders();
	}

	/**
	 * Recycles every cell and caches the sizes from the adapter. An adapter that is not initialized
	 * gives an empty table.
	 */
	private void readAdapter()
	{
		for(Cell cell : cells.values())
		{
			recycle(cell);
		}
		cells.clear();
		removeAllViewsInLayout();

		if(adapter != null && adapter.isInitialized())
		{
			fixedColumnCount = adapter.getFixedColumnCount();
			fixedRowCount = adapter.getFixedRowCount();
			columnStarts = new int[fixedColumnCount + adapter.getColumnCount() + 1];
			for(int i = 1; i < columnStarts.length; i++)
			{
				columnStarts[i] = columnStarts[i - 1] + adapter.getWidth(i - 1 - fixedColumnCount);
			}
			rowStarts = new int[fixedRowCount + adapter.getRowCount() + 1];
			for(int j = 1; j < rowStarts.length; j++)
			{
				rowStarts[j] = rowStarts[j - 1] + adapter.getHeight(j - 1 - fixedRowCount);
			}
		}
		else
		{
			fixedColumnCount = 0;
			fixedRowCount = 0;
			columnStarts = new int[] {0};
			rowStarts = new int[] {0};
		}
		offsetX = Math.min(offsetX, getMaxOffsetX());
		offsetY = Math.min(offsetY, getMaxOffsetY());
	}

	private int getMaxOffsetX()
	{
		return Math.max(0, columnStarts[columnStarts.length - 1] - getWidth());
	}

	private int getMaxOffsetY()
	{
		return Math.max(0, rowStarts[rowStarts.length - 1] - getHeight());
	}

	// i and j below index columnStarts and rowStarts: column = i - fixedColumnCount, row = j - fixedRowCount.
	private int getColumnLeft(int i)
	{
		return i < fixedColumnCount ? columnStarts[i] : columnStarts[i] - offsetX;
	}

	private int getRowTop(int j)
	{
		return j < fixedRowCount ? rowStarts[j] : rowStarts[j] - offsetY;
	}

	private boolean isColumnVisible(int i)
	{
		int left = getColumnLeft(i);
		int right = left + columnStarts[i + 1] - columnStarts[i];
		return right > left && left < getWidth() && (i < fixedColumnCount || right > columnStarts[fixedColumnCount]);
	}

	private boolean isRowVisible(int j)
	{
		int top = getRowTop(j);
		int bottom = top + rowStarts[j + 1] - rowStarts[j];
		return bottom > top && top < getHeight() && (j < fixedRowCount || bottom > rowStarts[fixedRowCount]);
	}

	private void recycle(Cell cell)
	{
		ArrayList<View> list = recycledViews.get(cell.type);
		if(list == null)
		{
			list = new ArrayList<View>();
			recycledViews.put(cell.type, list);
		}
		list.add(cell.view);
	}

	/**
	 * Drops the cells that left the screen, creates the ones that came in and places them all.
	 */
	private void layoutCells()
	{
		Iterator<Cell> it = cells.values().iterator();
		while(it.hasNext())
		{
			Cell cell = it.next();
			if(!isRowVisible(cell.row + fixedRowCount) || !isColumnVisible(cell.column + fixedColumnCount))
			{
				removeViewInLayout(cell.view);
				recycle(cell);
				it.remove();
			}
		}

		for(int j = 0; j < rowStarts.length - 1; j++)
		{
			if(!isRowVisible(j))
				continue;
			int top = getRowTop(j);
			int height = rowStarts[j + 1] - rowStarts[j];
			for(int i = 0; i < columnStarts.length - 1; i++)
			{
				if(!isColumnVisible(i))
					continue;
				int left = getColumnLeft(i);
				int width = columnStarts[i + 1] - columnStarts[i];
				int row = j - fixedRowCount;
				int column = i - fixedColumnCount;
				Long key = ((long)row << 32) | (column & 0xFFFFFFFFL);
				Cell cell = cells.get(key);
				if(cell == null)
				{
					cell = new Cell();
					cell.row = row;
					cell.column = column;
					cell.type = adapter.getItemViewType(row, column);
					ArrayList<View> list = recycledViews.get(cell.type);
					View convertView = (list == null || list.isEmpty()) ? null : list.remove(list.size() - 1);
					cell.view = adapter.getView(row, column, convertView, this);
					addViewInLayout(cell.view, -1, generateDefaultLayoutParams(), true);
					cell.view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
					cells.put(key, cell);
				}
				cell.view.layout(left, top, left + width, top + height);
			}
		}
		invalidate();

		// Reported once per arrival at the bottom; leaving it or new data re-arms the report.
		boolean isAtBottom = rowStarts.length - 1 > fixedRowCount && offsetY >= getMaxOffsetY();
		if(!isAtBottom)
		{
			isBottomReported = false;
		}
		else if(!isBottomReported)
		{
			isBottomReported = true;
			if(scrollToBottomListener != null)
			{
				scrollToBottomListener.scrolledToBottom();
			}
		}
	}

	/**
	 * Reports the fixed columns, then the visible scrolling ones, in column order.
	 */
	private void reportHeaders()
	{
		if(headInformationCallback == null)
			return;
		ArrayList<HeaderInformation> infos = new ArrayList<HeaderInformation>();
		for(int i = 0; i < columnStarts.length - 1; i++)
		{
			if(isColumnVisible(i))
			{
				HeaderInformation info = new HeaderInformation();
				info.column = i - fixedColumnCount;
				info.left = getColumnLeft(i);
				info.right = info.left + columnStarts[i + 1] - columnStarts[i];
				info.isFixed = i < fixedColumnCount;
				infos.add(info);
			}
		}
		headInformationCallback.headInformationChanged(infos.size(), infos.toArray(new HeaderInformation[infos.size()]));
	}

	private void scrollToOffset(int x, int y)
	{
		x = Math.max(0, Math.min(x, getMaxOffsetX()));
		y = Math.max(0, Math.min(y, getMaxOffsetY()));
		if(x == offsetX && y == offsetY)
			return;
		boolean isHorizontal = x != offsetX;
		offsetX = x;
		offsetY = y;
		layoutCells();
		if(isHorizontal)
		{
			reportHeaders();
		}
	}

	/**
	 * Scrolling cells are clipped out of the fixed area, so the fixed cells stay readable.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		canvas.save();
		canvas.clipRect(child.getRight() > columnStarts[fixedColumnCount] ? columnStarts[fixedColumnCount] : 0,
				child.getBottom() > rowStarts[fixedRowCount] ? rowStarts[fixedRowCount] : 0, getWidth(), getHeight());
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}

	/**
	 * Lets a parent ViewPager leave horizontal drags to the table while it can still scroll.
	 */
	@Override
	public boolean canScrollHorizontally(int direction)
	{
		return direction < 0 ? offsetX > 0 : offsetX < getMaxOffsetX();
	}

	// The cells only display; every touch is handled here. A downward drag at the top is taken
	// by the pull-to-refresh parent before it gets here.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(isDisabled)
			return true;
		if(velocityTracker == null)
		{
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final float x = event.getX();
		final float y = event.getY();
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// A touch that stops a fling is not a tap.
				hasStoppedFling = !scroller.isFinished();
				forceStopScroll();
				isDragging = false;
				downX = lastX = x;
				downY = lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!isDragging && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop))
				{
					isDragging = true;
				}
				if(isDragging)
				{
					// Only whole pixels are consumed; the remainder stays for the next move.
					int deltaX = (int)(lastX - x);
					int deltaY = (int)(lastY - y);
					lastX -= deltaX;
					lastY -= deltaY;
					scrollToOffset(offsetX + deltaX, offsetY + deltaY);
				}
				break;
			case MotionEvent.ACTION_UP:
				if(isDragging)
				{
					velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
					int velocityX = (int)velocityTracker.getXVelocity();
					int velocityY = (int)velocityTracker.getYVelocity();
					if(Math.abs(velocityX) > minimumVelocity || Math.abs(velocityY) > minimumVelocity)
					{
						scroller.fling(offsetX, offsetY, -velocityX, -velocityY, 0, getMaxOffsetX(), 0, getMaxOffsetY());
						postDelayed(flingRunnable, FRAME_DELAY);
					}
				}
				else if(!hasStoppedFling)
				{
					cellTapped(downX, downY);
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	/**
	 * Reports the data row (0-based) and the column (negative for fixed ones) under the tap.
	 */
	private void cellTapped(float x, float y)
	{
		if(tableCellClickedListener == null || y < rowStarts[fixedRowCount])
			return;
		int column = findIndex(columnStarts, x < columnStarts[fixedColumnCount] ? x : x + offsetX);
		int row = findIndex(rowStarts, y + offsetY);
		if(column >= 0 && row >= fixedRowCount)
		{
			tableCellClickedListener.cellClicked(row - fixedRowCount, column - fixedColumnCount);
		}
	}

	private static int findIndex(int[] starts, float position)
	{
		for(int i = 0; i < starts.length - 1; i++)
		{
			if(position >= starts[i] && position < starts[i + 1])
				return i;
		}
		return -1;
	}
}
