/*
 * Wraps one WebView as a browser tab. The tab creates the WebView with its own TabWebViewClient
 * and TabWebChromeClient, applies its settings and receives its downloads. Loading state lives in
 * loadingUrl: loadUrl and the client's onPageStarted set it, while finishing or stop clears it,
 * and isLoading, getCurUrl and getFavIcon read it. Back, forward and stop notify the observers
 * held by TabController. destroy nulls the WebView and context, so methods that use
 * mCurrentWebPage without a null check, such as goBack, changePage and refresh, need a tab that
 * has not been destroyed.
 */
package zentetro.norvitix.video.downloader.tab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import zentetro.norvitix.lib.util.BLog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.base.DownloadHelper;
import zentetro.norvitix.video.downloader.download.base.DownloadParam;
import zentetro.norvitix.video.downloader.utils.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
@SuppressLint("SetJavaScriptEnabled")
public class WebViewTab implements DownloadListener {
	private static final String TAG = WebViewTab.class.getSimpleName();

	private static final String DOWNLOAD_OFFLINE = "download:offline:";
	/**
	 * Bundle key whose string value loadNativeView loads and then removes.
	 */
	public static final String NATIVE_VIEW_URL_KEY = "chrome_native_view_url_key";
	public static final String NATIVE_VIEW_ORIGINAL_URL_KEY = "original_native_view_url_key";
	public static final String NATIVE_VIEW_RELATE_TAB_ID = "original_native_view_relate_tab_key";

	/**
	 * Taken from hashCode() at construction and fixed for the tab's lifetime.
	 */
	private final Integer mId;
	private Context mContext = null;

	private WebView mCurrentWebPage = null;
	/**
	 * Stays -1 until setParentTabId is called.
	 */
	private int mParentTabId = -1;
	private TabWebViewClient mWebViewClient;
	private TabWebChromeClient mWebChromeClient;
	/**
	 * Empty means idle, and a non-empty value is the URL being loaded. destroy sets it to null.
	 */
	private String loadingUrl = "";
	private boolean isDestroy = false;
	private boolean mIsLoading = false;
	/**
	 * When true, goBack and goForward skip the observer notifications.
	 */
	private boolean isSingleTab = false;

	/**
	 * Per-URL error flag consulted by onWebViewReady; refresh resets the reloaded URL to false.
	 */
	private Map<String, Boolean> errorArray = new HashMap<String, Boolean>();

	/**
	 * Reset to -1 by resetLastT.
	 */
	private int mWebViewLastT = -1;

	private int mTouchSlop;

	private boolean isNewTabCreateFromCrash = false;


	/**
	 * Builds a tab whose back and forward moves are not announced to observers.
	 */
	public static WebViewTab newSingleTab(Context context){
		WebViewTab tab = new WebViewTab(context);
		tab.isSingleTab = true;
		return tab;
	}

	public WebViewTab(Context context) {
		this.mContext = context;
		mId = hashCode();
		mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		// Must run after mContext is assigned, because createWebView passes mContext to the
		// clients and settings.
		mCurrentWebPage = createWebView(context);
	}

	@SuppressWarnings("deprecation")
	private WebView createWebView(Context context) {
		WebView webView;
		try {
			// If building the WebView with the given context throws, the application context is
			// tried instead.
			webView = new WebView(context);
		} catch (Exception e) {
			webView = new WebView(context.getApplicationContext());
		}
		mWebChromeClient = new TabWebChromeClient(mContext, WebViewTab.this);
		mWebViewClient = new TabWebViewClient(mContext, WebViewTab.this);
		webView.setWebViewClient(mWebViewClient);
		webView.setWebChromeClient(mWebChromeClient);
		webView.setDownloadListener(this);
		webView.setScrollbarFadingEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setMapTrackballToArrowKeys(false);
		// Remote debugging of web contents is enabled only for debuggable builds on API 19 or
		// higher.
		if(Build.VERSION.SDK_INT >=19 && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
			WebView.setWebContentsDebuggingEnabled(true);
		}
		initWebSetting(webView.getSettings());
		return webView;
	}

