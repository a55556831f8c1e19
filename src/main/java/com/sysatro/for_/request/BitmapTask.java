/*
 * Wraps a bitmap-list listener as a request: BaseRequest decides where callback runs, and callback
 * hands a single Result argument to the stored function. Result is a value holder whose equals,
 * hashCode and toString all cover its six fields.
 */
package com.sysatro.for_.request;

import android.graphics.Bitmap;

import com.sysatro.cache.Fetcher.DataSource;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.Headers;

/**
 * Request whose callback receives a Result carrying a list of bitmaps and their urls; the callback
 * field is invoked only through callback.
 */
public class BitmapTask extends BaseRequest {

    /**
     * Takes a url string and a Bitmap and returns a Bitmap; this class hands it out through
     * getBitmapCache and never calls it.
     */
    private Function2<? super String, ? super Bitmap, Bitmap> bitmapCache;
    /**
     * While this is null, callback returns without doing anything.
     */
    private Function1<Result, Unit> callback;

    /**
     * The unchecked cast drops the wildcard bounds, giving callers a plain two-argument function
     * type.
     */
    public final Function2<String, Bitmap, Bitmap> getBitmapCache() {
        return (Function2<String, Bitmap, Bitmap>) bitmapCache;
    }

    public static final class Result extends BaseResult {
        private String url;
        private Headers headers;
        private DataSource from;
        private int code;
        private List<String> urls;
        private List<Bitmap> bitmaps;

        public String getUrl() {
            return url;
        }

        @Override
        public Headers getHeaders() {
            return headers;
        }

        @Override
        public DataSource getSource() {
            return from;
        }

        public int getCode() {
            return code;
        }

        /**
         * The same reference is equal at once; otherwise the other object must be a Result
         * matching on every field, with Intrinsics.areEqual treating two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Result) {
                    Result other = (Result) o;
                    if (Intrinsics.areEqual(getUrl(), other.getUrl())
                            && Intrinsics.areEqual(getHeaders(), other.getHeaders())
                            && Intrinsics.areEqual(getSource(), other.getSource())
                            && getCode() == other.getCode()
                            && Intrinsics.areEqual(urls, other.urls)
                            && Intrinsics.areEqual(bitmaps, other.bitmaps)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        /**
         * Adds each field's hash in equals order, multiplying by 31 between steps and using 0 for
         * null; e.g. all fields null and code 7 gives (7*31)*31 = 6727.
         */
        @Override
        public int hashCode() {
            String url = getUrl();
            int hash = (url != null ? url.hashCode() : 0) * 31;
            Headers headers = getHeaders();
            hash = (hash + (headers != null ? headers.hashCode() : 0)) * 31;
            DataSource from = getSource();
            hash = ((hash + (from != null ? from.hashCode() : 0)) * 31 + getCode()) * 31;
            List<String> urls = this.urls;
            hash = (hash + (urls != null ? urls.hashCode() : 0)) * 31;
            List<Bitmap> bitmaps = this.bitmaps;
            return hash + (bitmaps != null ? bitmaps.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "Result(url=" + getUrl() + ", headers=" + getHeaders() + ", from=" + getSource() + ", code=" + getCode()
                    + ", urls=" + urls + ", bitmaps=" + bitmaps + ")";
        }
    }

    /**
     * Runs the listener only for exactly one argument that is a Result; other counts, other types
     * or a null listener are ignored without error.
     */
    @Override
    public void callback(Object... args) {
        Function1<Result, Unit> listener = callback;
        Result found = null;
        if (args.length == 1) {
            Object first = args[0];
            if (first instanceof Result) {
                found = (Result)first;
            }
        }

        if (found != null && listener != null) {
            Result result = (Result)found;
            listener.invoke(result);
        }

    }
}
