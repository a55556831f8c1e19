package zentetro.norvitix.video.storage.util;

import android.content.Intent;

/**
 * Intent helpers that tolerate intents from other apps.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /** The string extra, or null when it is missing or the extras cannot be read. */
    public static String getStringExtra(Intent intent, String name) {
        // Extras from another app can fail to unparcel; that failure reads as a missing extra.
        try {
            return intent == null ? null : intent.getStringExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
