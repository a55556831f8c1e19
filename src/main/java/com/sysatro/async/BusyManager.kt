/*
 * Runs a process-wide task scheduler for Android. Callers wrap work in a BusyTask and call
 * enqueue, which records the task in a shared registry and applies its group mode. A delayed task
 * waits on a HandlerThread; any other task goes straight to runTask, then to a thread pool. The
 * pool reports finished tasks through the Gate callback, which removes them from the registry and
 * promotes queued group members. A task's bound Lifecycle can pause, detach or cancel it through
 * dispatchByPolicy, and five SparseArray maps share this state, each guarded by its own lock.
 */
package com.sysatro.async

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.SparseArray
import com.sysatro.lifecycle.ContextRegistry
import com.sysatro.lifecycle.Lifecycle
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.max

object BusyManager {
    // the name under which most callers reach this object
    @JvmField
    val instance: BusyManager = this

    /**
     * Monitor held by dispatchByPolicy so that only one detach of a stage-4 task from the executor
     * runs at a time.
     */
    private val mLock = Any()

    //worker 线程组
    private var groupName: String = "Busy"
    /**
     * Created on first access; the thread started here backs every delayed task, and its handler
     * runs them one after another.
     */
    private val mDelayHandler: Handler by lazy {
        val thread = HandlerThread("Busy-Delay")
        thread.start()
        object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                val task = msg.obj as BusyTask
                // The registry check skips tasks already removed by setAllowed or cancel before
                // the delay ran out, so they never reach the pool.
                if (getTask(task.getTaskId()) != null && task.advanceStage(3)) {
                    runTask(task)
                }
            }
        }
    }
    private val executor: BusyExecutor
    /**
     * Registry of live tasks keyed by id; setAllowed removes an entry, and every later lookup then
     * returns null.
     */
    private val tasks = SparseArray<BusyTask>()
    private val tasksLock = ReentrantLock()
    /**
     * Ids of tasks per message code that handleAloneGroup checks for ALONE_* conflicts;
     * removeAloneTask drops a set once it is empty.
     */
    private val aloneTasks = SparseArray<MutableSet<Int>>()
    private val aloneLock = ReentrantLock()
    /**
     * Ids of GROUP tasks per message code that have been handed to the executor, counted against
     * getMaxParallel.
     */
    private val queueGroups = SparseArray<MutableSet<Int>>()
    private val queueLock = ReentrantLock()
    /**
     * GROUP tasks waiting for a free parallel slot, held per message code and ordered by
     * PriorityRunnable's own ordering.
     */
    private val priorityQueues = SparseArray<PriorityBlockingQueue<PriorityRunnable<*>>>()
    private val priorityLock = ReentrantLock()
    private val TAG = "Busy"

    /**
     * Callback given to the executor; isAllowed is consulted with a task id, and setAllowed is
     * also called directly here to retire rejected or cancelled tasks.
     */
    private val scheduler = object : Gate {
        override fun isAllowed(taskId: Int): Boolean {
            val task = getTask(taskId)
            if (task != null) {
                val lifecycle = task.getStateMachine()
                // A bound lifecycle that is not in INITIALIZED2 always allows the task; otherwise
                // the result is the negation of advanceStage(5), and an unregistered id is always
                // refused.
                return if (lifecycle != null && lifecycle.getCurrentState() != Lifecycle.ContextKind.LifecycleState.INITIALIZED2) {
                    true
                } else !task.advanceStage(5)
            }
            return false
        }

        // Removing the task first means a second call for the same id finds nothing and does no
        // cleanup twice.
        override fun setAllowed(taskId: Int) {
            val task = removeTask(taskId)
            if (task != null) {
                task.advanceStage(7)
                // Releases the task's claim on its message code so a later ALONE_* task with that
                // code is accepted.
                removeAloneTask(task.getMsgCode(), task.getTaskId())
                if (task.hasMsgCode()) {
                    removeQueuedTask(task.getMsgCode(), task.getTaskId())
                    // Polls the next waiting task before removeFromQueue runs, so the finished
                    // task's freed slot goes to a queued one.
                    scheduleQueued(task)
                    removeFromQueue(task)
                }
            }
        }
    }

    init {
        val cpuCount = Runtime.getRuntime().availableProcessors()
        val corePoolSize = cpuCount
        // Maximum pool size is at least 8: with 2 CPUs it is max(8, 8) = 8, and with 4 CPUs it is
        // max(8, 16) = 16.
        val maximumPoolSize = max(8, cpuCount * 4)
        val keepAliveSeconds = 40L
        executor = BusyExecutor(
            corePoolSize,
            maximumPoolSize,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            BusyThreadFactory()
        )
        // Registering the Gate here means every task the executor runs reports back into this
        // object's bookkeeping.
        executor.setCallback(scheduler)
    }

    /**
     * 初始化 Busy 框架
     * @param application 应用实例
     */

    fun init(application: Application) {
        // Registers the application with ContextRegistry; Lifecycle().bindActivity in the post
        // methods is given the caller's context.
        ContextRegistry.INSTANCE.register(application)
    }

    fun post(r: Runnable): Int {
        return postDelayed(r, 0L)
    }

    fun postDelayed(r: Runnable, delayMillis: Long): Int {
        // Builds the task without mainThread(), unlike postFunctionDelayed, so post and
        // postDelayed go through a different builder setup than postRunnable.
        return postWithContext(delayMillis, r = { r.run() })
    }
    /**
     * A non-null context binds a new Lifecycle to the task, which lets runTask and
     * dispatchByPolicy pause, detach or cancel it; a null context leaves it unbound.
     */
    fun postWithContext(delayMillis: Long = 0L, context: Context? = null, r: () -> Unit): Int {
        return enqueue(
            BusyTask.BusyTaskBuilder()
                .setAction(r)
                .setTimeout(delayMillis, TimeUnit.MILLISECONDS)
                .setStateMachine(if (context != null) Lifecycle().bindActivity(context) else null)
                .build()
        )
    }
    /**
     * 提交后台任务
     * @param r 后台任务
     * @return 任务ID
     */
    fun postTask(r: BackgroundTask<*, *, *>): Int {
        return postTaskWithContext(r, 0L)
    }

    /**
     * 提交带上下文的后台任务
     *
     * @param r 后台任务
     * @param delayMillis 延迟执行时间（毫秒）
     * @param context Android 上下文，用于生命周期管理
     * @return 任务 ID
     */
    fun postTaskWithContext(r: BackgroundTask<*, *, *>, delayMillis: Long = 0L, context: Context? = null): Int {
        return enqueue(
            BusyTask.BusyTaskBuilder()
                .setAsyncWork(r)
                .setTimeout(delayMillis, TimeUnit.MILLISECONDS)
                .setStateMachine(if (context != null) Lifecycle().bindActivity(context) else null)
                .build()
        )
    }
    fun postFunction(r: () -> Unit): Int {
        return postFunctionDelayed(0L,null,r)
    }

    fun postRunnable(r: Runnable): Int {
        return postRunnableDelayed(r, 0L)
    }
    fun postRunnableDelayed(r: Runnable, delayMillis: Long): Int {
        return postFunctionDelayed(delayMillis, r = { r.run() })
    }
    /**
     * Adds the builder's mainThread() setting; postFunction, postRunnable, postRunnableDelayed and
     * the off-main path of runOrPost all end here.
     */
    fun postFunctionDelayed(delayMillis: Long = 0L, context: Context? = null, r: () -> Unit): Int {
        return enqueue(
            BusyTask.BusyTaskBuilder()
                .setAction(r)
                .setTimeout(delayMillis, TimeUnit.MILLISECONDS)
                .setStateMachine(if (context != null) Lifecycle().bindActivity(context) else null)
                .mainThread()
                .build()
        )
    }
    fun runOrPostFunction(r: () -> Unit): Int {
        return runOrPost(Runnable { r.invoke() })
    }
    /**
     * 主线程直接执行，子线程自动 post 到框架线程
     * @param r 任务
     * @return 任务ID（主线程返回 0）
     */
    fun runOrPost(r: Runnable): Int {
        // On the main thread the runnable runs inline and 0 is returned, so a 0 result cannot be
        // passed to cancelTask.
        return if (isMainThread()) {
            r.run()
            0
        } else {
            postRunnable(r)
        }
    }
    /**
     * Returns the task's id in every case, including rejection, so the caller cannot tell from the
     * result whether the task was scheduled.
     */
    fun enqueue(task: BusyTask): Int {
        if (rejectInvalid(task)) {
            return task.getTaskId()
        }
        // The task has to be in the registry before handleAloneGroup, because rejection goes
        // through setAllowed, which finds the task by removing it from the registry.
        putTask(task.getTaskId(), task)
        if (handleAloneGroup(task)) {
            return task.getTaskId()
        }
        // A false result from advanceStage(2) stops scheduling, but the task stays in the
        // registry.
        if (!task.advanceStage(2)) {
            return task.getTaskId()
        }
        // 有延迟的任务交给延迟线程，到时后再执行
        if (task.getTimeoutMillis() > 0L) {
            // The task object rides in msg.obj; mDelayHandler casts it back and re-checks the
            // registry when the delay ends.
            val message = mDelayHandler.obtainMessage(0, task)
            mDelayHandler.sendMessageDelayed(message, task.getTimeoutMillis())
        } else {
            if (task.advanceStage(3) ) {
                runTask(task)
            }
        }
        return task.getTaskId()
    }

    /**
     * Throws when the task has neither an action nor async work; a task whose stage is not 1, such
     * as one already enqueued, is marked 6 and 7 and reported as rejected without being
     * registered.
     */
    private fun rejectInvalid(task: BusyTask): Boolean {
        if (task.getRunnable() == null && task.getAsyncWork() == null) {
            task.advanceStage(6)
            task.advanceStage(7)
            throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        } else if (task.getStage() != 1) {
            // 只接受初始状态的任务
            task.advanceStage(6)
            task.advanceStage(7)
            return true
        }
        return false
    }

    /**
     * Returns true only when the new task was rejected; ALONE_QUEUE_NEW never rejects and instead
     * cancels earlier live tasks with the same code.
     */
    private fun handleAloneGroup(task: BusyTask): Boolean {
        if (task.hasMsgCode()) {
            when (task.getMsgType()) {
                // Any set present means a live task, since removeAloneTask deletes empty sets, so
                // the new task is dropped whatever the existing task's stage.
                BusyTask.GroupMode.ALONE_LIFE -> {
                    val existing = getAloneTaskIds(task.getMsgCode())
                    if (existing != null) {
                        task.advanceStage(6)
                        scheduler.setAllowed(task.getTaskId())
                        return true
                    }
                }
                // Drops the new task only if some registered task with the same code is still
                // below stage 5; ids already gone from the registry do not count.
                BusyTask.GroupMode.ALONE_QUEUE -> {
                    val existing = getAloneTaskIds(task.getMsgCode())
                    if (existing != null && existing.isNotEmpty()) {
                        for (taskId in existing) {
                            val t = getTask(taskId)
                            if (t != null && t.getStage() < 5) {
                                task.advanceStage(6)
                                scheduler.setAllowed(task.getTaskId())
                                return true
                            }
                        }
                    }
                }
                // For example, if task 7 with this code is at stage 3 when task 9 arrives, task 7
                // is marked 6 and retired through setAllowed, and task 9 proceeds.
                BusyTask.GroupMode.ALONE_QUEUE_NEW -> {
                    val existing = getAloneTaskIds(task.getMsgCode())
                    if (existing != null && existing.isNotEmpty()) {
                        for (taskId in existing) {
                            val t = getTask(taskId)
                            if (t != null && t.getStage() < 5) {
                                t.advanceStage(6)
                                scheduler.setAllowed(t.getTaskId())
                            }
                        }
                    }
                }
                else -> Unit
            }
            // Reached only by accepted tasks, so the id of a task rejected above is never added to
            // the set.
            addAloneTask(task.getMsgCode(), task.getTaskId())
        }
        return false
    }

    fun cancelTask(taskId: Int) {
        cancel(taskId, true)
    }

    /**
     * Stops the task's runnable in the executor first, then records stage 6 under the task's
     * monitor, so the stage read and the stage write cannot interleave with another thread
     * synchronized on the task.
     */
    fun cancel(taskId: Int, mayInterruptIfRunning: Boolean) {
        val task = getTask(taskId)
        if (task != null) {
            mDelayHandler.removeCallbacksAndMessages(this)
            val backgroundTask = task.getAsyncWork()
            if (backgroundTask != null) {
                backgroundTask.cancel(mayInterruptIfRunning)
                executor.remove(backgroundTask.getTask())
            } else {
                val priorityRunnable = task.getRunnable() as? PriorityRunnable<*>
                if (priorityRunnable != null) {
                    priorityRunnable.cancel(mayInterruptIfRunning)
                    executor.remove(priorityRunnable)
                }
            }
            var state = 0
            synchronized(task) {
                state = task.getStage()
                task.advanceStage(6)
            }
            // Only a task that was below stage 5 is retired through setAllowed here; a task at
            // stage 5 or above is marked 6 but left in the registry.
            if (state < 5) {
                scheduler.setAllowed(taskId)
                return@cancel
            }
            return@cancel
        }
    }

    /**
     * A bound lifecycle that is not in INITIALIZED2 hands the task to dispatchByPolicy instead of
     * running it.
     */
    private fun runTask(task: BusyTask) {
        val lifecycle = task.getStateMachine()
        if (lifecycle != null && lifecycle.getCurrentState() != Lifecycle.ContextKind.LifecycleState.INITIALIZED2) {
            dispatchByPolicy(task)
        } else {
            // A plain runnable is wrapped once and stored back on the task, so later casts in
            // cancel, enqueuePriority and removeFromQueue find this same PriorityRunnable object.
            val pr = task.getAsyncWork()?.getTask() ?: task.getRunnable()
                ?.let { it as? PriorityRunnable<*> ?: PriorityRunnable(it, null)
                    .also(task::setRunnable) } ?: throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
            applyTaskConfig(pr, task)
            // Priority, id and name are copied onto the runnable before advanceStage(4), so the
            // group queue and the executor see the task's settings.
            if (!task.advanceStage(4)) {
                return
            } else {
                submitNext(task)
            }
        }
    }
    /**
     * takeNextInGroup may return another task from the same group, or null when the group is full,
     * so the task submitted is not always the one passed in.
     */
    private fun submitNext(task: BusyTask) {
        val next = takeNextInGroup(task)
        if (next != null) {
            // Async work goes to executeCommand and plain runnables to submitTask; a runnable that
            // is not a PriorityRunnable is not submitted.
            if (next.getAsyncWork() != null) { // 任务为 BackgroundTask，使用 executeTask
                executor.executeCommand(next.getAsyncWork()!!)
            } else {
                val pr = next.getRunnable() as? PriorityRunnable<*>
                if (pr != null) {
                    executor.submitTask(pr)
                }
            }
        }
    }

    private fun applyTaskConfig(pr: PriorityRunnable<*>, task: BusyTask) {
        pr.setPriority(task.getPriority())
        pr.setWeight(task.getTaskType())
        pr.setId(task.getTaskId())
        pr.setName(task.getName())
    }

    private fun putTask(taskId: Int, task: BusyTask) {
        tasksLock.lock()
        try {
            tasks.put(taskId, task)
        } finally {
            tasksLock.unlock()
        }
    }

    private fun removeTask(taskId: Int): BusyTask? {
        tasksLock.lock()
        return try {
            val task = tasks[taskId]
            if (task != null) {
                tasks.remove(taskId)
            }
            task
        } finally {
            tasksLock.unlock()
        }
    }

    private fun getTask(taskId: Int): BusyTask? {
        tasksLock.lock()
        return try {
            tasks[taskId]
        } finally {
            tasksLock.unlock()
        }
    }

    private fun addAloneTask(msgCode: Int, taskId: Int) {
        aloneLock.lock()
        try {
            var set = aloneTasks[msgCode]
            if (set == null) {
                set = HashSet()
                aloneTasks.put(msgCode, set)
            }
            set.add(taskId)
        } finally {
            aloneLock.unlock()
        }
    }

    private fun getAloneTaskIds(groupId: Int): List<Int>? {
        aloneLock.lock()
        return try {
            val set = aloneTasks[groupId]
            // Returns a copy so callers can loop outside aloneLock while setAllowed removes ids
            // from the live set.
            if (set != null) ArrayList(set) else null
        } finally {
            aloneLock.unlock()
        }
    }

    private fun removeAloneTask(groupId: Int, taskId: Int): Boolean {
        aloneLock.lock()
        return try {
            val set = aloneTasks[groupId]
            if (set != null) {
                val removed = set.remove(taskId)
                // Deleting an empty set keeps the rule that a present key means at least one
                // registered task.
                if (set.isEmpty()) {
                    aloneTasks.remove(groupId)
                }
                removed
            } else {
                false
            }
        } finally {
            aloneLock.unlock()
        }
    }

    private fun addQueuedTask(msgCode: Int, taskId: Int) {
        queueLock.lock()
        try {
            var set = queueGroups[msgCode]
            if (set == null) {
                set = HashSet()
                queueGroups.put(msgCode, set)
            }
            set.add(taskId)
        } finally {
            queueLock.unlock()
        }
    }

    /**
     * Returns 0 for a code with no set, so a group's first task always fits when getMaxParallel is
     * at least 1.
     */
    private fun countQueued(groupId: Int): Int {
        queueLock.lock()
        return try {
            val set = queueGroups[groupId]
            if (set != null) set.size else 0
        } finally {
            queueLock.unlock()
        }
    }

    private fun removeQueuedTask(groupId: Int, taskId: Int): Boolean {
        queueLock.lock()
        return try {
            val set = queueGroups[groupId]
            if (set != null) {
                val removed = set.remove(taskId)
                if (set.isEmpty()) {
                    queueGroups.remove(groupId)
                }
                removed
            } else {
                false
            }
        } finally {
            queueLock.unlock()
        }
    }

    /**
     * Lazily creates the queue for the task's code and never adds the same PriorityRunnable twice,
     * so a task re-offered by takeNextInGroup is not queued again.
     */
    private fun enqueuePriority(task: BusyTask) {
        priorityLock.lock()
        try {
            var queue = priorityQueues[task.getMsgCode()]
            if (queue == null) {
                queue = PriorityBlockingQueue()
                priorityQueues.put(task.getMsgCode(), queue)
            }
            val pr = task.getAsyncWork()?.getTask() ?: (task.getRunnable() as? PriorityRunnable<*>)
                ?: throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
            if (!queue.contains(pr)) {
                queue.add(pr)
            }
        } finally {
            priorityLock.unlock()
        }
    }

    /**
     * Only GROUP tasks with a message code are kept in these queues, so any other task returns
     * false here.
     */
    private fun removeFromQueue(task: BusyTask): Boolean {
        if (task.hasMsgCode() && task.getMsgType() == BusyTask.GroupMode.GROUP) {
            priorityLock.lock()
            try {
                val queue = priorityQueues[task.getMsgCode()] ?: return false
                val pr = task.getAsyncWork()?.getTask() ?: (task.getRunnable() as? PriorityRunnable<*>)
                val removed = queue.remove(pr)
                if (queue.isEmpty()) {
                    priorityQueues.remove(task.getMsgCode())
                }
                return removed
            } finally {
                priorityLock.unlock()
            }
        }
        return false
    }

    private fun pollQueue(groupId: Int): BusyTask? {
        priorityLock.lock()
        try {
            val queue = priorityQueues[groupId] ?: return null
            val pr = queue.poll()
            // The queue is dropped as soon as it empties, so peekQueue returning null also means
            // no queue exists.
            if (queue.isEmpty()) {
                priorityQueues.remove(groupId)
            }
            if (pr != null) {
                // The head is matched back to its task through the registry; a task already
                // removed from the registry is consumed and returns null.
                return getTask(pr.getTaskId())
            }
            return null
        } finally {
            priorityLock.unlock()
        }
    }

    private fun peekQueue(groupId: Int): BusyTask? {
        priorityLock.lock()
        try {
            val queue = priorityQueues[groupId] ?: return null
            val pr = queue.peek()
            if (pr != null) {
                return getTask(pr.getTaskId())
            } else {
                return null
            }
        } finally {
            priorityLock.unlock()
        }
    }

    /**
     * Decides which GROUP task may start now and counts it as running; a task outside GROUP mode
     * passes through unchanged.
     */
    private fun takeNextInGroup(task: BusyTask): BusyTask? {
        if (task.hasMsgCode() && task.getMsgType() == BusyTask.GroupMode.GROUP) {
            priorityLock.lock()
            try {
                var nextTask: BusyTask? = task
                // When others are already waiting, the current task joins the queue and the head
                // by the queue's ordering runs if a slot is free. With a limit of 1, no running
                // task and A waiting ahead of the new task B, B is queued and A is polled and
                // returned.
                if (peekQueue(task.getMsgCode()) != null) {
                    enqueuePriority(task)
                    val queuedTask = peekQueue(task.getMsgCode())
                    if (queuedTask != null && countQueued(queuedTask.getMsgCode()) < queuedTask.getMaxParallel()) {
                        nextTask = pollQueue(queuedTask.getMsgCode())
                    } else {
                        nextTask = null
                    }
                } else if (countQueued(task.getMsgCode()) >= task.getMaxParallel()) {
                    enqueuePriority(task)
                    nextTask = null
                }
                if (nextTask != null) {
                    // The chosen task counts toward the parallel limit until setAllowed calls
                    // removeQueuedTask for it.
                    addQueuedTask(nextTask.getMsgCode(), nextTask.getTaskId())
                }
                return nextTask
            } finally {
                priorityLock.unlock()
            }
        }
        return task
    }

    /**
     * Called from setAllowed after the finished task is removed from queueGroups, so the polled
     * task is tested against the freed slot in takeNextInGroup.
     */
    private fun scheduleQueued(task: BusyTask) {
        if (task.hasMsgCode()) {
            val queuedTask = pollQueue(task.getMsgCode())
            if (queuedTask != null) {
                submitNext(queuedTask)
            }
        }
    }

    fun dispatch(taskId: Int) {
        val task = getTask(taskId)
        if (task != null) {
            dispatchByPolicy(task)
        }
    }

    /**
     * Only tasks with a bound Lifecycle are handled, and any lifecycle state not matched below
     * leaves the task as it is.
     */
    private fun dispatchByPolicy(task: BusyTask) {
        val lifecycle: Lifecycle = task.getStateMachine() ?: return
        val kind = lifecycle.getCurrentState()
        // INITIALIZED2 resumes the task from where it stopped: at stage 3 it goes back through
        // runTask, at stage 4 it is submitted.
        if (kind == Lifecycle.ContextKind.LifecycleState.INITIALIZED2) {
            when (task.getStage()) {
                3 -> runTask(task)
                4 -> submitNext(task)
            }
            return
        } else if (kind == Lifecycle.ContextKind.Created.CREATED) {
            synchronized(mLock) {
                if (task.getStage() == 4) {
                    val current = getTask(task.getTaskId())
                    if (current != null) {
                        val backgroundTask = current.getAsyncWork()
                        if (backgroundTask != null) {
                            executor.remove(backgroundTask.getTask())
                        } else {
                            val priorityRunnable = current.getRunnable() as? PriorityRunnable<*>
                            if (priorityRunnable != null) {
                                executor.remove(priorityRunnable)
                            }
                        }
                        removeFromQueue(task)
                    }
                }
                return
            }
        } else if (kind == Lifecycle.ContextKind.LifecycleStateKind.RESUMED) {
            // Cancels with interruption allowed and retires the task through cancel.
            cancelTask(task.getTaskId())
        }
        return
    }

    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * Compares the exact thread name "Busy-Logic"; threads from BusyThreadFactory are named with a
     * pool and thread counter instead.
     */
    fun isBusyLogicThread(): Boolean {
        val thread = Thread.currentThread()
        return "Busy-Logic" == thread.name
    }

    class BusyThreadFactory : ThreadFactory {
        private val group: ThreadGroup
        private val threadCounter = AtomicInteger(1)
        private val namePrefix: String

        companion object {
            private val poolCounter = AtomicInteger(1)
        }

        init {
            this.group = ThreadGroup(groupName).apply {
                isDaemon = false
                maxPriority = Thread.MAX_PRIORITY
            }
            // The pool counter is shared by every factory, so the first factory's threads are
            // named Busy-1-1, Busy-1-2, and a second factory's Busy-2-1.
            this.namePrefix = "Busy-" + poolCounter.getAndIncrement() + "-"
        }

        override fun newThread(runnable: Runnable): Thread {
            return createThread(runnable)
        }
        /**
         * Forces each thread to be non-daemon and at normal Java priority, whatever it inherits
         * from its creator.
         */
        fun createThread(r: Runnable): BusyWorkerThread {
            val index = this.threadCounter.getAndIncrement()
            val thread = object : BusyWorkerThread(this.group, r, this.namePrefix + index, 0L) {
                override fun run() {
                    // Lowers the thread to the Android background priority when it starts running,
                    // before the pool's work begins.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
                    super.run()
                }
            }
            thread.index = index
            if (thread.isDaemon) {
                thread.isDaemon = false
            }
            if (thread.priority != Thread.NORM_PRIORITY) {
                thread.priority = Thread.NORM_PRIORITY
            }
            return thread
        }
    }
    open class BusyWorkerThread(group: ThreadGroup?, runnable: Runnable?, threadName: String?, stackSize: Long) : Thread(group, runnable, threadName, stackSize) {
        /**
         * Set by BusyThreadFactory to the counter value used in the thread's name.
         */
        var index = 0
        var policy: BusyTask.ExecPolicy? = null
        var cancelable = false
        internal var listener: LeveledBlockingQueue.Waiter? = null
    }
}
