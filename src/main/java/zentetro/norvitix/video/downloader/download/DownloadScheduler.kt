/*
 * Runs the download queue: database rows in pending status are started as OkDownload tasks until a
 * limit read from shared preferences is reached, and each started row is tracked by id in one of
 * two maps. runningTaskMap holds single tasks, and runningBreakpointMap holds DownloadContexts for
 * m3u8 segment sets and group children; the monitor of runningTaskMap guards both maps. A DAO
 * observer on running rows trims the maps and calls scheduleDownloads whenever rows enter or leave
 * that status, so a finished or paused row frees its slot. Database work runs as TaskChain flows
 * whose steps are the small action objects in this package. The object's init block sets up
 * OkDownload, the parallel limit and the observers, so the first access to the object does all of
 * that.
 */
package zentetro.norvitix.video.downloader.download

import android.text.TextUtils
import androidx.collection.LongSparseArray
import com.sysatro.chain.TaskChain
import com.sysatro.cache2.query.QueryBuilder
import com.sysatro.async.BusyManager
import com.google.gson.Gson
import com.iheartradio.m3u8.Encoding
import com.iheartradio.m3u8.Format
import com.iheartradio.m3u8.ParsingMode
import com.iheartradio.m3u8.PlaylistParser
import com.iheartradio.m3u8.data.Playlist
import com.liulishuo.okdownload.DownloadContext
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.OkDownloadProvider
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.DownloadItemDao
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.dao.gen.DownloadItemData.TaskStatus
import zentetro.norvitix.video.downloader.AppGlobals
import zentetro.norvitix.video.downloader.R
import zentetro.norvitix.video.downloader.download.listener.DownloadTaskListener
import zentetro.norvitix.video.downloader.download.listener.M3u8TaskListener
import zentetro.norvitix.video.downloader.download.ui.DownloadParam
import zentetro.norvitix.video.downloader.check.FileNames
import zentetro.norvitix.video.logging.Logger
import okhttp3.OkHttpClient
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.SharedPrefsUtil
import java.io.File
import java.net.URL
import java.util.ArrayList
import java.util.concurrent.TimeUnit

object DownloadScheduler {

    // The download DAO is declared over raw types, so its query results are typed here.
    @Suppress("UNCHECKED_CAST")
    private fun QueryBuilder<*>.itemsFlow(): TaskChain<Any?, List<DownloadItemData>> =
        listFlow() as TaskChain<Any?, List<DownloadItemData>>

    /**
     * Single OkDownload tasks keyed by row id. Its monitor is the lock for both maps, and
     * MasterTaskAction and ResetTaskAction take it from outside this object.
     */
    private val runningTaskMap = LongSparseArray<DownloadTask>()
    /**
     * DownloadContexts keyed by row id. Every place that starts a context removes the id from
     * runningTaskMap in the same locked block, so a row is counted only once.
     */
    private val runningBreakpointMap = LongSparseArray<DownloadContext>()

    /**
     * Exposed so that actions in this package can take the map lock and edit the maps.
     */
    fun getRunningTaskMap(): LongSparseArray<DownloadTask> = runningTaskMap

    fun startQueuedTasksStatic(downloads: List<DownloadItemData>) {
        startQueuedTasks(downloads)
    }

    private val downloadHelper = NotificationPoster(AppGlobals.appContext)

    private val downloadEngine = DownloadNotifier(AppGlobals.appContext, downloadHelper)

    fun getDownloadEngine(): DownloadNotifier = downloadEngine

    val runningBreakpointMap1: LongSparseArray<DownloadContext>
        get() = runningBreakpointMap


    /**
     * Reloaded from the preference key on every scheduleDownloads call, with a default of 3.
     */
    var maxDownloadNum = 3
        private set

