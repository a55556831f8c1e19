package zentetro.norvitix.video.downloader.shorts.preload;

import android.content.Context;

import com.video.cache.QueueElement;

public class VideoCacheHolder {

    private static QueueElement cache;

    /**
     * Creates one shared cache on first call, capped at 1 GiB (1,073,741,824 bytes). There is no
     * locking.
     */
    public static QueueElement getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    private static QueueElement createCache(Context context) {
        QueueElement proxy = new QueueElement.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
        return proxy;
    }
}
