/*
 * Contract for creating single-thread executors, plain and scheduled, from a ThreadFactory;
 * DefaultExecutorFactory is the implementation ExecutorProvider starts with.
 */
package com.google.android.gms.internal.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface ExecutorFactory {
    ExecutorService newSingleThreadExecutor(final ThreadFactory p0, final int p1);

    ScheduledExecutorService newScheduledSingleThreadExecutor(final int p0, final ThreadFactory p1, final int p2);
}
