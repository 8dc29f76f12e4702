/*
 * Shows a paged, sortable table of server records in a pull-to-refresh grid with fixed header row
 * and columns; subclasses supply the request, its parameters, the parsing and the column
 * definitions. A load starts on the first onStart, a pull, a tap on the reload view, a sort-header
 * tap or reaching the bottom. Each request goes through communicate, which advances currentPage,
 * runs the subclass request and turns parsed rows into value lists ordered by the header list
 * before updateAllViews hands the data to the adapter. Full reloads go through
 * initializeTableView, which resets the page and clears the adapter first. Header views are
 * rebuilt from the table's header-position callback. The root view is inflated once, kept in
 * totalView and detached in onDestroyView so it can be reused.
 */
package com.galvirel.futuresnews.billboard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView.HeadInformationCallback;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView.HeaderInformation;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView.ScrollToBottomListener;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView.ScrollToHorizontalListener;
import com.inqbarna.tablefixheaders.FlexibleFixHeadColumnTableView.TableCellClickedListener;
import com.inqbarna.tablefixheaders.adapters.FlexibleFixHeadColumnAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.billboard.adapter.BillboardTableAdapter;
import com.galvirel.futuresnews.billboard.data.BillboardFutureTypeData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData.SortType;
import com.galvirel.futuresnews.billboard.view.BillboardPullToRefreshFixedRowColumnView;
import com.galvirel.futuresnews.billboard.view.FlexibleTableHeaderView;
import com.galvirel.futuresnews.billboard.view.FlexibleTableHeaderView.HeaderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BillboardBaseFragment extends Fragment
{
	private final String TAG = getClass().getSimpleName();
	/**
	 * A response with exactly this many rows, or RECORDS_PER_PAGE_BIG rows, means more pages may
	 * follow. Any other row count, such as 37, marks the last page.
	 */
	protected static final int RECORDS_PER_PAGE_SMALL = 100;
	protected static final int RECORDS_PER_PAGE_BIG = 400;
	private FlexibleTableHeaderView headerLayout;
	private RelativeLayout refreshableViewFrame;
	private RelativeLayout needReloadView;
	private BillboardPullToRefreshFixedRowColumnView refreshableFixedTableView;
	private RelativeLayout processingView;
	/**
	 * Holds headers and rows across all loaded pages. Each successful page appends to it, and the
	 * whole object is then handed to the adapter again.
	 */
	protected FixRowColumnTableData fixRowColumnTableData = new FixRowColumnTableData();
	private RelativeLayout maskView;
	private TextView maskViewHint;
	private Button scrollToTop;
	private Button searchOption;
	// Keeps the current page number of loaded information
	protected int currentPage = 0;
	/**
	 * Sort key of the currently sorted header, or null when nothing is sorted. isSorting compares
	 * header keys against it to choose the arrow image.
	 */
	protected String sortingColumnKey;
	/**
	 * Header taps set it to -1 when a Switch column is first chosen and flip it between -1 and 1
	 * on later taps; clearSort returns it to 0.
	 */
	protected int sortingColumnKeyDirection = 0; //Init value is NO DIRECTION, when the direction switch is enabled, this value will changed to -1/1
	/**
	 * Makes onStart load only once, because the same fragment and cached view are reused across
	 * view recreation.
	 */
	protected boolean isFirstTime = true;
	/**
	 * Root view inflated on the first onCreateView and returned unchanged afterwards, with every
	 * listener still attached.
	 */
	private View totalView = null;
	/**
	 * Set when a short page arrives; while true, reaching the bottom requests nothing. Only
	 * initializeTableView clears it.
	 */
	private boolean isLastPageLoaded = false;
	/**
	 * These two flags are passed to unlockView after a successful load so the table keeps its
	 * scroll offsets. Bottom loading sets both; a pull-to-refresh keeps only the horizontal one.
	 */
	private boolean needReserveXPosition = false;
	private boolean needReserveYPosition = false;
	private OnItemClickedListener onItemClickedListener;

	/**
	 * Receives the row and column of a tapped table cell, forwarded from the table's own cell
	 * listener.
	 */
	public interface OnItemClickedListener
	{
		public void onClick(int row, int column);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v;
		// A cached root is returned as is. Adding it to a new container only works because
		// onDestroyView removed it from its old parent; a view that still has a parent cannot be
		// added again.
		if(totalView != null)
		{
			v = totalView;
		}
		else
		{
			v = inflater.inflate(R.layout.billboard_base_frame, container, false);
			totalView = v;
			headerLayout = (FlexibleTableHeaderView)v.findViewById(R.id.header_layout);
			refreshableViewFrame = (RelativeLayout)v.findViewById(R.id.pull_to_refresh_frame);
			processingView = (RelativeLayout)v.findViewById(R.id.loading_layout);
			needReloadView = (RelativeLayout)v.findViewById(R.id.please_reload_layout);
			maskView = (RelativeLayout)v.findViewById(R.id.view_mask);
			maskViewHint = (TextView)v.findViewById(R.id.mask_hint);

			// Tapping the reload view restarts from page one without keeping any scroll position.
			needReloadView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					initializeTableView(false, false);
				}
			});

			refreshableFixedTableView = (BillboardPullToRefreshFixedRowColumnView)v.findViewById(R.id.pull_refresh_table);

			// A pull reloads from page one and keeps the horizontal scroll position only.
			refreshableFixedTableView.setOnRefreshListener(new OnRefreshListener<FlexibleFixHeadColumnTableView>()
			{

				@Override
				public void onRefresh(PullToRefreshBase<FlexibleFixHeadColumnTableView> refreshView)
				{
					initializeTableView(true, false);
				}
			});

			scrollToTop = (Button)v.findViewById(R.id.to_top);
			scrollToTop.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					refreshableFixedTableView.getRefreshableView().scrollToTop();
				}
			});

			searchOption = (Button)v.findViewById(R.id.to_search);
			searchOption.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					searchOptionButtonClicked();
				}
			});
			refreshableFixedTableView.getRefreshableView().setTableCellClickedListener(new TableCellClickedListener()
			{
				@Override
				public void cellClicked(int row, int column)
				{
					if(onItemClickedListener != null)
					{
						onItemClickedListener.onClick(row, column);
					}
				}
			});

			// Keeps the header row in step with the columns the table reports as laid out.
			// Existing header views get new bounds and arrow images; missing ones are inflated and
			// wired. Views for columns no longer reported are removed, and repositionChild then
			// lays out the rest.
			refreshableFixedTableView.getRefreshableView().setHeaderInformationCallback(new HeadInformationCallback()
			{
				@SuppressLint("InflateParams")
				@Override
				public void headInformationChanged(int headCount, HeaderInformation[] infos)
				{
					for(int i = 0; i < headCount; i++)
					{
						HeaderInformation hi = infos[i];

						boolean isExists = false;
						for(int j = 0; j < headerLayout.getChildCount(); j++)
						{
							View v = headerLayout.getChildAt(j);
							HeaderInfo bhi = (HeaderInfo)v.getTag();
							if(hi.column == bhi.column)
							{
								isExists = true;
								bhi.left = hi.left;
								bhi.right = hi.right;
								bhi.isFixed = hi.isFixed;
								v.setTag(bhi);
								final ImageView iv = (ImageView)v.findViewById(R.id.header_symbol);
								// On the sorted column the arrow shows the fixed direction, or for
								// Switch columns the sign of sortSwitch (positive up, negative
								// down, zero both). Every other sortable column shows the two-way
								// arrow.
								if(isSorting(bhi.sortKey))
								{
									if(bhi.sortType == SortType.SortType_Ascending)
									{
										iv.setImageResource(R.drawable.ftops_uparrow);
									}
									else if(bhi.sortType == SortType.SortType_Descending)
									{
										iv.setImageResource(R.drawable.ftops_downarrow);
									}
									else if(bhi.sortType == SortType.SortType_Switch)
									{
										if(sortSwitch() > 0)
										{
											iv.setImageResource(R.drawable.ftops_uparrow);
										}
										else if(sortSwitch() < 0)
										{
											iv.setImageResource(R.drawable.ftops_downarrow);
										}
										else
										{
											iv.setImageResource(R.drawable.ftops_updownarrow);
										}
									}
								}
								else
								{
									if(bhi.sortType == SortType.SortType_Ascending)
									{
										iv.setImageResource(R.drawable.ftops_updownarrow);
									}
									else if(bhi.sortType == SortType.SortType_Descending)
									{
										iv.setImageResource(R.drawable.ftops_updownarrow);
									}
									else if(bhi.sortType == SortType.SortType_Switch)
									{
										iv.setImageResource(R.drawable.ftops_updownarrow);
									}
								}
								break;
							}
						}
						// The callback's column index does not count fixed columns, so the fixed
						// column count is added to reach the table data. For example, with one
						// fixed column, hi.column 0 reads display header 1.
						if(isExists == false)
						{
							LinearLayout v = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.view_header_layout, null,
									false);
							HeaderInfo bhi = new HeaderInfo();
							bhi.column = hi.column;
							bhi.left = hi.left;
							bhi.right = hi.right;
							bhi.isFixed = hi.isFixed;

							final FixRowColumnTableHeaderData headerInfo = getTableData().getDisplayHeader(
									hi.column + refreshableFixedTableView.getAdapter().getFixedColumnCount());
							bhi.sortKey = headerInfo.getSortKeyString();
							bhi.sortType = headerInfo.getSortType();
							v.setTag(bhi);

							final ImageView iv = (ImageView)v.findViewById(R.id.header_symbol);
							// Columns with no sort type hide the arrow and get no click listener,
							// so tapping them does nothing.
							if(headerInfo.getSortType() == SortType.SortType_NoSort)
							{
								iv.setVisibility(View.GONE);
							}
							else if(headerInfo.getSortType() == SortType.SortType_Ascending)
							{
								if(isSorting(bhi.sortKey))
								{
									iv.setImageResource(R.drawable.ftops_uparrow);
								}
								else
								{
									iv.setImageResource(R.drawable.ftops_updownarrow);
								}
								v.setClickable(true);
								v.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View arg0)
									{
										// For a fixed-direction column, only a tap on a different
										// key changes the sort. Tapping the column already sorted
										// is ignored. Scrolling is stopped before the reload
										// starts.
										if(sortingColumnKey == null || !sortingColumnKey.equals(headerInfo.getSortKeyString()))
										{
											refreshableFixedTableView.getRefreshableView().forceStopScroll();
											sortingColumnKey = headerInfo.getSortKeyString();
											refreshableFixedTableView.getFlexibleView().forceStopScroll();
											initializeTableView(true, false);
										}
									}
								});
							}
							else if(headerInfo.getSortType() == SortType.SortType_Descending)
							{
								if(isSorting(bhi.sortKey))
								{
									iv.setImageResource(R.drawable.ftops_downarrow);
								}
								else
								{
									iv.setImageResource(R.drawable.ftops_updownarrow);
								}
								v.setClickable(true);
								v.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View arg0)
									{
										if(sortingColumnKey == null || !sortingColumnKey.equals(headerInfo.getSortKeyString()))
										{
											refreshableFixedTableView.getRefreshableView().forceStopScroll();
											sortingColumnKey = headerInfo.getSortKeyString();
											initializeTableView(true, false);
										}
									}
								});
							}
							else if(headerInfo.getSortType() == SortType.SortType_Switch)
							{
								if(isSorting(bhi.sortKey))
								{
									if(sortingColumnKeyDirection < 0)
									{
										iv.setImageResource(R.drawable.ftops_downarrow);
									}
									else if(sortingColumnKeyDirection > 0)
									{
										iv.setImageResource(R.drawable.ftops_uparrow);
									}
								}
								else
								{
									iv.setImageResource(R.drawable.ftops_updownarrow);
								}
								v.setClickable(true);
								v.setOnClickListener(new OnClickListener()
								{
									@Override
									public void onClick(View arg0)
									{
										// Choosing a new Switch column starts it at -1, shown as
										// the down arrow. Tapping the same column again flips
										// between -1 and 1 and reloads.
										if(sortingColumnKey == null || !sortingColumnKey.equals(headerInfo.getSortKeyString()))
										{
											refreshableFixedTableView.getRefreshableView().forceStopScroll();
											sortingColumnKey = headerInfo.getSortKeyString();
											sortingColumnKeyDirection = -1;
											initializeTableView(true, false);
										}
										else if(sortingColumnKey.equals(headerInfo.getSortKeyString()))
										{
											refreshableFixedTableView.getRefreshableView().forceStopScroll();
											// Clicking the sorted column again flips the direction
											if(sortingColumnKeyDirection < 0)
											{
												sortingColumnKeyDirection = 1;
											}
											else if(sortingColumnKeyDirection > 0)
											{
												sortingColumnKeyDirection = -1;
											}
											initializeTableView(true, false);
										}
									}
								});
							}

							TextView tv = (TextView)v.findViewById(R.id.header_text);
							tv.setText(getTableData().getDisplayHeaderTextContent(bhi.column
									+ refreshableFixedTableView.getAdapter().getFixedColumnCount()));

							// Measures the header at exactly the column's width and the header
							// row's height, so it lines up with the table cells before
							// repositionChild places it.
							v.measure(MeasureSpec.makeMeasureSpec(hi.right - hi.left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
									headerLayout.getHeight(), MeasureSpec.EXACTLY));
							// Fixed-column headers go to the end of the child list and scrolling
							// ones to the front. With no children, both index 0 and the end give
							// the same position.
							if(bhi.isFixed == true)
							{
								if(headerLayout.getChildCount() == 0)
								{
									headerLayout.addView(v, 0);
								}
								else
								{
									headerLayout.addView(v, headerLayout.getChildCount());
								}
							}
							else
							{
								headerLayout.addView(v, 0);
							}
						}
					}
					// Stepping i back after a removal is needed because the following children
					// shift down one index; without it the next child would be skipped.
					for(int i = 0; i < headerLayout.getChildCount(); i++)
					{
						View v = headerLayout.getChildAt(i);
						HeaderInfo bhi = (HeaderInfo)v.getTag();
						boolean isExists = false;
						for(int j = 0; j < headCount; j++)
						{
							HeaderInformation hi = infos[j];
							if(bhi.column == hi.column)
							{
								isExists = true;
								break;
							}
						}
						if(isExists == false)
						{
							headerLayout.removeView(v);
							i--;
						}
					}
					headerLayout.repositionChild();
				}
			});

			refreshableFixedTableView.getRefreshableView().setScrollToBottomListener(new ScrollToBottomListener()
			{
				@Override
				public void scrolledToBottom()
				{
					// After the last page has arrived, or while a request still shows the waiting
					// view, reaching the bottom does nothing. Otherwise the next page is appended
					// while keeping both scroll positions.
					if(isLastPageLoaded == false && processingView.getVisibility() != View.VISIBLE)
					{
						needReserveXPosition = true;
						needReserveYPosition = true;
						showWaitingView();
						communicate(false);
					}
				}
			});

			// A subclass that implements ScrollToHorizontalListener is registered directly for the
			// grid's horizontal scroll events.
			if(this instanceof ScrollToHorizontalListener)
			{
				refreshableFixedTableView.getFlexibleView().setScrollToHorizontalListener((ScrollToHorizontalListener)this);
			}
		}

		return v;
	}

	/**
	 * Detaches the cached root from its container so a later onCreateView can attach the same view
	 * elsewhere.
	 */
	@Override
	public void onDestroyView()
	{
		Log.d("BillboardBaseFragment", "onDestroyView");
		super.onDestroyView();
		if(totalView != null)
		{
			((ViewGroup)totalView.getParent()).removeView(totalView);
		}
	}

	/**
	 * Null-safe: returns false while nothing is sorted.
	 */
	protected boolean isSorting(String key)
	{
		return sortingColumnKey != null && sortingColumnKey.equals(key);
	}

	/**
	 * Returns the direction as stored: -1, 0 or 1 under the header click rules.
	 */
	protected int sortSwitch()
	{
		return sortingColumnKeyDirection;
	}

	public BillboardBaseFragment()
	{
		super();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// The first start shows the waiting view and requests page one. Starts without an attached
		// activity only consume the flag.
		if(isFirstTime == true)
		{
			isFirstTime = false;
			if(getActivity() != null)
			{
				showWaitingView();
				communicate(true);
			}
		}
	}

	/**
	 * The waiting, normal and reload views form three display states, and each of these helpers
	 * sets both overlays together.
	 */
	protected void showWaitingView()
	{
		needReloadView.setVisibility(View.INVISIBLE);
		processingView.setVisibility(View.VISIBLE);
	}

	protected void showNormalView()
	{
		processingView.setVisibility(View.INVISIBLE);
		needReloadView.setVisibility(View.INVISIBLE);
	}

	protected void showNeedReloadView()
	{
		processingView.setVisibility(View.INVISIBLE);
		needReloadView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null when there is no table data; otherwise the row at that index from the
	 * accumulated data.
	 */
	protected List<String> getRowData(int postion)
	{
		FixRowColumnTableData tableData = getTableData();
		return tableData == null ? null : tableData.getRowData(postion);
	}

	protected FixRowColumnTableData getTableData()
	{
		return fixRowColumnTableData;
	}

	/**
	 * The reload state is shown when the request failed, or when the adapter is missing or not a
	 * BillboardTableAdapter. In that case the table is unlocked and emptied and pull is
	 * re-enabled. On success the data is handed over, a relayout is requested and the table is
	 * unlocked with the requested scroll offsets kept.
	 */
	private void updateAllViews(boolean isSucceeded, boolean needReserveX, boolean needReserveY)
	{
		FlexibleFixHeadColumnAdapter adapter = refreshableFixedTableView.getAdapter();
		if(adapter == null || !(adapter instanceof BillboardTableAdapter) || !isSucceeded)
		{
			refreshableFixedTableView.unlockView();
			clearAllTableData();
			refreshableFixedTableView.setPullToRefreshEnable();
			showNeedReloadView();
		}
		else
		{
			((BillboardTableAdapter)adapter).setTableData(fixRowColumnTableData);
			refreshableFixedTableView.getFlexibleView().requestNewLayout();
			setTableLayoutVisible();
			refreshableFixedTableView.unlockView(true, needReserveX, needReserveY);
			refreshableFixedTableView.setPullToRefreshEnable();
			showNormalView();
		}
	}

	/**
	 * Formats the total and current counts into a long toast on the attached activity.
	 */
	private void displayRecordDisplayStatus(int totalRecord, int currCount)
	{
		String tipString = "共" + totalRecord + "页，当前显示到第" + currCount + "页";
		Toast tt = Toast.makeText(getActivity(), tipString, Toast.LENGTH_LONG);
		tt.show();
	}

	private void clearAllTableData()
	{
		refreshableFixedTableView.getAdapter().clearAllData();
	}

	/**
	 * Pull is disabled and the table locked before the data is cleared, so no refresh or scroll
	 * runs on half-reset state. currentPage is set to 0 so that communicate's increment requests
	 * page 1.
	 */
	protected void initializeTableView(boolean needReserveXPosition, boolean needReserveYPosition)
	{
		isLastPageLoaded = false;
		showWaitingView();
		refreshableFixedTableView.setPullToRefreshDisable();
		refreshableFixedTableView.lockView();

		this.needReserveXPosition = needReserveXPosition;
		this.needReserveYPosition = needReserveYPosition;

		refreshableFixedTableView.getAdapter().clearAllData();
		currentPage = 0;

		communicate(true);
	}

	/**
	 * Drops the sort key and sets the direction back to 0; Switch headers then show the two-way
	 * arrow.
	 */
	protected void clearSort()
	{
		sortingColumnKey = null;
		sortingColumnKeyDirection = 0;
	}

	/**
	 * isRefreshFromHeader marks a full reload: it ends the pull animation and clears header views
	 * on success. Without an attached activity the method returns before touching currentPage, so
	 * no page number is skipped.
	 */
	private void communicate(final boolean isRefreshFromHeader)
	{
		if(getActivity() == null)
		{
			return;
		}

		currentPage++;
		Map<String, String> conds = getCommunicationConditions();
		AsyncHttpResponseHandler communcationHandler = new AsyncHttpResponseHandler()
		{
			// Captures the flag for this request only, so overlapping calls each end their own
			// refresh correctly.
			private boolean needRefreshComplete;
			{
				needRefreshComplete = isRefreshFromHeader;
			}

			@Override
			public void onSuccess(String content)
			{
				if(needRefreshComplete)
				{
					refreshableFixedTableView.setPullToRefreshEnable();
					refreshableFixedTableView.onRefreshComplete();
				}

				if(content != null)
				{
					List<HashMap<String, String>> res = parseCommunication(content);
					if(res != null)
					{
						// Headers are added only while the data has none, which in practice means
						// the first successful page.
						if(fixRowColumnTableData.getHeaderCount() == 0)
						{
							fixRowColumnTableData.addAllHeaderData(getHeaderInfoList());
						}
						List<FixRowColumnTableHeaderData> headerList = getHeaderInfoList();
						// Each raw row becomes a list of values in header-list order, looked up by
						// each header's key. A key missing from the row gives a null entry, as
						// HashMap.get returns null.
						for(int i = 0; i < res.size(); i++)
						{
							HashMap<String, String> rowRawData = res.get(i);
							List<String> rowData = new ArrayList<String>();
							for(int j = 0; j < headerList.size(); j++)
							{
								FixRowColumnTableHeaderData headerData = headerList.get(j);
								rowData.add(rowRawData.get(headerData.getKeyString()));
							}
							fixRowColumnTableData.addRowData(rowData);
						}

						if(needRefreshComplete)
						{
							// Clearing the header views lets the next header callback rebuild them
							// with the new sort state and texts.
							headerLayout.removeAllViews();
						}
						// For example, 100 or 400 rows keep paging open, while 0 or 57 rows stop
						// bottom loading.
						if(res.size() != RECORDS_PER_PAGE_SMALL && res.size() != RECORDS_PER_PAGE_BIG)
						{
							isLastPageLoaded = true;
						}
						updateAllViews(true, needReserveXPosition, needReserveYPosition);
					}
					else
					{
						showNeedReloadView();
					}
				}
				else
				{
					showNeedReloadView();
				}

			}

			// Any failure ends the pull animation for full reloads and offers the reload view.
			@Override
			public void onFailure(Throwable error, String content)
			{
				if(needRefreshComplete)
				{
					refreshableFixedTableView.setPullToRefreshEnable();
					refreshableFixedTableView.onRefreshComplete();
				}
				showNeedReloadView();
			}

		};
		executeCommunication(conds, communcationHandler);
	}

	/**
	 * Builds the request parameters for the current page and sort state; the map is passed
	 * unchanged to executeCommunication.
	 */
	protected abstract Map<String, String> getCommunicationConditions();

	/**
	 * Must send the request and report the outcome to the given handler, which drives every table
	 * update.
	 */
	protected abstract void executeCommunication(Map<String, String> conds, AsyncHttpResponseHandler communcationHandler);

	/**
	 * Called when the search button is tapped.
	 */
	protected abstract void searchOptionButtonClicked();

	/**
	 * Returns one map per row, keyed by the header key strings, or null to signal an unusable
	 * response.
	 */
	protected abstract List<HashMap<String, String>> parseCommunication(String content);

	/**
	 * Defines the columns and their order. It is called again for every page, so it should return
	 * the same list each time.
	 */
	protected abstract List<FixRowColumnTableHeaderData> getHeaderInfoList();

	/**
	 * Builds a new list on each call: fixed code and name pairs in display order, starting with
	 * the ALLTYPES entry.
	 */
	protected List<BillboardFutureTypeData> getFutureTypeList()
	{
		List<BillboardFutureTypeData> dataList = new ArrayList<BillboardFutureTypeData>();

		BillboardFutureTypeData data = new BillboardFutureTypeData();
		data.setFutureCode("ALLTYPES");
		data.setFutureName("全部");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("if");
		data.setFutureName("股指");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("cu");
		data.setFutureName("铜");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("al");
		data.setFutureName("铝");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("zn");
		data.setFutureName("锌");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("au");
		data.setFutureName("黄金");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("ru");
		data.setFutureName("橡胶");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("ag");
		data.setFutureName("白银");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("rb");
		data.setFutureName("螺纹钢");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("a");
		data.setFutureName("大豆");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("m");
		data.setFutureName("豆粕");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("y");
		data.setFutureName("豆油");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("c");
		data.setFutureName("玉米");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("l");
		data.setFutureName("聚乙烯");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("p");
		data.setFutureName("棕榈油");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("v");
		data.setFutureName("PVC");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("ws");
		data.setFutureName("强麦");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("sr");
		data.setFutureName("白糖");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("ta");
		data.setFutureName("PTA");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("cf");
		data.setFutureName("棉花");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("ms");
		data.setFutureName("甲醇");
		dataList.add(data);

		data = new BillboardFutureTypeData();
		data.setFutureCode("jd");
		data.setFutureName("鸡蛋");
		dataList.add(data);

		return dataList;
	}

	/**
	 * The hint text is updated whether the mask is shown or hidden.
	 */
	public void setMaskVisibility(boolean visible, String hint)
	{
		if(visible == true)
		{
			maskView.setVisibility(View.VISIBLE);
			maskViewHint.setText(hint);
		}
		else
		{
			maskView.setVisibility(View.INVISIBLE);
			maskViewHint.setText(hint);
		}
	}

	/**
	 * Null checks keep this working before the views have been found.
	 */
	private void setTableLayoutVisible()
	{
		if(headerLayout != null)
		{
			headerLayout.setVisibility(View.VISIBLE);
		}
		if(refreshableViewFrame != null)
		{
			refreshableViewFrame.setVisibility(View.VISIBLE);
		}
		if(refreshableFixedTableView != null)
		{
			refreshableFixedTableView.setVisibility(View.VISIBLE);
		}
	}

	public OnItemClickedListener getOnItemClickedListener()
	{
		return onItemClickedListener;
	}

	/**
	 * The listener is read on every cell tap, so it can be replaced at any time, including with
	 * null.
	 */
	public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener)
	{
		this.onItemClickedListener = onItemClickedListener;
	}
}
