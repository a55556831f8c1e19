// Stand-in for the web kernel SDK's CookieManager: hands on to android.webkit.CookieManager.
package com.tx.webkit;

public class CookieManager {
    private static CookieManager sInstance;

    private final android.webkit.CookieManager mManager = android.webkit.CookieManager.getInstance();

    public static synchronized CookieManager getInstance() {
        if (sInstance == null) {
            sInstance = new CookieManager();
        }
        return sInstance;
    }

    public void setAcceptCookie(boolean accept) {
        mManager.setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
        mManager.setAcceptThirdPartyCookies(webview.getSysWebView(), accept);
    }

    public void setCookie(String url, String value) {
        mManager.setCookie(url, value);
    }

    public String getCookie(String url) {
        return mManager.getCookie(url);
    }

    public void removeSessionCookie() {
        mManager.removeSessionCookies(null);
    }

    public void removeAllCookie() {
        mManager.removeAllCookies(null);
    }

    public void removeExpiredCookie() {
        mManager.removeExpiredCookie();
    }

    public void flush() {
        mManager.flush();
    }
}
