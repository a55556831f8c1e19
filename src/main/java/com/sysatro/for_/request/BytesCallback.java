/*
 * Typed handler for requests whose body is wanted as raw bytes: callback unwraps a lone
 * BytesResult and passes it to block when block is set. BytesResult carries the url, headers, data
 * source, status code and the byte array, with value-style equals, hashCode and toString.
 */
package com.sysatro.for_.request;

import com.sysatro.cache.Fetcher;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import java.util.Arrays;

import okhttp3.Headers;

/**
 * 返回结果是一个字节数组
 */
public class BytesCallback extends BaseRequest {

	/**
	 * Not final, but only the constructor assigns it; callback skips the call when it is null.
	 */
	private Function1<BytesResult, Unit> block;

	public BytesCallback(Function1<? super BytesResult, Unit> block) {
		super();
		this.block = (Function1<BytesResult, Unit>) block;
	}

	@Override
	public void callback(Object...args) {
		BytesResult result = null;
		if (args.length == 1) result = args[0] instanceof BytesResult ? (BytesResult) args[0] : null;
		// Both checks must pass: a missing or non-BytesResult argument, or a null block, means
		// nothing runs.
		if (result != null && block != null) block.invoke(result);
	}

	/**
	 * 请求的结果，可以拿到请求的返回数据、请求url、头信息和数据来源
	 */
	public static final class BytesResult extends BaseResult {
		private final String url;
		private final Headers headers;
		private final Fetcher.DataSource from;
		private final int code;
		/**
		 * The array is stored as given, so changes made by the caller afterwards show through the
		 * getter.
		 */
		private final byte[] bytes;

		public BytesResult(String url,
		                   Headers headers,
		                   Fetcher.DataSource from,
		                   int code,
		                   byte[] bytes) {
			this.url = url;
			this.headers = headers;
			this.from = from;
			this.code = code;
			this.bytes = bytes;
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

		public final byte[] getBytes() {
			return bytes;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof BytesResult)) return false;

			if (!Intrinsics.areEqual(getUrl(), ((BytesResult) other).getUrl())) return false;
			if (!Intrinsics.areEqual(getHeaders(), ((BytesResult) other).getHeaders())) return false;
			if (!Intrinsics.areEqual(getSource(), ((BytesResult) other).getSource())) return false;
			if (getCode() != ((BytesResult) other).getCode()) return false;
			// The arrays are matched by reference through Intrinsics.areEqual, yet hashCode below
			// hashes contents, so two results with equal but distinct arrays differ under equals
			// and share a hash.
			if (!Intrinsics.areEqual(this.bytes, ((BytesResult) other).bytes)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = 0;
			result = 31 * result + (getUrl() == null ? 0 : getUrl().hashCode());
			result = 31 * result + (getHeaders() == null ? 0 : getHeaders().hashCode());
			result = 31 * result + (getSource() == null ? 0 : getSource().hashCode());
			result = 31 * result + getCode();
			result = 31 * result + (bytes == null ? 0 : Arrays.hashCode(bytes));
			return result;
		}

		@Override
		public String toString() {
			// Arrays.toString prints every byte, so the string grows with the body size; a null
			// array prints as null.
			return "Result("
					+ "url=" + getUrl() + ", "
					+ "headers=" + getHeaders() + ", "
					+ "from=" + getSource() + ", "
					+ "code=" + getCode() + ", "
					+ "bytes=" + Arrays.toString(bytes) + ")";
		}
	}
}
