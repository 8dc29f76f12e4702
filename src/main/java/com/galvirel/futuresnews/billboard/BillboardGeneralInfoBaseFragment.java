/*
 * Shows a two-column name/value table fetched from the server inside a pull-to-refresh scroll
 * view. It uses the same waiting, normal and reload states as the chart fragment. A fetch starts
 * on the first view creation, on a tap on the reload view, or on a pull-down. Each fetch goes
 * through communicate(), which passes a callback to the subclass's executeCommunicate(). On
 * success, setTableData() turns each returned entry into a table row, gives the rows to a
 * FixedTableNoHeaderAdapter, and re-measures the scroll content. The inflated view is cached in
 * totalView for reuse, and event-bus registration is paired between onCreateView() and
 * onDestroyView().
 */
package com.galvirel.futuresnews.billboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.billboard.adapter.FixedTableNoHeaderAdapter;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationGeneralData;
import com.galvirel.futuresnews.eventbus.ChartViewLongPressEvent;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

public abstract class BillboardGeneralInfoBaseFragment extends Fragment {

    protected String roleID;

    protected String actionType;

    private TableFixHeaders overviewInfo;

    private LinearLayout pullToRefreshLinearLayout;

    private PullToRefreshScrollView pullToRefreshScrollView;

	private RelativeLayout processingView;

    private RelativeLayout needReloadView;

    /**
     * These keys name the arguments Bundle entries that onCreateView() reads. An arguments Bundle
     * must be present, since getArguments() is dereferenced without a check.
     */
    public static final String ROLEID_KEY = "ROLEID_KEY";

    public static final String ACTION_KEY = "ACTION_KEY";

    /**
     * Ensures the initial fetch is triggered at most once per fragment instance.
     */
    private boolean isFirstTime = true;

    /**
     * Caches the inflated view so that a recreated view reuses the table already filled, without
     * another fetch.
     */
    protected View totalView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuse path: registration was dropped in onDestroyView(), so it is restored here before
        // the cached view is returned.
        if (totalView != null) {
            EventBusWrapper.register(this);
            return totalView;
        }

        roleID = getArguments().getString(ROLEID_KEY);
        actionType = getArguments().getString(ACTION_KEY);

        // With no action supplied, requests use "overview".
        if (actionType == null) {
            actionType = "overview";
        }

        View view = inflater.inflate(R.layout.billboard_general_info_basic_layout, container, false);
        totalView = view;

        processingView = (RelativeLayout)view.findViewById(R.id.ready_wait_layout);
        needReloadView = (RelativeLayout)view.findViewById(R.id.please_reload_layout);

        overviewInfo = (TableFixHeaders)view.findViewById(R.id.overview_info);

        pullToRefreshLinearLayout = (LinearLayout)view.findViewById(R.id.pull_to_refresh_layout);

