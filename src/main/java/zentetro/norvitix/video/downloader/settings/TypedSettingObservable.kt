/*
 * Holds observers for one setting event class, supplies their sticky initial value, and removes
 * itself from SettingObservable's shared table when its last observer leaves.
 */
package zentetro.norvitix.video.downloader.settings

import com.sysatro.observable.LastValue
import com.sysatro.observable.Observable
import com.sysatro.observable.StickyFlowObserver
import zentetro.norvitix.video.downloader.settings.SettingObservable.SettingEvent
import java.lang.reflect.Type

internal class TypedSettingObservable(
        private val type: Type,
        private val code: Int
) : Observable<SettingEvent>() {
    /**
     * Returns null for types createEvent does not handle, such as KeyChange, so there is nothing
     * to replay.
     */
    override fun createLastData(): LastValue<SettingEvent>? {
        val event = SettingObservable.createEventForType(type) ?: return null
        return LastValue(event)
    }

    override fun removeObserver(observer: StickyFlowObserver<SettingEvent, *>) {
        super.removeObserver(observer)
        if (observerCount == 0) {
            SettingObservable.getObservables().remove(code)
        }
    }
}
