/*
 * Wraps DiskLruCache with per-key expiry deadlines kept in memory, and hands out snapshot and
 * editor wrappers for an entry's files. Reads go through get, which drops an expired entry from
 * both the deadline map and the disk cache before it looks the key up. A write goes through edit,
 * then newOutputStream for each index, then commit or abort; commit fills in every value that was
 * not written, so the entry holds all valueCount files.
 */
package com.sysatro.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;

/**
 * Size-bounded disk cache for ImageCache, kept in Glide's DiskLruCache. Each entry holds
 * valueCount files; an entry may carry an expiry, after which it reads as missing and is removed.
 */
public final class DiskCache {
    private final DiskLruCache cache;
    private final int valueCount;
    /**
     * Deadlines in epoch millis, held only in this object, so a newly opened DiskCache starts with
     * none; the map's own monitor guards it.
     */
    private final HashMap<String, Long> expiries = new HashMap<>();

    private DiskCache(DiskLruCache cache, int valueCount) {
        this.cache = cache;
        this.valueCount = valueCount;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize), valueCount);
    }

    /** Null when there is no readable, unexpired entry. */
    public DiskCacheSnapshot get(String key) throws IOException {
        // Expiry is checked only on read, so an expired entry stays on disk until it is read or
        // removed.
        if (isExpired(key)) {
            remove(key);
            return null;
        }
        DiskLruCache.Value value = cache.get(key);
        return value == null ? null : new DiskCacheSnapshot(value);
    }

    public String getString(String key, int index) throws IOException {
        DiskCacheSnapshot snapshot = get(key);
        return snapshot == null ? null : snapshot.value.getString(index);
    }

    /** Null while another edit of the same entry is open. */
    public DiskCacheEditor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new DiskCacheEditor(editor);
    }

    public boolean remove(String key) throws IOException {
        synchronized (expiries) {
            expiries.remove(key);
        }
        return cache.remove(key);
    }

    /** The entry reads as missing once expiryMillis have passed from now. */
    public void setExpiry(String key, long expiryMillis) {
        synchronized (expiries) {
            // Example: expiryMillis 60000 set at time t gives the deadline t + 60000, and a later
            // call replaces it; a value near Long.MAX_VALUE wraps the sum negative, so the entry
            // reads as expired at once.
            expiries.put(key, System.currentTimeMillis() + expiryMillis);
        }
    }

    public void flush() throws IOException {
        cache.flush();
    }

    private boolean isExpired(String key) {
        synchronized (expiries) {
            Long deadline = expiries.get(key);
            // Only a deadline strictly before now counts, so an entry is still valid in its
            // deadline's own millisecond.
            return deadline != null && deadline < System.currentTimeMillis();
        }
    }

    public final class DiskCacheSnapshot {
        private final DiskLruCache.Value value;

        DiskCacheSnapshot(DiskLruCache.Value value) {
            this.value = value;
        }

        public InputStream getInputStream(int index) throws IOException {
            File file = value.getFile(index);
            // An empty file, such as a value that commit created empty, reads as null rather than
            // as an empty stream.
            return file.length() > 0 ? new FileInputStream(file) : null;
        }

        public File getFile(int index) {
            return value.getFile(index);
        }
    }

    public final class DiskCacheEditor {
        private final DiskLruCache.Editor editor;

        DiskCacheEditor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) {
            try {
                return new FileOutputStream(editor.getFile(index));
            } catch (IOException e) {
                // getFile and FileOutputStream throw checked exceptions; they are rethrown
                // unchecked, so callers need no try block.
                throw new UncheckedIOException(e);
            }
        }

        /** Values not written are stored empty. */
        public void commit() throws IOException {
            // Asks for the file of every index and creates each missing one empty, so the entry
            // commits with all valueCount values present.
            for (int i = 0; i < valueCount; i++) {
                File file = editor.getFile(i);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            editor.commit();
        }

        public void abort() throws IOException {
            editor.abort();
        }
    }
}
