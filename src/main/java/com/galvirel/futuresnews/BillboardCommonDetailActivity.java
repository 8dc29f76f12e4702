/*
 * Shows one billboard entry as fifteen swipeable tabs, each backed by a fragment built on demand
 * from intent extras. onCreate reads the role ID, top ID, type label, user name and BillboardType
 * flag, then wires an UnscrollableViewPager to a TabPageIndicator through the inner adapter. The
 * adapter sends each position to getFragmentByTabIndexImpl for its fragment and to tabsTitle for
 * its label, so the length of the title array sets the page count. The activity is in the
 * application's shared activity list from onCreate to onDestroy. Between onStart and onStop it
 * listens on the event bus, so chart long-press events can lock or unlock paging.
 */
package com.galvirel.futuresnews;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Menu;
import android.view.MenuItem;

import com.galvirel.futuresnews.billboard.CXBillboardCurveChartFragment;
import com.galvirel.futuresnews.billboard.CXBillboardGeneralInfoFragment;
import com.galvirel.futuresnews.billboard.SiMuBillboardCurveChartFragment;
import com.galvirel.futuresnews.billboard.SiMuBillboardGeneralInfoFragment;
import com.galvirel.futuresnews.billboard.TradeBillboardCurveChartFragment;
import com.galvirel.futuresnews.billboard.TradeBillboardGeneralInfoFragment;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData;
import com.galvirel.futuresnews.eventbus.ChartViewLongPressEvent;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.views.UnscrollableViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.io.Serializable;

public class BillboardCommonDetailActivity extends FragmentActivity {
	/**
	 * Intent extra keys; ROLEID_KEY and TOPID_KEY are reused as argument keys in the fragment
	 * bundles.
	 */
	public static final String ROLEID_KEY = "ROLEID_KEY";
	public static final String TOPID_KEY = "TOPID_KEY";
	public static final String USERNAME_KEY = "USERNAME_KEY";
	public static final String BILLBOARD_TYPE_KEY = "BILLBOARD_TYPE_KEY";
	public static final String BILLBOARD_TYPE_FLAG_KEY = "BILLBOARD_TYPE_FLAG_KEY";
	private String roleID;
	private String username;
	private String topID;
	private String billboardTypeString;
	private MenuItem returnMenuItem;

	/**
	 * Picks which family of fragments fills the pages; it arrives through BILLBOARD_TYPE_FLAG_KEY
	 * as a serializable extra, which is why it implements Serializable.
	 */
	public enum BillboardType implements Serializable {
		BillboardType_Trade, BillboardType_Simu, BillboardType_CX
	};

	private BillboardType billboardType;

	/**
	 * Index i here is the title of the page that getFragmentByTabIndexImpl builds at position i,
	 * and the array length is the adapter's page count (15, positions 0 to 14), so titles and
	 * fragment branches must stay in the same order.
	 */
	private String[] tabsTitle = { "概况", "累计净值", "累计盈亏", "每日权益", "成交偏好",
			"持仓偏好", "品种盈亏", "多单盈亏结构", "空单盈亏结构", "盈利结构", "亏损结构", "每天仓位",
			"每天持仓", "每周盈亏", "每月盈亏" };

	private UnscrollableViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// "getApplication();" Get Global Application
		FuturesNewsApplication app = (FuturesNewsApplication) getApplication();
		// Paired with the removal in onDestroy, so the application-wide list holds this activity
		// only while it exists.
		app.mActivityList.add(this);
				
		roleID = getIntent().getStringExtra(ROLEID_KEY);
		topID = getIntent().getStringExtra(TOPID_KEY);
		// A missing top ID falls back to "0", so every chart fragment gets a non-null TOPID_KEY
		// argument.
		if (topID == null) {
			topID = "0";
		}
		billboardTypeString = getIntent().getStringExtra(BILLBOARD_TYPE_KEY);
		username = getIntent().getStringExtra(USERNAME_KEY);
		billboardType = (BillboardType) getIntent().getSerializableExtra(
				BILLBOARD_TYPE_FLAG_KEY);

		setContentView(R.layout.activity_billboard_common_detail);
		// Joins the type label and user name, e.g. label "Trade" and user "u1" give the title
		// "Trade/u1".
		setTitle(billboardTypeString + "/" + username);

