/*
 * Runs one doInBackground call through a PriorityRunnable that wraps a Callable, then posts
 * onPostExecute or onCancelled through BusyManager. execute only marks the task RUNNING and calls
 * onPreExecute on the calling thread; the work itself is driven by whoever runs the runnable
 * returned by getTask. Two atomic flags coordinate the worker and done(): once the worker starts,
 * it posts its own result, and done() posts only if the worker never began. cancel sets the cancel
 * flag before cancelling the runnable.
 */
package com.sysatro.async;

import android.os.Binder;
import android.os.Process;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask <Params, Progress, Result> {

    public static final Sentinel sentinel = new Sentinel();
    private static String logTag = "BusyAsync";
    public static final String getLogTag() {return logTag;
    }

    public static final class Sentinel {
        private Sentinel() {
            super();
        }
    }

    public enum Status {
        PENDING,RUNNING,FINISHED
    }

    private final WorkCallable<Params, Result> worker;
    private final AtomicBoolean cancelRequested;
    // Set once the worker has started; after that the result is posted from the worker itself.
    private final AtomicBoolean resultDelivered;
    private final PriorityRunnable<Result> task;

    /**
     * Volatile so a read from any thread sees the latest write from execute or the posted finish
     * callback.
     */
    private volatile Status state;

    public BackgroundTask(final Params... params) {
        state = Status.PENDING;
        cancelRequested = new AtomicBoolean();
        resultDelivered = new AtomicBoolean();
        worker = new WorkCallable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                // Set first, so that done() never posts a second callback once the worker has
                // started, even if doInBackground later throws.
                resultDelivered.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Params[] args = getParams();
                // Passing a copy keeps doInBackground from altering the params array captured by
                // the constructor.
                Result result = BackgroundTask.this.doInBackground(Arrays.copyOf(args, args.length));
                Binder.flushPendingCommands();
                // finish posts the callback and hands back the same value, which becomes the
                // runnable's result.
                return BackgroundTask.this.finish(result);
            }

            public Params[] getParams() {
                return params;
            }
        };
        task = new PriorityRunnable<Result>(worker) {
            @Override
            protected void done() {
                try {
                    // After a normal run deliver does nothing, because the worker has already
                    // posted through finish.
                    deliver(get());
                } catch(InterruptedException e) {
                    Log.w(BackgroundTask.getLogTag(), e);
                } catch(ExecutionException e) {
                    // Failures thrown by doInBackground resurface here with their original cause.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch(CancellationException e1) {
                    // This posts onCancelled only when the task was cancelled before the worker
                    // started; otherwise the worker's finish callback checks the cancel flag
                    // itself.
                    notifyCancelled();
                }
            }
        };
    }


    public final PriorityRunnable<?> getTask() {
        return task;
    }

    private final void deliver(Result result) {
        if(!resultDelivered.get())
            finish(result);
    }

    private final void notifyCancelled() {
        if(!resultDelivered.get())
            postCancelled();
    }

    private final Result finish(final Result result) {
        final class FinishPoster extends Lambda implements Function0 {
            FinishPoster(Result result) {
                super(0);
                this.result = result;
            }

            final Result result;

            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                // The cancel flag is read when the posted callback runs, not when it is posted, so
                // a cancel arriving after doInBackground returns still yields onCancelled instead
                // of onPostExecute.
                if(isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                    // FINISHED is set only on this success path; a cancelled task keeps whatever
                    // state it had before.
                    state = Status.FINISHED;
                }
            }
        }

        BusyManager.INSTANCE.postFunction(new FinishPoster(result));
        return result;
    }

    private final void postCancelled() {
        final class CancelPoster extends Lambda implements Function0 {
            CancelPoster() {
                super(0);
            }

            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                onCancelled();
            }
        }

        BusyManager.INSTANCE.postFunction(new CancelPoster());
    }

    public final void execute() {
        state = Status.RUNNING;
        onPreExecute();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onCancelled() {}

    protected void onPostExecute(Result result) {}

    protected void onPreExecute() {}

    public final boolean isCancelled() {
        return cancelRequested.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set before the runnable is cancelled, so isCancelled is already true when
        // done() or a pending finish callback checks it.
        cancelRequested.set(true);
        return task.cancel(mayInterruptIfRunning);
    }

    private static abstract class WorkCallable <Params, Result> implements Callable<Result> {
    }
}
