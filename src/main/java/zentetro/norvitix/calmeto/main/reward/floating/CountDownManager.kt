/*
 * Runs a repeating reward countdown for one task at a time and broadcasts each start, tick, pause,
 * circle finish and task finish as a FloatingRewardEvent through EventBusUtils. start and pause
 * first resolve the current task through initCurTask. That method takes the first cached task of
 * the type from RewardManager, or requests one through HttpApi. TickHandler advances elapsedMillis
 * every 100 ms and reads the manager's flags on every message. When a circle completes, a finish
 * event is posted, and two seconds later a new circle begins or the task ends or is fetched again.
 * setTaskStatus, called from outside, moves progressUser forward and recomputes the circle length.
 */
package zentetro.norvitix.calmeto.main.reward.floating

import android.os.Handler
import android.os.Message
import android.util.Log
import com.common.unit.net.DefaultRequestCallback
import com.common.unit.util.EventBusUtils
import com.google.gson.Gson
import zentetro.norvitix.calmeto.main.api.HttpApi
import zentetro.norvitix.calmeto.main.reward.RewardManager
import zentetro.norvitix.calmeto.main.reward.bean.TaskInfo
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import us.zaltemex.common.utils.AppPrefs
import us.zaltemex.common.utils.LogUtil

class CountDownManager {

    /**
     * Holds the time value of the most recently built event. Depending on the event, that is
     * elapsed milliseconds, the circle length or 0.
     */
    var lastEventTime: Long = 0L
        private set
    /**
     * Grows by 100 on each tick and is reset to 0 when a circle finishes or a new task is taken
     * from the cache.
     */
    private var elapsedMillis: Long = 0L
    private var currentTask: TaskInfo? = null
    private var running = false
    private var cancelled = false
    private var paused = false
    /**
     * Circle length in milliseconds. It keeps 30000 unless getCountDownTime finds a matching
     * config entry.
     */
    private var circleDuration: Int = 30_000

    private var handler: TickHandler? = null

