/*
 * Shows one server-fetched chart inside a pull-to-refresh scroll view. It switches between three
 * mutually exclusive states: waiting, normal and reload. A fetch starts on the first view
 * creation, on a tap on the reload view, or on a pull-down. Each fetch goes through communicate(),
 * which builds a callback and hands it to the subclass's executeCommunicate(). On success the
 * callback runs the subclass hook and then redraws the chart. The inflated view is cached in
 * totalView and reused when the view is recreated. Event-bus registration is paired between
 * onCreateView() and onDestroyView(), and long-press events turn page scrolling on or off.
 */
package com.galvirel.futuresnews.billboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData;
import com.galvirel.futuresnews.eventbus.ChartViewLongPressEvent;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.utils.BillboardChartDataUtil;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

public abstract class BillboardCurveChartBaseFragment extends Fragment {

    protected String roleID;

    protected String topID;

    protected String dataType;

    /**
     * Holds CHART_UNKNOWN only until onCreateView() reads the arguments. If the Bundle has no
     * CHARTYPE_KEY entry, getSerializable() returns null, so this becomes null rather than
     * CHART_UNKNOWN.
     */
    protected JSONCommunicationChartData.ChartType chartType = JSONCommunicationChartData.ChartType.CHART_UNKNOWN;

    protected String actionType;

    protected  RelativeLayout graphicalArea;

    /**
     * These keys name the entries in the arguments Bundle that onCreateView() reads, and they are
     * what callers use to configure the chart request.
     */
    public static final String ROLEID_KEY = "ROLEID_KEY";

    public static final String TOPID_KEY = "TOPID_KEY";

    public static final String DATATYPE_KEY = "DATATYPE_KEY";

    public static final String CHARTYPE_KEY = "CHARTYPE_KEY";

    public static final String ACTION_KEY = "ACTION_KEY";

    private PullToRefreshScrollView pullToRefreshScrollView;

	private RelativeLayout processingView;

    private RelativeLayout needReloadView;

    /**
     * Guards the initial fetch so that it is triggered at most once per fragment instance, even if
     * the view is built again.
     */
    protected boolean isFirstTime = true;

    /**
     * Caches the inflated view so that later onCreateView() calls return the same view with its
     * chart already drawn, skipping argument parsing and the fetch.
     */
    protected View totalView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuse path: the view is already built, but onDestroyView() unregistered this fragment,
        // so it must register again to keep receiving long-press events.
        if (totalView != null) {
            EventBusWrapper.register(this);
            return totalView;
        }

        // getArguments() is dereferenced directly, so the fragment must have been given an
        // arguments Bundle before its view is created.
        roleID = getArguments().getString(ROLEID_KEY);
        topID = getArguments().getString(TOPID_KEY);
        dataType = getArguments().getString(DATATYPE_KEY);
        chartType = (JSONCommunicationChartData.ChartType) getArguments().getSerializable(CHARTYPE_KEY);
        actionType = getArguments().getString(ACTION_KEY);

        // With no action supplied, requests use "show".
        if (actionType == null) {
            actionType = "show";
        }

        View view = inflater.inflate(R.layout.billboard_chart_basic_layout, container, false);
        totalView = view;

        processingView = (RelativeLayout)view.findViewById(R.id.ready_wait_layout);
        needReloadView = (RelativeLayout)view.findViewById(R.id.please_reload_layout);

        graphicalArea = (RelativeLayout)view.findViewById(R.id.graphical_area);

