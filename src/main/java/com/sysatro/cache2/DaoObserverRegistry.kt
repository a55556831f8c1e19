/*
 * Keeps observers of one dao and, when a DiffResult is dispatched, reruns each query observer's
 * query through extra chain stages that compare the fresh result with what the observer last held.
 * addObserver appends those stages once per observer (bindListFlow, bindUniqueFlow or
 * bindCountFlow) and then starts a first run flagged as changed. dispatchData later starts a run
 * for every registered observer and queues the dispatched event on it. Each run's flow carries the
 * observer, its popped events and the changed and notify flags under the keys made here.
 * diffLists, checkUnique or checkCount then decide whether a change event is chained to the
 * observer through observer.map.
 */
package com.sysatro.cache2

import com.sysatro.observable.Observable
import com.sysatro.observable.StickyFlowObserver
import com.sysatro.chain.FlowRequest
import com.sysatro.chain.TaskChain
import com.sysatro.request.configure

class DaoObserverRegistry<T : Any>(
    private val dao: Dao<T, *>
) : Observable<DaoObserverRegistry.DiffResult>() {
    /**
     * Turned off for this registry; query observers are primed instead by the first run that
     * addObserver starts.
     */
    init { sticky = false }

    // Keys of the values a query flow carries: the observer, whether to notify, the pending events and the "just added" flag
    private val observerKey = TaskChain.nextId()
    private val notifyKey = TaskChain.nextId()
    private val eventsKey = TaskChain.nextId()
    private val flagKey = TaskChain.nextId()

    override fun addObserver(observer: StickyFlowObserver<DiffResult, *>) {
        // Duplicate adds return early, so the same query never gets the diff stages appended
        // twice.
        if (observers.contains(observer)) return
        observer.filtration = false
        super.addObserver(observer)
        when (observer) {
            is UniqueObserver<*> -> {
                // List and unique diffing key rows by dao.primaryKeyOf, so a dao without primary
                // keys is rejected here; ValueObserver compares only a count and has no such
                // check.
                if (dao.primaryKeys().isEmpty()) throw IllegalArgumentException("Not support add _QueryObserver if pk is empty !")
                val uniqueObserver = observer as UniqueObserver<T>
                val query = uniqueObserver.query
                // The query takes the observer's thread unless it has one of its own
                if (!observer.isDefaultThread && !observer.builder().isTypeUnset &&
                    (query.isDefaultThread || query.builder().isTypeUnset)) query.configure { it.setTaskType(observer.builder().taskType) }
                // The stages must be appended before attachUniqueObserver starts the first run, so
                // that this run already passes through them.
                bindUniqueFlow(query, observer.msgCode)
                // The first run queues an empty UniqueEvent and sets the changed flag, so
                // checkUnique reports whatever value comes back; notifyWhenAdded decides whether
                // that first event is chained to the observer.
                attachUniqueObserver(UniqueObserver.UniqueEvent(null), uniqueObserver) { flow ->
                    flow.put(flagKey, true)
                    flow.put(notifyKey, uniqueObserver.notifyWhenAdded)
                }
            }
            is LiveQuery<*> -> {
                if (dao.primaryKeys().isEmpty()) throw IllegalArgumentException("Not support add _QueryObserver if pk is empty !")
                val liveQuery = observer as LiveQuery<T>
                val query = liveQuery.getQuery()
                if (!observer.isDefaultThread && !observer.builder().isTypeUnset &&
                    (query.isDefaultThread || query.builder().isTypeUnset)) query.configure { it.setTaskType(observer.builder().taskType) }
                bindListFlow(query, observer.msgCode)
                // Same first run for a list: the changed flag makes diffLists store and report the
                // first result even when it is empty.
                attachListObserver(LiveQuery.ChangeEvent(ArrayList<T>(), ArrayList<T>(), ArrayList<T>()), liveQuery) { flow ->
                    flow.put(flagKey, true)
                    flow.put(notifyKey, liveQuery.notifyWhenAdded)
                }
            }
            is ValueObserver -> {
                val query = observer.query
                if (!observer.isDefaultThread && !observer.builder().isTypeUnset &&
                    (query.isDefaultThread || query.builder().isTypeUnset)) query.configure { it.setTaskType(observer.builder().taskType) }
                bindCountFlow(query)
                // The changed flag makes checkCount report the first count whatever lastVersion
                // holds.
                attachCountObserver(ValueObserver.ValueEvent(0), observer) { flow ->
                    flow.put(flagKey, true)
                    flow.put(notifyKey, observer.notifyWhenAdded)
                }
            }
        }
    }

    /**
     * Routes every notification through dispatchData, which starts flows per observer type.
     */
    override fun notifyObservers(value: DiffResult) = dispatchData(value)

    fun dispatchData(data: DiffResult) {
        // Iterates a copy, so observers added or removed during dispatch don't disturb the loop;
        // runs started here carry no flag or notify value, so the stages read changed as false and
        // notify as true.
        for (observer in observers.toList()) {
            when (observer) {
                is LiveQuery<*> -> attachListObserver(data, observer as LiveQuery<T>)
                is UniqueObserver<*> -> attachUniqueObserver(data, observer as UniqueObserver<T>)
                is ValueObserver -> attachCountObserver(data, observer)
                is DaoObserver<*, *> -> dispatchDaoObserver(data, observer as DaoObserver<T, *>)
            }
        }
    }

    private fun dispatchDaoObserver(diff: DiffResult, observer: DaoObserver<T, *>) {
        // A plain DaoObserver gets the raw DiffResult as its chain parameter, with no diffing.
        observer.param(diff) { flow ->
            observer.addFlow(flow)
            flow.setListener { observer.clearFlow(flow) }
        }
    }

    private fun attachListObserver(event: DiffResult, observer: LiveQuery<T>, flowInit: ((FlowRequest) -> Unit)? = null) {
        // The event is queued before the run starts; the run's first stage pops every queued
        // event, so several dispatches made before one run are judged together.
        observer.putEvent(event)
        observer.getQuery().param(null) { flow ->
            observer.addFlow(flow)
            // When the listener fires, the flow is removed from the observer.
            flow.setListener { observer.clearFlow(flow) }
            // The stages appended by bindListFlow look the observer up under this key, and their
            // `!!` throws if it is missing.
            flow.put(observerKey, observer)
            flowInit?.invoke(flow)
        }
    }

    private fun attachUniqueObserver(event: DiffResult, observer: UniqueObserver<T>, flowInit: ((FlowRequest) -> Unit)? = null) {
        observer.putEvent(event)
        observer.query.param(null) { flow ->
            observer.addFlow(flow)
            flow.setListener { observer.clearFlow(flow) }
            flow.put(observerKey, observer)
            flowInit?.invoke(flow)
        }
    }

    private fun attachCountObserver(event: DiffResult, observer: ValueObserver, flowInit: ((FlowRequest) -> Unit)? = null) {
        // No event is queued for a count observer, since checkCount compares only the value.
        observer.query.param(null) { flow ->
            observer.addFlow(flow)
            flow.setListener { observer.clearFlow(flow) }
            flow.put(observerKey, observer)
            flowInit?.invoke(flow)
        }
    }

    private fun bindListFlow(query: TaskChain<Any?, List<T>>, syncCode: Int): TaskChain<Any?, List<T>> {
        // Two appended stages: the first moves the observer's queued events into the flow, the
        // second diffs the new list against the stored one.
        return query.next(TaskChain.createChain<List<T>, List<T>> { flow, param ->
            @Suppress("UNCHECKED_CAST")
            val observer = flow.get<LiveQuery<T>>(observerKey)!!
            flow.put(eventsKey, observer.popEvents())
            param
        }.mapFlow { flow, newList ->
            val changed = flow.get<Boolean>(flagKey) ?: false
            @Suppress("UNCHECKED_CAST")
            val observer = flow.get<LiveQuery<T>>(observerKey)!!
            @Suppress("UNCHECKED_CAST")
            val events = flow.get<MutableList<DiffResult>>(eventsKey)!!
            val notify = flow.get<Boolean>(notifyKey) ?: true
            val queryType = diffLists(newList, observer, events, changed)
            if (queryType != null) {
                // With notify false, as on a first run whose notifyWhenAdded is false, diffLists
                // has still stored the new list but nothing is chained to the observer.
                if (notify) flow.then(observer.map { queryType })
                queryType
            } else {
                // No change found: an empty ChangeEvent becomes the stage output and nothing is
                // chained.
                LiveQuery.ChangeEvent(ArrayList<T>(), ArrayList<T>(), ArrayList<T>())
            }
        }.onPost().onAsync().onBuilder { it.setMsgCode(syncCode).setMaxParallel(1) })
    }

    private fun bindUniqueFlow(query: TaskChain<Any, T>, syncCode: Int): TaskChain<Any, T> {
        return query.next(TaskChain.createChain<T, T> { flow, value ->
            val observer = flow.get<UniqueObserver<T>>(observerKey)!!
            flow.put(eventsKey, observer.popEvents())
            value
        }.mapFlow { flow, value ->
            val changed = flow.get<Boolean>(flagKey) ?: false
            val observer = flow.get<UniqueObserver<T>>(observerKey)!!
            @Suppress("UNCHECKED_CAST")
            val events = flow.get<MutableList<DiffResult>>(eventsKey)!!
            val notify = flow.get<Boolean>(notifyKey) ?: true
            val uniqueType = checkUnique(value, observer, events, changed)
            if (uniqueType != null) {
                if (notify) flow.then(observer.map { uniqueType })
                uniqueType
            } else {
                UniqueObserver.UniqueEvent(value)
            }
        }.onPost().onAsync().onBuilder { it.setMsgCode(syncCode).setMaxParallel(1) })
    }

    private fun bindCountFlow(query: TaskChain<Any, Long>): TaskChain<Any, Long> {
        // A count needs only one stage, because it uses no queued events.
        return query.next(TaskChain { flow, value ->
            val changed = flow.get<Boolean>(flagKey) ?: false
            val observer = flow.get<ValueObserver>(observerKey)!!
            val notify = flow.get<Boolean>(notifyKey) ?: true
            val countType = checkCount(value, observer, changed)
            if (countType != null) {
                if (notify) flow.then(observer.map { countType })
                countType
            } else {
                ValueObserver.ValueEvent(value)
            }
        })
    }

    /**
     * Splits rows by primary key into inserted, deleted and kept; kept rows are reported as merged
     * only if a queued event names them. E.g. stored [A1, B2], new [B2, C3] and events
     * [UpdateEvent([B2])] give inserted [C3], merged [B2], deleted [A1].
     */
    @Suppress("UNCHECKED_CAST")
    private fun diffLists(updated: List<T>, observer: LiveQuery<T>, events: List<DiffResult>, changed: Boolean): DiffResult? {
        val incomingMap = HashMap<Any?, T>()
        for (item in updated) incomingMap[dao.primaryKeyOf(item)!!] = item
        val existingMap = HashMap<Any?, T>()
        // Every row needs a non-null primary key; the `!!` throws otherwise.
        for (item in observer.getAllData()) existingMap[dao.primaryKeyOf(item)!!] = item

        val inserted = ArrayList<T>()
        val candidates = ArrayList<T>()
        val deleted = ArrayList<T>()
        val merged = ArrayList<T>()

        for (item in updated) {
            // If the new list holds a key twice, the first row is kept and removes the key from
            // existingMap, so the second lands in inserted.
            val key = dao.primaryKeyOf(item)!!
            if (existingMap.containsKey(key)) {
                candidates.add(item)
                existingMap.remove(key)
            } else {
                inserted.add(item)
            }
        }

        // Stored rows that were not matched were deleted; their order follows HashMap iteration,
        // not the stored list.
        deleted.addAll(existingMap.values)

        // Unchanged rows count as modified when a pending dao event touched them
        if (candidates.isNotEmpty()) {
            // Each kept row can enter merged at most once, because a match removes it from
            // remaining.
            val remaining = HashMap<Any?, T>()
            for (item in candidates) remaining[dao.primaryKeyOf(item)!!] = item
            for (event in events) {
                when (event) {
                    is DaoObserver.UpdateEvent -> {
                        for (item in event.data as List<T>) {
                            val key = dao.primaryKeyOf(item)!!
                            val resolved = remaining[key]
                            if (resolved != null) {
                                merged.add(resolved)
                                remaining.remove(key)
                            }
                        }
                    }
                    is DaoObserver.InsertEvent -> {
                        for (item in event.data as List<T>) {
                            val key = dao.primaryKeyOf(item)!!
                            val resolved = remaining[key]
                            if (resolved != null) {
                                merged.add(resolved)
                                remaining.remove(key)
                            }
                        }
                    }
                    is DaoObserver.DeleteEvent -> {
                        @Suppress("UNCHECKED_CAST")
                        val list = event.data as List<Any>
                        for (key in list) {
                            remaining[key]?.let {
                                merged.add(it)
                                remaining.remove(key)
                            }
                        }
                    }
                    is DaoObserver.InvalidateEvent -> {
                        // An invalidate marks every kept row not yet matched as merged.
                        merged.addAll(remaining.values)
                        remaining.clear()
                    }
                }
            }
        }

        // The stored list is replaced only when something is reported; with changed set, the event
        // is returned even if all three lists are empty.
        if (changed || inserted.isNotEmpty() || merged.isNotEmpty() || deleted.isNotEmpty()) {
            observer.setAllData(updated)
            return LiveQuery.ChangeEvent(inserted, merged, deleted)
        }
        return null
    }

    /**
     * Reports the value when it differs by equals from the stored one, when a queued event names
     * its key, or when changed is set; otherwise it returns null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun checkUnique(value: T?, observer: UniqueObserver<T>, events: List<DiffResult>, changed: Boolean): DiffResult? {
        val current = observer.getValue()
        if (current != value) return UniqueObserver.UniqueEvent(value)
        // Reached only when both are null, since they compared equal.
        if (current == null || value == null) {
            return if (changed) UniqueObserver.UniqueEvent(value) else null
        }
        // Both values are equal and non-null here, so the key of the new value also identifies the
        // stored row.
        val key = dao.primaryKeyOf(value)!!
        for (event in events) {
            when (event) {
                is DaoObserver.UpdateEvent -> {
                    for (item in event.data as List<T>) if (key == dao.primaryKeyOf(item)!!) return UniqueObserver.UniqueEvent(value)
                }
                is DaoObserver.InsertEvent -> {
                    for (item in event.data as List<T>) if (key == dao.primaryKeyOf(item)!!) return UniqueObserver.UniqueEvent(value)
                }
                is DaoObserver.DeleteEvent -> {
                    @Suppress("UNCHECKED_CAST")
                    val list = event.data as List<Any>
                    // Delete events are matched by key, as in diffLists.
                    if (list.contains(key)) return UniqueObserver.UniqueEvent(value)
                }
                is DaoObserver.InvalidateEvent -> {
                    // Any invalidate reports the value without looking at the remaining events.
                    return UniqueObserver.UniqueEvent(value)
                }
            }
        }
        return if (changed) UniqueObserver.UniqueEvent(value) else null
    }

    /**
     * E.g. lastVersion 5 with value 5 and no changed flag gives null, and value 6 gives
     * ValueEvent(6); lastVersion itself is not updated here.
     */
    private fun checkCount(value: Long, observer: ValueObserver, changed: Boolean): DiffResult? {
        if (changed || observer.lastVersion != value) {
            return ValueObserver.ValueEvent(value)
        }
        return null
    }

    /**
     * Base type for every event this registry dispatches or produces.
     */
    abstract class DiffResult
}