    companion object {
        val instance: CountDownManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CountDownManager()
        }
    }

    init {
        // TickHandler keeps only a weak reference to this manager.
        if (handler == null) {
            handler = TickHandler(this)
        }
    }

    /**
     * Falls back to status 1 when no task is loaded.
     */
    val taskStatus: Int
        get() = currentTask?.taskStatus?.toInt() ?: 1

    val taskType: String
        get() = currentTask?.taskType ?: ""

    val circleDurationMillis: Long
        get() = circleDuration.toLong()

    /**
     * Returns false only when no cached task of the type exists and an asynchronous fetch was
     * started, so callers abandon the current call. A task that is being replaced is first removed
     * from RewardManager.
     */
    fun initCurTask(taskType: String): Boolean {
        if (shouldInitTask(taskType)) {
            if (currentTask != null) {
                RewardManager.getInstance().removeTask(currentTask!!)
            }

            currentTask = null
            val tasks = RewardManager.getInstance().getTasksByType(taskType)
            if (tasks.isNotEmpty()) {
                currentTask = tasks[0]
                elapsedMillis = 0
                lastEventTime = 0
                circleDuration = getCountDownTime()
                LogUtil.d("dev-ccd",", initCurTask- 初始化成功, mCurTask = $currentTask")
            } else {
                fetchTask(taskType)
                LogUtil.d("dev-ccd",", initCurTask-初始化失败，进行网络请求")
                return false
            }
        } else {
            LogUtil.d("dev-ccd",", initCurTask-不需要初始化, mCurTask = $currentTask")
        }

        return true
    }

    /**
     * Only "video_watchtime_for_daily" reads the stored JSON array of
     * {"circle":"start~end","time":seconds} entries. For example, {"circle":"3~5","time":"45"}
     * with progressUser 4 yields 45000. The first match wins, and no match keeps 30000.
     */
    fun getCountDownTime(): Int
    {
        var time = 30_000
        if(taskType == "video_watchtime_for_daily"){
           var config = AppPrefs.getString("mmkv_key_dl_norvitix_watchvideo")
            if(config.isNullOrEmpty()){
                return time
            }
           try{
               var arr = JSONArray(config)
               for (i in 0 until arr.length()) {
                   Log.d("CountDownManagerV2", "getCountDownTime: "+arr.get(i) )
                   var entry = JSONObject(arr.get(i).toString())
                   var start = entry.optString("circle").split("~".toRegex()).toTypedArray()[0]
                   var end = entry.optString("circle").split("~".toRegex()).toTypedArray()[1]
                   // progressUser is compared as a number against the "start~end" bounds, with
                   // start included and end excluded, so progressUser 3 falls in "3~4".
                   var currentProgress = currentTask!!.progressUser.toInt()
                   if(currentProgress >= start.toInt() && currentProgress < end.toInt())
                   {
                       time= entry.optString("time").toInt()*1000
                       break
                   }
               }

           } catch (e: JSONException) {
               e.printStackTrace()
           }
            return time
        }
        else return time
    }
    private fun shouldInitTask(taskType: String): Boolean {
        // When the type matches, the task and its elapsedMillis are kept, so a restart resumes
        // mid-circle.
        return currentTask == null || currentTask!!.taskType != taskType
    }

    private fun cancel() {
        cancelled = true
        running = false

        // Removing pending messages and callbacks stops the tick loop and any pending 2-second
        // onNewCircle runnable.
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Does nothing while already running, when a fetch is still pending, or when taskStatus is
     * above 2. The START event carries the position inside the current circle; for example, 45000
     * elapsed with a 30000 circle reports 15000.
     */
    fun start(taskType: String) {
        if (running) {
            LogUtil.d("dev-ccd",", start 失败，已经开始。")
            return
        }

        if (!initCurTask(taskType)) {
            LogUtil.d("dev-ccd",", start 失败，初始化任务失败。")
            return
        }

        if (currentTask!!.taskStatus.toInt()> 2) {
            LogUtil.d("dev-ccd",", start 失败，taskStatus = ${currentTask!!.taskStatus}")
            return
        }
        try {
            EventBusUtils.post(
                updateCountDownEvent(
                    FloatingRewardEvent.EventStatus.START,
                    elapsedMillis % circleDuration
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        running = true
        cancelled = false
        paused = false

        handler?.let {
            // Clearing queued ticks first keeps two tick loops from running at once after a quick
            // pause and restart.
            it.removeMessages(1)
            it.sendMessageDelayed(it.obtainMessage(1), 100)
        }
    }

    /**
     * Queued ticks are left in place. The next tick sees paused and returns without posting
     * another, which ends the loop until start posts a new one.
     */
    fun pause(taskType: String) {
        if (!initCurTask(taskType)) {
            LogUtil.d("dev-ccd", ", pause-初始化失败, 执行cancel, mCurTask = $currentTask")
            cancel()
            return
        }

        paused = true
        running = false
        EventBusUtils.post(updateCountDownEvent(FloatingRewardEvent.EventStatus.PAUSE, elapsedMillis))
    }

    private fun onTick(millisUntilFinished: Long) {
        EventBusUtils.post(updateCountDownEvent(FloatingRewardEvent.EventStatus.TICK, millisUntilFinished))
    }

    /**
     * CIRCLE_FINISH carries the full circle length. onNewCircle runs two seconds later, unless
     * cancel clears it first.
     */
    private fun postCircleFinish() {
        EventBusUtils.post(
            updateCountDownEvent(
                FloatingRewardEvent.EventStatus.CIRCLE_FINISH,
                circleDuration.toLong()
            )
        )
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                onNewCircle()
            }
        }, 2_000L)
    }

    private fun onNewCircle() {
        if (currentTask == null) {
            cancel()
            return
        }

        cancelled = false
        // True while progress is below the full count. For example, 2 of 5 starts a new circle,
        // while 5 of 5 posts TASK_FINISH.
        val timeSpan = (currentTask!!.progressUser.toInt() < currentTask!!.progressFull.toInt())

        val kind = if (timeSpan)
            FloatingRewardEvent.EventStatus.CIRCLE_NEW
        else
            FloatingRewardEvent.EventStatus.TASK_FINISH

        val event = updateCountDownEvent(kind, 0)

        EventBusUtils.post(event)

        if (timeSpan) {
            // The tick loop restarts immediately, and elapsedMillis was already reset to 0 after
            // the finish.
            handler!!.sendMessage(handler!!.obtainMessage(1))
            LogUtil.d("dev-ccd", ", onNewCircle， 任务继续, status = $kind")
        } else {
            // When repeatFlag is "0", a fresh task is fetched asynchronously. Ticking resumes
            // once the response has replaced the finished currentTask.
            val repeatTask =
                "0".equals(currentTask!!.repeatFlag, ignoreCase = true)
            if (repeatTask) {
                fetchTask(currentTask!!.taskType)
                LogUtil.d("dev-ccd", ", onNewCircle, timeSpan = 0, 执行新一轮任务, status = $kind")
            } else {
                cancel()
                LogUtil.d("dev-ccd", ", onNewCircle, 任务完成, status = $kind")
            }
        }
    }

    /**
     * Requires a non-null currentTask. Every posted event passes through here, so lastEventTime
     * always matches the latest event.
     */
    private fun updateCountDownEvent(
        kind: FloatingRewardEvent.EventStatus, time: Long
    ): FloatingRewardEvent {
        LogUtil.d("dev-ccd", ", updateCountDownEvent, status = $kind")
        lastEventTime = time
        val progress = currentTask!!.progressUser.toInt()
        val event = FloatingRewardEvent.Builder()
            .setType(FloatingRewardEvent.EventType.COIN)
            .setStatus(kind).setCurrentTime(time).setCurrentCircle(progress).build()
        return event
    }

    /**
     * Accepts response code 200 or 0 and parses "data" with Gson into the new currentTask, which
     * is not added to RewardManager. When the countdown is running, ticking restarts at once.
     * Failures and parse errors leave the state unchanged.
     */
    private fun fetchTask(taskType: String) {
        HttpApi.getTaskIndex(taskType, object : DefaultRequestCallback() {
            override fun onResponse(response: String) {
                try {
                    val jsonObj = JSONObject(response)
                    val status = jsonObj.optInt("code")
                    if(status == 200||status == 0) {
                        val dataObj = jsonObj.optJSONObject("data")
                        if (dataObj != null) {
                            val taskInfo = Gson().fromJson(dataObj.toString(), TaskInfo::class.java)
                            if (taskInfo != null) {
                                currentTask = taskInfo
                                circleDuration = getCountDownTime()
                                if (running) {
                                    handler!!.removeMessages(1)
                                    handler!!.sendMessage(handler!!.obtainMessage(1))
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // ignore
                }
            }

            override fun onFailure(code: Int, errMsg: String) {
            }
        })
    }

    /**
     * Status 2 means the task continues: progressUser goes up by one, for example "3" to "4", and
     * the circle length is recomputed for the new progress. Any other status stops the countdown.
     */
    fun setTaskStatus(status: Int) {
        if (currentTask == null) {
            cancel()
            return
        }

        currentTask!!.taskStatus = status.toString()

        if (status != 2) {
            cancel()
        } else {
            currentTask!!.setProgressUser((currentTask!!.getProgressUser().toInt() + 1).toString())
            circleDuration =getCountDownTime()
        }
    }

    /**
     * With no Looper argument, Handler() binds to the looper of the thread that first creates the
     * singleton instance.
     */
    private class TickHandler(service: CountDownManager) : Handler() {
        private val mWeakReference: WeakReference<CountDownManager> = WeakReference(service)

        override fun handleMessage(msg: Message) {
            val cm: CountDownManager = mWeakReference.get() ?: return

            if (cm.cancelled) {
                return
            }

            if (cm.paused) {
                return
            }

            if (cm.currentTask == null) {
                return
            }

            // Each message stands for one 100 ms step, because every follow-up message is posted
            // with that delay.
            cm.elapsedMillis += 100

            // Ticking continues while progress is below full and elapsed time is not yet a whole
            // multiple of the circle length. With a 30000 circle, the 300th tick reaches 30000 and
            // finishes the circle. Tick events carry elapsed milliseconds.
            if (cm.currentTask!!.progressUser.toInt() < cm.currentTask!!.progressFull.toInt() &&
                (cm.elapsedMillis <= 0 || cm.elapsedMillis % cm.circleDuration != 0L)
            ) {
                cm.onTick(cm.elapsedMillis)
                sendMessageDelayed(obtainMessage(1), 100)
            } else {
                cm.postCircleFinish()
                // The reset comes after postCircleFinish, which has already built its event from
                // circleDuration rather than from elapsedMillis.
                cm.elapsedMillis = 0
            }
        }
    }
}
