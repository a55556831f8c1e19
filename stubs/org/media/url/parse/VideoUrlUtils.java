// Stand-in for the video URL helper library (org.media.url.parse) that the tree imports and no registry serves.
package org.media.url.parse;

import android.net.Uri;

import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoUrlUtils {
    private static final int MAX_RECORDED = 50;
    private static final Pattern PATH_ID = Pattern.compile("^/(?:shorts|embed|live|v)/([A-Za-z0-9_-]{6,})");
    private static final LinkedHashSet<String> RECORDED = new LinkedHashSet<>();

    private VideoUrlUtils() {
    }

    /** The video id of a video page address (watch?v=, youtu.be/, /shorts/, /embed/), or null. */
    public static String getVideoId(String url) {
        if (url == null) {
            return null;
        }
        Uri uri;
        try {
            uri = Uri.parse(url.trim());
        } catch (RuntimeException e) {
            return null;
        }
        String host = uri.getHost();
        if (host == null || !uri.isHierarchical()) {
            return null;
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (host.endsWith("youtu.be") && path.length() > 1) {
            return path.substring(1).split("/")[0];
        }
        if (!host.contains("youtube.com")) {
            return null;
        }
        String id = uri.getQueryParameter("v");
        if (id != null && !id.isEmpty()) {
            return id;
        }
        Matcher matcher = PATH_ID.matcher(path);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** Remembers an address the user opened, the newest last, keeping the latest MAX_RECORDED. */
    public static synchronized void recordVideoUrl(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        RECORDED.remove(url);
        RECORDED.add(url);
        if (RECORDED.size() > MAX_RECORDED) {
            RECORDED.remove(RECORDED.iterator().next());
        }
    }
}
