// Stand-in for the URL query helper library (org.media.url.parse) that the tree imports and no registry serves.
package org.media.url.parse;

import android.net.Uri;

public final class QueryParser {
    private QueryParser() {
    }

    /** The value of the query parameter name in url, or null when url has none. */
    public static String getParam(String url, String name) {
        if (url == null || name == null) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url.trim());
            return uri.isHierarchical() ? uri.getQueryParameter(name) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
