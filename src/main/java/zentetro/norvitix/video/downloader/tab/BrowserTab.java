/*
 * Holds a browser tab's web page. It has three parts: a CustomWebView built lazily on first use,
 * the client objects wired to that view once a Tab is attached, and a saved-state Bundle that
 * carries the page across restarts. Until getWebView runs, title and url come from the restore
 * bundle, and saveState hands that bundle back unchanged; after that, the live view supplies
 * history, title and url. hasHistoryChanged compares successive back/forward list copies.
 * startTrace, clearStaleTrace and endTrace form a sequence that clears history when it grew by
 * more than one entry for the same traced url. attachTab must run before the clients and the
 * download listener exist.
 */
package zentetro.norvitix.video.downloader.tab;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tx.webkit.DownloadListener;
import com.tx.webkit.WebBackForwardList;
import com.tx.webkit.WebHistoryItem;
import com.tx.webkit.WebSettings;
import com.tx.webkit.WebView;
import com.tx.webkit.extension.WebSettingsExtension;
import com.tx.webkit.extension.WebViewExtension;
import com.tx.webkit.extension.WebViewStaticsExtension;

import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Objects;

public final class BrowserTab extends TabContent {

    /**
     * Created in attachTab and destroyed in onDestroy; null before the tab is attached.
     */
    @Nullable
    private JsTabChromeClient chromeClient;
    @Nullable
    private TabExtensionClient extensionClient;
    @Nullable
    private CustomWebView webView;

    public final TabExtensionClient getExtensionClient() {
        return extensionClient;
    }

    @Nullable
    private TabWebViewClient webViewClient;
    @Override
    public void setRestoreData(@Nullable Bundle restoreData) {
        this.restoreData = restoreData;
    }

    @Nullable
    @Override
    public Bundle getRestoreData() {
        return restoreData;
    }

    /**
     * Url and history size recorded by startTrace; clearStaleTrace compares against it, and
     * endTrace drops it when given the same url.
     */
    @Nullable
    private WebViewTrace currentTrace;

    /**
     * 上次检测时WebView的历史列表
     */
    @Nullable
    private WebBackForwardList lastHistory;
    /**
     * Saved state waiting for the web view; getWebView applies it when it creates the view, and it
     * stays stored afterwards.
     */
    @Nullable
    private Bundle restoreData;
    /**
     * Set by the first attachTab call, so later calls leave the existing clients and tab in place.
     */
    private boolean initialized;
    @Nullable
    private Tab tab;

    /**
     * Immutable snapshot taken by startTrace; equality and hash cover url, history size and type
     * together.
     */
    private static final class WebViewTrace {
        @NotNull
        private final String url;
        private final int historySize;

        private final TraceType type;

        public final int getHistorySize() {
            return this.historySize;
        }

        @NotNull
        public final String getUrl() {
            return this.url;
        }

        public WebViewTrace(@NotNull String url, int historySize, @NotNull TraceType type) {
            this.url = url;
            this.historySize = historySize;
            this.type = type;
        }

        @NotNull
        @Override
        public String toString() {
            return "WvTrace(url=" + this.url + ", historySize=" + this.historySize + ", type=" + this.type + ")";
        }

