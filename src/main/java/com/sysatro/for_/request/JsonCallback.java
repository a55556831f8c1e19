/*
 * Typed handler whose result carries an already-parsed object of type T. The constructor records a
 * Gson instance and a target Type and exposes both through getGson and getType. When no Type is
 * passed, resolveType infers it, first from the generic superclass of a subclass and then from the
 * generic interface of the handler's class. callback unwraps one JsonResult and invokes block.
 */
package com.sysatro.for_.request;

import com.sysatro.cache.Fetcher;

import com.google.gson.Gson;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;

/**
 * 可以自动将数据解析为一个实体类的回调。实体类由 [Type] 指明，未指明时从泛型参数中推断。
 */
public class JsonCallback <T> extends BaseRequest {

	private final Function1<JsonResult<T>, Unit> block;
	private Gson gson;
	private Type resolvedType;

	/**
	 * block must be assigned before resolveType runs, because the fallback inspects block's class;
	 * a null block with no type and no inferable superclass throws there.
	 */
	public JsonCallback(Gson gson, Type type, Function1<? super JsonResult<T>, Unit> block) {
		super();
		this.gson = gson;
		this.block = (Function1<JsonResult<T>, Unit>) block;
		this.resolvedType = type;
		resolveType();
	}

	public final Gson getGson() {
		return gson;
	}

	public final Type getType() {
		return resolvedType;
	}

	/**
	 * Creates a fresh default Gson for this callback.
	 */
	public JsonCallback(Type type, Function1<? super JsonResult<T>, Unit> block) {
		this(new Gson(), type, block);
	}

	/**
	 * Only the raw JsonResult type can be checked at runtime, so a result holding any payload type
	 * passes and is handed to block.
	 */
	@Override
	public void callback(Object...args) {
		JsonResult<T> result = null;
		if (args.length == 1) result = args[0] instanceof JsonResult ? (JsonResult<T>) args[0] : null;
		if (result != null) block.invoke(result);
	}

	/**
	 * A type given to the constructor always wins. Otherwise, for new JsonCallback<User>(null,
	 * block) {}, getClass() is the anonymous class whose superclass is JsonCallback, the loop is
	 * skipped and the generic superclass JsonCallback<User> yields User. Deeper subclasses are
	 * walked up to the one extending JsonCallback directly. If every step fails, resolvedType
	 * stays null.
	 */
	private final void resolveType() {
		// Try to resolve from generic superclass: JsonCallback<SomeType> { ... }
		if (resolvedType != null) return;

		Class<?> cls = getClass();
		// Walk up superclasses until we find JsonCallback directly (e.g. subclasses)
		while (!Intrinsics.areEqual(cls.getSuperclass(), JsonCallback.class) && !Intrinsics.areEqual(cls.getSuperclass(), Object.class)) {
			cls = cls.getSuperclass();
		}

		Type genericSuper = cls.getGenericSuperclass();
		if (genericSuper instanceof ParameterizedType) {
			Type[] types = ((ParameterizedType) genericSuper).getActualTypeArguments();
			if (types.length != 0) resolvedType = types[0];
		}

		// If still null, try to resolve from provided function type
		if (resolvedType == null) {
			// Fallback for handlers whose class declares its first interface with type arguments,
			// e.g. a class implementing Function1<JsonResult<User>, Unit>, from which User is
			// taken; any other shape leaves the type unresolved.
			Type[] interfaces = block.getClass().getGenericInterfaces();
			if (interfaces != null && interfaces.length != 0) {
				Type fnType = interfaces[0];

				// Fallback: inspect the generic parameter of the function type, expected to be JsonResult<SomeType>
				if (fnType instanceof ParameterizedType) {
					Type[] fnArgs = ((ParameterizedType) fnType).getActualTypeArguments();
					if (fnArgs != null && fnArgs.length != 0 && fnArgs[0] instanceof ParameterizedType) {
						ParameterizedType resultType = (ParameterizedType) fnArgs[0];
						if (Intrinsics.areEqual(resultType.getRawType(), JsonResult.class)) {
							Type[] types = resultType.getActualTypeArguments();
							if (types != null && types.length != 0) {
								resolvedType = types[0];
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 解析后的请求结果，可以拿到请求的返回数据、请求url、头信息和数据来源
	 */
	public static final class JsonResult<T> extends BaseResult {
		private final String url;
		private final Headers headers;
		private final Fetcher.DataSource from;
		private final int code;
		private final T json;

		public JsonResult(String url, Headers headers, Fetcher.DataSource from, int code, T json) {
			this.url = url;
			this.headers = headers;
			this.from = from;
			this.code = code;
			this.json = json;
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

		public final T getJson() {
			return json;
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) return true;
			// Because T is erased, results with different payload types compare by field values
			// alone.
			if (!(other instanceof JsonResult)) return false;

			if (!Intrinsics.areEqual(getUrl(), ((JsonResult) other).getUrl())) return false;
			if (!Intrinsics.areEqual(getHeaders(), ((JsonResult) other).getHeaders())) return false;
			if (!Intrinsics.areEqual(getSource(), ((JsonResult) other).getSource())) return false;
			if (getCode() != ((JsonResult) other).getCode()) return false;
			if (!Intrinsics.areEqual(this.json, ((JsonResult) other).json)) return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = 0;
			result = 31 * result + (getUrl() == null ? 0 : getUrl().hashCode());
			result = 31 * result + (getHeaders() == null ? 0 : getHeaders().hashCode());
			result = 31 * result + (getSource() == null ? 0 : getSource().hashCode());
			result = 31 * result + getCode();
			result = 31 * result + (json == null ? 0 : json.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "Result("
					+ "url=" + getUrl() + ", "
					+ "headers=" + getHeaders() + ", "
					+ "from=" + getSource() + ", "
					+ "code=" + getCode() + ", "
					+ "json=" + json + ")";
		}
	}
}
