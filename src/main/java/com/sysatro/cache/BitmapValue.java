/*
 * Holds a cached image as a decoded Bitmap, raw bytes, or a bitmap plus an optional tag array, and
 * reports its memory footprint for cache accounting. Instances come only through the shared EMPTY
 * factory, whose four methods pass their arguments to the private constructor, which requires a
 * bitmap or bytes.
 */
package com.sysatro.cache;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapValue {
    private final Bitmap bitmap;
    private final byte[] bytes;
    private final byte[] tag;
    private int size;

    /**
     * Fields are assigned before the check, which throws when both bitmap and bytes are null; the
     * tag may always be null.
     */
    private BitmapValue(Bitmap bitmap, byte[] bytes, byte[] tag) {
        super();
        this.bitmap = bitmap;
        this.bytes = bytes;
        this.tag = tag;
        if (this.bitmap == null && this.bytes == null) {
            throw new NullPointerException("bitmap == null && bytes == null");
        }
    }

    public final byte[] getTag() {
        return this.tag;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final byte[] getBytes() {
        return this.bytes;
    }

    /**
     * Values holding only bytes always report false, since there is no bitmap to recycle.
     */
    public final boolean isRecycled(){
        return  this.bitmap != null ? this.bitmap.isRecycled() : false;
    }

    /**
     * The total is computed once and kept in size; for example, a 100x100 ARGB_8888 bitmap (40000
     * bytes) with a 16-byte tag gives 40016. A total of 0 is recomputed on every call.
     */
    public synchronized final int size() {
        if(size == 0){
            if (this.bitmap != null) {
                size += this.bitmap.getByteCount();
            }
            if (this.bytes != null) {
                size += this.bytes.length;
            }
            if (this.tag != null) {
                size += this.tag.length;
            }
        }
        return size;
    }

    public static final class Factory {
        private Factory() {
            super();
        }

        public final BitmapValue ofBitmap(Bitmap bitmap) {
            Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
            return new BitmapValue(bitmap, null,null);
        }

        public final BitmapValue ofBitmapAndBytes(Bitmap bitmap, byte[] bytes) {
            Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
            // The array is passed in the tag position, so getTag returns it and getBytes returns
            // null.
            return new BitmapValue(bitmap, null,bytes);
        }

        public final BitmapValue ofBytes(byte[] bytes) {
            Intrinsics.checkParameterIsNotNull(bytes, "bytes");
            return new BitmapValue(null, bytes,null);
        }

        public final BitmapValue ofBytesAndTag(byte[] bytes, byte[] tag) {
            Intrinsics.checkParameterIsNotNull(bytes, "bytes");
            return new BitmapValue(null, bytes,tag);
        }
    }

    /**
     * This is the only Factory instance, because the Factory constructor is private.
     */
    public static final Factory EMPTY = new Factory();
}