	@SuppressWarnings("deprecation")
	private void initWebSetting(WebSettings settings) {
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setDefaultFontSize(16);
		settings.setDefaultFixedFontSize(13);
		settings.setSupportMultipleWindows(false);// 设置不新开窗口
		settings.setNeedInitialFocus(false);
		settings.setAllowContentAccess(false);

		settings.setAppCacheEnabled(true);
		settings.setDatabasePath(mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());
		settings.setDatabaseEnabled(true);

		settings.setDomStorageEnabled(true);
		String appCacheDir = mContext.getDir("appcache", Context.MODE_PRIVATE).getPath();
		if (!TextUtils.isEmpty(appCacheDir))
			settings.setAppCachePath(appCacheDir);
		settings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());

		settings.setGeolocationDatabasePath(mContext.getDir("geolocation", Context.MODE_PRIVATE).getPath());

		// Pages loaded from file URLs may not read other file URLs or other origins.
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAllowFileAccessFromFileURLs(false);

		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setLightTouchEnabled(false);

		// Used only for pages that do not declare their own charset.
		settings.setDefaultTextEncodingName("GBK");

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(true);
		settings.setSaveFormData(true);
		settings.setUseWideViewPort(true);
		settings.setTextZoom(100);

		if (Build.VERSION.SDK_INT >= 21) {
			// 允许https内容中使用http
			settings.setMixedContentMode(WebSettings.LOAD_ALWAYS);
		}

		if(Build.VERSION.SDK_INT >= 17){
			// Lets media start playing without a user gesture.
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
	}

	public String getCurUrl() {
		if (mCurrentWebPage == null)
			return UrlUtils.getDefaultHomeUrl();

		String url = mCurrentWebPage.getUrl();
		if (url == null)
			url = "";
		else if (UrlUtils.isHomeUrl(url) && !TextUtils.isEmpty(loadingUrl)) {
			url = loadingUrl;
		}
		return url;
	}

	public WebView getWebPage() {
		return mCurrentWebPage;
	}


	public int getId() {
		return mId;
	}

	/**
	 * Observers receive tabStop only when this tab is the current one.
	 */
	public void stop() {
		if (mCurrentWebPage != null) {
			mCurrentWebPage.stopLoading();
		}
		mIsLoading = false;
		setLoading("");

		if (TabController.getInstance().isCurrentTab(this)) {
			List<ITabObserver> clients = TabController.getInstance().getCurTabObservers();
			for (int i = 0; i < clients.size(); i++) {
				clients.get(i).tabStop(this);
			}
		}
	}

	public boolean isLoading() {
		return !TextUtils.isEmpty(loadingUrl);
	}

	public void setLoading(String url) {
		loadingUrl = url;
	}

	public boolean loadUrl(String url) {

		if (TextUtils.isEmpty(url)
				|| handleJavaScript(url)
				|| url.startsWith("intent:")
				|| url.startsWith("content:")
				|| url.startsWith("smdm://")) {
			return false;
		}

		loadingUrl = url;
		setLoading(url);
		if (mCurrentWebPage != null) {

			mCurrentWebPage.loadUrl(loadingUrl);
		}
		return true;
	}

	private boolean handleJavaScript(String url) {
		// Any javascript: URL is reported as handled, even when there is no WebView to run it in.
		if (!TextUtils.isEmpty(url) && url.startsWith("javascript:")) {
			if (mCurrentWebPage != null) {
				mCurrentWebPage.loadUrl(url);
			}
			return true;
		} else {
			return false;
		}
	}

