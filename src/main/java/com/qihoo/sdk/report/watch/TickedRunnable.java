/*
 * Wraps a repeating task so each run marks it started on the monitor and, even when the run
 * throws, resets it afterward without unregistering it.
 */
package com.qihoo.sdk.report.watch;

final class TickedRunnable implements Runnable {
    private final Runnable runnable;
    private final WatcherMonitor monitor;

    TickedRunnable(Runnable runnable, WatcherMonitor watcherMonitor) {
        this.runnable = runnable;
        this.monitor = watcherMonitor;
    }

    public final void run() {
        this.monitor.markStarted(this.runnable);

        try {
            this.runnable.run();
        } finally {
            this.monitor.markReset(this.runnable);
        }
    }
}
