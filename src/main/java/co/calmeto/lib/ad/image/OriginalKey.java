package co.calmeto.lib.ad.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Disk cache key of an image's original data: its url followed by the request signature, the same
 * bytes Glide hashes for the source data of a url, so getCacheFile finds Glide's own entry.
 */
class OriginalKey implements Key {
    private final String id;
    private final Key signature;

    OriginalKey(String id, Key signature) {
        this.id = id;
        this.signature = signature;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The order matters: hashing the signature before the url gives a different digest and so
        // a different cache file.
        messageDigest.update(id.getBytes(CHARSET));
        signature.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OriginalKey)) return false;
        OriginalKey other = (OriginalKey) o;
        return id.equals(other.id) && signature.equals(other.signature);
    }

    @Override
    public int hashCode() {
        // Both id and signature count here, as in equals, so keys that are equal also hash alike.
        return 31 * id.hashCode() + signature.hashCode();
    }
}
