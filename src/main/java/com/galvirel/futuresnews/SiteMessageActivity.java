/*
 * Shows the user's site messages as a paged list that the user can pull down to reload from the
 * first page or pull up to append the next page. Every load goes through communicate, whose
 * response handler updates the shared nextPage, isAtEnd and messageInfoList state and then
 * notifies the adapter, which reads messageInfoList directly. The first load shows a full-screen
 * waiting view, later loads use the list's pull indicators, and any failed or unsuccessful
 * response clears the list and switches to a reload view.
 */
package com.galvirel.futuresnews;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.models.MessageListModel;
import com.galvirel.futuresnews.utils.Consts;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SiteMessageActivity extends CommonBaseActivity {


    private PullToRefreshListView messageList;
    /**
     * Page number requested by the next load: starts at 1, goes up by one after each successful
     * page, and is reset to 1 by a pull-down or by any failed response.
     */
    private int nextPage = 1;
    /**
     * Set when a successful page comes back shorter than the page size; a pull-up then shows a
     * toast instead of sending a request.
     */
    private boolean isAtEnd = false;
    private RelativeLayout processingView;
    private LinearLayout pullToRefreshListLayout;
    private RelativeLayout needReloadView;
    private MenuItem returnMenuItem;

    /**
     * Holds the row's child views so a recycled row can be refilled without calling findViewById
     * again; it is stored as the row view's tag.
     */
    private class SiteMessageViewHolder{
        public TextView messageTitle;
        public TextView messageFrom;
        public TextView messageDate;
        public ImageView thumbImage;
    }

    /**
     * Has no list of its own: the count and the rows come from the enclosing activity's
     * messageInfoList, so every change to that list must be followed by notifyDataSetChanged.
     */
    public class SiteMessageListAdapter extends BaseAdapter{

        private Context context;
        private LayoutInflater layoutInflater;

        public SiteMessageListAdapter(Context ctx){
            context = ctx;
            layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return messageInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SiteMessageViewHolder viewHolder = null;
            MessageListModel.MessageInfo mi = messageInfoList.get(position);

            if(convertView == null){
                RelativeLayout layout =  (RelativeLayout)layoutInflater.inflate(R.layout.site_message_list_item_layout,
                        null);
                viewHolder = new SiteMessageViewHolder();
                viewHolder.messageFrom = (TextView)layout.findViewById(R.id.message_from);
                viewHolder.messageDate = (TextView)layout.findViewById(R.id.message_date);
                viewHolder.messageTitle = (TextView)layout.findViewById(R.id.message_title);
                viewHolder.thumbImage = (ImageView)layout.findViewById(R.id.sitemessage_thumb);
                convertView = layout;
                convertView.setTag(viewHolder);
            }
            // Both new and recycled rows get their holder from the tag here, so a recycled row
            // only has its three text fields replaced.
            viewHolder = (SiteMessageViewHolder)convertView.getTag();

            viewHolder.messageDate.setText(mi.getAddTime());
            viewHolder.messageFrom.setText(mi.getFromUser());
            viewHolder.messageTitle.setText(mi.getTitle());

            return convertView;
        }
    }

    /**
     * Built up page by page by the response handler: cleared when page 1 arrives, appended to for
     * later pages, and emptied on any failure.
     */
    private List<MessageListModel.MessageInfo> messageInfoList = new ArrayList<>();
    private SiteMessageListAdapter messageListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_site_message);

        messageList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        // BOTH enables pull-down and pull-up; the calls with (false, true) change only the labels
        // of the pull-up footer, so the header keeps its default labels.
        messageList.setMode(PullToRefreshBase.Mode.BOTH);
        messageList.getLoadingLayoutProxy(false,true).setPullLabel(getString(R.string.pull_up_to_load_more));
        messageList.getLoadingLayoutProxy(false,true).setRefreshingLabel(getString(R.string.pull_up_loading_more));
        messageList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_up_release_to_load_more));
        pullToRefreshListLayout = (LinearLayout)findViewById(R.id.pull_to_refresh_list_layout);
        processingView = (RelativeLayout)findViewById(R.id.ready_wait_layout);
        needReloadView = (RelativeLayout)findViewById(R.id.please_reload_layout);
        messageListAdapter = new SiteMessageListAdapter(this);
        messageList.setAdapter(messageListAdapter);
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Reset before the request so that the response sees page 1 and clears the old
                // rows before adding the new ones.
                nextPage = 1;
                isAtEnd = false;

                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                communicate(false, true, false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isAtEnd){
                    displayDefaultToast("没有更多信息");
                    // The footer has already entered its refreshing state, so it must be completed
                    // here, or it stays stuck because no response will arrive to complete it.
                    messageList.onRefreshComplete();
                } else {
                    communicate(false, false, true);
                }
            }
        });

        // The first load uses the full-screen waiting view and neither pull indicator, so the
        // response completes no pull animation.
        showWaitingView();
        communicate(true,false,false);
    }

    /**
     * Loads page nextPage of the message list, Consts.HTTP_DEFAULT_PAGESIZE items per page. The
     * three flags tell the response which indicator started the request: the full-screen waiting
     * view for the first load, or the pull-down or pull-up header.
     */
    private void communicate(final boolean isShowingProgressView, final boolean isShowingPulldownView, final boolean isShowingPullupView) {
        HttpCommunicationUtil.getMessageList(UserCommonDataManager.getInstance().getHashcode(),
                nextPage,
                Consts.HTTP_DEFAULT_PAGESIZE,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {

                        // Only the pull-started loads have an indicator running; the first load's
                        // waiting view is handled further down.
                        if(isShowingPulldownView || isShowingPullupView){
                            messageList.onRefreshComplete();
                        }

                        // Page 1 replaces the list instead of adding to it, for example after a
                        // pull-down or the first load.
                        if(nextPage == 1){
                            messageInfoList.clear();
                        }

                        if(json != null) {

                            MessageListModel messageListModel = HttpCommunicationUtil.parseGetMessageList(json);
                            if (messageListModel.isResponseSucceeded()) {
                                // a page shorter than the page size is the last one
                                if (messageListModel.getMessageList().size() < Consts.HTTP_DEFAULT_PAGESIZE) {
                                    isAtEnd = true;
                                } else {
                                    isAtEnd = false;
                                }

                                // Example: page 1 returns a full page, so nextPage becomes 2 and
                                // isAtEnd stays false; page 2 returns fewer items, so isAtEnd
                                // becomes true and the next pull-up sends no request.
                                nextPage++;

                                messageInfoList.addAll(messageListModel.getMessageList());
                                messageListAdapter.notifyDataSetChanged();

                                // A last page of exactly HTTP_DEFAULT_PAGESIZE items leaves isAtEnd
                                // false, so the next pull-up returns 0 items and this toast is the
                                // only sign that the list has ended.
                                if(messageListModel.getMessageList().size() == 0){
                                    displayDefaultToast("没有更多的站内消息。");
                                }

                                // Only the first load hides the waiting view; pull loads leave the
                                // visible list in place.
                                if(isShowingProgressView){
                                    showNormalView();
                                }
                            } else {
                                // The server answered but reported no success, so paging restarts
                                // from page 1 and the emptied list is replaced by the reload view.
                                nextPage = 1;
                                isAtEnd = false;
                                messageInfoList.clear();
                                messageListAdapter.notifyDataSetChanged();
                                showNeedReloadView();
                            }
                        } else {
                            // A null body is handled the same way as a response with no success.
                            isAtEnd = false;
                            nextPage = 1 ;
                            messageInfoList.clear();
                            messageListAdapter.notifyDataSetChanged();
                            showNeedReloadView();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String content) {
                        super.onFailure(throwable, content);

                        // A failed pull load still has to stop its spinning indicator before the
                        // view is switched.
                        if(isShowingPulldownView || isShowingPullupView){
                            messageList.onRefreshComplete();
                        }
                        isAtEnd = false;
                        nextPage = 1;
                        messageInfoList.clear();
                        messageListAdapter.notifyDataSetChanged();
                        showNeedReloadView();
                    }
                });
    }

    public void showWaitingView(){
        // Each of the three show methods makes exactly one of the list layout, the waiting view
        // and the reload view visible.
        pullToRefreshListLayout.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.VISIBLE);
    }

    public void showNormalView(){
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.INVISIBLE);
        pullToRefreshListLayout.setVisibility(View.VISIBLE);
    }

    protected void showNeedReloadView(){
        pullToRefreshListLayout.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.VISIBLE);
        processingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_site_message_menu, menu);
        // The return item is taken by its index in the inflated menu, so the menu layout's item
        // order must match that constant.
        returnMenuItem = menu.getItem(Consts.SITE_MESSAGE_MENU_ITEM_RETURN_POSITION);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The return action closes the activity; all other items go to the superclass, whose
        // return value is passed on.
        switch(item.getItemId()){
            case R.id.action_return:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}
