package com.google.android.gms.common.stats;

import android.os.PowerManager;
import android.text.TextUtils;

@Deprecated
public class WakeLockKeys {

    // Process id in the high bits, the lock's identity hash in the low bits, then the optional suffix.
    public static String buildKey(PowerManager.WakeLock wakeLock, String suffix) {
        // Example: pid 5 and hash 7 give 5 << 32 | 7 = 21474836487; the suffix is then appended
        // directly.
        String lockId = String.valueOf(((long) android.os.Process.myPid() << 32) | System.identityHashCode(wakeLock));
        String suffixOrEmpty = String.valueOf(TextUtils.isEmpty(suffix) ? "" : suffix);
        return suffixOrEmpty.length() != 0 ? lockId.concat(suffixOrEmpty) : new String(lockId);
    }
}
