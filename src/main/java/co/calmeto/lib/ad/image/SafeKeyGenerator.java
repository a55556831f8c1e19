/*
 * Turns a Glide cache key into the hex SHA-256 string that getCacheFile looks up in the disk
 * cache, remembering up to 1000 results per instance.
 */
package co.calmeto.lib.ad.image;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.LruCache;
import com.bumptech.glide.util.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class SafeKeyGenerator {
    private final LruCache<Key, String> loadIdToSafeHash = new LruCache<>(1000);

    public String getSafeKey(Key key) {
        String safeKey;
        // The lock covers only the get and the put, so two threads may hash the same key at once.
        // Both compute the same digest, so the second put is harmless.
        synchronized (loadIdToSafeHash) {
            safeKey = loadIdToSafeHash.get(key);
        }

        if (safeKey == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                key.updateDiskCacheKey(messageDigest);
                safeKey = Util.sha256BytesToHex(messageDigest.digest());
            } catch (NoSuchAlgorithmException e) {
            }
            synchronized (loadIdToSafeHash) {
                loadIdToSafeHash.put(key, safeKey);
            }
        }
        return safeKey;
    }
}
