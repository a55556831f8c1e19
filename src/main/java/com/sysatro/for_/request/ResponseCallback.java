/*
 * Passes the raw OkHttp Response of a request to a typed handler: callback unwraps a single
 * ResponseResult and invokes block when block is set. ResponseResult keeps the url, headers, data
 * source, status code and the Response object side by side, with value-style equals, hashCode and
 * toString over all five.
 */
package com.sysatro.for_.request;

import com.sysatro.cache.Fetcher;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 该回调将请求的 [Response] 直接传递给调用侧。
 */
public class ResponseCallback extends BaseRequest {

	private Function1<ResponseResult, Unit> block;

	/**
	 * The cast only narrows the declared type of the handler; one taking a supertype of
	 * ResponseResult still accepts it.
	 */
	public ResponseCallback(Function1<? super ResponseResult, Unit> block) {
		super();
		this.block = (Function1<ResponseResult, Unit>) block;
	}

	@Override
	public void callback(Object...args) {
		ResponseResult result = null;
		if (args.length == 1) result = args[0] instanceof ResponseResult ? (ResponseResult) args[0] : null;
		// A wrong argument count or type, or a null block, ends the call without effect.
		if (result != null && block != null) block.invoke(result);
	}

	/**
	 * All five fields are final and set once in the constructor.
	 */
	public static final class ResponseResult extends BaseResult {

		private final String url;
		private final Headers headers;
		private final Fetcher.DataSource from;
		private final int code;
		private final Response response;

		public ResponseResult(String url,
		                      Headers headers,
		                      Fetcher.DataSource from,
		                      int code,
		                      Response response) {
			this.url = url;
			this.headers = headers;
			this.from = from;
			this.code = code;
			this.response = response;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public Headers getHeaders() {
			return headers;
		}

		@Override
		public Fetcher.DataSource getSource() {
			return from;
		}

		public int getCode() {
			return code;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof ResponseResult)) return false;

			if (!Intrinsics.areEqual(getUrl(), ((ResponseResult) other).getUrl())) return false;
			if (!Intrinsics.areEqual(getHeaders(), ((ResponseResult) other).getHeaders())) return false;
			if (!Intrinsics.areEqual(getSource(), ((ResponseResult) other).getSource())) return false;
			if (getCode() != ((ResponseResult) other).getCode()) return false;
			if (!Intrinsics.areEqual(this.response, ((ResponseResult) other).response)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Fields fold in with multiplier 31 from a start of 0, null fields adding 0; with only
			// code 200 set the hash is 200 * 31 = 6200.
			int result = 0;
			result = 31 * result + (getUrl() == null ? 0 : getUrl().hashCode());
			result = 31 * result + (getHeaders() == null ? 0 : getHeaders().hashCode());
			result = 31 * result + (getSource() == null ? 0 : getSource().hashCode());
			result = 31 * result + getCode();
			result = 31 * result + (response == null ? 0 : response.hashCode());
			return result;
		}

		@Override
		public String toString() {
			// Relies on Response.toString for the last field and prints null for any missing
			// value.
			return "Result("
					+ "url=" + getUrl() + ", "
					+ "headers=" + getHeaders() + ", "
					+ "from=" + getSource() + ", "
					+ "code=" + getCode() + ", "
					+ "response=" + response + ")";
		}
	}
}
