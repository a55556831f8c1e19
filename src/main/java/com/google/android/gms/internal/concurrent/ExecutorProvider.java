/*
 * Holds the process-wide ExecutorFactory, set to a DefaultExecutorFactory when the class loads and
 * returned by getFactory. Because the field is volatile, every thread sees a newly assigned
 * factory.
 */
package com.google.android.gms.internal.concurrent;

public final class ExecutorProvider {
    public static ExecutorFactory getFactory() {
        return ExecutorProvider.factory;
    }

    private static final ExecutorFactory defaultFactory;

    private static volatile ExecutorFactory factory;

    static {
        defaultFactory = new DefaultExecutorFactory();
        factory = ExecutorProvider.defaultFactory;
    }
}
