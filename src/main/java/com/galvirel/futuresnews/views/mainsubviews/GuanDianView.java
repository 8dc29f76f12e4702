/*
 * Shows a tabbed page of sub-category fragments in a ViewPager, with a tab strip, a pull-down grid
 * of category buttons that can replace the tab strip, and a vertically scrolling advertisement
 * bar. The constructors call init, which sorts the submenus, copies their titles into
 * guandianTitles, inflates the layout, wires the adapter and indicator, and loads advertisements
 * from a shared cache or over HTTP. displayDropdownMenu toggles the pull-down. It builds the
 * button grid on first use and later only recolours the selected button. The pager adapter and the
 * grid both index guandianTitles, so their positions match the sorted submenu order.
 */
package com.galvirel.futuresnews.views.mainsubviews;

import android.content.Context;
import android.content.Intent;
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
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.CommonNewsContentActivity;
import com.galvirel.futuresnews.CommonURLActivity;
import com.galvirel.futuresnews.FuturesNewsApplication;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.datamanager.VerticalScrollAdvertisementManager;
import com.galvirel.futuresnews.fragments.NewsBaseFragment;
import com.galvirel.futuresnews.fragments.TopInterviewFragment;
import com.galvirel.futuresnews.fragments.WebBaseFragment;
import com.galvirel.futuresnews.models.CategoryModel;
import com.galvirel.futuresnews.models.CategoryModel.MenuModel;
import com.galvirel.futuresnews.models.CategoryModel.SubMenuModel;
import com.galvirel.futuresnews.models.CategoryModel.SubMenuType;
import com.galvirel.futuresnews.models.GetAppAdvertisementResultModel;
import com.galvirel.futuresnews.models.GetAppAdvertisementResultModel.AppAdvertisementDataModel;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.galvirel.futuresnews.utils.URLUtil;
import com.galvirel.futuresnews.views.MainActivitySubviewBase;
import com.galvirel.futuresnews.views.VerticalScrollTextView;
import com.galvirel.futuresnews.views.VerticalScrollTextView.Sentence;
import com.galvirel.futuresnews.views.VerticalScrollTextView.VerticalScrollTextViewListener;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuanDianView extends MainActivitySubviewBase {
	/**
	 * Stays null when no category model is available, and then init stops before any view is
	 * created.
	 */
	private MenuModel guandianModel = null;
	/**
	 * Titles in ascending sort order. Index i is both the pager position and the tag of the i-th
	 * pull-down button.
	 */
	private String[] guandianTitles = new String[0];
	
	private LinearLayout innerView = null;
	private LinearLayout dropdownViewInner = null;
	private ScrollView dropdownView = null;
	private View overlayView = null;
	private TextView tabNameText = null;
	private VerticalScrollTextView advertisementScrollView = null;
		
	private ViewPager pager = null;
    private TabPageIndicator indicator = null;
    private RotateAnimation animationRotateDown = null;
    private RotateAnimation animationRotateUp = null;
    
    private DropDownAnim animationDown = null;
    private DropDownAnim animationUp = null;
	
	private ImageView dropdownMenuView = null;
	/**
	 * Set false by the first displayDropdownMenu call. From then on the button grid already exists
	 * in dropdownViewInner and is only restyled.
	 */
	private boolean isDropdownNeedInitialize = true;
	
	public GuanDianView(Context context) {
		super(context);
		
		init(context);
	}
	
	public GuanDianView(Context context,
            AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	private void init(Context context) {
		FuturesNewsApplication appInstance = FuturesNewsApplication.getApplicationInstance();
		CategoryModel cm = appInstance.getCategoryModel();
		// If the category model or its submenu group is missing, a toast is shown and the view is
		// left empty. innerView stays null, so onMeasure and onLayout skip it.
		if (cm == null || (guandianModel = cm.getGuanDian()) == null) {
			Toast.makeText(context, "网络出现错误，请稍后再尝试", Toast.LENGTH_SHORT).show();
			return;
		}
		
		List<SubMenuModel> subMenus = guandianModel.getSubmenus();
    	// The sort orders the submenu list in place by getSort, ascending, with equal values
    	// comparing as 0. Titles, pager positions and button tags all follow this order.
    	Collections.sort(subMenus, new Comparator<SubMenuModel>() {
			@Override
			public int compare(SubMenuModel arg0, SubMenuModel arg1) {
				return arg0.getSort() < arg1.getSort() ? -1 : arg0.getSort() == arg1.getSort() ? 0 : 1;
			}
		});
		guandianTitles = new String[subMenus.size()];
    	for (int i = 0; i < subMenus.size(); ++ i) {
    		guandianTitles[i] = subMenus.get(i).getTitle(); 
    	}
		
		// The layout is inflated with attachToRoot false and then added explicitly. onMeasure and
		// onLayout size it to fill this view.
		innerView = (LinearLayout) getLayoutInflater().inflate(R.layout.main_subview_guandian_layout, this, false);
		addView(innerView);
		
		// 相关UI初始化
		FragmentPagerAdapter adapter = new GuanDianViewAdapter(((FragmentActivity)context).getSupportFragmentManager());
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		dropdownView = (ScrollView)findViewById(R.id.category_select_dropdown_view);
		dropdownViewInner = (LinearLayout)findViewById(R.id.draw_scroll_inner);
		
		overlayView = findViewById(R.id.overlay_view);
		overlayView.setClickable(true);
		// Tapping the overlay while the pull-down is open goes through the same toggle, so it
		// closes the menu.
		overlayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				displayDropdownMenu();
			}
		});
		
		tabNameText = (TextView)findViewById(R.id.tab_name_textview);
		
		// 资讯速滚条初始化
		advertisementScrollView = (VerticalScrollTextView)findViewById(R.id.verticalScrollAdvertisement);
		// The bar stays hidden until fillAdvertisementScrollViewAndStart has sentences to show. If
		// the request fails, it is never shown.
		advertisementScrollView.setVisibility(View.GONE);
		initAdvertisementScrollView();
		
		dropdownMenuView = (ImageView)findViewById(R.id.menu_pulldown);
		dropdownMenuView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				displayDropdownMenu();
			}
		});
		
    	indicator = (TabPageIndicator)findViewById(R.id.indicator);
    	// This must follow pager.setAdapter, because the indicator builds its tabs from the
    	// adapter's count and page titles.
    	indicator.setViewPager(pager);
	}
	
	private void initAdvertisementScrollView() {
		// The tag string is the cache key shared with setAdvertisementInfo below. Once one request
		// succeeds, later instances reuse the list without a network call.
		List<AppAdvertisementDataModel> advList = VerticalScrollAdvertisementManager.getInstance().getAdvertisementInfo(
				"GUANDIAN_ADVERTISEMENT_TAG");
		if (advList != null) {
			fillAdvertisementScrollViewAndStart(advList);
			return;
		}
		
		HttpCommunicationUtil.getAppAdvertisement("APP-新闻热点",
				4, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					GetAppAdvertisementResultModel advertisementData = HttpCommunicationUtil.
							parseGetAppAdvertisement(response);
					if (advertisementData.isResponseSucceeded()) {
						VerticalScrollAdvertisementManager.getInstance().setAdvertisementInfo(
								"GUANDIAN_ADVERTISEMENT_TAG", advertisementData.getAdvertisementList());
						fillAdvertisementScrollViewAndStart(advertisementData.getAdvertisementList());
					}
				}
			}
			
			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				super.onFailure(e, errorResponse);
			}
		});
	}
	
	private void fillAdvertisementScrollViewAndStart(List<AppAdvertisementDataModel> advList) {
		// The existing sentences are cleared first, so each call replaces the list instead of
		// appending to it.
		advertisementScrollView.getSentenceList().clear();
		for (AppAdvertisementDataModel aadm : advList) {
			VerticalScrollTextView.Sentence s = new VerticalScrollTextView.Sentence();
			s.titleText = aadm.getTitle();
			s.url = aadm.getUrl();
			advertisementScrollView.getSentenceList().add(s);
		}
		advertisementScrollView.setVisibility(View.VISIBLE);
		advertisementScrollView.setVerticalScrollTextViewListener(new VerticalScrollTextViewListener() {
			@Override
			public void onClick(Sentence currentDisplaying) {
				// If an article ID can be extracted from the sentence's URL, the native news
				// screen opens. Otherwise the raw URL opens in the generic URL screen.
				if (currentDisplaying != null) {
					String idRes = URLUtil.extraceArticleID(currentDisplaying.url);
					if (idRes != null) {
						Intent intent = new Intent(getContext(), CommonNewsContentActivity.class);
						intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", idRes);
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(getContext(), CommonURLActivity.class);
						intent.putExtra("COMMONURLACTIVITY_PARAMS_NEWSID", currentDisplaying.url);
						getContext().startActivity(intent);
					}
				}
			}
		});
		advertisementScrollView.startScrollUI();
	}
	
	/**
	 * A height of 0 means the pull-down is closed, so the same method opens or closes it. The
	 * first call builds the button grid. Each later opening recolours the buttons for the current
	 * tab first.
	 */
	private void displayDropdownMenu() {
		if (isDropdownNeedInitialize) {
			isDropdownNeedInitialize = false;
			initDropdownMenu();
		} else {
			if (dropdownView.getHeight() == 0) {
				adjustDropdownMenu();
			}
		}
		
		if (dropdownView.getHeight() == 0) {
			if (animationDown == null) {
	            // The pull-down is measured once, at exactly the pager width and at most half the
	            // pager height. The result is cached in animationDown. For example, a 1000 px tall
	            // pager caps it at 500 px, beyond which the ScrollView scrolls.
	            dropdownView.measure(MeasureSpec.makeMeasureSpec(pager.getWidth(), MeasureSpec.EXACTLY), 
	            		MeasureSpec.makeMeasureSpec(pager.getHeight() / 2, MeasureSpec.AT_MOST));
	            animationDown = new DropDownAnim(dropdownView, dropdownView.getMeasuredHeight(), true);
	            animationDown.setDuration(200);
	        }
			
			// While the menu is open, the pager and tab strip are hidden. tabNameText shows the
			// current tab's title in place of the strip.
			pager.setVisibility(View.INVISIBLE);
			
			overlayView.setVisibility(View.VISIBLE);
			tabNameText.setVisibility(View.VISIBLE);
			indicator.setVisibility(View.INVISIBLE);
			tabNameText.setText(guandianTitles[indicator.getCurrentItem()]);
			
			dropdownView.startAnimation(animationDown);
			
			if (animationRotateDown == null) {
				RotateAnimation ra = new RotateAnimation(0.0f, 180.0f, 
						RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	            ra.setInterpolator(new LinearInterpolator());
	            ra.setDuration(200);
	            // fillAfter keeps the arrow at 180 degrees after the animation ends. The up
	            // rotation then continues from 180 to 360, so the arrow returns to its original
	            // look.
	            ra.setFillAfter(true);
	            animationRotateDown = ra;
	        }
			dropdownMenuView.startAnimation(animationRotateDown);
		} else {
			if (animationUp == null) {
	            // Closing uses target 0. DropDownAnim sets height 0 on every frame for a closing
	            // animation, so the collapse is effectively immediate.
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
				RotateAnimation ra = new RotateAnimation(180.0f, 360.0f, 
						RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	            ra.setInterpolator(new LinearInterpolator());
	            ra.setDuration(200);
	            ra.setFillAfter(true);
	            animationRotateUp = ra;
	        }
			dropdownMenuView.startAnimation(animationRotateUp);
		}
	}
	
	/**
	 * The index is stored as the button's tag. The shared listener reads it back to select that
	 * pager tab.
	 */
	private void setPulldownButtonAction(Button btn, int index) {
		btn.setTag(index);
		btn.setOnClickListener(pulldownButtonListener);
	}
	
	private View.OnClickListener pulldownButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View pulldownButton) {
			Integer index = (Integer)pulldownButton.getTag();
			indicator.setCurrentItem(index);
			displayDropdownMenu();
		}
	};
	
	/**
	 * Only the selected button is restyled here. Every other button keeps the look from the
	 * inflated layout, which the first build relies on.
	 */
	private void adjustPulldownButtonDisplay(Button btn, int index) {
		int currentIndex = indicator.getCurrentItem();
		if (currentIndex == index) {
			btn.setBackgroundColor(getResources().getColor(R.color.transparent));
			btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
		}
	}
	
	private void initDropdownMenu() {
		LayoutInflater li = getLayoutInflater();
		List<Button> buttonList = new ArrayList<Button>();
		
		// Rows are ceil(titles / 4). For example, 6 titles give (6+3)/4 = 2 rows. The loop fills
		// row one with indices 0 to 3. The last row gets 4 and 5 and hides its third and fourth
		// buttons. The last row always places guandianTitles[currentItem], so this expects at
		// least one title.
		int menuItemRows = (guandianTitles.length + 3) / 4;
		int currentItem = 0;
		// Every row except the last is full, so its four buttons are filled without bounds checks.
		for (int i = 0; i < menuItemRows - 1; ++ i) {
			LinearLayout ll = (LinearLayout) li.inflate(R.layout.dropdown_menu_item, null);
			
			Button bt1, bt2, bt3, bt4;
			bt1 = (Button) ll.findViewById(R.id.dropdown_button_1);
			bt2 = (Button) ll.findViewById(R.id.dropdown_button_2);
			bt3 = (Button) ll.findViewById(R.id.dropdown_button_3);
			bt4 = (Button) ll.findViewById(R.id.dropdown_button_4);
			
			bt1.setText(guandianTitles[currentItem]);
			setPulldownButtonAction(bt1, currentItem);
			adjustPulldownButtonDisplay(bt1, currentItem);
			buttonList.add(bt1);
			++ currentItem;
			
			bt2.setText(guandianTitles[currentItem]);
			setPulldownButtonAction(bt2, currentItem);
			adjustPulldownButtonDisplay(bt2, currentItem);
			buttonList.add(bt2);
			++ currentItem;
			
			bt3.setText(guandianTitles[currentItem]);
			setPulldownButtonAction(bt3, currentItem);
			adjustPulldownButtonDisplay(bt3, currentItem);
			buttonList.add(bt3);
			++ currentItem;
			
			bt4.setText(guandianTitles[currentItem]);
			setPulldownButtonAction(bt4, currentItem);
			adjustPulldownButtonDisplay(bt4, currentItem);
			buttonList.add(bt4);
			++ currentItem;
			
			dropdownViewInner.addView(ll);
		}
		
		// The last row is handled separately because it may hold 1 to 4 titles. Unused slots are
		// made INVISIBLE rather than GONE, so the filled buttons keep their column widths.
		LinearLayout lll = (LinearLayout) li.inflate(R.layout.dropdown_menu_item, null);
		Button bt1, bt2, bt3, bt4;
		bt1 = (Button) lll.findViewById(R.id.dropdown_button_1);
		bt2 = (Button) lll.findViewById(R.id.dropdown_button_2);
		bt3 = (Button) lll.findViewById(R.id.dropdown_button_3);
		bt4 = (Button) lll.findViewById(R.id.dropdown_button_4);
		
		bt1.setText(guandianTitles[currentItem]);
		setPulldownButtonAction(bt1, currentItem);
		adjustPulldownButtonDisplay(bt1, currentItem);
		buttonList.add(bt1);
		++ currentItem;
		
		if (currentItem < guandianTitles.length) {
			bt2.setText(guandianTitles[currentItem]);
			setPulldownButtonAction(bt2, currentItem);
			adjustPulldownButtonDisplay(bt2, currentItem);
			buttonList.add(bt2);
			++ currentItem;
		} else {
			bt2.setVisibility(View.INVISIBLE);
		}
		
		if (currentItem < guandianTitles.length) {
			bt3.setText(guandianTitles[currentItem]);
			setPulldownButtonAction(bt3, currentItem);
			adjustPulldownButtonDisplay(bt3, currentItem);
			buttonList.add(bt3);
			++ currentItem;
		} else {
			bt3.setVisibility(View.INVISIBLE);
		}
		
		if (currentItem < guandianTitles.length) {
			bt4.setText(guandianTitles[currentItem]);
			setPulldownButtonAction(bt4, currentItem);
			adjustPulldownButtonDisplay(bt4, currentItem);
			buttonList.add(bt4);
			++ currentItem;
		} else {
			bt4.setVisibility(View.INVISIBLE);
		}
		
		dropdownViewInner.addView(lll);
		// The list of created buttons is kept in the container's tag. adjustDropdownMenu reads it
		// back on later openings instead of searching the view tree.
		dropdownViewInner.setTag(buttonList);
	}
	
	/**
	 * Unlike adjustPulldownButtonDisplay, this resets every button. That is needed because the
	 * selection may have moved since the grid was built.
	 */
	private void adjustDropdownMenu() {
		int currentIndex = indicator.getCurrentItem();
		@SuppressWarnings("unchecked")
		List<Button> lstButton = (List<Button>)dropdownViewInner.getTag();
		
		for (Button btn : lstButton) {
			Integer buttonIndex = (Integer)btn.getTag();
			
			// The Integer tag is unboxed for comparison with the int index.
			if (buttonIndex == currentIndex) {
				btn.setBackgroundColor(getResources().getColor(R.color.transparent));
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_selected));
			} else {
				btn.setBackgroundResource(R.drawable.btn_dropdown_category_select_bg);
				btn.setTextColor(getResources().getColor(R.color.pulldown_menu_textcolor_unselected));
			}
		}
	}
   
	/**
	 * Supplies one fragment per title. Each created fragment is kept in fragmentContainer at its
	 * position. FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment
	 * for that position.
	 */
	class GuanDianViewAdapter extends FragmentPagerAdapter {
		/**
		 * The size comes from guandianTitles when the adapter is constructed in init, after the
		 * titles have been filled.
		 */
		public Fragment[] fragmentContainer = new Fragment[guandianTitles.length];
		
		public GuanDianViewAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
	      public CharSequence getPageTitle(int position) {
	          return guandianTitles[position];
	      }
	
	      @Override
	      public int getCount() {
	          return guandianTitles.length;
	      }
	
		@Override
		public Fragment getItem(int position) {
			// The submenus are read again from the application's category model by position. This
			// assumes they are in the same order as guandianTitles.
			MenuModel mm = FuturesNewsApplication.getApplicationInstance().getCategoryModel().getGuanDian();
			// Position 1 is always a news list with a cycling advertisement banner, whatever its
			// title or type.
			if (position == 1) {
				if (fragmentContainer[1] == null) {
					NewsBaseFragment f = new NewsBaseFragment();
					f.setBaseCategory(mm.getTitle());
					f.setCategoryID(mm.getSubmenus().get(position).getId());
					f.setTabPosition(position);
					f.setHasCyclePageView(true);
					f.setCycleAdvertisementTag("APP-广告轮播");
					fragmentContainer[1] = f;
				}
				return fragmentContainer[1];
			} else {
				// A submenu with this exact title gets an interview fragment instead of a plain
				// news list.
				if (mm.getSubmenus().get(position).getTitle().equals("访谈/专题")) {
					if (fragmentContainer[position] == null) {
						TopInterviewFragment f = new TopInterviewFragment();
						f.setBaseCategory(mm.getTitle());
						f.setCategoryID(mm.getSubmenus().get(position).getId());
						f.setTabPosition(position);
						fragmentContainer[position] = f;
					}
					return fragmentContainer[position];
				} else {
					if (mm.getSubmenus().get(position).getType() == SubMenuType.SubMenuType_URL) {
						// URL-type submenus get a web fragment. A new instance is created on every
						// call, even if one is already stored.
						WebBaseFragment wbf = new WebBaseFragment();
						wbf.setUrlString(mm.getSubmenus().get(position).getUrl());
						fragmentContainer[position] = wbf;
						return fragmentContainer[position];
					} else {
						if (fragmentContainer[position] == null) {
							NewsBaseFragment f = new NewsBaseFragment();
							f.setBaseCategory(mm.getTitle());
							f.setCategoryID(mm.getSubmenus().get(position).getId());
							f.setTabPosition(position);
							fragmentContainer[position] = f;
						}
						return fragmentContainer[position];
					} 
				}
			}
		}
	};

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (innerView != null) {
            // innerView fills this view's full bounds, converted to local coordinates. For
            // example, l=0 and r=720 give a width of 720.
            innerView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure records this view's own size. The same specs are then passed to
        // innerView so it matches that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (innerView != null) {
            innerView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }
	
	/**
	 * Animates a view's layout height. Opening grows it from 0 to targetHeight in proportion to
	 * time. Closing sets it straight to 0.
	 */
	public static class DropDownAnim extends Animation {
        private int targetHeight;
        private View view;
        private boolean down;

        public DropDownAnim(View targetview, int vieweight, boolean isdown) {
            view = targetview;
            targetHeight = vieweight;
            down = isdown;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;
            if (down) {
                // Height scales linearly with interpolated time. For example, a target of 400 at
                // time 0.25 gives 100 px, and at time 1.0 the full 400.
                newHeight = (int) (targetHeight * interpolatedTime);
            } else {
                newHeight = 0;
            }
            // Writing the height into the layout params and requesting layout makes the parent
            // resize the view on each frame, not just redraw it.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
	
}
