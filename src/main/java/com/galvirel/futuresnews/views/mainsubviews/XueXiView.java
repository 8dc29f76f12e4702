/*
 * Shows a tabbed pager of sub-categories for one menu taken from the app's CategoryModel, plus a
 * grid dropdown for jumping straight to a tab. init sorts the sub-menus, copies their titles into
 * xuexiTitles and gives the ViewPager a fragment adapter, which TabPageIndicator then follows.
 * Tapping the arrow or the overlay calls displayDropdownMenu. On first use it builds the button
 * grid; on later opens it re-colours the grid. It toggles open and closed using the dropdown's
 * height as the state. When the model is missing, only a toast appears and no child view is
 * created.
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

public class XueXiView extends MainActivitySubviewBase {

	private View innerView;
	private View overlayView;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private ScrollView dropdownView;
	private LinearLayout dropdownViewInner;
	private TextView tabNameText;
	private ImageView dropdownMenuView;
	private String[] xuexiTitles;
	private CategoryModel.MenuModel xuexiModel;
	private GuanDianView.DropDownAnim animationDown;
	private RotateAnimation animationRotateDown;
	private GuanDianView.DropDownAnim animationUp;
	private RotateAnimation animationRotateUp;
	
	private boolean isDropdownNeedInitialize = true;

	
	public XueXiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public XueXiView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(final Context context) {
		final FuturesNewsApplication appInstance = FuturesNewsApplication.getApplicationInstance();
		final CategoryModel cm = appInstance.getCategoryModel();
		
		// Both the model and its menu must exist. Otherwise innerView and every other view field
		// stay null, which is why onLayout and onMeasure check innerView.
		if (cm != null && cm.getXueXi() != null) {
			xuexiModel = cm.getXueXi();
			
			// generates subviews
			List<CategoryModel.SubMenuModel> subMenus = xuexiModel.getSubmenus();
			// sort submenus based on sort property
			Collections.sort(subMenus, new Comparator<CategoryModel.SubMenuModel>() {

				@Override
				public int compare(CategoryModel.SubMenuModel lhs, CategoryModel.SubMenuModel rhs) {
					// Compares with < and == instead of subtracting, so extreme sort values cannot
					// overflow. For example, sort values 3, 1, 2 end up ordered 1, 2, 3.
					return lhs.getSort() < rhs.getSort() ? -1 : lhs.getSort() == rhs.getSort() ? 0 : 1;
				}
			});
			xuexiTitles = new String[subMenus.size()];
			for (int i = 0; i < subMenus.size(); i++) {
				xuexiTitles[i] = subMenus.get(i).getTitle();
			}
			LayoutInflater inflater = getLayoutInflater();
			innerView = (LinearLayout) inflater.inflate(R.layout.main_subview_xuexi_layout, this, false);
			addView(innerView);
			
			// The adapter is created after xuexiTitles is filled because its field initializer
			// sizes the fragment cache from xuexiTitles.length. The context must be a
			// FragmentActivity for this cast to succeed.
			FragmentPagerAdapter adapter = new XueXiViewAdapter(((FragmentActivity) context).getSupportFragmentManager());

			pager = (ViewPager) findViewById(R.id.xuexi_pager);
			pager.setAdapter(adapter);
			
			dropdownView = (ScrollView) findViewById(R.id.category_select_dropdown_view);
			dropdownViewInner = (LinearLayout) findViewById(R.id.draw_scroll_inner);
			overlayView = findViewById(R.id.overlay_view);
			overlayView.setClickable(true);
			overlayView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					displayDropdownMenu();
				}
			});
			tabNameText = (TextView) findViewById(R.id.tab_name_textview);
			dropdownMenuView = (ImageView) findViewById(R.id.menu_pulldown);
			dropdownMenuView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					displayDropdownMenu();
				}
			});

			indicator = (TabPageIndicator)findViewById(R.id.indicator);
			// The indicator takes its tab titles from the adapter's getPageTitle and tracks the
			// pager's current page.
			indicator.setViewPager(pager);
		}
		else {
			Toast.makeText(context, "网络出现错误，请稍后再尝试", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Each grid button carries its tab index as its tag. A tap selects that tab through the
	 * indicator, then calls displayDropdownMenu, which closes the open menu.
	 */
	private View.OnClickListener pulldownButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View mCurButton) {
			Integer index = (Integer) mCurButton.getTag();
			indicator.setCurrentItem(index.intValue());
			displayDropdownMenu();
		}
	};
	
	private void displayDropdownMenu() {
		// The first call builds the grid once. Later calls only re-colour it, and only when it is
		// closed and about to open.
		if (isDropdownNeedInitialize) {
			isDropdownNeedInitialize = false;
			initDropdownMenu();
		}
		else if (dropdownView.getHeight() == 0) {
			adjustDropdownMenu();
		}
		// A height of 0 means closed, so this branch opens the menu; no separate flag tracks the
		// state.
		if (dropdownView.getHeight() == 0) {
			// drop down
			if (animationDown == null) {
				// The open height is measured once, at exactly the pager's width and at most half
				// its height, and is kept in animationDown. Later size changes therefore do not
				// alter it.
				dropdownView.measure(MeasureSpec.makeMeasureSpec(pager.getWidth(), MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(pager.getHeight() / 2, MeasureSpec.AT_MOST));
				animationDown = new GuanDianView.DropDownAnim(dropdownView, dropdownView.getMeasuredHeight(), true);
				animationDown.setDuration(200);
			}
			// While the menu is open, the pager and tab strip are hidden. The overlay and a label
			// with the current tab's title take their place, and tapping the overlay closes the
			// menu.
			pager.setVisibility(View.INVISIBLE);
			overlayView.setVisibility(View.VISIBLE);
			tabNameText.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.INVISIBLE);
			tabNameText.setText(xuexiTitles[indicator.getCurrentItem()]);
			dropdownView.startAnimation(animationDown);
			if (animationRotateDown == null) {
				RotateAnimation ra = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
		        ra.setInterpolator(new LinearInterpolator()); 
		        ra.setDuration(200);  
		        // fillAfter holds the arrow at 180 degrees after the animation ends. The closing
		        // rotation then turns it from 180 to 360, back to where it started.
		        ra.setFillAfter(true);
		        animationRotateDown = ra;
			}
	        dropdownMenuView.startAnimation(animationRotateDown);
		}
		else {
			if (animationUp == null) {
				// Targets height 0, the value the check above reads as closed.
				animationUp = new GuanDianView.DropDownAnim(dropdownView, 0, false);
				animationUp.setDuration(200);
			}
			pager.setVisibility(View.VISIBLE);
			overlayView.setVisibility(View.INVISIBLE);
			tabNameText.setVisibility(View.INVISIBLE);
			indicator.setVisibility(View.VISIBLE);
			tabNameText.setText(null);
			dropdownView.startAnimation(animationUp);
			if (animationRotateUp == null) {
				RotateAnimation ra = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f); 
		        ra.setInterpolator(new LinearInterpolator()); 
		        ra.setDuration(200);  
		        ra.setFillAfter(true);
		        animationRotateUp = ra;
			}
			dropdownMenuView.startAnimation(animationRotateUp);
		}
	}
	
	/**
	 * The index stored as the tag is what pulldownButtonListener and adjustDropdownMenu read back.
	 */
	private void setPulldownButtonAction(final Button btn, int i) {
		btn.setTag(i);
		btn.setOnClickListener(pulldownButtonListener);
	}
	
	/**
	 * Styles only the selected button and leaves the rest with the layout's default look. This
	 * method runs only while the grid is first built.
	 */
	private void adjustPulldownButtonDisplay(final Button btn, int i) {
		int currentIndex = indicator.getCurrentItem();
		if (currentIndex == i) {
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
		}
	}
	
	private void initDropdownMenu() {
		// initialize dropdown menu
		LayoutInflater li = getLayoutInflater();
		
		List<Button> buttonList = new ArrayList<Button>();
		
		LinearLayout ll;
		Button bt1, bt2, bt3, bt4;
		int currentItem = 0;
		// Rounds up to whole rows of four. For example, 10 titles give (10 + 3) / 4 = 3 rows: the
		// loop fills two full rows with items 0-7, and the last row takes items 8 and 9.
		int menuItemRows = (xuexiTitles.length + 3) / 4;
		for (int i = 0; i < menuItemRows - 1; i++) {
			ll = (LinearLayout) li.inflate(R.layout.dropdown_menu_item, null);
			bt1 = (Button) ll.findViewById(R.id.dropdown_button_1);
			bt2 = (Button) ll.findViewById(R.id.dropdown_button_2);
			bt3 = (Button) ll.findViewById(R.id.dropdown_button_3);
			bt4 = (Button) ll.findViewById(R.id.dropdown_button_4);
			bt1.setText(xuexiTitles[currentItem]);
			setPulldownButtonAction(bt1, currentItem);
			adjustPulldownButtonDisplay(bt1, currentItem);
			buttonList.add(bt1);
			currentItem++;
			bt2.setText(xuexiTitles[currentItem]);
			setPulldownButtonAction(bt2, currentItem);
			adjustPulldownButtonDisplay(bt2, currentItem);
			buttonList.add(bt2);
			currentItem++;
			bt3.setText(xuexiTitles[currentItem]);
			setPulldownButtonAction(bt3, currentItem);
			adjustPulldownButtonDisplay(bt3, currentItem);
			buttonList.add(bt3);
			currentItem++;
			bt4.setText(xuexiTitles[currentItem]);
			setPulldownButtonAction(bt4, currentItem);
			adjustPulldownButtonDisplay(bt4, currentItem);
			buttonList.add(bt4);
			currentItem++;
			dropdownViewInner.addView(ll);
		}
		// The last row always fills its first button, so at least one title is expected. Its other
		// three buttons are filled only while titles remain.
		ll = (LinearLayout) li.inflate(R.layout.dropdown_menu_item, null);
		bt1 = (Button) ll.findViewById(R.id.dropdown_button_1);
		bt2 = (Button) ll.findViewById(R.id.dropdown_button_2);
		bt3 = (Button) ll.findViewById(R.id.dropdown_button_3);
		bt4 = (Button) ll.findViewById(R.id.dropdown_button_4);
		bt1.setText(xuexiTitles[currentItem]);
		setPulldownButtonAction(bt1, currentItem);
		adjustPulldownButtonDisplay(bt1, currentItem);
		buttonList.add(bt1);
		currentItem++;
		if (currentItem < xuexiTitles.length) {
			bt2.setText(xuexiTitles[currentItem]);
			setPulldownButtonAction(bt2, currentItem);
			adjustPulldownButtonDisplay(bt2, currentItem);
			buttonList.add(bt2);
			currentItem++;
		}
		else {
			// INVISIBLE, unlike GONE, keeps the empty slot's space in the row. Hidden buttons are
			// never added to buttonList, so adjustDropdownMenu skips them.
			bt2.setVisibility(View.INVISIBLE);
		}
		if (currentItem < xuexiTitles.length) {
			bt3.setText(xuexiTitles[currentItem]);
			setPulldownButtonAction(bt3, currentItem);
			adjustPulldownButtonDisplay(bt3, currentItem);
			buttonList.add(bt3);
			currentItem++;
		}
		else {
			bt3.setVisibility(View.INVISIBLE);
		}
		if (currentItem < xuexiTitles.length) {
			bt4.setText(xuexiTitles[currentItem]);
			setPulldownButtonAction(bt4, currentItem);
			adjustPulldownButtonDisplay(bt4, currentItem);
			buttonList.add(bt4);
			currentItem++;
		}
		else {
			bt4.setVisibility(View.INVISIBLE);
		}
		dropdownViewInner.addView(ll);
		
		// The button list is stored as the inner layout's tag so adjustDropdownMenu can re-colour
		// the same buttons later.
		dropdownViewInner.setTag(buttonList);
	}
	
	/**
	 * Unlike the first build, this sets both the selected and unselected styles, because the
	 * selected tab may have changed since the grid was last shown.
	 */
	private void adjustDropdownMenu() {
		// adjust the color of dropdown menu textviews based on the current tab index
		int currentIndex = indicator.getCurrentItem();
		@SuppressWarnings("unchecked")
		List<Button> lstButton = (List<Button>) dropdownViewInner.getTag();
		for (Button btn : lstButton) {
			Integer buttonIndex = (Integer) btn.getTag();
			if (buttonIndex.intValue() == currentIndex) {
				btn.setBackgroundColor(getResources().getColor(R.color.transparent));
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
			}
			else {
				btn.setBackgroundResource(R.drawable.btn_dropdown_category_select_bg);
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_unselected));
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (innerView != null) {
			// l - l and t - t are 0, so the child fills this view in its own coordinates.
			// innerView is null when init found no model.
			innerView.layout(l - l, t - t, r - l, b - t);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (innerView != null) {
			innerView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Creates one fragment per sub-menu on demand and caches it in fragmentContainer by position,
	 * so each position keeps returning the fragment it first received.
	 */
	class XueXiViewAdapter extends FragmentPagerAdapter {
        public Fragment[] fragmentContainer = new Fragment[xuexiTitles.length];

		public XueXiViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return xuexiTitles[position];
		}

		@Override
		public int getCount() {
			return xuexiTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Re-reads the menu from the application instead of using xuexiModel, and indexes its
			// sub-menus by pager position.
			CategoryModel.MenuModel mm = FuturesNewsApplication.getApplicationInstance().getCategoryModel().getXueXi();
			if (fragmentContainer[position] == null) {
				// URL sub-menus get a web fragment that loads their URL. Every other type gets a
				// news fragment given the menu title, the sub-menu id and its tab position.
				if (mm.getSubmenus().get(position).getType() == CategoryModel.SubMenuType.SubMenuType_URL) {
					WebBaseFragment wbf = new WebBaseFragment();
					wbf.setUrlString(mm.getSubmenus().get(position).getUrl());
					fragmentContainer[position] = wbf;
				}
				else {
					NewsBaseFragment f = new NewsBaseFragment();
					f.setBaseCategory(mm.getTitle());
					f.setCategoryID(mm.getSubmenus().get(position).getId());
					f.setTabPosition(position);
					fragmentContainer[position] = f;
				}
			}
			return fragmentContainer[position];
		}
	}
}
