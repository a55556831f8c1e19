/*
 * Decodes images into bitmaps sized for a request, and provides MIME-type, EXIF, URL,
 * Range-header, MD5 and view-size helpers. In the usual decode path, readBounds,
 * calculateTargetSize and decodeBitmap share one BitmapFactory.Options, and each reads fields the
 * step before it wrote. readBounds fills outWidth, outHeight and outMimeType. calculateTargetSize
 * uses those bounds and an EXIF-derived ImageOrientation to set inSampleSize and return
 * desiredSize. decodeBitmap then decodes with those options and crops, scales, flips and rotates
 * in a single createBitmap call. Animated images take a separate path that renders the first frame
 * of a FrameSequence and shrinks it with rescaleBitmap.
 */
package com.sysatro.cache

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import com.sysatro.frame.FirstFrameRenderer
import com.sysatro.frame.FrameSequence
import okio.ByteString
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

/**
 * Holds no mutable state apart from the lazily computed userAgent, so every helper depends only on
 * its arguments.
 */
object ImageUtils {
    /**
     * UserAgentProvider computes this once, on first read, and later reads return the cached
     * string.
     */
    val userAgent: String by lazy(UserAgentProvider)
    /**
     * 匹配 unicode
     */
    private val UNICODE_ESCAPE_PATTERN: Pattern =
            Pattern.compile("(\\\\u(\\p{XDigit}{4}))")

    /**
     * 转义头部序列化 转义为 unicode
     */
    fun escapeUnicode(value: String): String {
        val builder = StringBuilder()
        value.indices.forEach { i ->
            val c = value[i]
            if (c <= '\u001f' && c != '\t' || c >= '\u007f') {
                var s = String.format("\\u%04x", c.toInt())
                builder.append(s)
            } else {
                builder.append(c)
            }
        }
        return builder.toString()
    }

    /**
     * 根据 mimeHint （客户端请求时的hint） mimeType mime 结果 得到config
     */
    fun resolveConfig(mimeType: String?, mimeHint: String?, defaultConfig: Bitmap.Config): Bitmap.Config {
        var begin = mimeType
        // A hint only matters when the detected type is PNG and the hint differs from it. For
        // example, mimeType "image/png" with hint "image/jpeg" yields RGB_565, while a null
        // mimeType ignores the hint and returns defaultConfig.
        mimeHint?.let {
            if (begin == "image/png" && it != "image/png") {
                begin = it
            }
        }
        var config = defaultConfig
        // PNG may carry alpha, so it gets 4 bytes per pixel. JPEG has no alpha, so RGB_565 halves
        // the memory. GIF, WebP and unknown types keep defaultConfig.
        if ("image/png" == begin) {
            config = Bitmap.Config.ARGB_8888
        } else if ("image/jpeg" == begin || "image/jpg" == begin) {
            config = Bitmap.Config.RGB_565
        }
        return config
    }

    fun isGifMime(mimeType: String?): Boolean = "image/gif" == mimeType

    fun isWebpMime(mimeType: String?): Boolean = "image/webp" == mimeType

    fun isGifHeader(bytes: ByteArray?): Boolean {
        // Null input and arrays shorter than 3 bytes return false before any index is read.
        return bytes != null && bytes.size >= 3 && bytes[0] == 'G'.toByte() && bytes[1] == 'I'.toByte() && bytes[2] == 'F'.toByte()
    }

    fun isWebpHeader(bytes: ByteArray?): Boolean {
        // Requires at least 14 bytes and needs offsets 8 to 13 to spell WEBPVP. The size field at
        // offsets 4 to 7 is not compared.
        return bytes != null && bytes.size >= 14 && bytes[0] == 'R'.toByte() && bytes[1] == 'I'.toByte() && bytes[2] == 'F'.toByte() && bytes[2] == 'F'.toByte() && bytes[8] == 'W'.toByte() && bytes[9] == 'E'.toByte() && bytes[10] == 'B'.toByte() && bytes[11] == 'P'.toByte() && bytes[12] == 'V'.toByte() && bytes[13] == 'P'.toByte()
    }

