package zentetro.norvitix.video.downloader.download

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.sysatro.async.BusyManager
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.DownloadItemDao
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.check.FileNames
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import java.io.File

/**
 * What the screens call to start, list, rename and delete downloads: it hands each request to
 * DownloadHelper and DownloadScheduler, and keeps the live lists that the screens observe (the
 * downloads, the item that changed last, the private files).
 */
class DownloadFacade private constructor() {

    companion object {
        private val facade by lazy { DownloadFacade() }

        @JvmField
        val holder = Holder

        @JvmStatic
        fun getInstance(): DownloadFacade = facade

        fun getHolder(): DownloadFacade = facade
    }

    object Holder {
        fun get(): DownloadFacade = facade

        fun getInstance(): DownloadFacade = facade
    }

    class DownloadTab {
        enum class DownloadStatusType { ALL, DOWNLOADING, DOWNLOADED }

        enum class Type { ALL, PRIVATE }
    }

    /** Every download row, finished ones too, as DownloadListObserver keeps it. */
    val allDownloadingLiveData = MutableLiveData<List<DownloadItemData>>(ArrayList())

    private val singleItemLiveData = MutableLiveData<DownloadItemData>()

    /** The row that finished or failed last. */
    fun getSingleItemLiveData(): MutableLiveData<DownloadItemData> = singleItemLiveData

    val privateLiveData = MutableLiveData<List<DownloadItemData>>(ArrayList())

    private val mainHandler = Handler(Looper.getMainLooper())

    private val dao: DownloadItemDao
        get() = DaoManager.INSTANCE.database.downloadDao

    init {
        dao.addObserver(DownloadObservers.instance.observeList(ArrayList(), allDownloadingLiveData, "Download") {})
    }

    fun startDownload(param: DownloadParam, index: Int) {
        DownloadHelper.prepareDownload(param)
    }

    fun startDownloadBatch(params: List<DownloadParam>) {
        BusyManager.post(Runnable { DownloadHelper.downloadAll(AppGlobals.getAppContext(), params) })
    }

    /**
     * A hidden download is saved under a dot name; one that does not start at once is stored
     * without being queued (DownloadScheduler.createAndStartUniqueDownload).
     */
    fun startDownloadWithOptions(param: DownloadParam, index: Int, hidden: Boolean, autoStart: Boolean) {
        if (hidden && !param.fileName.startsWith(".")) {
            param.setFileName("." + param.fileName)
        }
        if (autoStart) {
            startDownload(param, index)
        } else {
            BusyManager.post(Runnable { DownloadHelper.startTask(AppGlobals.getAppContext(), param) })
        }
    }

    /** Calls back with the link's MIME type, or "" when it cannot be downloaded. */
    fun checkUrlSupported(url: String, callback: (String) -> Unit) {
        DownloadFileFacade.checkDownloadUrlSupported(url) { _, mimeType ->
            mainHandler.post { callback(mimeType ?: "") }
        }
    }

    /** Starts again each item that is not downloading now. */
    fun dispatchAll(items: List<DownloadItemData>) {
        items.filter { it.id != null && !DownloadScheduler.isDownloading(it) && it.status != TaskStatus.SucceededStatus }
            .forEach { DownloadScheduler.restartTask(it) }
    }

    /** Resumes the paused and failed items. */
    fun resumeAll(items: List<DownloadItemData>) {
        items.filter { it.status == TaskStatus.PausedStatus || it.status == TaskStatus.FailedStatus }
            .forEach { DownloadScheduler.restartTask(it) }
    }

    fun deleteItem(item: DownloadItemData) {
        DownloadScheduler.deleteTasks(listOf(item), true)
    }

    /**
     * Renames the file on disk and the row. Reports 401 when the name is taken (as the rename
     * dialog's own check), 400 when the rename fails, 200 when done.
     */
    fun renameItem(item: DownloadItemData, name: String, listener: (Int) -> Unit) {
        BusyManager.post(Runnable {
            val from = File(item.getFileAbsName())
            val to = File(item.parentFolder ?: from.parent ?: "", name)
            val result = when {
                to.exists() -> 401
                !from.renameTo(to) -> 400
                else -> {
                    item.title = name
                    item.lastmod = System.currentTimeMillis()
                    dao.update(item)
                    200
                }
            }
            listener(result)
        })
    }

    fun findByUrl(url: String?): List<DownloadItemData> {
        if (url.isNullOrEmpty()) return ArrayList()
        @Suppress("UNCHECKED_CAST")
        return dao.queryBuilder().where(DownloadItemDao.Properties.INSTANCE.urlProperty.eq(url)).list() as List<DownloadItemData>
    }

    /** Reads the item's row again and hands it over on the main thread. */
    fun queryItemAtFront(item: DownloadItemData, callback: (DownloadItemData) -> Unit) {
        BusyManager.post(Runnable {
            val fresh = item.id?.let { dao.load(it) as DownloadItemData? } ?: item
            mainHandler.post { callback(fresh) }
        })
    }

    fun loadList(type: DownloadTab.DownloadStatusType) {
        loadPrivate()
    }

    fun loadList(type: DownloadTab.Type) {
        loadPrivate()
    }

    private fun loadPrivate() {
        BusyManager.post(Runnable {
            privateLiveData.postValue(loadAll().filter { it.privateStatus() })
        })
    }

    @Suppress("UNCHECKED_CAST")
    private fun loadAll() = dao.loadAll() as List<DownloadItemData>

    fun setPrivateStatus(item: DownloadItemData, isPrivate: Boolean) {
        item.setPrivateStatus(isPrivate)
        item.addPrivateTime = if (isPrivate) System.currentTimeMillis() else 0L
        BusyManager.post(Runnable {
            dao.update(item)
            privateLiveData.postValue(loadAll().filter { it.privateStatus() })
        })
    }

    fun addLocalVideoFile(path: String) {
        addLocalFile(path, "video/*")
    }

    fun addLocalFolder(path: String) {
        addLocalFile(path, FileNames.getMimeType(path))
    }

    /** Registers a file that is already on disk as a finished download of local origin. */
    private fun addLocalFile(path: String, mimeType: String) {
        BusyManager.post(Runnable {
            val file = File(path)
            val item = DownloadItemData()
            item.title = file.name
            item.parentFolder = file.parent
            item.url = file.toURI().toString()
            item.mimeType = mimeType
            item.totalBytes = file.length()
            item.setCurrentBytes(file.length(), true)
            item.sourceFlag = DownloadItemData.SourceLocal
            item.status = TaskStatus.SucceededStatus
            item.lastmod = System.currentTimeMillis()
            dao.insert(item)
        })
    }
}
