/*
 * Keeps a set of ids in memory, loaded once from a comma-joined preference string and written back
 * whole after each new id. Both public methods lock the singleton, so the load and every write
 * happen under one lock.
 */
package zentetro.norvitix.video.downloader.inject;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import us.zaltemex.common.utils.AppPrefs;

/**
 * Remembers which feed videos have started playing, by id, across runs (kept in preferences).
 */
public final class WatchTracker {

    public static final WatchTracker INSTANCE = new WatchTracker();

    private static final String KEY_WATCHED = "key_watched_videos";

    private Set<String> watchedIds;

    private WatchTracker() {
    }

    public WatchTracker getInstance() {
        return this;
    }

    public synchronized void markWatched(String videoId) {
        // Empty ids and ids already in the set return before any write, so a repeat never rewrites
        // the preference.
        if (TextUtils.isEmpty(videoId) || !ids().add(videoId)) {
            return;
        }
        // The LinkedHashSet keeps insertion order, so marking "a" then "b" saves "a,b".
        AppPrefs.putString(KEY_WATCHED, TextUtils.join(",", watchedIds));
    }

    public synchronized boolean isWatched(String videoId) {
        return !TextUtils.isEmpty(videoId) && ids().contains(videoId);
    }

    private Set<String> ids() {
        if (watchedIds == null) {
            watchedIds = new LinkedHashSet<>();
            String saved = AppPrefs.getString(KEY_WATCHED, "");
            if (!TextUtils.isEmpty(saved)) {
                watchedIds.addAll(Arrays.asList(saved.split(",")));
            }
        }
        return watchedIds;
    }
}