    /**
     * 读取bitmap的基本信息 宽高 mimeType
     */
    @Throws(IllegalArgumentException::class)
    fun readBounds(inputStream: InputStream? = null, bytes: ByteArray? = null, options: BitmapFactory.Options) {
        if (inputStream == null && bytes == null) {
            throw IllegalArgumentException("inputStream and bytes can not empty at the same time")
        }
        options.inJustDecodeBounds = true
        // When both sources are given, the stream wins. Reading bounds consumes the stream, so it
        // must be rewound or reopened before decodeBitmap.
        if (inputStream != null) {
            BitmapFactory.decodeStream(inputStream, null, options)
        } else {
            BitmapFactory.decodeByteArray(bytes!!, 0, bytes.size, options)
            // Only the byte-array path falls back to header sniffing, and that only recognises GIF
            // and WebP. Otherwise outMimeType stays as the decoder left it.
            if (options.outMimeType.isNullOrEmpty()) {
                val mime = detectMimeType(bytes)
                mime?.let { options.outMimeType = it }
            }
        }
        // Reset so that a later decode with the same options allocates pixels.
        options.inJustDecodeBounds = false
    }


    /**
     * 计算目标请求的宽高 得到targetSize数组
     */
    @Throws(IllegalArgumentException::class)
    fun calculateTargetSize(options: BitmapFactory.Options, orientation: ImageOrientation? = null, reqWidth: Int, reqHeight: Int, request: Fetcher): IntArray {
        // At 90 or 270 degrees the stored pixels are transposed, so the request is compared
        // against the upright size. A stored 4000x3000 image with rotation 90 counts as 3000 wide
        // and 4000 high.
        val swapDimens = orientation != null && orientation.rotation % 180 != 0
        var srcWidth = if (swapDimens) options.outHeight else options.outWidth
        var srcHeight = if (swapDimens) options.outWidth else options.outHeight
        options.inJustDecodeBounds = false
        // Example without centerCrop: source 4000x3000 with request 800x800 fits to 800x600. A
        // centerCrop request with a positive side keeps that side exactly, because cropping fills
        // it.
        var targetWidth = if (request.isCenterCrop && reqWidth > 0) reqWidth else calculateTargetDimension(reqWidth, reqHeight, srcWidth, srcHeight)
        var targetHeight = if (request.isCenterCrop && reqHeight > 0) reqHeight else calculateTargetDimension(reqHeight, reqWidth, srcHeight, srcWidth)
        // The smaller of the two ratios is the same whichever way the sides are swapped, so the
        // sample size holds for the stored orientation too. For the 800x600 example it is min(5,
        // 5) = 5, giving 4.
        options.inSampleSize = calculateInSampleSize(srcWidth, srcHeight, targetWidth, targetHeight)
        // Swapped back into stored coordinates, because decodeBitmap scales the unrotated bitmap
        // before it applies the rotation.
        return if (swapDimens) {
            intArrayOf(targetHeight, targetWidth)
        } else {
            intArrayOf(targetWidth, targetHeight)
        }
    }

