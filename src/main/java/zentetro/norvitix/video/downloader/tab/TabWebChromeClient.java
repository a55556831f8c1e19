/*
 * A per-tab WebChromeClient that relays page events to TabController's shared client list, but
 * only while its own tab is current. Events from background tabs are dropped, except close
 * requests, which always close this tab, and database quota requests, which are always answered.
 * Popup requests from the current tab become new tabs through TabController.createWindow. Every
 * check looks up the controller singleton at call time.
 */
package zentetro.norvitix.video.downloader.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.List;

/**
 * Bound to one tab for its whole life; because the current-tab check runs on each event, a tab
 * that becomes current starts relaying at once.
 */
public class TabWebChromeClient extends WebChromeClient {
    private final String TAG = "TabWebChromeClient";
    private Context mContext;
    private WebViewTab mTab;

    public TabWebChromeClient(Context context, WebViewTab tab) {
        this.mContext = context;
        this.mTab = tab;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            List<WebChromeClient> chromeClients = TabController.getInstance().getCurWebChromeClient();
            for (int index = 0; index < chromeClients.size(); index++) {
                WebChromeClient webChromeClient = chromeClients.get(index);
                webChromeClient.onShowCustomView(view, requestedOrientation, callback);
            }
        }
    }

    /**
     * Full-screen views from a background tab are not passed on, and the callback is not called.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            List<WebChromeClient> chromeClients = TabController.getInstance().getCurWebChromeClient();
            for (int index = 0; index < chromeClients.size(); index++) {
                WebChromeClient webChromeClient = chromeClients.get(index);
                webChromeClient.onShowCustomView(view, callback);
            }
        }
    }

    @Override
    public void onHideCustomView() {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            List<WebChromeClient> chromeClients = TabController.getInstance().getCurWebChromeClient();
            for (int index = 0; index < chromeClients.size(); index++) {
                WebChromeClient webChromeClient = chromeClients.get(index);
                webChromeClient.onHideCustomView();
            }
        }
    }

    /**
     * Shared clients get the request first, but the quota is set here afterwards, for every tab.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            List<WebChromeClient> chromeClients = TabController.getInstance().getCurWebChromeClient();
            for (int index = 0; index < chromeClients.size(); index++) {
                WebChromeClient webChromeClient = chromeClients.get(index);
                webChromeClient.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
            }
        }
        // The new quota is twice the estimated size, for example 5,000,000 bytes becomes
        // 10,000,000.
        quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            List<WebChromeClient> chromeClients = TabController.getInstance().getCurWebChromeClient();
            for (int index = 0; index < chromeClients.size(); index++) {
                WebChromeClient webChromeClient = chromeClients.get(index);
                webChromeClient.onProgressChanged(view, newProgress);
            }
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            List<WebChromeClient> chromeClients = TabController.getInstance().getCurWebChromeClient();
            for (int index = 0; index < chromeClients.size(); index++) {
                WebChromeClient webChromeClient = chromeClients.get(index);
                webChromeClient.onReceivedTitle(view, title);
            }
        }
    }

    /**
     * Icons are ignored and never relayed.
     */
    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    /**
     * Only the current tab can open a popup tab. For other tabs, the base class returns false, so
     * no window is created.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            return TabController.getInstance().createWindow(this.mTab, resultMsg);
        }
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    /**
     * Closes this tab whether or not it is current; the controller chooses which tab becomes
     * current.
     */
    @Override
    public void onCloseWindow(WebView window) {
        TabController.getInstance().closeTab(this.mTab);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (TabController.getInstance().isCurrentTab(this.mTab)) {
            List<WebChromeClient> chromeClients = TabController.getInstance().getCurWebChromeClient();
            for (int index = 0; index < chromeClients.size(); index++) {
                WebChromeClient webChromeClient = chromeClients.get(index);
                webChromeClient.onConsoleMessage(message, lineNumber, sourceID);
            }
        }
        // The base handler runs for every tab, after any relaying.
        super.onConsoleMessage(message, lineNumber, sourceID);
    }
}
