package zentetro.norvitix.video.storage.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: an action within MIN_INTERVAL_MS of the last accepted one is throttled.
 */
public final class ActionThrottle {
    private static final long MIN_INTERVAL_MS = 500L;
    private static long lastActionTime;

    private ActionThrottle() {
    }

    public static synchronized boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (lastActionTime != 0L && now - lastActionTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastActionTime = now;
        return false;
    }
}
