/*
 * Holds one download record as a mutable entity: request details, byte and percent progress, a
 * TaskStatus, bit flags for private and playlist membership, and group, m3u8 and merge fields.
 * Status, after-effect and access values are sealed classes with numeric ids, and the fromId
 * lookups turn stored ids back into objects. Database actions go through a DaoSession that
 * __setDaoSession must supply before cnDelete, cnUpdate or cnRefresh are called. Task building and
 * video detection are handed to the callback from DownloadDaoConfig, and setCurrentBytes and
 * setProgress filter progress writes for m3u8 items.
 */
package zentetro.norvitix.video.dao.gen

import us.zaltemex.common.utils.LogUtil
import com.sysatro.cache2.DaoException
import com.liulishuo.okdownload.DownloadTask
import java.io.File

/**
 * Fields are declared after the constructors, but Kotlin runs property initializers before a
 * secondary constructor's body, so the assignments in the constructors override the declared
 * defaults.
 */
class DownloadItemData {
    companion object {
        /**
         * 数据库的版本
         */
        const val TABLE_VERSION = 14

        /**
         * 本地源标示
         */
        const val SourceLocal = 1
    }

    /**
     * Leaves every field at its declared default, including a null id.
     */
    constructor(){

    }

    /**
     * Only id is set; every other field keeps its default.
     */
    constructor(id : Long?){
        this.id = id
    }

    /**
     * Sets every constructor-backed field in one pass; clone passes its arguments in this same
     * order, so adding or reordering a parameter means changing clone too.
     */
    constructor(
            id: Long?,
            header: String?,
            method: String?,
            mimeType: String?,
            totalBytes: Long,
            currentBytes: Long,
            status: TaskStatus,
            title: String?,
            url: String?,
            postBody: String?,
            parentFolder: String?,
            lastmod: Long,
            duration: Int,
            caller: String,
            supportReDownload: Boolean,
            isM3u8: Boolean,
            m3u8Folder: String?,
            progress: Int,
            videoCodec: String,
            srcUrl: String,
            srcId: String,
            afterEffects: AfterEffect,
            accessFlag: Long,
            cover: String?,
            addPlaylistTime: Long,
            addPrivateTime: Long,
            sourceFlag: Int,
            lastResumeTime: Long,
            lastDownloadTime : Long,
            md5 : String?,
            source : String,
            resolution : String,
            startDownloadTime : Long,
            isGroupTask : Boolean,
            groupType : Int,
            groupId: String?,
            groupStatus : Int,
            audioPath : String?,
            okTaskId : Int,
            srcUrlTitle : String,
            averageSpeed: Long,
            lastRealResumeTime : Long,
            m3u8RemainCount : Long,
            m3u8TotalCount : Long
    ) {
        this.id = id
        this.header = header
        this.method = method
        this.mimeType = mimeType
        this.totalBytes = totalBytes
        // currentBytes and progress are written directly here, so the m3u8 filtering in
        // setCurrentBytes and setProgress does not apply to constructed or cloned items.
        this.currentBytes = currentBytes
        this.averageSpeed = averageSpeed
        // This goes through the status setter, which stamps lastResumeTime when the id differs
        // from the default status.
        this.status = status
        this.title = title
        this.url = url
        this.postBody = postBody
        this.parentFolder = parentFolder
        this.lastmod = lastmod
        this.duration = duration
        this.caller = caller
        this.supportReDownload = supportReDownload
        this.isM3u8 = isM3u8
        this.m3u8Folder = m3u8Folder
        this.progress = progress
        this.videoCodec = videoCodec
        this.srcUrl = srcUrl
        this.srcId = srcId
        this.srcUrlTitle = srcUrlTitle
        this.afterEffects = afterEffects
        this.accessFlag = accessFlag
        this.cover = cover
        this.addPlaylistTime = addPlaylistTime
        this.addPrivateTime = addPrivateTime
        this.sourceFlag = sourceFlag
        // Must stay after the status assignment so that the passed lastResumeTime replaces the
        // time the status setter may have written.
        this.lastResumeTime = lastResumeTime
        this.lastDownloadTime = lastDownloadTime
        this.lastRealResumeTime = lastRealResumeTime
        this.md5 = md5
        this.source = source
        this.resolution = resolution
        this.startDownloadTime = startDownloadTime
        this.isGroupTask = isGroupTask
        this.groupId = groupId
        this.groupType = groupType
        this.groupStatus = groupStatus
        this.audioPath = audioPath
        this.okTaskId = okTaskId
        this.m3u8RemainCount = m3u8RemainCount
        this.m3u8TotalCount = m3u8TotalCount
    }

