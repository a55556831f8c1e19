package zentetro.norvitix.video.downloader.download.ui

import android.os.Parcel
import android.os.Parcelable
import zentetro.norvitix.video.dao.gen.DownloadItemData
import org.json.JSONObject

class DownloadParam() : Parcelable {
    var url: String = ""
        private set
    private var cover: String = ""
    var mimeType: String = ""
        private set
    private var method: String = "Get"
    private var postBody: String = ""
    var totalBytes: Long = -1
        private set
    var fileName: String = ""
        private set
    var caller: String = "webpage"
        private set
    var parentFolder: String = ""
        private set
    /**
     * Maps each header name to every value added for it. The map is parcelled with writeMap and
     * stored on the record as JSON text.
     */
    private var headers: HashMap<String, MutableList<String>> = HashMap()
    private var m3u8Folder: String = ""
    private var videoCodec: String = ""
    var srcUrl: String = ""
        private set
    private var srcUrlTitle: String = ""
    private var source: String = ""
    private var resolution: String = ""
    private var averageSpeed: Long = 0L
    var userAgent: String = ""
        private set
    private var durationStr: String = ""
    private var duration: Long = -1
    var contentDisposition: String = ""
        private set
    var referer: String = ""
        private set
    private var useCache: Boolean = false

    var cookie: String = ""
        private set

    private var m3u8: Boolean = false

