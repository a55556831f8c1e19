package com.sysatro.chain

import com.sysatro.async.BusyManager
import com.sysatro.async.BusyTask
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.for_.request.BaseRequest
import com.sysatro.request.configure
import com.sysatro.request.lightThread
import com.sysatro.request.logicThread
import com.sysatro.request.mainThread
import com.sysatro.request.postTask
import java.util.concurrent.atomic.AtomicInteger

/**The base task chain
 * 功能链基类 主要用于线程池驱动
 * 线程调度主要通过BusyManager
 * 编程主要使用map block链式任务*/
open class TaskChain<T,R>(val block:(FlowContext<R>,T)-> R)
    : BaseRequest() {

    val id = nextId()
    @JvmField internal var next: TaskChain<*,*>? = null
    private var close = false
    private var inject: ArrayList<TaskChain<*,*>>? = null

    constructor(block:(context:FlowContext<R>)-> R) : this({t,_-> block(t)})

    @JvmOverloads
    fun param(t:T, block: ((FlowRequest)-> Unit)? = null): FlowRequest {
        val request = FlowRequest()
        request.setValue(t)
        block?.invoke(request)
        // A ready value lets callNext hand the first node back for inline execution; a null result
        // means it was queued or the chain is empty.
        val task = callNext(request,this)
        task?.callback(request)
        return request
    }

    fun closed() = close

    open fun close(){
        // Closing cascades down the next links, so every later node refuses further callbacks.
        close = true
        next?.close()
    }

    /**call until an InterruptChain detected or ends*/
    protected fun callInterruptChain(data: FlowRequest): TaskChain<*, *>? {
        var node = next
        while(node != null){
            if(node is InterruptChain){
                break
            }
            node = advanceChain(node, data)
        }
        return if(node is InterruptChain){
            // The interrupt node's stored value becomes the flow value before it is scheduled.
            data.setValue(node.value)
            callNext(data,node)
        }else{
            if(node == null){
                // Reaching the end without an interrupt node finishes the flow and notifies its
                // listener.
                data.notifyListener()
            }
            null
        }
    }

    /**find a catch node and return
     * will set ready to false
     * never call tasks*/
    protected fun findCatchErrorNode(data: FlowRequest): TaskChain<*, *>?{
        var node = next
        while (node != null){
            if(node is CatchChain){
                break
            }
            node = advanceChain(node, data)
        }
        // Clearing ready forces the catch node to be queued through callNext instead of running
        // inline.
        data.setReady(false)
        if(node == null){
            data.notifyListener()
        }
        return node
    }

    /**the entrance to consume a next chain node
     * will end the chain if closed() is true*/
    override fun callback(vararg args: Any?) {
        // A closed chain drops the call entirely; otherwise the first argument must be the
        // FlowRequest being driven, and the loop keeps running nodes synchronously until one returns
        // null because it was queued, interrupted, canceled or reached the end.
        val firstOne = if(closed()) null else args[0] as FlowRequest
        firstOne?.run {
            var task: TaskChain<*, *>? = this@TaskChain
            while (task != null){
                val next = task.next
                val id = next?.id
                // The id supplier is rebound before each step so the data reports the id of the
                // node that follows the one about to run.
                setIdSupplier { id }
                task = task.doTask(this)
            }
        }
    }

    protected open fun transformFlow(data: FlowRequest): FlowContext<R>{
        return FlowContext(data)
    }

    /**call an empty next chain node
     * and accept for the callback
     * if takes an interrupt, it returns a node but waits for the callback
     * if face to the end, a null will be returned
     * This should be rewritten for different chains
     * */
    protected open fun doTask(data: FlowRequest): TaskChain<*, *>? {
        val flow = transformFlow(data)
        try{
            @Suppress("UNCHECKED_CAST")
            val result = block(flow,data.getValue() as T)
            data.setValue(result)
        }catch (error: Throwable){
            // The thrown error replaces the value so a catch node can receive it; with no catch
            // node left in the chain the error is rethrown to the caller.
            data.setValue(error)
            val catchNode = findCatchErrorNode(data)
            if(catchNode == null){
                throw error
            }else{
                return callNext(data,catchNode)
            }
        }
        if(data.isCanceled()){
            return null
        }
        return findNext(flow)
    }

    /**find the next node, override to change the default behavior*/
    protected open fun findNext(flow: FlowContext<R>): TaskChain<*,*>?{
        // A finished flow skips ordinary nodes and resumes only at the next interrupt node, or
        // ends.
        if(flow.task.isFinished()){
            return callInterruptChain(flow.task)
        }
        var chain: TaskChain<*, *>? = advanceChain(this, flow.task)
        // Cancel and close are checked after advancing, so a chain closed during the block cancels
        // the flow rather than running further nodes.
        if(flow.isCanceled()){
            return null
        }
        if(closed()){
            flow.cancel()
            return null
        }
        // Catch nodes are skipped on the normal path; they only run when findCatchErrorNode
        // locates them after an error.
        while (chain is CatchChain){
            chain = advanceChain(chain, flow.task)
        }
        return callNext(flow.task,chain)
    }

    internal fun callNext(data: FlowRequest,chain: TaskChain<*,*>?): TaskChain<*,*>? {
        if(chain == null){
            data.notifyListener()
            return null
        }
        // A ready flow returns the node so the calling loop runs it on the current thread;
        // otherwise the node is wrapped in a task and queued, and null stops the loop until that
        // task calls back.
        if(data.isReady()){
            return chain
        }else{
            // taskId is captured by the stage listener but only assigned after enqueue, so a
            // stage reached before that is recorded and the pending entry is cleared after enqueue.
            var taskId: Int? = null
            var stageDone = false
            val lock = Any()
            fun releasePending(){
                val id = synchronized(lock){
                    stageDone = true
                    taskId
                }
                if(id != null){
                    data.removePending(id)
                }
            }
            val builder = chain.taskBuilder?.build()?.toBuilder()
            builder?.apply {
                val lifecycle = getStateMachine()
                if(lifecycle != null){
                    // An explicit lifecycle on the builder is propagated into the flow data;
                    // without one the builder inherits a copy of the flow's scope.
                    data.setScope(lifecycle)
                }else{
                    setStateMachine(data.getScope()?.copy())
                }
                if(isTypeUnset()){
                    // The component's policy wins; without it the task runs on the same kind of
                    // thread the chain is currently on.
                    val policy = data.getComponent()?.getTaskType()
                        ?: getCurTaskType()
                    setTaskType(policy)
                }
                val userStageListener = getStageCallback()
                setStageCallback callBack@{ stage ->
                    when(stage){
                        // Stage 7 only clears the pending entry, while stage 6 also cancels the
                        // whole flow; the user listener still runs afterwards in both cases.
                        7 -> releasePending()
                        6 -> {
                            releasePending()
                            data.cancel()
                        }
                    }
                    userStageListener?.invoke(stage)
                }
            }
            val task = chain.callTask(builder,data)
            if(task != null){
                val enqueued = BusyManager.enqueue(task)
                data.addPending(enqueued)
                val stageReached = synchronized(lock){
                    taskId = enqueued
                    stageDone
                }
                if(stageReached){
                    data.removePending(enqueued)
                }
                return null
            }
            return chain
        }
    }

    private fun getCurTaskType(): BusyTask.ExecPolicy{
        return when{
            BusyManager.isMainThread() -> BusyTask.ExecPolicy.MAIN
            BusyManager.isBusyLogicThread() ->
                BusyTask.ExecPolicy.LOGIC
            else -> BusyTask.ExecPolicy.LIGHT
        }
    }

    /**append a chain to itself*/
    fun <N> next(n: TaskChain<in R,N>): TaskChain<T,R>{
        next = n
        return this
    }

    /**append a chain to itself and return the appended chain*/
    fun <N, I : TaskChain<in R,N>> toNext(n: I): I{
        next(n)
        return n
    }

    /**get the first child node, if added one*/
    internal fun getFirstChain(): TaskChain<*,*> = inject
        ?.takeIf{ it.isNotEmpty() }
        ?.get(0)
            ?: this

    /**get the last child node, if added one*/
    internal fun getLastChain(): TaskChain<*,*> = inject
        ?.takeIf{ it.isNotEmpty() }
        ?.get(inject!!.lastIndex)
            ?: this

    /**add a child chain but not changing relationship*/
    internal fun add(c: TaskChain<*,*>): TaskChain<T,R>{
        if(inject == null){
            inject = arrayListOf()
        }
        inject!!.add(c)
        return this
    }

    /**same as add*/
    internal fun addAll(chains: List<TaskChain<*,*>>): TaskChain<T,R>{
        if(inject == null){
            inject = arrayListOf()
        }
        inject!!.addAll(chains)
        return this
    }

    /**if a linkable added, make a link
     * if not, use chain params as being injected first
     * make a relationship by calling new + addAll to create a flow node*/
    fun <N> map(c: TaskChain<in R,N>): TaskChain<T,N>{
        // Typed as TaskChain so that add and addAll below reach the new stage: through the Java
        // FlowStage type Kotlin would not see these internal members and would pick this chain.
        val stage: TaskChain<T,N> = FlowStage()
        return stage.apply {
            // A linkable chain passes its existing children into the new stage, so repeated map
            // calls flatten into one stage; this assumes its child list is non-null.
            if(this@TaskChain is Linkable){
                this@TaskChain.linkTo(this)
                addAll(this@TaskChain.inject!!)
            }else{
                add(this@TaskChain)
            }
            add(c)
        }
    }

    fun <N> map(block:(R)-> N): TaskChain<T,N> {
        val chain = TaskChain<R,N>{ _, value ->
            block(value)
        }
        return map(chain)
    }

    fun <N> mapFlow(block:(FlowContext<N>,R)-> N): TaskChain<T,N> {
        val chain = TaskChain(block)

        return map(chain)
    }

    fun <N> mapFlow(block:(FlowContext<N>)-> N): TaskChain<T,N> {
        val chain = TaskChain<R,N>(block)
        return map(chain)
    }

    fun <N> skip(c:SkipChain<in R,N>): Pipeline<T,N,N> {
        return Pipeline<T,N,N>(map(c)).also {
            it.addSkip(c)
        }
    }

    fun <N> skipFlow(block:(SkipChain.SkipFlow<N>,R)-> N): Pipeline<T,N,N> {
        return skip(SkipChain(block))
    }

    fun <N> interrupt(value: R,block:( R)-> N): TaskChain<T,N> {
        return map(InterruptChain(value) { _,value ->
            block(value)
        })
    }

    fun <N> interrupt(block:()-> N): TaskChain<T,N> {
        return map(InterruptChain.create { block() })
    }

    fun <N> interruptFlow(value:R,block:(InterruptChain.InterruptFlow<N>,R)-> N): TaskChain<T,N> {
        return map(InterruptChain(value, block))
    }

    fun <N> interruptFlow(block:(InterruptChain.InterruptFlow<N>)-> N): TaskChain<T,N> {
        return map(InterruptChain.create(block))
    }

    fun catchBreak(block:(FlowContext<R>,Throwable)-> Unit): TaskChain<T,R> {
        return map(CatchChain.catchCancel(block))
    }

    fun catchContinue(block:(FlowContext<R>,Throwable)-> R): TaskChain<T,R> {
        return map(CatchChain.catchRecover(block))
    }

    open fun onAsync(): TaskChain<T,R>{
        // Thread settings apply to the last child, so they affect the most recently mapped step
        // rather than the whole chain.
        getLastChain().lightThread()
        return this
    }

    open fun onMain(): TaskChain<T,R>{
        getLastChain().mainThread()
        return this
    }

    open fun onLogic(): TaskChain<T,R>{
        getLastChain().logicThread()
        return this
    }

    open fun onBuilder(block: (BusyTask.BusyTaskBuilder) -> BusyTask.BusyTaskBuilder): TaskChain<T,R>{
        getLastChain().configure(block)
        return this
    }

    open fun onLifecycle(lifecycle: Lifecycle): TaskChain<T,R>{
        return onBuilder {
            it.setStateMachine(lifecycle)
        }
    }

    open fun onPost(): TaskChain<T,R>{
        getLastChain().postTask()
        return this
    }

    companion object {

        private val ID = AtomicInteger(0)

        fun nextId(): Int{
            // Ids start at 1 and are unique across all chains in the process.
            return ID.incrementAndGet()
        }

        fun <T,R> createChain(block:(FlowContext<R>,T)-> R):
            TaskChain<T,R> = TaskChain(block)

        fun <R> createChainWithValue(block:(FlowContext<R>)-> R):
                TaskChain<Any,R> = TaskChain(block)

        /**use advance to get next code block*/
        fun advanceChain(chain: TaskChain<*,*>, data: FlowRequest): TaskChain<*,*>?{
            val root = chain.next
            // With no injected children the node simply moves to its next link; with children,
            // they are relinked back to front so each child points at the following one and the
            // last points at the original next.
            val inject = chain.inject?.takeIf { it.isNotEmpty() } ?: return data.chain(root)
            var latest: TaskChain<*,*>? = root
            inject.listIterator(inject.size).run {
                while ((hasPrevious())){
                    val node = previous()
                    // Walking from the end means the loop only needs one pointer: after child i is
                    // linked, it becomes the target for child i-1, so for children A,B,C and next
                    // N the result is A->B->C->N.
                    node.next = latest
                    latest = node
                }
            }
            val first = inject[0]
            return data.chain(first)
        }
    }
}