	public void callOnPause() {
		// Exceptions are printed rather than thrown, which covers a WebView already set to null by
		// destroy.
		try {
			mCurrentWebPage.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void callOnResume() {
		try {
			mCurrentWebPage.onResume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public boolean isNewTabCreateFromCrash() {
		return isNewTabCreateFromCrash;
	}

	public void setIsNewTabCreateFromCrash(boolean isNewTabCreateFromCrash) {
		this.isNewTabCreateFromCrash = isNewTabCreateFromCrash;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
								String contentDisposition, String mimetype, long contentLength) {

		// The referer is the current tab's URL as reported by TabController, and the user is asked
		// to confirm before the download starts.
		DownloadParam param = new DownloadParam().setUrl(url).setUserAgent(userAgent)
				.setContentDisposition(contentDisposition).setMimeType(mimetype)
				.setReferer(TabController.getInstance().getCurTabUrl()).setFileSize(contentLength)
				.setShowConfirmDialog(true).setCaller("webpage");
		DownloadHelper.startDownload(param);
		Toast.makeText(mContext, R.string.download_start, Toast.LENGTH_SHORT).show();
		WebView web = mCurrentWebPage;
		// The tab is closed when it was opened only for this download: either the download URL
		// equals the tab's own URL or the page has no content height, and in both cases there is
		// no back history.
		if (((!TextUtils.isEmpty(url) && url.equalsIgnoreCase(getCurUrl())) || web.getContentHeight() <= 0)
				&& !canGoBack()) {
			TabController.getInstance().closeTab(this);
		}
	}

	public boolean changePage(boolean isup) {
		BLog.d("changePage", "changePage: isup =" + isup);
		if (isup) {
			// With false, pageUp and pageDown scroll by half the view height instead of jumping to
			// the top or bottom.
			return mCurrentWebPage.pageUp(false);
		}
		return mCurrentWebPage.pageDown(false);
	}

	public void refresh() {
		// Without a connected network, a toast is shown and the page is not reloaded.
		if (!isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "亲，网络不给力呀！", Toast.LENGTH_SHORT).show();
			return;
		}
		mCurrentWebPage.reload();
		errorArray.put(mCurrentWebPage.getUrl(), false);
	}

	/**
	 * Any URL starting with "download:" is reported as consumed. Only the data:, cancel and
	 * changedir forms also stop the current load.
	 */
	protected boolean checkDownloadPage(WebView view, String url) {
		if (url.startsWith("download:")) {
			if (url.startsWith("download:data:")) {
				view.stopLoading();
			} else if (url.startsWith("download:cancel")) {
				view.stopLoading();
			} else if (url.startsWith("download:changedir:")) {
				view.stopLoading();
			}
			return true;
		}
		return false;
	}

	public String getTitle() {
		String title = null;
		if (mCurrentWebPage != null) {
			title = mCurrentWebPage.getTitle();
		}
		// An empty title, or one that is itself a home URL, falls back to getCurUrl().
		if (TextUtils.isEmpty(title) || UrlUtils.isHomeUrl(title))
			title = getCurUrl();
		return title;
	}


	public boolean goBack() {
		if (mCurrentWebPage.canGoBack()) {
			mCurrentWebPage.goBack();
			if (!isSingleTab) {
				// The observer list is fetched again on each pass, both for the size check and for
				// each element.
				for (int i = 0; i < TabController.getInstance().getCurTabObservers().size(); i++)
					TabController.getInstance().getCurTabObservers().get(i).tabBack(this);
			}
			return true;
		}
		return false;
	}

	public boolean goForward() {
		if (canGoForward()) {
			mCurrentWebPage.goForward();
			if (!isSingleTab) {
				for (int i = 0; i < TabController.getInstance().getCurTabObservers().size(); i++)
					TabController.getInstance().getCurTabObservers().get(i).tabCreated(this);
			}
			return true;
		}
		return false;
	}

	public boolean canGoBack() {
		if (mCurrentWebPage != null) {
			return mCurrentWebPage.canGoBack();
		} else {
			return false;
		}
	}

	/**
	 * True when there is no back history. It is also true when the list holds at least two
	 * entries, the current index is 1 and entry 0 is the default home URL. For example, [home,
	 * article] at index 1 counts as first.
	 */
	public boolean isFirstUrl() {

		if (!canGoBack())
			return true;

		WebBackForwardList list = getWebPage().copyBackForwardList();
		// 如果是首页（默认首页）
		if (list.getSize() >= 2 && list.getCurrentIndex() == 1) {
			WebHistoryItem item = list.getItemAtIndex(0);
			if (item != null && item.getUrl().equals(UrlUtils.getDefaultHomeUrl()))
				return true;
		}
		return false;
	}

	public boolean canGoForward() {
		if (mCurrentWebPage != null) {
			return mCurrentWebPage.canGoForward();
		} else {
			return false;
		}
	}

	public void destroy() {
		// stop runs first, while the WebView and the tab's current status are still available for
		// the tabStop notification. Callbacks and listeners are detached before destroy, so no
		// more events reach this tab.
		stop();

		callOnPause();
		loadingUrl = null;

		if (mCurrentWebPage != null) {
			mCurrentWebPage.setWebViewClient(null);
			mCurrentWebPage.setWebChromeClient(null);
			mCurrentWebPage.setDownloadListener(null);
			mCurrentWebPage.setOnCreateContextMenuListener(null);
			mCurrentWebPage.setVisibility(View.GONE);
			mCurrentWebPage.destroy();
			mCurrentWebPage = null;
		}
		clearHistory();
		isDestroy = true;
		mContext = null;
	}

	public boolean isSingleTab() {
		return isSingleTab;
	}
	public boolean isDestroyed() {
		return isDestroy;
	}

	public void resetLastT() {
		mWebViewLastT = -1;
	}

	/**
	 * False if the URL is flagged as an error or equals the chromewebdata error URL; a null URL
	 * otherwise counts as ready.
	 */
	public boolean onWebViewReady(String url){
		Boolean isErrorPage = errorArray.get(url);
		if(isErrorPage != null && isErrorPage){
			return false;
		}
		return url != null ? !url.equals("data:text/html,chromewebdata") : true;
	}

	public Bitmap getFavIcon() {
		try {
			if (mCurrentWebPage != null) {
				// No icon is returned while a load is pending, and any exception also yields null.
				if (!isLoading()) {
					return mCurrentWebPage.getFavicon();
				}
			}

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 清除历史记录
	 */
	public void clearHistory() {
		if (mCurrentWebPage != null) {
			mCurrentWebPage.clearHistory();
		}
	}

	@SuppressLint("NewApi")
	public void saveWebArchieve(String path, ValueCallback<String> callback) {
		// With autoname false, path is the archive's file name, and the callback receives the
		// saved name or null.
		getWebPage().saveWebArchive(path, false, callback);
	}
	
	
	/**
	 * 检测当的网络（WLAN、3G/2G）状态
	 * @param context Context
	 * @return true 表示网络可用
	 */
	public boolean isNetworkAvailable(Context context) {
		try {
			// Any network in the CONNECTED state counts as available. A missing service or any
			// exception gives false.
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return false;
			}else {
				NetworkInfo[] info = null;
				try {
					info = connectivity.getAllNetworkInfo();
				}catch (Exception e){
				}
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void loadNativeView(View view, Bundle bundle) {
		// Only ViewGroup views are handled; anything else is ignored.
		if (!(view instanceof ViewGroup)) {
			return;
		}

		String url = null;
		if (null != bundle && bundle.get(NATIVE_VIEW_URL_KEY) instanceof String) {
			url = bundle.getString(NATIVE_VIEW_URL_KEY);
			// The key is removed so that a later call with the same bundle does not load this URL
			// again.
			bundle.remove(NATIVE_VIEW_URL_KEY);
		}

		if (TextUtils.isEmpty(url)) {
			// With no URL supplied, TabController provides one, and the view is tagged false under
			// the flipper animation id.
			url = TabController.getInstance().allocNativeUrl();
			view.setTag(R.id.tab_page_flipper_native_view_anim, false);
		}

		loadUrl(url);
	}

	public int getParentTabId() {
		return mParentTabId;
	}

	public void setParentTabId(int parentTabId) {
		this.mParentTabId = parentTabId;
	}
}
