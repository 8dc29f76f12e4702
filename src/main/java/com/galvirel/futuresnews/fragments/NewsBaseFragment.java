/*
 * Shows one category's news as a pull-to-refresh list that is fetched page by page, optionally
 * topped by a rotating advertisement banner row. onStart reads flags that the NewsViewDataManager
 * singleton keeps under baseCategory and tabPosition, then picks one of three paths: show the
 * waiting view and fetch page 1, show the reload view after an earlier failure, or restore the
 * cached article list. communicate fetches one page into articleList, and the inner adapter reads
 * that list directly. On a first load with a banner, setCycleAdvertisementData then fetches the
 * ads and hands them to the adapter. The setters must run before the fragment starts, since the
 * cache keys and the request use their values.
 */
package com.galvirel.futuresnews.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.galvirel.futuresnews.CommonNewsContentActivity;
import com.galvirel.futuresnews.CommonURLActivity;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.datamanager.NewsViewDataManager;
import com.galvirel.futuresnews.models.ArticleListModel;
import com.galvirel.futuresnews.models.GetAppAdvertisementResultModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.DisplayUtil;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;
import com.galvirel.futuresnews.utils.URLUtil;
import com.vane.widget.cycleviewpager.CycleViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment whose view is inflated once and kept in totalView, so every later onCreateView returns
 * the same view and the same adapter. Paging state lives in fields, while load outcomes are
 * mirrored into NewsViewDataManager.
 */
public class NewsBaseFragment extends Fragment {
    /**
     * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()-1,
     * so the banner type 1 is only reported when hasCyclePageView makes the count 2.
     */
    private static final int NEWS_LIST_TYPE_NEWS = 0;
    private static final int NEWS_LIST_TYPE_CYCLE_PAGEVIEW = 1;
    /**
     * Together with tabPosition, this forms the key for every NewsViewDataManager read and write
     * here, so two fragments with the same pair share flags and cached lists.
     */
    private String baseCategory = null;
    /**
     * Sent to getArticleList as the category whose articles are fetched.
     */
    private String categoryID = null;
    private int tabPosition = -1;
    private PullToRefreshListView newsList= null;
    private NewsListViewAdapter newsListAdapter = null;
    /**
     * Passed unchanged to every getArticleList request.
     */
    private String hashCode = null;
    /**
     * Rows the adapter shows. onStart replaces it with the cached list object, and communicate
     * stores this same object back after every request, so the cache and the adapter refer to one
     * list.
     */
    private List<ArticleListModel.ArticleListInfo> articleList = new ArrayList<ArticleListModel.ArticleListInfo>();
    private LinearLayout pullToRefreshListLayout = null;
    private RelativeLayout processingView = null;
    private RelativeLayout needReloadView = null;
    /**
     * Next page to request, counted from 1. Pull-down resets it to 1, each successful page adds
     * one, and any failure sets it to 0.
     */
    private int currentPage = 0;
    /**
     * When true, a pull-up only closes the footer spinner and sends no request.
     */
    private boolean isAtEnd = false;              //缺省是尚未到最终位置。
    /**
     * Screen width in pixels, read in onCreateView. It sizes the banner height and the description
     * width.
     */
    private int screenWidth = 0;
    /**
     * True only when onCreateView has just inflated a new view. onStart uses it to notify the
     * adapter once for restored data, then clears it.
     */
    private boolean isViewRebuilt = true;   //缺省情况下界面是重新构造的
    /**
     * When true, row 0 is the banner and every article row moves down by one position.
     */
    private boolean hasCyclePageView = false;
    private String cycleAdvertisementTag = null;
    /**
     * Survives onDestroyView, so a later onCreateView hands back this view instead of inflating a
     * new one.
     */
    private View totalView = null;

    /**
     * Public no-argument constructor, which the framework needs to create fragments; configuration
     * arrives only through the setters.
     */
    public NewsBaseFragment(){

    }

    public String getBaseCategory() {
        return baseCategory;
    }

