/*
 * Checks a URL on a background thread to learn its body size, following at most one redirect, and
 * reports through AsyncHttpEvents. sendHttpMessage sends browser-like headers and the WebView
 * cookies for the URL, then ends in onHttpComplete with the byte count or onHttpError with one of
 * the two constants below. onHttpRedirect fires before the second request, so a listener keeps the
 * new URL even if that request fails.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.text.TextUtils;
import android.webkit.CookieManager;

import us.zaltemex.common.utils.ThreadUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Asynchronous http requests implementation.
 */
public class AsyncHttpURLConnection {
    private static final int HTTP_TIMEOUT_MS = 8000;

    /**
     * Sent when the final status is not 200; CheckAdapter marks a row as failed only for this
     * value.
     */
    public static final String HTTP_ERROR_URL = "url_error";
    /**
     * Sent when any exception escapes the request, including a missing Location header or a
     * non-numeric length header.
     */
    public static final String HTTP_ERROR_NET = "net_error";

    private String TAG = "AsyncHttp";

    private final String url;
    private final AsyncHttpEvents events;

    private static String[] VERIFY_HOST_NAME_ARRAY = new String[]{
    };

    // Http requests callbacks.
    public interface AsyncHttpEvents {

        void onHttpError(String errorMessage);

        void onHttpComplete(long totalByte);

        void onHttpRedirect(String downloadurl);
    }

    public AsyncHttpURLConnection(String url, AsyncHttpEvents events) {
        this.url = url;
        this.events = events;
    }


    /**
     * Sends a http message to URL on a background thread.
     */

    public void send() {
        // The events are called from inside this Runnable, not on the caller's thread, so UI work
        // in a listener has to be posted back.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                sendHttpMessage();
            }
        });
    }


    private void sendHttpMessage() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept-Encoding", "identity");
            String cookiestr = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookiestr)) {
                connection.setRequestProperty("Cookie", cookiestr);
            }
            connection.setRequestProperty("Referer", url);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36");


            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);

            // follow a single redirect
            int responseCode = connection.getResponseCode();
            // Only these four status codes are handled here as a redirect; any other non-200
            // status ends in url_error below.
            if (responseCode == 302 || responseCode == 301 || responseCode == 304 || responseCode == 305) {
                String location = connection.getHeaderField("Location");
                events.onHttpRedirect(location);
                connection = (HttpURLConnection) new URL(location).openConnection();
                // Cookies are looked up for the redirect location, not for the first url.
                String cookiestr1 = CookieManager.getInstance().getCookie(location);
                if (!TextUtils.isEmpty(cookiestr1)) {
                    connection.setRequestProperty("Cookie", cookiestr1);
                }
                connection.setRequestProperty("Referer",location );
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36");
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);

                responseCode = connection.getResponseCode();
            }



            // A redirect that answers with another redirect also lands here, since only one hop is
            // followed.
            if (responseCode != 200) {
                events.onHttpError(HTTP_ERROR_URL);

                connection.disconnect();
                return;
            }

            // getContentLength returns -1 when the length is unknown or above Integer.MAX_VALUE,
            // so a 3,000,000,000-byte body gives -1 here and is then parsed as a long from the
            // header.
            long contentSize = connection.getContentLength();
            if (contentSize < 0) {
                contentSize = getContentLengthFromHeader(connection);
            }
            // Can still pass -1 when no length header is present, so listeners must handle that
            // value.
            events.onHttpComplete(contentSize);

        } catch (Exception e) {
            events.onHttpError(HTTP_ERROR_NET);
        }
    }

    private long getContentLengthFromHeader(URLConnection conn) {

        long length = -1;
        Map<String, List<String>> map = conn.getHeaderFields();
        List<String> list = map.get("content-Length");
        if (list != null && !list.isEmpty()) {

            String lengthStr = list.get(0);
            if (lengthStr != null) {

                length = Long.parseLong(lengthStr, 10);
            }
        }
        return length;
    }


}
