/*
 * Shows a ranked billboard table in one of three modes, and a filter dialog switches between them.
 * The displayType field drives the hooks the base fragment calls: getHeaderInfoList picks the
 * columns, getCommunicationConditions builds the request fields and executeCommunication picks the
 * request. On first creation the fragment starts an asynchronous top-type load, takes the future
 * list from the base class and installs a row-click listener that opens a detail activity. The
 * dialog's search button writes displayType, both spinner positions and the keyword back into
 * fields, clears sorting and reloads the table, so the next request reads the new state.
 */
package com.galvirel.futuresnews.billboard;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galvirel.futuresnews.BillboardCommonDetailActivity;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.billboard.data.BillboardFutureTypeData;
import com.galvirel.futuresnews.billboard.data.BillboardTopTypeData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiMuBillboardFragment extends BillboardBaseFragment {
    /**
     * TopList queries the top list by the chosen top type. Future queries profits for one future.
     * TopListInFuture is picked when the futures box is checked with spinner position 0; it reuses
     * the top-list request, columns and keyword, but always with top_id "0".
     */
    private enum SiMuBillboardListType {
        SiMuBillboardListType_TopList,
        SiMuBillboardListType_Future,
        SiMuBillboardListType_TopListInFuture,
    }

    /**
     * Entries for the top-type spinner. After setup, index 0 is a default entry with ID "0", so a
     * spinner position is also an index here. The async callback can replace the whole list.
     */
    private List<BillboardTopTypeData> topTypeList = new ArrayList<BillboardTopTypeData>();
    /**
     * Index into topTypeList, or -1 for no choice. Requests and the click handler treat -1 like ID
     * "0". Search sets it from the spinner, and it is reset to -1 whenever the type list arrives.
     */
    private int currentSelectedTopType = -1;
    /**
     * Entries for the futures spinner. Choosing position 0 in the dialog selects TopListInFuture
     * rather than a single future.
     */
    private List<BillboardFutureTypeData> futureTypeList = new ArrayList<BillboardFutureTypeData>();
    /**
     * Index into futureTypeList, or -1. In Future mode the code of that entry is sent as f.
     */
    private int currentSelectedFutureType = -1;
    /**
     * Trimmed keyword from the dialog, or null when blank. A null keyword is sent as an empty kw.
     */
    private String searchKeyword;

    /**
     * The mode starts as TopList, so the first load is the full top list with top_id "0" and an
     * empty keyword.
     */
    private SiMuBillboardListType displayType = SiMuBillboardListType.SiMuBillboardListType_TopList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when the base class returned its first view. A rebuilt one is the kept
        // view, whose lists, choices and listener stay as they are.
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        if (ret != null && isFirstTime) {
            // The request is asynchronous, so its callback can run after the user has already
            // searched. Because that callback resets currentSelectedTopType to -1, a type chosen
            // before the answer arrives is dropped.
            BillboardCommunicationUtil.getSiMuBillboardTopTypeList(new BillboardCommunicationUtil.BillboardTopTypeDataCallback() {
                @Override
                public void onReturn(List<BillboardTopTypeData> typeData) {
                    // On success the server list gets the default entry inserted at index 0. For
                    // example, server types A and B become [default "0", A, B], so spinner
                    // position 1 maps to A.
                    if (typeData != null) {
                        BillboardTopTypeData defaultData = new BillboardTopTypeData();
                        defaultData.setTopTypeID("0");
                        defaultData.setTopTypeTitle("全部");
                        typeData.add(0, defaultData);

                        topTypeList = typeData;
                        currentSelectedTopType = -1;
                    }
                    else {
                        // On a null answer the list is rebuilt with only the default entry,
                        // leaving ID "0" as the one choice.
                        topTypeList.clear();
                        BillboardTopTypeData defaultData = new BillboardTopTypeData();
                        defaultData.setTopTypeID("0");
                        defaultData.setTopTypeTitle("全部");
                        topTypeList.add(defaultData);
                        currentSelectedTopType = -1;
                    }
                }
            });
            // Placeholder added at once so the spinner has an entry while the request is pending.
            // A non-null answer replaces the list and drops this entry.
            BillboardTopTypeData defaultData = new BillboardTopTypeData();
            defaultData.setTopTypeID("0");
            defaultData.setTopTypeTitle("全部");
            topTypeList.add(defaultData);

            // No future is chosen at start, whatever the list size. In Future mode
            // getCommunicationConditions then falls back to entry 0.
            futureTypeList = getFutureTypeList();
            if (futureTypeList.size() > 0){
                currentSelectedFutureType = -1;
            }
            else {
                currentSelectedFutureType = -1;
            }

            // The listener keeps no row data; it reads the current table and selections at click
            // time.
            setOnItemClickedListener(new OnItemClickedListener() {
                @Override
                public void onClick(int row, int col) {
                    // After the fragment is detached getActivity() returns null, so no Intent can
                    // be built and the click is ignored.
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), BillboardCommonDetailActivity.class);
                        // A negative index means nothing was chosen, and the futures top list is
                        // fetched with top_id "0" whatever was chosen, so then the same "0" ID used
                        // by the list request is passed on.
                        if (displayType != SiMuBillboardListType.SiMuBillboardListType_TopListInFuture && currentSelectedTopType >= 0) {
                            // For example, a currentSelectedTopType of 2 passes the ID of
                            // topTypeList entry 2. In Future mode a stored top choice is still
                            // passed here, though the futures request does not use it.
                            intent.putExtra("TOPID_KEY", topTypeList.get(currentSelectedTopType).getTopTypeID());
                        }
                        else {
                            intent.putExtra("TOPID_KEY", "0");
                        }

                        // Row positions 0 and 2 are read as the role ID and the user name. Both
                        // column sets in getHeaderInfoList put uid first and user third.
                        FixRowColumnTableData tableData = getTableData();
                        List<String> rowData = tableData.getRowData(row);
                        intent.putExtra("ROLEID_KEY", rowData.get(0));
                        intent.putExtra("BILLBOARD_TYPE_KEY", "资管排行榜");
                        intent.putExtra("USERNAME_KEY", rowData.get(2));
                        intent.putExtra("BILLBOARD_TYPE_FLAG_KEY", BillboardCommonDetailActivity.BillboardType.BillboardType_Simu);

                        getActivity().startActivity(intent);
                    }
                }
            });
        }

        return ret;
    }

    @Override
    protected void searchOptionButtonClicked() {
        // A new dialog is built on each click, so prepareFilterDialog restores every control from
        // the fields each time the dialog opens.
        Dialog filterDialog = new Dialog(getActivity(), R.style.FlexibleTableFilterDialog);
        filterDialog.setContentView(R.layout.simu_billboard_filter_dialog);

        prepareFilterDialog(filterDialog);

        filterDialog.show();
    }

    /**
     * Returns one of two fixed column sets, chosen by displayType. Future mode gets nine columns,
     * none sortable. Both top-list modes get fourteen columns, and nine of them sort descending
     * and carry a short sort key.
     */
    @Override
    protected List<FixRowColumnTableHeaderData> getHeaderInfoList() {
        List<FixRowColumnTableHeaderData> headerDataList = new ArrayList<FixRowColumnTableHeaderData>();

        if (displayType != SiMuBillboardListType.SiMuBillboardListType_TopList && displayType != SiMuBillboardListType.SiMuBillboardListType_TopListInFuture) {
            // A hidden column with no display name or measure text. It holds the row's uid, which
            // the click handler reads.
            FixRowColumnTableHeaderData uid = new FixRowColumnTableHeaderData();
            uid.setKeyString("uid");
            uid.setDisplay(false);
            uid.setHeaderDispName(null);
            uid.setIsUpDownColor(false);
            uid.setMeasureText(null);
            uid.setTextColor(Color.BLACK);
            uid.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(uid);

            FixRowColumnTableHeaderData no = new FixRowColumnTableHeaderData();
            no.setKeyString("no");
            no.setDisplay(true);
            no.setHeaderDispName("盈利额排名");
            no.setIsUpDownColor(false);
            no.setMeasureText("盈利额排名");
            no.setTextColor(Color.BLACK);
            no.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(no);

            FixRowColumnTableHeaderData user = new FixRowColumnTableHeaderData();
            user.setKeyString("user");
            user.setDisplay(true);
            user.setHeaderDispName("管理者");
            user.setIsUpDownColor(false);
            user.setMeasureText("管理者XX");
            user.setTextColor(Color.BLACK);
            user.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(user);

            FixRowColumnTableHeaderData profit = new FixRowColumnTableHeaderData();
            profit.setKeyString("profit");
            profit.setDisplay(true);
            profit.setHeaderDispName("品种净利润");
            profit.setIsUpDownColor(false);
            profit.setMeasureText("888888888.88");
            profit.setTextColor(Color.BLACK);
            profit.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(profit);

            FixRowColumnTableHeaderData fee = new FixRowColumnTableHeaderData();
            fee.setKeyString("fee");
            fee.setDisplay(true);
            fee.setHeaderDispName("品种累计手续费");
            fee.setIsUpDownColor(false);
            fee.setMeasureText("8888888.88");
            fee.setTextColor(Color.BLACK);
            fee.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(fee);

            FixRowColumnTableHeaderData win = new FixRowColumnTableHeaderData();
            win.setKeyString("win");
            win.setDisplay(true);
            win.setHeaderDispName("品种胜率");
            win.setIsUpDownColor(false);
            win.setMeasureText("88888.88");
            win.setTextColor(Color.BLACK);
            win.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(win);

            FixRowColumnTableHeaderData equity = new FixRowColumnTableHeaderData();
            equity.setKeyString("equity");
            equity.setDisplay(true);
            equity.setHeaderDispName("账户权益");
            equity.setIsUpDownColor(false);
            equity.setMeasureText("88888888.88");
            equity.setTextColor(Color.BLACK);
            equity.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(equity);

            FixRowColumnTableHeaderData firstDate = new FixRowColumnTableHeaderData();
            firstDate.setKeyString("first_date");
            firstDate.setDisplay(true);
            firstDate.setHeaderDispName("起始时间");
            firstDate.setIsUpDownColor(false);
            firstDate.setMeasureText("YYYY-MM-DD");
            firstDate.setTextColor(Color.BLACK);
            firstDate.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(firstDate);

            FixRowColumnTableHeaderData deadlineDate = new FixRowColumnTableHeaderData();
            deadlineDate.setKeyString("dateline");
            deadlineDate.setDisplay(true);
            deadlineDate.setHeaderDispName("截止时间");
            deadlineDate.setIsUpDownColor(false);
            deadlineDate.setMeasureText("YYYY-MM-DD");
            deadlineDate.setTextColor(Color.BLACK);
            deadlineDate.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(deadlineDate);
        }
        else {
            // Hidden uid column, in the same first position as in the Future set.
            FixRowColumnTableHeaderData uid = new FixRowColumnTableHeaderData();
            uid.setKeyString("uid");
            uid.setDisplay(false);
            uid.setHeaderDispName(null);
            uid.setIsUpDownColor(false);
            uid.setMeasureText(null);
            uid.setTextColor(Color.BLACK);
            uid.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(uid);

            FixRowColumnTableHeaderData no = new FixRowColumnTableHeaderData();
            no.setKeyString("no");
            no.setDisplay(true);
            no.setHeaderDispName("排名");
            no.setIsUpDownColor(false);
            no.setMeasureText("总排名");
            no.setTextColor(Color.BLACK);
            no.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(no);

            FixRowColumnTableHeaderData user = new FixRowColumnTableHeaderData();
            user.setKeyString("user");
            user.setDisplay(true);
            user.setHeaderDispName("管理者");
            user.setIsUpDownColor(false);
            user.setMeasureText("管理者管理者");
            user.setTextColor(Color.BLACK);
            user.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(user);

            // From here through total_fee, each column has SortType_Descending and a sort key
            // string in addition to its column key.
            FixRowColumnTableHeaderData core = new FixRowColumnTableHeaderData();
            core.setKeyString("core");
            core.setDisplay(true);
            core.setHeaderDispName("综合得分");
            core.setIsUpDownColor(false);
            core.setMeasureText("888888.88");
            core.setTextColor(Color.BLACK);
            core.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            core.setSortKeyString("c");
            headerDataList.add(core);

            FixRowColumnTableHeaderData profitRate = new FixRowColumnTableHeaderData();
            profitRate.setKeyString("profit_rate");
            profitRate.setDisplay(true);
            profitRate.setHeaderDispName("收益率");
            profitRate.setIsUpDownColor(false);
            profitRate.setMeasureText("888888888.88");
            profitRate.setTextColor(Color.BLACK);
            profitRate.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            profitRate.setSortKeyString("pf");
            headerDataList.add(profitRate);

            FixRowColumnTableHeaderData coreNav = new FixRowColumnTableHeaderData();
            coreNav.setKeyString("core_nav");
            coreNav.setDisplay(true);
            coreNav.setHeaderDispName("收益得分");
            coreNav.setIsUpDownColor(false);
            coreNav.setMeasureText("8888.88#");
            coreNav.setTextColor(Color.BLACK);
            coreNav.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            coreNav.setSortKeyString("cn");
            headerDataList.add(coreNav);

            FixRowColumnTableHeaderData maxLost = new FixRowColumnTableHeaderData();
            maxLost.setKeyString("max_lost");
            maxLost.setDisplay(true);
            maxLost.setHeaderDispName("回撤率");
            maxLost.setIsUpDownColor(false);
            maxLost.setMeasureText("888.88#");
            maxLost.setTextColor(Color.BLACK);
            maxLost.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            maxLost.setSortKeyString("ml");
            headerDataList.add(maxLost);

            FixRowColumnTableHeaderData coreLost = new FixRowColumnTableHeaderData();
            coreLost.setKeyString("core_lost");
            coreLost.setDisplay(true);
            coreLost.setHeaderDispName("风控得分");
            coreLost.setIsUpDownColor(false);
            coreLost.setMeasureText("888.88##");
            coreLost.setTextColor(Color.BLACK);
            coreLost.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            coreLost.setSortKeyString("cl");
            headerDataList.add(coreLost);

            FixRowColumnTableHeaderData equity = new FixRowColumnTableHeaderData();
            equity.setKeyString("equity");
            equity.setDisplay(true);
            equity.setHeaderDispName("账户权益");
            equity.setIsUpDownColor(false);
            equity.setMeasureText("88888888.88");
            equity.setTextColor(Color.BLACK);
            equity.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            equity.setSortKeyString("e");
            headerDataList.add(equity);

            FixRowColumnTableHeaderData coreEquity = new FixRowColumnTableHeaderData();
            coreEquity.setKeyString("core_equity");
            coreEquity.setDisplay(true);
            coreEquity.setHeaderDispName("资产得分");
            coreEquity.setIsUpDownColor(false);
            coreEquity.setMeasureText("888.88");
            coreEquity.setTextColor(Color.BLACK);
            coreEquity.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            coreEquity.setSortKeyString("ce");
            headerDataList.add(coreEquity);

            FixRowColumnTableHeaderData totalNetProfit = new FixRowColumnTableHeaderData();
            totalNetProfit.setKeyString("total_net_profit");
            totalNetProfit.setDisplay(true);
            totalNetProfit.setHeaderDispName("累计净盈亏");
            // The only column in either set with setIsUpDownColor(true).
            totalNetProfit.setIsUpDownColor(true);
            totalNetProfit.setMeasureText("888888888.88");
            totalNetProfit.setTextColor(Color.BLACK);
            totalNetProfit.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            totalNetProfit.setSortKeyString("tnp");
            headerDataList.add(totalNetProfit);

            FixRowColumnTableHeaderData totalFee = new FixRowColumnTableHeaderData();
            totalFee.setKeyString("total_fee");
            totalFee.setDisplay(true);
            totalFee.setHeaderDispName("累计手续费");
            totalFee.setIsUpDownColor(false);
            totalFee.setMeasureText("88888888.88");
            totalFee.setTextColor(Color.BLACK);
            totalFee.setSortType(FixRowColumnTableHeaderData.SortType.SortType_Descending);
            totalFee.setSortKeyString("tf");
            headerDataList.add(totalFee);

            // The date columns stay unsortable in both sets.
            FixRowColumnTableHeaderData firstDate = new FixRowColumnTableHeaderData();
            firstDate.setKeyString("first_date");
            firstDate.setDisplay(true);
            firstDate.setHeaderDispName("起始时间");
            firstDate.setIsUpDownColor(false);
            firstDate.setMeasureText("YYYY-MM-DD");
            firstDate.setTextColor(Color.BLACK);
            firstDate.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(firstDate);

            FixRowColumnTableHeaderData deadlineDate = new FixRowColumnTableHeaderData();
            deadlineDate.setKeyString("dateline");
            deadlineDate.setDisplay(true);
            deadlineDate.setHeaderDispName("截止时间");
            deadlineDate.setIsUpDownColor(false);
            deadlineDate.setMeasureText("YYYY-MM-DD");
            deadlineDate.setTextColor(Color.BLACK);
            deadlineDate.setSortType(FixRowColumnTableHeaderData.SortType.SortType_NoSort);
            headerDataList.add(deadlineDate);
        }

        return headerDataList;
    }

    @Override
    protected Map<String, String> getCommunicationConditions() {
        Map<String, String> conds = new HashMap<String, String>();

        if (displayType == SiMuBillboardListType.SiMuBillboardListType_TopList || displayType == SiMuBillboardListType.SiMuBillboardListType_TopListInFuture) {
            conds.put("action", "fetch_list");
            // With no sort column set, ob is sent as an empty value rather than being left out.
            if (sortingColumnKey != null) {
                conds.put("ob", sortingColumnKey);
            }
            else {
                conds.put("ob", "");
            }
            conds.put("money", "-1");
            // The base class's currentPage is sent as a decimal string; for example, page 3
            // becomes "3".
            conds.put("page", Integer.valueOf(currentPage).toString());
            // TopListInFuture always sends "0". In TopList, currentSelectedTopType 1 sends the ID
            // of the first server type. Both -1 and 0 end up as "0", since entry 0 is the default
            // with ID "0".
            if (displayType == SiMuBillboardListType.SiMuBillboardListType_TopListInFuture) {
                conds.put("top_id", "0");
            }
            else if (currentSelectedTopType >= 0) {
                conds.put("top_id", topTypeList.get(currentSelectedTopType).getTopTypeID());
            }
            else {
                conds.put("top_id", "0");
            }
            if (searchKeyword != null) {
                conds.put("kw", searchKeyword);
            }
            else {
                conds.put("kw", "");
            }
            // tag is always empty, and callback is always "billboard".
            conds.put("tag", "");
            conds.put("callback", "billboard");
        }
        else {
            conds.put("action", "futures_profit");
            // Sends the chosen future's code, or the first entry's code when none is chosen. With
            // an empty futures list no f is put, so executeCommunication passes null for it.
            if (currentSelectedFutureType >= 0) {
                conds.put("f", futureTypeList.get(currentSelectedFutureType).getFutureCode());
            }
            else if (futureTypeList.size() > 0){
                conds.put("f", futureTypeList.get(0).getFutureCode());
            }
            conds.put("callback", "billboard");
        }

        return conds;
    }

    @Override
    protected List<HashMap<String, String>> parseCommunication(String content) {
        // Responses from both modes go through this one parser.
        return BillboardCommunicationUtil.parseGetSiMuBillboardTopList(content);
    }

    @Override
    protected void executeCommunication(Map<String, String> conds, AsyncHttpResponseHandler handler) {
        // Uses the same mode test as getCommunicationConditions. Both must stay in step so each
        // request finds the keys it reads.
        if (displayType == SiMuBillboardListType.SiMuBillboardListType_TopList || displayType == SiMuBillboardListType.SiMuBillboardListType_TopListInFuture) {
            BillboardCommunicationUtil.getSiMuBillboardTopList(conds.get("action"), conds.get("ob"), conds.get("money"), conds.get("page"), conds.get("top_id"), conds.get("kw"), conds.get("tag"), handler);
        }
        else {
            BillboardCommunicationUtil.getSiMuBillboardFutureList(conds.get("action"), conds.get("f"), handler);
        }
    }

    private void prepareFilterDialog(final Dialog dialog) {
        // The field shows the stored keyword; a blank keyword is stored as null and leaves the
        // field empty.
        final EditText etSearchKeyword = (EditText)dialog.findViewById(R.id.keyword_input);
        if (searchKeyword != null) {
            etSearchKeyword.setText(searchKeyword);
        }

        final CheckBox topTypeCheckBox = (CheckBox)dialog.findViewById(R.id.simu_billboard_type_checkbox);
        final CheckBox futureTypeCheckBox = (CheckBox)dialog.findViewById(R.id.simu_futures_type_checkbox);
        final Spinner topTypeSpinner = (Spinner)dialog.findViewById(R.id.simu_billboard_type_spinner);
        final Spinner futureTypeSpinner = (Spinner)dialog.findViewById(R.id.simu_billboard_future_spinner);
        final TextView topTypeLabel = (TextView)dialog.findViewById(R.id.tv_simu_billboard_type);
        final TextView futureTypeLabel = (TextView)dialog.findViewById(R.id.tv_simu_futures_type);

        // Titles are added in list order, so a spinner position equals a topTypeList index. Search
        // stores that position directly as the index.
        ArrayList<String> allTops = new ArrayList<String>();
        for (int i = 0; i < topTypeList.size(); i++) {
            allTops.add(topTypeList.get(i).getTopTypeTitle());
        }
        ArrayAdapter<String> topsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allTops);
        topsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        topTypeSpinner.setAdapter(topsAdapter);
        // A stored choice is restored only when there is one; otherwise the spinner keeps its
        // default position.
        if (topTypeList.size() > 0 && currentSelectedTopType >= 0) {
            topTypeSpinner.setSelection(currentSelectedTopType, true);
        }

        ArrayList<String> allTypes = new ArrayList<String>();
        for (int i = 0; i < futureTypeList.size(); i++) {
            allTypes.add(futureTypeList.get(i).getFutureName());
        }
        ArrayAdapter<String> futuresAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allTypes);
        futuresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        futureTypeSpinner.setAdapter(futuresAdapter);
        if (futureTypeList.size() > 0 && currentSelectedFutureType >= 0) {
            futureTypeSpinner.setSelection(currentSelectedFutureType, true);
        }

        // The controls mirror displayType. TopListInFuture looks like Future, but its keyword
        // field stays enabled because it runs a top-list query.
        if (displayType == SiMuBillboardListType.SiMuBillboardListType_TopList) {
            topTypeCheckBox.setChecked(true);
            futureTypeCheckBox.setChecked(false);
            topTypeSpinner.setEnabled(true);
            futureTypeSpinner.setEnabled(false);
            etSearchKeyword.setEnabled(true);
        }
        else if (displayType == SiMuBillboardListType.SiMuBillboardListType_Future) {
            topTypeCheckBox.setChecked(false);
            futureTypeCheckBox.setChecked(true);
            topTypeSpinner.setEnabled(false);
            futureTypeSpinner.setEnabled(true);
            etSearchKeyword.setEnabled(false);
        }
        else if (displayType == SiMuBillboardListType.SiMuBillboardListType_TopListInFuture) {
            topTypeCheckBox.setChecked(false);
            futureTypeCheckBox.setChecked(true);
            topTypeSpinner.setEnabled(false);
            futureTypeSpinner.setEnabled(true);
            etSearchKeyword.setEnabled(true);
        }

        // Reacts only to checking. The listener unchecks the other box, and that box's listener
        // ignores unchecking, so the calls do not cascade. If the user unchecks a box directly,
        // both can end up unchecked, which search reports with a toast.
        topTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    futureTypeCheckBox.setChecked(false);
                    topTypeSpinner.setEnabled(true);
                    futureTypeSpinner.setEnabled(false);
                    etSearchKeyword.setEnabled(true);
                }
            }
        });
        // Clicking the label applies the same state as checking the box. It does so even when the
        // box is already checked, because then no checked-change event fires.
        topTypeLabel.setClickable(true);
        topTypeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topTypeCheckBox.setChecked(true);
                futureTypeCheckBox.setChecked(false);
                topTypeSpinner.setEnabled(true);
                futureTypeSpinner.setEnabled(false);
                etSearchKeyword.setEnabled(true);
            }
        });
        // The keyword stays usable only at futures position 0, which is TopListInFuture. An empty
        // futures spinner reports position -1, so it takes the first branch and disables the
        // keyword.
        futureTypeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && futureTypeSpinner.getSelectedItemPosition() != 0) {
                    topTypeCheckBox.setChecked(false);
                    topTypeSpinner.setEnabled(false);
                    futureTypeSpinner.setEnabled(true);
                    etSearchKeyword.setEnabled(false);
                }
                else if (isChecked && futureTypeSpinner.getSelectedItemPosition() == 0) {
                    topTypeCheckBox.setChecked(false);
                    topTypeSpinner.setEnabled(false);
                    futureTypeSpinner.setEnabled(true);
                    etSearchKeyword.setEnabled(true);
                }
            }
        });
        futureTypeLabel.setClickable(true);
        // Applies the futures state directly, so clicking the label works even when the box is
        // already checked. The keyword rule follows spinner position as in the checkbox listener.
        futureTypeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (futureTypeSpinner.getSelectedItemPosition() != 0) {
                    futureTypeCheckBox.setChecked(true);
                    topTypeCheckBox.setChecked(false);
                    topTypeSpinner.setEnabled(false);
                    futureTypeSpinner.setEnabled(true);
                    etSearchKeyword.setEnabled(false);
                }
                else if (futureTypeSpinner.getSelectedItemPosition() == 0) {
                    topTypeCheckBox.setChecked(false);
                    futureTypeCheckBox.setChecked(true);
                    topTypeSpinner.setEnabled(false);
                    futureTypeSpinner.setEnabled(true);
                    etSearchKeyword.setEnabled(true);
                }
            }
        });

        futureTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The keyword field is usable only while position 0 is selected or the top-list box
                // is checked, matching the rule used when the search is run. Restoring a stored
                // position when the dialog opens also lands here.
                if (i == 0 || topTypeCheckBox.isChecked()) {
                    etSearchKeyword.setEnabled(true);
                }
                else {
                    etSearchKeyword.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        Button searchButton = (Button)dialog.findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search.
                if (topTypeCheckBox.isChecked()) {
                    // The top box wins when checked. With the futures box checked, position 3
                    // gives Future and position 0 gives TopListInFuture.
                    displayType = SiMuBillboardListType.SiMuBillboardListType_TopList;
                }
                else if (futureTypeCheckBox.isChecked() && futureTypeSpinner.getSelectedItemPosition() != 0) {
                    displayType = SiMuBillboardListType.SiMuBillboardListType_Future;
                }
                else if (futureTypeCheckBox.isChecked() && futureTypeSpinner.getSelectedItemPosition() == 0) {
                    displayType = SiMuBillboardListType.SiMuBillboardListType_TopListInFuture;
                }
                else {
                    // With neither box checked, the toast shows and the method returns. The dialog
                    // stays open and no field is changed.
                    Toast toast = Toast.makeText(getActivity(), "请选择排行榜类别", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                // Both positions are stored, including the disabled spinner's, so the dialog
                // reopens on them. An empty spinner gives -1, the same no-choice value the other
                // methods check for.
                currentSelectedTopType = topTypeSpinner.getSelectedItemPosition();
                currentSelectedFutureType = futureTypeSpinner.getSelectedItemPosition();
                // The text is read even when the field is disabled. In Future mode it is stored
                // but not sent, since only top-list requests carry kw.
                String kw = etSearchKeyword.getText().toString().trim();
                if (kw.length() > 0) {
                    searchKeyword = kw;
                }
                else {
                    searchKeyword = null;
                }
                // Sorting is cleared before reloading. The Future column set has no sort keys, and
                // the two sets can switch with the new mode.
                clearSort();

                dialog.dismiss();

                // The reload runs after every field is set, so the header and request hooks read
                // the new mode, selections and keyword.
                initializeTableView(false, false);
            }
        });
    }
}
