/*
 * Shows a trader ranking table in one of three modes and lets a filter dialog switch between them.
 * The dialog writes displayType, moneyType, the two spinner indices and the keyword, then reloads
 * the table. getHeaderInfoList, getCommunicationConditions and executeCommunication all branch on
 * the same displayType, so for one displayType the columns, the request map and the request sent
 * belong to the same mode. The ranking type list starts with one default entry with ID "0". It is
 * replaced when the asynchronous type request returns, with the default kept at index 0. Tapping a
 * row opens BillboardCommonDetailActivity with values from that row and the current ranking type
 * ID.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData.SortType;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TradeBillboardFragment extends BillboardBaseFragment {
	/**
	 * TopList fetches a ranking filtered by the chosen ranking type. Future fetches per-future
	 * profit for one future code. TopListInFuture is chosen when the future box is checked at
	 * spinner position 0; it fetches the same ranking as TopList but always with top_id "0".
	 */
	private enum TraderBillboardListType {
		TraderBillboardListType_TopList,
		TraderBillboardListType_Future,
		TraderBillboardListType_TopListInFuture
	};
	/**
	 * Sent as the money request parameter in the two ranking modes: All as "-1", Above100W as "1"
	 * and Below100W as "2". Future mode does not send it.
	 */
	private enum TraderBillboardMoneyType {
		TraderBillboardMoneyType_All,
		TraderBillboardMoneyType_Above100W,
		TraderBillboardMoneyType_Below100W
	};

	/**
	 * Once onCreateView has run, index 0 holds the default entry with ID "0", whether or not the
	 * type request succeeds. The dialog spinner lists these titles in the same order, so a spinner
	 * position is a list index.
	 */
	private List<BillboardTopTypeData> topTypeList;
	/**
	 * Index into topTypeList, or -1 when nothing has been chosen; -1 is sent as top_id "0". It is
	 * reset to -1 whenever the list is replaced, so an index from an older list is never applied.
	 */
	private int currentSelectedTopType;
	/**
	 * Filled from getFutureTypeList in onCreateView. currentSelectedFutureType indexes it in the
	 * same way: -1 means none, and spinner position 0 selects the TopListInFuture mode.
	 */
	private List<BillboardFutureTypeData> futureTypeList;
	private int currentSelectedFutureType;
	/**
	 * Trimmed keyword from the dialog, or null when it was left blank; null is sent as an empty
	 * kw.
	 */
	private String searchKeyword;
	private TraderBillboardListType displayType;
	private TraderBillboardMoneyType moneyType;
	
	/**
	 * Starts in TopList mode with every money class, no chosen indices and no keyword. The first
	 * load is therefore a ranking request with top_id "0", money "-1" and an empty kw.
	 */
	public TradeBillboardFragment() {
		super();
		topTypeList = new ArrayList<BillboardTopTypeData>();
		currentSelectedTopType = -1;
		futureTypeList = new ArrayList<BillboardFutureTypeData>();
		currentSelectedFutureType = -1;
		displayType = TraderBillboardListType.TraderBillboardListType_TopList;
		moneyType = TraderBillboardMoneyType.TraderBillboardMoneyType_All;
	}

	/**
	 * Calls the base class first. For the first view only, it starts the ranking type request and
	 * seeds the list with the default entry, so the dialog has something to show before the reply
	 * arrives. It then loads the future list and installs the row tap handler.
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Only the first view is set up: a rebuilt one is the kept view, whose lists, choices and
		// listener stay as they are.
		if(v != null && isFirstTime){
			// The reply arrives later through the callback. Both branches leave the default entry
			// at index 0: it is either inserted in front of the returned types, or it becomes the
			// only entry when the reply is null.
			BillboardCommunicationUtil.getTraderBillboardTopTypeList(new BillboardCommunicationUtil.BillboardTopTypeDataCallback() {				
				@Override
				public void onReturn(List<BillboardTopTypeData> typeData) {
					if(typeData != null){
						BillboardTopTypeData defaultData = new BillboardTopTypeData();
						defaultData.setTopTypeID("0");
						defaultData.setTopTypeTitle("\u5168\u90e8");
						typeData.add(0, defaultData);
						
						TradeBillboardFragment.this.topTypeList = typeData;
						// The list object has changed, so the old index is dropped.
						TradeBillboardFragment.this.currentSelectedTopType = -1;
					} else {
						// clear keeps the same list object and drops its entries, then the default
						// is put back so the list is never left empty.
						TradeBillboardFragment.this.topTypeList.clear();
						BillboardTopTypeData defaultData = new BillboardTopTypeData();
						defaultData.setTopTypeID("0");
						defaultData.setTopTypeTitle("\u5168\u90e8");
						TradeBillboardFragment.this.topTypeList.add(defaultData);
						TradeBillboardFragment.this.currentSelectedTopType = -1;
					}
				}
			});
			
			// Added right away so the list is not empty while the type request is in flight.
			BillboardTopTypeData defaultData = new BillboardTopTypeData();
			defaultData.setTopTypeID("0");
			defaultData.setTopTypeTitle("\u5168\u90e8");
			topTypeList.add(defaultData);
			
			// Taken from the base class. The index stays -1 until the search button stores a
			// spinner position.
			futureTypeList = getFutureTypeList();
			if(futureTypeList.size() > 0){
				currentSelectedFutureType = -1;
			} else {
				currentSelectedFutureType = -1;
			}
			
			// Registered once with the base table. The table passes row and col, and only row is
			// used.
			this.setOnItemClickedListener(new OnItemClickedListener() {
				@Override
				public void onClick(int row, int col) {
					// getActivity returns null while the fragment is detached, and then the tap
					// does nothing.
					if(TradeBillboardFragment.this.getActivity() != null){
						Intent intent = new Intent(TradeBillboardFragment.this.getActivity(), BillboardCommonDetailActivity.class);
						// A negative index means no ranking type has been chosen yet, and
						// TopListInFuture fetches with top_id "0", so then "0" is sent, the same
						// ID the inserted default entry carries.
						if(displayType != TraderBillboardListType.TraderBillboardListType_TopListInFuture && TradeBillboardFragment.this.currentSelectedTopType >= 0){
							intent.putExtra("TOPID_KEY", 
									TradeBillboardFragment.this.topTypeList.get(TradeBillboardFragment.this.currentSelectedTopType).getTopTypeID());
						} else {
							intent.putExtra("TOPID_KEY", "0");
						}
						// Index 0 and index 2 of the row are sent as the role and the user name.
						// In both header layouts those positions hold the uid and user keys.
						FixRowColumnTableData tableData = TradeBillboardFragment.this.getTableData();
						List<String> rowData = tableData.getRowData(row);
						intent.putExtra("ROLEID_KEY", rowData.get(0));
						intent.putExtra("BILLBOARD_TYPE_KEY", "\u5b9e\u6218\u6392\u884c\u699c");
						intent.putExtra("USERNAME_KEY", rowData.get(2));
						intent.putExtra("BILLBOARD_TYPE_FLAG_KEY", BillboardCommonDetailActivity.BillboardType.BillboardType_Trade);
						
						TradeBillboardFragment.this.getActivity().startActivity(intent);
					} 					
				}
			});
		}
			
		return v;
	}
	
	/**
	 * Builds a new dialog from the filter layout each time. prepareFilterDialog restores the
	 * current choices before show, so the dialog opens on the last applied filter.
	 */
	@Override
	protected void searchOptionButtonClicked(){
		Dialog dialog = new Dialog(getActivity(), R.style.FlexibleTableFilterDialog);
		dialog.setContentView(R.layout.trader_billboard_filter_dialog);

		prepareFilterDialog(dialog);
		dialog.show();
	}
	
	/**
	 * Fills the dialog from the fields and wires the two mode checkboxes and the three money
	 * checkboxes to act as exclusive groups. The fields are written back only when search is
	 * pressed, so closing the dialog any other way discards the edits.
	 */
	private void prepareFilterDialog(final Dialog dlg) {
	    final EditText etSearchKeyword = (EditText) dlg.findViewById(R.id.keyword_input);
	    
	    // A null keyword leaves the field as the layout defines it.
	    if(searchKeyword != null){
	    	etSearchKeyword.setText(searchKeyword);
	    }
	    
		final CheckBox cb1 = (CheckBox) dlg.findViewById(R.id.trader_billboard_type_checkbox);
		final CheckBox cb2 = (CheckBox) dlg.findViewById(R.id.trader_futures_type_checkbox);
		    
		final Spinner sp1 = (Spinner) dlg.findViewById(R.id.trader_billboard_type_spinner);
		final Spinner sp2 = (Spinner) dlg.findViewById(R.id.trader_billboard_future_spinner);
		    
		final TextView tv1 = (TextView) dlg.findViewById(R.id.tv_trader_billboard_type);
		final TextView tv2 = (TextView) dlg.findViewById(R.id.tv_trader_futures_type);

		// Spinner items are built from the titles in list order, so a spinner position equals a
		// topTypeList index.
		ArrayList<String> allTops = new ArrayList<String>();
		for(int i = 0; i < topTypeList.size(); i++){
			allTops.add(topTypeList.get(i).getTopTypeTitle());
		}
		ArrayAdapter<String> topsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allTops);
		topsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(topsAdapter);
		// With -1 no selection is set, and the spinner stays on its default first position.
		if(topTypeList.size() > 0 && currentSelectedTopType >= 0){
			sp1.setSelection(currentSelectedTopType, true);
		}
				
		ArrayList<String> allTypes = new ArrayList<String>();
		for(int i = 0; i < futureTypeList.size(); i++){
			allTypes.add(futureTypeList.get(i).getFutureName());
		}
		
		ArrayAdapter<String> futuresAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, allTypes);
		futuresAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2.setAdapter(futuresAdapter);
		if(futureTypeList.size() > 0 && currentSelectedFutureType >= 0){
			sp2.setSelection(currentSelectedFutureType, true);
		}
		
		// Restores which box is checked and which controls are enabled. The keyword field is
		// enabled in both ranking modes and disabled only in Future mode, where the request sends
		// no kw.
		if(displayType == TraderBillboardListType.TraderBillboardListType_TopList){
			cb1.setChecked(true);
			cb2.setChecked(false);
			
			sp1.setEnabled(true);
			sp2.setEnabled(false);
			etSearchKeyword.setEnabled(true);
		} else if(displayType == TraderBillboardListType.TraderBillboardListType_Future){
			cb1.setChecked(false);
			cb2.setChecked(true);
			
			sp1.setEnabled(false);
			sp2.setEnabled(true);
			etSearchKeyword.setEnabled(false);
		} else if(displayType == TraderBillboardListType.TraderBillboardListType_TopListInFuture){
			cb1.setChecked(false);
			cb2.setChecked(true);
			
			sp1.setEnabled(false);
			sp2.setEnabled(true);
			etSearchKeyword.setEnabled(true);
		}		
		    
		// Checking the ranking box unchecks the future box and enables the ranking spinner.
		// Unchecking it does nothing more, so both boxes can end up unchecked, and the search
		// button then rejects the filter.
		cb1.setOnCheckedChangeListener(new OnCheckedChangeListener() {	    	 
	        @Override
	        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	            if (arg1) {
	            	cb2.setChecked(false);
	            	sp1.setEnabled(true);
	    		    sp2.setEnabled(false);
	    		    etSearchKeyword.setEnabled(true);
	            }
	        }
	    });
		    
		// Tapping the label does the same as checking the box. Its setChecked calls also fire the
		// checkbox listeners.
		tv1.setClickable(true);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cb1.setChecked(true);
				cb2.setChecked(false);
			    sp1.setEnabled(true);
			    sp2.setEnabled(false);
			    etSearchKeyword.setEnabled(true);
			}
		});
		    
		// Checking the future box enables the future spinner. The keyword stays enabled only at
		// spinner position 0, because that position is applied as TopListInFuture, a ranking
		// request that still sends kw.
		cb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {	    	 
	        @Override
	        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	            if (arg1 && sp2.getSelectedItemPosition() != 0) {
	            	cb1.setChecked(false);
	            	sp1.setEnabled(false);
	    		    sp2.setEnabled(true);
	    		    etSearchKeyword.setEnabled(false);
	            } else if(arg1 && sp2.getSelectedItemPosition() == 0){
	            	cb1.setChecked(false);
	            	sp1.setEnabled(false);
	    		    sp2.setEnabled(true);
	    		    etSearchKeyword.setEnabled(true);
	            }
	        }
	    });
		    
		tv2.setClickable(true);
		// Same effect as checking the future box, with the keyword rule decided from the current
		// spinner position.
		tv2.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				if(sp2.getSelectedItemPosition() != 0){
					cb2.setChecked(true);
					cb1.setChecked(false);
					sp1.setEnabled(false);
				    sp2.setEnabled(true);
				    etSearchKeyword.setEnabled(false);
				} else {
					cb2.setChecked(true);
					cb1.setChecked(false);
					sp1.setEnabled(false);
				    sp2.setEnabled(true);
				    etSearchKeyword.setEnabled(true);
				}
			}
		});
		    
		// This keeps the keyword field in step with the future spinner when the user moves it, or
		// when the dialog restores its stored position: the keyword is enabled only at position 0
		// or while the ranking-type box is checked.
		sp2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,	long id) {
				if(pos == 0 || cb1.isChecked()){
					etSearchKeyword.setEnabled(true);
				} else {
					etSearchKeyword.setEnabled(false);
				}
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// The three money boxes behave like radio buttons: checking one unchecks the other two,
		// and each label checks its own box.
		final CheckBox cbAll = (CheckBox) dlg.findViewById(R.id.trader_futures_moneytype_all);
		final CheckBox cbAbove100 = (CheckBox) dlg.findViewById(R.id.trader_futures_moneytype_above_100w);
		final CheckBox cbBelow100 = (CheckBox) dlg.findViewById(R.id.trader_futures_moneytype_below_100w);
		
		final TextView tvAll = (TextView) dlg.findViewById(R.id.tv_trader_futures_moneytype_all);
		tvAll.setClickable(true);
		final TextView tvAbove100 = (TextView) dlg.findViewById(R.id.tv_trader_futures_moneytype_above_100w);
		tvAbove100.setClickable(true);
		final TextView tvBelow100 = (TextView) dlg.findViewById(R.id.tv_trader_futures_moneytype_below_100w);
		tvBelow100.setClickable(true);
		
		// Only the box for the stored moneyType is checked here; the others keep the state the
		// layout gives them.
		if(moneyType == TraderBillboardMoneyType.TraderBillboardMoneyType_All){
			cbAll.setChecked(true);
		} else if(moneyType == TraderBillboardMoneyType.TraderBillboardMoneyType_Above100W){
			cbAbove100.setChecked(true);
		} else if(moneyType == TraderBillboardMoneyType.TraderBillboardMoneyType_Below100W){
			cbBelow100.setChecked(true);
		}
		
		// Unchecking a money box leaves none checked, and search then shows a toast instead of
		// applying the filter.
		cbAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {	    	 
	        @Override
	        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	            if (arg1) {
	            	cbAbove100.setChecked(false);
	            	cbBelow100.setChecked(false);
	            }
	        }
	    });
		    
		tvAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cbAll.setChecked(true);
				cbAbove100.setChecked(false);
				cbBelow100.setChecked(false);
			}
		});
		
		cbAbove100.setOnCheckedChangeListener(new OnCheckedChangeListener() {	    	 
	        @Override
	        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	            if (arg1) {
	            	cbAll.setChecked(false);
	            	cbBelow100.setChecked(false);
	            }
	        }
	    });
		    
		tvAbove100.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cbAll.setChecked(false);
				cbAbove100.setChecked(true);
				cbBelow100.setChecked(false);
			}
		});	
		
		cbBelow100.setOnCheckedChangeListener(new OnCheckedChangeListener() {	    	 
	        @Override
	        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	            if (arg1) {
	            	cbAll.setChecked(false);
	            	cbAbove100.setChecked(false);
	            }
	        }
	    });
		    
		tvBelow100.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cbAll.setChecked(false);
				cbAbove100.setChecked(false);
				cbBelow100.setChecked(true);
			}
		});	

	    // Reads the dialog in a fixed order: mode first, then money class, then indices and
	    // keyword. A missing mode or money choice shows a toast and returns with the dialog still
	    // open, before the indices, keyword or table are touched.
	    Button searchButton = (Button) dlg.findViewById(R.id.search);
	    searchButton.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View arg0) {
	    		if(cb1.isChecked()){
	    			displayType = TraderBillboardListType.TraderBillboardListType_TopList;
	    		} else if(cb2.isChecked()){
	    			// Example: spinner position 3 selects Future, which fetches futureTypeList
	    			// entry 3, while position 0 selects TopListInFuture. On an empty spinner
	    			// getSelectedItemPosition returns -1, which is not 0, so Future is selected
	    			// and no future code is sent.
	    			if(sp2.getSelectedItemPosition() != 0)
	    				displayType = TraderBillboardListType.TraderBillboardListType_Future;
	    			else
	    				displayType = TraderBillboardListType.TraderBillboardListType_TopListInFuture;
	    		} else {
	    			Toast tt = Toast.makeText(getActivity(), "\u8bf7\u9009\u62e9\u6392\u884c\u699c\u7c7b\u522b", Toast.LENGTH_LONG);
	    			tt.show();
	    			return ;
	    		}
	    			
	    		if(cbAll.isChecked()){
	    			moneyType = TraderBillboardMoneyType.TraderBillboardMoneyType_All;
	    		} else if(cbAbove100.isChecked()){
	    			moneyType = TraderBillboardMoneyType.TraderBillboardMoneyType_Above100W;
	    		} else if(cbBelow100.isChecked()){
	    			moneyType = TraderBillboardMoneyType.TraderBillboardMoneyType_Below100W;
	    		} else {
	    			Toast tt = Toast.makeText(getActivity(), "\u8bf7\u9009\u62e9\u8d44\u91d1\u7c7b\u522b", Toast.LENGTH_LONG);
	    			tt.show();
	    			return ;
	    		}
	    			
	    		// Both positions are stored whatever the mode, so the dialog reopens on them even
	    		// when one spinner was disabled.
	    		currentSelectedTopType = sp1.getSelectedItemPosition();
	    		currentSelectedFutureType = sp2.getSelectedItemPosition();
	    		// Example: "  gold " is stored as "gold", while "   " trims to empty and becomes
	    		// null.
	    		String kw = etSearchKeyword.getText().toString().trim();
	    		if(kw.length() > 0){
	    			searchKeyword = kw;
	    		} else {
	    			searchKeyword = null;
	    		}
	    		
	    		// The sort is cleared before the table is rebuilt, because sort keys such as "tnp"
	    		// exist only in the ranking column layout and the new mode may use the other
	    		// layout.
	    		TradeBillboardFragment.this.clearSort();
	    		
	    		dlg.dismiss();
	    		initializeTableView(false, false);
	    	}
	    });
	} 
	
	/**
	 * Returns a fresh list on each call, picked by displayType: Future mode gets nine columns and
	 * both ranking modes get twelve. Each list starts with a hidden uid column followed by no and
	 * user, which is where the row tap handler reads index 0 and index 2.
	 */
	@Override 
	protected List<FixRowColumnTableHeaderData> getHeaderInfoList(){
		List<FixRowColumnTableHeaderData> headerDataList = new ArrayList<FixRowColumnTableHeaderData>();
		
		if(displayType != TraderBillboardListType.TraderBillboardListType_TopList &&
			displayType != TraderBillboardListType.TraderBillboardListType_TopListInFuture){	
			// Every column in this layout is NoSort, so the per-future table offers no sorting and
			// sets no sort key.
			FixRowColumnTableHeaderData data = new FixRowColumnTableHeaderData();
			data.setKeyString("uid");
			data.setDisplay(false);
			data.setHeaderDispName(null);
			data.setIsUpDownColor(false);
			data.setMeasureText(null);
			data.setTextColor(Color.BLACK);
			data.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data);
			
			FixRowColumnTableHeaderData data1 = new FixRowColumnTableHeaderData();
			data1.setKeyString("no");
			data1.setDisplay(true);
			data1.setHeaderDispName("\u76c8\u5229\u989d\u6392\u540d");
			data1.setIsUpDownColor(false);
			data1.setMeasureText("\u76c8\u5229\u989d\u6392\u540d");
			data1.setTextColor(Color.BLACK);
			data1.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data1);
					
			FixRowColumnTableHeaderData data2 = new FixRowColumnTableHeaderData();
			data2.setKeyString("user");
			data2.setDisplay(true);
			data2.setHeaderDispName("\u7ba1\u7406\u8005");
			data2.setIsUpDownColor(false);
			data2.setMeasureText("\u7ba1\u7406\u8005XX");
			data2.setTextColor(Color.BLACK);
			data2.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data2);
			
			FixRowColumnTableHeaderData data3 = new FixRowColumnTableHeaderData();
			data3.setKeyString("profit");
			data3.setDisplay(true);
			data3.setHeaderDispName("\u54c1\u79cd\u51c0\u5229\u6da6");
			data3.setIsUpDownColor(false);
			data3.setMeasureText("888888888.88");
			data3.setTextColor(Color.BLACK);
			data3.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data3);
		
			FixRowColumnTableHeaderData data4 = new FixRowColumnTableHeaderData();
			data4.setKeyString("fee");
			data4.setDisplay(true);
			data4.setHeaderDispName("\u54c1\u79cd\u7d2f\u8ba1\u624b\u7eed\u8d39");
			data4.setIsUpDownColor(false);
			data4.setMeasureText("8888888.88");
			data4.setTextColor(Color.BLACK);
			data4.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data4);
			
			FixRowColumnTableHeaderData data5 = new FixRowColumnTableHeaderData();
			data5.setKeyString("win");
			data5.setDisplay(true);
			data5.setHeaderDispName("\u54c1\u79cd\u80dc\u7387");
			data5.setIsUpDownColor(false);
			data5.setMeasureText("88888.88");
			data5.setTextColor(Color.BLACK);
			data5.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data5);
			
			FixRowColumnTableHeaderData data6 = new FixRowColumnTableHeaderData();
			data6.setKeyString("equity");
			data6.setDisplay(true);
			data6.setHeaderDispName("\u8d26\u6237\u6743\u76ca");
			data6.setIsUpDownColor(false);
			data6.setMeasureText("88888888.88");
			data6.setTextColor(Color.BLACK);
			data6.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data6);
			
			FixRowColumnTableHeaderData data7 = new FixRowColumnTableHeaderData();
			data7.setKeyString("first_date");
			data7.setDisplay(true);
			data7.setHeaderDispName("\u8d77\u59cb\u65f6\u95f4");
			data7.setIsUpDownColor(false);
			data7.setMeasureText("YYYY-MM-DD");
			data7.setTextColor(Color.BLACK);
			data7.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data7);
			
			FixRowColumnTableHeaderData data8 = new FixRowColumnTableHeaderData();
			data8.setKeyString("dateline");
			data8.setDisplay(true);
			data8.setHeaderDispName("\u622a\u6b62\u65f6\u95f4");
			data8.setIsUpDownColor(false);
			data8.setMeasureText("YYYY-MM-DD");
			data8.setTextColor(Color.BLACK);
			data8.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data8);	
		} else {
			FixRowColumnTableHeaderData data = new FixRowColumnTableHeaderData();
			data.setKeyString("uid");
			data.setDisplay(false);
			data.setHeaderDispName(null);
			data.setIsUpDownColor(false);
			data.setMeasureText(null);
			data.setTextColor(Color.BLACK);
			data.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data);
			
			FixRowColumnTableHeaderData data1 = new FixRowColumnTableHeaderData();
			data1.setKeyString("no");
			data1.setDisplay(true);
			data1.setHeaderDispName("\u603b\u6392\u540d");
			data1.setIsUpDownColor(false);
			data1.setMeasureText("\u603b\u6392\u540d");
			data1.setTextColor(Color.BLACK);
			data1.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data1);
					
			FixRowColumnTableHeaderData data2 = new FixRowColumnTableHeaderData();
			data2.setKeyString("user");
			data2.setDisplay(true);
			data2.setHeaderDispName("\u4ea4\u6613\u8005");
			data2.setIsUpDownColor(false);
			data2.setMeasureText("\u4ea4\u6613\u8005\u4ea4\u6613\u8005");
			data2.setTextColor(Color.BLACK);
			data2.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data2);
	
			// Sortable columns pair a default direction with a short sort key. The descending ones
			// are total_nav "n", equity "eq", total_net_profit "tnp", total_fee "tf" and win "w".
			FixRowColumnTableHeaderData data3 = new FixRowColumnTableHeaderData();
			data3.setKeyString("total_nav");
			data3.setDisplay(true);
			data3.setHeaderDispName("\u7d2f\u8ba1\u51c0\u503c");
			data3.setIsUpDownColor(false);
			data3.setMeasureText("888888.88##");
			data3.setTextColor(Color.BLACK);
			data3.setSortType(SortType.SortType_Descending);
			data3.setSortKeyString("n");
			headerDataList.add(data3);
			
			FixRowColumnTableHeaderData data4 = new FixRowColumnTableHeaderData();
			data4.setKeyString("equity");
			data4.setDisplay(true);
			data4.setHeaderDispName("\u5ba2\u6237\u6743\u76ca");
			data4.setIsUpDownColor(false);
			data4.setMeasureText("888888888.88");
			data4.setTextColor(Color.BLACK);
			data4.setSortType(SortType.SortType_Descending);
			data4.setSortKeyString("eq");
			headerDataList.add(data4);
			
			FixRowColumnTableHeaderData data5 = new FixRowColumnTableHeaderData();
			data5.setKeyString("total_net_profit");
			data5.setDisplay(true);
			data5.setHeaderDispName("\u7d2f\u8ba1\u51c0\u5229\u6da6");
			// total_net_profit is the only column in either layout with setIsUpDownColor(true).
			data5.setIsUpDownColor(true);
			data5.setMeasureText("888888888.88");
			data5.setTextColor(Color.BLACK);
			data5.setSortType(SortType.SortType_Descending);
			data5.setSortKeyString("tnp");
			headerDataList.add(data5);
		
			FixRowColumnTableHeaderData data6 = new FixRowColumnTableHeaderData();
			data6.setKeyString("total_fee");
			data6.setDisplay(true);
			data6.setHeaderDispName("\u7d2f\u8ba1\u624b\u7eed\u8d39");
			data6.setIsUpDownColor(false);
			data6.setMeasureText("88888888.88");
			data6.setTextColor(Color.BLACK);
			data6.setSortType(SortType.SortType_Descending);
			data6.setSortKeyString("tf");
			headerDataList.add(data6);
			
			FixRowColumnTableHeaderData data7 = new FixRowColumnTableHeaderData();
			data7.setKeyString("profit_rate");
			data7.setDisplay(true);
			data7.setHeaderDispName("\u7d2f\u8ba1\u6536\u76ca\u7387");
			data7.setIsUpDownColor(false);
			data7.setMeasureText("88888888.88");
			data7.setTextColor(Color.BLACK);
			// profit_rate has no sort key and stays NoSort.
			data7.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data7);
			
			FixRowColumnTableHeaderData data8 = new FixRowColumnTableHeaderData();
			data8.setKeyString("max_lost");
			data8.setDisplay(true);
			data8.setHeaderDispName("\u6700\u5927\u56de\u64a4");
			data8.setIsUpDownColor(false);
			data8.setMeasureText("888.88%%");
			data8.setTextColor(Color.BLACK);
			// max_lost with key "ml" is the only column whose default sort is ascending.
			data8.setSortType(SortType.SortType_Ascending);
			data8.setSortKeyString("ml");
			headerDataList.add(data8);
			
			FixRowColumnTableHeaderData data9 = new FixRowColumnTableHeaderData();
			data9.setKeyString("win");
			data9.setDisplay(true);
			data9.setHeaderDispName("\u80dc\u7387");
			data9.setIsUpDownColor(false);
			data9.setMeasureText("888.88");
			data9.setTextColor(Color.BLACK);
			data9.setSortType(SortType.SortType_Descending);
			data9.setSortKeyString("w");
			headerDataList.add(data9);
			
			FixRowColumnTableHeaderData data10 = new FixRowColumnTableHeaderData();
			data10.setKeyString("first_date");
			data10.setDisplay(true);
			data10.setHeaderDispName("\u8d77\u59cb\u65f6\u95f4");
			data10.setIsUpDownColor(false);
			data10.setMeasureText("YYYY-MM-DD");
			data10.setTextColor(Color.BLACK);
			data10.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data10);
			
			FixRowColumnTableHeaderData data11 = new FixRowColumnTableHeaderData();
			data11.setKeyString("dateline");
			data11.setDisplay(true);
			data11.setHeaderDispName("\u622a\u6b62\u65f6\u95f4");
			data11.setIsUpDownColor(false);
			data11.setMeasureText("YYYY-MM-DD");
			data11.setTextColor(Color.BLACK);
			data11.setSortType(SortType.SortType_NoSort);
			headerDataList.add(data11);	
		}
	
		return headerDataList;
	}
	
	/**
	 * Builds a new request map from the fields for the current displayType. executeCommunication
	 * reads the same keys back, so a key renamed here must be renamed there too.
	 */
	@Override 
	protected Map<String, String> getCommunicationConditions(){
		Map<String, String> conds = new HashMap<String, String>();
				
		if(displayType == TraderBillboardListType.TraderBillboardListType_TopList ||
			displayType == TraderBillboardListType.TraderBillboardListType_TopListInFuture){	
			conds.put("action", "fetch_list");
			
			// sortingColumnKey comes from the base class; null is sent as an empty ob.
			if(sortingColumnKey != null){
				conds.put("ob", sortingColumnKey);
			} else {
				conds.put("ob", "");
			}

			// Example: Below100W puts money "2". Each enum value has a branch, so money is always
			// present in the ranking modes.
			if(moneyType == TraderBillboardMoneyType.TraderBillboardMoneyType_All){
				conds.put("money", "-1");
				
			} else if(moneyType == TraderBillboardMoneyType.TraderBillboardMoneyType_Below100W){
				conds.put("money", "2");
				
			} else if(moneyType == TraderBillboardMoneyType.TraderBillboardMoneyType_Above100W){
				conds.put("money", "1");
				
			}
			
			// currentPage comes from the base class and is sent as a decimal string, for example 3
			// as "3".
			conds.put("page", Integer.valueOf(currentPage).toString());
			// TopListInFuture ignores the ranking spinner and always sends "0". In TopList, an
			// index of 2 sends the ID of topTypeList entry 2, and -1 sends "0", the default
			// entry's ID.
			if(displayType == TraderBillboardListType.TraderBillboardListType_TopListInFuture){
				conds.put("top_id", "0");
			} else {
				if(currentSelectedTopType >= 0){
					conds.put("top_id", topTypeList.get(currentSelectedTopType).getTopTypeID());
				} else {
					conds.put("top_id", "0");
				}
			}
			
			if(searchKeyword != null){
				conds.put("kw", searchKeyword);
			} else {
				conds.put("kw", "");
			}
			
			conds.put("callback", "billboard");
			
		} else if(displayType == TraderBillboardListType.TraderBillboardListType_Future){
			conds.put("action", "futures_profit");
			
			// Future mode sends only action, f and callback. With index -1 it falls back to the
			// first future's code. With an empty list no f key is put, and executeCommunication
			// then passes null for it.
			if(currentSelectedFutureType >= 0){
				conds.put("f", futureTypeList.get(currentSelectedFutureType).getFutureCode());
			} else {
				if(futureTypeList.size() > 0){
					conds.put("f", futureTypeList.get(0).getFutureCode());
				}
			}
			
			conds.put("callback", "billboard");
		}
		
		return conds;
	}
	
	/**
	 * Replies from both modes go through the same parser.
	 */
	@Override 
	protected List<HashMap<String,String>> parseCommunication(String content){
		return BillboardCommunicationUtil.parseGetTradeBillboardTopList(content);
	}
	
	/**
	 * Sends either the ranking request or the per-future request according to displayType, reading
	 * the arguments from conds by key. These two branches cover all three enum values.
	 */
	@Override 
	protected void executeCommunication(Map<String, String> conds, AsyncHttpResponseHandler handler){
		if(displayType == TraderBillboardListType.TraderBillboardListType_TopList ||
			displayType == TraderBillboardListType.TraderBillboardListType_TopListInFuture){
			BillboardCommunicationUtil.getTradeBillboardTopList(conds.get("action"), conds.get("ob"), conds.get("money"), 
					conds.get("page"), conds.get("top_id"), conds.get("kw"), handler);
			
		} else if(displayType == TraderBillboardListType.TraderBillboardListType_Future){
			BillboardCommunicationUtil.getTradeBillboardFutureList(conds.get("action"), 
					conds.get("f"), handler);
		}
	}
}
