/*
 * Tracks running tasks in a registry keyed by the task object and tells listeners when each one is
 * registered, started, reset and unregistered. A Trigger walks the registry under the shared lock.
 * For each started target it sets the elapsed tickTime and the thread's current stack, then calls
 * process on every listener whose shouldProcess accepts it. The owner sets trigger and adds
 * listeners, then calls start.
 */
package com.qihoo.sdk.report.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.qihoo.sdk.report.common.Utils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WatcherMonitor {

    /**
     * shouldProcess and process run on the tick thread while the registry lock is held, so slow
     * work there stalls register, markStarted, markReset and unregister on other threads. The
     * remaining callbacks run outside the lock on the calling thread.
     */
    public interface WatcherListener {
        void onRegistered(WatchTarget target);

        void onStopping(WatchTarget target);

        void onStarted(WatchTarget target);

        void onReset(WatchTarget target);

        boolean shouldProcess(WatchTarget target);

        void process(WatchTarget target);
    }

    final class PeriodicTrigger implements Trigger {
        private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        private final int intervalSeconds;
        private volatile ScheduledFuture future;

        private PeriodicTrigger() {
            this.intervalSeconds = 5;
        }

        public final void start() {
            // The first start sets future, so any later start sees it non-null and schedules
            // nothing.
            if (this.future == null) {
                // The first tick runs at once, then every intervalSeconds at a fixed rate. The
                // body catches everything, because a thrown exception would cancel all later runs
                // of a fixed-rate task.
                this.future = this.scheduler.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Utils.logDebug("TargetWatchersMonitor", "tickWatchers");
                            synchronized (WatcherMonitor.this.lock) {
                                for (WatchTarget w : WatcherMonitor.this.watchers.values()) {
                                    // Only started targets get new timings: one started at
                                    // elapsedRealtime 100000 and ticked at 137000 gets a tickTime
                                    // of 37000. Other targets keep their previous values but still
                                    // reach the listeners.
                                    if (w.startTime >= 0L) {
                                        w.tickTime = SystemClock.elapsedRealtime() - w.startTime;
                                        w.tickStack = w.thread.getStackTrace();
                                    }
                                    for (WatcherListener l : WatcherMonitor.this.listeners) {
                                        if (l.shouldProcess(w)) {
                                            l.process(w);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            Utils.logError("TargetWatchersMonitor", "run", e);
                        }
                    }
                }, 0L, (long) this.intervalSeconds, TimeUnit.SECONDS);
            }
        }

        PeriodicTrigger(byte unused) {
            this();
        }
    }

    final class TimeTickTrigger implements Trigger {
        private final Context context;

        TimeTickTrigger(Context context) {
            this.context = context;
        }

        public final void start() {
            // TIME_TICK is sent once a minute and only to receivers registered at runtime, so this
            // trigger ticks about every 60 seconds.
            IntentFilter filter = new IntentFilter("android.intent.action.TIME_TICK");
            this.context.registerReceiver(new BroadcastReceiver() {
                public final void onReceive(Context context, Intent intent) {
                    // onReceive runs on the main thread, so the walk is handed to the executor
                    // instead of holding the lock there.
                    WatcherMonitor.this.executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Utils.logDebug("TargetWatchersMonitor", "tickWatchers");
                                synchronized (WatcherMonitor.this.lock) {
                                    for (WatchTarget w : WatcherMonitor.this.watchers.values()) {
                                        if (w.startTime >= 0L) {
                                            w.tickTime = SystemClock.elapsedRealtime() - w.startTime;
                                            w.tickStack = w.thread.getStackTrace();
                                        }
                                        for (WatcherListener l : WatcherMonitor.this.listeners) {
                                            if (l.shouldProcess(w)) {
                                                l.process(w);
                                            }
                                        }
                                    }
                                }
                            } catch (Throwable e) {
                                Utils.logError("TargetWatchersMonitor", "onReceive", e);
                            }
                        }
                    });
                }
            }, filter);
        }
    }

    public interface Trigger {
        void start();
    }

    private final Object lock = new Object();
    /**
     * Every get, put and remove goes through lock because WeakHashMap is not thread-safe. Keys are
     * the original task objects, not their wrappers.
     */
    private final Map<Object, WatchTarget> watchers = new WeakHashMap<Object, WatchTarget>();
    Trigger trigger;
    /**
     * Copy-on-write, so listeners can be iterated without the lock while ticks and callbacks run
     * on several threads.
     */
    final List<WatcherListener> listeners = new CopyOnWriteArrayList<>();
    final ExecutorService executor = Utils.getExecutor();


    final void register(Object target) {
        // The stack is captured on the registering thread: the worker for one-shot tasks, or the
        // caller of scheduleAtFixedRate for repeating ones. Registering the same target again
        // replaces its entry.
        WatchTarget watchTarget = new WatchTarget(Thread.currentThread().getStackTrace(), target);

        synchronized (this.lock) {
            this.watchers.put(target, watchTarget);
        }

        for (WatcherListener l: this.listeners) {
            l.onRegistered(watchTarget);
        }

    }

    final void markStarted(Object target) {
        // Read under the lock, like put and remove, so it cannot race with a concurrent
        // registration or tick.
        WatchTarget watchTarget;
        synchronized (this.lock) {
            watchTarget = this.watchers.get(target);
        }

        if (watchTarget != null) {
            watchTarget.start();

            for (WatcherListener l : this.listeners) {
                l.onStarted(watchTarget);
            }
        }

    }

    final void markReset(Object target) {
        WatchTarget watchTarget;
        synchronized (this.lock) {
            watchTarget = this.watchers.get(target);
        }

        if (watchTarget != null) {
            watchTarget.reset();

            for (WatcherListener l : this.listeners) {
                l.onReset(watchTarget);
            }
        }

    }

    final void unregister(Object target) {
        WatchTarget watchTarget;
        synchronized (this.lock) {
            watchTarget = this.watchers.get(target);
        }

        if (watchTarget != null) {
            // The target is stopped first and then removed, so no later tick sees it. Listeners
            // get onStopping only after the removal.
            watchTarget.stop();

            synchronized (this.lock) {
                this.watchers.remove(target);
            }

            for (WatcherListener l : this.listeners) {
                l.onStopping(watchTarget);
            }
        }

    }
}