    private var initialized = false
    /**
     * Double-checked setup: the provider context is set before the singleton is built with a
     * client that uses a 10 s connect timeout and 20 s read and write timeouts. Later calls only
     * return OkDownload.with().
     */
    val okDownload: OkDownload
        get() {
            if (!initialized) {
                OkDownloadProvider.context = AppGlobals.appContext
                synchronized(this) {
                    if (!initialized) {
                        val builder = OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                        val config = DownloadOkHttp3Connection.Factory().setBuilder(builder)
                        OkDownload.setSingletonInstance(OkDownload.Builder(AppGlobals.appContext).connectionFactory(config).build())
                    }
                }
                initialized = true
            }
            return OkDownload.with()
        }

    /**
     * Watches the running rows. When rows enter or leave this set, the maps are trimmed and free
     * slots are refilled.
     */
    private val changeListener : DownloadItemDao.Status = object :DownloadItemDao.Status(){

        // The observed set is every row whose status is running.
        override fun initQuery(): TaskChain<Any?, List<DownloadItemData>> {
            return DaoManager.INSTANCE.database.downloadDao
                .queryBuilder()
                .where(
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                        .eq(TaskStatus.RunningStatus.id)
                )
                .itemsFlow()
        }

        override fun changed(
            added: List<DownloadItemData>,
            updated: List<DownloadItemData>,
            removed: List<DownloadItemData>
        ) {
            // When getAllData() is empty, both maps are cleared so that stale entries cannot keep
            // runningCount above zero.
            if (getAllData().size == 0) {
                synchronized(runningTaskMap) {
                    runningTaskMap.clear()
                    runningBreakpointMap.clear()
                }
            }
            // Rows that change but stay running, such as progress writes, return here without
            // running a scheduling query.
            if (added.isEmpty() && removed.isEmpty()) {
                return
            }

            // Rows that leave running status lose their map entries before scheduling, so
            // runningCount already counts their slots as free.
            if (!removed.isEmpty()) {
                synchronized (runningTaskMap) {
                    removed.forEach { data ->
                        runningTaskMap.remove(data.id!!)
                        runningBreakpointMap.remove(data.id!!)
                    }
                }
            }
            scheduleDownloads()
        }

    }

    /**
     * One shared listener for every single-file task started by startQueuedTasks and
     * handleMasterPlaylist.
     */
    private val taskListener = DownloadTaskListener()

    /** The scheduler's steps under the name that the task listeners call it by. */
    object DownloadStore {
        fun getRunningCount() = runningCount

        fun parseM3u8Task(data: DownloadItemData) = DownloadScheduler.parseM3u8Task(data)

        fun resumeGroupChildren(data: DownloadItemData) = DownloadScheduler.resumeGroupChildren(data)

        fun pauseTaskAsync(data: DownloadItemData) = DownloadScheduler.pauseTaskAsync(data)

        fun removeTaskFilesAsync(data: DownloadItemData) = DownloadScheduler.removeTaskFilesAsync(data)

        fun stopTaskAsync(data: DownloadItemData) = DownloadScheduler.stopTaskAsync(data)

        fun deleteTaskFileAsync(data: DownloadItemData) = DownloadScheduler.deleteTaskFileAsync(data)
    }

