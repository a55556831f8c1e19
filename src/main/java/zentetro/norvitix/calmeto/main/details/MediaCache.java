/*
 * Lazily creates one ExoPlayer SimpleCache for the whole process, stored under the app's files
 * directory with least-recently-used eviction.
 */
package zentetro.norvitix.calmeto.main.details;

import android.content.Context;

import com.common.unit.AppLogger;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class MediaCache {
    public static final MediaCache INSTANCE = new MediaCache();

    private MediaCache() {
    }

    /**
     * Static, so every caller shares the cache created by the first getCache call.
     */
    private static SimpleCache cache;

    public final Cache getCache(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Only the first call's context decides the directory; later calls return the existing
        // cache whatever context they pass. The evictor limit works out to 1024 * 1024 * 200 =
        // 209,715,200 bytes.
        if (cache == null) {
            AppLogger.i("MediaCache-context.cacheDir->" + context.getCacheDir());
            AppLogger.i("MediaCache-context.getFilesDir()->" + context.getFilesDir());

            // 200 MB cache in the app's files directory, least recently used entries evicted first
            cache = new SimpleCache(new File(context.getFilesDir(), "media_exo"), new LeastRecentlyUsedCacheEvictor(1024 * 1024 * 200));
        }
        return cache;
    }
}
