/*
 * Typed handler for failed requests. deliver forwards a FailureResult to the base class's call,
 * and callback, when run, unwraps a single FailureResult and invokes block with it. FailureResult
 * holds the url, headers, data source, status code, a Throwable and a message, and compares,
 * hashes and prints all six.
 */
package com.sysatro.for_.request;

import com.sysatro.cache.Fetcher;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import okhttp3.Headers;

/**
 * 请求失败的回调，可以拿到响应码和失败原因
 */
public class FailureCallback extends BaseRequest {

	/**
	 * Receives every failure result that passes the type check in callback.
	 */
	private final Function1<FailureResult, Unit> block;

	/**
	 * The cast only narrows the declared type; a handler taking a supertype of FailureResult still
	 * accepts one.
	 */
	public FailureCallback(Function1<? super FailureResult, Unit> block) {
		super();
		this.block = (Function1<FailureResult, Unit>) block;
	}

	/**
	 * Hands the result to the base class. The base class decides when callback runs.
	 */
	public final void deliver(FailureResult result) {
		super.call(result);
	}

	/**
	 * Ignores anything but exactly one FailureResult argument; block is invoked without a null
	 * check, so constructing with null fails at the first result that reaches here.
	 */
	@Override
	public void callback(Object... args) {
		FailureResult result = null;
		if (args.length == 1) result = args[0] instanceof FailureResult ? (FailureResult) args[0] : null;
		if (result != null) block.invoke(result);
	}

	public static final class FailureResult extends BaseResult {
		private final String url;
		private final Headers headers;
		private final Fetcher.DataSource from;
		private final int code;
		private final Throwable e;
		private final String msg;

		public FailureResult(String url, Headers headers, Fetcher.DataSource from, int code, Throwable e, String msg) {
			this.url = url;
			this.headers = headers;
			this.from = from;
			this.code = code;
			this.e = e;
			this.msg = msg;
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
			if (!(other instanceof FailureResult)) return false;

			if (!Intrinsics.areEqual(getUrl(), ((FailureResult) other).getUrl())) return false;
			if (!Intrinsics.areEqual(getHeaders(), ((FailureResult) other).getHeaders())) return false;
			if (!Intrinsics.areEqual(getSource(), ((FailureResult) other).getSource())) return false;
			if (getCode() != ((FailureResult) other).getCode()) return false;
			// Throwable does not override equals, so this is reference identity: two failures
			// built from separate exceptions with the same message are unequal.
			if (!Intrinsics.areEqual(this.e, ((FailureResult) other).e)) return false;
			if (!Intrinsics.areEqual(this.msg, ((FailureResult) other).msg)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Same 31-multiplier fold as the other results, over six fields; with only code 404
			// set the hash is 404 * 31^2 = 388244.
			int result = 0;
			result = 31 * result + (getUrl() == null ? 0 : getUrl().hashCode());
			result = 31 * result + (getHeaders() == null ? 0 : getHeaders().hashCode());
			result = 31 * result + (getSource() == null ? 0 : getSource().hashCode());
			result = 31 * result + getCode();
			result = 31 * result + (e == null ? 0 : e.hashCode());
			result = 31 * result + (msg == null ? 0 : msg.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "Result("
					+ "url=" + getUrl() + ", "
					+ "headers=" + getHeaders() + ", "
					+ "from=" + getSource() + ", "
					+ "code=" + getCode() + ", "
					+ "e=" + e + ", "
					+ "msg=" + msg + ")";
		}
	}
}