        @Override
        public int hashCode() {
            String url = this.url;
            // Standard 31-multiplier mix in which a null field contributes 0; e.g. url hash h and
            // size 3 give h*31+3 before the type is mixed in.
            int result = (url != null ? url.hashCode() : 0) * 31 +
                    historySize;
            TraceType type = this.type;
            result = result * 31 + (type != null ? type.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (this != obj) {
                if (obj instanceof BrowserTab.WebViewTrace) {
                    BrowserTab.WebViewTrace other = (BrowserTab.WebViewTrace) obj;
                    if (Objects.equals(this.url, other.url) && this.historySize == other.historySize &&
                            Objects.equals(this.type, other.type)) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * The private constructor admits only subclasses nested inside BrowserTab, such as
         * DefaultTraceType.
         */
        public abstract static class TraceType {
            private TraceType() {
            }

            public TraceType(DefaultConstructorMarker marker) {
                this();
            }

            public static final class DefaultTraceType extends TraceType {
                @NotNull
                public static final DefaultTraceType instance = new DefaultTraceType();

                private DefaultTraceType() {
                    super((DefaultConstructorMarker) null);
                }
            }
        }
    }

    @NotNull
    private final Context context;

    /**
     * 创建WebView标签，可从restoreData中恢复标题和地址
     */
    public BrowserTab(@NotNull final Context context, @Nullable Bundle restoreData) {
        super();
        this.context = context;
        this.restoreData = restoreData;

        // Title and url are copied into the tab and their keys removed from the bundle. Because
        // the bundle is stored by reference, the caller's Bundle loses them too; saveState writes
        // fresh values back.
        Bundle data = this.getRestoreData();
        if (data != null) {
            String title = data.getString("node_store_title_key");
            if (title != null) {
                setPageTitle(title);
                Bundle current = this.getRestoreData();
                if (current != null) {
                    current.remove("node_store_title_key");
                }
            }
        }

        data = this.getRestoreData();
        if (data != null) {
            String url = data.getString("node_store_url_key");
            if (url != null) {
                setPageUrl(url);
                Bundle current = this.getRestoreData();
                if (current != null) {
                    current.remove("node_store_url_key");
                }
            }
        }
    }

    /**
     * Bit 2 of defaultsMask replaces restoreData with null; e.g. mask 2 builds a tab with no saved
     * state.
     */
    public BrowserTab(Context context, Bundle restoreData, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? null : restoreData);
    }

    @NotNull
    @Override
    public TabView getView() {
        // Creates the web view on first call, so merely asking for the view ends the
        // restore-pending state.
        return (TabView) this.getWebView();
    }

    @NotNull
    @Override
    public TabContent.ViewType getViewType() {
        return (TabContent.ViewType) TabContent.ViewType.Web.instance;
    }

    @NotNull
    @Override
    public TabContent.TabKind getTabKind() {
        return TabContent.TabKind.PrimaryTabKind.PRIMARY;
    }

    /** The page history of the web view (or the state it is still to be restored from), with its title and url. */
    @NotNull
    @Override
    public Bundle saveState() {
        Bundle state = new Bundle();
        // A tab whose view was never created returns its pending restore bundle, so its state
        // survives even if it was never shown.
        if (this.webView != null) {
            this.webView.saveState(state);
        } else if (this.getRestoreData() != null) {
            state.putAll(this.getRestoreData());
        }
        // Title and url go in last, overwriting any copies from the bundle, and come from the live
        // view when it exists.
        state.putString("node_store_title_key", getPageTitle());
        state.putString("node_store_url_key", getPageUrl());
        return state;
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        // The bundle is kept even when the view already exists; if there is no view yet,
        // getWebView applies it later.
        this.setRestoreData(savedInstanceState);
        if (this.webView != null && savedInstanceState != null) {
            this.webView.restoreState(savedInstanceState);
        }
    }

    /** The page history moved: the tab's listeners hear that this node changed. */
    public final void onHistoryUpdated() {
        Tab owner = this.tab;
        // Reported only while this node is the owner tab's current content; a node that has been
        // replaced stays silent.
        if (owner != null && owner.getContent() == this) {
            owner.notifyNodeChanged(this, false);
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the view, then the chrome client and the view client; each step is skipped
        // when that object was never created.
        CustomWebView wv = this.webView;
        if (wv != null) {
            wv.viewDestroy();
        }

        JsTabChromeClient chrome = this.chromeClient;
        if (chrome != null) {
            chrome.destroy();
        }

        TabWebViewClient client = this.webViewClient;
        if (client != null) {
            client.destroy();
        }
    }


    @NotNull
    @Override
    public String getPageTitle() {
        // Before the view exists, this returns the title set from the restore bundle; afterwards
        // it returns the view's title, with null turned into an empty string.
        if (this.webView == null) {
            return super.getPageTitle();
        } else {
            String title = this.getWebView().getTitle();
            if (title == null) {
                title = "";
            }

            return title;
        }
    }

    @NotNull
    @Override
    public String getPageUrl() {
        // Same rule as getPageTitle: the stored url until the view exists, then the view's url or
        // an empty string.
        if (this.webView == null) {
            return super.getPageUrl();
        } else {
            String url = this.getWebView().getUrl();
            if (url == null) {
                url = "";
            }

            return url;
        }
    }

    @NotNull
    private final WebNodeCallbacks callbacks = new WebNodeCallbacks();

    /** The listeners of the view this node is bound to. */
    public final WebNodeCallbacks getCallbacks() {
        return callbacks;
    }

    public final CustomWebView getWebView() {

        // Lazy creation through the shared factory. The restore bundle is applied only on this
        // first call, so a bundle set later reaches an existing view only through restoreState
        // itself.
        CustomWebView wv = this.webView;
        if (wv == null) {
            wv = BrowserTab.factory.createWebView(this.context);
            this.webView = wv;

            Bundle it = this.getRestoreData();
            if (it != null) {
                wv.restoreState(it);
            }
        }

        return wv;
    }

    public final void reload() {
        WebBackForwardList newList = this.getWebView().copyBackForwardList();
        // An empty history and no current url mean the view has never loaded a page. In that case
        // the url held by TabContent, which the constructor set from the restore bundle, is loaded
        // instead; e.g. a restored tab refreshed before loading anything opens its saved address.
        if (newList.getSize() == 0) {
            String url = this.getWebView().getUrl();
            if (url == null || url.length() == 0) {
                this.getWebView().stopLoading();
                this.getWebView().loadUrl(super.getPageUrl());
                return;
            }
        }
        this.getWebView().reload();

    }

    /**
     * 判断WebView标签本身是否还在初始化状态
     */
    public final boolean isRestorePending() {
        // True from construction with a bundle until the first getWebView call creates the view.
        return this.webView == null && this.getRestoreData() != null;
    }

    /**
     * 检测页面栈变更。
     * 返回false为无变化
     */
    public final boolean hasHistoryChanged() {
        // Each call replaces lastHistory, so the next call compares against this snapshot; the
        // first call and any size change report true.
        WebBackForwardList newList = this.getWebView().copyBackForwardList();
        WebBackForwardList oldHistory = this.lastHistory;
        this.lastHistory = newList;
        if (oldHistory != null) {
            // With equal sizes, a change is reported only when the current index moved forward
            // onto the last entry and that entry differs in url, original url or title. E.g. sizes
            // 3 and 3 with the index going from 1 to 2 compare item 2; a move back or no move
            // gives false.
            if (newList.getSize() == oldHistory.getSize()) {
                int lastIndex = newList.getSize() - 1;
                if (newList.getCurrentIndex() > oldHistory.getCurrentIndex() &&
                        newList.getCurrentIndex() == lastIndex) {
                    WebHistoryItem newItem = newList.getItemAtIndex(lastIndex);
                    WebHistoryItem oldItem = oldHistory.getItemAtIndex(lastIndex);
                    return !this.isSameHistoryItem(newItem, oldItem);
                }

                return false;
            }
        }

        return true;
    }

    public final void startTrace(@NotNull String url) {
        WebBackForwardList newList = this.getWebView().copyBackForwardList();
        // Records the history size before url loads, for clearStaleTrace to compare against.
        this.currentTrace = new WebViewTrace(url, newList.getSize(), (WebViewTrace.TraceType) WebViewTrace.TraceType.DefaultTraceType.instance);
    }

    /**
     * 若自startTrace以来历史记录增加了不止一条，
     * 且url仍是追踪中的url，则清空历史记录
     */
    public final void clearStaleTrace(@NotNull String url) {
        WebViewTrace cur = this.currentTrace;
        if (cur != null) {
            WebBackForwardList newList = this.getWebView().copyBackForwardList();
            // E.g. a traced size of 2 and a current size of 4 give a growth of 2, which clears
            // history when the url matches; a growth of exactly 1 is kept. The trace itself stays
            // set.
            if (newList.getSize() - cur.getHistorySize() > 1 &&
                    Objects.equals(url, cur.getUrl())) {
                this.getWebView().clearHistory();
            }

        }
    }

    public final void endTrace(@NotNull String url) {
        WebViewTrace cur = this.currentTrace;
        if (cur != null) {
            // A different url leaves the trace in place, so one load cannot end another url's
            // trace.
            if (Objects.equals(cur.getUrl(), url)) {
                this.currentTrace = null;
            }

        }
    }

    /**
     * Items match when url, original url and title are all equal; two null values count as equal.
     */
    private final boolean isSameHistoryItem(WebHistoryItem a, WebHistoryItem b) {
        return (Objects.equals(a.getUrl(), b.getUrl()) && Objects.equals(a.getOriginalUrl(), b.getOriginalUrl()) &&
                Objects.equals(a.getTitle(), b.getTitle()));
    }

    public final void attachTab(@NotNull Tab tab) {
        // Only the first Tab is kept. It is handed to all three clients, and the view is created
        // here if it does not exist yet.
        if (!this.initialized) {
            this.initialized = true;
            this.tab = tab;
            this.chromeClient = new JsTabChromeClient(this.context, tab, this);
            this.webViewClient = new TabWebViewClient(this.context, tab, this);
            this.extensionClient = new TabExtensionClient(tab, this);
            CustomWebView wv = this.getWebView();

            wv.setWebViewClient(webViewClient);
            wv.setWebChromeClient(chromeClient);
            WebViewExtension extension = wv.getWebViewExtension();
            // The extension client is attached only when the view offers an extension object.
            if (extension != null) {
                extension.setWebViewClient(this.extensionClient);
            }

            // The tab itself receives downloads, so the Tab passed in must implement
            // DownloadListener or this cast throws ClassCastException.
            wv.setDownloadListener((DownloadListener) tab);
        }
    }

    public final void clearDescription() {
        // Does nothing before attachTab, when no extension client exists.
        TabExtensionClient client = this.extensionClient;
        if (client != null) {
            client.setDescription(null);
        }

    }

    public static final class CustomWebViewFactory {
        @NotNull
        public final CustomWebView createWebView(@NotNull Context context) {
            CustomWebView wv = new CustomWebView(context);
            WebViewExtension extension = wv.getWebViewExtension();
            if (extension != null) {
                extension.setNativePageScheme(BrowserHelper.INSTANCE.getScheme());
            }

            wv.setScrollbarFadingEnabled(true);
            wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            wv.setMapTrackballToArrowKeys(false);
            // This switch is static and affects every web view in the process; it is on only when
            // the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            WebSettings settings = wv.getSettings();
            this.configureSettings(settings, context);
            return wv;
        }

        private final void configureSettings(WebSettings settings, Context context) {
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setDefaultFontSize(16);
            settings.setDefaultFixedFontSize(13);
            settings.setSupportMultipleWindows(true);
            settings.setNeedInitialFocus(false);
            settings.setAllowContentAccess(false);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            // Storage folders come from Context.getDir with mode 0, which is MODE_PRIVATE, and are
            // created if absent.
            File appCacheDir = context.getDir("appcache", 0);
            String appCachePath = appCacheDir.getPath();
            if (!TextUtils.isEmpty(appCachePath)) {
                settings.setAppCachePath(appCachePath);
            }

            File databasesDir = context.getDir("databases", 0);
            settings.setDatabasePath(databasesDir.getPath());
            File geolocationDir = context.getDir("geolocation", 0);
            settings.setGeolocationDatabasePath(geolocationDir.getPath());
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccessFromFileURLs(false);
            WebSettingsExtension extSettings = WebSettingsExtension.get(settings);
            extSettings.setPageCacheEnabled(false);
            extSettings.setSavePasswordEnabled(true);
            extSettings.setSwipeRefreshEnabled(true);
            extSettings.setSwipeRefreshColors(context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.new_green));
            extSettings.setFastScrollbarEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setLightTouchEnabled(false);
            // Pages that declare no charset are decoded as GBK, and text zoom follows the user's
            // text size setting.
            settings.setDefaultTextEncodingName("GBK");
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSavePassword(false);
            settings.setUseWideViewPort(true);
            settings.setTextZoom(BrowserSettings.instance.getTextSizeFloat());
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            settings.setMediaPlaybackRequiresUserGesture(false);
            extSettings.setReadModeEnabled(false);
            extSettings.setWebAppEnabled(true);
            extSettings.setUseSystemMediaPlayer(true);
            extSettings.setAdaptiveVideoEnabled(true);

            // A static, process-wide setting, not one tied to this view's settings object.
            WebViewStaticsExtension.setEphemeralCookie(false);
        }

        private CustomWebViewFactory() {
        }

        public CustomWebViewFactory(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final CustomWebViewFactory factory = new CustomWebViewFactory((DefaultConstructorMarker) null);
}
