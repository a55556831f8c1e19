package com.common.unit;

public class TaskRunner {

    /** A log message that is built only when it is written. */
    public interface Loggable {
        String log();
    }

    private static Runnable pendingTask;

    /**
     * No-op while no task is set. The task runs on the caller's thread and is not cleared, so
     * repeat calls rerun it.
     */
    public static void runPendingTask() {
        if (pendingTask != null) pendingTask.run();
    }
}
