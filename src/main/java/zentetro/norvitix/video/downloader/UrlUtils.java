package zentetro.norvitix.video.downloader;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * URL checks of the browser: what the location bar takes for an address, the schemes a tab loads
 * itself, and the parts of an address.
 */
public final class UrlUtils {

    /** Schemes that a tab loads itself; any other scheme is handed to the app that handles it. */
    public static final Pattern URL_SCHEME_PATTERN =
            Pattern.compile("(?is)^(?:https?|file|ftp|data|javascript|blob):.*");

    private static final Pattern SCHEME_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:.*", Pattern.DOTALL);

    /** The kernel shows a failed page under this address. */
    private static final String ERROR_PAGE_URL = "data:text/html,chromewebdata";

    private UrlUtils() {
    }

    /** The host of url, or "" when it has none. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }

    /** The site icon at the root of url's host, or "" when url has no host. */
    public static String getFaviconUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Uri uri = Uri.parse(url.trim());
        if (TextUtils.isEmpty(uri.getHost())) {
            return "";
        }
        String scheme = TextUtils.isEmpty(uri.getScheme()) ? "http" : uri.getScheme();
        return scheme + "://" + uri.getHost() + "/favicon.ico";
    }

    /** Whether text typed in the location bar is an address rather than words to search for. */
    public static boolean isWebUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String trimmed = text.trim();
        if (trimmed.contains(" ")) {
            return false;
        }
        String lower = trimmed.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("file://")
                || lower.startsWith("about:") || lower.startsWith("javascript:") || lower.startsWith("data:")) {
            return true;
        }
        // A host with a port, such as "localhost:8080/page", is an address even without a domain.
        return isHostWithPort(trimmed) || Patterns.WEB_URL.matcher(trimmed).matches();
    }

    /** Trims an address and gives it http:// when it has no scheme. */
    public static String fixUrlIfNeeded(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty() || SCHEME_PATTERN.matcher(trimmed).matches() && !isHostWithPort(trimmed)) {
            return trimmed;
        }
        return "http://" + trimmed;
    }

    /** "example.com:8080/path" reads as a scheme followed by a port; it is an address without scheme. */
    private static boolean isHostWithPort(String text) {
        int colon = text.indexOf(':');
        int end = colon + 1;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        return colon >= 0 && end > colon + 1 && (end == text.length() || text.charAt(end) == '/');
    }

    public static boolean isHttpOrHttpsUrl(String url) {
        return url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static boolean isFtpUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("ftp://");
    }

    public static boolean isFileUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("file:");
    }

    public static boolean isAboutUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("about:");
    }

    public static boolean isJavaScriptUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("javascript:");
    }

    /** A link that runs no script and goes nowhere, such as "javascript:void(0);" or "javascript:;". */
    public static boolean isVoidJavascriptUrl(String url) {
        if (!isJavaScriptUrl(url)) {
            return false;
        }
        String body = url.substring("javascript:".length()).replace(" ", "");
        return body.isEmpty() || body.equals(";") || body.startsWith("void(0)");
    }

    /** The page the kernel shows for a load that failed. */
    public static boolean isTxErrorUrl(String url) {
        return url != null && (url.startsWith(ERROR_PAGE_URL) || url.startsWith("chrome-error://"));
    }

    /** A saved address of an older version that is no web address (no http or https scheme). */
    public static boolean isLegacyUrl(String url) {
        return url != null && !url.isEmpty() && !isHttpOrHttpsUrl(url);
    }
}
