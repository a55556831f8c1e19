/*
 * Builds DataRequest objects through a nested builder that holds cache settings (etag, a no-cache
 * flag and three ages in seconds) plus a response handler. Building passes the builder to Fetcher
 * and then copies the five cache settings onto the request, so a request mirrors the builder's
 * values at build time. A builder can also be seeded from an existing request, which copies those
 * same settings back.
 */
package com.sysatro.cache;

import com.sysatro.for_.request.BaseRequest;
import com.sysatro.for_.request.BytesCallback;
import com.sysatro.for_.request.JsonCallback;
import com.sysatro.for_.request.ResponseCallback;
import com.sysatro.for_.request.StreamTask;
import com.sysatro.for_.request.StringTask;
import com.sysatro.async.BusyTask;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DataRequest extends Fetcher {
	
	private DataRequest(Builder builder){
		super(builder);
		setEtag(builder.getEtag());
		setNoCache(builder.isNoCache());
		setMaxAgeSeconds(builder.getMaxAgeSeconds());
		setMinFreshSeconds(builder.getMinFreshSeconds());
		setMaxStaleSeconds(builder.getMaxStaleSeconds());
	}
	
	public static final class Builder extends Fetcher.Builder{
		
		private CacheMode cacheMode = CacheMode.CacheDefault.INSTANCE;
		
		@Override
		public CacheMode getCacheMode() {
			return cacheMode;
		}
		
		@Override
		public void setCacheMode(@NotNull CacheMode value){
			Intrinsics.checkParameterIsNotNull(value,"value");
			// Only CacheDefault and ForceCache are kept; any other mode becomes CacheDefault.
			cacheMode = (Intrinsics.areEqual(value,CacheMode.CacheDefault.INSTANCE) || Intrinsics.areEqual(value,CacheMode.ForceCache.INSTANCE))? value : CacheMode.CacheDefault.INSTANCE;
		}
		
		private BaseRequest executor = null;
		
		@Override
		public BaseRequest getExecutor() {
			return executor;
		}
		
		public Builder(){
			// This LIGHT default is set only here, not in the copying constructor.
			getTaskBuilder().setTaskType( BusyTask.ExecPolicy.LIGHT );
		}
		
		public Builder(@NotNull Fetcher request, boolean link){
			super(request,link);
			Intrinsics.checkParameterIsNotNull(request,"request");
			// Copies the cache settings from the source request; these private fields are assigned
			// nowhere else in this builder.
			etag = request.getEtag();
			noCache = request.isNoCache();
			maxAgeSeconds = request.getMaxAgeSeconds();
			minFreshSeconds = request.getMinFreshSeconds();
			maxStaleSeconds = request.getMaxStaleSeconds();
		}
		
		/**
		 * Only the five listed callback kinds are stored; null or any other type clears the
		 * executor to null.
		 */
		public void setExecutor( @Nullable BaseRequest requestCallback ){
			if (
				requestCallback instanceof StringTask ||
				requestCallback instanceof JsonCallback ||
				requestCallback instanceof BytesCallback ||
				requestCallback instanceof StreamTask ||
				requestCallback instanceof ResponseCallback
			)
				this.executor = requestCallback;
			else
				this.executor = null;
		}
		
		private String etag;
		
		public final String getEtag(){
			return etag;
		}
		
		private boolean noCache;
		
		public final boolean isNoCache(){
			return noCache;
		}
		
		/**这就是等效于max-age :::使用秒作为单位 */
		private int maxAgeSeconds = -1;
	
		public final int getMaxAgeSeconds(){
			return maxAgeSeconds;
		}
		
		/**
		 * Like the other two age fields, this starts at -1 unless it is copied from an existing
		 * request.
		 */
		private int minFreshSeconds = -1;
	
		public final int getMinFreshSeconds(){
			return minFreshSeconds;
		}
		
		/**这表示客户接受陈旧的反应 */
		private int maxStaleSeconds = -1;
		
		public final int getMaxStaleSeconds(){
			return maxStaleSeconds;
		}
		
		
		
		@NotNull
		public DataRequest build(){
			// Each call creates a new request from the builder's current values.
			return new DataRequest(this);
		}
	}
}
