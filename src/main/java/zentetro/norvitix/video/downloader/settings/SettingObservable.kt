/*
 * Routes setting-change events to observers grouped by event class. Each nested SettingEvent
 * subclass gets an integer code from a lazily built reflection map. registerObserver uses the
 * observer's type to find or create a TypedSettingObservable stored under that code, and dispatch
 * delivers an event to the observable stored under the event's own code. An observable is removed
 * once it has no observers, freeing its slot.
 */
package zentetro.norvitix.video.downloader.settings

import android.util.SparseArray
import com.sysatro.observable.Observable
import com.sysatro.observable.StickyFlowObserver
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils
import zentetro.norvitix.video.downloader.locationbar.SearchEngineManager.SearchEngine
import java.lang.reflect.Type

object SettingObservable {

    /**
     * Entries are added on the first registration for a code and removed when that code's observer
     * count drops to zero.
     */
    private val observables = SparseArray<Observable<SettingEvent>>()
    /**
     * Lazy, so the reflection scan runs once, on the first code lookup; that lookup can come from
     * constructing any event, since event constructors call getTypeCode.
     */
    private val typeMapHolder = lazy { buildTypeCodeMap() }
    private val typeMap get() = typeMapHolder.value

    /**
     * -1 marks a type that is not a nested SettingEvent subclass; callers then do nothing.
     */
    private fun getTypeCode(type: Type) = typeMap[type] ?: -1

    internal fun getObservables() = observables

    internal fun createEventForType(type: Type): SettingEvent? = createEvent(type)

    fun <T : SettingEvent> registerObserver(observer: StickyFlowObserver<T, *>) {
        val type = observer.type() ?: return
        val code = getTypeCode(type)
        if (code == -1) return
        // Created on first use, so no observable exists for event types nobody watches.
        val observable = observables[code] ?: TypedSettingObservable(type, code).also {
            observables.put(code, it)
        }
        @Suppress("UNCHECKED_CAST")
        observable.addObserver(observer as StickyFlowObserver<SettingEvent, *>)
    }

    fun <T : SettingEvent> unregisterObserver(observer: StickyFlowObserver<T, *>) {
        val type = observer.type() ?: return
        val code = getTypeCode(type)
        if (code == -1) return
        @Suppress("UNCHECKED_CAST")
        val observable = observables[code] as? Observable<SettingEvent> ?: return
        observable.removeObserver(observer as StickyFlowObserver<SettingEvent, Any>)
        // Removes the empty observable so a later registration builds a fresh
        // TypedSettingObservable.
        if (observable.observerCount == 0) {
            observables.remove(code)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : SettingEvent> dispatch(data: T) {
        // With no observer registered for this code, the event is discarded here rather than
        // stored.
        val observable = observables[data.code] as? Observable<T> ?: return
        observable.notifyObservers(data)
    }

    // Each public nested event class gets its position among this object's member classes as its code.
    private fun buildTypeCodeMap(): HashMap<Type, Int> {
        val result = HashMap<Type, Int>()
        // Class.getClasses returns public member classes, and the index counts every one of them,
        // including SettingEvent itself, so the codes can skip numbers.
        SettingObservable::class.java.classes.forEachIndexed { index, clazz ->
            if (clazz != SettingEvent::class.java && SettingEvent::class.java.isAssignableFrom(clazz)) {
                result[clazz] = index
            }
        }
        return result
    }

    // Builds an event carrying the current setting value, used as the initial value for new observers.
    private fun createEvent(type: Type): SettingEvent? = when (type) {
        SearchEngineType::class.java -> SearchEngineType(BrowserSettings.instance.getSearchEngineType())
        // No earlier type is known here, so both fields hold the current network type.
        NetworkChanged::class.java -> NetworkChanged(BrowserSettings.instance.getCurrentNetType(), BrowserSettings.instance.getCurrentNetType())
        WebFontSizeChanged::class.java -> WebFontSizeChanged(BrowserSettings.instance.getTextSizeFloat())
        TraceModeChanged::class.java -> TraceModeChanged(BrowserSettings.instance.getEnableTracing())
        SettingIconChange::class.java -> SettingIconChange(BrowserSettings.instance.getHasUnreadSetting())
        SettingLoginStatus::class.java -> SettingLoginStatus(UserInfoUtils.getLoginStatus() == 256)
        AutoCollapseBottomBar::class.java -> AutoCollapseBottomBar(BrowserSettings.instance.getAutoBottomBarCollapseToggle())
        else -> null
    }

    /**
     * dispatch uses code to pick the observable; a class missing from the map would carry -1 and
     * never be delivered.
     */
    abstract class SettingEvent(val code: Int)

    data class SearchEngineType(val type: SearchEngine) : SettingEvent(getTypeCode(SearchEngineType::class.java))

    data class NetworkChanged(val lastType: BrowserSettings.NetType, val curType: BrowserSettings.NetType) : SettingEvent(getTypeCode(NetworkChanged::class.java))

    data class WebFontSizeChanged(val size: Int) : SettingEvent(getTypeCode(WebFontSizeChanged::class.java))

    data class TraceModeChanged(val isTrace: Boolean) : SettingEvent(getTypeCode(TraceModeChanged::class.java))

    data class SettingIconChange(val hasRedPoint: Boolean) : SettingEvent(getTypeCode(SettingIconChange::class.java))

    /**
     * Passes a fixed 0 instead of looking up its code, and its equality and hash depend only on
     * uid.
     */
    class UserInfoUid protected constructor() : SettingEvent(0) {
        private var uid: String? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is UserInfoUid && uid == other.uid
        }

        override fun hashCode(): Int = uid?.hashCode() ?: 0

        override fun toString(): String = "UserInfoUid(uid=$uid)"
    }

    data class SettingLoginStatus(val login: Boolean) : SettingEvent(getTypeCode(SettingLoginStatus::class.java))

    /**
     * createEvent has no branch for it, so it yields no initial value.
     */
    class SettingEmptyEvent : SettingEvent(getTypeCode(SettingEmptyEvent::class.java))

    data class AutoCollapseBottomBar(val enable: Boolean) : SettingEvent(getTypeCode(AutoCollapseBottomBar::class.java))

    /** A MainPreference key whose value changed; not sticky (createEvent makes none). */
    class KeyChange(private val changedKey: MainPreference.Key) : SettingEvent(getTypeCode(KeyChange::class.java)) {
        fun getKey(): MainPreference.Key = changedKey
    }
}
