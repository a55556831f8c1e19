/*
 * Builds dynamic proxies over an ExecutorService or a ScheduledExecutorService that wrap each task
 * given to a submitting method before forwarding the call to the real executor. One-shot tasks
 * become WatchedRunnable or WatchedCallable, which register with the monitor only when they begin
 * running. A Runnable given to scheduleAtFixedRate is registered at scheduling time and wrapped in
 * TickedRunnable, so each run starts and resets one lasting entry. Other calls reach the wrapped
 * executor with their arguments untouched.
 */
package com.qihoo.sdk.report.watch;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class WatchedExecutors {
    /**
     * The proxy implements only ExecutorService, so callers must hold the result through that
     * interface. Every call made on it goes through ExecutorHandler.
     */
    public static ExecutorService wrapExecutor(ExecutorService executorService, WatcherMonitor watcherMonitor) {
        return (ExecutorService)Proxy.newProxyInstance(WatchedExecutors.class.getClassLoader(), new Class<?>[] {ExecutorService.class}, new WatchedExecutors.ExecutorHandler(executorService, watcherMonitor));
    }

    public static ScheduledExecutorService wrapScheduledExecutor(ScheduledExecutorService scheduledService, WatcherMonitor watcherMonitor) {
        return (ScheduledExecutorService)Proxy.newProxyInstance(WatchedExecutors.class.getClassLoader(), new Class<?>[] {ScheduledExecutorService.class}, new WatchedExecutors.ScheduledExecutorHandler(scheduledService, watcherMonitor));
    }

    static final class ScheduledExecutorHandler implements InvocationHandler {
        private final ScheduledExecutorService scheduledService;
        private final WatcherMonitor monitor;

        ScheduledExecutorHandler(ScheduledExecutorService scheduledService, WatcherMonitor watcherMonitor) {
            this.scheduledService = scheduledService;
            this.monitor = watcherMonitor;
        }

        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Covers schedule, scheduleAtFixedRate and scheduleWithFixedDelay, whose first
            // argument is the task. Calls to submit and execute on this proxy do not match and
            // reach the executor unwrapped.
            if (method.getName().startsWith("schedule")) {
                if (args[0] instanceof Runnable) {
                    // Only scheduleAtFixedRate matches, so a scheduleWithFixedDelay task takes the
                    // else branch and is registered and unregistered again on every run.
                    if (method.getName().contains("Rate")) {
                        // Repeating tasks are registered once here and reset after each run
                        this.monitor.register(args[0]);
                        args[0] = new TickedRunnable((Runnable) args[0], this.monitor);
                    } else {
                        args[0] = new WatchedRunnable((Runnable) args[0], this.monitor);
                    }
                } else {
                    // A null task fails both instanceof checks and is rejected here before the
                    // executor sees it.
                    if (!(args[0] instanceof Callable)) {
                        throw new UnsupportedOperationException();
                    }

                    args[0] = new WatchedCallable((Callable) args[0], this.monitor);
                }
            }

            // Reflection wraps exceptions from the target in InvocationTargetException, which is
            // unwrapped so the caller sees the original exception.
            try {
                return method.invoke(this.scheduledService, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    static final class ExecutorHandler implements InvocationHandler {
        private final ExecutorService service;
        private final WatcherMonitor monitor;

        ExecutorHandler(ExecutorService executorService, WatcherMonitor watcherMonitor) {
            this.service = executorService;
            this.monitor = watcherMonitor;
        }

        public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only the first argument is wrapped, so submit(Runnable, result) keeps its result
            // value. Calls to invokeAll, invokeAny and the lifecycle methods pass through
            // unwrapped.
            if ((method.getName().equals("submit") || method.getName().equals("execute")) && args.length > 0) {
                if (args[0] instanceof Runnable) {
                    args[0] = new WatchedRunnable((Runnable) args[0], this.monitor);
                } else {
                    if (!(args[0] instanceof Callable)) {
                        throw new UnsupportedOperationException();
                    }

                    args[0] = new WatchedCallable((Callable) args[0], this.monitor);
                }
            }

            try {
                return method.invoke(this.service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }
}