        // A tap on the reload view shows the waiting state and fetches again.
        needReloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showWaitingView();
                communicate();
            }
        });

        // pull down to refresh
        pullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);

        // Hides the vertical scroll bar of the ScrollView inside the pull-to-refresh wrapper.
        pullToRefreshScrollView.getRefreshableView().setVerticalScrollBarEnabled(false);

        // A pull-down refetches while the table stays visible. The callback ends the indicator.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            // will be called when refreshing
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                communicate();
            }

        });

        if (isFirstTime) {
            isFirstTime = false;
            showWaitingView();
            communicate();
        }

        EventBusWrapper.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {

        // Unregisters so that this fragment receives no long-press events while it has no view.
        EventBusWrapper.unregister(this);

        super.onDestroyView();

        // Detaches the cached view from its old container so it can be attached again on the next
        // onCreateView().
        if (totalView != null) {

            ((ViewGroup) totalView.getParent()).removeView(totalView);
        }
    }

    /**
     * Implementations must report the outcome through onReturn(); otherwise the waiting view or
     * the refresh indicator is never cleared.
     */
    protected abstract void executeCommunicate(BillboardCommunicationUtil.BillboardGeneralDataCallback generalDataCallback);

    /**
     * Enables or disables scrolling of the outer scroll view according to the event's
     * isScrollable() flag.
     */
    public void onEventMainThread(ChartViewLongPressEvent chartLongPressEvent) {

        if (chartLongPressEvent.isScrollable()) {
            pullToRefreshScrollView.setScrollEnabled(true);
        } else {
            pullToRefreshScrollView.setScrollEnabled(false);
        }
    }

    private void communicate() {

        BillboardCommunicationUtil.BillboardGeneralDataCallback generalDataCallback = new BillboardCommunicationUtil.BillboardGeneralDataCallback() {

            @Override
            public void onReturn(JSONCommunicationGeneralData generalData) {

                // Results arriving after the activity is gone or finishing are dropped without
                // touching any view.
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                    Log.e("BillboardGeneralInfoBaseFragment-communicate", "activity is finished.");
                    return;
                }

                // The refresh indicator is ended whether the fetch succeeded or failed.
                pullToRefreshScrollView.onRefreshComplete();

                // The table is filled before the normal view is shown. Null or failed results show
                // the reload view instead.
                if (generalData != null && generalData.isResultSucceeded()) {
                    setTableData(generalData);
                    showNormalView();
                } else {
                    showNeedReloadView();
                }
            }
        };

        executeCommunicate(generalDataCallback);
    }

    /**
     * Builds the rows and the per-row type strings, which have the same length, and installs a new
     * adapter. The layout is then re-measured so the scroll content matches the new table.
     */
    private void setTableData(JSONCommunicationGeneralData statData) {

        String[][] accountStatTable = createAccountStatisticsTableData(statData);
        String[] accountStatDataType = createTableDataTypeOverviewInfo(statData);
        overviewInfo.setAdapter(new FixedTableNoHeaderAdapter(getActivity(), accountStatTable, accountStatDataType));
        adjustPullToRefreshLinearLayout();
    }

    /**
     * Measures the container at its current width exactly and at most 65535 pixels tall, then lays
     * it out at the origin. This sizes it to the new table content straight away.
     */
    private void adjustPullToRefreshLinearLayout() {

        if (pullToRefreshLinearLayout != null) {

            pullToRefreshLinearLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(pullToRefreshLinearLayout.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(65535, View.MeasureSpec.AT_MOST)
            );

            pullToRefreshLinearLayout.layout(0, 0, pullToRefreshLinearLayout.getMeasuredWidth(), pullToRefreshLinearLayout.getMeasuredHeight());
        }
    }

    /**
     * Produces one row per returned entry in server order. For example, name "Margin", value 12
     * and ext "%" give the row {"Margin", "12%"}. An empty list yields a zero-row table.
     */
    private String[][] createAccountStatisticsTableData(JSONCommunicationGeneralData generalData) {

        String[][] accountStatTableData = new String[generalData.getGeneralData().size()][2];

        for (int index = 0; index < generalData.getGeneralData().size(); index++) {
            JSONCommunicationGeneralData.GeneralData data = generalData.getGeneralData().get(index);
            accountStatTableData[index][0] = data.name;
            accountStatTableData[index][1] = String.valueOf(data.value) + data.ext;
        }

        return accountStatTableData;
    }

    /**
     * Returns one empty string per entry, so the array length always equals the table's row count.
     */
    private String[] createTableDataTypeOverviewInfo(JSONCommunicationGeneralData statData) {

        String[] tableDataTypeList = new String[statData.getGeneralData().size()];

        for (int index = 0; index < statData.getGeneralData().size(); index++) {
            JSONCommunicationGeneralData.GeneralData data = statData.getGeneralData().get(index);
            tableDataTypeList[index] = "";
        }

        return tableDataTypeList;
    }

    /**
     * Each of the three state methods leaves exactly one of the scroll view, the reload view and
     * the processing view visible.
     */
    protected void showWaitingView() {

        pullToRefreshScrollView.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.VISIBLE);
    }

    protected void showNormalView() {

        pullToRefreshScrollView.setVisibility(View.VISIBLE);
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.INVISIBLE);
    }

    protected void showNeedReloadView() {

        pullToRefreshScrollView.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.VISIBLE);
        processingView.setVisibility(View.INVISIBLE);
    }
}
