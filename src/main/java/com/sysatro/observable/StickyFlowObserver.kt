/*
 * A TaskChain stage that drops repeated values and remembers the last one it handled, so
 * Observable can skip replaying it. Each FlowRequest started for it stays in a lock-guarded list
 * until its listener clears it or clearFlow cancels them all.
 */
package com.sysatro.observable

import com.sysatro.chain.FlowContext
import com.sysatro.chain.FlowRequest
import com.sysatro.chain.TaskChain
import com.sysatro.lifecycle.Lifecycle
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class StickyFlowObserver<T, R>(block: (FlowContext<R>, T) -> R): TaskChain<T, R>(block){


    internal var observableSticky = true
    var lastData : LastValue<T>? = null
        private set

    fun clearFlow(flow: FlowRequest? = null){
        if(flow != null){
            synchronized(flows){
                flows.remove(flow)
            }
            flow.cancel()
        }else{
            // Copies and empties the list under the lock, then cancels from the copy outside it.
            val flows0 = ArrayList<FlowRequest>(flows.size)
            synchronized(flows){
                flows0.addAll(flows)
                flows.clear()
            }
            flows0.forEach { it.cancel() }
        }
    }

    fun addFlow(data: FlowRequest){
        synchronized(flows){
            flows.add(data)
        }
    }

    private val flows =
        ArrayList<FlowRequest>()



    var observerLifecycle : Lifecycle? = null




    //表明是否应用过滤,默认都是需要过滤掉重复的改值通知
    var filtration = true
    //默认支持粘性的
    var sticky = true

    /**
     * Searches the block's generic interfaces for T. Take a class implementing
     * Function2<FlowContext<R>, String, R>: the first pass descends into its type arguments, and
     * the second sees FlowContext first and returns String. A non-parameterized entry gives null.
     */
    fun type(): Type? {
        var gts =  block.javaClass.genericInterfaces
            ?.takeIf { it.isNotEmpty() }
        if (gts != null){
            var done: Boolean
            do {
                done = true
                if (gts!!.isEmpty()) {
                    return null
                }
                (gts!![0] as? ParameterizedType)?.let{ gt ->
                    //去掉lambda表达式的编译后形成的类的
                    if(gt.rawType == FlowContext::class.java && gts!!.size > 1){
                        return gts!![1]
                    }
                    gt.actualTypeArguments
                        ?.takeIf { it.isNotEmpty() }?.let {
                        done = false
                        gts = it
                    }
                }
            } while (!done)
        }
        return  null
    }

    override fun doTask(data: FlowRequest): TaskChain<*, *>? {
        // Comparison uses LastValue equality, so a value equal to the previous one is cancelled
        // instead of run.
        if(filtration &&
            lastData?.let{it == LastValue(data.value)} == true){
            //同样的数据,只分发一次
            data.cancel()
            return null
        }else{
            // The last value is forgotten only when filtering is off and either side is
            // non-sticky. Otherwise it is kept for the next duplicate check and replay.
            if(!filtration && (!sticky || !observableSticky)){
                lastData = null
            }else{
                @Suppress("UNCHECKED_CAST")
                lastData = LastValue(data.value as T)
            }
            return super.doTask(data)
        }
    }

}
