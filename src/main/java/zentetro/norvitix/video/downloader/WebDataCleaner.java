/*
 * Wipes browsing data through separate calls: typed searches, web storage and the current tab's
 * cache, saved form and login data, cookies, and history records. Each method stands alone, so
 * callers choose which to run and in what order. The two database clears go through the DAO
 * layer's async delete, while the others call the web kernel directly.
 */
package zentetro.norvitix.video.downloader;

import android.content.Context;

import com.sysatro.chain.TaskChain;
import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.for_.request.BaseRequest;
import com.sysatro.for_.request.RequestExtensionsKt;
import com.tx.webkit.CookieManager;
import com.tx.webkit.CookieSyncManager;
import com.tx.webkit.WebStorage;
import com.tx.webkit.WebViewDatabase;

import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.HistoryDao;
import zentetro.norvitix.video.dao.gen.SearchWordDao;
import zentetro.norvitix.video.downloader.tab.CustomWebView;
import zentetro.norvitix.video.downloader.tab.Tab;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.login.WebKernelInitializer;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class WebDataCleaner {
    public static final WebDataCleaner INSTANCE = new WebDataCleaner();

    private WebDataCleaner() {
    }

    public final void clearLocalData(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        // The typed searches and addresses are deleted on the async executor, then a step bound
        // to the context's lifecycle runs on the main thread and discards the result.
        SearchWordDao requestDao = DaoManager.INSTANCE.getSession().getSearchWordDao();
        requestDao.deleteAsync()
                .next((TaskChain) RequestExtensionsKt.mainThread(RequestExtensionsKt.bindLifecycle((BaseRequest) new TaskChain<>((Function2) NoOpCallback.INSTANCE),
                        new Lifecycle().bindActivity(context))))
                .param(requestDao.loadAll());
    }

    public final void clearWebCache() {
        try {
            WebStorage.getInstance().deleteAllData();
            // Only the current tab's WebView has its cache cleared, and passing true also covers
            // the files on disk.
            Tab tab = TabController.INSTANCE.getCurrentTab();
            if (tab != null) {
                CustomWebView webView = tab.getWebView();
                if (webView != null) {
                    webView.clearCache(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearFormAndPasswords(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        try {
            WebViewDatabase webDataBase = WebViewDatabase.getInstance(context);
            webDataBase.clearUsernamePassword();
            // The app's own saved passwords are cleared after the kernel's, before the HTTP-auth and
            // form clears. A failure at any step skips the rest without notice.
            WebKernelInitializer.INSTANCE.clearAccounts();
            webDataBase.clearHttpAuthUsernamePassword();
            webDataBase.clearFormData();
        } catch (Exception ignored) {
        }
    }

    public final void clearCookies() {
        // Created outside the try, so a failure here reaches the caller and no cookie is removed.
        CookieSyncManager.createInstance(AppGlobals.getAppContext());

        try {
            // Expired and session cookies go first, then all that remain.
            CookieManager.getInstance().removeExpiredCookie();
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void clearStoredRecords() {
        HistoryDao historyDao = DaoManager.INSTANCE.getSession().getHistoryDao();
        // Unlike clearLocalData, no follow-up step is chained, so nothing runs after the delete.
        historyDao.deleteAsync().param(historyDao.loadAll());
    }

}
