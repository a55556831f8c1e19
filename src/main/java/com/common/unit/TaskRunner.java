/*
 * Runs pendingTask on the calling thread when one is set and leaves it in place, so repeated calls
 * run it again.
 */
package com.common.unit;

public class TaskRunner {

    private static Runnable pendingTask;

    public static void runPendingTask() {
        if (pendingTask != null) pendingTask.run();
    }
}
