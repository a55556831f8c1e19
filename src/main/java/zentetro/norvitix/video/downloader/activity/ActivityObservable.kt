/*
 * Routes orientation changes, permission results and activity results to observers registered per
 * activity and per event type. Observers are filed in a two-level SparseArray: the outer key is an
 * activity id read from the observer, and the inner key is an integer code for the event class.
 * dispatch looks up the same two keys and then notifies. The event constructors read their codes
 * from a lazily built map. Emptied observables and per-activity arrays are dropped when their last
 * observer leaves.
 */
package zentetro.norvitix.video.downloader.activity

import android.content.Intent
import android.util.SparseArray
import com.sysatro.observable.Observable
import com.sysatro.request.configure
import com.sysatro.observable.StickyFlowObserver
import android.app.Activity
import java.lang.reflect.Type

object ActivityObservable {

    /**
     * Outer key is the activity id and inner key the event code. Both removal paths drop levels
     * that become empty.
     */
    private val observersByActivity = SparseArray<SparseArray<Observable<ActivityEvent>>>()
    /**
     * Built on first access, which can come from an event constructor as well as from observe or
     * removeObserver.
     */
    private val typeMap: Map<Type, Int> by lazy { buildTypeMap() }

    // =========================================================
    // Event definitions
    // =========================================================

    abstract class ActivityEvent(val code: Int)

    data class OrientationChanged(private val orientation: Int) :
        ActivityEvent(lookupTypeCode(OrientationChanged::class.java))

    data class RequestPermissionsResult(
        val requestCode: Int,
        val permissions: Array<out String>,
        val grantResults: IntArray
    ) : ActivityEvent(lookupTypeCode(RequestPermissionsResult::class.java))

    data class ActivityResult(
        val requestCode: Int,
        val resultCode: Int,
        val data: Intent?
    ) : ActivityEvent(lookupTypeCode(ActivityResult::class.java))

    // =========================================================
    // Internal helpers
    // =========================================================

    private fun isObservableType(type: Type): Boolean =
        type != RequestPermissionsResult::class.java &&
        type != ActivityResult::class.java

    /**
     * A type not in the map gets -1, and observe and removeObserver then ignore the observer.
     */
    private fun lookupTypeCode(type: Type): Int = typeMap[type] ?: -1

    // Each event subclass is keyed by its position among the declared nested classes
    private fun buildTypeMap(): java.util.HashMap<Type, Int> {
        val result = java.util.HashMap<Type, Int>()
        // The index is the position in the array from getClasses, counted before the ActivityEvent
        // skip, so codes need not start at 0 or run without gaps. For example, with ActivityEvent
        // first and three subclasses after it, the codes would be 1, 2 and 3.
        ActivityObservable::class.java.classes.forEachIndexed { index, clazz ->
            if (clazz == ActivityEvent::class.java) return@forEachIndexed
            if (ActivityEvent::class.java.isAssignableFrom(clazz)) {
                result[clazz] = index
            }
        }
        return result
    }

    // =========================================================
    // Public API
    // =========================================================

    fun <T : ActivityEvent> observe(observer: StickyFlowObserver<T, *>) {
        var activityId = 0
        // The block only records the activity hash and returns its argument unchanged. A missing
        // state machine or hash leaves the id at 0, which is rejected below.
        observer.configure {
            activityId = it.stateMachine?.activityHash ?: 0
            it
        }
        if (activityId == 0) {
            throw IllegalArgumentException("You mas set activity in lifecycle.")
        }

        // An observer reporting no type is dropped without being registered.
        val type = observer.type() ?: return

        // filtration is false for the two result events and true for every other type.
        observer.filtration = isObservableType(type)

        val code = lookupTypeCode(type)
        if (code == -1) return

        val observerArray = observersByActivity[activityId]
            ?: SparseArray<Observable<ActivityEvent>>().also {
                observersByActivity.put(activityId, it)
            }

        var observable = observerArray[code]
        if (observable == null) {
            // On first use of a code an observable is created, non-sticky. When its last observer
            // leaves, it removes its own code and, if the activity has no codes left, the activity
            // entry too.
            observable = object : Observable<ActivityEvent>() {
                override fun removeObserver(observer: StickyFlowObserver<ActivityEvent, *>) {
                    super.removeObserver(observer)
                    if (observerCount == 0) {
                        observerArray.remove(code)
                        if (observerArray.size() == 0) {
                            observersByActivity.remove(activityId)
                        }
                    }
                }
            }.apply {
                sticky = false
            }
            observerArray.put(code, observable)
        }
        @Suppress("UNCHECKED_CAST")
        (observable as Observable<T>).addObserver(observer)
    }

    fun <T : ActivityEvent> removeObserver(observer: StickyFlowObserver<T, *>) {
        var activityId = 0
        observer.configure {
            activityId = it.stateMachine?.activityHash ?: 0
            it
        }
        if (activityId == 0) {
            throw IllegalArgumentException("You mas set activity in lifecycle.")
        }

        val type = observer.type() ?: return
        val code = lookupTypeCode(type)
        if (code == -1) return

        // If nothing is registered for the activity, an empty array is stored here and then
        // removed by the size check at the end, so the registry ends as it began.
        if (observersByActivity[activityId] == null) {
            observersByActivity.put(activityId, SparseArray())
        }

        val observerArray = observersByActivity[activityId] ?: return
        val observable = observerArray[code]

        if (observable is Observable<*>) {
            @Suppress("UNCHECKED_CAST")
            observable.removeObserver(observer as StickyFlowObserver<ActivityEvent, *>)
            // The observable's own override may already have removed the code; removing an absent
            // SparseArray key does nothing.
            if (observable.observerCount == 0) {
                observerArray.remove(code)
            }
        }
        if (observerArray.size() == 0) {
            observersByActivity.remove(activityId)
        }
    }

    fun <T : ActivityEvent> dispatch(activity: Activity, data: T) {
        // Observers are reached only if their stored activityHash equals this identity hash. A
        // missing activity entry or a missing observable for data.code means no one is notified.
        val activityKey = System.identityHashCode(activity)
        val observerArray = observersByActivity[activityKey] ?: return
        val observable = observerArray[data.code]
        observable?.notifyObservers(data)
    }
}
