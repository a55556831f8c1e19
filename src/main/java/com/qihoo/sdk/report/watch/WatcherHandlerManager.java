/*
 * Sets up one process-wide WatcherMonitor with a listener that reports tasks running past a
 * threshold, and wraps executors so their tasks are watched. The constructor runs once through
 * getInstance. In debug mode it picks a 5-second periodic trigger and a 5000 ms threshold;
 * otherwise it uses the system time-tick broadcast and 30000 ms. On each tick,
 * ReportingWatcherHandler picks over-threshold targets not yet reported and posts a JSON report
 * from a one-thread executor. The wrap helpers pass the static monitor that the constructor sets,
 * so getInstance has to run before them.
 */
package com.qihoo.sdk.report.watch;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ConfigUtils;
import com.qihoo.sdk.report.common.Utils;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WatcherHandlerManager {
    private static volatile WatcherHandlerManager instance;
    private static volatile Context appContext;
    private static volatile WatcherMonitor monitor;
    private static WatcherMonitor.WatcherListener listener;
    /**
     * Threshold in milliseconds, compared against WatchTarget.tickTime. The constructor lowers it
     * to 5000 in debug mode, and each report also includes it.
     */
    private static long maxTime = 30000L;
    /**
     * With a core size of zero and an unbounded queue, uploads run one at a time in submission
     * order on a single thread, which exits as soon as the queue is empty.
     */
    private static ExecutorService executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static WatcherHandlerManager getInstance(Context context) {
        // The application context is stored once from the first caller, outside the lock, so
        // contexts passed by later callers are ignored.
        if (WatcherHandlerManager.appContext == null) {
            WatcherHandlerManager.appContext = context.getApplicationContext();
        }
        if (WatcherHandlerManager.instance == null) {
            synchronized (WatcherHandlerManager.class) {
                if (WatcherHandlerManager.instance == null) {
                    WatcherHandlerManager.instance = new WatcherHandlerManager(context);
                }
            }
        }
        return WatcherHandlerManager.instance;
    }

    private WatcherHandlerManager(Context context) {
        // When disabled, monitor and listener stay null. The wrap helpers check the same flag and
        // return executors unchanged.
        if (QHConfig.isDisableTimeTickTrigger()) {
            Utils.logDebugWithThrowable("WatcherHandlerManager", "time tick monitor is disable", null);
        } else {
            monitor = new WatcherMonitor();
            listener = new ReportingWatcherHandler();

            // TIME_TICK comes once a minute, so in release mode a slow task is first reported
            // between about 30 and 90 s after it starts, depending on where it falls between
            // ticks. In debug mode the 5000 ms threshold with 5-second ticks reports it between
            // about 5 and 10 s.
            if (QHConfig.isDebugMode(context)) {
                maxTime = 5000L;
                monitor.trigger = monitor.new PeriodicTrigger((byte) 0);
            } else {
                monitor.trigger = monitor.new TimeTickTrigger(context);
            }
            monitor.listeners.add(listener);
            monitor.trigger.start();
        }
    }

    /**
     * Reports each running target at most once per run. Its id goes into seenTargets on the first
     * report and leaves when the target is reset or stopped.
     */
    static final class ReportingWatcherHandler implements WatcherMonitor.WatcherListener {
        private final Set<Long> seenTargets = new HashSet<Long>();

        @Override
        public boolean shouldProcess(WatchTarget target) {
            // The comparison is strict: with the 30000 ms threshold, a tickTime of 30000 is
            // skipped and 30001 is reported, unless the id is already in seenTargets.
            return (target.tickTime > maxTime) && (!this.seenTargets.contains(target.info().id));
        }

        @Override
        public void process(final WatchTarget watchTarget) {
            Utils.logDebug("WatcherHandlerImpl", "process: " + watchTarget);
            // The id is recorded before any checks, so later ticks skip this target even when
            // manual mode, safe mode or the upload setting stops the report, or the upload fails.
            this.seenTargets.add(watchTarget.info().id);
            boolean isManualMode = QHConfig.isManualMode(appContext);
            if (!isManualMode && !QHConfig.isSafeModel(appContext)) {
                if (Utils.isUploadAllowed(appContext)) {
                    try {
                        Runnable runnable = new Runnable() {
                            public void run() {
                                try {
                                    // The report is built on the upload thread, so it reads the
                                    // target's fields when this task runs, which can be later than
                                    // the tick that chose it.
                                    final JSONObject json = new JSONObject();
                                    json.put("enqueueTime", watchTarget.enqueueTime);
                                    json.put("tickTime", watchTarget.tickTime);
                                    json.put("startTime", watchTarget.startTime);
                                    json.put("info", watchTarget.info().toString());
                                    // Each stack is joined with one frame per line and left out
                                    // when null or empty. tickStack is the running thread's stack
                                    // captured at the last tick.
                                    StackTraceElement[] stack = watchTarget.callerStack;
                                    if (stack != null && stack.length > 0) {
                                        StringBuilder builder = new StringBuilder();
                                        for (StackTraceElement trace : stack) {
                                            builder.append(trace.toString()).append("\n");
                                        }
                                        json.put("callerStack", builder.toString());
                                    }
                                    stack = watchTarget.tickStack;
                                    if (stack != null && stack.length > 0) {
                                        StringBuilder builder = new StringBuilder();
                                        for (StackTraceElement trace : stack) {
                                            builder.append(trace.toString()).append("\n");
                                        }
                                        json.put("tickStack", builder.toString());
                                    }
                                    json.put("packageName", appContext.getPackageName());
                                    json.put("channel", QHStatAgent.getChannel(appContext));
                                    json.put("appkey", Utils.getAppKey());
                                    json.put("androidId", Utils.getAndroidId(appContext));
                                    json.put("isDebug", QHConfig.isDebugMode(appContext));
                                    json.put("maxTime", maxTime);
                                    final String jsonData = json.toString();
                                    Utils.logDebug("WatcherHandlerImpl", "jsonData: " + jsonData);
                                    // The encoded JSON goes as the content parameter of a
                                    // form-style body posted to ConfigUtils.uploadUrl.
                                    String body = "p=msdk&content=" + Utils.encodeContent(jsonData);
                                    HttpURLConnection connect = null;
                                    try {
                                        connect = Utils.openConnection(ConfigUtils.uploadUrl, "POST", body, "UTF-8");
                                        // Any status other than 200 counts as a failure and goes
                                        // to the catch below.
                                        if (connect.getResponseCode() != 200) {
                                            throw new Exception("upload failed");
                                        }
                                        try {
                                            Utils.readStream(connect.getInputStream());
                                            if (connect != null) {
                                                connect.disconnect();
                                                return;
                                            }
                                            return;
                                        } catch (Throwable readError) {
                                            Utils.logError("WatcherHandlerImpl", "process", readError);
                                            return;
                                        }
                                    } catch (Throwable uploadError) {
                                        // The failure is logged and rewrapped. If a connection was
                                        // opened, the inner catch drains and closes it before
                                        // rethrowing to the outer catch, which logs the error
                                        // again.
                                        try {
                                            Utils.logError("WatcherHandlerImpl", "readFromPath", uploadError);
                                            throw new Exception(uploadError);
                                        } catch (Throwable wrapped) {
                                            if (connect != null) {
                                                try {
                                                    Utils.readStream(connect.getInputStream());
                                                } catch (Throwable e) {
                                                    Utils.logError("WatcherHandlerImpl", "process", e);
                                                    return;
                                                }
                                            }
                                            if (connect != null) {
                                                connect.disconnect();
                                            }
                                            throw wrapped;
                                        }
                                    }
                                } catch (Throwable error) {
                                    Utils.logError("WatcherHandlerImpl", "process", error);
                                }
                            }
                        };
                        executor.submit(runnable);
                    } catch (Throwable submitError) {
                        Utils.logError("WatcherHandlerImpl", "", submitError);
                    }
                }
            }
        }

        /**
         * Clearing the id here and in onReset lets the same task object be reported again if a
         * later run is also slow, as with a fixed-rate task that is reset after every run.
         */
        @Override
        public void onStopping(WatchTarget target) {
            Utils.logDebug("WatcherHandlerImpl", "onTargetStopping: " + target);
            this.seenTargets.remove(target.info().id);
        }

        @Override
        public void onStarted(WatchTarget target) {
            Utils.logDebug("WatcherHandlerImpl", "onTargetStarted: " + target);
        }

        @Override
        public void onRegistered(WatchTarget target) {
            Utils.logDebug("WatcherHandlerImpl", "onTargetRegistered: " + target);
        }

        @Override
        public void onReset(WatchTarget target) {
            Utils.logDebug("WatcherHandlerImpl", "onTargetReset: " + target);
            this.seenTargets.remove(target.info().id);
        }
    }

    /**
     * Returns a proxy bound to the static monitor, or the executor itself when the time-tick
     * monitor is disabled.
     */
    public static ExecutorService wrapExecutor(ExecutorService executorService) {
        if (QHConfig.isDisableTimeTickTrigger()) {
            Utils.logDebugWithThrowable("WatcherHandlerManager", "time tick monitor is disable", null);
        } else {
            return WatchedExecutors.wrapExecutor(executorService, monitor);
        }
        return executorService;
    }

    public static ScheduledExecutorService wrapScheduledExecutor(ScheduledExecutorService scheduledService) {
        if (QHConfig.isDisableTimeTickTrigger()) {
            Utils.logDebugWithThrowable("WatcherHandlerManager", "time tick monitor is disable", null);
        } else {
            return WatchedExecutors.wrapScheduledExecutor(scheduledService, monitor);
        }
        return scheduledService;
    }
}
