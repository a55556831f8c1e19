/*
 * Owns the activity's root FrameLayout and switches it between the native home page and the
 * browser view according to the current tab's URL, with an optional search page laid over both.
 * Page-start events from TabController and tab switch and stop events all lead to switchMainPage,
 * which creates views lazily, pauses the outgoing view, swaps in the incoming one at the bottom of
 * the stack and resumes it. Pause and resume are skipped while the search page is attached.
 * onDestroy unregisters from TabController and destroys both views.
 */
package zentetro.norvitix.video.downloader.home;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import zentetro.norvitix.video.downloader.activity.BrowserActivity;
import zentetro.norvitix.video.downloader.locationbar.SearchLayout;
import zentetro.norvitix.video.downloader.tab.NativeViewDelegate;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.tab.TabObserver;
import zentetro.norvitix.video.downloader.tab.WebViewTab;
import zentetro.norvitix.video.downloader.utils.UrlUtils;

public class HomeRoot {

    public enum MainViewType{
        Home,
        Browser
    }

    private FrameLayout mRootView;
    private BrowserActivity mActivity;

    private HomePageView homePager;
    private BrowserView browserView;
    private NativeViewDelegate mainView;
    /**
     * Null until the first switch; getMainViewType reports Home in that case.
     */
    private MainViewType curMainViewType;
    private SearchLayout mSearchPager;

    public HomeRoot(BrowserActivity activity) {
        mActivity = activity;
        TabController.getInstance().addCurWebViewClient(mWebViewClient);
        TabController.getInstance().addTabObserver(mTabObserver);
        mRootView = new FrameLayout(mActivity);
        // The root stays empty until switchMainPage runs from one of the callbacks registered
        // above.
        TabController.getInstance().loadUrl(UrlUtils.getDefaultHomeUrl(), false);
    }


    public FrameLayout getRootView() {
        return mRootView;
    }

    /**
     * Creates the home view once, sized to fill the root; later calls return the same instance.
     */
    public NativeViewDelegate getAndInitHomePager() {
        if (homePager == null){
            homePager = new HomePageView(mActivity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            homePager.getRootView().setLayoutParams(lp);
        }
        return homePager;
    }

    public BrowserView getAndInitBrowserView() {
        if (browserView == null){
            browserView = new BrowserView(mActivity);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            browserView.getRootView().setLayoutParams(lp);
        }
        return browserView;
    }

    public void onResume(){
        callMainViewResume();
    }

    private void updateMainView(){
        String url = TabController.getInstance().getCurTabUrl();
        switchMainPage(url);
    }

    /**
     * A null or empty URL is normalised to "" before switching; any non-home URL also closes the
     * search page so the loaded site is visible.
     */
    private WebViewClient mWebViewClient = new WebViewClient(){
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (TextUtils.isEmpty(url)){
                url = "";
            }
            switchMainPage(url);
            if (!UrlUtils.isHomeUrl(url)){
                hideSearchPager();
            }
        }
    };

    /**
     * Example: at start curMainViewType is null, so a home URL adds HomePageView and returns
     * false; a later web URL pauses and removes home, adds BrowserView, resumes it and returns
     * true. A URL of the type already shown changes nothing. Views go in at index 0 so an attached
     * search page stays on top, and only a switch to the browser returns true.
     */
    private boolean switchMainPage(String url) {
        if (UrlUtils.isHomeUrl(url)){
            NativeViewDelegate homePage = getAndInitHomePager();
            if (curMainViewType != MainViewType.Home){
                // Pause runs before mainView changes so the outgoing view receives it, and resume
                // runs after so the incoming one does.
                callMainViewPause();
                if (mainView != null && mainView.getView() != null){
                    mRootView.removeView(mainView.getView());
                }
                mRootView.addView((View) homePage, 0);
                curMainViewType = MainViewType.Home;
                mainView = homePage;
                callMainViewResume();
            }
        } else {
            BrowserView browserPage = getAndInitBrowserView();
            if (curMainViewType != MainViewType.Browser ){
                callMainViewPause();
                if (mainView != null && mainView.getView() != null){
                    mRootView.removeView(mainView.getView());
                }
                mRootView.addView(browserPage, 0);
                curMainViewType = MainViewType.Browser;
                mainView = browserPage;
                callMainViewResume();
                return true;
            }
        }
        return false;
    }
    private void callMainViewPause() {
        // While the search page covers the root, the main view is neither paused nor resumed.
        if (!isSearchPagerShowing()) {
            if (getMainDelegate() != null) {
                getMainDelegate().onPause();
            }
        }
    }

    private void callMainViewResume() {
        if (!isSearchPagerShowing()) {
            if (getMainDelegate() != null) {
                getMainDelegate().onResume();
            }
        }
    }

    private NativeViewDelegate getMainDelegate() {
        // Falls back to homePager before any main view has been chosen.
        return mainView == null ? homePager : mainView;
    }

    public MainViewType getMainViewType(){
        return curMainViewType == null ? MainViewType.Home : curMainViewType;
    }

    public NativeViewDelegate getMainView() {
        return mainView;
    }

    public void showSearchPager(String url){
        if (mSearchPager == null){
            mSearchPager = new SearchLayout(mActivity);
        }
        // Removing first lets a repeated call put the page back on top, since adding a view that
        // already has a parent throws.
        mRootView.removeView(mSearchPager);
        mSearchPager.setSearchText(url);
        mRootView.addView(mSearchPager);
    }

    public void hideSearchPager(){
        if (isSearchPagerShowing()) {
            mRootView.removeView(mSearchPager);
        }
    }

    private TabObserver mTabObserver = new TabObserver() {
        @Override
        public void tabCreated(WebViewTab tab) {

        }

        @Override
        public void tabSwitched(WebViewTab tab) {
            updateMainView();
            if(browserView != null){
                browserView.tabSwitched(tab);
            }
        }

        @Override
        public void tabStop(WebViewTab tab) {
            // Only a stop on the current tab can change which view is shown.
            if (TabController.getInstance().isCurrentTab(tab)){
                updateMainView();
            }
        }
    };

    public void onDestroy() {
        TabController.getInstance().removeCurWebViewClient(mWebViewClient);
        TabController.getInstance().removeTabObserver(mTabObserver);
        // Both views are destroyed and dropped, so a later getAndInit call would build fresh ones.
        if (homePager != null){
            homePager.onDestroy();
            homePager = null;
        }
        if (browserView != null){
            browserView.onDestroy();
            browserView = null;
        }
    }

    private boolean isSearchPagerShowing(){
        // The search page counts as showing exactly while it has a parent.
        return mSearchPager != null && mSearchPager.getParent() != null;
    }

    /**
     * Back is handled in this order: an open search page is closed and back is consumed; otherwise
     * the main view decides, which for home is always false; only when no main view exists yet
     * does TabController.goBack decide.
     */
    public boolean goBack(){
        if (isSearchPagerShowing()){
            hideSearchPager();
            return true;
        } else if (mainView != null) {
            return mainView == homePager && homePager.handleBack() || mainView == browserView && browserView.handleBack();
        } else {
            return TabController.getInstance().goBack();
        }
    }



}