    var id: Long? = null
    var header: String? = null
    var method: String? = null
    var mimeType: String? = null
    var totalBytes: Long = 0L
    /**
     * Writable only inside the class; outside code must call setCurrentBytes, which applies the
     * m3u8 rule.
     */
    var currentBytes: Long = 0L
        private set
    var averageSpeed: Long = 0L

    /**
     * @see TaskStatus
     */
    var status: TaskStatus = DownloadItemFieldMapper().fieldAt(1)
        set(value) {
            // Only a change of id counts as a transition: setting the same status again leaves
            // lastResumeTime alone, while going from Paused (4) to Running (2) stamps the current
            // time.
            if(field.id != value.id){
                lastResumeTime = System.currentTimeMillis()
            }

            field = value
        }

    var title: String? = null
    var url: String? = null
    var btId: String? = null
    var postBody: String? = null
    var parentFolder: String? = null
    var lastmod: Long = 0L
    var lastDownloadTime: Long = 0L
    var startDownloadTime: Long = 0L
    var lastResumeTime: Long = 0L
    var lastRealResumeTime: Long = 0L
    var addPlaylistTime: Long = 0L
    var addPrivateTime: Long = 0L
    var duration: Int = 0
    var caller: String = "webpage"
    var supportReDownload: Boolean = true
    var isM3u8: Boolean = false
    var m3u8Folder: String? = null
    var isGroupTask: Boolean = false
    var groupType: Int = 0
    var groupStatus: Int = 0
    var groupId: String? = null
    /**
     * Writable only inside the class; outside code goes through setProgress.
     */
    var progress: Int = 0
        private set

    var videoCodec: String = ""
    var srcUrl: String = ""
    var srcId: String = ""
    var srcUrlTitle: String = ""
    /**
     * 视频的来源
     */
    var source : String = ""

    var resolution:String = ""

    /**
     * Bit set of AccessFlag ids starting at NoFlags (0), read by privateStatus and playListStatus
     * and shown in binary by toString.
     */
    var accessFlag: Long = DownloadItemData.AccessFlag.NoFlags.id

    /**
     * -1 代表未知
     */
    var sourceFlag: Int = -1

    var afterEffects: AfterEffect = DownloadItemPropertyMapper().propertyAt(0)

    var md5: String? = null

    /**
     * Not a constructor parameter, so clone resets it, yet equals compares it and toString prints
     * it.
     */
    var speed: String = ""

    /**
     * 合并( audio & video )的音视频的path
     */
    var audioPath : String? = null

    var okTaskId : Int = 0

    var m3u8RemainCount : Long = 0L

    /**
     *  m3u8下载总个数
     */
    var m3u8TotalCount : Long = 0L

    /**
     * Case-sensitive substring test: a codec such as "mp4v.20.9" gives true, while an empty codec
     * or "avc1" gives false.
     */
    fun isMpeg(): Boolean {
        if (videoCodec.isNullOrEmpty()) {
            return false
        } else {
            if (videoCodec.contains("mp4v")) {
                return true
            }

            return false
        }
    }

    override fun toString(): String {
        // accessFlag is printed as at least five binary digits, so PrivateFlag plus PlayListFlag
        // (0x18) shows as f=11000.
        return "di($id grp=$isGroupTask gt=$groupType gs =$groupStatus '$speed', per=$progress ," +
                "$status, $title, " +
                " f=${toBinary(accessFlag, 5)} -md5=${md5} -hash=${hashCode()} s=$sourceFlag)"
    }