		FragmentPagerAdapter adapter = new BillboardDetailFragmentAdapter(
				getSupportFragmentManager());
		pager = (UnscrollableViewPager) findViewById(R.id.billboard_detail_pager);
		pager.setAdapter(adapter);
		// Paging starts enabled; only a ChartViewLongPressEvent changes it afterwards.
		pager.setScrollable(true);
		// Keeps up to three pages on each side of the current one attached, so nearby chart
		// fragments are not rebuilt on every swipe.
		pager.setOffscreenPageLimit(3);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		// The indicator takes its tab labels from the adapter's getPageTitle.
		indicator.setViewPager(pager);
		indicator.setBackgroundColor(Color.argb(255, 238, 238, 238));
	}

	@Override
	protected void onStart() {
		// "this" is registered, and "this" must implement onEvent***Thread
		// callback function for global communication event.
		EventBusWrapper.register(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		EventBusWrapper.unregister(this);
		super.onStop();
	}

	/**
	 * Called on the main thread by the event bus. It copies event.isScrollable() onto the pager,
	 * so a chart can block page swipes while it is being long-pressed and allow them again
	 * afterwards.
	 */
	public void onEventMainThread(ChartViewLongPressEvent event) {
		if (event.isScrollable()) {
			pager.setScrollable(true);
		} else {
			pager.setScrollable(false);
		}
	}

	@Override
	protected void onDestroy() {
		FuturesNewsApplication app = (FuturesNewsApplication) getApplication();
		app.mActivityList.remove(this);
		super.onDestroy();
	}

	private BillboardType getBillboardType() {
		return billboardType;
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so the
	 * arguments set in getFragmentByTabIndexImpl are attached once per fragment instance.
	 */
	private class BillboardDetailFragmentAdapter extends FragmentPagerAdapter {

		public BillboardDetailFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragmentByTabIndexImpl(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getTabsTitle(position);
		}

		@Override
		public int getCount() {
			return getTabsCount();
		}

	}

	/**
	 * Builds a page in two steps. First the billboard type picks the class: the general-info
	 * fragment at position 0 and the curve-chart fragment at every other position. Then the
	 * position picks the argument bundle: position 0 gets only the role ID, while positions 1 to
	 * 14 also get TOPID_KEY, a DATATYPE_KEY naming the data series and a CHARTYPE_KEY saying how
	 * to draw it. For example, position 4 yields data type "struct" drawn as CHART_PIE.
	 */
	private Fragment getFragmentByTabIndexImpl(int position) {

		Fragment bb = null;

		if (getBillboardType() == BillboardType.BillboardType_Trade) {
			if (position == 0) {
				bb = new TradeBillboardGeneralInfoFragment();
			} else {
				bb = new TradeBillboardCurveChartFragment();
			}
		} else if (getBillboardType() == BillboardType.BillboardType_Simu) {
			if (position == 0) {
				bb = new SiMuBillboardGeneralInfoFragment();
			} else {
				bb = new SiMuBillboardCurveChartFragment();
			}
		} else if (getBillboardType() == BillboardType.BillboardType_CX) {
			if (position == 0) {
				bb = new CXBillboardGeneralInfoFragment();
			} else {
				bb = new CXBillboardCurveChartFragment();
			}
		}
		
		if (position == 0) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bb.setArguments(bundle);			
		}

		if (position == 1) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					"total_nav");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_CURVE);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 2) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					"total_profit");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_CURVE);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 3) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY", "equity");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_CURVE);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 4) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY", "struct");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_PIE);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 5) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					"oi_struct");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_PIE);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 6) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY", "futures");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_BAR);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 7) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			// At positions 7 to 10 the data type is null and ACTION_KEY "fetch_profit" is set
			// instead; these four pages share that action and differ only in chart type (long,
			// short, win, lost).
			bundle.putString("DATATYPE_KEY",
					null);
			bundle.putString("ACTION_KEY", "fetch_profit");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_PIE_LONG);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 8) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					null);
			bundle.putString("ACTION_KEY", "fetch_profit");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_PIE_SHORT);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 9) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					null);
			bundle.putString("ACTION_KEY", "fetch_profit");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_PIE_WIN);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 10) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					null);
			bundle.putString("ACTION_KEY", "fetch_profit");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_PIE_LOST);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 11) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					"risk");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_CURVE);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 12) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					"oi");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_CURVE);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 13) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					"week_profit");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_BAR);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		} 
		else if (position == 14) {
			Bundle bundle = new Bundle();
			bundle.putString(ROLEID_KEY, roleID);
			bundle.putString("DATATYPE_KEY",
					"month_profit");
			bundle.putSerializable("CHARTYPE_KEY",
					JSONCommunicationChartData.ChartType.CHART_BAR);
			bundle.putSerializable(TOPID_KEY, topID);
			bb.setArguments(bundle);
		}

		return bb;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_billboard_detail_menu, menu);
		// Keeps a handle to the menu item at the index given by Consts; that index must match the
		// item order in the inflated menu.
		returnMenuItem = menu.getItem(Consts.BILLBOARD_DETAIL_MENU_ITEM_RETURN_POSITION);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The return action closes this activity; every other item goes to the default handling.
		case R.id.action_return:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Does no bounds check, so pos must be within 0 to getTabsCount()-1; the adapter ensures this
	 * by reporting that same length as its count.
	 */
	private String getTabsTitle(int pos) {
		return tabsTitle[pos];
	}

	private int getTabsCount() {
		return tabsTitle.length;
	}
	
}
