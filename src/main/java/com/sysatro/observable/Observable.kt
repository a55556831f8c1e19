/*
 * Keeps a list of StickyFlowObserver subscribers and pushes each published value to each of them
 * as a FlowRequest. The latest value is kept in lastData, which createLastData fills on the first
 * add or dispatch. That value is replayed to a newly added sticky observer when it differs from
 * what that observer last saw. removeObserver cancels the observer's open flows and stops watching
 * its lifecycle.
 */
package com.sysatro.observable

import com.sysatro.async.BusyTask
import com.sysatro.chain.FlowRequest
import com.sysatro.request.configure
import com.sysatro.lifecycle.ContextRegistry
import com.sysatro.lifecycle.Lifecycle
import java.util.Vector

open class Observable<T> {

    private var initialized = false
    var lastData : LastValue<T>? = null
        private set
    protected val observers: Vector<StickyFlowObserver<T, *>> = Vector()
    var sticky = true
    /**
     * Double-checked lock so createLastData runs once even if several threads add or dispatch
     * first.
     */
    private fun ensureInitialized() {
        if (!initialized) {
            synchronized(this) {
                if (!initialized) {
                    initialized = true
                    lastData = createLastData()
                }
            }
        }
    }
    open fun addObserver(observer: StickyFlowObserver<T, *>) {
        addObserverWithListener(observer, null)
    }

    open fun addObserverWithListener(observer: StickyFlowObserver<T, *>, flowInit : ((FlowRequest) -> Unit)?) {
        ensureInitialized()
        // Adding the same observer again does nothing, so it gets no second replay.
        if (!observers.contains(observer)) {
            //先根据observer是否有生命周期信息决定执行的线程模型
            var invalid = false
            if(!observer.isDefaultThread){
                observer.configure{
                    // A code of 0 means none was assigned, so the observer gets a fresh id from
                    // BusyTask.ID_FACTORY with group mode ALONE_QUEUE_NEW.
                    if(it.msgCode == 0){
                        it.setMsgCode(BusyTask.ID_FACTORY.nextId())
                        it.setMsgType(BusyTask.GroupMode.ALONE_QUEUE_NEW)
                    }
                    (observer.observerLifecycle?:it.stateMachine?.copy()?.also {lifecycle ->
                        observer.observerLifecycle = lifecycle
                        var oldStateChanged = lifecycle.transitionListener//也许业务层面还会设置一些其他的响应消息
                        // The earlier listener is chained after the removal, so listeners set
                        // elsewhere still see every transition.
                        lifecycle.setTransitionListener { event, oldState, newState ->
                            if(newState == Lifecycle.ContextKind.LifecycleStateKind.RESUMED){
                                //状态在被标记销毁的时候取消注册
                                removeObserver(observer)
                                invalid = true
                            }
                            oldStateChanged?.invoke(event, oldState, newState)
                        }
                    })?.also {
                        ContextRegistry.INSTANCE.observe(it)
                    }
                    it
                }
            }

            // This is true only if the RESUMED transition already fired before this point, in
            // which case the observer was removed and must not be added.
            if(invalid){
                //事件响应者的生命周期已经被标记销毁
                return
            }

            observers.add(observer)
            //同步一下订阅者的状态，在这个订阅者移除再订阅的时候需要重新更新
            observer.observableSticky = sticky
            if(sticky){
                val lastData0 = lastData
                if(observer.sticky && lastData0 != null){
                    if(lastData0 != observer.lastData){
                        dispatchTo(observer, lastData0.data, flowInit)
                    }
                }
            }else{
                // With stickiness off, each new subscription drops the stored value, so nothing is
                // replayed later.
                lastData = null
            }

        }
    }

    open fun removeObserver(observer: StickyFlowObserver<T, *>) {
        observers.remove(observer)
        observer.clearFlow()
        observer.observerLifecycle?.also {
            ContextRegistry.INSTANCE.unobserve(it)
        }
    }

    open val observerCount: Int
        get() = observers.size

    open fun notifyObservers(value: T) {
        dispatchValue(value, null)
    }

    open fun dispatchValue(value: T, flowInit : ((FlowRequest) -> Unit)?) {
        ensureInitialized()
        lastData = LastValue(
            value)
        // Iterates a copy, because an observer removed during its own dispatch would otherwise
        // change the Vector mid-iteration.
        observers.toList().forEach{ observer ->
            dispatchTo(observer, value, flowInit)
        }
    }

    private fun dispatchTo(observer: StickyFlowObserver<T, *>, value : T, flowInit : ((FlowRequest) -> Unit)?){
        observer.param(value) { flow ->
            flowInit?.invoke(flow)
            observer.addFlow(flow)
            var oldListener = flow.listener
            // When the flow reports back, it is removed from the observer's tracked list and
            // cancelled before the earlier listener runs.
            flow.listener = {
                observer.clearFlow(flow)
                oldListener?.invoke(it)
            }
        }
    }

    open fun createLastData(): LastValue<T>? {
        return null
    }
}
