package zentetro.norvitix.calmeto.main.crash;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The app's uncaught-exception handler: it hands each crash to crash reporting, then to the
 * handler that was in place before it, which ends the process as usual.
 */
public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    private ExceptionReporter(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * This replaces the process-wide default; previous should be the handler read before, which
     * ends the process.
     */
    public static void install(Context context, Thread.UncaughtExceptionHandler previous) {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(previous));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // Recorded first, because the previous handler ends the process and nothing would run
            // after it.
            FirebaseCrashlytics.getInstance().recordException(throwable);
        } catch (Throwable ignored) {
            // reporting must never hide the crash itself
        }
        // With no previous handler only the report is made; nothing here ends the process.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
