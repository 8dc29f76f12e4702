/*
 * Shows a tabbed pager for the submenus of the menu returned by getPaiHang(), with a pull-down
 * grid of tab buttons. init sorts those submenus by their sort value, copies their titles into
 * billboardTitles, and wires a ViewPager, a TabPageIndicator, an overlay and a drop-down arrow.
 * BillboardViewAdapter builds one fragment per position from the submenu at the same index, so it
 * matches the titles only while that list keeps the sorted order. displayDropdownMenu toggles the
 * grid open or closed, treating a grid height of zero as closed. It builds the grid buttons on
 * first use and recolours them on each later open.
 */
package com.galvirel.futuresnews.views.mainsubviews;

import android.content.Context;
import android.os.Bundle;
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
import com.galvirel.futuresnews.billboard.CXBillboardFragment;
import com.galvirel.futuresnews.billboard.JiJinBillboardFragment;
import com.galvirel.futuresnews.billboard.SiMuBillboardFragment;
import com.galvirel.futuresnews.billboard.TradeBillboardFragment;
import com.galvirel.futuresnews.fragments.NewsBaseFragment;
import com.galvirel.futuresnews.fragments.WebBaseFragment;
import com.galvirel.futuresnews.models.CategoryModel;
import com.galvirel.futuresnews.models.CategoryModel.MenuModel;
import com.galvirel.futuresnews.models.CategoryModel.SubMenuModel;
import com.galvirel.futuresnews.models.CategoryModel.SubMenuType;
import com.galvirel.futuresnews.views.MainActivitySubviewBase;
import com.galvirel.futuresnews.views.mainsubviews.GuanDianView.DropDownAnim;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BillboardView extends MainActivitySubviewBase {
	
	/**
	 * Pager adapter that builds each page once and caches it, so later calls for the same position
	 * return the same instance.
	 */
	class BillboardViewAdapter extends FragmentPagerAdapter {
		
	    public BillboardViewAdapter(FragmentManager fm) {
	    	super(fm);
	    }

	    /**
	     * Sized from billboardTitles when the adapter is created, so the titles must already be
	     * set; init assigns them before constructing the adapter.
	     */
	    public Fragment [] fragmentContainer = new Fragment[BillboardView.this.billboardTitles.length];
	    
        @Override
        public Fragment getItem(int position) {
        	// Fetches the submenu list again on every call instead of keeping a reference, and
        	// indexes it by pager position.
        	FuturesNewsApplication appInstance = FuturesNewsApplication.getApplicationInstance();
        	CategoryModel cm = appInstance.getCategoryModel();
        	MenuModel billboardMenu = cm.getPaiHang();
        	List<SubMenuModel> subMenuModels = billboardMenu.getSubmenus();
            
            Fragment returnFragment = null;
            
            if (fragmentContainer[position] == null) {
                // The submenu type picks the page: a web page for a URL, a news list for an ID, or
                // a ranking fragment for a TOP entry.
                if (subMenuModels.get(position).getType() == SubMenuType.SubMenuType_URL) {
                	WebBaseFragment wbf = new WebBaseFragment();
                	// The login argument is attached only when the value is non-null and
                	// non-empty; otherwise the fragment gets no arguments bundle.
                	if (subMenuModels.get(position).getRequestLogin() != null
                			&& subMenuModels.get(position).getRequestLogin().length() > 0) {
                		Bundle bundle = new Bundle();
                		bundle.putString("WEBBASEFRAGMENT_PLEASE_LOGIN_KEY", subMenuModels.get(position).getRequestLogin());
                		wbf.setArguments(bundle);
                	}
                	wbf.setUrlString(subMenuModels.get(position).getUrl());
                	fragmentContainer[position] = wbf;
                	returnFragment = fragmentContainer[position];
                } else if (subMenuModels.get(position).getType() == SubMenuType.SubMenuType_ID) {
                	if (fragmentContainer[position] == null) {
                		NewsBaseFragment f = new NewsBaseFragment();
                		f.setBaseCategory(subMenuModels.get(position).getTitle());
                		f.setCategoryID(subMenuModels.get(position).getId());
                		// The tab position goes to the fragment along with the category title and
                		// ID.
                		f.setTabPosition(position);
                		fragmentContainer[position] = f;
                	}
                	
                	returnFragment = fragmentContainer[position];
                } else if (subMenuModels.get(position).getType() == SubMenuType.SubMenuType_TOP) {
                	// The TOP name picks the ranking fragment; for example "jijin" gives a
                	// JiJinBillboardFragment.
                	String topName = subMenuModels.get(position).getTopName();
                	if (topName.equals("shizhan")) {
                		fragmentContainer[position] = new TradeBillboardFragment();
                	} else if (topName.equals("ziguan")) {
                		fragmentContainer[position] = new SiMuBillboardFragment();
                	} else if (topName.equals("lianghua")) {
                		fragmentContainer[position] = new CXBillboardFragment();
                	} else if (topName.equals("jijin")) {
                		fragmentContainer[position] = new JiJinBillboardFragment();
                	} else {
                		assert(false);
                	}
                	returnFragment = fragmentContainer[position];
                } else {
                	assert(false);
                }
            } else {
            	returnFragment = fragmentContainer[position];
            }
            
            return returnFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	// Read by the TabPageIndicator for its tab labels, in the same sorted order as the
        	// pages.
        	return billboardTitles[position];
        }
        
        @Override
        public int getCount() {
        	return billboardTitles.length;
        }
        
	}

	/**
	 * Tab titles in ascending sort-value order; index i here is pager position i and drop-down
	 * button i.
	 */
	private String[] billboardTitles;
	private ViewPager pager;
	private TabPageIndicator indicator;
	private LinearLayout innerView;
	
	private ImageView dropdownMenuView;
	private TextView tabNameText;
	private View overlayView;
	
	private ScrollView dropdownView;
	private LinearLayout dropdownViewInner;
	private DropDownAnim animationDown, animationUp;
	private RotateAnimation animationRotateDown, animationRotateUp;
	
	public BillboardView(Context context) {
		super(context);
		init(context);
	}
	
	public BillboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Builds the whole view hierarchy once, from the constructors; the toggle and grid methods
	 * below assume these fields are set.
	 */
	private void init(Context context) {
		FuturesNewsApplication appInstance = FuturesNewsApplication.getApplicationInstance();
		CategoryModel cm = appInstance.getCategoryModel();
		MenuModel billboardMemu;
		// On this early return no child is added and innerView stays null, so onLayout and
		// onMeasure skip it.
		if (cm == null || (billboardMemu = cm.getPaiHang()) == null) {
			Toast.makeText(context, "网络出现错误，请稍后再尝试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Inflated without attaching to this view, then added explicitly so it becomes the only
		// child that onLayout and onMeasure handle.
		innerView = (LinearLayout)(getLayoutInflater().inflate(R.layout.main_subview_billboard_layout, this, false));
		addView(innerView);
		
		List<SubMenuModel> subMenus = billboardMemu.getSubmenus();
		
	    // Sorts the submenu list in place. Collections.sort is stable, so submenus with equal sort
	    // values keep their relative order; sort values 3, 1, 2 come out as 1, 2, 3.
	    Collections.sort(subMenus, new Comparator<SubMenuModel>() {
            @Override
            public int compare(SubMenuModel obj1, SubMenuModel obj2) {
                // Ascending order by sort value
                return obj1.getSort()<obj2.getSort() ? -1 : obj1.getSort()==obj2.getSort() ? 0 : 1;
            }
        });
		
		String totalTitles[] = new String[subMenus.size()];
		for (int i = 0; i < subMenus.size(); ++i) {
			totalTitles[i] = subMenus.get(i).getTitle();
		}
		
		// Must be set before the adapter below, because the adapter sizes its fragment cache from
		// this array.
		this.billboardTitles = totalTitles;
		
		// The context must be a FragmentActivity, because its support fragment manager hosts the
		// pager's fragments.
		FragmentPagerAdapter adapter = new BillboardViewAdapter(((FragmentActivity)context).getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.billboard_pager);
		pager.setAdapter(adapter);
		
		dropdownView = (ScrollView)findViewById(R.id.category_select_dropdown_view);
		dropdownViewInner = (LinearLayout)findViewById(R.id.draw_scroll_inner);
		
		overlayView = findViewById(R.id.overlay_view);
		overlayView.setClickable(true);
		// The overlay is visible only while the grid is open, so a tap on it closes the grid.
		overlayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				displayDropdownMenu();
			}
			
		});
		
		tabNameText = (TextView)findViewById(R.id.tab_name_textview);
		dropdownMenuView = (ImageView)findViewById(R.id.menu_pulldown);
		// The arrow toggles the grid both ways, opening it when collapsed and closing it when
		// open.
		dropdownMenuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayDropdownMenu();
			}
			
		});
		
        indicator = (TabPageIndicator)findViewById(R.id.indicator);
        // The indicator follows the pager, and its current item is the selected index used by the
        // grid buttons.
        indicator.setViewPager(pager);
	}
	
	/**
	 * Defers building the grid buttons until the first time the drop-down is opened.
	 */
	private boolean isDropdownNeedInitialize = true;
	/**
	 * Opens the grid when its height is zero and closes it otherwise. On open it hides the pager
	 * and indicator and shows the overlay and the current tab title; on close it reverses those
	 * steps.
	 */
	private void displayDropdownMenu() {
		
		if (isDropdownNeedInitialize) {
			isDropdownNeedInitialize = false;
			initDropdownMenu();
		} else {
			// On the first open the buttons are built already coloured, so the recolour pass only
			// runs on later opens.
			if (dropdownView.getHeight() == 0) {
				// dropdownView is collapsed, so refresh the selected button before showing it.
				adjustDropdownMenu();
			}
		}
		
		if (dropdownView.getHeight() == 0) {
			// The open animation is created once, so the target height measured here is reused on
			// every later open.
			if (animationDown == null) {
				// Measure the expanded height, limited to half of the pager.
				int specWith = MeasureSpec.makeMeasureSpec(pager.getWidth(), MeasureSpec.EXACTLY);
				// Height is capped at half the pager; for a pager 800 pixels tall the grid opens
				// to at most 400.
				int specHeight = MeasureSpec.makeMeasureSpec(pager.getHeight()/2, MeasureSpec.AT_MOST);
				dropdownView.measure(specWith, specHeight);
				animationDown = new DropDownAnim(dropdownView, dropdownView.getMeasuredHeight(), true);
				animationDown.setDuration(200);
			}
			
			pager.setVisibility(View.INVISIBLE);
			overlayView.setVisibility(View.VISIBLE);
			
			tabNameText.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.INVISIBLE);
			// The title label takes the indicator's place, showing the name of the page currently
			// selected.
			tabNameText.setText(billboardTitles[indicator.getCurrentItem()]);
			
			dropdownView.startAnimation(animationDown);
			
			if (animationRotateDown == null) {
				// Turns the arrow half a turn about its centre; fillAfter keeps it flipped after
				// the animation ends.
				animationRotateDown = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animationRotateDown.setInterpolator(new LinearInterpolator());
				animationRotateDown.setDuration(200);
				animationRotateDown.setFillAfter(true);
			}
			
			dropdownMenuView.startAnimation(animationRotateDown);
		} else {
			if (animationUp == null) {
				// Collapses the grid to zero height, which is the state the next toggle reads as
				// closed.
				animationUp = new DropDownAnim(dropdownView, 0, false);
				animationUp.setDuration(200);
			}
			
			pager.setVisibility(View.VISIBLE);
			overlayView.setVisibility(View.INVISIBLE);
			
			tabNameText.setVisibility(View.INVISIBLE);
			indicator.setVisibility(View.VISIBLE);
			tabNameText.setText(null);
			
			dropdownView.startAnimation(animationUp);
			
			if (animationRotateUp == null) {
				// Continues from 180 to 360 degrees so the arrow ends upright, matching the flip
				// done on open.
				animationRotateUp = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animationRotateUp.setInterpolator(new LinearInterpolator());
				animationRotateUp.setDuration(200);
				animationRotateUp.setFillAfter(true);
			}
			
			dropdownMenuView.startAnimation(animationRotateUp);
		}
		
	}
	
	/**
	 * Each grid button stores its tab index as its tag. A tap selects that page through the
	 * indicator and then closes the grid.
	 */
	private OnClickListener pulldownButtonListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			Integer index = (Integer)view.getTag();
			indicator.setCurrentItem(index);
			displayDropdownMenu();
		}
		
	};
	
	private void setPulldownButtonAction(Button btn, int index) {
		btn.setTag(index);
		btn.setOnClickListener(pulldownButtonListener);
	}
	
	/**
	 * Only the button for the current page is changed; all other buttons keep the look set in the
	 * row layout.
	 */
	private void adjustPulldownButtonDisplay(Button btn, int index) {
		int currentIndex = indicator.getCurrentItem();
		if (currentIndex == index) {
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
		}
	}
	
	/**
	 * Lays out titles four to a row and keeps the buttons in a list stored as the tag of
	 * dropdownViewInner. With 6 titles, (6 + 3) / 4 = 2 rows: the loop fills indexes 0 to 3, and
	 * the last row shows 4 and 5 with its third and fourth buttons hidden.
	 */
	private void initDropdownMenu() {
		LayoutInflater li = this.getLayoutInflater();
		
		List<Button> buttonList = new ArrayList<Button>();
		
		// Four buttons per row; the last row may be only partly filled.
		int menuItemRows = (billboardTitles.length + 3) / 4;
		int currentItem = 0;
		
		// Fills every row except the last, which is handled below because it may be only partly
		// used.
		for (int i = 0; i < menuItemRows - 1; ++i) {
			LinearLayout ll = (LinearLayout) li.inflate(R.layout.dropdown_menu_item, null);
			
			Button bt1 = (Button)ll.findViewById(R.id.dropdown_button_1);
			Button bt2 = (Button)ll.findViewById(R.id.dropdown_button_2);
			Button bt3 = (Button)ll.findViewById(R.id.dropdown_button_3);
			Button bt4 = (Button)ll.findViewById(R.id.dropdown_button_4);
			
			bt1.setText(billboardTitles[currentItem]);
			setPulldownButtonAction(bt1, currentItem);
			adjustPulldownButtonDisplay(bt1, currentItem);
			buttonList.add(bt1);
			
			++currentItem;
			bt2.setText(billboardTitles[currentItem]);
			setPulldownButtonAction(bt2, currentItem);
			adjustPulldownButtonDisplay(bt2, currentItem);
			buttonList.add(bt2);
			
			++currentItem;
			bt3.setText(billboardTitles[currentItem]);
			setPulldownButtonAction(bt3, currentItem);
			adjustPulldownButtonDisplay(bt3, currentItem);
			buttonList.add(bt3);
			
			++currentItem;
			bt4.setText(billboardTitles[currentItem]);
			setPulldownButtonAction(bt4, currentItem);
			adjustPulldownButtonDisplay(bt4, currentItem);
			buttonList.add(bt4);
			
			++currentItem;
			
			dropdownViewInner.addView(ll);
		}
		
		// The last row always gets at least its first button, because the rounded-up row count
		// leaves one to four titles for it.
		LinearLayout ll = (LinearLayout) li.inflate(R.layout.dropdown_menu_item, null);
		
		Button bt1 = (Button)ll.findViewById(R.id.dropdown_button_1);
		Button bt2 = (Button)ll.findViewById(R.id.dropdown_button_2);
		Button bt3 = (Button)ll.findViewById(R.id.dropdown_button_3);
		Button bt4 = (Button)ll.findViewById(R.id.dropdown_button_4);
		
		bt1.setText(billboardTitles[currentItem]);
		setPulldownButtonAction(bt1, currentItem);
		adjustPulldownButtonDisplay(bt1, currentItem);
		buttonList.add(bt1);
		
		++currentItem;
		if (currentItem < billboardTitles.length) {
			bt2.setText(billboardTitles[currentItem]);
			setPulldownButtonAction(bt2, currentItem);
			adjustPulldownButtonDisplay(bt2, currentItem);
			buttonList.add(bt2);
			++currentItem;
		} else {
			// Unused slots are made invisible rather than gone, so the visible buttons keep the
			// same widths as in full rows.
			bt2.setVisibility(View.INVISIBLE);
		}
		
		if (currentItem < billboardTitles.length) {
			bt3.setText(billboardTitles[currentItem]);
			setPulldownButtonAction(bt3, currentItem);
			adjustPulldownButtonDisplay(bt3, currentItem);
			buttonList.add(bt3);
			++currentItem;
		} else {
			bt3.setVisibility(View.INVISIBLE);
		}
		
		if (currentItem < billboardTitles.length) {
			bt4.setText(billboardTitles[currentItem]);
			setPulldownButtonAction(bt4, currentItem);
			adjustPulldownButtonDisplay(bt4, currentItem);
			buttonList.add(bt4);
			++currentItem;
		} else {
			bt4.setVisibility(View.INVISIBLE);
		}
		
		dropdownViewInner.addView(ll);
		
		// Only buttons given a title join this list, so adjustDropdownMenu never reads a tag from
		// a hidden slot.
		dropdownViewInner.setTag(buttonList);
	}
	
	@SuppressWarnings("unchecked")
	private void adjustDropdownMenu() {
		int currentIndex = indicator.getCurrentItem();
		List<Button> lstButton = (List<Button>) dropdownViewInner.getTag();
		
		Iterator< Button > iter = lstButton.iterator();
		Button btn;
		Integer buttonIndex;
		while (iter.hasNext()) {
			btn = iter.next();
			buttonIndex = (Integer) btn.getTag();
			// The Integer tag is unboxed here, so this compares values, not object identity.
			if (buttonIndex == currentIndex) {
				btn.setBackgroundColor(getResources().getColor(R.color.transparent));
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
			} else {
				btn.setBackgroundResource(R.drawable.btn_dropdown_category_select_bg);
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_unselected));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Stays null when init returned early, and then nothing is laid out.
		if (innerView != null) {
			// Places the child in this view's own coordinates; for left 10 and right 330 the child
			// spans 0 to 320.
			innerView.layout(left-left, top-top, right-left, bottom-top);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super records this view's size first, then the same specs are passed unchanged to the
		// single child.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (innerView != null) {
			innerView.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
