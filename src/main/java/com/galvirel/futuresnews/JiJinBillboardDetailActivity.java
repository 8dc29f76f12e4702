/*
 * Shows the detail page for one fund, given the fund code and name passed in the launching Intent.
 * onCreate binds the views, shows the waiting layout and requests the fund's detail with the
 * logged-in user's hashcode. The callback fills the text fields from the returned
 * JiJinDetailInfoModel, keeps that model in jijinDetailInfo for the inner list adapter, and adds a
 * line chart. It then swaps the waiting layout for the scroll view, or hides both if the request
 * fails. A touch listener on the embedded list stops the outer ScrollView from taking its scroll
 * gestures.
 */
package com.galvirel.futuresnews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvirel.futuresnews.billboard.models.JiJinDetailInfoModel;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.utils.BillboardChartDataUtil;
import com.galvirel.futuresnews.utils.BillboardCommunicationUtil;
import com.galvirel.futuresnews.utils.Consts;

/*
 * 基金排行榜 -- 单个基金详细信息的显示页面
 */
public class JiJinBillboardDetailActivity extends CommonBaseActivity {
	/**
	 * Spinner layout, visible until the detail request returns; showWaitingView, showNoView and
	 * showNormalView toggle it against detailView.
	 */
	private RelativeLayout waitLayout;
	private ScrollView detailView;
	
	private TextView fundName;
	private TextView initialScale;
	private TextView latest6Month;
	private TextView initialNAV;
	
	private TextView fundType;
	
	private TextView startDate;
	
	private TextView navDate;
	private TextView team;
	private TextView manager;
	
	private TextView resume;
	private TextView maxLost;
	private TextView navFromBegin;
	
	private RelativeLayout graphicalArea;
	private ListView graphicalDataList;
	
	private TextView runningState;
	
	/**
	 * Both come from the launching Intent: the code is sent in the request and the name is shown
	 * as the title, because fundName is never filled from the response.
	 */
	private String jiJinCode;
	private String jiJinName;
	
	/**
	 * Extra keys read in onCreate; a caller must put the fund code and name under these before
	 * starting the activity.
	 */
	public static String KEY_JIJIN_CODE = "KEY_JIJIN_CODE";
	public static String KEY_JIJIN_NAME = "KEY_JIJIN_NAME";
	
	/**
	 * Set only after a successful response; GraphicalListDataAdapter reads the graph rows from it,
	 * so the adapter is created only after this is assigned.
	 */
	private JiJinDetailInfoModel jijinDetailInfo;
	
	private MenuItem returnMenuItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		jiJinCode = intent.getStringExtra(KEY_JIJIN_CODE);
		jiJinName = intent.getStringExtra(KEY_JIJIN_NAME);
		
		setContentView(R.layout.activity_jijin_detail);
		
		waitLayout = (RelativeLayout) findViewById(R.id.ready_wait_layout);
		detailView = (ScrollView) findViewById(R.id.detail_info);
		
		fundName = (TextView) findViewById(R.id.fund_name);
		initialScale = (TextView) findViewById(R.id.initial_scale);
		latest6Month = (TextView) findViewById(R.id.latest_6_month);
		initialNAV = (TextView) findViewById(R.id.initial_nav);
		
		fundType = (TextView) findViewById(R.id.fund_type);
		
		startDate = (TextView) findViewById(R.id.start_date);
		
		navDate = (TextView) findViewById(R.id.nav_date);
		team = (TextView) findViewById(R.id.team);
		manager = (TextView) findViewById(R.id.manager);
		
		resume = (TextView) findViewById(R.id.resume);
		maxLost = (TextView) findViewById(R.id.max_lost);
		navFromBegin = (TextView) findViewById(R.id.nav_percentage_total);
		
		graphicalArea = (RelativeLayout) findViewById(R.id.graphical_area);
		graphicalDataList = (ListView) findViewById(R.id.graphical_data_list);
		
