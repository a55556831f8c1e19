/*
 * Lazily creates one process-wide HttpProxyCacheServer, capped at 1 GiB, and returns it on every
 * later call. The context passed after the first call is not used.
 */
package zentetro.norvitix.video.downloader.shorts.preload;

import android.content.Context;

import com.video.cache.HttpProxyCacheServer;

public class VideoCacheHolder {

    private static HttpProxyCacheServer cache;

    public static HttpProxyCacheServer getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    private static HttpProxyCacheServer createCache(Context context) {
        HttpProxyCacheServer proxy = new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
        return proxy;
    }
}
