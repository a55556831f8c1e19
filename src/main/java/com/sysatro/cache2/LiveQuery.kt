/*
 * Live query observer holding a lazily built query chain, a snapshot of all results and a locked
 * queue of pending diff events. Its block removes the observer stored by transformFlow and passes
 * ChangeEvent lists to changed. Any other event type throws.
 */
package com.sysatro.cache2

import com.sysatro.async.BusyTask
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.chain.FlowContext
import com.sysatro.chain.FlowRequest
import com.sysatro.chain.TaskChain

/**
 * 实时查询
 */
abstract class LiveQuery<T> : StickyFlowObserver<DaoObserverRegistry.DiffResult, Unit>(block = { flow, param ->
    (flow.remove(observerKey) as? LiveQuery<T>)?.let { o ->
        when(param) {
            // 数据更新
            is ChangeEvent -> o.changed(
                param.added as List<T>, param.updated as List<T>, param.removed as List<T>)
            // 其他
            else -> throw IllegalArgumentException("_QueryObserver error type=$param")
        }
    }
}) {

    companion object{
        private val observerKey = TaskChain.nextId()

    }

    // The fields are typed Any but cast to List<T> in the block, so each must hold a list of T.
    internal class ChangeEvent(val added : Any,
                               val updated : Any, val removed : Any) : DaoObserverRegistry.DiffResult()

    private val optionEvents = ArrayList<DaoObserverRegistry.DiffResult>()

    internal fun putEvent(event: DaoObserverRegistry.DiffResult) {
        synchronized(optionEvents) {
            optionEvents.add(event)
        }
    }
    // Copies and empties the queue under one lock, so each event is returned by exactly one call.
    internal fun popEvents(): List<DaoObserverRegistry.DiffResult> = synchronized(optionEvents) {
        ArrayList(optionEvents).also {
            optionEvents.clear()
        }
    }

    /** 需要保存观察者 */
    override fun transformFlow(data: FlowRequest): FlowContext<Unit> =
        super.transformFlow(data).apply {
            put(observerKey, this@LiveQuery)
        }

    abstract fun initQuery() : TaskChain<Any?, List<T>>

    fun setQuery(query: TaskChain<Any?, List<T>>) {
        chain = query
    }
    // Caches the initQuery result in chain on first use; setQuery replaces it.
    fun getQuery() : TaskChain<Any?, List<T>> = chain ?: initQuery().apply {
        chain = this
    }

    private var chain : TaskChain<Any?, List<T>>? = null

    internal val msgCode = BusyTask.ID_FACTORY.nextId()

    private var allData = ArrayList<T>()

    var notifyWhenAdded = true

    // Replaces the contents in place under the list's own lock; allData is never reassigned, so
    // every caller locks the same object.
    fun setAllData(list : List<T>) {
        synchronized(allData) {
            allData.clear()
            allData.addAll(list)
        }
    }
    // Returns a copy, so later setAllData calls do not change what the caller holds.
    fun getAllData() : List<T> = synchronized(allData) {
        ArrayList(allData)
    }

    /** 数据变更 */
    abstract fun changed(added : List<T>, updated : List<T>, removed : List<T>)
}
