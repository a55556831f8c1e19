/*
 * Merges a downloaded video with its audio track by handing the work to a separate merge service
 * over Messenger IPC, and falls back to keeping the audio beside the video when that fails.
 * startMerge posts to a worker thread, binds the service and sends connect requests (what 4); then
 * doMerge sends one merge request (what 2) per audio task, waits for the reply and shuts the
 * remote process down. Replies arrive on MergeMessageHandler on the ipc thread, which releases the
 * latches the worker thread is blocked on and records results in mergeResults. The AppPrefs keys
 * remote_connect, remote_merge_request_ and the heartbeat timestamp are cleared or read here and
 * serve as extra signals.
 */
package zentetro.norvitix.video.downloader.download.merge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import zentetro.norvitix.video.dao.DaoManager
import zentetro.norvitix.video.dao.gen.DownloadItemDao
import zentetro.norvitix.video.dao.gen.DownloadItemData
import zentetro.norvitix.video.downloader.download.DownloadScheduler
import zentetro.norvitix.video.downloader.download.file.FileOperator
import us.zaltemex.common.app.AppContextHolder
import us.zaltemex.common.utils.AppPrefs
import us.zaltemex.common.utils.Md5Util
import java.io.File
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * 远程合并调度管理器
 *
 */
object RemoteMergeManager {
    /**
     * Set by onServiceConnected and cleared before each bind; the heartbeat watchdog counts
     * failures only while it is true.
     */
    @Volatile
    private var serviceConnected = false

    /**
     * A fresh one-count latch per connect request; the connect reply counts it down only when it
     * carries "OK", and startMerge waits on it for at most one second.
     */
    @Volatile
    private var connectedLatch: CountDownLatch? = null

    /**
     * A fresh one-count latch per merge request, released by any non-empty merge reply or by the
     * heartbeat watchdog after repeated expired checks.
     */
    @Volatile
    private var mergeLatch: CountDownLatch? = null

    /**
     * The post-increment compares the old value, so the watchdog first releases the merge when the
     * count was already 31, that is on the 32nd counted failure.
     */
    @Volatile
    var heartBeatFail: Int = 0
    /**
     * Result of bindService; connectRemote and sendKillMessage return false immediately while it
     * is false.
     */
    private var serviceBinded = false

    /**
     * Null until the service connects; sending through it while null throws inside the try blocks,
     * so the request methods return false instead of crashing.
     */
    @Volatile
    private var sendToRemoteMessenger: Messenger? = null

    /**
     * 0 means idle and 2 means a merge request is in flight; requestRemoteMerge claims it with
     * compareAndSet(0, 2), and a reply, a timeout, the watchdog or a send failure puts it back to
     * 0.
     */
    @Volatile
    private var mergeState: AtomicInteger = AtomicInteger(0)

    /**
     * Keyed by the videoPath the service echoes back, which doMerge looks up with the path it sent
     * as videoPath.
     */
    val mergeResults: MutableMap<String, MergeParamItem> =
        LinkedHashMap<String, MergeParamItem>()


    /**
     * Attached as replyTo on every request so the service's answers land on MergeMessageHandler on
     * the ipc thread.
     */
    lateinit var receiveRemoteMessenger: Messenger

    private val ipcThread = BackgroundThread("bg_merge_ipc")
    private val ipcHandler: Handler

    private val workingThread: BackgroundThread = BackgroundThread("bg_merge_working")
    private val workingHandler: Handler

    /**
     * The ipc runnable is a watchdog: when the heartbeat is stale and the service counts as
     * connected, it counts a failure and, past the limit, frees a blocked doMerge if a merge is
     * still in flight.
     */
    init {
        ipcThread.setRunnable(Runnable {
            if (isHeartbeatExpired()) {
                if (serviceConnected) {
                    if (heartBeatFail++ > 30) {
                        if (mergeState.compareAndSet(2, 0)) { // 如果合并超时回调触发就取消强制提前回调merge方法
                            mergeLatch?.countDown()
                        }
                    }
                }
            }
        })
        ipcThread.start()
        ipcHandler = ipcThread.handler

        // The worker thread's own runnable is empty; it is used only for its Handler, so posted
        // merges run one at a time off the caller's thread.
        workingThread.setRunnable(Runnable {
        })
        workingThread.start()
        workingHandler = workingThread.handler


        try {
            receiveRemoteMessenger = Messenger(MergeMessageHandler(ipcThread.looper))
        } catch (re: Exception) {
            re.printStackTrace()
        }
    }

