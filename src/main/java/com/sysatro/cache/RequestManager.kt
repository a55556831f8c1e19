/*
 * Turns Fetcher and ImageRequest descriptions into OkHttp calls, or into synthetic responses for
 * file, content, assets and raw resource urls, then runs them as BusyManager tasks and hands
 * parsed results to each request's callbacks. get and loadBitmap register the request in
 * requestMap under its task id and enqueue a RequestTask. That task runs fetchData or
 * loadBitmapInternal, which look the request up again at each step; a missing entry means it was
 * cancelled or finished. The client, HTTP cache, bitmap cache and cookie jar are created lazily
 * under the class lock and shared by every request. requestMap is guarded by its own lock.
 */
package com.sysatro.cache

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.SparseArray
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.Util
import okhttp3.internal.cache.InternalCache
import okhttp3.internal.http.HttpDate
import okhttp3.internal.http.RealResponseBody
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import com.sysatro.async.BusyManager
import com.sysatro.async.BusyTask
import com.sysatro.async.BusyTask.BusyTaskBuilder
import com.sysatro.async.BusyTask.ExecPolicy
import com.sysatro.cache.Fetcher.CacheMode
import com.sysatro.cache.Fetcher.DataSource
import com.sysatro.cache.Fetcher.HttpMethod
import com.sysatro.cache.Fetcher.UrlScheme
import com.sysatro.chain.TaskChain
import com.sysatro.for_.request.BaseResult
import com.sysatro.for_.request.BitmapCallback
import com.sysatro.for_.request.BitmapTask
import com.sysatro.for_.request.BytesCallback
import com.sysatro.for_.request.FailureCallback
import com.sysatro.for_.request.JsonCallback
import com.sysatro.for_.request.MapTask
import com.sysatro.for_.request.ResponseCallback
import com.sysatro.for_.request.StreamTask
import com.sysatro.for_.request.StringTask
import okio.Okio

object RequestManager {

