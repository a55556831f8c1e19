/*
 * ImageRequest copies image options from its Builder into the setters of Fetcher when it is
 * constructed; the cache policy and the executor are not among them. Builder holds those options
 * with their defaults and can also be seeded from an existing request through the copy
 * constructor. The usual flow is to fill a Builder, call build(), and let the constructor transfer
 * each value. The key, bitmap config and priority have no setters on Builder. They are private
 * fields, so only the copy constructor or the defaults set them.
 */
package com.sysatro.cache;

import android.graphics.Bitmap;

import com.sysatro.async.BusyTask;
import com.sysatro.for_.request.BaseRequest;
import com.sysatro.for_.request.BitmapCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class ImageRequest extends Fetcher {

    /**
     * Twelve values are copied: key, crop and fit flags, both size limits, config, progressive,
     * memory-cacheable, retain-bitmap, tag, transformation and priority. The non-null check runs
     * only after Fetcher's constructor has already received the builder.
     */
    public ImageRequest(Builder builder){
        super(builder);
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        this.setKey(builder.getKey());
        this.setCenterCrop(builder.isCenterCrop());
        this.setMaxWidth(builder.getMaxWidth());
        this.setMaxHeight(builder.getMaxHeight());
        this.setFitInside(builder.isFitInside());
        this.setBitmapConfig(builder.getConfig());
        this.setProgressive(builder.isProgressive());
        this.setMemoryCacheable(builder.isMemoryCacheable());
        this.setRetainBitmap(builder.isRetainBitmap());
        this.setTag(builder.getTag());
        this.setTransformation(builder.getTransformation());
        this.setPriority(builder.getPriority());
    }

    public static class Builder extends Fetcher.Builder {
        private Object tag;
        private String key;
        private int maxWidth;
        private int maxHeight;
        private boolean centerCrop;//执行中心剪裁
        private boolean fitInside;
        private Bitmap.Config config;//图片格式
        private boolean progressive;
        private boolean retainBitmap;
        /**
         * Defaults to true, so new requests use the memory cache unless the caller turns it off.
         */
        private boolean memoryCacheable = true;
        /**
         * Starts at -1 and changes only when the copy constructor reads priority from an existing
         * request.
         */
        private int priority = -1;
        /**
         * The transformation is stored with a wildcard result type; getTransformation widens it to
         * return Object through an unchecked cast.
         */
        private Function1<Object, ? extends Object> transformation;
        private BaseRequest executor;
        /**
         * Stays DEFAULT for every builder, because setCachePolicy discards the value it is given.
         */
        private Fetcher.CachePolicy cachePolicy = CachePolicy.DEFAULT;

        /**
         * New image builders run their task under the LIGHT execution policy.
         */
        public Builder(){
            super();
            this.getTaskBuilder().setTaskType(BusyTask.ExecPolicy.LIGHT);
        }

        /**
         * Copies image options back out of an existing request; tag, transformation, cache policy
         * and executor are not copied and keep their defaults.
         */
        public Builder(Fetcher request,boolean link){
            super(request,link);
            // Runs after super(request, link), so a null request is first seen by
            // Fetcher.Builder.
            Intrinsics.checkParameterIsNotNull(request, "request");
            this.key = request.getKey();
            this.centerCrop = request.isCenterCrop();
            this.maxWidth = request.getMaxWidth();
            this.maxHeight = request.getMaxHeight();
            this.fitInside = request.isFitInside();
            this.config = request.getBitmapConfig();
            this.progressive = request.isProgressive();
            this.memoryCacheable = request.isMemoryCacheable();
            this.retainBitmap = request.isRetainBitmap();
            this.priority = request.getPriority();
        }


        @Override
        public Fetcher.CachePolicy getCachePolicy() {
            return cachePolicy;
        }

        // 传入的值被忽略，始终使用默认策略
        @Override
        public void setCachePolicy(Fetcher.CachePolicy value){
            // A null argument still throws, even though a non-null value would be discarded
            // anyway.
            Intrinsics.checkParameterIsNotNull(value, "value");
            this.cachePolicy = CachePolicy.DEFAULT;
        }

        @Override
        public BaseRequest getExecutor() {
            return executor;
        }

        /**
         * Only BitmapCallback instances are kept; any other value, including null, clears the
         * executor to null.
         */
        public void setExecutor(BaseRequest value) {
            this.executor = value instanceof BitmapCallback ? value : null;
        }

        public final String getKey() {
            return key;
        }

        public final boolean isCenterCrop() {
            return centerCrop;
        }

        public final void setCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
        }

        public final int getMaxWidth() {
            return maxWidth;
        }

        public final void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }

        public final int getMaxHeight() {
            return maxHeight;
        }

        public final void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }

        public final boolean isFitInside() {
            return fitInside;
        }

        public final void setFitInside(boolean fitInside) {
            this.fitInside = fitInside;
        }

        public final Bitmap.Config getConfig() {
            return config;
        }

        public final boolean isProgressive() {
            return progressive;
        }

        public final void setProgressive(boolean progressive) {
            this.progressive = progressive;
        }

        public final boolean isMemoryCacheable() {
            return memoryCacheable;
        }

        public final void setMemoryCacheable(boolean memoryCacheable) {
            this.memoryCacheable = memoryCacheable;
        }

        public final boolean isRetainBitmap() {
            return retainBitmap;
        }

        public final void setRetainBitmap(boolean retainBitmap) {
            this.retainBitmap = retainBitmap;
        }

        public final Function1<Object, Object> getTransformation() {
            // The unchecked cast only widens the declared result type to Object; no conversion
            // happens at runtime.
            return (Function1<Object, Object>) this.transformation;
        }

        public final void setTransformation(Function1<Object,  ? extends Object> function1) {
            this.transformation = function1;
        }

        public final Object getTag() {
            return tag;
        }

        public final void setTag(Object tag) {
            this.tag = tag;
        }

        public final int getPriority() {
            return priority;
        }

        @Override
        public ImageRequest build() {
            // Each call creates a new request from the builder's current values, so one builder
            // can produce several requests.
            return new ImageRequest(this);
        }
    }
}
