/*
 * Keeps the app-wide ordered list of browser tabs and which one is current, and notifies
 * registered ITabObserver listeners as tabs are created, switched and closed. Creation runs
 * createNewTab, then createTab, which enforces the tab cap, inserts the tab, loads the home URL
 * and fires tabCreated. It then optionally calls switchToTab, which pauses the old tab, resumes
 * the new one and fires tabSwitched. Closing picks a successor with nextActiveTab and switches to
 * it before the old tab is removed. The controller also holds the shared WebViewClient and
 * WebChromeClient lists that each tab's clients forward to while that tab is current, plus a
 * counter for numbered native URLs.
 */
package zentetro.norvitix.video.downloader.tab;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zentetro.norvitix.video.downloader.utils.BrowserHelper;
import zentetro.norvitix.video.downloader.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class TabController {

    /**
     * Shared instance, created lazily by getInstance and set back to null by onDestroy.
     */
    private static TabController instance;

    public static final int MAX_VISIT_QUEUE_SIZE = 4;
    /**
     * Checked by createTab: once 20 tabs exist it returns null, and so do the creation paths built
     * on it.
     */
    public static final int MAX_TAB_NUMBER = 20;

    /**
     * Created by initNativeUrls and incremented before each use, so the first allocated suffix is
     * the initial value plus one.
     */
    private AtomicInteger nativeIndex;
    /**
     * Stays null until initNativeUrls runs; being non-null is the sign that initialisation has
     * happened.
     */
    private List<String> allocatedNativeUrls;
    private static final String SAVE_NATIVE_URLS_KEY = "save_native_urls_key";
    private static final String SAVE_TAB_KEY = "save_web_tab_key_";
    private static final String SAVE_TAB_KEY_ORDER = "save_web_tab_key_order";
    private static final String SAVE_TAB_KEY_CUR = "save_web_tab_key_current";
    private static final String SAVE_NATIVE_URLS_DATA_KEY_PREFIX = "save_native_urls_data_";
    /**
     * Accepts only the native new-tab prefix followed by one or more digits; initNativeUrls uses
     * it to filter entries.
     */
    private static final Pattern SAVE_NATIVE_URLS_PATTERN = Pattern.compile("^chrome-native://newtab/(\\d{1,})$");
    /**
     * List order is tab order; positions here drive insertion in createTab and neighbour choice in
     * nextActiveTab.
     */
    private List<WebViewTab> tabs = new ArrayList<>();
    /**
     * Null when no tab is selected; removeTab clears it when the current tab is removed, without
     * choosing a replacement.
     */
    private WebViewTab mCurrentTab = null;
    private List<WebViewClient> mCurWebViewClient = null;
    private List<WebChromeClient> mCurWebChromeClient = null;
    private List<ITabObserver> mTabObservers = null;
    private boolean mCurrentVideoFullScreen = false;
    private boolean clickGoHome = false;
    /**
     * Maps a tab index to its save key; allocTabSaveKey keeps the keys distinct, and Hashtable
     * rejects null keys and values.
     */
    private Map<Integer, String> mTabKeyMap;

    /**
     * Synchronized lazy creation; callers get the same object until onDestroy drops it.
     */
    public static synchronized TabController getInstance() {
        if (instance == null) {
            instance = new TabController();
        }
        return instance;
    }

    public TabController() {
        mCurWebViewClient = new ArrayList<>();
        mCurWebChromeClient = new ArrayList<>();
        mTabObservers = new ArrayList<>();
        mTabKeyMap = new Hashtable<>();
    }

    /**
     * Returns null at the cap before any WebViewTab is built. With a negative index the tab goes
     * right after the current tab, or at the end when none is current. An explicit index larger
     * than the list size makes ArrayList.add throw. The new tab is not made current here.
     */
    private WebViewTab createTab(int index, Context context) {
        boolean isLimit = getTabCount() >= MAX_TAB_NUMBER;
        if (isLimit) {
            return null;
        }
        WebViewTab tab = new WebViewTab(context);
        WebViewTab currentTab;
        if (index < 0) {
            currentTab = mCurrentTab;
            // Example: tabs [A,B,C] with B current (index 1) gives insertion at 2, so the list
            // becomes [A,B,new,C].
            int index1 = currentTab == null ? tabs.size() : tabs.indexOf(currentTab) + 1;
            tabs.add(index1, tab);
        } else {
            tabs.add(index, tab);
        }
        // Every new tab starts on the home URL; callers that want another page load it afterwards,
        // replacing this one.
        tab.loadUrl(UrlUtils.getDefaultHomeUrl());
        for (int i = 0; i < mTabObservers.size(); i++) {
            mTabObservers.get(i).tabCreated(tab);
        }
        return tab;
    }

    /**
     * withHome false passes a null URL, so only createTab's home load happens; switchTab true
     * makes the new tab current.
     */
    public WebViewTab createNewTab(int index, boolean withHome, boolean switchTab) {
        String url = withHome ? UrlUtils.getDefaultHomeUrl() : null;
        return createNewTab(index, url, switchTab);
    }

    /**
     * The third flag decides switching. When true, the tab becomes current; when false, the tab
     * stays in the background but is sized and laid out like the current page, so it has
     * dimensions before it is shown. The returned tab is null when the cap is hit or both creation
     * attempts fail.
     */
    private WebViewTab createNewTab(int index, String url, boolean addToTail) {
        WebViewTab tab = null;
        try {
            tab = createTab(index, BrowserHelper.mBrowserActivity);
        } catch (Exception e) {
            // Retried only when the first attempt threw; hitting the cap returns null without an
            // exception and is not retried.
            if (BrowserHelper.currentActivity != null && BrowserHelper.currentActivity.get() != null) {
                tab = createTab(index, BrowserHelper.currentActivity.get());
            }
        }
        if (tab != null) {
            if (!TextUtils.isEmpty(url)) {
                tab.loadUrl(url);
            }
            if (addToTail) {
                switchToTab(tab);
            } else if (getCurrentTab() != null) {
                WebView currentWebView = getCurrentTab().getWebPage();
                WebView webView = tab.getWebPage();
                // Measures and lays out the background WebView with the current WebView's measured
                // values and bounds.
                webView.measure(currentWebView.getMeasuredWidthAndState(), currentWebView.getMeasuredHeightAndState());
                webView.layout(currentWebView.getLeft(), currentWebView.getTop(), currentWebView.getRight(), currentWebView.getBottom());
            }
        }
        return tab;
    }

    /**
     * A non-empty preferred key not bound to any index is bound to tabIndex and returned.
     * Otherwise the key already bound to tabIndex is reused. Failing that, keys with suffixes 0 to
     * 19 are scanned and the first free one is bound. Example: map {0: key_0, 1: key_2} and
     * allocTabSaveKey(3, "") give key_1.
     */
    private String allocTabSaveKey(int tabIndex, String saveKey) {
        if (TextUtils.isEmpty(saveKey) || mTabKeyMap.containsValue(saveKey)) {
            saveKey = mTabKeyMap.get(tabIndex);
            if (!TextUtils.isEmpty(saveKey)) {
                return saveKey;
            }
        } else {
            mTabKeyMap.put(tabIndex, saveKey);
            return saveKey;
        }

        String tabSaveKey = "";
        for (int i = 0; i < MAX_TAB_NUMBER; i++) {
            tabSaveKey = SAVE_TAB_KEY + String.valueOf(i);
            if (!mTabKeyMap.containsValue(tabSaveKey)) {
                mTabKeyMap.put(tabIndex, tabSaveKey);
                return tabSaveKey;
            }
        }
        // Reached only when all 20 keys are taken; the last candidate tried, suffix 19, is
        // returned without being recorded.
        return tabSaveKey;
    }

    /**
     * Returns the key that was bound to that index, or null; the key becomes free for the next
     * scan.
     */
    private String releaseTabSaveKey(int tabId) {
        return mTabKeyMap.remove(tabId);
    }

    public int getTabIndex(WebViewTab tab) {
        return tabs.indexOf(tab);
    }

    /**
     * Linear scan in which a tab matches only when its hashCode() equals id. An empty list, or no
     * match, returns null.
     */
    public WebViewTab getTabById(int id) {
        Iterator it = tabs.iterator();

        WebViewTab webViewTab;
        do {
            if (!it.hasNext()) {
                return null;
            }

            webViewTab = (WebViewTab) it.next();
        } while (webViewTab.hashCode() != id);

        return webViewTab;
    }

    /**
     * With no current tab: if the list is empty and tryCreate is set, a home tab is created and
     * made current. Otherwise the first tab is selected; on an empty list getTabByIndex(0) is
     * null, switchToTab ignores it, and null is returned.
     */
    public WebViewTab getCurrentTab(boolean tryCreate) {
        if (mCurrentTab == null) {
            if (getTabCount() == 0 && tryCreate) {
                createNewTab(-1, true, true);
            } else {
                switchToTab(getTabByIndex(0));
            }
        }
        return mCurrentTab;
    }

    public WebViewTab getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * Falls back to the home URL only when no tab is current; a current tab's URL is returned as
     * it is, even if null.
     */
    public String getCurTabUrl() {
        String url = UrlUtils.getDefaultHomeUrl();
        WebViewTab curTab = getCurrentTab();
        if (curTab != null) {
            url = curTab.getCurUrl();
        }
        return url;
    }

    public String getCurTabTitle() {
        return getCurrentTab() == null ? getCurTabUrl() : getCurrentTab().getTitle();
    }

    private void setCurrentTab(WebViewTab tab) {
        mCurrentTab = tab;
    }

    public boolean isCurrentTab(WebViewTab tab) {
        return tab == mCurrentTab;
    }

    /**
     * Returns -1 when no tab is current, because indexOf(null) finds nothing.
     */
    public int getCurrentIndex() {
        return tabs.indexOf(getCurrentTab());
    }

    /**
     * Returns null for an index at or past the end; a negative index makes ArrayList.get throw.
     */
    public WebViewTab getTabByIndex(int index) {
        if (tabs.size() > index)
            return tabs.get(index);
        else return null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    /**
     * Only the current tab receives pause and resume; switchToTab handles the others as the
     * selection moves.
     */
    public void onPause() {
        if (mCurrentTab != null) {
            mCurrentTab.callOnPause();
        }
    }

    public void onResume() {
        if (mCurrentTab != null) {
            mCurrentTab.callOnResume();
        }
    }

    /**
     * Returns false when no tab is current; otherwise returns the tab's own result.
     */
    public boolean goBack() {
        boolean back = false;
        if (getCurrentTab() != null) {
            back = getCurrentTab().goBack();
        }
        return back;
    }

    public boolean goForward() {
        boolean forward = false;
        if (getCurrentTab() != null) {
            forward = getCurrentTab().goForward();
        }
        return forward;
    }

    public void refresh() {
        if (getCurrentTab() != null) {
            getCurrentTab().refresh();
        }
    }


    /**
     * Chooses the target tab in this order: the tab whose hashCode matches the bundle's Integer
     * tab-id entry, then the current tab, then a new tab made current without the second home
     * load.
     */
    public void loadNativeView(View v, Bundle bundle) {
        WebViewTab tab = null;
        // The instanceof test skips a missing entry or one of another type before getInt reads it.
        // The entry is then removed, so it is not passed on to the tab.
        if (bundle != null && bundle.get("original_native_view_relate_tab_key") instanceof Integer) {
            tab = getTabById(bundle.getInt("original_native_view_relate_tab_key"));
            bundle.remove("original_native_view_relate_tab_key");
        }
        if (tab == null) {
            tab = getCurrentTab();
        }
        boolean newTab = tab == null;
        if (newTab) {
            tab = createNewTab(-1, false, true);
        }
        tab.loadNativeView(v, bundle);
    }

    public boolean loadUrl(String url, boolean newTab) {
        return loadUrl(url, newTab, false);
    }

    /**
     * Asking to reload the home page over a home page in the current tab returns true without
     * loading anything. When newTab is set, isBack true opens the tab in the background, and
     * failed creation returns false without falling back to the current tab. Otherwise the URL
     * goes to the current tab, which is created if the list is empty.
     */
    public boolean loadUrl(String url, boolean newTab, boolean isBack) {
        if (newTab == false && UrlUtils.isHomeUrl(url) && getCurrentTab() != null && UrlUtils.isHomeUrl(getCurrentTab().getCurUrl())) {
            return true;
        }
        boolean failed = false;
        boolean success = false;
        WebViewTab tab = null;
        if (newTab) {
            // With no current tab, indexOf gives -1 and the pre-increment gives 0, so the new tab
            // goes first. Example: current at index 2 places it at 3.
            int index = tabs.indexOf(mCurrentTab);
            tab = createNewTab(++index, url, !isBack);
            failed = tab == null;
            success = !failed;
        }
        if (!failed && tab == null) {
            tab = getCurrentTab(true);
            if (tab != null) {
                String old = tab.getCurUrl();
                success = tab.loadUrl(url);
                // Observers get tabSwitched whenever navigation enters or leaves the home URL,
                // even though the same tab stays current. The non-short-circuit | calls both
                // checks but gives the same result as ||.
                if (UrlUtils.isHomeUrl(url) | UrlUtils.isHomeUrl(old)) {
                    for (int i = 0; i < mTabObservers.size(); i++) {
                        mTabObservers.get(i).tabSwitched(tab);
                    }
                }
            }
        }
        return success;
    }

    /**
     * Does nothing for null or the current tab. The first selection pauses nothing. The old tab is
     * paused before the new one is resumed, and observers are notified last, so they see the new
     * tab as current.
     */
    public void switchToTab(WebViewTab tab) {
        if (tab == null || getCurrentTab() == tab) {
            return;
        }
        if (getCurrentTab() == null) {
            setCurrentTab(tab);
        } else {
            getCurrentTab().callOnPause();
            setCurrentTab(tab);
            tab.callOnResume();
        }

        for (int i = 0; i < mTabObservers.size(); i++) {
            mTabObservers.get(i).tabSwitched(tab);
        }
    }

    /**
     * The tab is destroyed even if it is not in the list. It returns the tab when it was in the
     * list, otherwise null.
     */
    private WebViewTab removeTab(WebViewTab tab, boolean clearAll) {
        if (tab != null) {
            tab.destroy();
        }
        if (tabs.remove(tab)) {
            if (mCurrentTab == tab) {
                mCurrentTab = null;
            }
            return tab;
        }
        return null;
    }

    /**
     * Always removes index 0, since each removal shifts the remaining tabs down.
     */
    private void removeAllTab(boolean clearAll) {
        while (tabs.size() > 0) {
            removeTab(tabs.get(0), clearAll);
        }
    }

    /**
     * Clears native URLs and leaves a fresh home tab current.
     */
    public void closeAllTab() {
        this.closeAllTab(true, true);
    }

    /**
     * Steps run in order: remove every tab, optionally clear native URLs, then optionally create a
     * current home tab. The new tab's tabCreated and tabSwitched fire before observers receive
     * allTabClosed.
     */
    public void closeAllTab(boolean createNewTab, boolean clearAll) {
        removeAllTab(clearAll);
        if (clearAll) {
            releaseAllNativeUrl();
        }
        if (createNewTab) {
            createNewTab(-1, true, true);
        }
        for (int i = 0; i < mTabObservers.size(); i++) {
            mTabObservers.get(i).allTabClosed();
        }
    }

    /**
     * The successor is chosen while the tab is still in the list, because nextActiveTab uses its
     * position. If no successor exists, a home tab is created and made current. Switching before
     * removal keeps removeTab from nulling mCurrentTab. Observers learn of the close only after
     * the tab is destroyed.
     */
    public void closeTab(WebViewTab tab) {
        if (tab == null) return;

        WebViewTab svtab = nextActiveTab(tab);
        if (svtab == null) {
            svtab = createNewTab(-1, true, true);
        }
        switchToTab(svtab);
        removeTab(tab, true);

        for (int i = 0; i < mTabObservers.size(); i++) {
            mTabObservers.get(i).tabClosed(tab);
        }
    }

    /**
     * For null or a tab that is not current, the answer is the current tab, which may be selected
     * or created on the way. For the current tab, the choice is its parent, then the tab to its
     * left, then the tab to its right, else null. Example: [A,B,C] with B current and no parent
     * gives A; with A current it gives B.
     */
    public WebViewTab nextActiveTab(WebViewTab tab) {
        if (tab == null) {
            return getCurrentTab(true);
        } else if (tab != getCurrentTab(true)) {
            return getCurrentTab(true);
        }
        WebViewTab parent = getTabById(tab.getParentTabId());
        if (parent != null) {
            return parent;
        }
        int pos = getCurrentIndex();
        if (pos - 1 >= 0) {
            return getTabByIndex(pos - 1);
        }
        if (pos + 1 < getTabCount()) {
            return getTabByIndex(pos + 1);
        }
        return null;
    }

    /**
     * Handles a popup request only from the current tab with a message that carries an object. The
     * new tab is inserted right after it and made current, so getCurrentTab() below is the popup
     * tab. The call returns false at the cap.
     */
    public boolean createWindow(WebViewTab tab, Message msg) {
        if (getCurrentTab() != tab || msg == null || msg.obj == null || tab == null) {
            return false;
        }

        int curIndex = getCurrentIndex() + 1;
        WebViewTab newTab = createNewTab(curIndex, null, true);
        if (newTab == null) {
            return false;
        }

        WebViewTab currentTab = getCurrentTab();
        // Records the opener as parent, so nextActiveTab can return to it when the popup closes.
        currentTab.setParentTabId(tab.getId());

        // Expects the WebViewTransport that WebView puts in the popup message. Giving it the new
        // tab's WebView and sending the message makes the popup load there.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
        transport.setWebView(currentTab.getWebPage());
        msg.sendToTarget();

        return true;
    }

    /**
     * Closes all tabs without creating a new one or clearing native URLs, then empties the
     * listener lists. Nulling instance makes the next getInstance build a fresh controller.
     */
    public void onDestroy() {
        closeAllTab(false, false);
        mCurWebChromeClient.clear();
        mCurWebViewClient.clear();
        mTabObservers.clear();
        mCurrentVideoFullScreen = false;
        instance = null;
    }

    /**
     * Runs once. It splits the saved string on ';', keeps distinct entries that match the pattern,
     * and sorts them as text. It then strips the home URL from the last entry and parses the rest
     * as the starting counter; a parse failure leaves 0. The sort is by text, so ".../9" sorts
     * after ".../10", and the start would be 9.
     */
    private void initNativeUrls() {
        if (allocatedNativeUrls != null) {
            return;
        }
        String nativeStr = "";
        String[] nativeUrls = nativeStr.split(";");
        allocatedNativeUrls = new ArrayList<>();
        int initValue = 0;
        for (String nativeUrl : nativeUrls) {
            if (SAVE_NATIVE_URLS_PATTERN.matcher(nativeUrl).matches() && !allocatedNativeUrls.contains(nativeUrl)) {
                allocatedNativeUrls.add(nativeUrl);
            }
        }
        Collections.sort(allocatedNativeUrls, new Comparator<String>() {
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        if (allocatedNativeUrls.size() > 0) {
            String tmp = allocatedNativeUrls.get(allocatedNativeUrls.size() - 1).replaceFirst(UrlUtils.getDefaultHomeUrl(), "");
            try {
                initValue = Integer.valueOf(tmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        nativeIndex = new AtomicInteger(initValue);
    }

    /**
     * The counter is incremented before use, so from a start of 0 the first URL is the home URL
     * followed by "1".
     */
    String allocNativeUrl() {
        initNativeUrls();
        int index = nativeIndex.incrementAndGet();
        String newNativeUrl = UrlUtils.getDefaultHomeUrl() + String.valueOf(index);
        allocatedNativeUrls.add(newNativeUrl);
        return newNativeUrl;
    }

    /**
     * Removes one matching entry, if any; the counter is not decremented, so released numbers are
     * not handed out again.
     */
    void releaseNativeUrl(String nativeUrl) {
        initNativeUrls();
        allocatedNativeUrls.remove(nativeUrl);
    }

    /**
     * Empties the list but leaves the counter running.
     */
    void releaseAllNativeUrl() {
        initNativeUrls();
        allocatedNativeUrls.clear();
    }


    /**************************** Tab Observers *****************************/

    public void addCurWebViewClient(WebViewClient client) {
        // Null and duplicates are ignored, so each client is forwarded each event once.
        if (client != null && !mCurWebViewClient.contains(client)) {
            mCurWebViewClient.add(client);
        }
    }

    public void addCurWebChromeClient(WebChromeClient client) {
        if (client != null && !mCurWebChromeClient.contains(client)) {
            mCurWebChromeClient.add(client);
        }
    }

    /**
     * Null and duplicates are ignored, so each observer is notified once per event.
     */
    public void addTabObserver(ITabObserver observer) {
        if (observer != null && !mTabObservers.contains(observer)) {
            mTabObservers.add(observer);
        }
    }

    public void removeCurWebViewClient(WebViewClient client) {
        if (client != null) {
            mCurWebViewClient.remove(client);
        }
    }

    public void removeCurWebChromeClient(WebChromeClient client) {
        if (client != null) {
            mCurWebChromeClient.remove(client);
        }
    }

    public void removeTabObserver(ITabObserver observer) {
        if (observer != null) {
            mTabObservers.remove(observer);
        }
    }

    /**
     * Returns the live list itself; TabWebChromeClient iterates it directly, and changes made
     * through it affect the controller.
     */
    public List<WebViewClient> getCurWebViewClient() {
        return this.mCurWebViewClient;
    }

    public List<WebChromeClient> getCurWebChromeClient() {
        return this.mCurWebChromeClient;
    }

    public List<ITabObserver> getCurTabObservers() {
        return this.mTabObservers;
    }

    /**
     * Only stored here for other code to read; onDestroy resets it to false.
     */
    public boolean isVideoFullScreen() {
        return mCurrentVideoFullScreen;
    }

    public void setVideoFullScreen(boolean videoFullScreen) {
        this.mCurrentVideoFullScreen = videoFullScreen;
    }

    /**
     * Only stored here; onDestroy does not reset it.
     */
    public boolean isClickGoHome() {
        return clickGoHome;
    }

    public void setClickGoHome(boolean click) {
        clickGoHome = click;
    }

}