		runningState = (TextView) findViewById(R.id.running_state);
		
		// Waiting view first, so the spinner stays until the callback switches the view.
		showWaitingView();
		communicate();
	}
	
	private void communicate() {
		// If isUserLogin() is false no request is sent, and the waiting view stays on screen.
		if(UserCommonDataManager.getInstance().isUserLogin()) {
			String hashcode = UserCommonDataManager.getInstance().getHashcode();
			
			BillboardCommunicationUtil.getJiJinBillboardDetailData(hashcode, jiJinCode, new BillboardCommunicationUtil.JiJinBillboardDetailDataCallback() {
				
				@Override
				public void onReturn(JiJinDetailInfoModel detailInfo) {
					// A null model and an unsuccessful response both take the failure branch,
					// which shows a toast and leaves the screen blank.
					if(detailInfo != null && detailInfo.isResponseSucceeded()) {
						jijinDetailInfo = detailInfo;
						
						fundName.setText(jiJinName);
						initialScale.setText(detailInfo.getScale());
						// The half-year figure is a ratio that is shown as a percentage, e.g.
						// "0.1234" shows as "12.34%"; empty or unparsable text shows an empty
						// field.
						if(detailInfo.getHalfYear() != null && detailInfo.getHalfYear().length() > 0) {
							try {
								float value = Float.parseFloat(detailInfo.getHalfYear());
								latest6Month.setText(String.format("%.2f%%", value * 100));
							} catch(Exception e) {
								latest6Month.setText("");
							}
						} else {
							latest6Month.setText("");
						}
						
						if(detailInfo.getTotalNAV() != null && detailInfo.getTotalNAV().length() > 0) {
							try {
								// One parsed value fills two fields, e.g. "1.2345" shows "1.2345"
								// and a growth since start of 23.45%. If parsing fails,
								// navFromBegin keeps its layout text.
								float navf = Float.parseFloat(detailInfo.getTotalNAV());
								initialNAV.setText(String.format("%.4f", navf));
								navFromBegin.setText(String.format("%.2f%%", (navf - 1f) * 100));
							} catch(Exception e) {
								initialNAV.setText("");
							}
						} else {
							initialNAV.setText("");
						}
						
						if(detailInfo.getMaxLost() != null && detailInfo.getMaxLost().length() > 0) {
							try {
								float lostf = Float.parseFloat(detailInfo.getMaxLost());
								// Converted the same way as the half-year ratio, e.g. "-0.08"
								// shows "-8.00%".
								maxLost.setText(String.format("%.2f%%", lostf * 100));
							} catch(Exception e) {
								maxLost.setText("");
							}
						} else {
							maxLost.setText("");
						}
						
						fundType.setText(detailInfo.getFundType());
						
						startDate.setText(detailInfo.getOntime());
						navDate.setText(detailInfo.getNetDate());
						
						team.setText(detailInfo.getTeamName());
						manager.setText(detailInfo.getManager());
						
						resume.setText(detailInfo.getResume());
						
						// Only "0" means running; any other value shows the fund as ended.
						if(detailInfo.getRun().equals("0")) {
							runningState.setText("运行中");
						} else {
							runningState.setText("已结束");
						}
						
						graphicalDataList.setAdapter(new GraphicalListDataAdapter(JiJinBillboardDetailActivity.this));
						
						View chartView = BillboardChartDataUtil.getJiJinLineChartView(detailInfo, JiJinBillboardDetailActivity.this);
						if(chartView != null && graphicalArea != null) {
							// The chart fills graphicalArea; if the util returns null, the area
							// stays empty.
							graphicalArea.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						}
						
						// keep the outer scroll view from stealing touches while the list is being scrolled
						graphicalDataList.setOnTouchListener(new View.OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								// ACTION_UP lets the ScrollView intercept again; every other
								// action, including the first ACTION_DOWN, blocks it. Returning
								// false means the list still handles the event itself.
								if(event.getAction() == MotionEvent.ACTION_UP) {
									detailView.requestDisallowInterceptTouchEvent(false);
								} else {
									detailView.requestDisallowInterceptTouchEvent(true);
								}
								
								return false;
							}
						});
						
						showNormalView();
						
						// scroll to very top
						detailView.postDelayed(new Runnable() {
							
							// Posted with a short delay so the scroll runs after this callback
							// returns rather than during it.
							@Override
							public void run() {
								detailView.scrollTo(0, 0);
							}
						}, 10);
					} else {
						displayDefaultToast("无法获取基金详细信息");
						showNoView();
					}
				}
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_jijin_detail_menu, menu);
		
		returnMenuItem = menu.getItem(Consts.BILLBOARD_JIJIN_DEAIL_MENU_ITEM_RETURN_POSITION);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		
		switch(item.getItemId()) {
			case R.id.action_return:
				finish();
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		
		return ret;
	}
	
	public void showWaitingView() {
		detailView.setVisibility(View.INVISIBLE);
		waitLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Used after a failed request: both views are hidden, so nothing but the toast tells the user.
	 */
	public void showNoView() {
		detailView.setVisibility(View.INVISIBLE);
		waitLayout.setVisibility(View.INVISIBLE);
	}
	
	public void showNormalView() {
		waitLayout.setVisibility(View.INVISIBLE);
		detailView.setVisibility(View.VISIBLE);
	}
	
	private class GraphicalListDataAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		
		public GraphicalListDataAdapter(Context ctx) {
			context = ctx;
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Returns 0 while no detail has been loaded, so getItem and getView are never asked
			// for rows before that.
			return jijinDetailInfo == null ? 0 : jijinDetailInfo.getGraphDataList().size();
		}

		@Override
		public Object getItem(int position) {
			return jijinDetailInfo.getGraphDataList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemContainer ic = null;
			
			if(convertView == null) {
				convertView = layoutInflater.inflate(R.layout.jijin_billboard_graphical_data_item, null);
				
				ic = new ItemContainer();
				ic.date = (TextView) convertView.findViewById(R.id.date);
				ic.fund = (TextView) convertView.findViewById(R.id.fund_value);
				ic.weekWinlost = (TextView) convertView.findViewById(R.id.week_winlost);
				
				convertView.setTag(ic);
			} else {
				ic = (ItemContainer) convertView.getTag();
			}
			
			// newest entry is shown first
			int realPos = jijinDetailInfo.getGraphDataList().size() - position - 1;
			
			JiJinDetailInfoModel.JiJinDetailGraphDataItem data = jijinDetailInfo.getGraphDataList().get(realPos);
			JiJinDetailInfoModel.JiJinDetailGraphDataItem prevData = null;
			// The oldest row, at index 0, has no earlier row, so its change column stays empty.
			if(realPos > 0) {
				prevData = jijinDetailInfo.getGraphDataList().get(realPos - 1);
			}

			// The date column takes getDataY and the value column takes getDataX.
			ic.date.setText(data.getDataY());
			ic.fund.setText(data.getDataX());
			
			if(prevData != null) {
				// Percent change against the row just before it in the list, e.g. 1.10 after 1.00
				// gives 10.00%.
				float percentage = (Float.parseFloat(data.getDataX()) - Float.parseFloat(prevData.getDataX())) / Float.parseFloat(prevData.getDataX()) * 100;
				
				ic.weekWinlost.setText(String.format("%.2f%%", percentage));
			} else {
				ic.weekWinlost.setText("");
			}
			
			return convertView;
		}
		
		/**
		 * Holder kept in the row view's tag, so recycled rows skip the findViewById lookups.
		 */
		private class ItemContainer {
			public TextView date;
			public TextView fund;
			public TextView weekWinlost;
		}
		
	}
}