    /**
     * 解码 bitmap 并按目标宽高裁剪缩放 处理旋转翻转
     */
    @Throws(IllegalArgumentException::class)
    fun decodeBitmap(inputStream: InputStream? = null, bytes: ByteArray? = null, desiredSize: IntArray, request: Fetcher, options: BitmapFactory.Options, mimeHint: String? = null, orientation: ImageOrientation? = null): Bitmap? {
        if (inputStream == null && bytes == null) {
            throw IllegalArgumentException("inputStream and bytes can not empty at the same time")
        }
        // An explicit request config wins. Otherwise the choice follows the outMimeType that
        // readBounds recorded, falling back to the options' current preferred config.
        options.inPreferredConfig = request.bitmapConfig ?: resolveConfig(options.outMimeType, mimeHint, options.inPreferredConfig)
        options.inJustDecodeBounds = false
        // Decoding applies inSampleSize, so the bitmap is usually less than twice desiredSize. For
        // example, 4000x3000 with sample 4 decodes to about 1000x750.
        var original: Bitmap? = if (inputStream != null) {
            BitmapFactory.decodeStream(inputStream, null, options)
        } else {
            if (bytes != null) {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            } else {
                null
            }
        }
        original?.let {
            val changeMatrix = Matrix()
            val srcWidth = it.width.toFloat()
            val srcHeight = it.height.toFloat()
            val deltaScaleX = desiredSize[0].toFloat() / srcWidth
            val deltaScaleY = desiredSize[1].toFloat() / srcHeight
            var cropX = 0f
            var cropY = 0f
            // Equal sizes skip scaling, leaving only the orientation in the matrix.
            if (srcWidth.toInt() != desiredSize[0] || srcHeight.toInt() != desiredSize[1]) {
                if (request.isCenterCrop) {
                    // The larger ratio makes the scaled image cover the whole box, and crop is the
                    // source length that would overflow it. For 1000x750 into 500x500, scale is
                    // 0.667 and cropX = 1000 - 750 = 250, so a centred 750x750 window is scaled to
                    // 500x500.
                    val scale = max(deltaScaleX, deltaScaleY)
                    cropX = srcWidth - desiredSize[0].toFloat() / scale
                    cropY = srcHeight - desiredSize[1].toFloat() / scale
                    // Clamping at 1 means the image is never enlarged; when scale exceeds 1, the
                    // aspect-matched window is kept at source size.
                    changeMatrix.setScale(min(1f, scale), min(1f, scale))
                } else {
                    // Each axis is scaled independently to its desired length and is never
                    // enlarged. desiredSize was already aspect-fitted by calculateTargetSize.
                    changeMatrix.setScale(min(1f, deltaScaleX), min(1f, deltaScaleY))
                }
            }
            // The post-operations run after the scale, flip first and rotation second, which is
            // the composition the orientationOf table assumes.
            orientation?.let { ori ->
                if (ori.flipX) {
                    changeMatrix.postScale(-1f, 1f)
                }
                if (ori.rotation != 0) {
                    changeMatrix.postRotate(ori.rotation.toFloat())
                }
            }
            // Offsets of half the crop centre the window. createBitmap can hand back the source
            // itself when nothing changes, hence the identity check before recycling.
            original = Bitmap.createBitmap(it, (cropX / 2f).toInt(), (cropY / 2f).toInt(), Math.round(srcWidth - cropX), Math.round(srcHeight - cropY), changeMatrix, true)
            if (original != it) {
                it.recycle()
            }
        }

        return original
    }

    /**
     * centerCrop
     */
    fun centerCrop(src: Bitmap, targetWidth: Int, targetHeight: Int, filter: Boolean): Bitmap {
        // Uses the same math as decodeBitmap's crop branch and likewise never upscales. A 200x200
        // source with target 400x300 gives scale 2, cropX 0 and cropY 50, so a centred 200x150
        // window is kept at that size.
        val changeMatrix = Matrix()
        val srcWidth = src.width.toFloat()
        val srcHeight = src.height.toFloat()
        val deltaScaleX = targetWidth.toFloat() / srcWidth
        val deltaScaleY = targetHeight.toFloat() / srcHeight
        val scale = max(deltaScaleX, deltaScaleY)
        val cropX = srcWidth - targetWidth.toFloat() / scale
        val cropY = srcHeight - targetHeight.toFloat() / scale
        changeMatrix.setScale(min(1f, scale), min(1f, scale))
        return Bitmap.createBitmap(src, (cropX / 2f).toInt(), (cropY / 2f).toInt(), Math.round(srcWidth - cropX), Math.round(srcHeight - cropY), changeMatrix, filter)
    }

    /**
     * 重新缩放 bitmap
     */
    fun rescaleBitmap(tempBitmap: Bitmap, reqWidth: Int, reqHeight: Int, request: Fetcher): Bitmap {
        // Targets come from the bitmap's current size. Without centerCrop, a bitmap already inside
        // the target is returned unchanged. Callers recycle the input only when a different bitmap
        // comes back.
        val curWidth = tempBitmap.width
        val curHeight = tempBitmap.height
        var reScaledBitmap: Bitmap? = null
        val targetWidth = if (request.isCenterCrop && reqWidth > 0) reqWidth else calculateTargetDimension(reqWidth, reqHeight, curWidth, curHeight)
        val targetHeight = if (request.isCenterCrop && reqHeight > 0) reqHeight else calculateTargetDimension(reqHeight, reqWidth, curHeight, curWidth)
        if (request.isCenterCrop) {
            reScaledBitmap = centerCrop(tempBitmap, targetWidth, targetHeight, true)
        } else if (tempBitmap.width > targetWidth || tempBitmap.height > targetHeight) {
            reScaledBitmap = Bitmap.createScaledBitmap(tempBitmap, targetWidth, targetHeight, true)
        }
        return reScaledBitmap ?: tempBitmap
    }


