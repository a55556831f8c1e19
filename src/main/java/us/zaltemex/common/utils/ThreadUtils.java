package us.zaltemex.common.utils;

/**
 * Runs work off the main thread on TurboExecutor's pool, or on the main thread through
 * MainHandler. The several names are the ones the callers use for the same three moves.
 */
public class ThreadUtils {

    public static void execute(Runnable task) {
        // All four background names end here and share TurboExecutor's pool.
        TurboExecutor.execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void runOnBackground(Runnable task) {
        execute(task);
    }

    /** Always queued, even when called on the main thread. */
    public static void postOnUiThread(Runnable task) {
        // The task runs after the current main-thread work returns, never inline in the caller.
        MainHandler.getInstance().post(task);
    }

    public static void runOnMain(Runnable task) {
        postOnUiThread(task);
    }

    public static void runOnMainThread(Runnable task) {
        postOnUiThread(task);
    }

    public static void runOnUiThread(Runnable task) {
        postOnUiThread(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        // The delay is in milliseconds from now. A delay of 0 or less runs as soon as the queue
        // allows.
        MainHandler.getInstance().getHandler().postDelayed(task, delayMillis);
    }

    public static void postOnUiThreadDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }

    public static void runOnMainDelayed(Runnable task, long delayMillis) {
        postDelayed(task, delayMillis);
    }
}
