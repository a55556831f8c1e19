/*
 * Adapts the request layer's untyped callback to a typed handler for image downloads: callback
 * unwraps a single BitmapResult and hands it to block. BitmapResult bundles the url, headers,
 * source, status code, decoded Bitmap, raw bytes and a tags array. A transformer from a String and
 * a Bitmap to a Bitmap is held alongside for callers to read.
 */
package com.sysatro.for_.request;

import android.graphics.Bitmap;

import com.sysatro.cache.Fetcher;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.Arrays;

import okhttp3.Headers;

/**
 * 当下载的文件为图片时，可以考虑使用这个回调
 */
public class BitmapCallback extends BaseRequest {

	private final Function1<BitmapResult, Unit> block;

	private Function2<? super String, ? super Bitmap, Bitmap> transformer;

	/**
	 * The unchecked cast only narrows the declared type: a handler that accepts any supertype of
	 * BitmapResult can still take a BitmapResult.
	 */
	public BitmapCallback(Function1<? super BitmapResult, Unit> block) {
		super();
		this.block = (Function1<BitmapResult, Unit>) block;
	}

	/**
	 * Acts only when exactly one argument arrives and it is a BitmapResult; zero, several or
	 * mistyped arguments are dropped silently. block is not null-checked here, so a null handler
	 * fails on the first valid result.
	 */
	@Override
	public void callback(Object...args) {
		BitmapResult result = null;
		if (args.length == 1) result = args[0] instanceof BitmapResult ? (BitmapResult) args[0] : null;
		if (result != null) block.invoke(result);
	}

	/**
	 * Returns null until setTransformer has been called; the cast drops the wildcard bounds of the
	 * stored function.
	 */
	public final Function2<String, Bitmap, Bitmap> getTransformer() {
		return (Function2<String, Bitmap, Bitmap>) this.transformer;
	}

	public final void setTransformer(Function2<? super String, ? super Bitmap, Bitmap> value) {
		this.transformer = value;
	}

	public static final class BitmapResult extends BaseResult {
		private final String url;
		private final Headers headers;
		private final Fetcher.DataSource from;
		private final int code;
		private final Bitmap bitmap;
		private final byte[] data;
		private final byte[] tags;

		public BitmapResult(String url, Headers headers, Fetcher.DataSource from, int code, Bitmap bitmap, byte[] data, byte[] tags) {
			this.url = url;
			this.headers = headers;
			this.from = from;
			this.code = code;
			this.bitmap = bitmap;
			this.data = data;
			this.tags = tags;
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

		public final Bitmap getBitmap() {
			return bitmap;
		}

		public final byte[] getData() {
			return data;
		}

		public final byte[] getTags() {
			return tags;
		}

		/**
		 * Byte arrays go through Intrinsics.areEqual, which falls back to equals and so compares
		 * the arrays by reference, while hashCode hashes their contents.
		 */
		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			if (!(other instanceof BitmapResult)) return false;

			if (!Intrinsics.areEqual(getUrl(), ((BitmapResult) other).getUrl())) return false;
			if (!Intrinsics.areEqual(getHeaders(), ((BitmapResult) other).getHeaders())) return false;
			if (!Intrinsics.areEqual(getSource(), ((BitmapResult) other).getSource())) return false;
			if (getCode() != ((BitmapResult) other).getCode()) return false;
			if (!Intrinsics.areEqual(this.bitmap, ((BitmapResult) other).bitmap)) return false;
			if (!Intrinsics.areEqual(this.data, ((BitmapResult) other).data)) return false;
			if (!Intrinsics.areEqual(this.tags, ((BitmapResult) other).tags)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			// Starts at 0 and folds each field in as 31 * result + fieldHash, with nulls counting
			// 0; with all fields null and code 7 the result is 7 * 31^3 = 208537.
			int result = 0;
			result = 31 * result + (getUrl() == null ? 0 : getUrl().hashCode());
			result = 31 * result + (getHeaders() == null ? 0 : getHeaders().hashCode());
			result = 31 * result + (getSource() == null ? 0 : getSource().hashCode());
			result = 31 * result + getCode();
			result = 31 * result + (bitmap == null ? 0 : bitmap.hashCode());
			result = 31 * result + (data == null ? 0 : Arrays.hashCode(data));
			result = 31 * result + (tags == null ? 0 : Arrays.hashCode(tags));
			return result;
		}

		@Override
		public String toString() {
			return "Result("
					+ "url=" + getUrl() + ", "
					+ "headers=" + getHeaders() + ", "
					+ "from=" + getSource() + ", "
					+ "code=" + getCode() + ", "
					+ "bitmap=" + bitmap + ", "
					+ "data=" + Arrays.toString(data) + ", "
					+ "tags=" + Arrays.toString(tags) + ")";
		}
	}
}