    public void setBaseCategory(String inputBaseCategory) {
        baseCategory = inputBaseCategory;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public void setTabPosition(int inputTabPosition) {
        tabPosition = inputTabPosition;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public void setHasCyclePageView(boolean hasCyclePageView) {
        this.hasCyclePageView = hasCyclePageView;
    }

    public void setCycleAdvertisementTag(String cycleAdvertisementTag) {
        this.cycleAdvertisementTag = cycleAdvertisementTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("NewsBaseFragment", "onCreateView");
        if (totalView != null) {
            //说明不是第一次创建。
            isViewRebuilt = false;      //尚未重建
            return totalView;
        }
        else {
            isViewRebuilt = true;
        }
        //此时知道了totalView是第一次创建。
        View totalView = inflater.inflate(R.layout.fragment_news_base_layout, container, false);
        this.totalView = totalView;
        //通过下面代码得到宽度。
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        ///////////////////////////////
        newsList = (PullToRefreshListView)totalView.findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down to refresh at the top and pull-up to load more at the bottom.
        newsList.setMode(PullToRefreshBase.Mode.BOTH);
        newsListAdapter = new NewsListViewAdapter(getActivity());
        newsList.setAdapter(newsListAdapter);
        // The (false, true) arguments select only the end loading layout, so these load-more
        // labels apply to pull-up and pull-down keeps the library's default text.
        newsList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_up_to_load_more));
        newsList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_up_loading_more));
        newsList.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.pull_up_release_to_load_more));

        pullToRefreshListLayout = (LinearLayout)totalView.findViewById(R.id.pull_to_refresh_list_layout);
        processingView = (RelativeLayout)totalView.findViewById(R.id.ready_wait_layout);
        needReloadView = (RelativeLayout)totalView.findViewById(R.id.please_reload_layout);

        currentPage = 1;        //currentPage从1开始
        newsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at page 1 makes communicate's onSuccess clear articleList before
                // appending, so a refresh replaces the rows instead of adding to them.
                currentPage = 1;        //currentPage从1开始
                isAtEnd = false;        //下拉刷新的情况下，isAtEnd必须为false
                // The current date and time, abbreviated, is shown as the last-updated label on
                // the header.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Passes no waiting view and the pull-down spinner, so the response handler
                // completes that spinner.
                communicate(false, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Completing at once stops the footer spinner when no more pages exist, without a
                // network call.
                if (isAtEnd == true) {
                    newsList.onRefreshComplete();
                }
                else {
                    communicate(false, false, true);
                }
            }
        });
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Worked example: with a banner, list position 2 maps to articleList index 0;
                // without one, position 1 does.
                int realPos = 0;
                if (hasCyclePageView == true) {
                    realPos = position - 2;   //顶部刷新View和CyclePageView各占一个位置
                }
                else {
                    realPos = position - 1;    //顶部刷新View占一个位置
                }

                ArticleListModel.ArticleListInfo ali = articleList.get(realPos);
                Intent intent = new Intent(getActivity() , CommonNewsContentActivity.class);
                // Only the article id travels to the content screen, under this extra key.
                intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID" , ali.getId());
                startActivity(intent);
            }
        });

        return totalView;
    }

    @Override
    public void onStart() {
        boolean isFirstTime = false;
        boolean isFailed = false;
        //如果KEY_FIRST_TIME_DONE不存在，则为第一次。否则，不是第一次
        Object isFirstDoneSaved = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_FIRST_TIME_DONE");
        if (isFirstDoneSaved == null || ((Boolean)isFirstDoneSaved) == false) {
            isFirstTime = true;
            // The flag is set before any response arrives. If onStart runs again first, the failed
            // flag is still unset and the cached list is still missing, so the else branch also
            // treats that start as a first load and requests again.
            NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_TIME_DONE", true);     //把第一次的情况设置成完成；
        }
        else {
            //isFirstDone == true
            Object isFailedSaved = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED");
            if (isFailedSaved != null && ((Boolean)isFailedSaved) == true) {
                //通信失败
                isFailed = true;
            }
            else {
                //通信成功
                if (NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST") == null) {
                    isFirstTime = true;   //isFailedSaved == false，但isFirstTime == true;
                }
                else {
                    isFirstTime = false;  //isFailedSaved == false, isFirstTime == false;
                }
            }
        }
        ////////////////////////
        if (isFirstTime == true) {
            //第一次
            isViewRebuilt = false;
            showWaitingView();
            //第一次等待通信完毕。
            communicate(true, false, false);
        }
        else {
            //不是第一次运行
            if (isFailed == true) {
                showNeedReloadView();
            }
            else {
                //通信成功
                articleList = (List<ArticleListModel.ArticleListInfo>)NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST");

                // Refills the banner's ads. A view built anew gets its banner row from getView,
                // which reads the refilled list.
                if (hasCyclePageView == true) {
                    List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> cyclePageviewList =
                            (List<GetAppAdvertisementResultModel.AppAdvertisementDataModel>)NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_DATA_LIST");
                    if (cyclePageviewList != null) {
                        newsListAdapter.recreateViewPageAdapter(cyclePageviewList);
                    }
                }

                // Only a freshly inflated list needs this notify to render the restored rows.
                // Clearing the flag stops a repeated onStart on the same view from notifying
                // again.
                if (isViewRebuilt == true) {
                    isViewRebuilt = false;
                    newsListAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onStart();
    }
    ////////////////////////////////////////////////////////////////////
    private void communicate(final boolean isShowingProgressView, final boolean isShowingPulldownView, final boolean isShowingPullupView) {
        Log.i("communicate" , "start");
        if (getActivity() == null) {
            return;
        }

        // Page size is fixed at Consts.HTTP_DEFAULT_PAGESIZE. The end-of-list test below assumes the same size.
        HttpCommunicationUtil.getArticleList(categoryID, Consts.HTTP_DEFAULT_PAGESIZE, currentPage, null, null,
                hashCode, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Either pull spinner is closed here; the waiting view is handled further down,
                // only on success.
                if (isShowingPulldownView == true || isShowingPullupView == true) {
                    newsList.onRefreshComplete();
                }
                // Page 1 always starts from an empty list, cleared before parsing, so a first load
                // or a refresh never keeps old rows.
                if (currentPage == 1) {
                    articleList.clear();
                }
                if (response != null) {
                    ArticleListModel articleModel = HttpCommunicationUtil.parseArticleList(response);
                    if (articleModel.isResponseSucceeded() == true) {
                        NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", false);

                        //判断是否已经到了底部
                        if (articleModel.getArticleList().size() >= Consts.HTTP_DEFAULT_PAGESIZE) {
                            // The total arrives as a string; a non-numeric value makes parseInt
                            // throw inside this callback.
                            if (Integer.parseInt(articleModel.getTotal()) > currentPage * Consts.HTTP_DEFAULT_PAGESIZE) {
                                isAtEnd = false;
                            }
                            else {
                                isAtEnd = true;
                            }
                        }
                        else {
                            isAtEnd = true;
                        }

                        // The increment comes after the end test because that test uses the number
                        // of the page just received.
                        currentPage = currentPage + 1;
                        articleList.addAll(articleModel.getArticleList());
                        newsListAdapter.notifyDataSetChanged();
                        // Only a first load goes on to the banner. With a banner, the list stays
                        // behind the waiting view until setCycleAdvertisementData shows either the
                        // list or the reload view.
                        if (isShowingProgressView == true) {
                            //把ProgressView消除了。
                            if (hasCyclePageView) {
                                setCycleAdvertisementData();
                            }
                            else {
                                showNormalView();
                            }
                        }
                    }
                    else {
                        // A failure reported by the server resets paging and empties the rows, and
                        // the adapter is notified so the list shows nothing behind the reload
                        // view.
                        NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
                        currentPage = 0;
                        isAtEnd = false;
                        articleList.clear();
                        newsListAdapter.notifyDataSetChanged();
                        showNeedReloadView();       //通信失败了。
                    }
                }
                else {
                    // A null response gets the same reset as a reported failure.
                    NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
                    isAtEnd = false;
                    currentPage = 0;
                    articleList.clear();
                    newsListAdapter.notifyDataSetChanged();
                    showNeedReloadView();       //通信失败了。
                }
                //////////////
                NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                if (isShowingPulldownView == true || isShowingPullupView == true) {
                    newsList.onRefreshComplete();
                }
                ///////////////////////
                NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
                currentPage = 0;
                isAtEnd = false;
                articleList.clear();
                newsListAdapter.notifyDataSetChanged();
                showNeedReloadView();       //通信失败了。
                //////////////
                NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
            }
        });
    }

    @Override
    public void onDestroyView() {
        Log.d("NewsBaseFragment", "onDestroyView");
        if (newsListAdapter.getBufferedCycleViewPager() != null) {
            newsListAdapter.getBufferedCycleViewPager().stopTimer();
        }
        super.onDestroyView();
        if (totalView != null) {
            ((ViewGroup) totalView.getParent()).removeView(totalView);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// 通信函数
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void setCycleAdvertisementData() {
        HttpCommunicationUtil.getAppAdvertisement(cycleAdvertisementTag, 3,  new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response != null) {
                    GetAppAdvertisementResultModel advertisementData = HttpCommunicationUtil.parseGetAppAdvertisement(response);
                    if (advertisementData.isResponseSucceeded() == true) {
                        NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", false);
                        NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_DATA_LIST", advertisementData.getAdvertisementList());

                        newsListAdapter.recreateViewPageAdapter(advertisementData.getAdvertisementList());
                        showNormalView();
                    }
                    else {
                        NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
                        currentPage = 0;
                        isAtEnd = false;
                        articleList.clear();
                        showNeedReloadView();       //通信失败了。
                    }
                }
                else {
                    NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
                    isAtEnd = false;
                    currentPage = 0;
                    articleList.clear();
                    showNeedReloadView();       //通信失败了。
                }
                //////////////
                NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                super.onFailure(e, content);
                ///////////////////////
                NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_COMMUNICATION_FAILED", true);
                currentPage = 0;
                isAtEnd = false;
                articleList.clear();
                showNeedReloadView();       //通信失败了。
                //////////////
                NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_FIRST_GENERAL_NEWS_LIST", articleList);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /// ProgressiveView方面
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void showWaitingView() {
        pullToRefreshListLayout.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the list after a first load succeeds, either directly or once the banner ads arrive.
     */
    public void showNormalView() {
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.INVISIBLE);
        pullToRefreshListLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown after any failed article or banner request, and by onStart when the cached failed flag
     * is set.
     */
    protected void showNeedReloadView() {
        pullToRefreshListLayout.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.VISIBLE);
        processingView.setVisibility(View.INVISIBLE);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public class NewsListViewAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * The pager from the most recently built banner row, null until getView builds one.
         * onDestroyView and recreateViewPageAdapter use it.
         */
        private CycleViewPager bufferedCycleViewPager;

        ///////////////////////////////////
        private List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> advertisementDataList = new ArrayList<GetAppAdvertisementResultModel.AppAdvertisementDataModel>();
        /**
         * Holds one slot per ad at the same index, where null means the image is not loaded yet.
         * An empty list means no ads have been set.
         */
        private List<Bitmap> cyclePageBitmaps = new ArrayList<Bitmap>();
        /**
         * Pages are plain ImageViews, and each page's view doubles as its key object, which is why
         * isViewFromObject compares by identity.
         */
        private PagerAdapter viewPageAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return advertisementDataList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                if (cyclePageBitmaps.size() == 0) {
                    //增加头标记,意味着当前的cyclePageView尚未创建，还只是在请求数据。
                    ImageView ivTemp = new ImageView(getActivity());
                    ivTemp.setImageResource(R.drawable.logo_7hcn);
                    container.addView(ivTemp);
                    return ivTemp;
                }
                else if (cyclePageBitmaps.get(position) == null) {
                    //说明当前的数据早已请求过，现在正在请求Image数据
                    final ImageView ivTemp = new ImageView(getActivity());
                    ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
                    // A failed or cancelled load leaves the slot null, so the next instantiateItem
                    // for that position tries the load again.
                    ImageLoader.getInstance().loadImage(advertisementDataList.get(position).getPic(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            // Caching the bitmap in its slot lets a page recreated after swiping
                            // reuse it without loading again.
                            cyclePageBitmaps.set(position, arg2);
                            ivTemp.setImageBitmap(arg2);
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });

                    container.addView(ivTemp);
                    return ivTemp;
                }
                else {
                    //说明当前的数据早已请求过，并且Imagedata也早就取过了。
                    ImageView ivTemp = new ImageView(getActivity());
                    ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivTemp.setImageBitmap(cyclePageBitmaps.get(position));
                    container.addView(ivTemp);
                    return ivTemp;
                }
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page view that instantiateItem added to the container.
                container.removeView((View) object);
            }
        };
        ///////////////
        public NewsListViewAdapter(Context context) {
            this.context = context;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public CycleViewPager getBufferedCycleViewPager() {
            return bufferedCycleViewPager;
        }

        @Override
        public int getCount() {
            if (hasCyclePageView == true) {
                return articleList.size() + 1;
            }
            else {
                return articleList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        ////////
        private class NewsListViewHolder{
            public ImageView thumbImage;
            public TextView newsTitle;
            public TextView newsThumb;
            public TextView newsAddDate;
        }
        //////////////////////////////////////////////
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position == 0 && hasCyclePageView == true) {
                final RelativeLayout rl = (RelativeLayout)layoutInflater.inflate(R.layout.cycle_advertisement_view_layout, null, false);
                CycleViewPager cvp = (CycleViewPager)rl.findViewById(R.id.advertise_view_pager);
                ViewGroup.LayoutParams lp = cvp.getLayoutParams();
                // The height is derived from a third of screenWidth; a 1080 px wide screen gives
                // 360 as the size part of the spec.
                lp.height = View.MeasureSpec.makeMeasureSpec(screenWidth/3, View.MeasureSpec.getMode(lp.height));
                cvp.setLayoutParams(lp);
                cvp.setAdapter(viewPageAdapter);
                // Remembered so onDestroyView can stop the timer and recreateViewPageAdapter can
                // re-set the adapter on this pager.
                bufferedCycleViewPager = cvp;
                // Auto-scroll starts here only when ads already exist; otherwise
                // recreateViewPageAdapter starts it once they arrive.
                if (advertisementDataList.size() > 0) {
                    startScrollPagerTimer();
                }
                cvp.setOnSingleTouchListener(new CycleViewPager.OnSingleTouchListener() {
                    @Override
                    public void onSingleTouch() {
                        // A tap acts on the index that onPageSelected saved. Until a page has been
                        // selected once, nothing is stored and the tap does nothing.
                        Object currentCyclicSelected = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_CURRENT_SELECTED");
                        if (currentCyclicSelected != null) {
                            Integer currentCyclicSelectedInteger = (Integer)currentCyclicSelected;
                            GetAppAdvertisementResultModel.AppAdvertisementDataModel aadm = advertisementDataList.get(currentCyclicSelectedInteger);
                            /*
                             如果能提取则出去CommonNewsContentActivity，否则去另一个Activty
                             */
                            String idRes = URLUtil.extraceArticleID(aadm.getUrl());
                            if (idRes != null) {
                                //转到内置的NewsContentActivity。即时提取到了ID
                                Intent intent = new Intent(getActivity(), CommonNewsContentActivity.class);
                                intent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", idRes);
                                startActivity(intent);
                            }
                            else {
                                //用于显示真正
                                Intent intent = new Intent(getActivity(), CommonURLActivity.class);
                                intent.putExtra("COMMONURLACTIVITY_PARAMS_NEWSID", aadm.getUrl());
                                startActivity(intent);
                            }
                        }
                    }
                });

                cvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int currentPos) {
                        TextView tv = (TextView)rl.findViewById(R.id.advertise_hint);
                        // An index past the end of the ad list blanks the title hint instead of
                        // reading out of range.
                        if (advertisementDataList != null && advertisementDataList.size() > currentPos) {
                            GetAppAdvertisementResultModel.AppAdvertisementDataModel aadm = advertisementDataList.get(currentPos);
                            tv.setText(aadm.getTitle());
                            // The saved index serves both the tap handler and a rebuilt banner
                            // row, which restores the title and page from it.
                            NewsViewDataManager.getInstance().setViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_CURRENT_SELECTED", currentPos);
                        }
                        else {
                            tv.setText("");
                        }
                    }
                });

                // Restores the hint and page only when ads exist; without a saved index, the first
                // ad's title is shown.
                if (advertisementDataList.size() > 0) {
                    TextView tv = (TextView)rl.findViewById(R.id.advertise_hint);
                    //恢复之前选中的广告
                    Object currentCyclicSelected = NewsViewDataManager.getInstance().getViewData(baseCategory, tabPosition, "KEY_CYCLIC_VIEWPAGE_CURRENT_SELECTED");
                    if (currentCyclicSelected != null) {
                        Integer currentCyclicSelectedInteger = (Integer)currentCyclicSelected;
                        tv.setText(advertisementDataList.get(currentCyclicSelectedInteger).getTitle());
                        //此外，还需要将ViewPager设置成这个数字；
                        bufferedCycleViewPager.setCurrentItem(currentCyclicSelectedInteger + 1);
                    }
                    else {
                        tv.setText(advertisementDataList.get(0).getTitle());
                    }
                }

                return rl;
            }
            else {
                // With a banner, row position 3 reads articleList index 2.
                final int i = (hasCyclePageView == true ? position - 1 : position);
                final ArticleListModel.ArticleListInfo ali = articleList.get(i);
                if (convertView == null) {
                    RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.news_list_item_layout, null);
                    NewsListViewHolder holder = new NewsListViewHolder();
                    holder.newsTitle = (TextView) view.findViewById(R.id.news_list_title);
                    holder.newsThumb = (TextView) view.findViewById(R.id.news_list_thumb);
                    holder.newsAddDate = (TextView) view.findViewById(R.id.news_list_add_date);
                    holder.thumbImage = (ImageView) view.findViewById(R.id.news_thumb);
                    view.setTag(holder);
                    convertView = view;
                }
                NewsListViewHolder holder = (NewsListViewHolder) convertView.getTag();
                // A recycled row drops the thumbnail of the article it showed before, and a late
                // load for that article is not shown in it.
                if (holder.thumbImage.getTag() != ali) {
                    holder.thumbImage.setImageDrawable(null);
                }
                holder.thumbImage.setTag(ali);
                holder.newsTitle.setText(ali.getTitle());
                // The description line is shown only when its text is non-blank after trimming.
                if (ali.getDescription() != null && ali.getDescription().trim().length() != 0) {
                    holder.newsThumb.setVisibility(View.VISIBLE);
                } else {
                    holder.newsThumb.setVisibility(View.GONE);
                }

                holder.newsAddDate.setText(ali.getAddTime());
                // A missing date is hidden with INVISIBLE, so the row keeps its layout space.
                if (ali.getAddTime() == null) {
                    holder.newsAddDate.setVisibility(View.INVISIBLE);
                } else {
                    holder.newsAddDate.setVisibility(View.VISIBLE);
                }
                // Starts a load on every bind. The completion handler checks the tag, so a row
                // already rebound to another article ignores the late bitmap.
                if (ali.getThumb() != null && ali.getThumb().trim().length() != 0) {
                    holder.thumbImage.setVisibility(View.VISIBLE);
                    final ImageView ivTemp = holder.thumbImage;
                    ImageLoader.getInstance().loadImage(ali.getThumb().trim(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                            if (ivTemp.getTag() == ali) {
                                ivTemp.setImageBitmap(arg2);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });
                } else {
                    holder.thumbImage.setVisibility(View.GONE);
                }

                //设置newsThumb的宽度
                //只有content的宽度需要设置。title的宽度由系统自动处理。
                int totalWidthInPx = screenWidth;
                totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 10);
                totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 25);

                if (ali.getThumb() != null && ali.getThumb().trim().length() != 0) {
                    totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 75);  //图片宽度
                    totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 5);        //文字与大图中间的间隙
                }
                totalWidthInPx = totalWidthInPx * 2;
                totalWidthInPx -= DisplayUtil.dip2px(getActivity(), 50);      //多减了一部分，以腾出距离。

                // Measures with the text view's own paint at its current text size, so the cut
                // matches how the text is drawn; the end is replaced by an ellipsis.
                Paint paint = holder.newsThumb.getPaint();
                paint.setTextSize(holder.newsThumb.getTextSize());
                String ellipsizedDescription = (String)TextUtils.ellipsize(ali.getDescription(), (TextPaint)paint, totalWidthInPx, TextUtils.TruncateAt.END);
                holder.newsThumb.setText(ellipsizedDescription);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            if (hasCyclePageView == true && position == 0) {
                return NEWS_LIST_TYPE_CYCLE_PAGEVIEW;                   //返回CyclePageView
            }
            else {
                return NEWS_LIST_TYPE_NEWS;                         //返回NEWS列表
            }
        }

        @Override
        public int getViewTypeCount() {
            if (hasCyclePageView) {
                return 2;
            }
            else {
                return 1;
            }
        }

        /**
         * Does nothing until getView has built a banner pager.
         */
        private void startScrollPagerTimer() {
            if (bufferedCycleViewPager != null) {
                bufferedCycleViewPager.startTimer();
            }
        }

        /**
         * Resets every image slot to null, one per ad, so instantiateItem fetches each image
         * again. Before getView has built the banner row there is no pager yet; getView then
         * builds it from this list.
         */
        public void recreateViewPageAdapter(List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> advertisementDataList) {
            cyclePageBitmaps.clear();
            for (int i = 0; i < advertisementDataList.size(); ++i) {
                cyclePageBitmaps.add(null);
            }
            // Keeps the caller's list object as the ad source, the same list stored under
            // KEY_CYCLIC_VIEWPAGE_DATA_LIST.
            this.advertisementDataList = advertisementDataList;
            if (bufferedCycleViewPager != null) {
                // Setting the adapter again makes the existing pager rebuild its pages from the
                // new ads and the emptied bitmap slots.
                bufferedCycleViewPager.setAdapter(viewPageAdapter);
            }
            startScrollPagerTimer();
        }
    }
}