    init {
        // initializes OkDownload
        okDownload
        // The cast throws if the stored preference value is not an Int. The value is read before
        // the dispatcher limit is applied, so OkDownload and the scheduler start with the same
        // limit.
        maxDownloadNum = SharedPrefsUtil.getDownData(AppContextHolder.getContext(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) as Int
        DownloadDispatcher.setMaxParallelRunningCount(maxDownloadNum)
        DaoManager.INSTANCE.database.downloadDao.addObserver(DownloadEntityObserver())
        changeListener.notifyWhenAdded = false
        DaoManager.INSTANCE.database.downloadDao.addObserver(changeListener)
        // Runs once, at object creation, on rows that are in preparing status.
        observeTasks()
    }

    /**
     * Inserts all params as one group; it always returns true, even when an insert fails.
     */
    fun saveGroupTasks(downloadParams: List<DownloadParam>): Boolean {
        var title: String? = ""
        // counts saved items; the first one that is saved becomes the group master
        var index = 0
        for (param in downloadParams) {
            val data = param.toDownloadItemData()
            // The first param that inserts successfully becomes the master (groupType 0). If its
            // insert throws, index stays 0, so the next param takes the master role.
            if (index == 0) {
                data.groupType = 0
                title = data.url
            } else {
                data.groupType = 1
                // Children get groupType 1 and a "__" title prefix, so scheduleDownloads never
                // picks them up because it only selects groupType 0.
                data.title = "__"+data.title
            }
            // The group key is the master's url, which resumeGroupChildren matches against
            // masterTask.url.
            data.groupId = title
            data.isGroupTask = true
            data.status = TaskStatus.PendingStatus
            data.lastmod = System.currentTimeMillis()
            try {
                DaoManager.INSTANCE.database.downloadDao.insert(data)
                index++
            } catch (ex: Exception) {
                // Ignored
            }
        }
        scheduleDownloads()
        return true
    }

    /**
     * Finds the child rows of the master (groupId equal to the master url, groupType 1) and hands
     * them to MasterTaskAction. That action starts them all as one context.
     */
    fun resumeGroupChildren(masterTask: DownloadItemData) {
        DaoManager.INSTANCE.database.downloadDao
            .queryBuilder()
            .where(
                DownloadItemDao.Properties.INSTANCE.groupIdProperty
                    .eq(masterTask.url!!)
            )
            .where(
                DownloadItemDao.Properties.INSTANCE.groupTypeProperty
                .eq(1)
            ).itemsFlow()
            .map(MasterTaskAction(masterTask))
            .param(null)
    }


    /**
     * The free slots are the limit minus runningCount. For example, a limit of 3 with 1 running
     * queries at most 2 pending groupType 0 rows, newest lastmod first. With no free slots it
     * returns before querying.
     */
    fun scheduleDownloads(){
        maxDownloadNum = SharedPrefsUtil.getDownData(AppContextHolder.getContext(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) as Int
        val d = maxDownloadNum - runningCount
        if (d <= 0) return
        DaoManager.INSTANCE.database.downloadDao
            .queryBuilder()
            .where(
                DownloadItemDao.Properties.INSTANCE.statusProperty
                    .eq(TaskStatus.PendingStatus.id),
                DownloadItemDao.Properties.INSTANCE.groupTypeProperty
                    .eq(0)
            )
            .orderDesc(DownloadItemDao.Properties.INSTANCE.lastmodProperty)
            .limit(d)
            .itemsFlow()
            .map(StartQueuedTasksAction)
            .param(null)

    }

    /**
     * Caller: StartQueuedTasksAction, with the rows that scheduleDownloads queried.
     */
    private fun startQueuedTasks(downloads: List<DownloadItemData>){
        synchronized(runningTaskMap) {
            for (data in downloads) {
                val downloadId = data.id ?: continue
                // runningCount is read again on each pass under the same reentrant lock, so rows
                // beyond the limit are skipped. Ids already in either map are skipped as well.
                if (runningCount < maxDownloadNum &&
                    !runningTaskMap.containsKey(downloadId) &&
                    !runningBreakpointMap.containsKey(downloadId)
                ) {
                    val task = data.buildTask() ?: return
                    task.enqueue(taskListener)
                    runningTaskMap.put(downloadId, task)
                    data.status = TaskStatus.RunningStatus
                    data.speed = ""
                    data.lastmod = System.currentTimeMillis()
                    // Saving running status moves the row into changeListener's observed set.
                    data.cnUpdate()
                }
            }
        }
    }


    /**
     * Runs asynchronously in this order: ResetTaskAction sets the row to pending (deleting the
     * file when isDeleteTask is set), the DAO saves it, and then free slots are refilled.
     */
    fun restartTask(dbItem: DownloadItemData, isDeleteTask: Boolean = false){
        TaskChain.createChain(ResetTaskAction(isDeleteTask))
            .onAsync()
            .map { item: DownloadItemData -> DaoManager.INSTANCE.database.downloadDao.update(item); Unit }
            .map(ScheduleDownloadsUnitAction)
            .param(dbItem)
    }

    /**
     * Returns false without any database work when url or parentFolder is empty. Otherwise it
     * returns true before the asynchronous insert has run.
     */
    fun createAndStartDownload(downloadParam: DownloadParam):Boolean{
        if (isInvalidParam(downloadParam)) return false
        DaoManager.INSTANCE.database.downloadDao
            .queryBuilder()
            .where(
                DownloadItemDao.Properties.INSTANCE.parentFolderProperty
                    .eq(downloadParam.parentFolder)
            )
            .where(
                DownloadItemDao.Properties.INSTANCE.titleProperty
                    .like("%${FileNames.getBaseName(downloadParam.fileName)}%")
            )
            .itemsFlow()
            .map(UniqueTitleParamAction(downloadParam))
            .map { item: DownloadItemData -> DaoManager.INSTANCE.database.downloadDao.insert(item) }
            .map(ScheduleDownloadsLongAction)
            .param(null)
        return true
    }

    private fun isInvalidParam(downloadParam: DownloadParam): Boolean{
        if (TextUtils.isEmpty(downloadParam.url) || TextUtils.isEmpty(downloadParam.parentFolder)) {
            Logger.i("DownloadManager", "createAndStartDownload ignored , please check your params")
            return true
        }
        return false
    }
    /**
     * Same as createAndStartDownload, except that the row is saved in process status. Because of
     * that, the scheduleDownloads call that follows does not pick it up.
     */
    fun createAndStartUniqueDownload(downloadParam: DownloadParam):Boolean{
        if (isInvalidParam(downloadParam)) return false
        DaoManager.INSTANCE.database.downloadDao
            .queryBuilder()
            .where(
                DownloadItemDao.Properties.INSTANCE.parentFolderProperty
                    .eq(downloadParam.parentFolder)
            )
            .where(
                DownloadItemDao.Properties.INSTANCE.titleProperty
                    .like("%${FileNames.getBaseName(downloadParam.fileName)}%")
            )
            .itemsFlow()
            .map(UniqueDownloadParamAction(downloadParam))
            .map { item: DownloadItemData -> DaoManager.INSTANCE.database.downloadDao.insert(item) }
            .map(ScheduleDownloadsAfterDeleteAction)
            .param(null)
        return true
    }

    /**
     * Checks only the in-memory maps, not the database status. It throws if the row has no id.
     */
    fun isDownloading(downloadItem: DownloadItemData) =
        runningTaskMap.containsKey(downloadItem.id!!) || runningBreakpointMap.containsKey(downloadItem.id!!)

    /**
     * Reads the hidden local playlist file in lenient mode. A master playlist restarts the row on
     * a variant, and a media playlist downloads its segments. Any exception marks the row failed.
     */
    fun parseM3u8Task(downloadTask: DownloadItemData){
        try {
            val file = File(downloadTask.getM3u8HideFile())
            val inputStream = PlaylistParser(file.inputStream(), Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT)
            inputStream.parse().also {
                if (it.hasMasterPlaylist()) {
                    handleMasterPlaylist(it,downloadTask)
                } else if (it.hasMediaPlaylist()) {
                    //video playlist file
                    handleMediaPlaylist(it,downloadTask)
                }
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            downloadTask.status = TaskStatus.FailedStatus
            downloadTask.cnUpdate()
        }
    }

    private fun handleMasterPlaylist(playlist: Playlist, dbTask: DownloadItemData) {
        val masterPlaylist = playlist.masterPlaylist
        if (masterPlaylist.playlists.size>0) {
            // Only the first variant listed is used.
            val highlistPlaylist = masterPlaylist.playlists[0]
            try {
                // The variant URI is resolved against the current row url. The row is then
                // rebuilt, enqueued with the shared listener and saved with that url.
                dbTask.url = URL(URL(dbTask.url), highlistPlaylist.uri).toString()
                val task = dbTask.buildTask() ?: return
                task.enqueue(taskListener)
                synchronized(runningTaskMap) {
                    runningTaskMap.put(dbTask.id!!, task)
                }

                dbTask.cnUpdate()
            } catch (ex:Exception){
                ex.printStackTrace()
                dbTask.status = TaskStatus.FailedStatus
                dbTask.cnUpdate()
            }
        } else {
            // A master playlist with no variants marks the row failed.
            dbTask.status = TaskStatus.FailedStatus
            dbTask.cnUpdate()
            Logger.i("DownloadManager", "masterlist 竟然为0")
        }
    }
    private fun handleMediaPlaylist(playlist : Playlist, dbTask: DownloadItemData) {
        val mediaPlaylist = playlist.mediaPlaylist
        val urlList = ArrayList<String>()
        mediaPlaylist.tracks.forEach {
            try {
                // Each segment URI is resolved against the playlist URL, so a relative name such
                // as seg1.ts points into the playlist's directory. A segment that fails to resolve
                // is skipped after its stack trace is printed.
                urlList.add(URL(URL(dbTask.url ?: ""),it.uri).toString())
            } catch (ex:Exception){
                ex.printStackTrace()
            }
        }
        if (urlList.size>0) {
            val hideFolder = dbTask.m3u8Folder ?: ""
            val hideFolderFile = File(hideFolder)
            if (!hideFolderFile.exists()) hideFolderFile.mkdirs()
            val headers = Gson().fromJson<Map<String, List<String>>>(
                dbTask.header,
                HeaderMapType().type
            )

            // Segments go into the row's m3u8Folder with the row's stored headers. Segments
            // already complete there are passed over, so a restarted row only fetches the missing
            // ones.
            val builder = DownloadContext.QueueSet()
                .setParentPathFile(hideFolderFile)
                .also { it.headerMapFields = headers }
                .setPassIfAlreadyCompleted(true)
                .setAutoCallbackToUIThread(false)
                .commit()
            val size = urlList.size
            for (index in 0 until size) {
                // Each file name is the segment index plus the extension from its URL, so file
                // order follows playlist order.
                val fileName = index.toString()+'.' + FileNames.getExtension(urlList[index])
                builder.bind(DownloadTask.Builder(urlList[index], hideFolderFile).setFilename(fileName)).addTag(R.id.tag_model, dbTask)
            }
            val task = builder.setListener(M3u8TaskListener(dbTask)).build()

            // The id moves from the task map to the context map, so runningCount keeps counting
            // the row while its segments download.
            synchronized(runningTaskMap) {
                runningTaskMap.remove(dbTask.id!!)
                runningBreakpointMap.put(dbTask.id!!, task)
            }
            // The context starts on a BusyManager thread with no per-task listener;
            // M3u8TaskListener receives the callbacks.
            BusyManager.postWithContext {
                ClearContextTaskAction(task).invoke()
            }
        } else {
            dbTask.status = TaskStatus.FailedStatus
            dbTask.lastmod = System.currentTimeMillis()
            dbTask.cnUpdate()
        }
    }

    /**
     * Each *Async method posts the matching action to BusyManager and returns at once.
     */
    fun pauseTaskAsync(download: DownloadItemData)  {
        BusyManager.postWithContext(r = PauseTaskAction(download))
    }
    fun removeTaskFilesAsync(download: DownloadItemData) {
        BusyManager.postWithContext(r = RemoveTaskFilesAction(download))
    }

    fun stopTaskAsync(download: DownloadItemData) {
        BusyManager.postWithContext(r = StopTaskAction(download))
    }

    fun deleteTaskFileAsync(download: DownloadItemData) {
        BusyManager.postWithContext(r = 
            DeleteFileAction(download)
        )
    }

    fun deletePathAsync(path: String) {
        BusyManager.postWithContext(r = DeletePathAction(path))
    }

    /**
     * Cancels the row's single task, stops its context and saves paused status, all under the map
     * lock. Map entries stay in place until changeListener or runningCount removes them.
     */
    fun pauseTask(dbTask: DownloadItemData){
        val id = dbTask.id ?: return
        synchronized(runningTaskMap) {
            val task = runningTaskMap[id]
            task?.let { t->
                okDownload.downloadDispatcher().cancel(t)
            }
            val breakpoint = runningBreakpointMap[id]
            breakpoint?.stop()
            dbTask.status = TaskStatus.PausedStatus
            DaoManager.INSTANCE.database.downloadDao
                .update(dbTask)
        }
    }

    fun updateMaxDownloadNum(){
        val newMaxDownloadNum = SharedPrefsUtil.getDownData(AppContextHolder.getContext(), "KEY_SETTING_MAX_DOWNLOAD_NUM", 3) as Int
        // With nothing running, it restarts up to the new limit of paused or pending rows, oldest
        // lastDownloadTime first.
        if(runningCount == 0){
            DaoManager.INSTANCE.database.downloadDao
                .queryBuilder()
                .whereOr(
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                    .eq(TaskStatus.PausedStatus.id),
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                        .eq(TaskStatus.PendingStatus.id)
                )
                .orderAsc(DownloadItemDao.Properties.INSTANCE.lastDownloadTimeProperty)
                .limit(newMaxDownloadNum)
                .itemsFlow()
                .map(RestartTasksAction)
                .param(null)
        } else if (newMaxDownloadNum>maxDownloadNum) {
            // Limit raised while rows run: for example, going from 3 to 5 restarts the 2 paused or
            // pending rows with the oldest lastDownloadTime.
            DaoManager.INSTANCE.database.downloadDao
                .queryBuilder()
                .whereOr(
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                        .eq(TaskStatus.PausedStatus.id),
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                        .eq(TaskStatus.PendingStatus.id)
                )
                .orderAsc(DownloadItemDao.Properties.INSTANCE.lastDownloadTimeProperty)
                .limit(newMaxDownloadNum-maxDownloadNum)
                .itemsFlow()
                .map(RestartGroupTasksAction)
                .param(null)
        } else if(newMaxDownloadNum<maxDownloadNum) {
            // Limit lowered: for example, going from 3 to 1 pauses the 2 running rows with the
            // newest lastDownloadTime.
            DaoManager.INSTANCE.database.downloadDao
                .queryBuilder()
                .where(
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                        .eq(TaskStatus.RunningStatus.id)
                )
                .orderDesc(DownloadItemDao.Properties.INSTANCE.lastDownloadTimeProperty)
                .limit(maxDownloadNum-newMaxDownloadNum)
                .itemsFlow()
                .map(PauseEachTaskAction)
                .param(null)
        }
        // The new limit is stored and passed to the dispatcher only after the branch above has
        // used the old value.
        maxDownloadNum = newMaxDownloadNum
        DownloadDispatcher.setMaxParallelRunningCount(maxDownloadNum)
    }

    // drops entries that are no longer running before counting them
    val runningCount: Int
        get() {
            synchronized(runningTaskMap) {
                try {
                    // Iterates over a copy, so removing keys from the live maps does not shift the
                    // indices being read.
                    val copy = runningTaskMap.clone()
                    for (index in 0 until copy.size()) {
                        val key = copy.keyAt(index)
                        val task = copy.valueAt(index)
                        val data = DaoManager.INSTANCE.database.downloadDao
                            .queryBuilder()
                            .where(
                                DownloadItemDao.Properties.INSTANCE.idProperty
                                    .eq(key)
                            )
                            .unique() as DownloadItemData?
                        if (data != null) {
                            // The entry is dropped when the row is missing, when the row is no
                            // longer running, or when the dispatcher no longer runs its task.
                            // Context ids are removed only when the same id is also in
                            // runningTaskMap.
                            if (data.status != TaskStatus.RunningStatus) {
                                runningTaskMap.remove(key)
                                runningBreakpointMap.remove(key)
                            }
                            if (!okDownload.downloadDispatcher().isRunning(task)) {
                                runningTaskMap.remove(key)
                                runningBreakpointMap.remove(key)
                            }
                        } else {
                            runningTaskMap.remove(key)
                            runningBreakpointMap.remove(key)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Counts both maps. For example, 2 single tasks and 1 context give 3.
            return runningTaskMap.size() + runningBreakpointMap.size()
        }

    /**
     * For each row, it posts a stop, cancels the row's task and context, and then deletes all the
     * rows.
     */
    fun deleteTasks(dbTasks: List<DownloadItemData>, isDelFile: Boolean){
        for (dbTask in dbTasks){
            val id = dbTask.id ?: continue
            stopTaskAsync(dbTask)
            synchronized(runningTaskMap){
                val task = runningTaskMap[id]
                if(task != null){
                    okDownload.downloadDispatcher().cancel(task)
                }
                val breakpoint = runningBreakpointMap[id]
                breakpoint?.stop()
            }
        }
        DaoManager.INSTANCE.database.downloadDao
            .deleter()
            .param(dbTasks)
        if (isDelFile) {
            val downloading = ArrayList<String>()
            val downloaded = ArrayList<String>()
            for (dbTask in dbTasks) {
                // Rows still in running status have their files deleted 1500 ms later, after the
                // cancels above have been issued. Other rows' files are deleted as soon as the
                // post runs. Non-empty m3u8 folders are included in both cases.
                if(dbTask.status == TaskStatus.RunningStatus){
                    downloading.add(dbTask.getFileAbsName())
                    dbTask.m3u8Folder?.takeIf { it.isNotEmpty() }?.let { downloading.add(it) }
                }else {
                    downloaded.add(dbTask.getFileAbsName())
                    dbTask.m3u8Folder?.takeIf { it.isNotEmpty() }?.let { downloaded.add(it) }
                }
            }
            if (downloading.isNotEmpty()) {
                BusyManager.postWithContext(1500L) {
                    DeleteDownloadingFilesAction(downloading).invoke()
                }
            }
            if (downloaded.isNotEmpty()) {
                BusyManager.postWithContext {
                    DeleteDownloadedFilesAction(downloaded).invoke()
                }
            }
        }
    }

    /**
     * Cancels every dispatcher task, then sets every pending or running row to paused and saves
     * the list.
     */
    fun cancelAllTasks(){
        //stop all task
        okDownload.downloadDispatcher()
            .cancelAll()
        DaoManager.INSTANCE.database.downloadDao
            .queryBuilder()
            .whereOr(
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                        .eq(TaskStatus.PendingStatus.id),
                    DownloadItemDao.Properties.INSTANCE.statusProperty
                        .eq(TaskStatus.RunningStatus.id))
            .itemsFlow()
            .map(PauseAllTasksAction)
            .map(DaoManager.INSTANCE.database.downloadDao.listUpdater())
            .param(null)
    }
    /**
     * Resets progress to zero on rows left in preparing status. The query runs with a two-second
     * timeout.
     */
    private fun observeTasks(){
        DaoManager.INSTANCE.database.downloadDao
            .queryBuilder()
            .where(
                DownloadItemDao.Properties.INSTANCE.statusProperty
                    .eq(TaskStatus.PreparingStatus.id)
            )
            .itemsFlow()
            .onBuilder(TimeoutAction)
            .map(ResetProgressAction)
            .param(null)
    }

}