    /**
     * Carries one task's outcome from execution to delivery. requestId is the key dispatchResult
     * uses to find the request again. code stays -1 and msg stays empty until a response is seen,
     * and error is set only on the failure path.
     */
    private class ResultHolder(val requestId: Int = 0,
                               var from: DataSource = DataSource.ContentMode,
                               var headers: Headers? = null,
                               var result: BaseResult? = null,
                               var code: Int = -1,
                               var error: Throwable? = null,
                               var msg: String = "") {
        /**
         * Compares all seven fields, and hashCode folds the same fields with factor 31, so holders
         * that are equal also hash equally.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is ResultHolder) {
                return requestId == other.requestId &&
                        from == other.from &&
                        headers == other.headers &&
                        result == other.result &&
                        code == other.code &&
                        error == other.error &&
                        msg == other.msg
            }
            return false
        }

        override fun hashCode(): Int {
            var result1 = requestId
            result1 = 31 * result1 + from.hashCode()
            result1 = 31 * result1 + (headers?.hashCode() ?: 0)
            result1 = 31 * result1 + (result?.hashCode() ?: 0)
            result1 = 31 * result1 + code
            result1 = 31 * result1 + (error?.hashCode() ?: 0)
            result1 = 31 * result1 + msg.hashCode()
            return result1
        }

        override fun toString(): String {
            return "ResultHolder(requestId=$requestId, from=$from, headers=$headers, result=$result, code=$code, e=$error, msg=$msg)"
        }
    }

    /**
     * Forwards every InternalCache member to the cache's own implementation. createCache installs
     * it, and requireInternalCache exposes it to the rest of the package.
     */
    private class CacheWrapper(private val original: InternalCache) : InternalCache by original

    /**
     * Holds the cache keys and target size that buildCacheParams computes once per image request.
     * loadBitmap's memory lookup and loadBitmapInternal both use the same instance, so they agree
     * on which key means which size.
     */
    private class BitmapRequestParams(val maxWidth: Int,
                                      val maxHeight: Int,
                                      val defaultCacheUrl: String,
                                      val originalCacheUrl: String,
                                      val curCacheUrl: String) {
        /**
         * Value equality over the two sizes and all three keys. hashCode below combines the same
         * fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is BitmapRequestParams) {
                return maxWidth == other.maxWidth &&
                        maxHeight == other.maxHeight &&
                        defaultCacheUrl == other.defaultCacheUrl &&
                        originalCacheUrl == other.originalCacheUrl &&
                        curCacheUrl == other.curCacheUrl
            }
            return false
        }

        override fun hashCode(): Int {
            var result = maxWidth
            result = 31 * result + maxHeight
            result = 31 * result + defaultCacheUrl.hashCode()
            result = 31 * result + originalCacheUrl.hashCode()
            result = 31 * result + curCacheUrl.hashCode()
            return result
        }

        override fun toString(): String {
            return "BitmapRequestParams(maxWidth=$maxWidth, maxHeight=$maxHeight, defaultCacheUrl=$defaultCacheUrl, originalCacheUrl=$originalCacheUrl, curCacheUrl=$curCacheUrl)"
        }
    }

    /**
     * OkHttp runs application interceptors in the order they are added, so in getDefaultClient
     * retryInterceptor wraps cacheInterceptor, which wraps bodyInterceptor. networkInterceptor
     * runs only for calls that reach the network, not for responses served from the cache.
     */
    private val networkInterceptor: Interceptor = CacheControlInterceptor
    private val bodyInterceptor: Interceptor = ProgressInterceptor
    private val cacheInterceptor: Interceptor = CacheFreshnessInterceptor
    private val retryInterceptor: Interceptor = StaleResponseInterceptor

    /**
     * Created on first use by getDefaultClient. configure replaces it when it already exists, so
     * that the cache location follows the new config.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Attached only to per-request clients built in getClientFor for requests flagged
     * isRetryOnConnectionFailure.
     */
    private var cookieJar: MemoryCookieJar? = null

    /**
     * Created by getBitmapCacheLazy. getMemoryCachedResult and releaseActivity check it for null
     * so that they never create it themselves.
     */
    private var bitmapCache: ImageCache? = null

    /**
     * Set only as a side effect of createCache when the reflective swap succeeds, so it stays null
     * until a client has been built.
     */
    private var internalCache: InternalCache? = null

    /**
     * configure replaces this only while it still reports isDefault, so the first configuration
     * that is applied stays in effect.
     */
    private var config: RequestConfig = RequestConfig(null, true)

    /**
     * Live requests keyed by task id. A task treats a missing entry as cancellation, because both
     * cancelRequestById and the finish stage in buildTask remove entries. Every access goes
     * through a block synchronized on the map.
     */
    private val requestMap = SparseArray<Fetcher>()

    /**
     * Screen size copied from the display metrics in configure. buildCacheParams uses it when an
     * image request gives a zero width or height. It stays 0 when configure had no context.
     */
    private var defaultMaxHeight: Int = 0
    private var defaultMaxWidth: Int = 0

    private var DEBUG = false

    /**
     * Only onActivityDestroyed acts. It evicts the bitmap cache entries tagged with that
     * activity's hashCode, which matches the activity hash stored by putCell in
     * loadBitmapInternal.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            releaseActivity(activity.hashCode())
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }
    }

    val isDebug: Boolean
        get() = DEBUG

    /**
     * Double-checked lazy creation under the class lock, with connect and read timeouts of 10
     * seconds and a write timeout of 30 seconds. Building the client also runs createCache, which
     * is how internalCache gets set. The cache directory joins cacheDir and httpCacheDir as plain
     * strings with no separator added.
     */
    private fun getDefaultClient(): OkHttpClient {
        return okHttpClient ?: synchronized(RequestManager::class.java) {
            okHttpClient ?: OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(retryInterceptor)
                    .addInterceptor(cacheInterceptor)
                    .addInterceptor(bodyInterceptor)
                    .addNetworkInterceptor(networkInterceptor)
                    .cache(createCache(File(config.cacheDir + config.httpCacheDir), config.httpCacheSize))
                    .build().also {
                        // The client is stored inside the lock before it is returned, so later
                        // calls take the fast path without locking.
                        okHttpClient = it
                    }
        }
    }

    // Swaps the cache's internal implementation for a wrapper through reflection
    private fun createCache(file: File, maxSize: Long): Cache {
        // The field is read reflectively by its name "internalCache". The wrapper is written back
        // only when the field holds an InternalCache. Any reflection failure is printed, and the
        // cache is returned unchanged with internalCache left as it was.
        val cache = Cache(file, maxSize)
        try {
            val field = Cache::class.java.getDeclaredField("internalCache")
            field.isAccessible = true
            val origin = field[cache]
            if (origin is InternalCache) {
                internalCache = CacheWrapper(origin)
                field[cache] = internalCache
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cache
    }

    /**
     * Derives a per-request client from the default one through newBuilder, so the connection
     * pool, dispatcher and cache stay shared. Timeouts are in milliseconds, and only values above
     * 0 override the defaults. A new client is built only when at least one override applies;
     * otherwise the shared default is returned.
     */
    private fun getClientFor(request: Fetcher): OkHttpClient {
        val builder = getDefaultClient().newBuilder()
        var useNew = false
        if (request.readTimeout > 0) {
            builder.readTimeout(request.readTimeout.toLong(), TimeUnit.MILLISECONDS)
            useNew = true
        }
        if (request.writeTimeout > 0) {
            builder.writeTimeout(request.writeTimeout.toLong(), TimeUnit.MILLISECONDS)
            useNew = true
        }
        if (request.connectTimeout > 0) {
            builder.connectTimeout(request.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
            useNew = true
        }
        if (request.proxy != null) {
            builder.proxy(request.proxy)
            useNew = true
        }

        request.sslSocketFactory?.let {
            useNew = true
            val trustManager = request.trustManager
            // With a trust manager the two-argument form is used. Without one, only the
            // one-argument form is called.
            if (trustManager == null || builder.sslSocketFactory(it, trustManager) == null) {
                builder.sslSocketFactory(it)
            }
        }

        request.hostnameVerifier?.let {
            useNew = true
            builder.hostnameVerifier(it)
        }

        // When isRetryOnConnectionFailure is set, the shared in-memory cookie jar from
        // getCookieJar is attached to this request's client.
        if (request.isRetryOnConnectionFailure) {
            useNew = true
            builder.cookieJar(getCookieJar())
        }

        request.dns?.let {
            useNew = true
            builder.dns(it)
        }
        return if (useNew) builder.build() else getDefaultClient()
    }

    internal fun requireInternalCache(): InternalCache {
        // If no wrapper exists yet, building the default client runs createCache, which should
        // install one. The immediately invoked lambda then reads it back, and the !! throws if the
        // reflective swap did not take place.
        return internalCache ?: synchronized(RequestManager::class.java) {
            internalCache ?: {
                getDefaultClient()
                internalCache!!
            }()
        }
    }

    private fun getCookieJar(): MemoryCookieJar {
        // Returns the stored jar when present; otherwise it creates a jar under the class lock and
        // stores it.
        return cookieJar ?: synchronized(RequestManager::class.java) {
            MemoryCookieJar().also {
                cookieJar = it
            }
        }
    }

    /**
     * Applies only while the current config is the default. It copies the debug flag and, when a
     * context is present, takes the default image size from the screen. An Application context
     * also initialises BusyManager and registers the destroy hook that frees bitmap cache entries.
     */
    fun configure(config: RequestConfig) {
        if (!this.config.isDefault) {
            return
        }
        this.config = config.build()
        this.DEBUG = this.config.isDebug
        this.config.context?.also {
            val dm = it.resources.displayMetrics
            setDefaultSize(dm.widthPixels, dm.heightPixels)
            (it as? Application)?.also { app ->
                BusyManager.init(app)
                app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            }
        }
        // Only a client that already exists is rebuilt. newBuilder keeps its timeouts and
        // interceptors and swaps in a cache at the newly configured directory, which also replaces
        // internalCache through createCache.
        okHttpClient?.also {
            val file = File("${this.config.cacheDir}${this.config.httpCacheDir}")
            okHttpClient = getDefaultClient().newBuilder()
                    .cache(createCache(file, this.config.httpCacheSize))
                    .build()
        }
    }

    /**
     * Double-checked lazy creation under the class lock. The directory joins cacheDir and
     * bitmapCacheDir as plain strings, and the size comes from the config in effect at first use.
     */
    private fun getBitmapCacheLazy(): ImageCache {
        if (bitmapCache == null) {
            synchronized(RequestManager::class.java) {
                if (bitmapCache == null) {
                    val file = File("${config.cacheDir}${config.bitmapCacheDir}")
                    bitmapCache = ImageCache(file, config.bitmapCacheSize)
                }
            }
        }
        return bitmapCache ?: throw NullPointerException()
    }

    private fun setDefaultSize(w: Int, h: Int) {
        defaultMaxHeight = h
        defaultMaxWidth = w
    }

    private fun buildRequest(request: Fetcher, control: CacheControl?): Request? {
        if (request.url.startsWith("local_url://")) {
            return null
        }
        val builder = try {
            Request.Builder()
                    .url(request.url)
        } catch (e: Throwable) {
            null
        }
        if (builder == null) return null
        builder.headers(request.headers)
        control?.also {
            builder.cacheControl(it)
        }
        val body = buildRequestBody(request)
        val method = request.method
        // GET and HEAD ignore the body that was built. The other four methods pass it on, and
        // buildRequestBody gives them an empty body rather than null when nothing was supplied.
        when (method) {
            HttpMethod.PostMethod -> builder.post(body)
            HttpMethod.PutMethod -> builder.put(body)
            HttpMethod.DeleteMethod -> builder.delete(body)
            HttpMethod.PatchMethod -> builder.patch(body)
            HttpMethod.GetMethod -> builder.get()
            HttpMethod.HeadMethod -> builder.head()
        }
        return builder.tag(request).build()
    }

    /**
     * Gathers parts in a fixed order: the request's own bodies, then one body for each file that
     * exists, then one url-encoded body for encodedParams. Files that do not exist are skipped
     * without error. For example, a POST with a single existing file and no params sends that file
     * body as the whole request, not wrapped in a multipart.
     */
    private fun buildRequestBody(request: Fetcher): RequestBody? {
        return when (request.method) {
            HttpMethod.PostMethod,
            HttpMethod.PutMethod,
            HttpMethod.DeleteMethod,
            HttpMethod.PatchMethod -> {
                val bodies = ArrayList<RequestBody>(request.bodies)
                request.files?.also {
                    if (it.isEmpty()) {
                        return@also
                    }
                    it.filter { f ->
                        f.exists()
                    }.forEach {
                        bodies.add(buildFileBody(it))
                    }
                }
                request.encodedParams?.also {
                    if (it.isEmpty()) {
                        return@also
                    }
                    bodies.add(buildFormBody(it))
                }
                when {
                    // Non-empty formParams always produce a multipart with the params first and
                    // every gathered body after them. Otherwise two or more bodies are combined,
                    // one body is sent as is, and none gives OkHttp's empty body.
                    request.formParams?.isNotEmpty() == true -> buildMultipartBody(request.formParams, bodies)
                    bodies.size > 1 -> buildMultipartBody(null, bodies)
                    bodies.size == 1 -> bodies[0]
                    else -> Util.EMPTY_REQUEST
                }
            }
            else -> null
        }
    }

    /**
     * Produces an application/x-www-form-urlencoded body; FormBody encodes each key and value.
     */
    private fun buildFormBody(map: Map<String, String>): RequestBody {
        return FormBody.Builder()
                .also { builder ->
                    map.forEach {
                        builder.add(it.key, it.value)
                    }
                }
                .build()
    }

    private fun buildFileBody(file: File): RequestBody {
        return let {
            // The mime type comes from ImageUtils. MediaType.parse returns null for an unparseable
            // type, and the body then carries no content type.
            val type = ImageUtils.getFileMimeType(file)
            val mediaType = MediaType.parse(type)
            RequestBody.create(mediaType, file)
        }
    }

    /**
     * Builds a multipart/form-data body. File values become file parts named after the file, and
     * files that do not exist are skipped. String values become plain fields, and values of any
     * other type are ignored. The extra bodies are added last as parts without their own headers.
     */
    private fun buildMultipartBody(params: Map<String, Any>?,
                                   bodies: List<RequestBody>?): RequestBody {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        params?.let {
            for ((k, v) in it) {
                when (v) {
                    is File -> {
                        if (!v.exists()) {
                            continue
                        }
                        val type = ImageUtils.getFileMimeType(v)
                        val mediaType = MediaType.parse(type)
                        builder.addFormDataPart(k, v.name, RequestBody.create(mediaType, v))
                    }
                    is String -> builder.addFormDataPart(k, v)
                }
            }
        }
        bodies?.also {
            for (body in it) {
                builder.addPart(body)
            }
        }
        return builder.build()
    }

    @Throws(IOException::class)
    private fun executeCall(request: Fetcher, control: CacheControl?): Response {
        // Local schemes are answered by buildLocalResponse with no network and no cache control.
        // For other urls the Call is stored in request.call before the blocking execute, so
        // cancelRequestById can cancel it while it is in flight.
        return if (isLocalScheme(request)) {
            buildLocalResponse(request)
        } else {
            val httpRequest = buildRequest(request, control) ?: throw IOException("params error")
            getClientFor(request).newCall(httpRequest)
                    .apply { request.call = this }
                    .execute()
        }
    }

    private fun isLocalScheme(request: Fetcher): Boolean {
        // File, content, assets and raw resource urls count as local; every other scheme, http
        // included, does not.
        return when (UrlScheme.parse(request.url)) {
            UrlScheme.FileScheme,
            UrlScheme.ContentScheme,
            UrlScheme.AssetsScheme,
            UrlScheme.ResScheme -> true
            else -> false
        }
    }

    private fun isHttpScheme(request: Fetcher): Boolean {
        return when (UrlScheme.parse(request.url)) {
            UrlScheme.HttpScheme -> true
            UrlScheme.HttpsScheme -> true
            else -> false
        }
    }

    // Serves file, content, assets and raw resource urls without touching the network
    private fun buildLocalResponse(request: Fetcher): Response {
        // A non-null body means this is a write: it is written to the target, and the response
        // just says "success". The synthetic Request gets an http form of the url because OkHttp's
        // Request accepts only http and https. Failures do not throw; they become 504 responses
        // with a message, so callers see an unsuccessful response.
        val body = buildRequestBody(request)
        val httpRequest = Request.Builder()
                .url(UrlScheme.HttpScheme.buildUrl(request.url))
                .method(request.method.name, body)
                .build()
        val builder = Response.Builder()
                .request(httpRequest)
                .protocol(Protocol.HTTP_1_1)
                .header("Date", HttpDate.format(Date()))
                .sentRequestAtMillis(System.currentTimeMillis())
                .receivedResponseAtMillis(System.currentTimeMillis())
        when (UrlScheme.parse(request.url)) {
            // For files, a body is written to the file. Without a body, a missing file gives 504
            // and an existing one is streamed with its length and a content type from ImageUtils.
            UrlScheme.FileScheme -> {
                File(UrlScheme.FileScheme.stripScheme(request.url))
                        .apply {
                            try {
                                when {
                                    body != null -> {
                                        val stream = Okio.buffer(Okio.sink(this))
                                        body.writeTo(stream)
                                        stream.flush()
                                        builder.body(ResponseBody.create(MediaType.parse(ImageUtils.getFileMimeType(this)), "success"))
                                                .code(200).message("success")
                                    }
                                    !exists() -> {
                                        builder.body(Util.EMPTY_RESPONSE)
                                                .code(504).message("file not exist!")
                                    }
                                    else -> {
                                        builder.body(ResponseBody.create(MediaType.parse(ImageUtils.getFileMimeType(this)), length(), Okio.buffer(Okio.source(this))))
                                                .code(200).message("success")
                                    }
                                }
                            } catch (e: Exception) {
                                builder.body(Util.EMPTY_RESPONSE)
                                        .code(504).message("load file error!${e.message}")
                            }
                        }
            }
            // For content urls, a body is written through the resolver's output stream. Otherwise
            // the content is read, and urls with the contact photo prefix go through
            // ContactsContract's photo helper. A null stream raises an exception that the catch
            // turns into a 504, and the length is taken from available().
            UrlScheme.ContentScheme -> {
                config.context?.also { context ->
                    try {
                        val uri = Uri.parse(request.url)
                        when {
                            body != null -> {
                                val responseBody = context.contentResolver.openOutputStream(uri)!!
                                val stream = Okio.buffer(Okio.sink(responseBody))
                                body.writeTo(stream)
                                stream.flush()
                                builder.body(ResponseBody.create(null, "success"))
                                        .code(200).message("success")
                            }
                            else -> {
                                val responseBody = if (request.url.startsWith(Fetcher.contactPhotoPrefix)) {
                                    ContactsContract.Contacts.openContactPhotoInputStream(context.contentResolver, uri)
                                } else {
                                    context.contentResolver.openInputStream(uri)
                                }
                                if (responseBody == null) {
                                    throw NullPointerException("content inputStream is null")
                                }
                                builder.body(RealResponseBody(null, responseBody.available().toLong(), Okio.buffer(Okio.source(responseBody))))
                                        .code(200).message("success")
                            }
                        }
                    } catch (e: Exception) {
                        builder.body(Util.EMPTY_RESPONSE)
                                .code(504).message("load content error!${e.message}")
                    }
                } ?: builder.body(Util.EMPTY_RESPONSE)
                        .code(504).message("sContext is null!")
            }
            // Asset paths are the url without its scheme. The content type is derived from the
            // path, and a missing asset becomes a 504 through the catch.
            UrlScheme.AssetsScheme -> {
                config.context?.also { context ->
                    try {
                        val path = UrlScheme.AssetsScheme.stripScheme(request.url)
                        val responseBody = context.assets.open(path)
                        builder.body(RealResponseBody(ImageUtils.getMimeType(path), responseBody.available().toLong(), Okio.buffer(Okio.source(responseBody))))
                                .code(200).message("success")
                    } catch (e: Exception) {
                        builder.body(Util.EMPTY_RESPONSE)
                                .code(504).message("load file error!${e.message}")
                    }
                } ?: builder.body(Util.EMPTY_RESPONSE)
                        .code(504).message("sContext is null!")
            }
            UrlScheme.ResScheme -> {
                config.context?.also { context ->
                    try {
                        // The resource id is the rest of the url parsed as an integer, so a
                        // non-numeric value throws NumberFormatException and ends up as a 504.
                        val resId = Integer.parseInt(UrlScheme.ResScheme.stripScheme(request.url))
                        val responseBody = context.resources.openRawResource(resId)
                        builder.body(RealResponseBody(null, responseBody.available().toLong(), Okio.buffer(Okio.source(responseBody))))
                                .code(200).message("success")
                    } catch (e: Exception) {
                        builder.body(Util.EMPTY_RESPONSE)
                                .code(504).message("load file error!${e.message}")
                    }
                } ?: builder.body(Util.EMPTY_RESPONSE)
                        .code(504).message("sContext is null!")
            }
            else -> {
                // Any other scheme gets a 504; executeCall sends only local schemes here.
                builder.body(Util.EMPTY_RESPONSE)
                        .code(504).message("Nonsupport Scheme!")
            }
        }
        return builder.build()
    }

    private fun removeRequest(taskId: Int) {
        synchronized(requestMap) {
            requestMap.remove(taskId)
        }
    }

    fun cancelRequest(request: Fetcher) {
        cancelRequestById(request.taskId)
    }

    /**
     * Cancels the queued BusyManager task first, then removes the registered request and cancels
     * its in-flight Call. The removal makes the running task's next lookup miss, so it stops with
     * "Canceled". Sub-requests are cancelled recursively, but only when the parent was still
     * registered.
     */
    fun cancelRequestById(taskId: Int) {
        BusyManager.cancelTask(taskId)
        val request = getRequest(taskId) ?: return
        removeRequest(taskId)
        request.call?.cancel()
        val list = request.subRequests
        for (it in list) {
            cancelRequest(it)
        }
    }

    private fun registerRequest(request: Fetcher): Int {
        return putRequest(request, request.taskId)
    }

    /**
     * Registering a second request under the same id overwrites the first, which applyInterceptor
     * relies on when it swaps in a replacement.
     */
    private fun putRequest(request: Fetcher, taskId: Int): Int {
        synchronized(requestMap) {
            requestMap.put(taskId, request)
        }
        return taskId
    }

    private fun getRequest(taskId: Int): Fetcher? {
        synchronized(requestMap) {
            return requestMap.get(taskId)
        }
    }

    /**
     * Wraps fetchData in a task, and the task reads its requestId at run time. Returns the id
     * given back by BusyManager.enqueue.
     */
    fun get(request: Fetcher): Int {
        val task = object : RequestTask() {
            override fun run() {
                fetchData(requestId)
            }
        }
        return dispatchTask(request, task, "get")
    }

    /**
     * Each request that passes through the chain is sent to get, and the chain's result is the
     * task id.
     */
    fun newRequestBuilder(): TaskChain<Fetcher, Int> {
        return TaskChain { _, request ->
            get(request)
        }
    }

    /**
     * Returns null without delivering anything when the request is no longer registered or the
     * interceptor drops it. Otherwise a result or a failure is always dispatched, and exceptions
     * from the call or from parsing, such as JSON errors, become failures. Dispatch looks the
     * request up again, so a cancel during the call ends up delivering nothing.
     */
    private fun fetchData(taskId: Int): BaseResult? {
        val origin = getRequest(taskId) ?: return null
        val request = applyInterceptor(origin) ?: return null
        var response: Response? = null
        val toResult = ResultHolder(taskId)
        try {
            response = executeCall(request, buildCacheControl(request))
            // The request is looked up again after the blocking call. If it is gone, the catch
            // records a "Canceled" error, and dispatchResult then finds no request and delivers
            // nothing.
            val current = getRequest(taskId) ?: throw IOException("Canceled")
            // A null networkResponse means OkHttp answered fully from its cache, which is marked
            // BufferMode. A response that involved the network, conditional cache hits included,
            // is marked ContentMode.
            toResult.from = if (response.networkResponse() == null) {
                DataSource.BufferMode
            } else {
                DataSource.ContentMode
            }
            toResult.headers = response.headers()
            toResult.code = response.code()
            toResult.msg = response.toString()
            var result: BaseResult? = null
            if (response.isSuccessful) {
                // isCache tells the fallback branch of parseResponseBody to drain the body. It is
                // true only when caching was requested and the response came from the network, so
                // that OkHttp can finish writing the cache entry.
                result = parseResponseBody(current, response, current.isCacheRequested && response.networkResponse() != null, toResult)
            } else {
                // A non-2xx response is closed here and leaves result null, so dispatchResult
                // delivers it as a failure carrying the code and message.
                ImageUtils.closeQuietly(response)
            }
            if (result != null) {
                result = applyTransform(current, current.url, result)
            }
            toResult.result = result
            dispatchResult(toResult)
            return result
        } catch (e: Throwable) {
            ImageUtils.closeQuietly(response)
            toResult.msg = response?.toString() ?: ""
            toResult.error = e
            toResult.result = null
            dispatchResult(toResult)
        }
        return null
    }

    /**
     * A bitmap already in memory under the exact size key is delivered on the calling thread with
     * holder id 0. loadBitmap then returns 0 without queuing anything. Otherwise the same params
     * are handed to the background task, so the key is not computed a second time.
     */
    fun loadBitmap(request: ImageRequest): Int {
        val cellParams = buildCacheParams(request)
        val cached = getMemoryCachedResult(request, cellParams)
        if (cached != null) {
            val holder = ResultHolder(0)
            holder.from = DataSource.StreamMode
            holder.result = cached
            deliverResult(request, holder)
            return 0
        }
        val task = object : RequestTask() {
            override fun run() {
                loadBitmapInternal(requestId, cellParams)
            }
        }
        return dispatchTask(request, task, "loadBitmap")
    }

    /**
     * Tries sources in order: the memory cache, the disk cache, then either a maker callback or a
     * fetch. It then caches the bytes form, decodes and transforms, caches the final bitmap under
     * the size key and delivers it. ForceCache and OnlyIfCached skip both cache lookups. Delivery
     * goes straight to the looked-up request. On the empty or error paths dispatchResult drops the
     * result if the request is gone.
     */
    private fun loadBitmapInternal(taskId: Int, cellParams: BitmapRequestParams): BitmapCallback.BitmapResult? {
        val origin = getRequest(taskId) ?: return null
        val request = applyInterceptor(origin) ?: return null
        var bitmapValue: BitmapValue? = null
        val toResult = ResultHolder(taskId)
        toResult.msg = "error!"
        var loadUrl: String? = null
        // true when the value already sits in the bitmap cache under the requested key
        var isMemoryCache = false
        if (request.cacheMode != CacheMode.ForceCache && request.cacheMode != CacheMode.OnlyIfCached) {
            if (request.isMemoryCacheable) {
                // The default key is tried before the original-size key. The first cell found ends
                // the loop even when it holds neither a bitmap nor bytes.
                for (url in arrayOf(cellParams.defaultCacheUrl, cellParams.originalCacheUrl)) {
                    val cell = getBitmapCacheLazy().getCell(url) ?: continue
                    val bmp = cell.bitmap
                    val byt = cell.bytes
                    if (bmp != null) {
                        val rescaleBmp = ImageUtils.rescaleBitmap(bmp, cellParams.maxWidth, cellParams.maxHeight, request)
                        bitmapValue = BitmapValue.EMPTY.ofBitmapAndBytes(rescaleBmp, cell.tag)
                        // rescaleBitmap gives back the same object when no resize was needed. Only
                        // then is the cell counted as already cached, and its key recorded so the
                        // size key can be aliased to it.
                        if (bmp == rescaleBmp) {
                            loadUrl = url
                            isMemoryCache = true
                        }
                    } else if (byt != null) {
                        bitmapValue = BitmapValue.EMPTY.ofBytesAndTag(byt, cell.tag)
                        // A bytes-only cell counts as cached only under the default key, because
                        // the bytes are stored again under the default key further down.
                        isMemoryCache = url == cellParams.defaultCacheUrl
                    }
                    break
                }
            }
            // The disk cache is read under the default key. A disk hit is reported as BufferMode
            // and a memory hit as StreamMode.
            if (bitmapValue == null) {
                bitmapValue = decodeLocalBitmap(cellParams.defaultCacheUrl, cellParams.maxWidth, cellParams.maxHeight, request)
                if (bitmapValue != null) {
                    toResult.from = DataSource.BufferMode
                }
            } else {
                toResult.from = DataSource.StreamMode
            }
        }

        var response: Response? = null
        try {
            if (bitmapValue == null) {
                // For the make scheme, the bitmap comes from calling request.transformation with
                // request.tag, and both must be set. A result that is not a Bitmap leaves the
                // value null, which leads to a failure delivery.
                if (UrlScheme.MakeScheme.matches(request.url)) {
                    val maker = request.transformation
                    val makerParam = request.tag
                    if (maker == null || makerParam == null) {
                        throw IOException("maker or makerParam can not be null")
                    }
                    val bitmap = maker.invoke(makerParam) as? Bitmap
                    if (bitmap != null) {
                        val rescaleBmp = ImageUtils.rescaleBitmap(bitmap, cellParams.maxWidth, cellParams.maxHeight, request)
                        bitmapValue = BitmapValue.EMPTY.ofBitmap(rescaleBmp)
                        // Made bitmaps go to the bitmap cache only when caching is requested, and
                        // they are stored under the default key.
                        if (bitmapValue != null && request.isCacheRequested) {
                            getBitmapCacheLazy().putBitmap(cellParams.defaultCacheUrl, rescaleBmp)
                        }
                    }
                } else {
                    // Everything else is fetched through executeCall, with the response body
                    // wrapped and probed by fetchBitmapResponse and decoded by
                    // decodeResponseBitmap.
                    response = fetchBitmapResponse(cellParams.defaultCacheUrl, taskId)
                    bitmapValue = decodeResponseBitmap(taskId, cellParams, response, toResult)
                }
            }

            val loaded = bitmapValue
            if (loaded != null) {
                // If the request was cancelled between fetch and decode, this step is skipped. The
                // final lookup below then returns null without delivering.
                val current = getRequest(taskId)
                if (current != null) {
                    val bytes = loaded.bytes
                    var decoded: BitmapValue
                    if (bytes != null) {
                        // The bytes form is stored under the default key, tagged with the owning
                        // activity's hash so releaseActivity can evict it. It counts as cached for
                        // the final store only when the size key equals the default key, which
                        // avoids putting the same key twice.
                        if (!isMemoryCache && current.isMemoryCacheable) {
                            getBitmapCacheLazy().putCell(cellParams.defaultCacheUrl, current.task.getStateMachine()?.getActivityHash() ?: 0, loaded)
                            isMemoryCache = cellParams.curCacheUrl == cellParams.defaultCacheUrl
                        }
                        // Unless the request retains raw data, the bytes are decoded into a bitmap
                        // at the request's own maximum size, and the original tag is kept.
                        decoded = if (!request.isRetainBitmap) {
                            val bitmap = ImageUtils.decodeFrameBytes(bytes, current.maxWidth, current.maxHeight, request)
                            BitmapValue.EMPTY.ofBitmapAndBytes(bitmap, loaded.tag)
                        } else {
                            loaded
                        }
                    } else {
                        decoded = loaded
                    }
                    val bitmap = decoded.bitmap
                    if (bitmap != null) {
                        // The transform runs only off the main thread (see applyTransform). A
                        // different object returned by the transform replaces the bitmap, and the
                        // bytes tag is kept.
                        val transformed = applyTransform(current, current.url, bitmap)
                        if (bitmap != transformed) {
                            decoded = BitmapValue.EMPTY.ofBitmapAndBytes(transformed, loaded.tag)
                        }
                    }
                    bitmapValue = decoded
                }
            }

            val finalValue = bitmapValue
            if (finalValue != null) {
                val current = getRequest(taskId) ?: return null
                // The final bitmap is stored under the size key unless it already came from the
                // cache under a matching key. For example, with a size key like "url_200*100", a
                // freshly decoded bitmap is stored under that key.
                if (finalValue.bitmap != null && !isMemoryCache && current.isMemoryCacheable) {
                    getBitmapCacheLazy().putCell(cellParams.curCacheUrl, current.task.getStateMachine()?.getActivityHash() ?: 0, finalValue)
                }
                // loadUrl is set only when a memory hit needed no rescale. The size key is then
                // made an alias of the key the hit came from, so the bitmap is not stored a second
                // time.
                loadUrl?.also {
                    getBitmapCacheLazy().addAlias(cellParams.curCacheUrl, it)
                }
                // A value without a bitmap counts as success only when the request retains raw
                // data. Otherwise the result is null, and deliverResult reports it as a failure.
                val result = if (finalValue.bitmap == null && !current.isRetainBitmap) {
                    null
                } else {
                    BitmapCallback.BitmapResult(current.url, response?.headers(), toResult.from, toResult.code,
                            finalValue.bitmap, finalValue.bytes, finalValue.tag)
                }
                toResult.result = result
                deliverResult(current, toResult)
                return result
            }
            // No source produced a value, so a failure is dispatched. Its message is "error!"
            // unless decodeResponseBitmap already copied in the response code and text.
            dispatchResult(toResult)
            return null
        } catch (e: Throwable) {
            ImageUtils.closeQuietly(response)
            toResult.msg = response?.toString() ?: ""
            toResult.error = e
            toResult.result = null
            dispatchResult(toResult)
        }
        return null
    }

    @Throws(IOException::class)
    private fun decodeResponseBitmap(taskId: Int,
                                     cellParams: BitmapRequestParams,
                                     response: Response,
                                     holder: ResultHolder): BitmapValue? {
        // Needs the CachedResponseBody that fetchBitmapResponse installs, and any other body type
        // raises an IOException. Probed options exist only for local sources. Known non-GIF,
        // non-WebP types get a decode sized to the target with orientation applied. GIF and WebP
        // either keep raw bytes or decode through decodeFrameStream, which is also the path for
        // network bodies with no options.
        var result: BitmapValue? = null
        val request = getRequest(taskId) ?: throw IOException("Canceled")
        holder.code = response.code()
        holder.msg = response.toString()
        // An unsuccessful response is closed and yields null, so the caller ends up dispatching a
        // failure with the code and message recorded above.
        if (response.isSuccessful) {
            val responseBody = response.body() as? CachedResponseBody
                    ?: throw IOException("response body is null!")
            val options = responseBody.options
            if (options != null) {
                if (!ImageUtils.isGifMime(options.outMimeType) && !ImageUtils.isWebpMime(options.outMimeType)) {
                    val sizes = ImageUtils.calculateTargetSize(options, responseBody.orientation, cellParams.maxWidth, cellParams.maxHeight, request)
                    val bitmap = ImageUtils.decodeBitmap(responseBody.byteStream(),
                            desiredSize = sizes,
                            request = request,
                            options = options,
                            mimeHint = responseBody.contentType()?.toString(),
                            orientation = responseBody.orientation)
                    Util.closeQuietly(responseBody)
                    if (bitmap != null) {
                        result = BitmapValue.EMPTY.ofBitmap(bitmap)
                    }
                } else {
                    result = if (request.isRetainBitmap) {
                        val content = responseBody.bytes()
                        Util.closeQuietly(responseBody)
                        BitmapValue.EMPTY.ofBytes(content)
                    } else {
                        val bitmap = ImageUtils.decodeFrameStream(responseBody.byteStream(), cellParams.maxWidth, cellParams.maxHeight, request)
                        Util.closeQuietly(responseBody)
                        BitmapValue.EMPTY.ofBitmap(bitmap)
                    }
                }
            } else {
                val bitmap = ImageUtils.decodeFrameStream(responseBody.byteStream(), cellParams.maxWidth, cellParams.maxHeight, request)
                Util.closeQuietly(responseBody)
                result = BitmapValue.EMPTY.ofBitmap(bitmap)
            }
        } else {
            ImageUtils.closeQuietly(response)
        }
        return result
    }

    private fun buildCacheParams(request: ImageRequest): BitmapRequestParams {
        val defaultCacheUrl = if (!TextUtils.isEmpty(request.key)) {
            "http://tag.cache.url/tag?tag_cache=" + request.key
        } else {
            request.url
        }
        val originalCacheUrl = defaultCacheUrl + "_originalSize"
        val maxWidth: Int
        val maxHeight: Int
        val curCacheUrl: String
        if (request.maxWidth >= 0 && request.maxHeight >= 0) {
            if (request.maxWidth != 0 && request.maxHeight != 0) {
                maxWidth = request.maxWidth
                maxHeight = request.maxHeight
                curCacheUrl = defaultCacheUrl + "_" + maxWidth + "*" + maxHeight
            } else {
                maxWidth = defaultMaxWidth
                maxHeight = defaultMaxHeight
                curCacheUrl = defaultCacheUrl
            }
        } else {
            curCacheUrl = originalCacheUrl
            maxWidth = 0
            maxHeight = 0
        }
        return BitmapRequestParams(maxWidth, maxHeight, defaultCacheUrl, originalCacheUrl, curCacheUrl)
    }

    private fun getMemoryCachedResult(request: ImageRequest, cellParams: BitmapRequestParams): BitmapCallback.BitmapResult? {
        // Checks only the exact size key and only cells that hold a bitmap. It never creates the
        // bitmap cache, so it misses until the cache exists. A hit is reported with code 200 and
        // no headers.
        if (request.cacheMode != CacheMode.ForceCache && request.cacheMode != CacheMode.OnlyIfCached
                && request.isMemoryCacheable && bitmapCache != null) {
            val cell = getBitmapCacheLazy().getCell(cellParams.curCacheUrl)
            if (cell != null) {
                val bitmap = cell.bitmap
                if (bitmap != null) {
                    return BitmapCallback.BitmapResult(request.url, null, DataSource.StreamMode, 200, bitmap, null, cell.tag)
                }
            }
        }
        return null
    }

    /**
     * The request is registered before the task is enqueued, so the task always finds it by id
     * when it starts running. The returned id is whatever BusyManager.enqueue reports.
     */
    private fun dispatchTask(request: Fetcher, task: RequestTask, taskName: String, limitHost: Boolean = true): Int {
        val builder = buildTask(request, limitHost)
        builder.setRunnable(task)
        task.requestId = registerRequest(request)
        return BusyManager.enqueue(builder.build())
    }

    internal fun buildTask(request: Fetcher, limitHost: Boolean = true): BusyTaskBuilder {
        val taskId = request.task.taskId
        // The Fetcher's taskId is overwritten with the busy task's id. The request map,
        // cancellation and the finish stage all key on this value.
        request.taskId = taskId
        val builder = request.task.toBuilder().setTaskId(taskId)
        // isHttpScheme is true only for http and https, so host limits apply only to
        // network urls.
        if (limitHost && isHttpScheme(request)) {
            applyHostLimit(request.url, builder)
        }
        // Removal on finish (stage 7) means results produced after this point find no request
        // and are dropped.
        val stageCallback = builder.stageCallback
        // The previously set stage callback is kept and still called for every stage after the
        // removal check.
        builder.setStageCallback { stage ->
            if (stage == 7) removeRequest(taskId)
            stageCallback?.invoke(stage)
        }
        return builder
    }

    /**
     * Gives tasks for the same host the host's hashCode as their msg code. Their max parallel
     * count is the client dispatcher's maxRequestsPerHost, which OkHttp sets to 5 unless it is
     * changed.
     */
    private fun applyHostLimit(url: String, builder: BusyTaskBuilder): BusyTaskBuilder {
        val httpUrl = (try {
            HttpUrl.parse(url)
        } catch (e: Exception) {
            Unit
        }) as HttpUrl?
        httpUrl?.host()?.also { host ->
            builder.setMsgCode(host.hashCode())
                    .setMaxParallel(getDefaultClient().dispatcher().maxRequestsPerHost)
        }
        return builder
    }

    /**
     * Each probe reads the disk entry from the start, so the stream is reopened after the bounds
     * pass, after mime sniffing and after EXIF reading. Every read passes maxAgeSeconds, so an
     * entry older than that is treated as absent. A missing entry or any exception gives null, and
     * exceptions are printed.
     */
    private fun decodeLocalBitmap(url: String,
                                  maxWidth: Int,
                                  maxHeight: Int,
                                  request: Fetcher): BitmapValue? {
        var stream: InputStream? = null
        try {
            stream = getBitmapCacheLazy().getDiskStream(url, request.maxAgeSeconds) ?: return null
            val options = BitmapFactory.Options()
            ImageUtils.readBounds(stream, options = options)
            Util.closeQuietly(stream)
            // The extra bytes stored with the entry are attached to the result as its tag.
            val extra = getBitmapCacheLazy().getDiskBytes(url, request.maxAgeSeconds)
            stream = getBitmapCacheLazy().getDiskStream(url, request.maxAgeSeconds)
            // The mime type is sniffed from the content only when decoding the bounds did not
            // report one.
            if (options.outMimeType.isNullOrEmpty()) {
                val mimeType = ImageUtils.readMimeType(stream)
                if (mimeType != null) {
                    options.outMimeType = mimeType
                }
                Util.closeQuietly(stream)
                stream = getBitmapCacheLazy().getDiskStream(url, request.maxAgeSeconds)
            }
            return if (!ImageUtils.isGifMime(options.outMimeType) && !ImageUtils.isWebpMime(options.outMimeType)) {
                var orientation: ImageOrientation? = null
                // EXIF comes from the stream first, then from the entry's file path. It is skipped
                // entirely for requests marked isNoTransform, and they decode with no orientation.
                if (!request.isNoTransform && stream != null) {
                    val exif = ImageUtils.exifFromStream(stream)
                            ?: getBitmapCacheLazy().getFilePath(url)?.let { ImageUtils.exifFromPath(it) }
                    Util.closeQuietly(stream)
                    stream = getBitmapCacheLazy().getDiskStream(url, request.maxAgeSeconds)
                    orientation = exif?.let { ImageUtils.orientationOf(it) }
                }
                val sizes = ImageUtils.calculateTargetSize(options, orientation, maxWidth, maxHeight, request)
                val bitmap = ImageUtils.decodeBitmap(stream,
                        desiredSize = sizes,
                        request = request,
                        options = options,
                        orientation = orientation)
                Util.closeQuietly(stream)
                bitmap?.let { BitmapValue.EMPTY.ofBitmapAndBytes(it, extra) }
            } else if (request.isRetainBitmap) {
                val source = Okio.buffer(Okio.source(stream!!))
                val bytes = source.readByteArray()
                Util.closeQuietly(source)
                BitmapValue.EMPTY.ofBytesAndTag(bytes, extra)
            } else {
                val bitmap = ImageUtils.decodeFrameStream(stream!!, maxWidth, maxHeight, request)
                Util.closeQuietly(stream)
                BitmapValue.EMPTY.ofBitmapAndBytes(bitmap, extra)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            ImageUtils.closeQuietly(stream)
        }
        return null
    }

    @Throws(IOException::class, JSONException::class)
    private fun parseResponseBody(request: Fetcher,
                                  response: Response,
                                  isCache: Boolean,
                                  log: ResultHolder): BaseResult? {
        // Chooses the result type from the executor's class. For JsonCallback, the JSONObject type
        // is parsed with org.json and any other type with the executor's gson. A null from gson
        // records the content in msg and returns null, which makes it a failure. Other cases wrap
        // the string, stream, bytes or the whole response.
        val body = response.body() ?: return null
        val executor = request.executor
        return when (executor) {
            is JsonCallback<*> -> {
                val content = body.string()
                val type = executor.type
                if (type == JSONObject::class.java) {
                    JsonCallback.JsonResult(request.url, log.headers, log.from, log.code, JSONObject(content))
                } else {
                    val value: Any? = executor.gson.fromJson(content, type)
                    if (value != null) {
                        JsonCallback.JsonResult(request.url, log.headers, log.from, log.code, value)
                    } else {
                        log.msg = "To json Error!content=$content"
                        null
                    }
                }
            }
            is StreamTask -> {
                body.byteStream()?.let {
                    StreamTask.Result(request.url, log.headers, log.from, log.code, it)
                }
            }
            is StringTask -> {
                body.string()?.let {
                    StringTask.Result(request.url, log.headers, log.from, log.code, it)
                }
            }
            is BytesCallback -> {
                body.bytes()?.let {
                    BytesCallback.BytesResult(request.url, log.headers, log.from, log.code, it)
                }
            }
            is ResponseCallback -> {
                // The response is handed over without being closed, so the callback owns it and
                // must close it.
                ResponseCallback.ResponseResult(request.url, log.headers, log.from, log.code, response)
            }
            else -> {
                // Drain the body so the response still reaches the http cache
                if (isCache) {
                    body.source().readAll(Okio.blackhole())
                } else {
                    body.close()
                }
                // With no matching executor type, a placeholder string result is returned after
                // the body is drained or closed.
                StringTask.Result(request.url, log.headers, log.from, log.code, "SuccessCall can not found!")
            }
        }
    }

    private fun applyInterceptor(request: Fetcher): Fetcher? {
        val interceptor = request.interceptor ?: return request
        // A replacement inherits the original's task id and is registered under it, overwriting
        // the original in the map, so later lookups in the same task return the replacement.
        val filtered = interceptor(request)?.let {
            if (it != request) {
                it.taskId = request.taskId
                registerRequest(it)
                it
            } else {
                request
            }
        } ?: run {
            // A null from the interceptor cancels the request, and no request is returned, so
            // the work stops here.
            cancelRequest(request)
            null
        }
        return filtered
    }

    /**
     * Maps request settings onto cache directives. No caching adds no-store. ForceCache and
     * OnlyIfCached add no-cache. NoCache and NoStore add only-if-cached with unlimited staleness,
     * and a non-negative maxStaleSeconds then overrides that staleness. For example, cache
     * requested with default mode and both ages at -1 renders an empty string and returns null, so
     * buildRequest sets no header.
     */
    private fun buildCacheControl(request: Fetcher): CacheControl? {
        val builder = CacheControl.Builder()
        if (!request.isCacheRequested) {
            builder.noStore()
        }

        if (request.cacheMode == CacheMode.ForceCache || request.cacheMode == CacheMode.OnlyIfCached) {
            builder.noCache()
        }

        if (request.maxAgeSeconds >= 0) {
            builder.maxAge(request.maxAgeSeconds, TimeUnit.SECONDS)
        }
        if (request.cacheMode == CacheMode.NoCache || request.cacheMode == CacheMode.NoStore) {
            builder.onlyIfCached()
            builder.maxStale(Int.MAX_VALUE, TimeUnit.SECONDS)
        }
        if (request.maxStaleSeconds >= 0) {
            builder.maxStale(request.maxStaleSeconds, TimeUnit.SECONDS)
        }

        return builder.build().takeIf { it.toString().isNotEmpty() }
    }

    @Throws(IOException::class)
    private fun fetchBitmapResponse(url: String, taskId: Int): Response {
        val request = getRequest(taskId) ?: throw IOException("Canceled")
        // Image fetches always send no-cache and no-store, so OkHttp neither serves nor stores
        // them. Disk caching happens through CachedResponseBody and the bitmap cache instead.
        var response = executeCall(request, CacheControl.Builder().noCache().noStore()
                .build())
        val current = getRequest(taskId) ?: run {
            ImageUtils.closeQuietly(response)
            throw IOException("Canceled")
        }
        var options: BitmapFactory.Options? = null
        var orientation: ImageOrientation? = null
        if (response.isSuccessful) {
            val body = response.body() ?: throw IOException("response body is null!")
            // For local sources, readBounds uses up the body, so a fresh local response is built
            // before the next read.
            if (isLocalScheme(current)) {
                // Local sources are reopened after each probe since their streams can only be read once
                val bounds = BitmapFactory.Options()
                options = bounds
                ImageUtils.readBounds(body.byteStream(), options = bounds)
                ImageUtils.closeQuietly(response)
                response = buildLocalResponse(current)
                var localBody = response.body() ?: throw IOException("response body is null!")
                if (bounds.outMimeType.isNullOrEmpty()) {
                    val mimeType = ImageUtils.readMimeType(localBody.byteStream())
                    if (mimeType != null) {
                        bounds.outMimeType = mimeType
                    }
                    ImageUtils.closeQuietly(response)
                    response = buildLocalResponse(current)
                    localBody = response.body() ?: throw IOException("response body is null!")
                }
                // When sniffing found no mime type, the content type of the local body is used.
                if (bounds.outMimeType.isNullOrEmpty() && localBody.contentType() != null) {
                    bounds.outMimeType = localBody.contentType().toString()
                }
                // File urls read EXIF from the path without touching the stream. Other local
                // schemes read it from the stream and then rebuild the response once more.
                val exif = if (UrlScheme.FileScheme.matches(current.url)) {
                    ImageUtils.exifFromPath(UrlScheme.FileScheme.stripScheme(current.url))
                } else {
                    val streamExif = ImageUtils.exifFromStream(localBody.byteStream())
                    ImageUtils.closeQuietly(response)
                    response = buildLocalResponse(current)
                    if (response.body() == null) {
                        throw IOException("response body is null!")
                    }
                    streamExif
                }
                if (exif != null) {
                    orientation = ImageUtils.orientationOf(exif)
                }
            }
        }
        if (response.isSuccessful) {
            val body = response.body() ?: throw IOException("response body is null!")
            // The wrapped body gets a disk snapshot only when caching was requested. Network
            // bodies carry null options and orientation, which sends decodeResponseBitmap down its
            // decodeFrameStream path.
            val newBody = CachedResponseBody(body,
                    if (current.isCacheRequested) getBitmapCacheLazy().getDiskSnapshot(url, current.maxAgeSeconds) else null)
            newBody.options = options
            newBody.orientation = orientation
            response = response.newBuilder().body(newBody).build()
        }
        return response
    }

    /**
     * Results for requests that are no longer registered are dropped. This covers cancelled tasks
     * and tasks past their finish stage.
     */
    private fun dispatchResult(holder: ResultHolder) {
        val request = getRequest(holder.requestId) ?: return
        deliverResult(request, holder)
    }

    /**
     * Failures go to request.callback, keyed by the names list as text or else by the url. A
     * present but empty names list delivers nothing at all, on failure and on success alike. On
     * success, headerMapper runs only when the key is the url, which means names is null, and then
     * the executor receives the result.
     */
    private fun deliverResult(request: Fetcher,
                              holder: ResultHolder) {
        val result = holder.result
        if (result == null) {
            val callback = request.callback ?: return
            val key: String = if (request.names != null) {
                val list = request.names ?: return
                if (list.isEmpty()) return
                list.toString()
            } else {
                request.url
            }
            callback.deliver(FailureCallback.FailureResult(key, holder.headers, holder.from, holder.code, holder.error, holder.msg))
            return
        }
        val key: Any = if (request.names != null) {
            val list = request.names ?: return
            if (list.isEmpty()) return
            list
        } else {
            request.url
        }
        (key as? String)?.also {
            request.headerMapper?.invoke(it, result.source, result.headers)
        }
        request.executor?.call(result)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> applyTransform(request: Fetcher, url: String, result: T): T {
        // Transforms run only off the main thread, so the memory-hit delivery in loadBitmap and
        // any main-thread caller get the value unchanged.
        if (BusyManager.isMainThread()) {
            return result
        }
        val executor = request.executor
        when (executor) {
            is BitmapCallback -> {
                if (result !is Bitmap) {
                    return result
                }
                // A transformer that returns null, or no transformer at all, keeps the original
                // value. The BitmapTask and MapTask branches below follow the same rule.
                return executor.transformer?.invoke(url, result) as T? ?: result
            }
            is BitmapTask -> {
                if (result !is Bitmap) {
                    return result
                }
                return executor.bitmapCache?.invoke(url, result) as T? ?: result
            }
            is MapTask -> {
                val map = result as? HashMap<String, Bitmap> ?: return result
                return executor.bitmapCache?.invoke(url, map) as T? ?: result
            }
        }
        return result
    }

    fun saveBitmap(url: String, bitmap: Bitmap, bytes: ByteArray?) {
        // Writes as JPEG with no task template and the default filterRes of -1.
        saveBitmap(url, bitmap, Bitmap.CompressFormat.JPEG, bytes, null)
    }

    fun saveBitmap(url: String, bitmap: Bitmap, format: Bitmap.CompressFormat, bytes: ByteArray?, template: BusyTask?, filterRes: Int = -1) {
        // An empty url is rejected on the calling thread. The write itself is queued as a HEAVY
        // task, or as a copy of the template when one is given.
        if (TextUtils.isEmpty(url)) {
            throw NullPointerException("url is empty.")
        }
        val builder = template?.toBuilder() ?: BusyTaskBuilder().setTaskType(ExecPolicy.HEAVY)
        BusyManager.enqueue(builder.setRunnable(Runnable {
            getBitmapCacheLazy().writeBitmap(url, bitmap, format, bytes, filterRes)
        }).build())
    }

    /**
     * Creates the bitmap cache if it does not exist yet, then checks for a disk entry under
     * exactly this url.
     */
    fun cacheExists(url: String): Boolean {
        return getBitmapCacheLazy().hasDiskEntry(url)
    }

    fun releaseActivity(activityHash: Int) {
        // Does nothing until the bitmap cache exists, so destroying an activity never creates it.
        bitmapCache?.also {
            getBitmapCacheLazy().evictByLifeHashCode(activityHash)
        }
    }

    fun toLocalUrl(saveId: String): String {
        return if (!saveId.startsWith("local_url://"))
            "local_url://$saveId" else saveId
    }

    private abstract class RequestTask : Runnable {
        /**
         * Assigned by dispatchTask before the task is enqueued. The notNull delegate throws
         * IllegalStateException if it is read before that.
         */
        internal var requestId: Int by Delegates.notNull()
    }

}
