/*
 * Default ExecutorFactory that builds single-thread executors, plain and scheduled, on top of a
 * ThreadFactory the caller supplies.
 */
package com.google.android.gms.internal.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DefaultExecutorFactory implements ExecutorFactory {
    public final ExecutorService newSingleThreadExecutor(final ThreadFactory threadFactory, final int n) {
        // One core and one maximum thread with an unbounded queue, so tasks run one at a time in
        // the order they were submitted.
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        // Lets the lone thread end after 60 idle seconds; the next task starts a new thread.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // Wrapped so callers cannot cast back to ThreadPoolExecutor and change the pool size or
        // timeout.
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }

    public final ScheduledExecutorService newScheduledSingleThreadExecutor(final int n, final ThreadFactory threadFactory, final int n2) {
        // Scheduled pool with one core thread, wrapped the same way against reconfiguration.
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, threadFactory));
    }
}
