/*
 * Routes DaoObserverRegistry.DiffResult events to a DAO observer's typed callbacks. transformFlow
 * stores the observer in each new flow context under a private key. The block later removes it and
 * calls onInsert, onUpdate, onDelete or onInvalidate based on the event class.
 */
package com.sysatro.cache2

import com.sysatro.observable.StickyFlowObserver
import com.sysatro.chain.FlowContext
import com.sysatro.chain.FlowRequest
import com.sysatro.chain.TaskChain

/**
 * 实时查询观察接口
 */
abstract class DaoObserver<T, K> : StickyFlowObserver<DaoObserverRegistry.DiffResult, Unit>(block = { flow, param ->
    (flow.remove(observerKey) as? DaoObserver<T, K>)?.let { o ->
        when(param) {
            // 数据更新
            is InsertEvent -> o.onInsert(param.data as List<T>)
            is UpdateEvent -> o.onUpdate(param.data as List<T>)
            is DeleteEvent -> o.onDelete(param.data as List<K>)
            is InvalidateEvent -> o.onInvalidate()
            else -> throw IllegalArgumentException("_DaoObserver error type=$param")
        }
        // If the stored value is missing or is not a DaoObserver, the safe cast yields null, let
        // is skipped and no callback runs.
        Unit
    }
}) {

    companion object{
        /**
         * One id is shared by all instances, since each flow context stores only the observer that
         * created it.
         */
        private val observerKey = TaskChain.nextId()

    }

    internal class InsertEvent(val data : List<*>) : DaoObserverRegistry.DiffResult()

    internal class UpdateEvent(val data : List<*>) : DaoObserverRegistry.DiffResult()

    internal class DeleteEvent(val data : List<*>) : DaoObserverRegistry.DiffResult()

    internal class InvalidateEvent : DaoObserverRegistry.DiffResult()

    /** 需要保存观察者 */
    override fun transformFlow(data: FlowRequest): FlowContext<Unit> =
        super.transformFlow(data).apply {
            /**
             * This must be stored before the block runs, because the block removes the entry. A
             * second event in the same context therefore finds nothing.
             */
            put(observerKey, this@DaoObserver)
        }

    /** 数据无效 */
    open fun onInvalidate() { }

    /** 数据新增 */
    open fun onInsert(entities: List<T>) {}

    /** 数据修改 */
    open fun onUpdate(entities: List<T>) { }

    /** 数据删除 */
    open fun onDelete(keys: List<K>) { }
}