    private var hidden: Boolean = false

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them, which differs from the
     * declaration order above. A new field must go at the same position in both methods, or every
     * later value is read into the wrong field. A null string comes back as "".
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString() ?: ""
        cover = parcel.readString() ?: ""
        mimeType = parcel.readString() ?: ""
        method = parcel.readString() ?: ""
        postBody = parcel.readString() ?: ""
        totalBytes = parcel.readLong()
        fileName = parcel.readString() ?: ""
        caller = parcel.readString() ?: ""
        parentFolder = parcel.readString() ?: ""
        userAgent = parcel.readString() ?: ""
        durationStr = parcel.readString() ?: ""
        duration = parcel.readLong()
        contentDisposition = parcel.readString() ?: ""
        referer = parcel.readString() ?: ""
        // Booleans travel as ints, with 1 meaning true and anything else false.
        useCache = parcel.readInt() == 1
        cookie = parcel.readString() ?: ""
        m3u8 = parcel.readInt() == 1
        m3u8Folder = parcel.readString() ?: ""
        srcUrl = parcel.readString() ?: ""
        srcUrlTitle = parcel.readString() ?: ""
        source = parcel.readString() ?: ""
        resolution = parcel.readString() ?: ""
        averageSpeed = parcel.readLong()
        // Fills the existing headers map in place rather than replacing it.
        parcel.readMap(headers, javaClass.classLoader)
        videoCodec = parcel.readString() ?: ""
        hidden = parcel.readInt() == 1
    }

    /**
     * Appends rather than replaces. For example, two calls with ("Cookie", "a") and ("Cookie",
     * "b") leave one key holding the list [a, b].
     */
    fun addHeader(key: String, value: String) : DownloadParam {
        var values = headers[key]
        if (values == null) {
            values = ArrayList()
            headers[key] = values
        }
        values.add(value)
        return this
    }

    fun setVideoCodec(code: String) : DownloadParam {
        videoCodec = code
        return this
    }

    fun setReferer(refer: String) : DownloadParam {
        referer = refer
        return this
    }

    fun setTotalBytes(bytes: Long) : DownloadParam {
        totalBytes = bytes
        return this
    }

    fun setCaller(call: String) : DownloadParam {
        caller = call
        return this
    }

    fun setUseCache(useCache: Boolean) : DownloadParam {
        this.useCache = useCache
        return this
    }

    fun setM3u8(m3u8: Boolean) : DownloadParam {
        this.m3u8 = m3u8
        return this
    }

    fun setM3u8Folder(string: String) : DownloadParam {
        m3u8Folder = string
        return this
    }

    fun setParentFolder(dir: String) : DownloadParam {
        parentFolder = dir
        return this
    }

    fun setSource(source: String) : DownloadParam {
        this.source = source
        return this
    }

    fun setUrl(url: String) : DownloadParam {
        this.url = url
        return this
    }

    fun setCover(cover: String) : DownloadParam {
        this.cover = cover
        return this
    }

    fun setSrcUrl(srcUrl: String) : DownloadParam {
        this.srcUrl = srcUrl
        return this
    }

    fun setSrcUrlTitle(srcUrlTitle: String) : DownloadParam {
        this.srcUrlTitle = srcUrlTitle
        return this
    }

    fun setMimeType(type: String) : DownloadParam {
        mimeType = type
        return this
    }

    fun setFileName(filename: String) : DownloadParam {
        fileName = filename
        return this
    }

    fun setUserAgent(agent: String) : DownloadParam {
        userAgent = agent
        return this
    }

    fun setResolution(resolution: String) : DownloadParam {
        this.resolution = resolution
        return this
    }

    fun setDurationStr(ds: String) : DownloadParam {
        durationStr = ds
        return this
    }

    fun setDuration(duration: Long) : DownloadParam {
        this.duration = duration
        return this
    }

    fun setContentDisposition(disposition: String) : DownloadParam {
        contentDisposition = disposition
        return this
    }

    /**
     * The write sequence here must stay in step with the Parcel constructor field for field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeString(cover)
        parcel.writeString(mimeType)
        parcel.writeString(method)
        parcel.writeString(postBody)
        parcel.writeLong(totalBytes)
        parcel.writeString(fileName)
        parcel.writeString(caller)
        parcel.writeString(parentFolder)
        parcel.writeString(userAgent)
        parcel.writeString(durationStr)
        parcel.writeLong(duration)
        parcel.writeString(contentDisposition)
        parcel.writeString(referer)
        parcel.writeInt(if (useCache) 1 else 0)
        parcel.writeString(cookie)
        parcel.writeInt(if (m3u8) 1 else 0)
        parcel.writeString(m3u8Folder)
        parcel.writeString(srcUrl)
        parcel.writeString(srcUrlTitle)
        parcel.writeString(source)
        parcel.writeString(resolution)
        parcel.writeLong(averageSpeed)
        parcel.writeMap(headers)
        parcel.writeString(videoCodec)
        parcel.writeInt(if (hidden) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR, which is the static field Android's Parcelable
     * machinery looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<DownloadParam> {
        override fun createFromParcel(parcel: Parcel): DownloadParam {
            return DownloadParam(parcel)
        }

        override fun newArray(size: Int): Array<DownloadParam?> {
            return arrayOfNulls(size)
        }
    }

    /** A hidden download is kept among the private files. */
    fun setHidden(hidden: Boolean) : DownloadParam {
        this.hidden = hidden
        return this
    }

    /** Saves the file at path: its folder and its name on disk. */
    fun setFilePath(path: String) : DownloadParam {
        val file = java.io.File(path)
        // For "/sdcard/Movies/clip.mp4" this sets parentFolder "/sdcard/Movies" and fileName
        // "clip.mp4". A bare "clip.mp4" has no parent, so the previous parentFolder is kept.
        parentFolder = file.parent ?: parentFolder
        fileName = file.name
        return this
    }

    /**
     * Builds a new record on every call. The file name becomes the record's title, and the
     * record's private status follows the hidden flag.
     */
    fun toDownloadItemData() : DownloadItemData {
        val item = DownloadItemData()
        item.setPrivateStatus(hidden)
        item.url = url
        item.cover = cover
        item.srcUrl = srcUrl
        item.srcUrlTitle = srcUrlTitle
        // org.json wraps each value list as a JSON array, so {Cookie=[a, b]} becomes
        // {"Cookie":["a","b"]}.
        item.header = JSONObject(headers as Map<*, *>).toString()
        item.title = fileName
        item.parentFolder = parentFolder
        item.method = method
        item.mimeType = mimeType
        if (totalBytes > 0) {
            item.totalBytes = totalBytes
        }
        item.isM3u8 = m3u8
        item.m3u8Folder = m3u8Folder
        item.postBody = postBody
        item.caller = caller
        item.videoCodec = videoCodec
        item.source = source
        item.resolution = resolution
        item.averageSpeed = averageSpeed
        // This value is only a fallback. When durationStr is non-empty, the block below overwrites
        // item.duration.
        if (duration > 0) {
            item.duration = duration.toInt()
        }
        if (durationStr.isNotEmpty()) {
            var newDuration: Int = 0
            try {
                // Parts are read as seconds, minutes:seconds or hours:minutes:seconds. For
                // example, "1:02:03" gives 3600 + 120 + 3 = 3723.
                val values = durationStr.split(":").toTypedArray()
                newDuration = when(values.size) {
                    1 -> values[0].toInt()
                    2 -> values[0].toInt() * 60 + values[1].toInt()
                    3 -> values[0].toInt() * 3600 + values[1].toInt() * 60 + values[2].toInt()
                    else -> 0
                }
            } catch (e: Exception) {
            }
            // Stored in milliseconds, so 3723 becomes 3723000. Text with more than three parts, or
            // any part that fails to parse, leaves newDuration at 0, so the record's duration
            // becomes 0 even if a positive duration was set earlier.
            item.duration = newDuration * 1000
        }
        return item
    }

    /**
     * Lists only a subset of the fields; headers, cookie and the size fields are left out.
     */
    override fun toString(): String {
        return "DownloadParam(url='$url', cover='$cover', fileName='$fileName', caller='$caller', srcUrl='$srcUrl', referer='$referer')"
    }

}
