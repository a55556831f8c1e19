/*
 * Runs callbacks through one shared SafeHandler and starts coroutines off the caller. postOnMain
 * queues a runnable at once or after a delay, but only until releaseHandler marks the handler
 * abandoned. workOnLogic launches its job in a new scope built on dispatcherType. workAsync
 * launches in GlobalScope, switches to the Default dispatcher, waits delayTime and then runs the
 * job.
 */
package zentetro.norvitix.video.downloader

import com.common.unit.SafeHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

private val logicDispatcher = Dispatchers.IO

private val dispatcherType = LogicDispatcher.INSTANCE

private val workDispatcher = Dispatchers.Default

private val uiDispatcher = Dispatchers.Main

val WorkDispatcher: CoroutineDispatcher
    get() = workDispatcher

private val mainHandler: SafeHandler? = SafeHandler()

/**
 * Sets isAbandon before clearing queued callbacks, so postOnMain drops every later post; an
 * exception thrown here is swallowed.
 */
fun releaseHandler() {
    try {
        if (mainHandler != null) {
            mainHandler.isAbandon = true
            mainHandler.removeCallbacksAndMessages(null)
        }
    } catch (e: Exception) {
    }
}

fun postOnMain(delayedTime: Long, byRunnable: Runnable?) {
    if (mainHandler == null || mainHandler.isAbandon) return
    // A zero or negative delay posts at once. Both branches print an exception the runnable throws
    // rather than letting it escape, and a null runnable does nothing.
    if (delayedTime <= 0) {
        mainHandler.post {
            try {
                byRunnable?.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    } else {
        mainHandler.postDelayed({
            try {
                byRunnable?.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, delayedTime)
    }
}

fun <T> workOnLogic(
        job: suspend (CoroutineContext) -> T
): Job {
    // Nothing keeps the new scope, so only the returned Job can cancel this work.
    return CoroutineScope(dispatcherType).launch {
        job(coroutineContext)
    }
}

inline fun <T> workAsync(
        delayTime: Long = 0,
        crossinline job: suspend (CoroutineContext) -> T
): Job {
    return GlobalScope.launch {
        val lane = WorkDispatcher
        withContext(lane) {
            delay(delayTime)
            job(coroutineContext)
        }
    }
}