    /**
     * Returns true as soon as the request is handed to the binder, not when the service answers;
     * the answer is reported through connectedLatch.
     */
    fun connectRemote(): Boolean {
        if (!this.serviceBinded) {
            return false
        }
        // 4: connect request
        val msg: Message = Message.obtain(null, 4)
        msg.replyTo = receiveRemoteMessenger
        try {
            this.connectedLatch = CountDownLatch(1)
            this.sendToRemoteMessenger!!.send(msg)
            return true
        } catch (re: RemoteException) {
            re.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Fire-and-forget: no reply is awaited for the kill request.
     */
    fun sendKillMessage(): Boolean {
        if (!this.serviceBinded) {
            return false
        }
        // 1: kill request
        val msg: Message = Message.obtain(null, 1)
        msg.replyTo = receiveRemoteMessenger
        try {
            this.sendToRemoteMessenger!!.send(msg)
            return true
        } catch (re: RemoteException) {
            re.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The pid comes from a preference and -1 marks none; resetting it to -1 keeps a repeated call
     * from killing again. The bound flag is cleared without calling unbindService.
     */
    fun killRemoteProcess() {
        val remotePid = AppPrefs.getInt("key_merge_remote_pid", -1)
        if (remotePid > 0) {
            Process.killProcess(remotePid);
            AppPrefs.putInt("key_merge_remote_pid", -1);
        }
        this.serviceBinded = false
    }

    /**
     * The MergeParamItem travels in an inner Bundle under "merge", stored under "data"; the class
     * loader is set so the item can be unparcelled. Returning false here leaves the caller to
     * retry.
     */
    fun requestRemoteMerge(mergeParam: MergeParamItem): Boolean {
        // 2: merge request
        val msg: Message = Message.obtain(null, 2)
        msg.replyTo = receiveRemoteMessenger
        val data = Bundle()
        data.putParcelable("merge", mergeParam)
        data.setClassLoader(MergeParamItem::class.java.classLoader)
        msg.data.putParcelable("data", data)
        try {
            this.mergeLatch = CountDownLatch(1)
            // Only one merge may be in flight; if another holds state 2 this request is refused
            // without sending.
            if (!this.mergeState.compareAndSet(0, 2)) {
                return false
            }
            this.sendToRemoteMessenger!!.send(msg)
            return true
        } catch (re: RemoteException) {
            re.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when sending threw, so the claimed state is released for the next attempt.
        this.mergeState.set(0);
        return false
    }

    /**
     * A missing timestamp defaults to 0 and therefore always counts as expired; a beat written at
     * time t expires at t + 4001 ms.
     */
    fun isHeartbeatExpired(): Boolean {
        val beatTime = AppPrefs.getLong("remote_connect_heart_beat", 0)
        return System.currentTimeMillis() - beatTime > 4000L
    }

    fun unbindRemoteService() {
        try {
            if (this.serviceBinded) {
                AppContextHolder.getContext().unbindService(serviceConnection)
                this.serviceBinded = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds by explicit component in this app's package; BIND_AUTO_CREATE starts the service if
     * needed. If already bound nothing is done and true is returned.
     */
    fun bindRemoteService(): Boolean {
        try {
            if (!this.serviceBinded) {
                serviceConnected = false
                val component =
                    ComponentName(
                        AppContextHolder.getContext().packageName,
                        "zentetro.norvitix.video.downloader.download.merge.MediaMergeService",
                    )
                val intent = Intent("zentetro.norvitix.video.spn.download.merge.assa")
                intent.setComponent(component)

                this.serviceBinded =
                    AppContextHolder.getContext().bindService(
                        intent,
                        serviceConnection,
                        Context.BIND_AUTO_CREATE or Context.BIND_ABOVE_CLIENT
                    )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return this.serviceBinded
    }

    /**
     * Clears the flags without unbinding; startMerge calls it before each rebind so
     * bindRemoteService actually binds again.
     */
    fun resetRemoteState() {
        this.serviceBinded = false
        this.serviceConnected = false
    }


    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            this@RemoteMergeManager.sendToRemoteMessenger = Messenger(service)
            this@RemoteMergeManager.serviceConnected = true
        }

        override fun onServiceDisconnected(className: ComponentName) {
            this@RemoteMergeManager.sendToRemoteMessenger = null
            this@RemoteMergeManager.serviceConnected = true
        }
    }

    /**
     * The Chinese comment marks the cross-process path. The preference reset clears a stale "OK"
     * from an earlier run before polling for a new one.
     */
    fun startMerge(masterTask: DownloadItemData) {
        workingHandler.post {
            // 跨进程调用
            AppPrefs.putString("remote_connect", "")
            AppPrefs.putInt("key_merge_remote_state", 1)
            RemoteMergeManager.resetRemoteState()
            RemoteMergeManager.bindRemoteService()
            var cancelRemote = false
            var waitConnect = 0
            // Each round tries to send a connect request and stops on success; otherwise it sleeps
            // one second and checks the preference. At waitConnect 8, 16 and 24 a stale heartbeat
            // triggers a rebind, and at 25 failed rounds, about 25 seconds, the remote path is
            // abandoned.
            while (true) {
                if (RemoteMergeManager.connectRemote()) {
                    break
                }
                try {
                    Thread.sleep(1000)
                } catch (e: Exception) {
                }
                if (AppPrefs.getString("remote_connect", "") == "OK") {
                    break
                }
                waitConnect++;
                if (waitConnect % 8 == 0) {
                    if (RemoteMergeManager.isHeartbeatExpired()) {
                        RemoteMergeManager.resetRemoteState()
                        RemoteMergeManager.bindRemoteService()
                    }
                }

                if (waitConnect > 24) {
                    cancelRemote = true
                    break
                }
            }

            // Falls back to doMerge with the remote path disabled, which keeps the audio
            // separately.
            if (cancelRemote) {
                RemoteMergeManager.doMerge(masterTask, true)
            } else {
                try {
                    // The latch wait result is not checked; the decision rests on whether the
                    // remote_connect preference reads "OK" after at most one second.
                    if (RemoteMergeManager.connectedLatch != null) {
                        RemoteMergeManager.connectedLatch!!
                            .await(1000, TimeUnit.MILLISECONDS)
                        val methodCallRet: String = AppPrefs.getString("remote_connect")

                        if (methodCallRet == "OK") {
                            RemoteMergeManager.doMerge(masterTask, false)
                        } else {
                            RemoteMergeManager.doMerge(masterTask, true)
                        }
                    } else {
                        RemoteMergeManager.doMerge(masterTask, true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Runs after either branch so the next startMerge begins from an unbound state.
            RemoteMergeManager.resetRemoteState()

        }
    }

    /**
     * The audio tasks are merged into the video one at a time, and the first successful merge ends
     * the loop. Any exception marks the master task failed.
     */
    fun doMerge(masterTask: DownloadItemData, cancelRemote: Boolean) {
        var cancelRemote = cancelRemote
        var remoteMergeSuccess = false
        var result = false
        try {
            var privatePath = masterTask.getFileAbsName()
            @Suppress("UNCHECKED_CAST")
            val musicTasks = DaoManager.INSTANCE.database.downloadDao.queryBuilder()
                .where(DownloadItemDao.Properties.INSTANCE.groupIdProperty.eq(masterTask.url!!))
                .where(DownloadItemDao.Properties.INSTANCE.groupTypeProperty.eq(1)).list() as List<DownloadItemData>
            // Audio tasks are the group's child rows (groupId is the video's url, groupType 1);
            // with none, the video is left as is and only scheduling runs.
            if (musicTasks != null && musicTasks.isNotEmpty()) {
                for (musicTask in musicTasks) {
                    val audioPath = musicTask.getFileAbsName()
                    // The output sits beside the video with an underscore prefix, e.g. parent "/d"
                    // and title "a.mp4" give "/d/_a.mp4".
                    val mergeFilePath = masterTask.parentFolder + File.separator + "_" + masterTask.title!!

                    val param = MergeParamItem()
                    param.videoPath = privatePath
                    param.audioPath = audioPath
                    param.outPath = mergeFilePath

                    // Cleared so a value left by an earlier merge is not read as this request's
                    // status.
                    AppPrefs.putString("remote_merge_request_", "")
                    if (!cancelRemote) {
                        var wait = 0
                        // Retries until a send succeeds or the preference reads "START"; after 11
                        // failed one-second rounds (wait > 10) it falls back to the local path.
                        while (true) {
                            if (requestRemoteMerge(param)) {
                                break
                            }
                            try {
                                Thread.sleep(1000)
                            } catch (e: Exception) {
                            }
                            if (AppPrefs.getString("remote_merge_request_") == "START") {
                                break
                            }

                            wait++
                            if (wait > 10) {
                                cancelRemote = true
                                break
                            }
                        }
                        if (!cancelRemote) {
                            if (this.mergeLatch != null) {
                                // Waits up to 60 seconds; on timeout the in-flight state is
                                // released so later requests can claim it.
                                val latchResult = this.mergeLatch!!.await(60, TimeUnit.SECONDS)
                                if (!latchResult) this.mergeState.compareAndSet(2, 0)
                                if (latchResult) {
                                    val mergeResult = mergeResults[privatePath]
                                    if (mergeResult != null && mergeResult.result) {
                                        remoteMergeSuccess = true
                                    }
                                }
                                // This preference check overwrites the value set from
                                // mergeResults, so "OK" in remote_merge_request_ alone decides
                                // success.
                                remoteMergeSuccess =
                                    AppPrefs.getString("remote_merge_request_") == "OK"
                            }
                            AppPrefs.putInt("key_merge_remote_state", 0)
                            wait = 0
                            // Shutdown is repeated at most three times (wait 0, 1, 2) while the
                            // heartbeat stays fresh: ask the service to exit, unbind, wait four
                            // seconds, then kill the stored pid.
                            while (!this@RemoteMergeManager.isHeartbeatExpired() && wait <= 2) {
                                this@RemoteMergeManager.sendKillMessage()
                                this@RemoteMergeManager.unbindRemoteService()

                                try {
                                    Thread.sleep(4000)
                                } catch (e: Exception) {
                                }

                                killRemoteProcess()
                                wait++
                            }
                        }
                    } else {
                        remoteMergeSuccess = false
                    }

                    // On success the audio row and both source files are removed, the merged file
                    // takes the video's path and its md5 is recomputed. The break skips any
                    // remaining audio tasks.
                    if (remoteMergeSuccess) {
                        musicTask.cnDelete()
                        FileOperator.deleteFile(audioPath, false)
                        FileOperator.deleteFile(privatePath, false)
                        FileOperator.moveFile(mergeFilePath, privatePath)
                        masterTask.groupStatus =
                            DownloadItemData.TaskStatus.RunningMergeDoneStatus.id
                        masterTask.setProgress(1000)
                        masterTask.status = DownloadItemData.TaskStatus.SucceededStatus
                        masterTask.setProgress(1000)
                        masterTask.md5 = Md5Util.md5FromPath(masterTask.getFileAbsName())
                        masterTask.lastmod = System.currentTimeMillis()
                        masterTask.cnUpdate()
                        break
                    }
                    // Merge did not happen: keep the audio track in a hidden folder next to it
                    val audioFile = File(audioPath);
                    // The audio moves into a ".private" subfolder of its own folder, e.g.
                    // "/d/a.m4a" to "/d/.private/a.m4a", and the master keeps that path. The video
                    // is still marked succeeded, with the merge-failed group status.
                    val audioFileParent = audioFile.parent
                    val audioFileName = audioFile.name
                    val audioNewDir = audioFileParent + File.separator + ".private";
                    val audioNewFile = File(audioNewDir, audioFileName)
                    FileOperator.moveFile(audioPath, audioNewFile.absolutePath)

                    masterTask.audioPath = audioNewFile.absolutePath
                    musicTask.cnDelete()
                    masterTask.groupStatus =
                        DownloadItemData.TaskStatus.RunningMergeFailedStatus.id
                    masterTask.setProgress(1000)
                    masterTask.status = DownloadItemData.TaskStatus.SucceededStatus
                    masterTask.md5 = Md5Util.md5FromPath(masterTask.getFileAbsName())
                    masterTask.lastmod = System.currentTimeMillis()
                    masterTask.cnUpdate()
                }
            }
            // Reached with or without audio tasks, so scheduling always continues after a normal
            // run.
            DownloadScheduler.scheduleDownloads()
            result = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // result stays false only when something above threw; then the master task is stored as
        // failed instead of being passed to deleteTaskFileAsync.
        if (!result) {
            masterTask.status = DownloadItemData.TaskStatus.FailedStatus
            masterTask.lastmod = System.currentTimeMillis()
            masterTask.cnUpdate()
        } else {
            DownloadScheduler.deleteTaskFileAsync(masterTask)
        }
    }

    /**
     * Runs on the ipc looper. A connect reply counts down only on "OK"; a merge reply stores the
     * returned item, releases the latch on any non-empty message and resets the state. A malformed
     * reply throws before that, so doMerge waits for its 60-second timeout or the watchdog.
     */
    internal class MergeMessageHandler(loop: Looper) : Handler(loop) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 4) {
                // connect reply
                val retBundle = msg.data.getString("binding_msg")
                if (!retBundle.isNullOrEmpty()) {
                    if (retBundle == "OK") {
                        connectedLatch?.countDown()
                    }
                }
            } else if (msg.what == 2) {
                // merge reply
                try {
                    val retBundle = msg.data.getParcelable<Bundle>("data")
                    retBundle!!.setClassLoader(MergeParamItem::class.java.classLoader)
                    val result = retBundle.getParcelable<MergeParamItem>("merge")

                    mergeResults[result!!.videoPath!!] = result
                    val retMsg = retBundle.getString("merge_msg")

                    if (!retMsg.isNullOrEmpty() && retMsg == "OK") {
                        mergeLatch?.countDown()
                    } else if (!retMsg.isNullOrEmpty()) {
                        mergeLatch?.countDown()
                    }
                    mergeState.set(0)
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            } else {
                super.handleMessage(msg)
            }
            super.handleMessage(msg)
        }

    }
}
