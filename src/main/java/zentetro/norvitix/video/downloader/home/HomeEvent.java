/*
 * Declares a one-method contract for dispatching an event type with optional arguments, enums
 * naming the bottom-bar tabs and the header display modes, and a shared constant holding the one
 * EventsHolder instance.
 */
package zentetro.norvitix.video.downloader.home;

import androidx.annotation.Nullable;

public interface HomeEvent {
    void dispatchEvent(int eventType, @Nullable Object... args);
    HomeEvent.EventsHolder events = HomeEvent.EventsHolder.INSTANCE;

    enum BottomTab {

        MainHome,
        MainDownloads,
        MainVpn,
        MainRefresh,
        MainMe;
    }

    enum HeaderMode {
        ForceShow,
        HideEnable,
        InAnim
    }

    final class EventsHolder {
        static final EventsHolder INSTANCE = new EventsHolder();

        private EventsHolder() {
        }

    }

}
