package zentetro.norvitix.calmeto.main.analytics;

import com.common.unit.AnalyticsLogger;

/** Analytics events of the app's share entries. */
public final class ShareTracker {
    private ShareTracker() {
    }

    /** The invitation page asked for the share dialog. */
    public static void reportShare() {
        // This name is the event's key in analytics; a new name counts as a new event.
        AnalyticsLogger.logEvent("earn_share_click");
    }
}
