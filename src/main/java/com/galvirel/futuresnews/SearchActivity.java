/*
 * Lets the user search articles by keyword, keep a history of recent keywords, and page through
 * the results. A keyword entered with Enter, or picked from the flow layout of saved keywords,
 * starts a first-page search; pulling up at the list end fetches the next page for the current
 * field text. Results build up in articleList, which the inner adapter reads directly,
 * highlighting occurrences of the field text in each title. currentPage, isFetching and isAtEnd
 * are set by the HTTP callbacks and decide whether another page may load. The history lives in
 * commonKeywords and is mirrored to shared preferences under indexed keys, of which twenty are
 * read back.
 */
package com.galvirel.futuresnews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.layout.XCFlowLayout;
import com.galvirel.futuresnews.models.ArticleListModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The list-view fields used here are declared further down but are all assigned in onCreate before
 * any listener can fire.
 */
public class SearchActivity extends CommonBaseActivity {
	/**
	 * Keyword history with the newest at index 0; filled by getAllKeywords, written back by
	 * saveAllKeywords and drawn by createFlowLayout.
	 */
	private List<String> commonKeywords = new ArrayList<String>();
	private XCFlowLayout keywordsDisplayLayout;
	private LayoutInflater layoutInflater;
	private EditText keywordEdit;
	/**
	 * One listener serves every history button, since each button carries its keyword in its tag
	 * set by createFlowLayout. Unlike the Enter path, picking a button does not reorder the
	 * history.
	 */
	private View.OnClickListener hotKeywordButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			keywordEdit.setText((String)button.getTag());
			// hide the hot keywords and show the wait textview
			hotKeywordLayout.setVisibility(View.INVISIBLE);
			pullUpToRefreshLayout.setVisibility(View.INVISIBLE);
			waitLayout.setVisibility(View.VISIBLE);
			// get the news list
			currentPage = 1;
			// Page 1 makes onSuccess clear earlier results before appending, and passing false
			// keeps the wait view up until the response arrives.
			searchByKeyword(keywordEdit.getText().toString(), currentPage, false);
		}
	};
	private Button cancelText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// we don't need the detail view full screen. show it normally by calling requestWindowFeature()
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Kept for createFlowLayout, which inflates one frame per saved keyword.
		layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.activity_search);
		keywordsDisplayLayout = (XCFlowLayout)findViewById(R.id.keywords_area);
		keywordEdit = (EditText)findViewById(R.id.keyword_input);
		cancelText = (Button)findViewById(R.id.search_cancel);
		pullToRefreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Only the end of the list can be pulled, so the three labels below go to the end loading
		// layout and onPullDownToRefresh is not expected to run.
		pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_to_load_more));
		pullToRefreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_loading_more));
		pullToRefreshList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_release_to_load_more));
		// new a adapter for list view
		newsListAdapter = new NewsListViewAdapter(SearchActivity.this);
		pullToRefreshList.setAdapter(newsListAdapter);
		hotKeywordLayout = (LinearLayout)findViewById(R.id.keyword_hot_layout);
		pullUpToRefreshLayout = (LinearLayout)findViewById(R.id.pull_to_refresh_list_layout);
		waitLayout = (RelativeLayout)findViewById(R.id.ready_wait_layout);
		keywordEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every path returns false, so the key event still reaches the EditText. Only the
				// key press is handled, so one Enter searches once.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// hide keyboard
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the blank check, so it closes even when
					// nothing is searched.
					imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					if (keywordEdit.getText().toString().trim().length() == 0) {
						return false;
					}
					String keyword = keywordEdit.getText().toString().trim();
					// An existing keyword is moved to the front rather than added twice, so the
					// history holds no duplicates; for example [b, a] with "a" entered becomes [a,
					// b].
					if (commonKeywords.contains(keyword)) {
						commonKeywords.remove(keyword);
						commonKeywords.add(0, keyword);
					} else {
						commonKeywords.add(0, keyword);
					}
					saveAllKeywords();
					// The history is saved and redrawn before the search starts, so the new
					// keyword shows at once.
					createFlowLayout();
					// hide the hot keywords and show the wait textview
					hotKeywordLayout.setVisibility(View.INVISIBLE);
					pullUpToRefreshLayout.setVisibility(View.INVISIBLE);
					waitLayout.setVisibility(View.VISIBLE);
					
					// get the news list and show it
					currentPage = 1;
					// The trimmed keyword is searched here, while the pull-up path reads the field
					// again later, so editing the field changes what the next page queries.
					searchByKeyword(keyword, 1, false);
					saveAllKeywords();
				}
				
				return false;
			}
			
		});
		// pull up to load more listener
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// the list only pulls from the end
				assert false;
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// get more data
				if (!isFetching && !isAtEnd) {
					// currentPage already names the next page, because each successful fetch
					// advanced it; isFetching keeps a second request from starting while one runs.
					searchByKeyword(keywordEdit.getText().toString().trim(), currentPage, true);
				}
				else {
					// When no load is allowed, the refresh state is ended at once so the footer
					// does not stay spinning.
					pullToRefreshList.onRefreshComplete();
				}
			}
		});
		pullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View views,
					int position, long id) {
				// position counts one row ahead of the first article, so one is subtracted to
				// index articleList.
				ArticleListModel.ArticleListInfo ali = articleList.get(position - 1);
				Intent intent = new Intent(SearchActivity.this,
						CommonNewsContentActivity.class);
				intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", ali.getId());
				startActivity(intent);
			}
		});
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The history is saved before finishing so edits carry over to the next visit.
				saveAllKeywords();
				finish();
			}
		});
		
		// The history must load before the chips are built; focus then goes to the cancel button
		// rather than the keyword field.
		getAllKeywords();
		createFlowLayout();
		// change focus to the cancel button
		cancelText.setFocusable(true);
		cancelText.requestFocus();
	}
	
	
	/**************************
	 * For list view 
	 **************************/
	private LinearLayout hotKeywordLayout;
	private LinearLayout pullUpToRefreshLayout;
	private RelativeLayout waitLayout;
	private NewsListViewAdapter newsListAdapter;
	private PullToRefreshListView pullToRefreshList;
	/**
	 * Next page to request: set to 1 before each new search, advanced after each successful page,
	 * and reset to 0 after a failed or empty response.
	 */
	private int currentPage = 0;
	private List<ArticleListModel.ArticleListInfo> articleList = new ArrayList<ArticleListModel.ArticleListInfo>();
	/**
	 * Set when the last page held fewer than a full page or the total was covered; while true,
	 * pull-up loads are refused.
	 */
	private boolean isAtEnd = false;
	/**
	 * True from the start of a request until one of its callbacks finishes.
	 */
	private boolean isFetching = false;
	
	/**
	 * Renders articleList directly, so whoever changes that list must call notifyDataSetChanged
	 * afterwards.
	 */
	public class NewsListViewAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		/**
		 * Alpha 128 makes the red half-transparent over the title text.
		 */
		private ForegroundColorSpan redSpan = new
			ForegroundColorSpan(Color.argb(128, 255, 0, 0));
		// will be used for search

		@Override
		public int getCount() {
			return articleList.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the position itself, not an article; the click listener reads articleList
			// instead.
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View v, ViewGroup root) {
			ArticleListModel.ArticleListInfo ali = articleList.get(index);
			
			NewsListViewHolder holder = null;
			// A row is inflated only when no recycled view is given; the holder in the tag lets
			// reused rows skip findViewById.
			if (v==null) {
				RelativeLayout layout = (RelativeLayout)layoutInflater.inflate(R.layout.news_list_item_layout, null);
				holder = new NewsListViewHolder();
				holder.newsTitle = (TextView)layout.findViewById(R.id.news_list_title);
				holder.newsTitle.setMaxLines(2);
				holder.newsThumb = (TextView)layout.findViewById(R.id.news_list_thumb);
				// The description and image views stay hidden in search rows, though the
				// description text is still set below.
				holder.newsThumb.setVisibility(View.GONE);
				holder.newsAddDate = (TextView)layout.findViewById(R.id.news_list_add_date);
				holder.newsImageThumb = (ImageView)layout.findViewById(R.id.news_thumb);
				holder.newsImageThumb.setVisibility(View.GONE);
				layout.setTag(holder);
				v = layout;
			} else {
				holder = (NewsListViewHolder)v.getTag();
			}
			SpannableStringBuilder spb = new SpannableStringBuilder(ali.getTitle());
			// The keyword is read from the field each time a row is bound, so editing the field
			// changes highlighting on the next rebind. An emptied field highlights nothing.
			String keyword = keywordEdit.getText().toString().trim();
			// A blank keyword sets start to -1 and skips the loop, since searching for an empty
			// string would match at every position without advancing. Otherwise each search
			// resumes after the previous match: in "abab" with "ab", matches start at 0 and then
			// 2.
			int start = keyword.length() == 0 ? -1 : ali.getTitle().indexOf(keyword);
			while (start >= 0) {
				spb.setSpan(redSpan, start, start + keyword.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = ali.getTitle().indexOf(keyword, start + keyword.length());
			}
			holder.newsTitle.setText(spb);
			holder.newsThumb.setText(ali.getDescription());
			holder.newsAddDate.setText(ali.getAddTime());
			// A missing add time hides the date while keeping its space in the row.
			if (ali.getAddTime() == null) {
			    holder.newsAddDate.setVisibility(View.INVISIBLE);
			} else {
			    holder.newsAddDate.setVisibility(View.VISIBLE);
			}
			return v;
		}
		
		public NewsListViewAdapter(Context ctx) {
			context = ctx;
			layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		private class NewsListViewHolder {
			public TextView newsTitle;
			public TextView newsThumb;
			public TextView newsAddDate;
			public ImageView newsImageThumb;
		}
	}
	
	/**
	 * Fetches one page for the keyword. isPullupView marks an appended page, whose callback must
	 * end the pull's refresh state, apart from a fresh search, which shows the wait view first;
	 * searchPage is kept for the callback to decide whether to clear old results.
	 */
	private void searchByKeyword(String keyword, final int searchPage,
	    final boolean isPullupView) {
		if(!isPullupView){
			hotKeywordLayout.setVisibility(View.INVISIBLE);
			pullUpToRefreshLayout.setVisibility(View.INVISIBLE);
			waitLayout.setVisibility(View.VISIBLE);
		}
		isFetching = true;
		// The request runs asynchronously, so every state change happens in the callbacks and
		// isFetching stays true until one of them finishes.
		HttpCommunicationUtil.getArticleList(null, 0, searchPage, keyword, null, null, 
				new JsonHttpResponseHandler(){
				@Override  
				public void onSuccess(JSONObject response) {  
					if(isPullupView){
						pullToRefreshList.onRefreshComplete();
					}
					if (searchPage == 1) {
						// A first page replaces the list, while later pages append to it.
						articleList.clear();
					}
					if (response != null) {
			    		ArticleListModel newsArticle = HttpCommunicationUtil.parseArticleList(response);
			    		if (newsArticle.isResponseSucceeded()) {
			    			// A page is assumed to hold Consts.HTTP_DEFAULT_PAGESIZE (20) items. For
			    			// example, with total "45" the check on currentPage 2 gives 45 > 40, so
			    			// more remains, while on page 3 it gives 45 <= 60, which is the end.
			    			// getTotal must be numeric or parseInt throws.
			    			if (newsArticle.getArticleList().size() < Consts.HTTP_DEFAULT_PAGESIZE ||
			    					Integer.parseInt(newsArticle.getTotal()) <= currentPage * Consts.HTTP_DEFAULT_PAGESIZE) {
			    				// already at the end of the list
			    				isAtEnd = true;
			    			} else {
			    				isAtEnd = false;
			    			}
			    			// Advanced only after a successful page, so the next pull-up asks for
			    			// the page after this one.
			    			currentPage ++;
			    			articleList.addAll(newsArticle.getArticleList());
			    			if(!isPullupView){
								hotKeywordLayout.setVisibility(View.INVISIBLE);
								waitLayout.setVisibility(View.INVISIBLE);
								pullUpToRefreshLayout.setVisibility(View.VISIBLE);
							}
			    			newsListAdapter.notifyDataSetChanged();
			    		} else {
			    			// A response not marked as succeeded resets paging and swaps the wait
			    			// view for an empty list.
			    			isAtEnd = false;
		    				currentPage = 0;
		    				articleList.clear();
		    				newsListAdapter.notifyDataSetChanged();
		    				hotKeywordLayout.setVisibility(View.INVISIBLE);
							pullUpToRefreshLayout.setVisibility(View.VISIBLE);
							waitLayout.setVisibility(View.INVISIBLE);
			    		}
			    	} else {
			    		// A null response is treated the same as an unsuccessful one.
			    		isAtEnd = false;
		    			currentPage = 0;
		    			articleList.clear();
		    			newsListAdapter.notifyDataSetChanged();
		    			hotKeywordLayout.setVisibility(View.INVISIBLE);
						pullUpToRefreshLayout.setVisibility(View.VISIBLE);
						waitLayout.setVisibility(View.INVISIBLE);
			    	}
					isFetching = false;
				}  
				
				@Override  
				public void onFailure(Throwable e, String content) {  
					// A failure in either mode empties the results and resets paging the same way.
					super.onFailure(e, content);
					if(isPullupView){
						pullToRefreshList.onRefreshComplete();
					}
		    		currentPage = 0;
		    		articleList.clear();
		    		newsListAdapter.notifyDataSetChanged();
		    		isAtEnd = false;
					hotKeywordLayout.setVisibility(View.INVISIBLE);
					pullUpToRefreshLayout.setVisibility(View.VISIBLE);
					waitLayout.setVisibility(View.INVISIBLE);
					isFetching = false;
		    	}  
		    }
		);
	}
	
	/**
	 * Rebuilds every chip from commonKeywords, so it must run after each change to the history;
	 * one layout params object is shared by all chips.
	 */
	private void createFlowLayout() {
		keywordsDisplayLayout.removeAllViews();
		XCFlowLayout.MarginLayoutParams lp =
				new XCFlowLayout.MarginLayoutParams(XCFlowLayout.MarginLayoutParams.WRAP_CONTENT,
						XCFlowLayout.MarginLayoutParams.WRAP_CONTENT);
		lp.setMargins(5, 7, 10, 5);
		for(int i = 0; i < commonKeywords.size(); i++) {
			// Each chip is a frame holding the keyword button and a delete mark.
			FrameLayout v = (FrameLayout)layoutInflater.inflate(R.layout.search_button_frame, null, false);
			Button view = (Button)v.findViewById(R.id.search_usual_button);
			view.setOnClickListener(hotKeywordButtonListener);
			view.setTag(commonKeywords.get(i));
			view.setText(commonKeywords.get(i));
			TextView deleteTextView = (TextView)v.findViewById(R.id.delete_symbol);
			deleteTextView.setClickable(true);
			// Copied to a final local so each delete mark removes its own keyword rather than
			// whatever i holds later.
			final String keywordInner = commonKeywords.get(i);
			deleteTextView.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View arg0) {
					// The contains check makes a tap on a chip whose keyword is already gone do
					// nothing; otherwise the removal is saved and the chips are redrawn.
					if (commonKeywords.contains(keywordInner)) {
						commonKeywords.remove(keywordInner);
						saveAllKeywords();
						createFlowLayout();
						return;
					}
				}
			});
			keywordsDisplayLayout.addView(v, lp);
		}
	}
	
	/**
	 * Reads keys common_keyword_prefix_0 to common_keyword_prefix_19 in order and skips missing
	 * ones, so at most twenty keywords load, newest first.
	 */
	private void getAllKeywords() {
		// get the hostory keywords
		SharedPreferences sharedPreferences =
			getSharedPreferences("7hcn_app_preference", Context.MODE_PRIVATE);
		for (int i = 0; i < 20; i++) {
			String keyword = sharedPreferences
					.getString(String.format("%s%d", "common_keyword_prefix_", i),
							null);
			if (keyword != null) {
				commonKeywords.add(keyword);
			}
		}
	}
	/**
	 * Writes each keyword under its index and removes keys from the list size up to 19, so deleted
	 * entries do not come back on the next load; with three keywords, keys 0 to 2 are written and
	 * 3 to 19 removed. commit writes synchronously.
	 */
	private void saveAllKeywords() {
		SharedPreferences sharedPreferences =
				getSharedPreferences("7hcn_app_preference", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		int saveCount = commonKeywords.size(); 
		for (int i = 0; i < saveCount; i++) {
			editor.putString(String.format("%s%d", "common_keyword_prefix_", i), commonKeywords.get(i));
		}
		for (int i = saveCount; i < 20; i++) {
			editor.remove(String.format("%s%d", "common_keyword_prefix_", i));
		}
		editor.commit();
	}
}
