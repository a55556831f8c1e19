/*
 * Lazily creates one process-wide factory for single-thread scheduled executors, using the default
 * factory, and returns it.
 */
package com.google.android.gms.common.concurrent;

import java.util.concurrent.ScheduledExecutorService;

@Deprecated
public class ScheduledExecutorProvider {
    private static ScheduledExecutorFactory factory;

    @Deprecated
    public static synchronized ScheduledExecutorFactory getFactory() {
        if (factory == null) {
            factory = new DefaultScheduledExecutorFactory();
        }
        return factory;
    }

    public interface ScheduledExecutorFactory {
        @Deprecated
        ScheduledExecutorService newSingleThreadScheduledExecutor();
    }
}