        // A tap on the reload view switches to the waiting state and then fetches again.
        needReloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showWaitingView();
                communicate();
            }
        });

        // pull down to refresh
        pullToRefreshScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pull_refresh_scrollview);

        // A pull-down refetches without switching to the waiting view. The callback's
        // onRefreshComplete() call is what ends the refresh indicator.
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

        // Registration happens after pullToRefreshScrollView is assigned, so a long-press event
        // handled afterwards finds the field set.
        EventBusWrapper.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {

        // Unregisters before the view goes away, mirroring the registration done on each
        // onCreateView() path.
        EventBusWrapper.unregister(this);

        super.onDestroyView();

        // Detaches the cached view from its old container. A view that still has a parent cannot
        // be returned and added again by the next onCreateView().
        if (totalView != null) {

            ((ViewGroup) totalView.getParent()).removeView(totalView);
        }
    }

    /**
     * Mirrors the event flag onto the outer scroll view: isScrollable() true enables scrolling and
     * false disables it.
     */
    public void onEventMainThread(ChartViewLongPressEvent chartLongPressEvent) {

        if (chartLongPressEvent.isScrollable()) {
            pullToRefreshScrollView.setScrollEnabled(true);
        } else {
            pullToRefreshScrollView.setScrollEnabled(false);
        }
    }

    /**
     * Wraps result handling in a callback and delegates the actual request to the subclass. Every
     * fetch trigger goes through here.
     */
    private void communicate() {

        BillboardCommunicationUtil.BillboardGraphDataCallback graphDataCallback = new BillboardCommunicationUtil.BillboardGraphDataCallback() {

            @Override
            public void onReturn(JSONCommunicationChartData chartData) {

                // The result can arrive after the activity is gone or finishing; in that case
                // views are left untouched, including the refresh indicator.
                if ((getActivity() == null) || (getActivity().isFinishing())) {
                    Log.e("BillboardCurveChartBaseFragment-communicate", "activity is finished.");
                    return;
                }

                // Ends the pull-to-refresh indicator on both success and failure.
                pullToRefreshScrollView.onRefreshComplete();

                // A null result or a result that does not report success both lead to the reload
                // view.
                if (chartData != null && chartData.isResultSucceeded()) {

                    // The subclass hook sees the data first, then the chart area is made visible,
                    // then the chart is rebuilt.
                    afterFetchingDataProcess(chartData);
                    showNormalView();
                    updateGraphView(chartData);
                } else {
                    showNeedReloadView();
                }
            }
        };

        executeCommunicate(graphDataCallback);
    }

    /**
     * Implementations start the request and must deliver the outcome through the callback's
     * onReturn(). Otherwise the waiting view or the refresh indicator stays up.
     */
    protected abstract void executeCommunicate(BillboardCommunicationUtil.BillboardGraphDataCallback graphDataCallback);

    protected abstract void afterFetchingDataProcess(JSONCommunicationChartData chartData);

    /**
     * Chooses the chart builder from the returned data's own chart type, not from the chartType
     * field. For example, CHART_PIE_WIN goes to the pie builder. Any type not listed, such as
     * CHART_UNKNOWN, leaves the area empty after clearing.
     */
    protected void updateGraphView(JSONCommunicationChartData chartData) {

        if ((this.graphicalArea != null) && (this.graphicalArea.getChildCount() > 0)) {
            // Removes the previous chart so that a refresh replaces it rather than stacking a
            // second one.
            this.graphicalArea.removeAllViews();
        }

        View chartView = null;

        if (chartData.getChartType() == JSONCommunicationChartData.ChartType.CHART_CURVE) {
            chartView = BillboardChartDataUtil.getLineChartViewNew(chartData, getActivity());
        } else if (chartData.getChartType() == JSONCommunicationChartData.ChartType.CHART_PIE
                || chartData.getChartType() == JSONCommunicationChartData.ChartType.CHART_PIE_LONG
                || chartData.getChartType() == JSONCommunicationChartData.ChartType.CHART_PIE_SHORT
                || chartData.getChartType() == JSONCommunicationChartData.ChartType.CHART_PIE_WIN
                || chartData.getChartType() == JSONCommunicationChartData.ChartType.CHART_PIE_LOST) {
            chartView = BillboardChartDataUtil.getPieChartViewNew(chartData, getActivity());
        } else if (chartData.getChartType() == JSONCommunicationChartData.ChartType.CHART_BAR) {
            chartView = BillboardChartDataUtil.getBarChartViewNew(chartData, getActivity());
        }

        // The new chart fills the whole graphical area.
        if ((chartView != null) && (this.graphicalArea != null)) {
            this.graphicalArea.addView(chartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Each of the three state methods makes exactly one of the scroll view, the reload view and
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