    /**
     * 按原图宽高比计算目标边长 请求值为0时按另一边推算
     */
    fun calculateTargetDimension(size: Int, otherSize: Int, srcSize: Int, srcOtherSize: Int): Int {
        // Examples: (0,0,4000,3000) returns 4000. (0,300,4000,3000) returns 4000*0.1 = 400.
        // (800,0,…) returns 800. When both sides are given, this side shrinks only if keeping it
        // would push the other side past its request.
        if (size == 0 && otherSize == 0) return srcSize
        if (size == 0) {
            return (srcSize * (otherSize.toDouble() / srcOtherSize)).toInt()
        }
        if (otherSize == 0) return size
        val requestedAspectRatio = srcOtherSize.toDouble() / srcSize
        return if (size * requestedAspectRatio > otherSize) {
            (otherSize / requestedAspectRatio).toInt()
        } else {
            size
        }
    }

    /**
     * 计算 2 的幂次采样率
     */
    fun calculateInSampleSize(srcWidth: Int, srcHeight: Int, targetWidth: Int, targetHeight: Int): Int {
        // Picks the largest power of two not above the smaller ratio, so both decoded sides stay
        // at least as large as the target. Any ratio below 2 gives 1.
        var deltaScale = min(srcWidth / targetWidth.toDouble(), srcHeight / targetHeight.toDouble())
        var sampleSize = 1f
        while (sampleSize * 2 <= deltaScale) {
            sampleSize *= 2f
        }
        return sampleSize.toInt()
    }

    /**
     * 读取文件的exif信息
     */
    fun exifFromPath(path: String): ExifInterface? {
        // Any failure, such as an unreadable file or a non-image, yields null, which callers can
        // treat as having no orientation.
        return runCatching {
            ExifInterface(path)
        }.getOrNull()
    }

    /**
     * 读取流的exif信息
     */
    fun exifFromStream(inputStream: InputStream): ExifInterface? {
        // ExifInterface only accepts a stream from API 24 on, so older devices always get null.
        return if (Build.VERSION.SDK_INT >= 24) {
            runCatching {
                ExifInterface(inputStream)
            }.getOrNull()
        } else {
            null
        }
    }

