/*
 * Runs PriorityRunnable tasks in one of three places: a background HandlerThread for logic tasks,
 * the main Looper for main tasks, and a thread pool fed by a three-level queue for everything
 * else. Logic and main tasks wait in priority queues. Each message sent to their Handler polls and
 * runs one task, and after it finishes a follow-up message is posted only if the queue still holds
 * work. Before a task runs, its id is checked through the Gate callback, and once it finishes the
 * callback gets setAllowed. Each of these queues shares one lock with its Handler, and that lock
 * is also the monitor for the Handler's lazy creation.
 */
package com.sysatro.async

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import com.sysatro.async.LeveledBlockingQueue.LevelAdapter
import com.sysatro.async.BusyTask.ExecPolicy as TaskWeight
import java.util.concurrent.BlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class BusyExecutor(
    maxThreads: Int,
    private val lightThreads: Int,
    keepAlive: Long,
    unit: TimeUnit,
    threadFactory: ThreadFactory
) {
    /**
     * The Gate consulted before each task runs and told when each finishes; while null, no task is
     * rejected and no finish is recorded.
     */
    private var callback: Gate? = null

    /***
     * 中等线程 : 0.5
     * */
    private val mediumThreads = (lightThreads * 0.5).toInt()
    /**
     * At least 2 even when maxThreads is 3 or less; with maxThreads 8 it is 6.
     */
    private val heavyThreads = Math.max(2, maxThreads - 2)
    private val taskQueue =
        LeveledBlockingQueue<PriorityRunnable<*>>(object : LevelAdapter() {
            // Maps weights to level indexes 0..2, which must stay below getLevelCount; any weight
            // other than HEAVY or MEDIUM lands on level 0.
            override fun getLevelIndex(taskType: TaskWeight): Int {
                return when (taskType) {
                    TaskWeight.HEAVY -> 2
                    TaskWeight.MEDIUM -> 1
                    else -> 0
                }
            }

            override fun getCapacity(taskType: TaskWeight): Int {
                return when (taskType) {
                    TaskWeight.LIGHT -> lightThreads
                    // Half of lightThreads rounded down, so 5 light threads give a medium capacity
                    // of 2, and 1 gives 0.
                    TaskWeight.MEDIUM -> mediumThreads
                    TaskWeight.HEAVY -> heavyThreads
                    else -> lightThreads
                }
            }

            override fun getLevelCount(): Int {
                return 3
            }
        })
    /**
     * Core size is max(2, maxThreads/4) with an unbounded maximum. Because of the queue cast, only
     * PriorityRunnable may reach execute, since both hooks below cast every Runnable back.
     */
    private val executor =
        object : ThreadPoolExecutorBase(
            Math.max(2, maxThreads / 4),
            Int.MAX_VALUE,
            keepAlive,
            unit,
            taskQueue as BlockingQueue<Runnable>,
            threadFactory
        ) {
            // Answers the base class's rejection check with the Gate's answer for the task id.
            override fun isRejected(t: Thread, r: Runnable): Boolean {
                val vr = r as PriorityRunnable<*>
                return isTaskRejected(vr.taskId)
            }

            // Reports the task id as finished regardless of e.
            override fun afterExecute(r: Runnable, e: Throwable?) {
                val pr = r as PriorityRunnable<*>
                onTaskFinished(pr.taskId)
            }
        }

    private val mainLock = Any()
    private val logicLock = Any()
    private val logicBusy = AtomicBoolean(false)
    private val mainBusy = AtomicBoolean(false)

    /***
     * 逻辑线程
     * */
    private val logicQueue: BlockingQueue<Runnable> = PriorityBlockingQueue()

    /***
     * 主线程使用队列
     * */
    private val mainQueue: BlockingQueue<Runnable> = PriorityBlockingQueue()

    /***
     * 主线程 Handler 延迟加载：每条消息从主线程队列取出一个任务执行
     * */
    private val mMainHandler: Handler by lazy(mainLock) {
        // Bound to the main Looper; each message handles at most one queued task, and a message
        // that finds the queue empty does nothing.
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(message: Message) {
                mainBusy.set(true)
                val command: Runnable? = mainQueue.poll()
                var error: Throwable? = null

                if (command != null) {
                    // A rejected task is dropped without a finish report or follow-up message;
                    // later tasks are reached through messages still pending from submitTask.
                    if (isMainTaskRejected(command)) {
                        mainBusy.set(false)
                        return
                    }
                    try {
                        // Clears any leftover interrupt flag so an earlier interrupt does not
                        // reach this task; the calls after run do the same for the next one.
                        Thread.interrupted()
                        command.run()
                    } catch (e: Throwable) {
                        error = e
                        Thread.interrupted()
                        // The finish is reported and the next message arranged before rethrowing,
                        // so the queue state is settled even though the exception leaves
                        // handleMessage.
                        scheduleMainQueue(command, error)
                        mainBusy.set(false)
                        throw e //上抛错误
                    }
                    Thread.interrupted()
                    scheduleMainQueue(command, error)
                }
                mainBusy.set(false)
            }
        }
    }

    /***
     * 逻辑线程延迟加载：每条消息从逻辑队列取出一个任务执行
     * */
    private val mLogicHandler: Handler by lazy(logicLock) {
        // Started once, on first use, at background priority, and never quit here.
        val logicThread = HandlerThread("Busy-Logic", Process.THREAD_PRIORITY_BACKGROUND)
        logicThread.start()
        object : Handler(logicThread.looper) {
            override fun handleMessage(message: Message) {
                logicBusy.set(true)
                val command: Runnable? = logicQueue.poll()

                if (command != null) {
                    // Same rules as the main Handler: a rejected task is dropped without a finish
                    // report.
                    if (isLogicTaskRejected(command)) {
                        logicBusy.set(false)
                        return
                    }
                    try {
                        Thread.interrupted()
                        command.run()
                    } catch (e: Throwable) {
                        Thread.interrupted()
                        scheduleLogicQueue(command, e)
                        logicBusy.set(false)
                        throw e //上抛错误
                    }
                    Thread.interrupted()
                    scheduleLogicQueue(command, null)
                }
                logicBusy.set(false)
            }
        }
    }


    fun setCallback(callback: Gate?) {
        this.callback = callback
    }

    /***
     * 提交普通任务
     * */
    fun submitTask(command: PriorityRunnable<*>): Boolean {

        //判断当前任务状态
        if (command.isLogicTask()) {
            //向逻辑线程提交
            synchronized(logicLock) {
                // Adding and posting under logicLock pairs with the isEmpty check in
                // scheduleLogicQueue, so a task cannot slip in between that check and
                // removeMessages.
                logicQueue.add(command)
                //无论是否忙碌状态，都会进行消息发送。
                //即使 mLogicHandler 正在“自我清理”，只要不 removeMessages，这条 msg 会被它继续消费掉
                mLogicHandler.sendMessage(mLogicHandler.obtainMessage(0, null))
            }
        } else if (command.isMainTask()) {
            //提交到主线程执行
            synchronized(mainLock) {
                mainQueue.add(command)
                //无论是否忙碌状态，都会进行消息发送。
                mMainHandler.sendMessage(mMainHandler.obtainMessage(0, null))
            }
        } else {
            // Tasks that are neither logic nor main go to the pool, where the level adapter picks
            // their level by weight.
            executor.execute(command)
        }
        // Always true; there is no failure path here.
        return true
    }

    /**
     * command.execute() runs on the main thread before its task is submitted; off the main thread,
     * the whole call is re-posted through BusyManager.postFunction and repeats the check there.
     */
    fun executeCommand(command: BackgroundTask<*,*,*>) {
        //判断当前是否在主线程之内
       if(BusyManager.isMainThread()){
            command.execute()
            //开始执行任务
            submitTask(command.getTask())
        }else{
            BusyManager.postFunction {
                executeCommand(command)
            }
        }
    }


    /**
     * Casts to PriorityRunnable, so any other Runnable throws ClassCastException. A logic or main
     * task not found in its own queue still falls through to executor.remove.
     */
    fun remove(task: Runnable): Boolean {
        val vr = task as PriorityRunnable<*>
        if (vr.isLogicTask()) {
            if (logicQueue.remove(task)) {
                return true
            }
        } else if (vr.isMainTask()) {
            if (mainQueue.remove(task)) {
                return true
            }
        }
        return executor.remove(task)
    }

    /***
     * 记录当前任务执行完毕
     * */
    private fun onTaskFinished(id: Int) {
        // Called from the pool's afterExecute and from both schedule methods.
        callback?.setAllowed(id)
    }

    /***
     * 是否拒绝了任务
     * */
    private fun isMainTaskRejected(command: Runnable): Boolean {
        val vr = command as PriorityRunnable<*>
        return isTaskRejected(vr.taskId)
    }

    /**
     * Returns the Gate's isAllowed answer for the id, or false when no Gate is set.
     */
    private fun isTaskRejected(id: Int): Boolean {
        return callback?.isAllowed(id) ?: false
    }

    /***
     * 继续处理后续的任务
     * */
    private fun scheduleMainQueue(command: Runnable, error: Throwable?) {
        onTaskFinished((command as PriorityRunnable<*>).taskId)
        synchronized(mainLock) {
            // With an empty queue, leftover messages are dropped so the Handler stops waking.
            // Otherwise one message is posted only if none is pending, so messages do not pile up.
            if (mainQueue.isEmpty()) {
                mMainHandler.removeMessages(0)
            } else if (!mMainHandler.hasMessages(0)) {
                mMainHandler.sendMessage(mMainHandler.obtainMessage(0, null))
            }
        }
    }

    private fun isLogicTaskRejected(command: Runnable): Boolean {
        val vr = command as PriorityRunnable<*>
        return isTaskRejected(vr.taskId)
    }

    /**
     * Mirrors scheduleMainQueue for the logic Handler; neither method uses its error argument.
     */
    private fun scheduleLogicQueue(command: Runnable, error: Throwable?) {
        onTaskFinished((command as PriorityRunnable<*>).taskId)
        synchronized(logicLock) {
            if (logicQueue.isEmpty()) {
                mLogicHandler.removeMessages(0)
            } else if (!mLogicHandler.hasMessages(0)) {
                mLogicHandler.sendMessage(mLogicHandler.obtainMessage(0, null))
            }
        }
    }

    companion object
}
