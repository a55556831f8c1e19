package zentetro.norvitix.video.downloader.download.merge

import android.os.Handler
import android.os.HandlerThread

/**
 * A named looper thread for the merge manager. Once started it runs its runnable every second (the
 * heartbeat tick) and takes other work through its handler.
 */
class BackgroundThread(name: String) : HandlerThread(name) {

    private var runnable: Runnable? = null

    lateinit var handler: Handler
        private set

    fun setRunnable(r: Runnable) {
        runnable = r
    }

    override fun start() {
        super.start()
        // The looper exists only after super.start(). HandlerThread's getLooper waits until it is
        // ready.
        handler = Handler(looper)
        handler.post(object : Runnable {
            override fun run() {
                // With no runnable set, the tick still reposts itself.
                runnable?.run()
                // Reposts itself, so the tick lasts until the looper quits. The second is counted
                // from the end of each run.
                handler.postDelayed(this, 1000L)
            }
        })
    }
}
