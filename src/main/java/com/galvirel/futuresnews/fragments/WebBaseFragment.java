/*
 * Shows one web page in a WebView inside a fragment that keeps its inflated view across view
 * re-creation, and switches among a waiting overlay, a reload overlay, a login prompt and the page
 * itself. The first load runs once, from onStart or, for a page whose arguments mark it as
 * login-gated, from a successful UserLoginEvent; it configures the WebView and loads urlString.
 * After the first page finishes, each navigation is intercepted. Redirect and article links open
 * CommonNewsContentActivity with a news id. Links in the current numeric category load in place.
 * tel: links go to a view intent, and anything else opens as a direct URL.
 * currentCategoryAndPageInfo records the category on screen so paging links stay inline.
 */
package com.galvirel.futuresnews.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galvirel.futuresnews.CommonNewsContentActivity;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.datamanager.UserCommonDataManager;
import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.eventbus.UserLoginEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebBaseFragment extends Fragment {
    /**
     * Argument key whose value "1" marks the page as needing a logged-in user; any other value, or
     * no arguments, means no gate.
     */
    public static final String WEBBASEFRAGMENT_PLEASE_LOGIN_KEY = "WEBBASEFRAGMENT_PLEASE_LOGIN_KEY";
    /**
     * Kept by the fragment after onDestroyView so the same WebView, with its loaded page, is
     * handed back when the view is created again.
     */
    private View totalView;

    private RelativeLayout needReloadView;
    private RelativeLayout processingView;
    private RelativeLayout pleaseLoginView;
    private WebView webView;

    private String urlString;
    /**
     * Read from the arguments only when the view is first inflated, and afterwards holds "1" or
     * another string, never null.
     */
    private String needLogin = null;

    /**
     * Stays true until processFirstTime runs; onStart and onEventMainThread both check it so the
     * page is loaded at most once per fragment.
     */
    private boolean isFirstTime = true;
    private boolean isViewRebuilt = true;
    /**
     * Set by onPageFinished; until then shouldOverrideUrlLoading ignores every navigation.
     */
    private boolean isFirstTimeFinished = false;

    public String getUrlString() {
        return urlString;
    }

    /**
     * Must be set before onStart triggers the first load, since processFirstTime passes this value
     * to the regex matcher and to loadUrl.
     */
    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    /**
     * Appended to the app's files directory; the same folder serves as both the WebView database
     * path and app cache path.
     */
    private static final String APP_CACHE_DIRNAME = "/webbasefragmentcache";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("NewsBaseFragment", "onCreateView");

        View view;

        // A kept view was detached from its old parent in onDestroyView, so it can be returned as
        // is; overlays and login state are left as they were.
        if (totalView != null) {
            isViewRebuilt = false;
            view = totalView;
            EventBusWrapper.register(this);
        } else {
            isViewRebuilt = true;

            view = inflater.inflate(R.layout.fragment_web_base_layout, container, false);
            totalView = view;

            processingView = (RelativeLayout) view.findViewById(R.id.ready_wait_layout);
            needReloadView = (RelativeLayout) view.findViewById(R.id.please_reload_layout);
            pleaseLoginView = (RelativeLayout) view.findViewById(R.id.please_login_layout);
            webView = (WebView) view.findViewById(R.id.web_view);

            Bundle argumentsBundle = getArguments();
            if (argumentsBundle != null) {
                // getString falls back to "0" when the key is absent, so needLogin holds a value
                // even for bundles that never set it.
                needLogin = getArguments().getString(WEBBASEFRAGMENT_PLEASE_LOGIN_KEY, "0");
            } else {
                needLogin = "0";
            }

            if (needLogin != null && needLogin.length() > 0 && needLogin.equals("1")) {
                // A gated page for a logged-out user shows the login prompt here; a logged-in user
                // gets no overlay yet because onStart loads at once.
                if (!UserCommonDataManager.getInstance().isUserLogin()) {
                    showPleaseLoginView();
                }
            }

            // Delivers UserLoginEvent to onEventMainThread. The kept view registers again above,
            // since onDestroyView unregisters.
            EventBusWrapper.register(this);
        }

        return view;
    }

    @Override
    public void onStart() {
        // Loads on the first start either when the page is not gated or when the user is already
        // logged in. For needLogin "1" and a logged-out user neither branch runs, the login prompt
        // stays, and loading waits for onEventMainThread.
        if (isFirstTime && !"1".equals(needLogin)) {
            processFirstTime();
        } else if (isFirstTime && UserCommonDataManager.getInstance().isUserLogin()) {
            processFirstTime();
        }

        super.onStart();
    }

    private void processFirstTime() {
        // Cleared before anything else so a later onStart or login event cannot start a second
        // load.
        isFirstTime = false;
        isViewRebuilt = false;
        showWaitingView();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every finished page, not only the first, so each in-place load also
                // ends by showing the WebView.
                showNormalView();
                isFirstTimeFinished = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("FuturesNews", url);

                // Before the first page has finished, navigations fall through to return true and
                // are silently dropped.
                if (isFirstTimeFinished) {
                    if (url.indexOf("mp.weixinbridge.com/mp/wapredirect") >= 0) {
                        // For a redirect link, the target is everything after "url=" (hence the
                        // offset of 4). It is decoded and searched for "/digits-digits", and the
                        // first number is the news id. For example, decoded text containing
                        // "/123-4" matches "/123-4"; the dash sits at index 4, so substring(1, 4)
                        // gives "123". Without a match nothing opens.
                        int startIndex = url.indexOf("url=");
                        if (startIndex >= 0) {
                            String encodedUrl = url.substring(startIndex + 4);

                            try {
                                String urlDecoded = URLDecoder.decode(encodedUrl, "utf-8");

                                Pattern pattern = Pattern.compile("/\\d+-\\d+");
                                Matcher matcher = pattern.matcher(urlDecoded);
                                if (matcher.find()) {
                                    String matched = matcher.group();
                                    int barPos = matched.indexOf("-");

                                    Intent contentIntent = new Intent(getActivity(), CommonNewsContentActivity.class);
                                    contentIntent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", matched.substring(1, barPos));
                                    startActivity(contentIntent);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (tryToDestractCategoryAndPage(url) != null
                            && (currentCategoryAndPageInfo != null && tryToDestractCategoryAndPage(url).getCategory().equals(currentCategoryAndPageInfo.getCategory()))) {
                        // Reached only when the link's "/digits-digits" part has the same first
                        // number as the current category; e.g. current category "12" and a link
                        // with "/12-3" records page "3" and loads in place. With a non-null
                        // current pair the helper's "/digits" fallback never applies, so only
                        // dashed links qualify, including an article link whose first number
                        // equals the category.
                        currentCategoryAndPageInfo = tryToDestractCategoryAndPage(url);
                        view.loadUrl(url);
                    } else if (url.startsWith("tel:")) {
                        // tel: links are handed to an ACTION_VIEW intent instead of the WebView.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                    } else {
                        // Other links are decoded and searched for "article/digits-digits";
                        // substring(8, barPos) skips the eight characters of "article/". For
                        // example "article/456-7" has its dash at 11, giving id "456". Links
                        // without that shape open as a direct URL with the favourite control
                        // hidden.
                        try {
                            String urlDecoded = URLDecoder.decode(url, "utf-8");

                            Pattern pattern = Pattern.compile("article/\\d+-\\d+");
                            Matcher matcher = pattern.matcher(urlDecoded);
                            if (matcher.find()) {
                                String matched = matcher.group();
                                int barPos = matched.indexOf("-");

                                Intent contentIntent = new Intent(getActivity(), CommonNewsContentActivity.class);
                                contentIntent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEWSID", matched.substring(8, barPos));
                                startActivity(contentIntent);
                            } else {
                                Intent contentIntent = new Intent(getActivity(), CommonNewsContentActivity.class);
                                contentIntent.putExtra("COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE", Boolean.valueOf(true));
                                contentIntent.putExtra("COMMONNEWSACTIVITY_PARAMS_DIRECT_URL", urlDecoded);
                                startActivity(contentIntent);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // If decoding fails, the link is loaded inside this WebView instead of
                            // opening an activity.
                            view.loadUrl(url);
                        }
                    }
                }

                // Returning true in every path keeps the WebView from navigating by itself; pages
                // load in place only through the explicit loadUrl calls above.
                return true;
            }
        });

        // LOAD_DEFAULT uses cached content when valid. DOM storage, databases and app cache all
        // point at the private cache folder, and JavaScript is turned on before the first load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME;
        webView.getSettings().setDatabasePath(cacheDirPath);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);

        // On the first load currentCategoryAndPageInfo is still null, so a plain "/digits" URL
        // also counts, e.g. a URL ending in "/12" seeds category "12", page "1".
        currentCategoryAndPageInfo = tryToDestractCategoryAndPage(urlString);
        webView.loadUrl(urlString);
    }

    /**
     * Event bus callback on the main thread. A login-gated fragment starts loading once login
     * succeeds, unless its first load already ran.
     */
    public void onEventMainThread(UserLoginEvent event) {
        if (isFirstTime && event.isSucceeded() && "1".equals(needLogin)) {
            processFirstTime();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d("NewsBaseFragment", "onDestroyView");
        // Unregisters so login events stop arriving while there is no view; onCreateView registers
        // again when the view returns.
        EventBusWrapper.unregister(this);
        super.onDestroyView();
        // Removes the kept view from its old container so onCreateView can attach it to a new one,
        // since a view may have only one parent.
        if (totalView != null) {
            ((ViewGroup) totalView.getParent()).removeView(totalView);
        }
    }

    /**
     * Each of the four show methods makes exactly one of the WebView and the three overlays
     * visible. The rest are set to INVISIBLE, which keeps their layout space.
     */
    public void showWaitingView() {
        webView.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.INVISIBLE);
        pleaseLoginView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.VISIBLE);
    }

    public void showNormalView() {
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.INVISIBLE);
        pleaseLoginView.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.VISIBLE);
    }

    protected void showNeedReloadView() {
        webView.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.VISIBLE);
        processingView.setVisibility(View.INVISIBLE);
        pleaseLoginView.setVisibility(View.INVISIBLE);
    }

    protected void showPleaseLoginView() {
        webView.setVisibility(View.INVISIBLE);
        needReloadView.setVisibility(View.INVISIBLE);
        processingView.setVisibility(View.INVISIBLE);
        pleaseLoginView.setVisibility(View.VISIBLE);
    }

    /**
     * Null until the first load. It is replaced on each in-place category load and compared by
     * category only, so pages in a category share it.
     */
    private CategoryAndPagePair currentCategoryAndPageInfo;

    /**
     * Category and page as digit strings cut from a URL; page is "1" when the URL gave only a
     * category.
     */
    private static class CategoryAndPagePair {
        private String category;
        private String page;

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getPage() {
            return page;
        }

        public void setPage(String page) {
            this.page = page;
        }
    }

    /**
     * First tries "/digits-digits": "/12-3" gives category "12", page "3". Failing that, and only
     * while no current pair exists, the first "/digits" anywhere in the URL gives that category
     * with page "1". Otherwise it returns null.
     */
    private CategoryAndPagePair tryToDestractCategoryAndPage(final String urlString) {
        CategoryAndPagePair cpp = null;

        {
            Pattern pattern = Pattern.compile("/\\d+-\\d+");
            Matcher matcher = pattern.matcher(urlString);
            if (matcher.find()) {
                CategoryAndPagePair temp = new CategoryAndPagePair();
                String matched = matcher.group();
                int barPos = matched.indexOf("-");
                temp.setCategory(matched.substring(1, barPos));
                temp.setPage(matched.substring(barPos + 1));

                cpp = temp;
                return cpp;
            }
        }

        {
            Pattern pattern = Pattern.compile("/\\d+");
            Matcher matcher = pattern.matcher(urlString);

            if (matcher.find() && currentCategoryAndPageInfo == null) {
                CategoryAndPagePair temp = new CategoryAndPagePair();
                String matched = matcher.group();
                temp.setCategory(matched.substring(1));
                temp.setPage("1");

                cpp = temp;
                return cpp;
            }
        }

        return cpp;
    }
}
