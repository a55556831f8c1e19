/*
 * Debounces clicks across the process: one shared instance keeps the time of the last accepted
 * click and refuses any other click within the interval.
 */
package com.common.unit;

import android.os.SystemClock;

public class ClickThrottle {

    private long lastTimeMillis;

    /**
     * The holder class defers creating the instance until getInstance first runs.
     */
    private static class InstanceHolder {
        static ClickThrottle INSTANCE = new ClickThrottle();
    }

    public static ClickThrottle getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 尝试获取点击资格
     */
    public synchronized boolean tryAcquireClick() {
        return isIntervalElapsed(1500);
    }

    public synchronized boolean isIntervalElapsed(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        // The test is strictly greater. With the last click at 10000 ms and a 1500 ms interval,
        // 11500 is refused and 11501 is accepted, and only accepted clicks move the timestamp.
        if ((now - lastTimeMillis) > intervalMillis) {
            lastTimeMillis = now;
            return true;
        }
        return false;
    }

}
