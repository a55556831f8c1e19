/*
 * Runs audio and video merges for a bound client and reports status both through Messenger replies
 * and through AppPrefs keys. A client binds to get receiveRemoteMessenger's binder and sends
 * messages: 4 for a handshake, 2 with a MergeParamItem to merge, and 1 to end the process. All of
 * these are handled one at a time on ipcThread's looper. Separately, the service's own run() on
 * heartBeatThread stamps the time and process id into AppPrefs. It also kills the process when
 * key_merge_remote_state is zero or below, so whatever writes that key controls how long this
 * service lives.
 */
package zentetro.norvitix.video.downloader.download.merge

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.RemoteException
import zentetro.norvitix.video.downloader.check.MediaMixer
import us.zaltemex.common.utils.AppPrefs

class MediaMergeService : Service(), Runnable {
     lateinit var ipcThread: BackgroundThread
     lateinit var ipcHandler: Handler
     lateinit var heartBeatThread: BackgroundThread

    private lateinit var sendToRemoteMessenger: Messenger
    private lateinit var receiveRemoteMessenger: Messenger

    @Volatile
    var isStop = false

    /**
     * Clients reach the service only through this binder, and replies go to the replyTo Messenger
     * of each incoming message.
     */
    override fun onBind(intent: Intent?): IBinder? {
        isStop = false
        return receiveRemoteMessenger.binder
    }

    inner class MessageHandler(private val loop: Looper) : Handler(loop) {
        override fun handleMessage(msg: Message) {
            // Codes are 1 to shut down, 4 to handshake and 2 to merge; any other code falls
            // through to the default Handler behaviour.
            when (msg.what) {
                1 -> {
                    AppPrefs.putString(
                        "remote_connect",
                        ""
                    )
                    // Clears the connection flag and records the pid, then stops both threads
                    // before the process kills itself.
                    AppPrefs.putInt(
                        "key_merge_remote_pid",
                        Process.myPid()
                    )
                    ipcThread.quit()
                    heartBeatThread.quit()
                    Process.killProcess(Process.myPid())
                }

                4 -> {
                    // acknowledge the connection to the caller
                    AppPrefs.putString("remote_connect", "OK")
                    val msgBinding = Message.obtain(
                        null, 4
                    )
                    val bundle = Bundle()
                    bundle.putString("binding_msg", "OK")
                    msgBinding.data = bundle
                    try {
                        sendToRemoteMessenger = msg.replyTo
                        sendToRemoteMessenger.send(msgBinding)
                    } catch (r: RemoteException) {
                        r.printStackTrace()
                    }
                }

                2 -> try {
                    AppPrefs.putString(
                        "remote_merge_request_",
                        "START"
                    )
                    // If the message lacks the "data" bundle or the "merge" item, this cast throws
                    // and the outer catch logs it. In that case no reply is sent and
                    // remote_merge_request_ stays at START.
                    val bundle = msg.data.getParcelable<Bundle>("data") as Bundle
                    // The class loader has to be set before reading the item, or unmarshalling a
                    // custom Parcelable sent from another process can fail to find MergeParamItem.
                    bundle?.classLoader = (MergeParamItem::class.java.classLoader)
                    val mergeItem = bundle?.getParcelable<MergeParamItem>("merge") as MergeParamItem
                    val videoPath = mergeItem.videoPath
                    val audioPath = mergeItem.audioPath
                    val outPath = mergeItem.outPath
                    var result = false
                    // With i starting at 3, each pass tries mixAudioVideo and, if that fails,
                    // writeTrackToFile. After a third failing pass i reaches 0 and the loop stops,
                    // so at most six merge calls run.
                    var i = 3

                    // up to 3 attempts, falling back to the simple track writer each time
                    do {
                        result = MediaMixer.mixAudioVideo(videoPath, audioPath, outPath)
                        if (!result) {
                            result = MediaMixer.writeTrackToFile(videoPath, audioPath, outPath)
                        }
                        i--
                    } while (!result && (i > 0))

                    if (!result) {
                        AppPrefs.putString("remote_merge_request_", "FAILED")
                    } else {
                        AppPrefs.putString("remote_merge_request_", "OK")
                    }
                    //send result back
                    val msgResult = Message.obtain(
                        null,
                        2
                    )
                    val bundleResult =
                        Bundle()
                    bundleResult.classLoader = (MergeParamItem::class.java.classLoader)
                    bundleResult.putString(
                        "merge_msg",
                        if (result) "OK" else "FAILED"
                    )
                    // The reply sends back the request's own item with result set, next to
                    // merge_msg as a string.
                    mergeItem.result = result
                    bundleResult.putParcelable("merge", mergeItem)
                    bundleResult.classLoader = (MergeParamItem::class.java.classLoader)
                    msgResult.data.putParcelable("data", bundleResult)
                    try {
                        sendToRemoteMessenger = msg.replyTo
                        sendToRemoteMessenger.send(msgResult)
                    } catch (r: RemoteException) {
                        r.printStackTrace()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                else -> super.handleMessage(msg)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onUnbind(intent: Intent?): Boolean {
        isStop = true
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        ipcThread.quit()
        heartBeatThread.quit()
    }

    override fun onCreate() {
        super.onCreate()
        ipcThread = BackgroundThread("bg_remote_ipc")
        ipcThread.setRunnable(EmptyRunnable)
        ipcThread.start()
        ipcHandler = ipcThread.handler

        heartBeatThread = BackgroundThread("bg_remote_heart")
        heartBeatThread.setRunnable(this)
        // Started, it runs run() once a second: the heartbeat.
        heartBeatThread.start()

        // Both messengers wrap handlers on ipcThread's looper, so messages are processed serially,
        // and a handshake or shutdown sent during a merge waits until the merge finishes.
        // sendToRemoteMessenger starts out pointing at this service's own handler and is replaced
        // by each message's replyTo.
        sendToRemoteMessenger = Messenger(MessageHandler(ipcThread.looper))
        receiveRemoteMessenger = Messenger(MessageHandler(ipcThread.looper))


    }

    /**
     * Each call refreshes the heartbeat timestamp and pid. A missing state key reads as -1, so the
     * process kills itself unless a positive key_merge_remote_state has been stored.
     */
    override fun run() {
        AppPrefs.putLong(
            "remote_connect_heart_beat",
            System.currentTimeMillis()
        )

        AppPrefs.putInt(
            "key_merge_remote_pid",
            Process.myPid()
        )
        val state = AppPrefs.getInt("key_merge_remote_state", -1)
        if (state <= 0) {
            try {
                Process.killProcess(Process.myPid())
                Thread.sleep(5000L)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                ipcThread.quit()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                heartBeatThread.quit()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onRebind(intent: Intent?) {
        isStop = false
        super.onRebind(intent)
    }

    private object EmptyRunnable : Runnable {
        override fun run() {

        }
    }
}