    /**
     * 是否添加到私有
     */
    fun privateStatus(): Boolean {
        // Tests bit 0x10 alone, so other bits such as PlayListFlag do not change the result.
        return (accessFlag and AccessFlag.PrivateFlag.id) > 0L
    }

    /**
     * 是否添加到播放队列
     */
    fun playListStatus(): Boolean {
        return (accessFlag and AccessFlag.PlayListFlag.id) > 0L
    }


    fun setPlayListStatus(result: Boolean) {
        if (result) {
            // Setting ORs the bit in, so calling it twice leaves the same value.
            accessFlag = accessFlag or AccessFlag.PlayListFlag.id
        } else {
            // Clearing uses the complement of 0x08, so only the playlist bit drops and every other
            // bit, including PrivateFlag, is kept.
            accessFlag = accessFlag and AccessFlag.PlayListFlag.id.inv()
        }
    }

    fun setPrivateStatus(result: Boolean) {
        if (result) {
            accessFlag = accessFlag or AccessFlag.PrivateFlag.id
        } else {
            // Clearing masks with ClearPrivateFlag (0x0F), which keeps only the low four bits:
            // 0x18 becomes 0x08, and any bit above 0x10 is dropped as well.
            accessFlag = accessFlag and AccessFlag.ClearPrivateFlag.id
        }
    }

    /**
     * 判断是否为视频文件
     */
    fun isVideoType(): Boolean {
        // Without a registered callback the answer is false; otherwise the callback's
        // matchesVideoItem decides.
        if (DownloadDaoConfig.getCallback() != null) {
            return DownloadDaoConfig.getCallback().matchesVideoItem(this)
        }

        return false
    }

    /**
     * converts this item to a task
     */
    fun buildTask(): DownloadTask? {
        // Returns null when DownloadDaoConfig has no callback, so callers must handle a missing
        // task.
        if (DownloadDaoConfig.getCallback() != null) {
            return DownloadDaoConfig.getCallback().createTask(this)
        }

        return null
    }


    /**
     * The id is the value that is stored and compared, and each status has a distinct power-of-two
     * id; tag only feeds toString. Because every case is an object, comparing two statuses
     * compares identity.
     */
    sealed class TaskStatus(val id: Int, private var tag : String) {

        object PendingStatus : TaskStatus(1,"Pending")

        object RunningStatus : TaskStatus(2,"Running")

        /**
         * 声音下载
         */
        object RunningAudioDownloadStatus : TaskStatus(32,"Running_Audio_Download")
        object RunningAudioDownloadRunningStatus : TaskStatus(128,"Running_Audio_Download_RUNNING")

        object RunningAudioDownloadDoneStatus : TaskStatus(256,"Running_Audio_Download_DONE")


        /**
         * 合并任务
         */
        object RunningMergeStatus : TaskStatus(512,"Running_Merge")
        object RunningMergeDoneStatus : TaskStatus(1024,"Running_Merge_DONE")

        object RunningMergeFailedStatus : TaskStatus(2048,"Running_Merge_FAILED")

        object PausedStatus : TaskStatus(4,"Paused")

        object SucceededStatus : TaskStatus(8,"Succeeded")

        object FailedStatus : TaskStatus(16,"Failed")

        object ProcessStatus : TaskStatus(4096,"Process")

        object PreparingStatus : TaskStatus(64,"Preparing")

        override fun toString(): String {
            return tag
        }

        companion object Companion2 {
            /**
             * Unknown ids, including Running_Merge_FAILED, map to FailedStatus.
             */
            fun fromId(i: Int): TaskStatus {
                return when (i) {
                    PendingStatus.id-> PendingStatus
                    RunningStatus.id -> RunningStatus
                    PausedStatus.id -> PausedStatus
                    SucceededStatus.id -> SucceededStatus
                    FailedStatus.id -> FailedStatus
                    ProcessStatus.id -> ProcessStatus
                    PreparingStatus.id -> PreparingStatus
                    RunningAudioDownloadStatus.id -> RunningAudioDownloadStatus
                    RunningAudioDownloadRunningStatus.id -> RunningAudioDownloadRunningStatus
                    RunningAudioDownloadDoneStatus.id -> RunningAudioDownloadDoneStatus
                    RunningMergeStatus.id -> RunningMergeStatus
                    RunningMergeDoneStatus.id -> RunningMergeDoneStatus
                    else -> FailedStatus
                }
            }
        }
    }


