/*
 * Asks a server for the byte size of the resource at a URL on a background worker and reports it
 * through a three-method callback. send queues fetch on the executor. fetch builds a request with
 * any stored cookies, a Referer equal to the URL and a fixed desktop browser User-Agent, follows
 * at most one redirect, and then reads the length. A run ends with onContentLength on success or
 * onError otherwise, and onRedirect comes first when a redirect status was seen.
 */
package com.evnotor.http;

import android.text.TextUtils;

import us.zaltemex.common.utils.TurboExecutor;
import com.tx.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class HttpContentLengthFetcher {
    private final String url;
    private final Callback2 callback;
    private static String[] EMPTY_HOSTS = new String[0];
    private String TAG = "AsyncHttp";

    public HttpContentLengthFetcher(String url, Callback2 callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * The request runs on the TurboExecutor, so callbacks arrive on that worker thread and not on
     * the caller's thread.
     */
    public void send() {
        TurboExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    private void fetch() {
        HttpURLConnection conn;
        long len;
        int resCode;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Asking for identity encoding keeps the server from compressing the body, so the
            // length reported is that of the raw resource rather than of a gzip stream.
            conn.setRequestProperty("Accept-Encoding", "identity");
            // Cookies that the cookie manager holds for this URL are attached only when there are
            // any.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            conn.setRequestProperty("Referer", url);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36");
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);
            // getResponseCode sends the request. HttpURLConnection follows same-protocol redirects
            // on its own, so the codes tested below mostly appear for a hop such as http to https.
            resCode = conn.getResponseCode();

            // Statuses 302, 301, 304 and 305 are each treated as a redirect to the Location
            // header. Only one hop is taken, so a second redirect status lands in the non-200
            // branch below.
            if (resCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || resCode == HttpURLConnection.HTTP_MOVED_PERM
                    || resCode == HttpURLConnection.HTTP_NOT_MODIFIED
                    || resCode == HttpURLConnection.HTTP_USE_PROXY) {

                String location = conn.getHeaderField("Location");
                callback.onRedirect(location);

                // A null or malformed Location makes new URL throw, which ends in
                // onError("net_error").
                conn = (HttpURLConnection) new URL(location).openConnection();
                String redirectCookie = CookieManager.getInstance().getCookie(location);
                if (!TextUtils.isEmpty(redirectCookie)) {
                    conn.setRequestProperty("Cookie", redirectCookie);
                }
                conn.setRequestProperty("Referer", location);
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36");
                conn.setConnectTimeout(8 * 1000);
                conn.setReadTimeout(8 * 1000);
                resCode = conn.getResponseCode();
            }

            // Any status other than 200 after at most one hop, for example 206 or 404, is reported
            // as "url_error".
            if (resCode != HttpURLConnection.HTTP_OK) {
                callback.onError("url_error");
                conn.disconnect();
                return;
            }
            // getContentLength returns -1 when the length is unknown or larger than an int, and
            // the header is then parsed as a long.
            len = conn.getContentLength();
            if (len < 0) {
                len = parseContentLengthHeader(conn);
            }
            // A value of -1 still reaches onContentLength, so callers must treat a negative size
            // as unknown.
            callback.onContentLength(len);
        } catch (Exception e) {
            // Any exception becomes "net_error", including an 8-second connect or read timeout or
            // a non-numeric header in parseContentLengthHeader.
            callback.onError("net_error");
        }
    }

    /**
     * Returns the first value of the header as a long, or -1 when it has no value. Long.parseLong
     * throws on non-digits, and the caller turns that into an error.
     */
    private long parseContentLengthHeader(URLConnection connection) {
        long size = -1;
        List<String> values = connection.getHeaderFields().get("content-Length");
        if (values != null && !values.isEmpty()) {
            String sval = values.get(0);
            if (sval != null) {
                size = Long.parseLong(sval, 10);
            }
        }
        return size;
    }

    /**
     * Its methods are called on the executor's worker thread.
     */
    public interface Callback2 {
        void onContentLength(long size);

        void onRedirect(String redirectedUrl);

        void onError(String error);
    }
}
