/*
 * Default factory whose scheduled executors come from the shared ExecutorProvider instance at
 * default thread priority.
 */
package com.google.android.gms.common.concurrent;

import com.google.android.gms.internal.executors.ExecutorProvider;
import com.google.android.gms.internal.executors.ThreadPriority;

import java.util.concurrent.ScheduledExecutorService;

final class DefaultScheduledExecutorFactory implements ScheduledExecutorProvider.ScheduledExecutorFactory {

    @Override
    public final ScheduledExecutorService newSingleThreadScheduledExecutor() {
        // A pool size of 1 gives a single worker thread, so scheduled tasks run one after another.
        return ExecutorProvider.getInstance().newScheduledExecutor(1, ThreadPriority.DEFAULT);
    }
}
