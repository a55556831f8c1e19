package com.sysatro.cache

import android.graphics.Bitmap
import com.sysatro.async.BusyTask
import com.sysatro.for_.request.BaseRequest
import com.sysatro.for_.request.FailureCallback
import com.sysatro.for_.request.ProgressCallback
import java.io.File
import java.net.Proxy
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Call
import okhttp3.Dns
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Every val is read from the builder once, during construction, so changing the builder afterwards
 * does not change a request that has already been built.
 */
open class Fetcher(builder: Builder) {

    val method = builder.method

    /**
     * Throws NullPointerException when the builder's url was never set, so every build needs a url
     * first.
     */
    val url = builder.url!!

    val headers = builder.headers

    val isFollowRedirects = builder.isFollowRedirects

    val cacheMode = builder.cacheMode

    val readTimeout = builder.readTimeout

    val writeTimeout = builder.writeTimeout

    val connectTimeout = builder.connectTimeout

    val proxy = builder.proxy

    val sslSocketFactory = builder.sslSocketFactory

    val trustManager = builder.trustManager

    val hostnameVerifier = builder.hostnameVerifier

    val isRetryOnConnectionFailure = builder.isRetryOnConnectionFailure

    val dns = builder.dns

    /**
     * Template of the BusyTask that runs this request.
     */
    val task: BusyTask = builder.taskBuilder.build()

    /**
     * 每个请求都可以自设回调
     */
    val callback = builder.callback

    val progressCallback = builder.progressCallback

    val executor = builder.executor

    /**
     * Takes this request and returns a Fetcher, which may be a different one.
     */
    val interceptor: ((Fetcher) -> Fetcher)? = builder.interceptor

    val headerMapper = builder.headerMapper

    /**
     * Entries are added by the init block of each child built from a Builder whose parent is this
     * request, and nothing in this class removes them.
     */
    val subRequests: MutableList<Fetcher> = ArrayList()

    /**
     * Init blocks run in declaration order, so the parent gets this reference while the properties
     * declared below still hold their initial values.
     */
    init {
        // 登记到父请求的子请求列表中
        builder.parent?.subRequests?.add(this)
    }

    /**
     * Returns true for NoCache and NoStore whatever cacheRequested holds. For every other mode it
     * returns the flag, so CacheDefault with cacheRequested false gives false.
     */
    val isCacheRequested: Boolean
        get() = if (cacheMode == CacheMode.NoCache || cacheMode == CacheMode.NoStore) true else cacheRequested

    protected var cacheRequested = false
    /**
     * The numeric limits start at -1 or 0 and only subclasses can change them, through the
     * protected setters.
     */
    var maxAgeSeconds = -1
        protected set
    var minFreshSeconds = -1
        protected set
    var maxStaleSeconds = -1
        protected set
    var maxWidth = 0
        protected set
    var maxHeight = 0
        protected set
    var isSkipMemoryCache = false
        protected set
    var isNoTransform = false
        protected set
    var bitmapConfig: Bitmap.Config? = null
        protected set

    /**
     * 是否优先检查硬盘缓存
     */
    var isCheckDisk = false
        protected set

    var tag: Any? = null
        protected set

    var shouldCache = true
        protected set

    val encodedParams: MutableMap<String, String>? = null
    val formParams: Map<String, Any>? = null

    val bodies: List<RequestBody>? = null
    val files: List<File>? = null
    val names: List<String>? = null

    var payload: Any? = null
        protected set

    var transformation: ((Any) -> Any)? = null
        protected set

    /**
     * Starts at -1 until a subclass sets it.
     */
    var priority = -1
        protected set

    /** Image options that ImageRequest copies from its builder. */
    var key: String? = null
        protected set
    var isCenterCrop = false
        protected set
    var isFitInside = false
        protected set
    var isProgressive = false
        protected set
    var isMemoryCacheable = true
        protected set
    var isRetainBitmap = false
        protected set
    var cachePolicy: CachePolicy = CachePolicy.DEFAULT
        protected set
    var etag: String? = null
        protected set
    var isNoCache = false
        protected set
    var allowStale = false
        protected set
    var isSizeLimited = false
        protected set

