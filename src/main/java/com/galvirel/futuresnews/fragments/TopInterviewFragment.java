/*
 * Shows interview content for one category and tab in two switchable views: a paged article list
 * with pull-down refresh and pull-up paging, and an expandable list of interview classifications,
 * with an ad carousel above them. onCreateView inflates the view tree once and keeps it, so later
 * calls return the same tree. onStart either starts the requests, shows the reload view, or
 * restores state cached in NewsViewDataManager under the pair baseCategory and tabPosition.
 * communicate fetches the classifications and then chains communicateList for page 1, while
 * communicateCycleAdvertisementData fetches the ads separately. Both adapters and the network
 * callbacks share articleList, currentPage, isAtEnd and the carousel lists.
 */
package com.galvirel.futuresnews.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvirel.futuresnews.CommonNewsContentActivity;
import com.galvirel.futuresnews.CommonURLActivity;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.datamanager.NewsViewDataManager;
import com.galvirel.futuresnews.layout.XCFlowLayout;
import com.galvirel.futuresnews.models.ArticleListModel;
import com.galvirel.futuresnews.models.GetAppAdvertisementResultModel;
import com.galvirel.futuresnews.models.TopInterviewModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.DisplayUtil;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.galvirel.futuresnews.utils.URLUtil;
import com.vane.widget.cycleviewpager.CycleViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class TopInterviewFragment extends Fragment
{
	/**
	 * Kept after the view is destroyed: onDestroyView detaches it from its parent so that
	 * onCreateView can hand the same tree to a new container.
	 */
	private View totalView;
	private String categoryID;
	private String hashCode;
	/**
	 * Pixel width of the default display, read again on every onCreateView; it sizes the carousel
	 * and the description width in the article rows.
	 */
	private int screenWidth;
	
	private RelativeLayout waitingProgressLayout;
	private RelativeLayout reloadLayout;
	private ExpandableListView classifiedInterviewList;
	private PullToRefreshListView interviewList;
	private LayoutInflater layoutInflater;
	private TextView newestInterviewText;
	private TextView classifiedInterviewText;
	private TextView advertiseHint;
	
	private String baseCategory;
	/**
	 * Together with baseCategory this forms the key for every NewsViewDataManager lookup, so two
	 * fragments with the same pair share cached state.
	 */
	private int tabPosition = -1;
	private TopInterviewModel classifiedInterviewData;
	
	private List<ArticleListModel.ArticleListInfo> articleList = new ArrayList<ArticleListModel.ArticleListInfo>(); 
	/**
	 * One-based number of the next page to request. A pull-down sets it to 1, each successful page
	 * adds one, and any failure sets it to 0.
	 */
	private int currentPage = 0;
	/**
	 * Set to true when a page comes back short or the reported total is reached; a pull-up then
	 * finishes at once without a request.
	 */
	private boolean isAtEnd = false;
	/**
	 * True only when onCreateView has just inflated a new tree; onStart reads it to decide whether
	 * adapters and tab state must be bound again, then clears it.
	 */
	private boolean isViewRebuilt = true;
	private NewsListViewAdapter listAdapter;
	
	/**
	 * May be replaced by the server's list or the cached list, or set to null in onStart; getCount
	 * and onPageSelected both allow for null.
	 */
	private List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> cyclePageDataList = new ArrayList<GetAppAdvertisementResultModel.AppAdvertisementDataModel>();
	private CycleViewPager cycleViewPager;
	private List<Bitmap> cyclePageBitmaps = new ArrayList<Bitmap>();
	/**
	 * Pages come from cyclePageDataList, and cyclePageBitmaps holds one bitmap slot per ad at the
	 * same index. A slot stays null until its image loads. If cyclePageBitmaps is empty, every page
	 * shows the logo placeholder.
	 */
	private PagerAdapter cycleViewPagerAdapter =new PagerAdapter(){

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// instantiateItem returns the page view itself as the key object, so an identity
			// comparison is enough.
			return (arg0 == arg1);
		}

		@Override
		public int getCount()
		{
			return cyclePageDataList == null ? 0 : cyclePageDataList.size();
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
			// With no bitmap slots, which is the state before any ad list is set, each page is a
			// bare logo image whatever the position.
			if( cyclePageBitmaps.size() == 0 ){
				ImageView ivTemp = new ImageView(getActivity());
			    ivTemp.setImageResource(R.drawable.logo_7hcn); 
			    container.addView(ivTemp);
			    return ivTemp;
			}
			else{
				// A slot that is still empty builds the page and starts a load; the loaded bitmap
				// is stored in the slot so that a later instantiation of this position takes the
				// cached branch below.
				if( cyclePageBitmaps.get(position) == null ){
					RelativeLayout rl = new RelativeLayout(getActivity());
					final ImageView ivTemp = new ImageView(getActivity());
					ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					rl.addView(ivTemp, lp1);
					// The value "1" adds an ad badge of 29 by 16 dp in the top-left corner of the
					// page.
					if( cyclePageDataList.get(position).getAdvertisement().equals("1") ){
						ImageView icon = new ImageView(getActivity());
						icon.setImageResource(R.drawable.advertisement_icon);
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
								DisplayUtil.dip2px(getActivity(), 29), DisplayUtil.dip2px(getActivity(), 16));
						lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rl.addView(icon, lp2);
					}
					// The load is asynchronous. The listener fills the image view that was
					// captured here, which may already have been removed if the page was destroyed
					// in the meantime.
					ImageLoader.getInstance().loadImage(cyclePageDataList.get(position).getPic(), new ImageLoadingListener(){

						@Override
						public void onLoadingCancelled(String imageUri,
								View view)
						{
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							// Caching the bitmap by position means that a page recreated after
							// paging away shows at once, with no second load.
							cyclePageBitmaps.set(position, loadedImage);
							ivTemp.setImageBitmap(loadedImage);
							// Both notifications go to the article list adapter, so they make the
							// article list rebind its rows; the carousel page itself was already
							// updated by the line above.
							listAdapter.notifyDataSetInvalidated();
						    listAdapter.notifyDataSetChanged();
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
						}

						@Override
						public void onLoadingStarted(String imageUri,
								View view)
						{
						}
						
					});
					container.addView(rl);
				    return rl;
				}
				else{
					// Same layout as the loading branch, but built from the cached bitmap, so no
					// load is needed.
					RelativeLayout rl = new RelativeLayout(getActivity());
					ImageView ivTemp = new ImageView(getActivity());
					ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
				    ivTemp.setImageBitmap(cyclePageBitmaps.get(position)); 
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					rl.addView(ivTemp, lp1);
					if( cyclePageDataList.get(position).getAdvertisement().equals("1") ){
						ImageView icon = new ImageView(getActivity());
						icon.setImageResource(R.drawable.advertisement_icon);
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
								DisplayUtil.dip2px(getActivity(), 29), DisplayUtil.dip2px(getActivity(), 16));
						lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						rl.addView(icon, lp2);
					}
					container.addView(rl); 
				    return rl; 
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view that instantiateItem added, which is also the object it returned.
			container.removeView((View)object);
		}
		
	};
	
	public String getBaseCategory()
	{
		return baseCategory;
	}

	public void setBaseCategory(String baseCategory)
	{
		this.baseCategory = baseCategory;
	}
	
	public int getTabPosition()
	{
		return tabPosition;
	}

	public void setTabPosition(int tabPosition)
	{
		this.tabPosition = tabPosition;
	}

	/**
	 * The category sent with every article page request in communicateList.
	 */
	public void setCategoryID(String categoryID)
	{
		this.categoryID = categoryID;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d("TopInterviewFragment", "onCreateView");
		
		layoutInflater = inflater;
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The width is in pixels, so every size derived from it below is in pixels as well.
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		View view;
		// Reuse view to get better performance
		if( totalView != null ){
			// A kept tree already has its adapters and listeners, so onStart must not rebind them.
			isViewRebuilt = false;
			view = totalView;
		}else{
			isViewRebuilt = true;
			view = inflater.inflate(R.layout.fragment_top_interview, container, false);
			totalView = view;
			
			classifiedInterviewList = (ExpandableListView)view.findViewById(R.id.classified_interview_list);
			// Removes the default arrow; sub-group headers draw their own expanded or collapsed
			// icon in getGroupView.
			classifiedInterviewList.setGroupIndicator(null);
			
			interviewList = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
			// Pulling down reloads from page 1 and pulling up requests the next page; both are
			// handled by the listener below.
			interviewList.setMode(PullToRefreshBase.Mode.BOTH);
			// The adapter reads the fragment's articleList field on every call, so reassigning
			// that field in onStart is picked up after a notify.
			listAdapter = new NewsListViewAdapter(getActivity());
			interviewList.setAdapter(listAdapter);
			
			advertiseHint = (TextView)view.findViewById(R.id.advertise_hint);
			cycleViewPager = (CycleViewPager)view.findViewById(R.id.advertise_view_pager);
			ViewGroup.LayoutParams lp = cycleViewPager.getLayoutParams();
			// The carousel is one third as tall as the screen is wide; for example, a 1080 px
			// screen gives 360 px.
			lp.height = screenWidth/3;
			cycleViewPager.setLayoutParams(lp);
			initializeCycleViewPager(cycleViewPager);
			// Both stay hidden until recreateViewPageAdapter receives a non-empty ad list.
			advertiseHint.setVisibility(View.INVISIBLE);
			cycleViewPager.setVisibility(View.INVISIBLE);
			
			// The (false, true) proxy covers only the end loading layout, so these labels change
			// the pull-up footer and leave the pull-down header as it is.
			interviewList.getLoadingLayoutProxy(
					false, true).setPullLabel(getString(R.string.pull_up_to_load_more));
			interviewList.getLoadingLayoutProxy(
					false, true).setRefreshingLabel(getString(R.string.pull_up_loading_more));
			interviewList.getLoadingLayoutProxy(
					false, true).setReleaseLabel(getString(R.string.pull_up_release_to_load_more));
			interviewList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ListView> refreshView)
				{
					// Page 1 makes communicateList clear articleList when the response arrives, so
					// the old rows stay visible while the refresh runs.
					currentPage = 1;
					isAtEnd = false;
					String label = DateUtils.formatDateTime(
							getActivity().getApplicationContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					// Only the pull-down flag is set, so the response finishes the pull-down
					// indicator without switching the visible view.
					communicateList(false, true, false);
				}

				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ListView> refreshView)
				{
					// Once the last page has been loaded, no request is made and the pull is
					// completed at once.
					if( !isAtEnd ){
						communicateList(false, false, true);
					}else	interviewList.onRefreshComplete();
				}
				
			});
			interviewList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Positions here count one leading row ahead of the articles, so position 1 is
					// articleList index 0.
					int realPos = position - 1;
					ArticleListModel.ArticleListInfo ali = articleList.get(realPos);
					
					Intent intent = new Intent(getActivity(), CommonNewsContentActivity.class);
					intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", ali.getId());
					startActivity(intent);
				}
				
			});
			
	        waitingProgressLayout = (RelativeLayout)view.findViewById(R.id.ready_wait_layout);
	        reloadLayout = (RelativeLayout)view.findViewById(R.id.please_reload_layout);
	        newestInterviewText = (TextView)view.findViewById(R.id.newsest_interview);
	        classifiedInterviewText = (TextView)view.findViewById(R.id.classified_interview);
	        newestInterviewText.setClickable(true);
	        classifiedInterviewText.setClickable(true);
	        newestInterviewText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// Red (208, 52, 53) marks the selected tab text and black the other. The value
					// stored below, 0 for this list, is read back by onStart when a new tree is
					// bound.
					interviewList.setVisibility(View.VISIBLE);
					classifiedInterviewList.setVisibility(View.INVISIBLE);
					newestInterviewText.setTextColor(Color.argb(255, 208, 52, 53));
					classifiedInterviewText.setTextColor(Color.argb(255, 0, 0, 0));
					
					// Remember the selected type
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_TOP_INTERVIEW_TYPE_SELECTED", 0);
				}
	        	
	        });
	        classifiedInterviewText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					interviewList.setVisibility(View.INVISIBLE);
					classifiedInterviewList.setVisibility(View.VISIBLE);
					classifiedInterviewText.setTextColor(Color.argb(255, 208, 52, 53));
					newestInterviewText.setTextColor(Color.argb(255, 0, 0, 0));
					
					// Remember the selected type
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_TOP_INTERVIEW_TYPE_SELECTED", 1);
				}
	        	
	        });
	        // Set so that the first communicateList after inflation asks for page 1, and its
	        // response clears the list.
	        currentPage = 1;
		}
		return view;
	}

	/**
	 * Three cases. The first start for this category and tab marks itself done and requests
	 * everything, as does a freshly inflated view's start before any list is stored. A start
	 * after a failed request shows the reload view. Any other start restores the cached lists
	 * and, only for a freshly inflated view, rebinds the adapters and the selected tab.
	 */
	@Override
	public void onStart()
	{
		// All cached values are looked up by the pair baseCategory and tabPosition; an absent key
		// reads as null.
		Object firstTimeDone = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_FIRST_TIME_DONE");
		boolean needRefresh = false;
		boolean isCommunicateFailed = false;
		if( firstTimeDone == null || (((Boolean)firstTimeDone).booleanValue() == false) ){
			needRefresh = true;
			// Set before any response arrives, so later starts request again only for a view built
			// anew before any list is stored. After a failure they rely on KEY_COMMUNICATION_FAILED
			// to show the reload view.
			NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_TIME_DONE", true);
		}else{
			Object commFailed = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED");
			// Set to true by any failed or unsuccessful response, and set back to false only by a
			// successful article page.
			if( commFailed != null && (((Boolean)commFailed).booleanValue() == true) ){
				isCommunicateFailed = true;
			}else if( isViewRebuilt && NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST") == null ){
				// Nothing is stored before the first list arrives. A view built anew has no
				// requests of its own pending, so it asks again.
				needRefresh = true;
			}
		}
		
		if( needRefresh ){
			// Cleared here because the responses bind the adapters themselves; the rebind branch
			// below is not needed for this start.
			isViewRebuilt = false;
			showWaitingView();
			communicate();
			// The ad request does not depend on the classification chain and runs alongside it.
			communicateCycleAdvertisementData();
		}else if( isCommunicateFailed ){
			showNeedReloadView();
		}else{
			// 1. Restore the saved data
			classifiedInterviewData = (TopInterviewModel) NewsViewDataManager.getInstance()
				.getViewData(baseCategory, tabPosition, "KEY_TOP_INTERVIEW_CLASSIFICATION_LIST");
			
			// A kept view whose first requests are still pending keeps its own list, which they fill.
			if( NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST") != null )
				articleList = (List<ArticleListModel.ArticleListInfo>) NewsViewDataManager.getInstance()
						.getViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST");
			
			List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> listTemp = (List<GetAppAdvertisementResultModel.AppAdvertisementDataModel>) NewsViewDataManager.getInstance()
					.getViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_DATA_LIST");
			// A missing cached list leaves cyclePageDataList null, which makes
			// recreateViewPageAdapter hide the carousel and getCount return 0.
			if( listTemp != null )
				cyclePageDataList = listTemp;
			else
				cyclePageDataList = null;
			// Restarting the adapter empties the bitmap slots, so the ad images load again on each
			// restore.
			recreateViewPageAdapter(cyclePageDataList);
			
			if( isViewRebuilt ){
				// 2. Set data to adapters
				isViewRebuilt = false;
				// articleList may have just been replaced by the cached list, and the adapter
				// reads the field, so a notify is enough to show it.
				listAdapter.notifyDataSetChanged();
				classifiedInterviewList.setAdapter(new ClassifiedInterviewAdapter(classifiedInterviewData, layoutInflater, getActivity()));
				
				// 3. Set views to suitable states
				Object objIndex = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_TOP_INTERVIEW_TYPE_SELECTED");
				// Defaults to the newest list when no tab choice has been stored.
				int index = 0;
				if( objIndex == null )			index = 0;
				else							index = ((Integer)objIndex).intValue();
				if( index == 0 ){
					newestInterviewText.setTextColor(Color.argb(255, 208, 52, 53));
					classifiedInterviewText.setTextColor(Color.argb(255, 0, 0, 0));
					interviewList.setVisibility(View.VISIBLE);
					classifiedInterviewList.setVisibility(View.INVISIBLE);
				}else if( index == 1 ){
					newestInterviewText.setTextColor(Color.argb(255, 0, 0, 0));
					classifiedInterviewText.setTextColor(Color.argb(255, 208, 52, 53));
					interviewList.setVisibility(View.INVISIBLE);
					classifiedInterviewList.setVisibility(View.VISIBLE);
				}
			}
		}
		super.onStart();
	}

	@Override
	public void onStop()
	{
		// Stops the automatic paging while the fragment is not visible; recreateViewPageAdapter
		// starts it again.
		if( cycleViewPager != null )		cycleViewPager.stopTimer();
		super.onStop();
	}
	
	private void initializeCycleViewPager(CycleViewPager cvp){
		ViewGroup.LayoutParams lp = cvp.getLayoutParams();
		lp.height = View.MeasureSpec.makeMeasureSpec(screenWidth/3, View.MeasureSpec.getMode(lp.height));
        cvp.setLayoutParams(lp);
        // Set with the lists still empty, so the pager starts with zero pages until ad data
        // arrives.
        cvp.setAdapter(cycleViewPagerAdapter);
        cvp.setOnSingleTouchListener(new CycleViewPager.OnSingleTouchListener(){

			@Override
			public void onSingleTouch()
			{
				// The index stored by onPageSelected; before any page has been selected it is null
				// and a touch does nothing.
				Object currentCyclicSelected = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_CURRENT_SELECTED");
				if( currentCyclicSelected != null ){
					int currentCyclicSelectedInteger = ((Integer)currentCyclicSelected).intValue();
					GetAppAdvertisementResultModel.AppAdvertisementDataModel aadm = cyclePageDataList.get(currentCyclicSelectedInteger);
					// A URL from which an article ID can be extracted opens the in-app article
					// screen, and any other URL opens in CommonURLActivity.
					String idRes = URLUtil.extraceArticleID(aadm.getUrl());
					if( idRes != null ){
						Intent intent = new Intent(getActivity(), CommonNewsContentActivity.class);
						intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", idRes);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), CommonURLActivity.class);
						intent.putExtra("COMMONURLACTIVITY_PARAMS_NEWSID", aadm.getUrl());
						startActivity(intent);
					}
				}
			}
        	
        });
        
        cvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int currentPos)
			{
				TextView tv = advertiseHint;
				// The index is checked against the current list, which may be null or may have
				// been replaced; otherwise the title is blanked.
				if( cyclePageDataList != null && cyclePageDataList.size() > currentPos ){
					GetAppAdvertisementResultModel.AppAdvertisementDataModel aadm = cyclePageDataList.get(currentPos);
					tv.setText(aadm.getTitle());
					// Stored so that onSingleTouch can find the ad under the finger.
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_CURRENT_SELECTED", currentPos);
				}else	tv.setText("");
			}
        	
        });
	}
	
	private void communicate(){
		Log.i("communicate", "start");
		
		// When the fragment is detached no request is made, and the waiting view stays as it is.
		if( getActivity() != null ){
			HttpCommunicationUtil.getClassifiedInterview(new JsonHttpResponseHandler()
	        {
				@Override
				public void onSuccess(JSONObject response) {
					if( response != null ){
						TopInterviewModel topInterviewModel = HttpCommunicationUtil.parseClassifiedInterview(response);
						if( topInterviewModel.isResponseSucceeded() ){
							// Sort the groups
							Collections.sort(topInterviewModel.getAllClassifiedInterview(), new Comparator<TopInterviewModel.OneClassifiedInterviewInfo>(){

								@Override
								public int compare(TopInterviewModel.OneClassifiedInterviewInfo arg0,TopInterviewModel.OneClassifiedInterviewInfo arg1)
								{
									int sort0 = arg0.getSort();
									int sort1 = arg1.getSort();
									return sort0 < sort1 ? -1 : (sort0 > sort1 ? 1:0);
								}
								
							});
							// Sort the items in each group
							for( TopInterviewModel.OneClassifiedInterviewInfo ocii : topInterviewModel.getAllClassifiedInterview() ){
								Collections.sort(ocii.getSubClassified(), new Comparator<TopInterviewModel.OneSubClassifiedInterviewInfo>(){

									@Override
									public int compare(TopInterviewModel.OneSubClassifiedInterviewInfo arg0,TopInterviewModel.OneSubClassifiedInterviewInfo arg1)
									{
										int sort0 = arg0.getSort();
										int sort1 = arg1.getSort();
										return sort0 < sort1 ? -1 : (sort0 > sort1 ? 1:0);
									}
									
								});
							}
							classifiedInterviewData = topInterviewModel;
							// The adapter's flat group indexes follow this sorted order, so
							// sorting must finish before the adapter is built.
							classifiedInterviewList.setAdapter(new ClassifiedInterviewAdapter(topInterviewModel, layoutInflater, getActivity()));
							NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_TOP_INTERVIEW_CLASSIFICATION_LIST", classifiedInterviewData);
							
							// The article list is requested only after the classifications have
							// succeeded. The progress flag makes its response replace the waiting
							// view with the list.
							communicateList(true, false, false);
						}else{
							// Marks the failure for later starts, resets paging and empties the
							// shared list before showing the reload view.
							NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
							currentPage = 0;
							isAtEnd = false;
							articleList.clear();
							showNeedReloadView();
						}
					}
					else{
						NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
						currentPage = 0;
						isAtEnd = false;
						articleList.clear();
						showNeedReloadView();
					}
					// Stores the same list object that communicateList later fills, so the cache
					// sees those articles without another store. From now on onStart finds this
					// key present.
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
				}

				@Override
				public void onFailure(Throwable e, String content) {
					super.onFailure(e, content);
					
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
					currentPage = 0;
					isAtEnd = false;
					articleList.clear();
					showNeedReloadView();
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
				}
			});
		}
	}
	
	private void communicateCycleAdvertisementData(){
		HttpCommunicationUtil.getAppAdvertisement("APP-投资杂谈", 5, new JsonHttpResponseHandler()
        {
			@Override
			public void onSuccess(JSONObject response) {
				if( response != null ){
					GetAppAdvertisementResultModel advertisementData = HttpCommunicationUtil.parseGetAppAdvertisement(response);
					if( advertisementData.isResponseSucceeded() ){
						// Cached before the field is set, so a later onStart restores the same
						// list object the pager is showing.
						NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_DATA_LIST", advertisementData.getAdvertisementList());
						cyclePageDataList = advertisementData.getAdvertisementList();
						recreateViewPageAdapter(advertisementData.getAdvertisementList());
					}else{
						// Only the cache is cleared here; a carousel that is already showing keeps
						// its old pages until the next restore.
						NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_DATA_LIST", null);
					}
				}else{
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_DATA_LIST", null);
				}
			}

			@Override
			public void onFailure(Throwable e, String content) {
				super.onFailure(e, content);
				
				NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_DATA_LIST", null);
			}
		});
	}
	
	/**
	 * Empties the bitmap cache and puts in one null slot per ad before setting the adapter,
	 * because instantiateItem indexes cyclePageBitmaps by position. Setting the adapter again makes
	 * the pager drop its old pages.
	 */
	private void recreateViewPageAdapter(List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> advertisementDataList){
		// Old bitmaps belong to the previous list's positions and must not be reused for the new
		// list.
		cyclePageBitmaps.clear();
		if( advertisementDataList != null && advertisementDataList.size() > 0 ){
			cycleViewPager.setVisibility(View.VISIBLE);
			for( int i = 0 ; i < advertisementDataList.size() ; i++ )	cyclePageBitmaps.add(null);
			cycleViewPager.setAdapter(cycleViewPagerAdapter);
			// Automatic paging starts only when there is at least one ad; onStop and onDestroyView
			// stop it.
			cycleViewPager.startTimer();
			cycleViewPager.setVisibility(View.VISIBLE);
			advertiseHint.setVisibility(View.VISIBLE);
		}else{
			cycleViewPager.setVisibility(View.INVISIBLE);
			advertiseHint.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Requests page currentPage of Consts.HTTP_DEFAULT_PAGESIZE articles. The flags tell which indicator to finish: the
	 * waiting view on the first load, or the pull-down or pull-up layout on a refresh.
	 */
	private void communicateList(final boolean isShowingProgressView, final boolean isShowingPulldownView, final boolean isShowingPullupView){
		Log.i("communicate", "start");
		
		if( getActivity() != null ){
			// Asks for page currentPage with Consts.HTTP_DEFAULT_PAGESIZE items per page.
			HttpCommunicationUtil.getArticleList(categoryID, Consts.HTTP_DEFAULT_PAGESIZE, currentPage, null, null, hashCode, new JsonHttpResponseHandler()
			{

				@Override
				public void onSuccess(JSONObject response) {
					// The pull indicator is finished before parsing, so it stops on success and on
					// failure alike.
					if( isShowingPulldownView || isShowingPullupView )		interviewList.onRefreshComplete();
					// Page 1 replaces the list instead of appending, which is what turns a
					// pull-down into a refresh.
					if( currentPage == 1 )		articleList.clear();
					if( response != null ){
						ArticleListModel articleModel = HttpCommunicationUtil.parseArticleList(response);
						if( articleModel.isResponseSucceeded() ){
							NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", false);
							// The end is reached on a short page or when the total is covered.
							// With a page size of 20 and a total of 45: page 1 gives 20 and 45 >
							// 20, page 2 gives 20 and 45 > 40, page 3 gives 5 < 20, so isAtEnd
							// becomes true.
							if( articleModel.getArticleList().size() >= Consts.HTTP_DEFAULT_PAGESIZE && Integer.parseInt(articleModel.getTotal()) > currentPage*Consts.HTTP_DEFAULT_PAGESIZE ){
								isAtEnd = false;
							}else{
								isAtEnd = true;
							}
							// The page number advances only after a successful page, so a failed
							// pull-up does not skip a page.
							currentPage += 1;
							articleList.addAll(articleModel.getArticleList());
							// Told before it is shown: showing the list can lay it out at once.
							listAdapter.notifyDataSetChanged();
							// Only the first load switches views; a refresh leaves whichever tab
							// the user was on.
							if( isShowingProgressView )		showNormalListView();
						}else{
							NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
							// Paging drops to 0 on failure; a pull-down sets it back to 1.
							currentPage = 0;
							isAtEnd = false;
							articleList.clear();
							listAdapter.notifyDataSetChanged();
							showNeedReloadView();
						}
					}else{
						NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
						isAtEnd = false;
						currentPage = 0;
						articleList.clear();
						listAdapter.notifyDataSetChanged();
						showNeedReloadView();
					}
					
					// The list reference is stored on every outcome, including the emptied list
					// after a failure.
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
				}

				@Override
				public void onFailure(Throwable e, String content) {
					super.onFailure(e, content);
					
					if( isShowingPulldownView || isShowingPullupView )		interviewList.onRefreshComplete();
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
					currentPage = 0;
					isAtEnd = false;
					articleList.clear();
					listAdapter.notifyDataSetChanged();
					showNeedReloadView();
					NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
					showNeedReloadView();
				}
			});
		}
	}
	
	/**
	 * Each show method sets the visibility of the two lists, the reload layout and the waiting
	 * layout, so exactly one of them is visible afterwards.
	 */
	public void showWaitingView(){
		classifiedInterviewList.setVisibility(View.INVISIBLE);
		interviewList.setVisibility(View.INVISIBLE);
		reloadLayout.setVisibility(View.INVISIBLE);
		waitingProgressLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Also recolors the tab texts to mark the classified tab as selected, as its click handler
	 * does.
	 */
	public void showNormalClassifiedView(){
		classifiedInterviewList.setVisibility(View.VISIBLE);
		interviewList.setVisibility(View.INVISIBLE);
		reloadLayout.setVisibility(View.INVISIBLE);
		classifiedInterviewText.setTextColor(Color.argb(255, 208, 52, 53));
		newestInterviewText.setTextColor(Color.argb(255, 0, 0, 0));
		waitingProgressLayout.setVisibility(View.INVISIBLE);
	}
	
	public void showNormalListView(){
		classifiedInterviewList.setVisibility(View.INVISIBLE);
		interviewList.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.INVISIBLE);
		newestInterviewText.setTextColor(Color.argb(255, 208, 52, 53));
		classifiedInterviewText.setTextColor(Color.argb(255, 0, 0, 0));
		waitingProgressLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Leaves the tab text colors as they were.
	 */
	protected void showNeedReloadView(){
		classifiedInterviewList.setVisibility(View.INVISIBLE);
		interviewList.setVisibility(View.INVISIBLE);
		reloadLayout.setVisibility(View.VISIBLE);
		waitingProgressLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroyView()
	{
		Log.d("TopInterviewFragment", "onDestroyView");
		super.onDestroyView();
		// The kept tree is removed from its current parent so that the next onCreateView can
		// attach it to a new container.
		if( totalView != null ){
			ViewGroup parent = (ViewGroup)totalView.getParent();
			parent.removeView(totalView);
		}
		if( cycleViewPager != null )		cycleViewPager.stopTimer();
	}
	
	/**
	 * Flattens the two-level classification into a single run of groups: each category is a header
	 * group with no children, and each subcategory is an expandable group with exactly one child,
	 * a flow of interview buttons.
	 */
	class ClassifiedInterviewAdapter extends BaseExpandableListAdapter{
		private TopInterviewModel data;
		private LayoutInflater inflater;
		private Context context;
		
		public ClassifiedInterviewAdapter(TopInterviewModel modelData, LayoutInflater inflater, Context context) {
			data = modelData;
			this.inflater = inflater;
			this.context = context; 
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns only the index; getChildView finds the data through getGroupObject.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Headers have no children and subcategories have one, so only subcategory groups can
			// expand.
			Object obj = getGroupObject(groupPosition);
			if( obj instanceof TopInterviewModel.OneClassifiedInterviewInfo ){
				return 0;
			}
			else if( obj instanceof TopInterviewModel.OneSubClassifiedInterviewInfo ){
				return 1;
			}
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Object obj = getGroupObject(groupPosition);
			if( obj instanceof TopInterviewModel.OneClassifiedInterviewInfo ){
				// Headers report no children, so the list does not ask for their child views.
				return null;
			}
			else if( obj instanceof TopInterviewModel.OneSubClassifiedInterviewInfo ){
				final TopInterviewModel.OneSubClassifiedInterviewInfo oscii = (TopInterviewModel.OneSubClassifiedInterviewInfo)obj;
				// A new row is inflated on every call and convertView is not reused.
				RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.top_interview_buttons_cell, null, false);
				
				XCFlowLayout fl = (XCFlowLayout)rl.findViewById(R.id.buttons_area);
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixels, not dp, so they look smaller on denser screens.
				lp.leftMargin = 10;
				lp.rightMargin = 10;
				lp.topMargin = 7;
				lp.bottomMargin = 7;
				for( int i = 0 ; i < oscii.getInterviews().size() ; i++ ){
					final TopInterviewModel.InterviewInfo ii = oscii.getInterviews().get(i);
					TextView view = new TextView(context);
					// The tag holds the interview, but the click handler uses the captured ii
					// directly.
					view.setTag(ii);
					view.setText(ii.getTitle());
					view.setTextColor(Color.BLACK);
					view.setBackgroundResource(R.drawable.top_interview_button_bg);
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); 
					view.setClickable(true);
					view.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Interviews open in the same article screen as list items, keyed by
							// the interview ID.
							startInterviewDetail(ii.getId());
						}
						
					});
					fl.addView(view, lp);
				}
				
				return rl;
			}
			return null;
		}
		
		private void startInterviewDetail(String id){
			Intent intent = new Intent(getActivity(), CommonNewsContentActivity.class);
			intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", id);
			startActivity(intent);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			int count = 0;
			// Counts one group per category plus one per subcategory; for example, categories with
			// 3 and 0 subcategories give 1+3+1+0 = 5 groups.
			for( TopInterviewModel.OneClassifiedInterviewInfo ocii : data.getAllClassifiedInterview() ){
				count += 1;
				count += ocii.getSubClassified().size();
			}
			return count;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Object obj = getGroupObject(groupPosition);
			if( obj instanceof TopInterviewModel.OneClassifiedInterviewInfo ){
				TopInterviewModel.OneClassifiedInterviewInfo ocii = (TopInterviewModel.OneClassifiedInterviewInfo)obj;
				RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.top_interview_group_header, null, false);
				
				TextView tv = (TextView)rl.findViewById(R.id.header_group_text);
				tv.setText(ocii.getClassifiedName());
				
				return rl;
			}
			else if( obj instanceof TopInterviewModel.OneSubClassifiedInterviewInfo ){
				TopInterviewModel.OneSubClassifiedInterviewInfo oscii = (TopInterviewModel.OneSubClassifiedInterviewInfo)obj;
				RelativeLayout rl = (RelativeLayout)inflater.inflate(R.layout.top_interview_expandable_group_header, null, false);
				
				TextView tv = (TextView)rl.findViewById(R.id.header_expandable_text);
				tv.setText(oscii.getClassifiedName());
				
				// The pulldown icon is shown when the group is expanded and the pullup icon when
				// it is collapsed.
				if( isExpanded ){
					ImageView iv = (ImageView)rl.findViewById(R.id.header_expandable_icon);
					iv.setImageResource(R.drawable.horizontal_menu_pulldown);
				}else{
					ImageView iv = (ImageView)rl.findViewById(R.id.header_expandable_icon);
					iv.setImageResource(R.drawable.horizontal_menu_pullup);
				}
				
				return rl;
			}
			return null;
		}

		@Override
		public boolean hasStableIds() {
			// The IDs are plain positions, which change whenever the data changes.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The child row itself takes no selection; taps are handled by its buttons.
			return false;
		}
		
		// Maps a flat group index onto the group headers and their sub groups
		private Object getGroupObject(int groupIndex){
			// A linear walk on every call. With category A (subcategories a1, a2) and category B
			// (b1), the indexes are A=0, a1=1, a2=2, B=3, b1=4; any index past the end returns
			// null.
			int currentIndex = -1;
			for( int i = 0 ; i < data.getAllClassifiedInterview().size() ; i++ ){
				currentIndex++;
				TopInterviewModel.OneClassifiedInterviewInfo info = data.getAllClassifiedInterview().get(i);
				if( groupIndex == currentIndex )
					return info;
				
				for( int j = 0 ; j < info.getSubClassified().size() ; j++ ){
					currentIndex++;
					TopInterviewModel.OneSubClassifiedInterviewInfo oscii = info.getSubClassified().get(j);
					if( groupIndex == currentIndex )
						return oscii;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Rows come from the fragment's articleList field, which is shared with communicateList and
	 * the item click handler.
	 */
	public class NewsListViewAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater layoutInflater;

		/**
		 * Caches the row's view lookups; it is stored as the row's tag so that recycled rows skip
		 * findViewById.
		 */
		private class NewsListViewHolder{
			public TextView newsTitle;
			public TextView newsThumb;
			public TextView newsAddDate;
			public ImageView thumbImage;
		}

		public NewsListViewAdapter(Context ctx){
			context = ctx;
			layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		}

		@Override
		public int getCount() {
			return articleList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the article; the item click handler reads articleList
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleListModel.ArticleListInfo ali = articleList.get(position);
			NewsListViewHolder holder;
			if( convertView == null ){
				RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.news_list_item_layout, null);
				holder = (new NewsListViewHolder());

				holder.newsTitle = (TextView) view.findViewById(R.id.news_list_title);
				holder.newsThumb = (TextView) view.findViewById(R.id.news_list_thumb);
				holder.newsAddDate = (TextView) view.findViewById(R.id.news_list_add_date);
				holder.thumbImage = (ImageView) view.findViewById(R.id.news_thumb);
				view.setTag(holder);
				convertView = view;
			}else{
				holder = (NewsListViewHolder) convertView.getTag();
			}
			// A recycled row drops the thumbnail of the article it showed before, and a late load
			// for that article is not shown in it.
			if( holder.thumbImage.getTag() != ali )		holder.thumbImage.setImageDrawable(null);
			holder.thumbImage.setTag(ali);

			holder.newsTitle.setText(ali.getTitle());
			holder.newsAddDate.setText(ali.getAddTime());
			// A missing date hides the field but keeps its space, because INVISIBLE still takes
			// part in layout.
			if( ali.getAddTime() == null )
				holder.newsAddDate.setVisibility(View.INVISIBLE);
			else
				holder.newsAddDate.setVisibility(View.VISIBLE);
			
			// A blank or whitespace-only thumb URL removes the image from the layout, and the
			// width calculation below drops the thumbnail space in the same case.
			if( ali.getThumb() == null || ali.getThumb().trim().length() == 0 ){
				holder.thumbImage.setVisibility(View.GONE);
			}
			else{
				holder.thumbImage.setVisibility(View.VISIBLE);
				final ImageView ivTemp = holder.thumbImage;
				ImageLoader.getInstance().loadImage(ali.getThumb().trim(), new ImageLoadingListener(){

					@Override
					public void onLoadingCancelled(String imageUri,
							View view)
					{
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage)
					{
						if( ivTemp.getTag() == ali )	ivTemp.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason)
					{
					}

					@Override
					public void onLoadingStarted(String imageUri,
							View view)
					{
					}
					
				});
			}
			
			// Width available for two lines of description
			int totalWidthInPx = screenWidth;
			// A worked example at 3 px per dp on a 1080 px screen: minus 30 and 75 gives 975; with
			// a thumbnail, minus 225 and 15 gives 735; doubled that is 1470; minus 150 gives a
			// budget of 1320 px.
			totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 10);
			totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 25);
			if( ali.getThumb() != null && ali.getThumb().trim().length() != 0 ){
				totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 75); // Thumb
				totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 5);
			}
			totalWidthInPx *= 2;
			totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 50);
			Paint paint = holder.newsThumb.getPaint();
			// The paint is given the view's own text size so that the width is measured as the
			// text will be drawn.
			paint.setTextSize(holder.newsThumb.getTextSize());
			// Cuts the description so it fits the two-line width computed above and ends in an
			// ellipsis.
			CharSequence ellipsizedDescription = TextUtils.ellipsize(ali.getDescription(), (TextPaint) paint, totalWidthInPx, TextUtils.TruncateAt.END);
			holder.newsThumb.setText((String)ellipsizedDescription);
			
			return convertView;
		}
	}
}
