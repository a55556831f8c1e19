package org.download.util.url;

import android.net.Uri;
import android.text.TextUtils;

import zentetro.norvitix.video.downloader.check.FileNames;

/** The format of a media address: its query parameter of that name, else its file extension. */
public final class DownUtil {

    private DownUtil() {
    }

    public static String getFormatFromUrl(String url, String key) {
        // Null and empty input give "".
        if (TextUtils.isEmpty(url)) return "";
        try {
            String value = Uri.parse(url).getQueryParameter(key);
            // A non-empty query parameter wins over the extension. For example,
            // "a.mp4?format=M3U8" with key "format" gives "m3u8".
            if (!TextUtils.isEmpty(value)) return value.toLowerCase();
        } catch (Exception ignored) {
        }
        // This is also reached when parsing throws.
        return FileNames.getExtension(url).toLowerCase();
    }
}