    /**
     * Internal to the module and null until assigned.
     */
    internal var call: Call? = null

    internal var taskId: Int = 0

    /**
     * Immutable
     */
    sealed class HttpMethod(val name: String) {
        /**
         * Each object passes its HTTP verb through name, unchanged.
         */
        object GetMethod : HttpMethod("GET")
        object HeadMethod : HttpMethod("HEAD")
        object PutMethod : HttpMethod("PUT")
        object DeleteMethod : HttpMethod("DELETE")
        object PostMethod : HttpMethod("POST")
        object PatchMethod : HttpMethod("PATCH")
    }

    /**
     * Each mode is a singleton object, so == comparisons like the ones in isCacheRequested check
     * identity.
     */
    sealed class CacheMode {
        object NoCache : CacheMode()
        object CacheDefault : CacheMode()
        object NoStore : CacheMode()
        object ForceCache : CacheMode()
        object OnlyIfCached : CacheMode()
    }

    enum class CachePolicy {
        DEFAULT, NETWORK_FIRST, CACHE_FIRST, CACHE_ONLY
    }

    sealed class DataSource {
        object ContentMode : DataSource()
        object StreamMode : DataSource()
        object BufferMode : DataSource()
    }

    sealed class UrlScheme(private val scheme: String) {
        protected val prefix = scheme + "://"

        fun matches(uri: String) = uri.toLowerCase(Locale.US).startsWith(prefix)

        fun stripScheme(uri: String) = if (!matches(uri)) throw IllegalArgumentException(String.format("URI [%1\$s] doesn't have expected scheme [%2\$s]", uri, scheme))
        else uri.substring(prefix.length)

        open class PrefixScheme(scheme: String) : UrlScheme(scheme) {
            fun buildUrl(path: String) = prefix + path
        }

        object HttpScheme : PrefixScheme("http")
        object HttpsScheme : PrefixScheme("https")
        object FileScheme : PrefixScheme("file")
        object ContentScheme : PrefixScheme("content")
        object AssetsScheme : PrefixScheme("assets")
        object MakeScheme : PrefixScheme("make")

        object ResScheme : UrlScheme("res")
        object UnknownScheme : UrlScheme("")

        companion object SchemeParser {
            fun parse(uri: String?): UrlScheme {
                if (uri != null) {
                    when {
                        HttpScheme.matches(uri) -> return HttpScheme
                        HttpsScheme.matches(uri) -> return HttpsScheme
                        FileScheme.matches(uri) -> return FileScheme
                        ContentScheme.matches(uri) -> return ContentScheme
                        AssetsScheme.matches(uri) -> return AssetsScheme
                        ResScheme.matches(uri) -> return ResScheme
                    }
                }
                return UnknownScheme
            }
        }
    }

    abstract class Builder {

        var url: String? = null
        open var method: HttpMethod = HttpMethod.GetMethod
        /**
         * Every new builder starts with a User-Agent header, and only code in this module can
         * replace the whole Headers object.
         */
        var headers: Headers = Headers.Builder().set("User-Agent", ImageUtils.userAgent).build()
            internal set

        var callback: FailureCallback? = null
        var progressCallback: ProgressCallback? = null
            protected set

        /** Receives the result of a successful request. */
        open val executor: BaseRequest? = null

        var interceptor: ((Fetcher) -> Fetcher)? = null

        /**
         * Receives a String?, the DataSource mode and the response Headers, and returns nothing.
         */
        var headerMapper: ((String?, DataSource, Headers) -> Unit)? = null

        var isFollowRedirects = false
            protected set

        open var cacheMode: CacheMode = CacheMode.CacheDefault
            protected set

        var connectTimeout: Int = 0
            protected set

        var readTimeout: Int = 0
            protected set

