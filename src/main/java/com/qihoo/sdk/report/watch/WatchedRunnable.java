/*
 * Wraps a one-shot Runnable so it is registered and marked started on the thread that runs it. A
 * finally block unregisters it even when the task throws.
 */
package com.qihoo.sdk.report.watch;

final class WatchedRunnable implements Runnable {
    private final Runnable runnable;
    private final WatcherMonitor monitor;

    WatchedRunnable(Runnable runnable, WatcherMonitor watcherMonitor) {
        this.runnable = runnable;
        this.monitor = watcherMonitor;
    }

    public final void run() {
        this.monitor.register(this.runnable);
        this.monitor.markStarted(this.runnable);

        try {
            this.runnable.run();
        } finally {
            this.monitor.unregister(this.runnable);
        }

    }
}
