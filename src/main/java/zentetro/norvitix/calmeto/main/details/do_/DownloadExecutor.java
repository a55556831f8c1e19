/*
 * Keeps a shared, size-bounded cache of details items keyed by string, held in access order so the
 * least recently used entry is dropped once the limit is passed. addDownload forwards to
 * addDownloadTask with the third flag set to true.
 */
package zentetro.norvitix.calmeto.main.details.do_;

import zentetro.norvitix.calmeto.main.details.DetailsContent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public class DownloadExecutor extends ThreadPoolExecutor {

    public static int maxDownloads = 5;

    /**
     * Shared by every caller through the static field and capped at 64 entries.
     */
    public static LruCache<String, DetailsContent.DetailsItem> cache = new LruCache<String, DetailsContent.DetailsItem>(64);

    public static void addDownload(String id, DownloadInfo task) {
     addDownloadTask(id, task, true);
    }

    public static void addDownloadTask(String id, DownloadInfo newTask, boolean noDownloadingThen) {
    }

    protected DownloadExecutor() {
        super(0, 0, 0, null, null);
    }


    public static class LruCache<K, V> extends LinkedHashMap<K, V> {

        private final int MAX_CACHE_SIZE;

        public LruCache(int cacheSize) {
            // Access-ordered map sized so it never rehashes before reaching the limit
            super((int) Math.ceil(cacheSize / 0.75) + 1, 0.75f, true);
            MAX_CACHE_SIZE = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            // After a put brings the size to 65, the least recently accessed entry is removed, so
            // at most 64 remain.
            return size() > MAX_CACHE_SIZE;
        }

        /**
         * Entries come out in access order, least recently used first, each written as key:value
         * plus a trailing space.
         */
        public String toString(){
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<K, V>> entrys = this.entrySet();
            for (Map.Entry<K, V> entry : entrys){
                builder.append(String.format("%s:%s ", entry.getKey(), entry.getValue()));
            }
            return builder.toString();
        }
    }
}