        var writeTimeout: Int = 0
            protected set

        var proxy: Proxy? = null
            protected set

        var sslSocketFactory: SSLSocketFactory? = null
            protected set

        /**
         * Returns the trust manager used to secure HTTPS connections.
         */
        var trustManager: X509TrustManager? = null
            protected set
        var hostnameVerifier: HostnameVerifier? = null
            protected set

        var isRetryOnConnectionFailure: Boolean = false
            protected set

        var dns: Dns? = null
            protected set

        var taskBuilder: BusyTask.BusyTaskBuilder = BusyTask.BusyTaskBuilder()
            protected set

        open var cachePolicy: CachePolicy = CachePolicy.DEFAULT

        /**
         * Subclasses return their own Fetcher type, built by passing this builder to its
         * constructor.
         */
        abstract fun build(): Fetcher

        /**
         * 父请求；构建出的请求会登记为它的子请求，方便管理与取消
         */
        var parent: Fetcher? = null
            private set

        /**
         * Leaves every setting at its default, with no parent.
         */
        constructor()

        /**
         * Copies the transport and cache settings of an existing request. Callback, progressCallback,
         * interceptor and headerMapper are not copied and keep their defaults. Headers are rebuilt
         * from the original's values.
         */
        constructor(request: Fetcher, link: Boolean) {
            this.url = request.url
            this.method = request.method
            this.headers = request.headers.newBuilder().build()
            this.isFollowRedirects = request.isFollowRedirects
            this.cacheMode = request.cacheMode
            this.readTimeout = request.readTimeout
            this.writeTimeout = request.writeTimeout
            this.connectTimeout = request.connectTimeout
            this.proxy = request.proxy
            this.sslSocketFactory = request.sslSocketFactory
            this.trustManager = request.trustManager
            this.hostnameVerifier = request.hostnameVerifier
            this.isRetryOnConnectionFailure = request.isRetryOnConnectionFailure
            this.dns = request.dns
            // The BusyTask template is carried over through toBuilder, so the copy starts from the
            // original task's settings.
            this.taskBuilder = request.task.toBuilder()
            // With link true, the request this builder makes adds itself to the original's
            // subRequests in its init block.
            if (link) {
                this.parent = request
            }
        }
    }

    /** Turns a value into the url under which its made bitmap is cached (see applyRequest). */
    object Keys {
        /**
         * A fun interface, so a Kotlin lambda can implement it, as DEFAULT does.
         */
        fun interface Generator {
            fun generate(value: String): String

            companion object {
                @JvmField
                val DEFAULT = Generator { value -> UrlScheme.MakeScheme.buildUrl(ImageUtils.md5(value)) }
            }
        }
    }

    companion object {
        const val contactPhotoPrefix = "content://com.android.contacts/"
        /**
         * Media types for form-encoded, JSON and markdown bodies. OkHttp's MediaType.parse returns
         * null only for malformed strings.
         */
        private val CONTENT_TYPE = MediaType.parse("application/x-www-form-urlencoded")
        private val JSON_TYPE = MediaType.parse("application/json; charset=utf-8")
        private val MARKDOWN_TYPE = MediaType.parse("text/x-markdown; charset=utf-8")
    }

    /**
     * Looks up bClass's declared constructor taking a Fetcher and a primitive boolean, which is
     * how a Kotlin Boolean parameter compiles, and makes it callable even when it is not public.
     * It calls that constructor with this request and true, so the copy it builds becomes a child
     * of this request.
     */
    fun <B : Builder> newBuilder(bClass: Class<B>): B? {
        try {
            val builder = bClass.getDeclaredConstructor(Fetcher::class.java, Boolean::class.javaPrimitiveType!!).also { it.isAccessible = true }
            return builder.newInstance(this, true) as B
        } catch (e: Exception) {
            // Any failure, such as a missing constructor, an abstract class or a constructor that
            // throws, is printed and turned into a null return.
            e.printStackTrace()
        }
        return null
    }
}
