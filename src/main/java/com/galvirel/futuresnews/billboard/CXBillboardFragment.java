/*
 * Shows a paged ranking table whose rows come from a server query built from this fragment's
 * filter state: a top-type list with a leading "全部" entry of id "0", a money bracket, a keyword,
 * the sort column and the page number. The filter dialog edits a copy of that state in its widgets
 * and writes it back to the fields only when the search button is pressed, then reloads the table.
 * A row click opens the detail activity with the chosen top-type id and two cells of that row. The
 * overrides supply the table's columns, the query map, the request call and the response parsing.
 */
package com.galvirel.futuresnews.billboard;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galvirel.futuresnews.billboard.data.BillboardTopTypeData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData.SortType;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CXBillboardFragment extends BillboardBaseFragment {
	public CXBillboardFragment() {
		super();
	}
	
	/**
	 * Three money brackets; getCommunicationConditions sends them as "money" values "-1", "1"
	 * (above) and "2" (below).
	 */
	private enum CXBillboardMoneyType {
		CXBillboardMoneyType_All,				//全部
		CXBillboardMoneyType_Above100W,			//100万以上
		CXBillboardMoneyType_Below100W,			//100万以下
	}

	/**
	 * Spinner positions index straight into this list, and index 0 holds the "全部" entry with id
	 * "0" once onCreateView has run.
	 */
	private List<BillboardTopTypeData>	topTypeList = new ArrayList<BillboardTopTypeData>();
	/**
	 * A value of -1 means no choice has been made yet, and it is sent as top_id "0". A search
	 * stores the spinner position here. Arrival of the type list resets it, because positions from
	 * the old list no longer match.
	 */
	private int 						currentSelectedTopType = -1;
	/**
	 * A null value means no keyword; a blank entry is stored as null and is sent as "kw" = "".
	 */
	private String 						searchKeyword;
	private CXBillboardMoneyType 		moneyType = CXBillboardMoneyType.CXBillboardMoneyType_All;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// With no view, or with the kept view rebuilt after the first, neither the type fetch nor the
		// click listener is set up again.
		if(v != null && isFirstTime) {
			// The fetch is asynchronous. On success, the default entry is put in front of the
			// returned list, which then replaces topTypeList. On a null result, the list is cut
			// back to the default entry alone. Either way the list ends with exactly one "全部"
			// entry at index 0.
			BillboardCommunicationUtil.getCXBillboardTopTypeList(new BillboardCommunicationUtil.BillboardTopTypeDataCallback() {
				@Override
				public void onReturn(List<BillboardTopTypeData> typeData) {
					if(typeData != null) {
						BillboardTopTypeData defaultData = new BillboardTopTypeData();
						defaultData.setTopTypeID("0");
						defaultData.setTopTypeTitle("全部");
						typeData.add(0, defaultData);
						
						topTypeList = typeData;
						currentSelectedTopType = -1;
					} else {
						topTypeList.clear();
						
						BillboardTopTypeData defaultData = new BillboardTopTypeData();
						defaultData.setTopTypeID("0");
						defaultData.setTopTypeTitle("全部");
						topTypeList.add(defaultData);
						
						currentSelectedTopType = -1;
					}
				}
			});
			
			// Until the fetch returns, the default entry is added so the dialog spinner is never
			// empty. The callback replaces or clears the list, so this entry is not doubled.
			BillboardTopTypeData defaultData = new BillboardTopTypeData();
			defaultData.setTopTypeID("0");
			defaultData.setTopTypeTitle("全部");
			topTypeList.add(defaultData);
			
			setOnItemClickedListener(new BillboardBaseFragment.OnItemClickedListener() {
				@Override
				public void onClick(int row, int col) {
					if(getActivity() != null) {
						Intent intent = new Intent(getActivity(), BillboardCommonDetailActivity.class);
						// For example, with spinner position 2 saved earlier, the id of
						// topTypeList.get(2) is passed; with -1 the id is "0".
						if(currentSelectedTopType >= 0) {
							intent.putExtra("TOPID_KEY", topTypeList.get(currentSelectedTopType).getTopTypeID());
						} else {
							intent.putExtra("TOPID_KEY", "0");
						}
						
						FixRowColumnTableData tableData = getTableData();
						List<String> rowData = tableData.getRowData(row);
						
						// Indexes 0 and 2 line up with the hidden "uid" header and the "user"
						// header in getHeaderInfoList, so reordering those headers changes what is
						// sent here.
						intent.putExtra("ROLEID_KEY", rowData.get(0));
						intent.putExtra("BILLBOARD_TYPE_KEY", "量化排行榜");
						intent.putExtra("USERNAME_KEY", rowData.get(2));
						intent.putExtra("BILLBOARD_TYPE_FLAG_KEY", BillboardCommonDetailActivity.BillboardType.BillboardType_CX);
						
						getActivity().startActivity(intent);
					}
				}
			});
		}
		
		return v;
	}

	@Override
	protected void searchOptionButtonClicked() {
		// A new dialog is built on each click and filled from the current fields, so cancelling it
		// leaves the filter unchanged.
		Dialog dialog = new Dialog(getActivity(), R.style.FlexibleTableFilterDialog);
		dialog.setContentView(R.layout.cx_billboard_filter_dialog);
		prepareFilterDialog(dialog);
		dialog.show();
	}
	
	private void prepareFilterDialog(final Dialog dlg) {
		final EditText etSearchKeyword = (EditText) dlg.findViewById(R.id.keyword_input);

		if (searchKeyword != null) {
			etSearchKeyword.setText(searchKeyword);
		}
		
		final Spinner sp1 = (Spinner) dlg.findViewById(R.id.cx_billboard_type_spinner);
		TextView view = (TextView) dlg.findViewById(R.id.tv_cx_billboard_type);
		
		// Titles are added in list order, so a spinner position is also an index into topTypeList.
		ArrayList<String> allTops = new ArrayList<String>();
		for(int i=0; i<topTypeList.size(); i++) {
			allTops.add(topTypeList.get(i).getTopTypeTitle());
		}
		
		ArrayAdapter<String> topsAdapter = new ArrayAdapter<String>(
				getActivity(), 
				android.R.layout.simple_spinner_item, 
				allTops);
		topsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(topsAdapter);
		// With -1 the spinner stays on its first item, the "全部" entry, which gives the same top_id
		// "0" as -1.
		if(topTypeList.size() > 0 && currentSelectedTopType >= 0) {
			sp1.setSelection(currentSelectedTopType, true);
		}
		
		final CheckBox cbAll = (CheckBox) dlg.findViewById(R.id.cx_futures_moneytype_all);
		final CheckBox cbAbove100 = (CheckBox) dlg.findViewById(R.id.cx_futures_moneytype_above_100w);
		final CheckBox cbBelow100 = (CheckBox) dlg.findViewById(R.id.cx_futures_moneytype_below_100w);
		
		final TextView tvAll = (TextView) dlg.findViewById(R.id.tv_cx_futures_moneytype_all);
		tvAll.setClickable(true);
		
		final TextView tvAbove100 = (TextView) dlg.findViewById(R.id.tv_cx_futures_moneytype_above_100w);
		tvAbove100.setClickable(true);
		
		final TextView tvBelow100 = (TextView) dlg.findViewById(R.id.tv_cx_futures_moneytype_below_100w);
		tvBelow100.setClickable(true);
		
		if(moneyType == CXBillboardMoneyType.CXBillboardMoneyType_All) {
			cbAll.setChecked(true);
		} else if(moneyType == CXBillboardMoneyType.CXBillboardMoneyType_Above100W) {
			cbAbove100.setChecked(true);
		} else if(moneyType == CXBillboardMoneyType.CXBillboardMoneyType_Below100W) {
			cbBelow100.setChecked(true);
		}
		
		// The three check box listeners and the three label listeners make the boxes act like a
		// radio group. Checking one box, or tapping its label, clears the other two. Unchecking a
		// box directly can still leave all three clear, and the search button handles that case.
		cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					cbAbove100.setChecked(false);
					cbBelow100.setChecked(false);
				}
			}
		});
		
		tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbAll.setChecked(true);
				cbAbove100.setChecked(false);
				cbBelow100.setChecked(false);
			}
		});
		
		cbAbove100.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					cbAll.setChecked(false);
					cbBelow100.setChecked(false);
				}
			}
		});
		
		tvAbove100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbAll.setChecked(false);
				cbAbove100.setChecked(true);
				cbBelow100.setChecked(false);
			}
		});
		
		cbBelow100.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					cbAll.setChecked(false);
					cbAbove100.setChecked(false);
				}
			}
		});
		
		tvBelow100.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cbAll.setChecked(false);
				cbAbove100.setChecked(false);
				cbBelow100.setChecked(true);
			}
		});
		
		Button searchButton = (Button) dlg.findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When no box is checked, a toast is shown and the method returns. The dialog
				// stays open, and none of the fields are changed.
				if (cbAll.isChecked()) {
					moneyType = CXBillboardMoneyType.CXBillboardMoneyType_All;
				} else if(cbAbove100.isChecked()) {
					moneyType = CXBillboardMoneyType.CXBillboardMoneyType_Above100W;
				} else if (cbBelow100.isChecked()) {
					moneyType = CXBillboardMoneyType.CXBillboardMoneyType_Below100W;
				} else {
					Toast tt = Toast.makeText(getActivity(), "请选择资金类别", Toast.LENGTH_LONG);
					tt.show();
					
					return ;
				}

				// Position 0, the "全部" entry, sends top_id "0", the same as the initial -1.
				currentSelectedTopType = sp1.getSelectedItemPosition();
				
				String kw = etSearchKeyword.getText().toString().trim();
				if(kw.length() > 0) {
					searchKeyword = kw;
				} else {
					searchKeyword = null;
				}
				
				// Sort state is cleared, the dialog is dismissed, and the table is then reloaded;
				// the reload builds its query from the fields just updated.
				clearSort();
				
				dlg.dismiss();
				initializeTableView(false, false);
			}
		});
	}

	@Override
	protected List<FixRowColumnTableHeaderData> getHeaderInfoList() {
		// The order of the headers fixes the column index of each value in a row, which the row
		// click depends on. Headers with a sort key string and SortType_Descending can be sorted.
		List<FixRowColumnTableHeaderData>	headerDataList = new ArrayList<FixRowColumnTableHeaderData>();
		FixRowColumnTableHeaderData			data;
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("uid");
		// The id column is hidden but kept first, so its value sits at row index 0 for the detail
		// screen.
		data.setDisplay(false);
		data.setHeaderDispName(null);
		data.setIsUpDownColor(false);
		data.setMeasureText(null);
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("no");
		data.setDisplay(true);
		data.setHeaderDispName("总排名");
		data.setIsUpDownColor(false);
		data.setMeasureText("总排名");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("user");
		data.setDisplay(true);
		data.setHeaderDispName("交易者");
		data.setIsUpDownColor(false);
		data.setMeasureText("交易者交易者");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("total_nav");
		data.setDisplay(true);
		data.setHeaderDispName("累计净值");
		data.setIsUpDownColor(false);
		data.setMeasureText("888888.88##");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_Descending);
		data.setSortKeyString("n");
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("equity");
		data.setDisplay(true);
		data.setHeaderDispName("客户权益");
		data.setIsUpDownColor(false);
		data.setMeasureText("888888888.88");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		data.setSortKeyString("eq");
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("total_net_profit");
		data.setDisplay(true);
		data.setHeaderDispName("累计净利润");
		// Only the net profit column turns on the up/down colouring.
		data.setIsUpDownColor(true);
		data.setMeasureText("888888888.88");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_Descending);
		data.setSortKeyString("tnp");
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("total_fee");
		data.setDisplay(true);
		data.setHeaderDispName("累计手续费");
		data.setIsUpDownColor(false);
		data.setMeasureText("88888888.88");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_Descending);
		data.setSortKeyString("tf");
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("profit_rate");
		data.setDisplay(true);
		data.setHeaderDispName("累计收益率");
		data.setIsUpDownColor(false);
		data.setMeasureText("88888888.88");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("max_lost");
		data.setDisplay(true);
		data.setHeaderDispName("最大回撤");
		data.setIsUpDownColor(false);
		data.setMeasureText("888.88%%");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		data.setSortKeyString("ml");
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("win");
		data.setDisplay(true);
		data.setHeaderDispName("胜率");
		data.setIsUpDownColor(false);
		data.setMeasureText("888.88");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_Descending);
		data.setSortKeyString("w");
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("first_date");
		data.setDisplay(true);
		data.setHeaderDispName("起始时间");
		data.setIsUpDownColor(false);
		data.setMeasureText("YYYY-MM-DD");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		headerDataList.add(data);
		
		data = new FixRowColumnTableHeaderData();
		data.setKeyString("dateline");
		data.setDisplay(true);
		data.setHeaderDispName("截止时间");
		data.setIsUpDownColor(false);
		data.setMeasureText("YYYY-MM-DD");
		data.setTextColor(Color.BLACK);
		data.setSortType(SortType.SortType_NoSort);
		headerDataList.add(data);
		
		return headerDataList;
	}

	@Override
	protected Map<String, String> getCommunicationConditions() {
		// Every key gets a non-null value: moneyType is never null, and the null fields fall back
		// to "" or "0". This lets executeCommunication read each key without checking.
		Map<String, String>	conds = new HashMap<String, String>();
		
		conds.put("action", "fetch_list");
		
		// A null sortingColumnKey from the base class means no sort and is sent as an empty "ob".
		if(sortingColumnKey != null) {
			conds.put("ob", sortingColumnKey);
		} else {
			conds.put("ob", "");
		}
		
		if(moneyType == CXBillboardMoneyType.CXBillboardMoneyType_All) {
			conds.put("money", "-1");
		} else if(moneyType == CXBillboardMoneyType.CXBillboardMoneyType_Below100W) {
			conds.put("money", "2");
		} else if(moneyType == CXBillboardMoneyType.CXBillboardMoneyType_Above100W) {
			conds.put("money", "1");
		}
		
		// The int page is boxed to turn it into text, for example 3 becomes "3".
		conds.put("page", ((Integer)currentPage).toString());
		
		if(currentSelectedTopType >= 0) {
			conds.put("top_id", topTypeList.get(currentSelectedTopType).getTopTypeID());
		} else {
			conds.put("top_id", "0");
		}
		
		if(searchKeyword != null) {
			conds.put("kw", searchKeyword);
		} else {
			conds.put("kw", "");
		}
		
		conds.put("callback", "billboard");
		
		return conds;
	}

	@Override
	protected List<HashMap<String, String>> parseCommunication(String content) {
		// The response body is handed unchanged to the shared parser, which returns one map per
		// row.
		return BillboardCommunicationUtil.parseGetCXBillboardTopList(content);
	}

	@Override
	protected void executeCommunication(Map<String, String> conds,
			AsyncHttpResponseHandler handler) {
		// The six query values are read back out of the map by key and passed in a fixed order,
		// together with the response handler.
		BillboardCommunicationUtil.getCXBillboardTopList(conds.get("action"), conds.get("ob"), conds.get("money"), conds.get("page"), conds.get("top_id"), conds.get("kw"), handler);
	}
}
