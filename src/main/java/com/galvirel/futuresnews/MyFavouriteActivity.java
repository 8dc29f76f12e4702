/*
 * Lists the user's favourite articles in a pull-to-refresh list and opens a tapped one in the news
 * content screen. onCreate wires the list, its adapter and both pull listeners, shows the wait
 * view and asks for page 1. Every request goes through communicate, whose callback clears, appends
 * to or empties the shared favouriteList and then picks one of three overlay layouts. currentPage,
 * isAtEnd and isFetching are shared between the pull listeners and the callbacks, so a pull-up is
 * dropped while a pull fetch is open or after the last page. The inner adapter reads favouriteList
 * directly and formats each row's date, thumbnail and two-line description.
 */
package com.galvirel.futuresnews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.models.MyFavouriteListModel.FavouriteInfo;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.DisplayUtil;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the user's favourites, Consts.HTTP_DEFAULT_PAGESIZE per request. Pulling down reloads
 * from page 1; pulling up appends the next page.
 */
public class MyFavouriteActivity extends CommonBaseActivity {
	private MenuItem returnMenuItem;
	private int screenWidth;
	private PullToRefreshListView pullToRefreshList;
	private FavouriteListViewAdapter favouriteListAdapter;
	private LayoutInflater layoutInflater;
	/**
	 * Page to ask for next: starts at 1, pull-down resets it to 1, each successful page adds one,
	 * and any failed or unsuccessful response sets it to 0.
	 */
	private int currentPage = 1;
	/**
	 * Set once a page shows nothing more remains; pull-up then loads nothing until a pull-down
	 * clears it.
	 */
	private boolean isAtEnd;
	/**
	 * Set by the pull listeners before a request and cleared at the end of every callback branch;
	 * pull-up checks it so two pull requests do not overlap.
	 */
	private boolean isFetching;
	/**
	 * Backing data for the adapter, which reads it by position; cleared when page 1 arrives or on
	 * any error, appended to otherwise.
	 */
	private List<FavouriteInfo> favouriteList = new ArrayList<FavouriteInfo>();
	private LinearLayout pullUpToRefreshLayout;
	private RelativeLayout waitLayout;
	private RelativeLayout needReloadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_my_favourite);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Kept in pixels for the adapter, which subtracts margins from it to size each row's
		// description.
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		pullToRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		// BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		
		// The (false, true) proxy addresses only the end-of-list indicator, so these labels change
		// the pull-up text and leave the pull-down text as it is.
		pullToRefreshList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_to_load_more));
		pullToRefreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_loading_more));
		pullToRefreshList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_release_to_load_more));		
		
		favouriteListAdapter = new FavouriteListViewAdapter(this);
		pullToRefreshList.setAdapter(favouriteListAdapter);
		
		pullUpToRefreshLayout = (LinearLayout)findViewById(R.id.pull_to_refresh_list_layout);
		waitLayout = (RelativeLayout)findViewById(R.id.ready_wait_layout);
		needReloadView = (RelativeLayout)findViewById(R.id.please_reload_layout);
		
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 makes the success callback clear the list before adding, so
                // a pull-down replaces the contents instead of appending to them.
                currentPage = 1;
                isAtEnd = false;
                isFetching = true;
                
                String label = DateUtils.formatDateTime(getApplicationContext(),
                		System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                		label);
                
                // No wait view; only the pull-down indicator is finished when the reply arrives.
                communicate(false, true, false);
            }
            
			@Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                		System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                pullToRefreshList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(
                		label);
                
                // The indicator must still be finished when the pull is ignored, or it would stay
                // in its refreshing state.
                if (isFetching == true || isAtEnd == true) {
                	pullToRefreshList.onRefreshComplete();
                	return;
                }
                
                isFetching = true;
                
                communicate(false, false, true);
            }
        });
		
		pullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions run one ahead of favouriteList here, so the first favourite
				// arrives as position 1.
				FavouriteInfo fi = favouriteList.get(position - 1);
				
				Intent intent = new Intent(MyFavouriteActivity.this, CommonNewsContentActivity.class);
				intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", fi.getAid());
				intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE", true);
				startActivity(intent);
			}
		});
		
		showWaitingView();
		
		// The first load asks page 1. It uses the full-screen wait view instead of a pull indicator.
		communicate(true, false, false);
	}
	
	/**
	 * The flags choose what the callback finishes: a pull flag ends that pull's indicator, and
	 * isShowingProgressView swaps the wait view for the list on success. The request always asks
	 * for currentPage with the default page size.
	 */
	private void communicate(final boolean isShowingProgressView, final boolean isShowingPulldownView, final boolean isShowingPullupView) {
		HttpCommunicationUtil.getMyFavouriteList(UserCommonDataManager.getInstance().getHashcode(), Consts.HTTP_DEFAULT_PAGESIZE, currentPage, new JsonHttpResponseHandler() {
			@Override
            public void onSuccess(JSONObject response) {
				if (isShowingPulldownView == true ||isShowingPullupView == true) {
					pullToRefreshList.onRefreshComplete();
				}
				
				// Cleared before parsing, so on page 1 even a failed parse leaves an empty list.
				if (currentPage == 1) {
                	favouriteList.clear();
                }
                
				if (response != null) {
					com.galvirel.futuresnews.models.MyFavouriteListModel mflm = HttpCommunicationUtil.parseGetMyFavouriteList(response);
					
					if (mflm.isResponseSucceeded() == true) {
						// More pages remain only when the page came back full and the total
						// exceeds what has been fetched. With a page size of 10 on page 2, 10
						// items and total 25 give 25 > 20, so not at end; page 3 returning 5 items
						// is short, so at end.
						if (mflm.getFavouriteInfoList().size() >= Consts.HTTP_DEFAULT_PAGESIZE && mflm.getTotal() > currentPage * Consts.HTTP_DEFAULT_PAGESIZE) {
							isAtEnd = false;
                    	} else {
                    		isAtEnd = true;
                    	}
						
						currentPage++;
						
						favouriteList.addAll(mflm.getFavouriteInfoList());
						
						favouriteListAdapter.notifyDataSetChanged();
						
						// Only the first load put up the wait view; pull loads already show the
						// list.
						if (isShowingProgressView == true) {
							showNormalView();
						}
					} else {
						// A reply marked unsuccessful is treated like a network failure: empty
						// list, reload view, and page 0.
						currentPage = 0;
	                	isAtEnd = false;
	                	
	                	favouriteList.clear();
	                	favouriteListAdapter.notifyDataSetChanged();
	                	showNeedReloadView();
					}
				} else {
					isAtEnd = false;
                	currentPage = 0;
                	favouriteList.clear();
                	favouriteListAdapter.notifyDataSetChanged();
                	showNeedReloadView();
				}
				
				// Cleared after every branch so the pull-up guard is released whatever the reply
				// held.
				isFetching = false;
            }
			
			@Override
            public void onFailure(Throwable e,String errorResponse) {
				super.onFailure(e, errorResponse);
				
				if (isShowingPulldownView == true ||isShowingPullupView == true) {
					pullToRefreshList.onRefreshComplete();
				}
				
				// Same reset as an unsuccessful reply: the list is emptied and only the reload
				// view shows.
				currentPage = 0;
            	isAtEnd = false;
            	
            	favouriteList.clear();
            	favouriteListAdapter.notifyDataSetChanged();
            	showNeedReloadView();
            	
            	isFetching = false;
			}
		});
	}
	
	/**
	 * Each of these three methods leaves exactly one of the list, wait and reload layouts visible.
	 */
	public void showWaitingView() {
	  	pullUpToRefreshLayout.setVisibility(View.INVISIBLE);
	  	needReloadView.setVisibility(View.INVISIBLE);
	  	waitLayout.setVisibility(View.VISIBLE);
	}
	
	public void showNormalView() {
		needReloadView.setVisibility(View.INVISIBLE);
	  	waitLayout.setVisibility(View.INVISIBLE);
	  	pullUpToRefreshLayout.setVisibility(View.VISIBLE);
	}
	
	protected void showNeedReloadView() {
	  	pullUpToRefreshLayout.setVisibility(View.INVISIBLE);
	  	needReloadView.setVisibility(View.VISIBLE);
	  	waitLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_my_favourite_menu, menu);
		
		// The return item is looked up by its fixed menu position.
		returnMenuItem = menu.getItem(Consts.MY_FAVOURITE_MENU_ITEM_RETURN_POSITION);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch (item.getItemId()) {
			case R.id.action_return:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public class FavouriteListViewAdapter extends BaseAdapter {	
		private Context context;
		private LayoutInflater layoutInflater;
		
		public FavouriteListViewAdapter(Context ctx) {
			this.context = ctx;
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return favouriteList.size();
		}
		
		/**
		 * Returns the position rather than the FavouriteInfo; getView reads favouriteList itself.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
			
		private class FavouriteListViewHolder {
			public TextView newsTitle;
			public TextView newsAddDate;
			public TextView newsThumb;
			public ImageView newsImageThumb;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FavouriteInfo fi = favouriteList.get(position);
			FavouriteListViewHolder holder;
			
			// A fresh row gets a holder storing its child views; a recycled row reuses the holder
			// from its tag.
			if (convertView == null) {
				RelativeLayout view = (RelativeLayout)layoutInflater.inflate(R.layout.news_list_item_layout,null); 
				holder = new FavouriteListViewHolder();
				
				holder.newsTitle = (TextView)view.findViewById(R.id.news_list_title);
				holder.newsThumb = (TextView)view.findViewById(R.id.news_list_thumb);
				holder.newsAddDate = (TextView)view.findViewById(R.id.news_list_add_date);
				holder.newsImageThumb = (ImageView)view.findViewById(R.id.news_thumb);
				
				view.setTag(holder);
				
				convertView = view;
			} else {
				holder = (FavouriteListViewHolder) convertView.getTag();
			}
			
			holder.newsTitle.setText(fi.getTitle());
			
			String originalYMDHMS = fi.getAddTime();
			
			if (originalYMDHMS != null && originalYMDHMS.length() > 0) {
				// The first eight characters are read as year, month and day, so 20140315093000 is
				// shown as 2014-03-15.
				holder.newsAddDate.setText(originalYMDHMS.substring(0, 4) + "-" + originalYMDHMS.substring(4, 6) + "-" + originalYMDHMS.substring(6, 8));
				holder.newsAddDate.setVisibility(View.VISIBLE);
			} else {
				holder.newsAddDate.setVisibility(View.GONE);
			}
			
			if (fi.getThumb() != null && fi.getThumb().trim().length() != 0) {
				holder.newsImageThumb.setVisibility(View.VISIBLE);
				
				// Final copy so the listener can check and update this row's image when the load
				// finishes.
				final ImageView ivTemp = holder.newsImageThumb;
				// A row bound to another thumbnail drops its former image and keeps the one it now waits for.
				if (!fi.getThumb().trim().equals(ivTemp.getTag())) {
					ivTemp.setImageDrawable(null);
					ivTemp.setTag(fi.getThumb().trim());
				}
				
				// Only a completed load of the thumbnail the row still waits for changes the image. On
				// failure or cancel the view stays empty.
				ImageLoader.getInstance().loadImage(fi.getThumb().trim(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {							
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A recycled row may now wait for another URL; the tag check drops a
						// bitmap that arrives for the row's former item.
						if (imageUri.equals(ivTemp.getTag())) {
							ivTemp.setImageBitmap(loadedImage);
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			} else {
				holder.newsImageThumb.setVisibility(View.GONE);
			}
			
			if (fi.getDescription() != null && fi.getDescription().trim().length() != 0) {
				holder.newsThumb.setText(fi.getDescription().trim());
				
				// Width budget in pixels: the screen minus 10dp and 25dp, minus a further 75dp and
				// 5dp when a thumbnail shows. With a thumbnail the final limit works out as (W −
				// 115dp) × 2 − 50dp.
				int totalWidthInPx = screenWidth;
				
				totalWidthInPx -= DisplayUtil.dip2px(MyFavouriteActivity.this, 10);
				totalWidthInPx -= DisplayUtil.dip2px(MyFavouriteActivity.this, 25);
				
				if (fi.getThumb() != null && fi.getThumb().trim().length() != 0) {
					totalWidthInPx -= DisplayUtil.dip2px(MyFavouriteActivity.this, 75);
					totalWidthInPx -= DisplayUtil.dip2px(MyFavouriteActivity.this, 5);
				}
				
				// description spans two lines
				totalWidthInPx *= 2;
				totalWidthInPx -= DisplayUtil.dip2px(MyFavouriteActivity.this, 50);
				
				TextPaint paint = holder.newsThumb.getPaint();
				// The paint takes the view's own text size so the measured width matches what is
				// drawn.
				paint.setTextSize(holder.newsThumb.getTextSize());
				
				// Cuts the text at the end with an ellipsis so it fits the width budget.
				String ellipsizedDescription = (String) TextUtils.ellipsize(fi.getDescription(), paint, totalWidthInPx, TextUtils.TruncateAt.END);
				
				holder.newsThumb.setText(ellipsizedDescription);
				holder.newsThumb.setVisibility(View.VISIBLE);
			} else {
				holder.newsThumb.setVisibility(View.GONE);
			}
			
			return convertView;
		}
	}
}
