/*
 * Gives out one shared wake lock logger through getInstance. Both logging methods have empty
 * bodies, so calls to them record nothing.
 */
package com.google.android.gms.common.stats;

import java.util.List;

@Deprecated
public class WakeLockLogger {
    private static WakeLockLogger instance = new WakeLockLogger();
    private static boolean enabled = false;

    public static WakeLockLogger getInstance() {
        return instance;
    }

    public void logEvent(android.content.Context context, String str, int i, String str2, String str3, String str4, int i2, List<String> list) {
    }

    /**
     * Takes the same arguments as logEvent plus one extra long value; its body is also empty.
     */
    public void logEventWithTimeout(android.content.Context context, String str, int i, String str2, String str3, String str4, int i2, List<String> list, long j) {
    }
}
