/*
 * Shows the DuXiang category as swipeable tabs, one page per submenu, plus a pull-down grid of tab
 * buttons for jumping straight to a tab. init reads the category model from the application, sorts
 * the submenus by their sort value and builds the title array that the pager adapter, the tab
 * indicator and the grid all index by the same position. The arrow and the overlay both call
 * displayDropdownMenu, which opens the grid when its height is zero and closes it otherwise. The
 * grid is built on the first open and only re-highlighted on later opens, and the adapter creates
 * each page's fragment on first request and caches it.
 */
package com.galvirel.futuresnews.views.mainsubviews;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvirel.futuresnews.FuturesNewsApplication;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.fragments.NewsBaseFragment;
import com.galvirel.futuresnews.fragments.WebBaseFragment;
import com.galvirel.futuresnews.models.CategoryModel;
import com.galvirel.futuresnews.views.MainActivitySubviewBase;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DuXiangView extends MainActivitySubviewBase {

	private CategoryModel.MenuModel duxiangModel;
	/**
	 * Submenu titles in sorted order; an index here is also the pager page, indicator tab and grid
	 * button tag.
	 */
	private String[] duxiangTitle;
	
	private ViewPager pager;
	private TabPageIndicator indicator;
	
	/**
	 * Cleared on the first open so the grid buttons are inflated only once.
	 */
	private boolean isDropdownNeedInitialize = true;
	
	private ImageView dropdownMenuView;
	private ScrollView dropdownView;
	private LinearLayout dropdownViewInner;
	private View overlayView;
	private TextView tabNameText;
	
	/**
	 * Open and close animations are created on first use and reused, so the open height is
	 * measured only once.
	 */
	private GuanDianView.DropDownAnim animationDown;
	private GuanDianView.DropDownAnim animationUp;
	
	private RotateAnimation animationRotateDown;
	private RotateAnimation animationRotateUp;
	
	private LinearLayout innerView;
	
	public DuXiangView(Context context) {
		super(context);
		init(context);
	}

	public DuXiangView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		FuturesNewsApplication ac = FuturesNewsApplication.getApplicationInstance();
		CategoryModel cm = ac.getCategoryModel();
		
		// When the model is missing, the method returns before inflating, leaving innerView and
		// every other view field null.
		if (cm == null || cm.getDuXiang() == null)
		{
			Toast.makeText(context, "网络出现错误，请稍后再尝试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		duxiangModel = cm.getDuXiang();
		
		List<CategoryModel.SubMenuModel> subMenus = duxiangModel.getSubmenus();
		
		// Sorts ascending by getSort, e.g. sort values 3, 1, 2 give the order 1, 2, 3.
		Collections.sort(subMenus, new Comparator<CategoryModel.SubMenuModel>() {
			@Override
			public int compare(CategoryModel.SubMenuModel lhs, CategoryModel.SubMenuModel rhs) {
				return lhs.getSort() < rhs.getSort() ? -1
						: (lhs.getSort() == rhs.getSort() ? 0 : 1);
			}
		});
		
		// getItem looks submenus up by position in the list the model returns, so titles match
		// pages only while that list keeps this sorted order.
		duxiangTitle = new String[subMenus.size()];
		
		for (int i = 0; i < subMenus.size(); i++)
		{
			duxiangTitle[i] = subMenus.get(i).getTitle();
		}
		
	    // Inflated without attaching, then added explicitly; the findViewById calls below search
	    // inside it, so they must follow addView.
	    innerView = (LinearLayout)getLayoutInflater()
	    		.inflate(R.layout.main_subview_duxiang_layout, this, false);
	    
	    this.addView(innerView);
		
		// The adapter sizes its fragment cache from duxiangTitle, so it must be created after the
		// titles are filled.
		FragmentPagerAdapter adapter = new DuXiangViewAdapter(((FragmentActivity)context)
				.getSupportFragmentManager());
		
		pager = (ViewPager)this.findViewById(R.id.duxiang_pager);
		pager.setAdapter(adapter);
		
		dropdownView = (ScrollView)findViewById(R.id.category_select_dropdown_view);
		dropdownViewInner = (LinearLayout)findViewById(R.id.draw_scroll_inner);
		
		overlayView = findViewById(R.id.overlay_view);
		// The overlay is visible only while the grid is open; tapping it closes the grid.
		overlayView.setClickable(true);
		overlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayDropdownMenu();
			}
		});
		
		tabNameText = (TextView)findViewById(R.id.tab_name_textview);
		
		dropdownMenuView = (ImageView)findViewById(R.id.menu_pulldown);
		dropdownMenuView.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						displayDropdownMenu();
					}
				});
		
		indicator = (TabPageIndicator)this.findViewById(R.id.indicator);
		indicator.setViewPager(pager);
	}
	
	private void displayDropdownMenu()
	{
		// First open builds the buttons with the current tab highlighted; later opens re-highlight
		// them because the tab may have changed by swiping.
		if (isDropdownNeedInitialize)
		{
			isDropdownNeedInitialize = false;
			initDropdownMenu();
		}
		else if (dropdownView.getHeight() == 0)
		{
			adjustDropdownMenu();
		}
		
		// A zero height means the grid is closed, so this call opens it; otherwise it closes it.
		if (dropdownView.getHeight() == 0)
		{
			if (animationDown == null)
			{
				// Width matches the pager exactly and height is capped at half the pager height,
				// so a long grid scrolls inside the ScrollView instead of covering the whole page.
				dropdownView.measure(MeasureSpec.makeMeasureSpec(pager.getWidth(), 
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(pager.getHeight() / 2, 
								MeasureSpec.AT_MOST));
				animationDown = new GuanDianView.DropDownAnim(dropdownView, 
						dropdownView.getMeasuredHeight(), true);
				animationDown.setDuration(200);
			}
			
			pager.setVisibility(View.INVISIBLE);
			overlayView.setVisibility(View.VISIBLE);
			tabNameText.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.INVISIBLE);
			// Shows the current tab's name in place of the hidden indicator while the grid is
			// open.
			tabNameText.setText(duxiangTitle[indicator.getCurrentItem()]);
			
			dropdownView.startAnimation(animationDown);
			
			if (animationRotateDown == null)
			{
				RotateAnimation ra = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setInterpolator(new LinearInterpolator());
				ra.setDuration(200);
		        // Fill-after keeps the arrow flipped at 180 degrees after the animation ends; the
		        // close rotation then turns it from 180 to 360.
		        ra.setFillAfter(true);
		        
		        animationRotateDown = ra;
			}
			
			dropdownMenuView.startAnimation(animationRotateDown);
		}
		else
		{
			if (animationUp == null)
			{
				animationUp = new GuanDianView.DropDownAnim(dropdownView,
						0, false);
				animationUp.setDuration(200);
			}
			
			pager.setVisibility(View.VISIBLE);
			overlayView.setVisibility(View.INVISIBLE);
			tabNameText.setVisibility(View.INVISIBLE);
			indicator.setVisibility(View.VISIBLE);
			tabNameText.setText(null);
			
			dropdownView.startAnimation(animationUp);
			
			if (animationRotateUp == null)
			{
				RotateAnimation ra = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ra.setInterpolator(new LinearInterpolator());
				ra.setDuration(200);
		        ra.setFillAfter(true);
		        
		        animationRotateUp = ra;
			}
			
			dropdownMenuView.startAnimation(animationRotateUp);
		}
	}
	
	/**
	 * One listener shared by every grid button; the tag holds the tab index set by
	 * setPulldownButtonAction.
	 */
	private View.OnClickListener pulldownButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer tabIndex = (Integer)v.getTag();
			indicator.setCurrentItem(tabIndex);
			// The grid is open whenever its buttons can be tapped, so this call closes it after
			// switching tabs.
			displayDropdownMenu();
		}
	};
	
	private void setPulldownButtonAction(Button btn, int tabIndex)
	{
		btn.setTag(tabIndex);
		btn.setOnClickListener(pulldownButtonListener);
	}
	
	/**
	 * Changes only the selected button; other buttons keep the style from the inflated layout.
	 */
	private void adjustPulldownButtonDisplay(Button btn, int btnIndex)
	{
		int tabIndex = indicator.getCurrentItem();
		if (tabIndex == btnIndex)
		{
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
		}
	}
	
	private void initDropdownMenu()
	{
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout rowView;
		List<Button> buttonList = new ArrayList<Button>();
		
		// Four buttons per row; the last row may be partially filled
		int rowCount = (duxiangTitle.length + 3) / 4;
		int i = 0;
		int index = 0;
		// Fills every row but the last completely. Example: 10 titles give (10 + 3) / 4 = 3 rows;
		// this loop fills buttons 0 to 7 and the last row holds 8 and 9.
		for (i = 0; i < rowCount - 1; i++)
		{
			rowView = (LinearLayout)inflater.inflate(R.layout.dropdown_menu_item, null);
			Button bt1 = (Button)rowView.findViewById(R.id.dropdown_button_1);
			Button bt2 = (Button)rowView.findViewById(R.id.dropdown_button_2);
			Button bt3 = (Button)rowView.findViewById(R.id.dropdown_button_3);
			Button bt4 = (Button)rowView.findViewById(R.id.dropdown_button_4);
			
			bt1.setText(duxiangTitle[index]);
			setPulldownButtonAction(bt1, index);
			adjustPulldownButtonDisplay(bt1, index);
			buttonList.add(bt1);
			index++;
			
			bt2.setText(duxiangTitle[index]);
			setPulldownButtonAction(bt2, index);
			adjustPulldownButtonDisplay(bt2, index);
			buttonList.add(bt2);
			index++;
			
			bt3.setText(duxiangTitle[index]);
			setPulldownButtonAction(bt3, index);
			adjustPulldownButtonDisplay(bt3, index);
			buttonList.add(bt3);
			index++;
			
			bt4.setText(duxiangTitle[index]);
			setPulldownButtonAction(bt4, index);
			adjustPulldownButtonDisplay(bt4, index);
			buttonList.add(bt4);
			index++;
			
			dropdownViewInner.addView(rowView);
		}
		
		LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.dropdown_menu_item, null);
		Button bt1 = (Button)linearLayout.findViewById(R.id.dropdown_button_1);
		Button bt2 = (Button)linearLayout.findViewById(R.id.dropdown_button_2);
		Button bt3 = (Button)linearLayout.findViewById(R.id.dropdown_button_3);
		Button bt4 = (Button)linearLayout.findViewById(R.id.dropdown_button_4);
		
		bt1.setText(duxiangTitle[index]);
		setPulldownButtonAction(bt1, index);
		adjustPulldownButtonDisplay(bt1, index);
		buttonList.add(bt1);
		index++;
		// Unused slots are made invisible rather than gone, so they keep their space and the last
		// row's buttons line up with the rows above.
		if (index >= duxiangTitle.length)
		{
			bt2.setVisibility(View.INVISIBLE);
		}
		else
		{
			bt2.setText(duxiangTitle[index]);
			setPulldownButtonAction(bt2, index);
			adjustPulldownButtonDisplay(bt2, index);
			buttonList.add(bt2);
			index++;
		}
		
		if (index >= duxiangTitle.length)
		{
			bt3.setVisibility(View.INVISIBLE);
		}
		else
		{
			bt3.setText(duxiangTitle[index]);
			setPulldownButtonAction(bt3, index);
			adjustPulldownButtonDisplay(bt3, index);
			buttonList.add(bt3);
			index++;
		}
		
		if (index >= duxiangTitle.length)
		{
			bt4.setVisibility(View.INVISIBLE);
		}
		else
		{
			bt4.setText(duxiangTitle[index]);
			setPulldownButtonAction(bt4, index);
			adjustPulldownButtonDisplay(bt4, index);
			buttonList.add(bt4);
			index++;
		}
		
		dropdownViewInner.addView(linearLayout);
		// Stores only the buttons that hold a title, in index order, for adjustDropdownMenu to
		// restyle.
		dropdownViewInner.setTag(buttonList);
	}
	
	private void adjustDropdownMenu()
	{
		int tabIndex = indicator.getCurrentItem();
		
		@SuppressWarnings("unchecked")
		List<Button> lstButton = (List<Button>)dropdownViewInner.getTag();
		for (Button btn : lstButton)
		{
			Integer btnTabIndex = (Integer)btn.getTag();
			
			// btnTabIndex is unboxed for the comparison with the current tab index.
			if (btnTabIndex == tabIndex)
			{
				btn.setBackgroundColor(getResources().getColor(R.color.transparent));
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
			}
			else
			{
				// Unlike adjustPulldownButtonDisplay, this restores the unselected style too, so a
				// previously selected button is reset.
				btn.setBackgroundResource(R.drawable.btn_dropdown_category_select_bg);
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_unselected));
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (innerView != null)
		{
			// Places innerView at this view's own origin, sized r - l by b - t.
			innerView.layout(l - l , t - t, r - l, b - t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (innerView != null)
		{
			// Gives innerView the same specs this view received, so it fills the same space.
			innerView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	class DuXiangViewAdapter extends FragmentPagerAdapter
	{
		/**
		 * Caches fragments by page position so getItem returns the same instance for a position.
		 */
		public Fragment[] fragmentContainer = new Fragment[duxiangTitle.length];
		
		public DuXiangViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			CategoryModel.MenuModel duxiangMenu = FuturesNewsApplication.getApplicationInstance()
					.getCategoryModel().getDuXiang();
			
			if (fragmentContainer[position] == null)
			{
				// URL submenus show a web page; every other type shows a news list for that
				// submenu's category id.
				if (duxiangMenu.getSubmenus().get(position).getType() == CategoryModel.SubMenuType.SubMenuType_URL)
				{
					WebBaseFragment fragment = new WebBaseFragment();
					fragment.setUrlString(duxiangMenu.getSubmenus().get(position).getUrl());
					
					fragmentContainer[position] = fragment;
				}
				else
				{
					NewsBaseFragment fragment = new NewsBaseFragment();
					// The news fragment gets the parent menu's title, not the submenu's.
					fragment.setBaseCategory(duxiangMenu.getTitle());
					fragment.setCategoryID(duxiangMenu.getSubmenus().get(position).getId());
					fragment.setTabPosition(position);
					
					fragmentContainer[position] = fragment;
				}
			}
			
			return fragmentContainer[position];
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The tab indicator takes its tab labels from here.
			return duxiangTitle[position];
		}

		@Override
		public int getCount() {
			return duxiangTitle.length;
		}
	}
	
}
