// Stand-in for the web kernel SDK's WebView: a frame that hosts an android.webkit.WebView and hands every call and callback on to it.
package com.tx.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.tx.webkit.extension.WebSettingsExtension;
import com.tx.webkit.extension.WebViewExtension;

import java.io.File;
import java.util.Map;

public class WebView extends FrameLayout implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public static class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int ANCHOR_TYPE = 1;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int IMAGE_ANCHOR_TYPE = 6;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        private int mType = UNKNOWN_TYPE;
        private String mExtra;

        public HitTestResult() {
        }

        public void setType(int type) {
            mType = type;
        }

        public void setExtra(String extra) {
            mExtra = extra;
        }

        public int getType() {
            return mType;
        }

        public String getExtra() {
            return mExtra;
        }
    }

    public interface PictureListener {
        void onNewPicture(WebView view, Picture picture);
    }

    /** Carries the WebView that a new window opens in back to the kernel (see WebChromeClient.onCreateWindow). */
    public static class WebViewTransport {
        private final android.webkit.WebView.WebViewTransport mTransport;
        private WebView mWebView;

        WebViewTransport(android.webkit.WebView.WebViewTransport transport) {
            mTransport = transport;
        }

        public synchronized void setWebView(WebView webview) {
            mWebView = webview;
            mTransport.setWebView(webview == null ? null : webview.mSysWebView);
        }

        public synchronized WebView getWebView() {
            return mWebView;
        }
    }

    private final SysWebView mSysWebView;
    private final WebSettings mSettings;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private WebViewExtension mWebViewExtension;
    private PictureListener mPictureListener;
    private String mPageTitle;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSysWebView = new SysWebView(context);
        addView(mSysWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new WebSettings(mSysWebView.getSettings());
        mSysWebView.setWebViewClient(new SysClient());
        mSysWebView.setWebChromeClient(new SysChromeClient());
    }

    android.webkit.WebView getSysWebView() {
        return mSysWebView;
    }

    /** The kernel's extension provider: the stand-in kernel has none. */
    public WebViewProvider getWebViewProvider() {
        return null;
    }

    public WebViewExtension getWebViewExtension() {
        if (mWebViewExtension == null) {
            mWebViewExtension = new WebViewExtension() {
                @Override
                protected WebView getWebView() {
                    return WebView.this;
                }
            };
        }
        return mWebViewExtension;
    }

    public WebSettingsExtension getWebSettingsExtension() {
        return getWebViewExtension().getWebSettings();
    }

    /** Called when the hosted view scrolls. */
    public void onSysWebViewScrollChange(int x, int y, int oldX, int oldY) {
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public static void enableSlowWholeDocumentDraw() {
        android.webkit.WebView.enableSlowWholeDocumentDraw();
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public void setWebViewClient(WebViewClient client) {
        mWebViewClient = client;
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mWebChromeClient = client;
    }

    public WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setDownloadListener(final DownloadListener listener) {
        mSysWebView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
    }

    /** Saving the drawn picture is not supported by the kernel. */
    public boolean savePicture(Bundle b, File dest) {
        return false;
    }

    public boolean restorePicture(Bundle b, File src) {
        return false;
    }

    public void setMapTrackballToArrowKeys(boolean setMap) {
        mSysWebView.setMapTrackballToArrowKeys(setMap);
    }

    /**
     * The listener is only stored here, and nothing in this stub ever calls its onNewPicture,
     * whereas android.webkit.WebView.setPictureListener reports each new picture the view draws.
     */
    public void setPictureListener(PictureListener listener) {
        mPictureListener = listener;
    }

    public void loadUrl(String url) {
        mSysWebView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mSysWebView.loadUrl(url, additionalHttpHeaders);
    }

    public void loadData(String data, String mimeType, String encoding) {
        mSysWebView.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mSysWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, final ValueCallback<String> resultCallback) {
        mSysWebView.evaluateJavascript(script, resultCallback == null ? null : new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                resultCallback.onReceiveValue(value);
            }
        });
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        mSysWebView.addJavascriptInterface(object, name);
    }

    public void removeJavascriptInterface(String name) {
        mSysWebView.removeJavascriptInterface(name);
    }

    public void stopLoading() {
        mSysWebView.stopLoading();
    }

    public void reload() {
        mSysWebView.reload();
    }

    public boolean canGoBack() {
        return mSysWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mSysWebView.canGoForward();
    }

    public void goBack() {
        mSysWebView.goBack();
    }

    public void goForward() {
        mSysWebView.goForward();
    }

    public void goBackOrForward(int steps) {
        mSysWebView.goBackOrForward(steps);
    }

    public void clearHistory() {
        mSysWebView.clearHistory();
    }

    public void clearCache(boolean includeDiskFiles) {
        mSysWebView.clearCache(includeDiskFiles);
    }

    public void clearFormData() {
        mSysWebView.clearFormData();
    }

    public String getUrl() {
        return mSysWebView.getUrl();
    }

    public String getOriginalUrl() {
        return mSysWebView.getOriginalUrl();
    }

    /** The title the current page reported, as the engine keeps it; before that, the system view's. */
    public String getTitle() {
        return mPageTitle != null ? mPageTitle : mSysWebView.getTitle();
    }

    public Bitmap getFavicon() {
        return mSysWebView.getFavicon();
    }

    public int getProgress() {
        return mSysWebView.getProgress();
    }

    public int getContentHeight() {
        return mSysWebView.getContentHeight();
    }

    public void onResume() {
        mSysWebView.onResume();
    }

    public void onPause() {
        mSysWebView.onPause();
    }

    public void destroy() {
        mSysWebView.destroy();
    }

    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardList(mSysWebView.copyBackForwardList());
    }

    public WebBackForwardList saveState(Bundle outState) {
        android.webkit.WebBackForwardList list = mSysWebView.saveState(outState);
        return list == null ? null : new WebBackForwardList(list);
    }

    public WebBackForwardList restoreState(Bundle inState) {
        android.webkit.WebBackForwardList list = mSysWebView.restoreState(inState);
        return list == null ? null : new WebBackForwardList(list);
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult sysResult = mSysWebView.getHitTestResult();
        HitTestResult result = new HitTestResult();
        if (sysResult != null) {
            result.setType(sysResult.getType());
            result.setExtra(sysResult.getExtra());
        }
        return result;
    }

    /**
     * Answers with the node under the last touch, as the kernel does: a link's address as "url", an
     * image's as "src" (the hit test knows no more; the system view under the host fills nothing in).
     */
    public void requestFocusNodeHref(Message hrefMsg) {
        if (hrefMsg == null) {
            return;
        }
        HitTestResult node = getHitTestResult();
        int type = node.getType();
        if (type == android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            hrefMsg.getData().putString("url", node.getExtra());
        }
        if (type == android.webkit.WebView.HitTestResult.IMAGE_TYPE
                || type == android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            hrefMsg.getData().putString("src", node.getExtra());
        }
        hrefMsg.sendToTarget();
    }

    public void setHttpAuthUsernamePassword(String host, String realm, String username, String password) {
        mSysWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    public String[] getHttpAuthUsernamePassword(String host, String realm) {
        return mSysWebView.getHttpAuthUsernamePassword(host, realm);
    }

    private WebViewClient client() {
        return mWebViewClient != null ? mWebViewClient : DEFAULT_CLIENT;
    }

    private WebChromeClient chromeClient() {
        return mWebChromeClient != null ? mWebChromeClient : DEFAULT_CHROME_CLIENT;
    }

    private static final WebViewClient DEFAULT_CLIENT = new WebViewClient();
    private static final WebChromeClient DEFAULT_CHROME_CLIENT = new WebChromeClient();

    private final class SysWebView extends android.webkit.WebView {
        SysWebView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            onSysWebViewScrollChange(l, t, oldl, oldt);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            WebView.this.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }
    }

    private static final class SysRequest implements WebResourceRequest {
        private final android.webkit.WebResourceRequest mRequest;

        SysRequest(android.webkit.WebResourceRequest request) {
            mRequest = request;
        }

        @Override
        public Uri getUrl() {
            return mRequest.getUrl();
        }

        @Override
        public boolean isForMainFrame() {
            return mRequest.isForMainFrame();
        }

        @Override
        public boolean isRedirect() {
            return mRequest.isRedirect();
        }

        @Override
        public boolean hasGesture() {
            return mRequest.hasGesture();
        }

        @Override
        public String getMethod() {
            return mRequest.getMethod();
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return mRequest.getRequestHeaders();
        }
    }

    private final class SysClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return client().shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            return client().shouldOverrideUrlLoading(WebView.this, new SysRequest(request));
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            mPageTitle = null;
            client().onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client().onPageFinished(WebView.this, url);
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            WebResourceResponse response = client().shouldInterceptRequest(WebView.this, url);
            return response == null ? null : response.toSystem();
        }

        @Override
        public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
            WebResourceResponse response = client().shouldInterceptRequest(WebView.this, new SysRequest(request));
            return response == null ? null : response.toSystem();
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            client().onReceivedError(WebView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceError error) {
            client().onReceivedError(WebView.this, new SysRequest(request), new WebResourceError(error));
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request, android.webkit.WebResourceResponse errorResponse) {
            client().onReceivedHttpError(WebView.this, new SysRequest(request), WebResourceResponse.from(errorResponse));
        }

        @Override
        public void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
            client().onFormResubmission(WebView.this, dontResend, resend);
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            client().doUpdateVisitedHistory(WebView.this, url, isReload);
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler, SslError error) {
            client().onReceivedSslError(WebView.this, new SslErrorHandler(handler), error);
        }

        @Override
        public void onReceivedHttpAuthRequest(android.webkit.WebView view, android.webkit.HttpAuthHandler handler, String host, String realm) {
            client().onReceivedHttpAuthRequest(WebView.this, new HttpAuthHandler(handler), host, realm);
        }

        @Override
        public void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
            client().onScaleChanged(WebView.this, oldScale, newScale);
        }
    }

    private static final class SysCustomViewCallback implements WebChromeClient.CustomViewCallback {
        private final android.webkit.WebChromeClient.CustomViewCallback mCallback;

        SysCustomViewCallback(android.webkit.WebChromeClient.CustomViewCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onCustomViewHidden() {
            if (mCallback != null) {
                mCallback.onCustomViewHidden();
            }
        }
    }

    private final class SysChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            chromeClient().onProgressChanged(WebView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            mPageTitle = title;
            chromeClient().onReceivedTitle(WebView.this, title);
        }

        @Override
        public void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
            chromeClient().onReceivedIcon(WebView.this, icon);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            chromeClient().onShowCustomView(view, new SysCustomViewCallback(callback));
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            chromeClient().onShowCustomView(view, requestedOrientation, new SysCustomViewCallback(callback));
        }

        @Override
        public void onHideCustomView() {
            chromeClient().onHideCustomView();
        }

        @Override
        public boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
            // The kernel's message carries its own transport; the client gets one that fills it in.
            Message message = Message.obtain(new Handler(Looper.getMainLooper()), new Runnable() {
                @Override
                public void run() {
                    resultMsg.sendToTarget();
                }
            });
            message.obj = new WebViewTransport((android.webkit.WebView.WebViewTransport) resultMsg.obj);
            return chromeClient().onCreateWindow(WebView.this, isDialog, isUserGesture, message);
        }

        @Override
        public void onCloseWindow(android.webkit.WebView window) {
            chromeClient().onCloseWindow(WebView.this);
        }

        @Override
        public boolean onJsAlert(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return chromeClient().onJsAlert(WebView.this, url, message, new JsResult(result));
        }

        @Override
        public boolean onJsConfirm(android.webkit.WebView view, String url, String message, android.webkit.JsResult result) {
            return chromeClient().onJsConfirm(WebView.this, url, message, new JsResult(result));
        }

        @Override
        public boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
            return chromeClient().onJsPrompt(WebView.this, url, message, defaultValue, new JsPromptResult(result));
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                            long totalQuota, final android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
            chromeClient().onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
                    new WebStorage.QuotaUpdater() {
                        @Override
                        public void updateQuota(long newQuota) {
                            quotaUpdater.updateQuota(newQuota);
                        }
                    });
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, final android.webkit.GeolocationPermissions.Callback callback) {
            chromeClient().onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissions.Callback() {
                @Override
                public void invoke(String o, boolean allow, boolean retain) {
                    callback.invoke(o, allow, retain);
                }
            });
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            chromeClient().onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            chromeClient().onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return chromeClient().getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return chromeClient().getVideoLoadingProgressView();
        }

        @Override
        public void openFileChooser(final android.webkit.ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            chromeClient().openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    uploadFile.onReceiveValue(value);
                }
            }, acceptType, capture);
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView webView, final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         final FileChooserParams params) {
            return chromeClient().onShowFileChooser(WebView.this, filePathCallback == null ? null : new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    filePathCallback.onReceiveValue(value);
                }
            }, params == null ? null : new WebChromeClient.FileChooserParams() {
                @Override
                public int getMode() {
                    return params.getMode();
                }

                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }

                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }

                @Override
                public Intent createIntent() {
                    return params.createIntent();
                }
            });
        }
    }
}
