/*
 * Wraps a one-shot Callable so the monitor registers it and starts timing it on the thread that
 * calls it. A finally block then unregisters it, so a thrown exception still ends the watch.
 */
package com.qihoo.sdk.report.watch;

import java.util.concurrent.Callable;

final class WatchedCallable implements Callable {
    private final Callable callable;
    private final WatcherMonitor monitor;

    WatchedCallable(Callable callable, WatcherMonitor watcherMonitor) {
        this.callable = callable;
        this.monitor = watcherMonitor;
    }

    public final Object call() throws Exception {
        this.monitor.register(this.callable);
        this.monitor.markStarted(this.callable);

        Object result;
        try {
            result = this.callable.call();
        } finally {
            this.monitor.unregister(this.callable);
        }

        return result;
    }
}
