/*
 * Shows a login-gated, pageable table of funds whose rows open a detail screen and whose server
 * query can be narrowed by a market type, a strategy type and a keyword chosen in a filter dialog.
 * On the first start it either masks the view and waits for a login event, or fetches the market
 * and strategy lists with the user's hashcode and runs the base start again only once they arrive.
 * The filter dialog writes its choices into the fragment's fields. getCommunicationConditions
 * turns those fields into request parameters, and executeCommunication passes them on in a fixed
 * order. Column layout comes from getHeaderInfoList and reply parsing from parseCommunication,
 * both supplied to the base class.
 */
package com.galvirel.futuresnews.billboard;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galvirel.futuresnews.JiJinBillboardDetailActivity;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData.SortType;
import com.galvirel.futuresnews.billboard.data.SimuFundBillboardMarketTypeData;
import com.galvirel.futuresnews.billboard.data.SimuFundBillboardStrategyTypeData;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.eventbus.UserLoginEvent;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil.JiJinBillboardMarketAndStrategyDataCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiJinBillboardFragment extends BillboardBaseFragment {

	
	/**
	 * Keyword sent as "kw". Null means no keyword, because the dialog stores an entry that trims
	 * to empty as null.
	 */
	private String searchKeyword;
	/**
	 * Market choices for the dialog's first spinner. onCreateView fills it with five defaults, and
	 * a successful fetch in onStart replaces it with the server's list.
	 */
	private List<SimuFundBillboardMarketTypeData> marketTypeList = new ArrayList<SimuFundBillboardMarketTypeData>();
    /**
     * Index into marketTypeList of the chosen market, or -1 before any choice. It is copied from
     * the spinner only when the dialog's search button is pressed.
     */
    private int currentSelectedMarketType = -1;
    /**
     * Mirrors the market checkbox. The chosen market is sent only while this is true; otherwise
     * "market" is sent empty.
     */
    private boolean isMarketTypeUsed = false;
    /**
     * Strategy choices for the second spinner, filled and replaced the same way as marketTypeList.
     */
    private List<SimuFundBillboardStrategyTypeData> strategyTypeList = new ArrayList<SimuFundBillboardStrategyTypeData>();
    /**
     * Index and on/off flag for the strategy filter, kept like the market pair above. The request
     * carries the strategy's code, not its ID.
     */
    private int currentSelectedStrategyType = -1;
    private boolean isStrategyTypeUsed = false;
    
    /**
     * Set only when onStart registered for login events, so onDestroy unregisters only in that
     * case.
     */
    private boolean needUnregistEvent = false;
	
    
    /**
     * Login-event handler, reached through the event bus after onStart registers the fragment. On
     * success it clears the mask, sets isFirstTime and calls the base onStart directly, skipping
     * this class's override. No market and strategy fetch is made, so the lists stay as they were:
     * the defaults, unless an earlier fetch replaced them. A failed login changes nothing and the
     * mask stays.
     */
    public void onEventMainThread(UserLoginEvent event) {
    	if(event.isSucceeded() == true) {
    		setMaskVisibility(false, null);
    		showWaitingView();
    		isFirstTime = true;
    		super.onStart();
    	}
    }
    
    
    /**
     * Appends rather than replaces, so a second call would list every entry twice. onCreateView
     * calls it only while isFirstTime is set.
     */
    private void createDefaultMarketAndStrategyList() {
    	SimuFundBillboardMarketTypeData marketTypeData = new SimuFundBillboardMarketTypeData();
    	marketTypeData.setMarketTypeID("all");
    	marketTypeData.setMarketTypeName("全部");
    	marketTypeList.add(marketTypeData);
    	
    	marketTypeData = new SimuFundBillboardMarketTypeData();
    	marketTypeData.setMarketTypeID("futures");
    	marketTypeData.setMarketTypeName("期货");
    	marketTypeList.add(marketTypeData);
    	
    	marketTypeData = new SimuFundBillboardMarketTypeData();
    	marketTypeData.setMarketTypeID("market");
    	marketTypeData.setMarketTypeName("多市场");
    	marketTypeList.add(marketTypeData);
    	
    	marketTypeData = new SimuFundBillboardMarketTypeData();
    	marketTypeData.setMarketTypeID("outside");
    	marketTypeData.setMarketTypeName("外盘");
    	marketTypeList.add(marketTypeData);
    	
    	marketTypeData = new SimuFundBillboardMarketTypeData();
    	marketTypeData.setMarketTypeID("stock");
    	marketTypeData.setMarketTypeName("股票");
    	marketTypeList.add(marketTypeData);
    	

    	
    	// This order becomes the spinner order, so a picked position maps straight back to this
    	// list. For example, position 1 is the entry with code "all" and ID "0".
    	SimuFundBillboardStrategyTypeData strategyTypeData = new SimuFundBillboardStrategyTypeData();
    	strategyTypeData.setStrategyCode("activemant");
    	strategyTypeData.setStrategyID("4");
    	strategyTypeData.setStrategyName("主动管理");
    	strategyTypeList.add(strategyTypeData);
    	
    	strategyTypeData = new SimuFundBillboardStrategyTypeData();
    	strategyTypeData.setStrategyCode("all");
    	strategyTypeData.setStrategyID("0");
    	strategyTypeData.setStrategyName("全部");
    	strategyTypeList.add(strategyTypeData);
    	
    	strategyTypeData = new SimuFundBillboardStrategyTypeData();
    	strategyTypeData.setStrategyCode("blend");
    	strategyTypeData.setStrategyID("5");
    	strategyTypeData.setStrategyName("混合多策略");
    	strategyTypeList.add(strategyTypeData);
    	
    	strategyTypeData = new SimuFundBillboardStrategyTypeData();
    	strategyTypeData.setStrategyCode("hedge");
    	strategyTypeData.setStrategyID("2");
    	strategyTypeData.setStrategyName("套利对冲");
    	strategyTypeList.add(strategyTypeData);
    	
    	strategyTypeData = new SimuFundBillboardStrategyTypeData();
    	strategyTypeData.setStrategyCode("others");
    	strategyTypeData.setStrategyID("6");
    	strategyTypeData.setStrategyName("其他");
    	strategyTypeList.add(strategyTypeData);
    	
    	strategyTypeData = new SimuFundBillboardStrategyTypeData();
    	strategyTypeData.setStrategyCode("quantify");
    	strategyTypeData.setStrategyID("3");
    	strategyTypeData.setStrategyName("量化");
    	strategyTypeList.add(strategyTypeData);

    }
	
	
    /**
     * On the first start isFirstTime is cleared before the base call, so that call sees it false.
     * The flag is set again, and the base start repeated, only when the lists arrive. Later starts
     * just run the base start.
     */
    @Override
    public void onStart() {
    	if(getActivity() == null)
    		return;
    	
    	boolean isFirstStart = false;
    	if(isFirstTime == true) {
    		isFirstStart = true;
    		isFirstTime = false;
    	}
    	super.onStart();
    	if(isFirstStart == false)
    		return;
    	
    	showWaitingView();
    	// Without a login, the mask stays up and the fragment listens for UserLoginEvent.
    	// needUnregistEvent records this so onDestroy can unregister.
    	if(UserCommonDataManager.getInstance().isUserLogin() == false) {
			setMaskVisibility(true, "本栏目必须先登录才能浏览");
			EventBusWrapper.register(this);
			needUnregistEvent = true;
			return;
		}
    	
    	String hashcode = UserCommonDataManager.getInstance().getHashcode();
    	BillboardCommunicationUtil.getJiJinBillboardMarketAndStrategyTypeList(hashcode, new JiJinBillboardMarketAndStrategyDataCallback() {

			@Override
			public void onReturn(
					List<SimuFundBillboardMarketTypeData> marketTypeList,
					List<SimuFundBillboardStrategyTypeData> strategyTypeList) {
				// Either list being null is treated as access refused: the mask is shown with a
				// message. isFirstTime stays false, so later starts do not retry the fetch.
				if(marketTypeList == null || strategyTypeList == null) {
					setMaskVisibility(true, "您无权查看本栏目");
					return;
				}
				
				// Set before the base start so it runs as a first start, now with the server lists
				// in place. JiJinBillboardFragment.super reaches the base method from inside the
				// anonymous callback.
				isFirstTime = true;
				
				JiJinBillboardFragment.this.marketTypeList = marketTypeList;
				JiJinBillboardFragment.this.strategyTypeList = strategyTypeList;
				JiJinBillboardFragment.super.onStart();
			}
    		
    	});

    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// Without a view, or with the kept view rebuilt after the first, neither the default lists
		// nor the click listener are set up again.
		if(v == null || !isFirstTime)
			return v;
		
		// Gives the filter dialog choices before, or without, a successful server fetch.
		createDefaultMarketAndStrategyList();
		
		setOnItemClickedListener(new OnItemClickedListener() {

			@Override
			public void onClick(int row, int col) {
				// Clicks that arrive after the fragment has left its activity are ignored.
				if(getActivity() == null)
					return;
				Intent intent = new Intent(getActivity(), JiJinBillboardDetailActivity.class);
				FixRowColumnTableData tableData = getTableData();
				
				
				// The row's first two values go out as the fund code and name. The first two
				// headers are the hidden "id" column and "title".
				List<String> rowData = tableData.getRowData(row);
				
				intent.putExtra(JiJinBillboardDetailActivity.KEY_JIJIN_CODE, rowData.get(0));
				intent.putExtra(JiJinBillboardDetailActivity.KEY_JIJIN_NAME, rowData.get(1));
				
				getActivity().startActivity(intent);
			}
			
		});
		
		return v;
		
	}
	
	@Override
	protected void searchOptionButtonClicked() {
		
		// A fresh dialog is built on each press, so its widgets always start from the fragment's
		// current fields.
		Dialog dlg = new Dialog(getActivity(), R.style.FlexibleTableFilterDialog);
		dlg.setContentView(R.layout.jijin_billboard_filter_dialog);
		prepareFilterDialog(dlg);
		
		dlg.show();
		
	}

	@Override
	protected List<FixRowColumnTableHeaderData> getHeaderInfoList() {
		
		
		// Each call builds new header objects, and list order is column order. Sortable columns
		// carry a sort key that can differ from the data key, e.g. "total_nav" sorts by "tn" and
		// "y_credit" by "yc". Only "id", "title", "ptype" and "ontime" have no sort.
		List<FixRowColumnTableHeaderData> headerDataList = new ArrayList<FixRowColumnTableHeaderData>();
        
		// Kept first but not displayed.
		FixRowColumnTableHeaderData header_1 = new FixRowColumnTableHeaderData();
		header_1.setKeyString("id");
		header_1.setDisplay(false);
		header_1.setHeaderDispName(null);
		header_1.setIsUpDownColor(false);
		header_1.setMeasureText(null);
		header_1.setTextColor(Color.BLACK);
		header_1.setSortType(SortType.SortType_NoSort);
		headerDataList.add(header_1);
		
        FixRowColumnTableHeaderData header_2 = new FixRowColumnTableHeaderData();
        header_2.setKeyString("title");
        header_2.setDisplay(true);
        header_2.setHeaderDispName("基金名称");
        header_2.setIsUpDownColor(false);
        header_2.setMeasureText("基金名称名称名称名称");
        header_2.setTextColor(Color.BLACK);
        header_2.setSortType(SortType.SortType_NoSort);        
        headerDataList.add(header_2);
        
        FixRowColumnTableHeaderData header_3 = new FixRowColumnTableHeaderData();
        header_3.setKeyString("ptype");
        header_3.setDisplay(true);
        header_3.setHeaderDispName("参与市场");
        header_3.setIsUpDownColor(false);
        header_3.setMeasureText("参与市场");
        header_3.setTextColor(Color.BLACK);
        header_3.setSortType(SortType.SortType_NoSort);        
        headerDataList.add(header_3);
        
        FixRowColumnTableHeaderData header_4 = new FixRowColumnTableHeaderData();
        header_4.setKeyString("credit");
        header_4.setDisplay(true);
        header_4.setHeaderDispName("综合得分");
        header_4.setIsUpDownColor(false);
        header_4.setMeasureText("12345.00");
        header_4.setTextColor(Color.BLACK);
        header_4.setSortType(SortType.SortType_Switch);
        header_4.setSortKeyString("credit");        
        headerDataList.add(header_4);
        
        FixRowColumnTableHeaderData header_5 = new FixRowColumnTableHeaderData();
        header_5.setKeyString("total_nav");
        header_5.setDisplay(true);
        header_5.setHeaderDispName("净值");
        header_5.setIsUpDownColor(false);
        header_5.setMeasureText("123.00");
        header_5.setTextColor(Color.BLACK);
        header_5.setSortType(SortType.SortType_Switch);
        header_5.setSortKeyString("tn");
        headerDataList.add(header_5);
        
        FixRowColumnTableHeaderData header_6 = new FixRowColumnTableHeaderData();
        header_6.setKeyString("y_credit");
        header_6.setDisplay(true);
        header_6.setHeaderDispName("收益得分");
        header_6.setIsUpDownColor(false);
        header_6.setMeasureText("7890.00");
        header_6.setTextColor(Color.BLACK);
        header_6.setSortType(SortType.SortType_Switch);
        header_6.setSortKeyString("yc");
        headerDataList.add(header_6);
        
        FixRowColumnTableHeaderData header_7 = new FixRowColumnTableHeaderData();
        header_7.setKeyString("m_credit");
        header_7.setDisplay(true);
        header_7.setHeaderDispName("风控得分");
        header_7.setIsUpDownColor(false);
        header_7.setMeasureText("4530.00");
        header_7.setTextColor(Color.BLACK);
        header_7.setSortType(SortType.SortType_Switch);
        header_7.setSortKeyString("mc");
        headerDataList.add(header_7);
        
        FixRowColumnTableHeaderData header_8 = new FixRowColumnTableHeaderData();
        header_8.setKeyString("e_credit");
        header_8.setDisplay(true);
        header_8.setHeaderDispName("规模得分");
        header_8.setIsUpDownColor(false);
        header_8.setMeasureText("3450.00");
        header_8.setTextColor(Color.BLACK);
        header_8.setSortType(SortType.SortType_Switch);
        header_8.setSortKeyString("ec");
        headerDataList.add(header_8);
        
        // The half-year and one-year return columns are the only ones with up/down colouring and a
        // "%" postfix.
        FixRowColumnTableHeaderData header_9 = new FixRowColumnTableHeaderData();
        header_9.setKeyString("half_year");
        header_9.setDisplay(true);
        header_9.setHeaderDispName("近半年收益率");
        header_9.setIsUpDownColor(true);
        header_9.setMeasureText("近半年收益率");
        header_9.setTextColor(Color.BLACK);
        header_9.setSortType(SortType.SortType_Switch);
        header_9.setSortKeyString("hy");
        header_9.setPostfixString("%");
        headerDataList.add(header_9);
        
        FixRowColumnTableHeaderData header_10 = new FixRowColumnTableHeaderData();
        header_10.setKeyString("year");
        header_10.setDisplay(true);
        header_10.setHeaderDispName("近一年收益率");
        header_10.setIsUpDownColor(true);
        header_10.setMeasureText("近一年收益率");
        header_10.setTextColor(Color.BLACK);
        header_10.setSortType(SortType.SortType_Switch);
        header_10.setSortKeyString("y");
        header_10.setPostfixString("%");
        headerDataList.add(header_10);
        
        
        // Added last, so "ontime" is the final column.
        FixRowColumnTableHeaderData header_11 = new FixRowColumnTableHeaderData();
        header_11.setKeyString("ontime");
        header_11.setDisplay(true);
        header_11.setHeaderDispName("成立日期");
        header_11.setIsUpDownColor(false);
        header_11.setMeasureText("YYYY-MM-DD");
        header_11.setTextColor(Color.BLACK);
        header_11.setSortType(SortType.SortType_NoSort);
        headerDataList.add(header_11);
        
        return headerDataList;
	}

	/**
	 * Builds every request parameter as a string. Parameters without a value are sent empty rather
	 * than left out, except "kw", which is added only for a non-empty keyword. Example: market box
	 * checked at default position 1, strategy box unchecked, sortingColumnKey "yc", direction -1
	 * and page 2 give orderby=yc, page=2, market=futures, type empty, sort=desc.
	 */
	@Override
	protected Map<String, String> getCommunicationConditions() {

		Map<String, String> conds = new HashMap<String, String>();
		
		if(sortingColumnKey != null)
		    conds.put("orderby", sortingColumnKey);
		else
			conds.put("orderby", "");
		conds.put("page", new Integer(currentPage).toString());
        // The index check covers the -1 a spinner reports with nothing selected; the size check
        // covers an empty list.
        if(currentSelectedMarketType >= 0 && marketTypeList.size() > 0 && isMarketTypeUsed == true) {
        	conds.put("market", marketTypeList.get(currentSelectedMarketType).getMarketTypeID());
        }
        else {
        	conds.put("market", "");
        }
        
        if(currentSelectedStrategyType >= 0 && strategyTypeList.size() > 0 && isStrategyTypeUsed == true) {
        	conds.put("type", strategyTypeList.get(currentSelectedStrategyType).getStrategyCode());
        }
        else {
        	conds.put("type", "");
        }

		String hashcode = UserCommonDataManager.getInstance().getHashcode();
		conds.put("hash", hashcode);
		if(sortingColumnKeyDirection > 0)
			conds.put("sort", "asc");
		else if(sortingColumnKeyDirection < 0)
			conds.put("sort", "desc");
		else
			conds.put("sort", "");
		// Page size is fixed at RECORDS_PER_PAGE_SMALL (100) rows.
		conds.put("numberPerPage", new Integer(RECORDS_PER_PAGE_SMALL).toString());
		
		if(searchKeyword != null && searchKeyword.length() > 0)
		    conds.put("kw", searchKeyword);
		
		return conds;
		
	}

	@Override
	protected List<HashMap<String, String>> parseCommunication(String content) {

		// Parsing of the reply body is delegated whole to BillboardCommunicationUtil.
		return BillboardCommunicationUtil.parseGetJiJinBillboardList(content);
		
	}

	@Override
	protected void executeCommunication(Map<String, String> conds,
			AsyncHttpResponseHandler handler) {

		// Unpacks the conditions in the positional order the request method takes. Map.get gives
		// null for "kw" when no keyword was added.
		BillboardCommunicationUtil.getJiJinBillboardTopList(conds.get("orderby"), conds.get("page"), conds.get("numberPerPage"), conds.get("market"), conds.get("type"), conds.get("kw"), conds.get("sort"), conds.get("hash"), 
				handler);
		
	}
	
	
	/**
	 * Fills the dialog from the fragment's fields and wires its controls. The fields change only
	 * when the search button is pressed, so closing the dialog any other way discards the edits.
	 */
	private void prepareFilterDialog(final Dialog dlg) {
		
		final EditText etSearchKeyword = (EditText) dlg.findViewById(R.id.keyword_input);
		if(searchKeyword != null) {
			etSearchKeyword.setText(searchKeyword);
		}
		
		final CheckBox cb1 = (CheckBox) dlg.findViewById(R.id.jijin_billboard_market_type_checkbox);
		final CheckBox cb2 = (CheckBox) dlg.findViewById(R.id.jijin_billboard_strategy_type_checkbox);
		final Spinner sp1 = (Spinner) dlg.findViewById(R.id.jijin_billboard_market_type_spinner);
		final Spinner sp2 = (Spinner) dlg.findViewById(R.id.jijin_billboard_strategy_type_spinner);
		TextView tv1 = (TextView) dlg.findViewById(R.id.tv_jijin_billboard_market_type);
		TextView tv2 = (TextView) dlg.findViewById(R.id.tv_jijin_billboard_strategy_type);
		
        // Entries come from whichever lists are current, defaults or server lists, in list order,
        // so a spinner position is also a list index.
        ArrayList<String> allMarkets = new ArrayList<String>();
        for(int i = 0; i < marketTypeList.size(); i++)
        	allMarkets.add(marketTypeList.get(i).getMarketTypeName());
        
        ArrayAdapter<String> marketsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allMarkets);
        marketsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(marketsAdapter);
        
        // Restores the last choice. A value of -1 leaves the spinner on the adapter's first entry.
        if(marketTypeList.size() > 0 && currentSelectedMarketType >= 0) {
        	sp1.setSelection(currentSelectedMarketType, true);
        }
        
        ArrayList<String> allStrategies = new ArrayList<String>();
        for(int i = 0; i < strategyTypeList.size(); i++) {
        	allStrategies.add(strategyTypeList.get(i).getStrategyName());
        }
        
        ArrayAdapter<String> strategiesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allStrategies);
        strategiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp2.setAdapter(strategiesAdapter);
        
        if(strategyTypeList.size() > 0 && currentSelectedStrategyType >= 0) {
        	sp2.setSelection(currentSelectedStrategyType, true);
        }
		
		// Each spinner is enabled only while its checkbox is checked, starting from the saved
		// flag.
		if(isMarketTypeUsed == true) {
			cb1.setChecked(true);
			sp1.setEnabled(true);
		}
		else {
			cb1.setChecked(false);
			sp1.setEnabled(false);
		}
		
		if(isStrategyTypeUsed == true) {
			cb2.setChecked(true);
			sp2.setEnabled(true);
		}
		else {
			cb2.setChecked(false);
			sp2.setEnabled(false);
		}
		
		
		// Keeps the spinner's enabled state in step with the checkbox as it is toggled.
		cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
				if(arg1 == true) {
					sp1.setEnabled(true);
				}
				else {
					sp1.setEnabled(false);
				}
				
			}
			
		});
		
		// Tapping the label toggles its checkbox and spinner together. setChecked also fires the
		// checkbox listener above.
		tv1.setClickable(true);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(cb1.isChecked()) {
					cb1.setChecked(false);
					sp1.setEnabled(false);
				}	
				else {
					cb1.setChecked(true);
					sp1.setEnabled(true);
				}	
			}
			
		});
		
		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
				if(arg1 == true) {
					sp2.setEnabled(true);
				}
				else {
					sp2.setEnabled(false);
				}
				
			}
			
		});
		
		tv2.setClickable(true);
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(cb2.isChecked()) {
					cb2.setChecked(false);
					sp2.setEnabled(false);
				}	
				else {
					cb2.setChecked(true);
					sp2.setEnabled(true);
				}	
			}
			
		});
		
		Button searchButton = (Button) dlg.findViewById(R.id.search);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Commits the dialog by copying the checkbox states, spinner positions and trimmed
				// keyword into the fields, then clears the sort and rebuilds the table through
				// initializeTableView. Positions are saved even for unchecked boxes, so the dialog
				// shows the same choice next time.
				if(cb1.isChecked() == true)
					isMarketTypeUsed = true;
				else
					isMarketTypeUsed = false;
				if(cb2.isChecked() == true)
					isStrategyTypeUsed = true;
				else
					isStrategyTypeUsed = false;
				
				currentSelectedMarketType = sp1.getSelectedItemPosition();
				currentSelectedStrategyType = sp2.getSelectedItemPosition();
				
				// A keyword of only spaces trims to empty and is stored as null, which drops "kw"
				// from the request.
				String kw = etSearchKeyword.getText().toString().trim();
				if(kw.length() > 0)
					searchKeyword = kw;
				else
					searchKeyword = null;
				
				clearSort();
				
				dlg.dismiss();
				
				initializeTableView(false, false);
			}
			
		});
		
	}
	
	
	@Override
	public void onDestroy() {
		
		// Unregisters only if onStart registered, matching needUnregistEvent. This waits for the
		// fragment's end, not its view's: later starts do not register again, and a login while
		// the view is gone must still reach onEventMainThread.
		if(needUnregistEvent == true)
		    EventBusWrapper.unregister(this);
		super.onDestroy();
	}
	
}
