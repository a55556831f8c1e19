/*
 * Rebuilds a URL with added or replaced query parameters and, optionally, a new authority.
 * Existing query parameters are copied into a map, and the given params override them key by key.
 * The URL is then reassembled from its scheme, authority, path and fragment plus every map entry.
 * It returns "" for an empty URL, and the input unchanged when there is nothing to change or
 * rebuilding fails.
 */
package zentetro.norvitix.video.downloader.check;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlUtils
{
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
            'F'};
    private static long sLastTime = 0L;

    public static String rewriteQueryParams(String url, HashMap<String, String> params){
        return rewriteUrl(url, null, params);
    }

    public static String rewriteUrl(String url, String authority, HashMap<String, String> params){
        if(TextUtils.isEmpty(url)) {
            return "";
        }

        // With no params but a non-null authority, the URL is still rebuilt so that only the host
        // part changes.
        if((params == null || params.isEmpty()) && authority == null) {
            return url;
        }

        try {
            Uri uri = Uri.parse(url);

            // Only the first value of a repeated key is kept, and HashMap iteration order can
            // reorder the query. Example: "?a=1&a=2&b=3" with params {b=4} comes back with just
            // a=1 and b=4.
            HashMap<String, String> appendParams = new HashMap<>();
            Set<String> set = uri.getQueryParameterNames();
            for (String s : set) {
                appendParams.put(s, uri.getQueryParameter(s));
            }
            if(params != null && !params.isEmpty()){
                for (Map.Entry<String, String> entry :
                        params.entrySet()) {
                    appendParams.put(entry.getKey(), entry.getValue());
                }
            }
            Uri.Builder builder = new Uri.Builder();
            builder.scheme(uri.getScheme())
                    .authority(authority != null ? authority : uri.getAuthority())
                    .path(uri.getPath())
                    .fragment(uri.getFragment());
            for (Map.Entry<String, String> entry :
                    appendParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            // The rebuilt URL keeps query names and values percent-encoded.
            return builder.build().toString();
        }catch (Exception e){
            e.printStackTrace();;
        }
        return url;
    }




}