    /**
     * 根据exif 生成图片rotation 是否 flip
     */
    fun orientationOf(exif: ExifInterface): ImageOrientation {
        val rotation: Int
        val flipX: Boolean
        // A missing tag defaults to NORMAL and unknown values fall to identity. Each case is
        // expressed as an optional horizontal flip followed by a rotation in degrees for
        // Matrix.postRotate; for example, TRANSPOSE is a flip followed by 270.
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_NORMAL -> {
                rotation = 0
                flipX = false
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                rotation = 90
                flipX = false
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                rotation = 180
                flipX = false
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                rotation = 270
                flipX = false
            }
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                rotation = 0
                flipX = true
            }
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                rotation = 180
                flipX = true
            }
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                rotation = 270
                flipX = true
            }
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                rotation = 90
                flipX = true
            }
            else -> {
                rotation = 0
                flipX = false
            }
        }
        return ImageOrientation(rotation = rotation, flipX = flipX)
    }

    /**
     * 获取url 的Extension
     */
    fun getFileExtension(url: String?): String? {
        var filename: String? = null
        // Null, empty and trailing-dot inputs return null, and so does a string without any dot.
        if (!url.isNullOrEmpty() && !url.endsWith(".")) {
            // Everything after the last dot is taken, so "a.b/c.png" yields "png", which
            // MimeTypeMap can then look up.
            val index = url.lastIndexOf(".")
            if (index != -1) {
                filename = url.substring(index + 1).toLowerCase(Locale.US)
            }
        }
        return filename
    }

    /**
     * 获取url 的对应的 mimetype
     */
    fun getMimeType(url: String?): String {
        val ext = getFileExtension(url)
        if (ext != null) {
            // The extension is already lowercase. WebP is mapped by hand when the platform table
            // returns nothing.
            var type: String? = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            if (type == null) {
                if ("webp" == ext.toLowerCase()) {
                    type = "image/webp"
                }
            }
            return if (type.isNullOrEmpty()) "file/*" else type
        }
        return "file/*"
    }

    /**
     * 获取file对应的 mimetype
     */
    fun getFileMimeType(file: File): String {
        val url = if (!file.exists() || file.isDirectory) null else file.name
        return getMimeType(url)
    }

    /**
     * 读取流前 30 byte 判断 流对应的图片是否为 gif 或 webp
     */
    @Throws(IOException::class)
    fun readMimeType(inputStream: InputStream?): String? {
        if (inputStream == null) return null
        val headerBuffer = ByteArray(30)
        // Only one read call is made, and it advances the stream, so callers must reset the stream
        // before decoding. A short read leaves the rest of the buffer zero, which just fails the
        // signature checks.
        inputStream.read(headerBuffer)
        return detectMimeType(headerBuffer)
    }

    fun detectMimeType(headerBuffer: ByteArray?): String? {
        return when {
            isGifHeader(headerBuffer) -> "image/gif"
            isWebpHeader(headerBuffer) -> "image/webp"
            else -> null
        }
    }

    /**
     * 解析 Range 头 bytes=start- 的起始位置
     */
    fun parseRangeStart(rangeHeader: String?): Long {
        // "bytes=1024-" gives 1024 and "bytes=0-99" gives 0. "bytes=-500" splits to an empty first
        // element, so toLong fails and 0 is returned. Headers that are empty or lack the bytes=
        // prefix also give 0.
        if (TextUtils.isEmpty(rangeHeader)) return 0L
        if (rangeHeader!!.startsWith("bytes=")) {
            val ranges = rangeHeader.substring(6).split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (ranges.isNotEmpty()) {
                return try {
                    ranges[0].toLong()
                } catch (ignore: Exception) {
                    0L
                }
            }
        }
        return 0L
    }

    /**
     * MD5加密
     */
    fun md5(s: String): String {
        try {
            // Returns 32 lowercase hex characters. MD5 and UTF-8 are required by the Java
            // platform, so those catches rethrow as AssertionError rather than returning a value.
            val md = MessageDigest.getInstance("MD5")
            val bytes = s.toByteArray(charset("UTF-8"))
            val digest = md.digest(bytes)
            return ByteString.of(*digest).hex()
        } catch (e: NoSuchAlgorithmException) {
            throw AssertionError(e)
        } catch (e: UnsupportedEncodingException) {
            throw AssertionError(e)
        }
    }

    /**
     * 解码帧动画 bytearray
     */
    fun decodeFrameBytes(bytes: ByteArray, reqWidth: Int, reqHeight: Int, request: Fetcher): Bitmap {
        // Only the first frame is rendered. If rescaling produced a new bitmap, the full-size
        // frame is recycled so that only one bitmap survives.
        return FrameSequence.fromBytes(bytes).run {
            val bitmap = renderFirstFrame(this)
            val realBitmap = rescaleBitmap(bitmap, reqWidth, reqHeight, request)
            if (bitmap != realBitmap) bitmap.recycle()
            realBitmap
        }
    }

    /**
     * 解码帧动画inputStream
     */
    fun decodeFrameStream(inputStream: InputStream, reqWidth: Int, reqHeight: Int, request: Fetcher): Bitmap {
        return FrameSequence.fromStream(inputStream).run {
            val bitmap = renderFirstFrame(this)
            val realBitmap = rescaleBitmap(bitmap, reqWidth, reqHeight, request)
            if (bitmap != realBitmap) bitmap.recycle()
            realBitmap
        }
    }

    /**
     * 解码出gif的第一帧
     */
    fun renderFirstFrame(sequence: FrameSequence): Bitmap {
        // Always ARGB_8888, whatever config the request asks for, so frame transparency is kept.
        val firstBitmap = Bitmap.createBitmap(sequence.width, sequence.height, Bitmap.Config.ARGB_8888)
        FirstFrameRenderer.INSTANCE.renderFirstFrame(sequence, firstBitmap)
        return firstBitmap
    }

    /**
     * 获取视图预期大小
     */
    fun getViewSize(view: View): IntArray {
        // The laid-out size is used unless that side is WRAP_CONTENT. A side that is still 0, as
        // before layout, falls back to the layout param, which can be MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2), so callers must handle negative values.
        val size = intArrayOf(0, 0)
        val params = view.layoutParams
        if (params != null) {
            if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                size[0] = view.width
            }
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                size[1] = view.height
            }
        }

        if (size[0] <= 0 && params != null) size[0] = params.width
        if (size[1] <= 0 && params != null) size[1] = params.height

        return size
    }

    fun closeQuietly(closeable: Closeable?) {
        try {
            // Every Throwable is swallowed, including Errors, and null is a no-op.
            closeable?.close()
        } catch (ignore: Throwable) {
        }
    }

}