    /**
     * fromId treats every id other than 1 as NoEffect, so both a stored 0 and an unknown value
     * read back as NoEffect.
     */
    sealed class AfterEffect(val id : Int) {
        object NoEffect : AfterEffect(0)
        object EnabledEffect : AfterEffect(1)

        companion object {
            fun fromId(i: Int): AfterEffect {
                return when (i) {
                    EnabledEffect.id -> EnabledEffect
                    else -> NoEffect
                }
            }
        }
    }


    /**
     * 标示当前任务的一些状态，比如：是否处于隐私、播放队列状态    0x00000000是默认无任何属性
     */
    sealed class AccessFlag(val id : Long) {
        object NoFlags : AccessFlag(0x00000000L)
        object PrivateFlag : AccessFlag(0x00000010L)
        /**
         * A mask rather than a flag: setPrivateStatus ANDs accessFlag with it to clear the private
         * bit.
         */
        object ClearPrivateFlag : AccessFlag(0x0000000FL)

        /**
         * 视频添加到队列的标示
         */
        object PlayListFlag : AccessFlag(0x00000008L)
        object ClearPlayListFlag : AccessFlag(0x00000007L)

        /**
         * Prints the decimal id, so PrivateFlag shows as 16.
         */
        override fun toString() = id.toString()
    }



    /**
     * Both stay null until __setDaoSession runs; a null myDao is what marks the entity as
     * detached.
     */
    private var daoSession: DaoSession? = null
    private var myDao: DownloadItemDao? = null

    /** Used to resolve relations  用于解析关系*/
    fun __setDaoSession(daoSession: DaoSession) {
        this.daoSession = daoSession
        myDao = daoSession.downloadDao
    }

    /** called by internal mechanisms, do not call yourself.   通过内部的机制，不要自己定制  */
    fun cnDelete(){
        // Checked first so that a detached item fails with DaoException rather than with a
        // NullPointerException from the !! below.
        __throwIfDetached()
        myDao!!.deleteAction().param(this)
    }


    /** called by internal mechanisms, do not call yourself.通过内部的机制，不要自己定制   */
    fun cnUpdate(){
        // Same detach check as cnDelete, then hands this item to the DAO's updater.
        __throwIfDetached()
        myDao!!.getUpdater().param(this)
    }

    /** called by internal mechanisms, do not call yourself.通过内部的机制，不要自己定制 */
    fun cnRefresh(){
        // Same detach check, then passes this item to the DAO's refresh action.
        __throwIfDetached()
        myDao!!.refreshAction().param(this)
    }

    private fun __throwIfDetached() {
        if (myDao == null) {
            throw DaoException("Entity is detached from DAO context")
        }
    }


