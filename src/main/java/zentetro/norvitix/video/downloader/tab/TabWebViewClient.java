/*
 * Acts as the WebView callback handler for a single WebViewTab. It keeps the tab's loading marker
 * in step with page starts and finishes. It relays page events to the listener list from
 * TabController, but only while this tab is the current one; events from background tabs are
 * dropped. Where WebView reports a home URL, the WebView's original URL is passed on instead. A
 * background tab that finishes a non-home page is paused. Losing the render process makes the
 * handler close every tab and reload the default home page.
 */
package zentetro.norvitix.video.downloader.tab;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import zentetro.norvitix.video.downloader.utils.UrlUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabWebViewClient extends WebViewClient {
	@SuppressWarnings("unused")
	private final String TAG = "TabWebViewClient";

	private Context mContext;
	/**
	 * The owning tab; its loading URL is written here and its identity is what isCurrentTab
	 * checks.
	 */
	private WebViewTab mTab;

	public TabWebViewClient(Context context, WebViewTab webViewTab) {
		mContext = context;
		mTab = webViewTab;
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		return super.shouldInterceptRequest(view, request);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	}

	/**
	 * Returning true cancels the load. A URL that fails ACCEPTED_URI_SCHEMA is blocked unless it
	 * starts with content:, about, chrome: or chrome-native:, which WebView handles itself. For
	 * example, a non-matching "about:blank" returns false and loads. A URL that matches the
	 * pattern falls through to the default behaviour.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Null or empty becomes "" so the matcher always gets a non-null input.
		String tempURL = TextUtils.isEmpty(url) ? "" : url;
		Pattern p = UrlUtils.ACCEPTED_URI_SCHEMA;
		Matcher m = p.matcher(tempURL);
		if(!m.matches()){
			if(url.startsWith("content:")) return false;
			else if (url.startsWith("about")) return false;
			else if (url.startsWith("chrome:")) return false;
			else if (url.startsWith("chrome-native:")) return false;
			else return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		// about:blank is sent through onPageStarted, so it is recorded as the tab's loading URL
		// and the current-tab clients see a page start before the history update.
		if ("about:blank".equals(url)) {
			onPageStarted(view, url, null);
		}
		
		// A home URL is replaced by the WebView's original URL, so listeners see the address that
		// was actually requested.
		if (UrlUtils.isHomeUrl(url))
			url = view.getOriginalUrl();
		if (TabController.getInstance().isCurrentTab(mTab)) {
			List<WebViewClient> clients = TabController.getInstance().getCurWebViewClient();
			for (int i = 0; i < clients.size(); i++) {
				clients.get(i).doUpdateVisitedHistory(view, url, isReload);
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (UrlUtils.isHomeUrl(url))
			url = view.getOriginalUrl();
		// A non-empty value here makes WebViewTab.isLoading true until onPageFinished or stop
		// clears it.
		mTab.setLoading(url);
		if (TabController.getInstance().isCurrentTab(mTab)) {
			List<WebViewClient> clients = TabController.getInstance().getCurWebViewClient();
			for (int i = 0; i < clients.size(); i++) {
				clients.get(i).onPageStarted(view, url, favicon);
			}
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		// Errors on home pages are swallowed and never reach the listeners.
		if (UrlUtils.isHomeUrl(failingUrl))
			return;

		if (TabController.getInstance().isCurrentTab(mTab)) {
			List<WebViewClient> clients = TabController.getInstance().getCurWebViewClient();
			for (int i = 0; i < clients.size(); i++) {
				clients.get(i).onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}
	
	@Override
	public void onFormResubmission(WebView view, final Message dontResend, final Message resend) {
		// The form is always resent without asking the user.
		resend.sendToTarget();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if (UrlUtils.isHomeUrl(url))
			url = view.getOriginalUrl();
		// Clearing the marker ends the loading state, so getFavIcon can return the page icon
		// again.
		mTab.setLoading("");
		// The current tab relays the finish to its listeners. A background tab is instead paused
		// with WebView.onPause, unless it is showing a home page.
		if (TabController.getInstance().isCurrentTab(mTab)) {
			List<WebViewClient> clients = TabController.getInstance().getCurWebViewClient();
			for (int i = 0; i < clients.size(); i++) {
				clients.get(i).onPageFinished(view, url);
			}
		} else {
			// onpause 掉后台tab
			if (!UrlUtils.isHomeUrl(url))
				mTab.callOnPause();
		}
	}
	
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		if (TabController.getInstance().isCurrentTab(mTab)) {
			List<WebViewClient> clients = TabController.getInstance().getCurWebViewClient();
			for (int i = 0; i < clients.size(); i++) {
				clients.get(i).onScaleChanged(view, oldScale, newScale);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	@Override
	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
		// Each current-tab client may claim the crash; the first one that returns true ends
		// handling. Otherwise all tabs are closed and the default home URL is loaded. Any
		// Throwable during recovery is only printed.
		try {
			if (TabController.getInstance().isCurrentTab(mTab)) {
				List<WebViewClient> clients = TabController.getInstance().getCurWebViewClient();
				for (int i = 0; i < clients.size(); i++) {
					// onRenderProcessGone exists only from API 26, so the call is guarded again at
					// run time.
					if(Build.VERSION.SDK_INT >= 26) {
						if(clients.get(i).onRenderProcessGone(view, detail)) return true;
					}
				}
			}
			TabController.getInstance().closeAllTab();
			TabController.getInstance().loadUrl(UrlUtils.getDefaultHomeUrl(), false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Returning true reports the crash as handled, so WebView does not end the app's process.
		return true;
	}
	
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request,
			WebResourceError error) {
		super.onReceivedError(view, request, error);
	}
}
