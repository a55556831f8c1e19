/*
 * Caches Format objects keyed by pattern, time zone and locale, so each combination is built once
 * through the subclass's createFormat. getFormat rejects a null pattern and fills a null zone or
 * locale with the platform defaults before the lookup.
 */
package zentetro.norvitix.calmeto.main.util;

import java.text.Format;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

abstract class FormatCache<F extends Format> {
    private final ConcurrentMap<CacheKey, F> formatCache = new ConcurrentHashMap<CacheKey, F>(7);
    private final ConcurrentMap<CacheKey, String> stringCache = new ConcurrentHashMap<CacheKey, String>(7);

    public F getFormat(String pattern, TimeZone timeZone, Locale locale) {
        if (pattern == null) {
            throw new NullPointerException("pattern must not be null");
        }
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        CacheKey cacheKey = new CacheKey(pattern, timeZone, locale);
        F format = this.formatCache.get(cacheKey);
        if (format != null) {
            return format;
        }
        F created = createFormat(pattern, timeZone, locale);
        // If another thread stored a format for this key first, putIfAbsent returns it and the new
        // one is dropped, so all callers share one instance.
        format = this.formatCache.putIfAbsent(cacheKey, created);
        return format != null ? format : created;
    }

    protected abstract F createFormat(String pattern, TimeZone timeZone, Locale locale);

    private static class CacheKey {
        private final Object[] keys;
        private int hashCode;

        public CacheKey(Object... keys) {
            this.keys = keys;
        }

        public boolean equals(Object obj) {
            // Compares the parts element by element in order.
            return this == obj || ((obj instanceof CacheKey) && Arrays.equals(this.keys, ((CacheKey) obj).keys));
        }

        public int hashCode() {
            // Combines non-null parts as hash*7+part and caches the result; a result of exactly 0
            // is recomputed on each call.
            if (this.hashCode == 0) {
                int hash = 0;
                for (Object key : this.keys) {
                    if (key != null) {
                        hash = (hash * 7) + key.hashCode();
                    }
                }
                this.hashCode = hash;
            }
            return this.hashCode;
        }
    }
}