    /**
     * 下载中的百分比进度
     */
    fun getDownloadPercent(): String = if (progress != 0) {
        "$progress%"
    } else {
        // A nonzero progress wins; otherwise the percent is computed from bytes with Long integer
        // division, so 250 of 1000 bytes gives "25%", and a zero totalBytes throws
        // ArithmeticException, which is caught and yields an empty string.
        try {
            "${100 * currentBytes / totalBytes}%"
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Same rule as getDownloadPercent but returns the number, falling back to 0 when totalBytes is
     * 0; 999 of 1000 bytes truncates to 99.
     */
    fun getDownloadProgress(): Int = if (progress != 0) {
        progress
    } else {
        try {
            (100L * currentBytes / totalBytes).toInt()
        } catch (e: Exception) {
            0
        }
    }


    fun getFileAbsName(): String {
        // Joins with the platform separator; a null parentFolder or title appears as the text
        // "null" in the result.
        return "${parentFolder}${File.separator}$title"
    }

    fun getM3u8HideFile(): String {
        // Same join as getFileAbsName but under m3u8Folder, with the same "null" text for null
        // parts.
        return "${m3u8Folder}${File.separator}$title"
    }

    /**
     * Only id, mimeType, currentBytes, status, progress, srcId, speed and title are compared, so
     * two items that differ only in url or accessFlag count as equal.
     */
    override fun equals(other: Any?): Boolean {
        // A null other has a null javaClass here, so the comparison returns false before the cast.
        if (javaClass != other?.javaClass) return false

        other as DownloadItemData

        if (id != other.id) return false
        if (mimeType != other.mimeType) return false
        if (currentBytes != other.currentBytes) return false
        if (status != other.status) return false
        if (progress != other.progress) return false
        if (srcId != other.srcId) return false
        if (speed != other.speed) return false
        if (title != other.title) return false

        return true
    }


    /**
     * Left-pads the base-2 text with zeros up to digits and never truncates: toBinary(8, 5) gives
     * "01000" and toBinary(40, 5) gives "101000".
     */
    fun toBinary(n: Long, digits: Int): String = "%${digits}s".format(n.toString(2)).replace(" ".toRegex(), "0")

    fun beforeBindValues() {

    }


    /**
     * For an m3u8 item without ignore, only a reset to 0 is stored, so setCurrentBytes(500) is
     * dropped while setCurrentBytes(500, true) stores 500; other items always store the value, and
     * every call is logged.
     */
    fun setCurrentBytes(value: Long, ignore: Boolean = false) {
        LogUtil.d("20210202s-DownloadItemData-currentBytes-set-value->$value")

        if(isM3u8 && !ignore)
        {
            if(value == 0L) {
                currentBytes = value
            }
        } else {
            currentBytes = value
        }
    }

    /**
     * Same gate as setCurrentBytes: an m3u8 item keeps its progress unless the value is 0 or
     * ignore is true.
     */
    fun setProgress(value: Int, ignore: Boolean = false) {
        LogUtil.d("20210202s-DownloadItemData-progress-set-value->$value")

        if(isM3u8 && !ignore)
        {
            if(value == 0) {
                progress = value
            }
        } else {
            progress = value
        }
    }

    /**
     * Rebuilds through the full constructor, so only constructor fields carry over; btId, speed,
     * btFromMagnet, the position fields, isHoriShow, isChecked, hintCounter, autoMerge and the DAO
     * session come back at their defaults.
     */
    fun clone() = DownloadItemData(id,
                                header,
                                method,
                                mimeType,
                                totalBytes,
                                currentBytes,
            status,
                                title,
                                url,
                                postBody,
                                parentFolder,
                                lastmod,
                                duration,
                                caller,
                                supportReDownload,
                                isM3u8,
                                m3u8Folder,
                                progress,
                                videoCodec,
                                srcUrl,
                                srcId,
                                afterEffects,
                                accessFlag,
                                cover,
                                addPlaylistTime,
                                addPrivateTime,
                                sourceFlag,
                                lastResumeTime,
                                lastDownloadTime,
                                md5,
                                source,
                                resolution,
                                startDownloadTime,
                                isGroupTask,
                                groupType,
                                groupId,
                                groupStatus,
                                audioPath,
                                okTaskId,
                                srcUrlTitle,
                                averageSpeed,
                                lastRealResumeTime,
                                m3u8RemainCount,
                                m3u8TotalCount
                                )

    /**
     * Declared late but still a constructor parameter, so clone copies it.
     */
    var cover: String? = null

    /**
     * These remaining fields are not constructor parameters; they are set only after construction
     * and clone does not copy them.
     */
    var btFromMagnet : Boolean? = false

    var videoGroupPosition : Int = 0

    var videoChildPosition : Int = 0

    var isHoriShow: Boolean = false

    var groupPosition : Int = 0

    var childPosition : Int = 0

    var isChecked : Boolean = false

    var hintCounter : Int = 0

    var autoMerge : Boolean = false
}
