/*
 * Drives small integer task chains end to end under Robolectric and checks which steps run, with
 * what value and on which thread. Each test builds a chain and hands it to runToEnd. runToEnd
 * starts the chain on the value 1 and blocks in await until the chain's listener reports the end.
 * The steps store what they see in atomic holders, because they may run on another thread, and the
 * asserts read those holders afterwards.
 */
package com.sysatro.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Task chains as the download and home code build them: steps hop threads, errors reach a catch step. */
@RunWith(RobolectricTestRunner.class)
public class TaskChainTest {

    /**
     * Polls the latch every 10 ms for up to 30 s and idles the paused Robolectric main looper
     * between polls. Without the idle, work posted to the main thread would never run and the
     * latch could never fall. The final assert turns a timeout into a test failure.
     */
    public static void await(CountDownLatch done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
    }

    /** Runs the chain on 1 until its listener hears the end, and tells whether it was cancelled. */
    private static boolean runToEnd(TaskChain<Integer, Integer> chain) throws InterruptedException {
        // Starts as true, so only the listener's report can make the result false.
        AtomicBoolean cancelled = new AtomicBoolean(true);
        CountDownLatch done = new CountDownLatch(1);
        // The Unit returns satisfy the Kotlin function types that these lambdas implement.
        chain.param(1, flow -> {
            flow.setListener(wasCancelled -> {
                cancelled.set(wasCancelled);
                done.countDown();
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        await(done);
        return cancelled.get();
    }

    @Test
    public void stepsRunInOrderOnTheThreadsTheyAskFor() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<>();
        AtomicReference<Thread> last = new AtomicReference<>();
        AtomicReference<Integer> result = new AtomicReference<>();
        // Worked value: the first step turns the input 1 into 2. The map that onAsync sends to a
        // worker thread turns it into 20. The last map, which onMain places on the main thread,
        // stores 20.
        TaskChain<Integer, Integer> chain = TaskChain.Companion.<Integer, Integer>createChain((flow, v) -> v + 1)
                .map((Function1<Integer, Integer>) v -> {
                    worker.set(Thread.currentThread());
                    return v * 10;
                }).onAsync()
                .map((Function1<Integer, Integer>) v -> {
                    last.set(Thread.currentThread());
                    result.set(v);
                    return v;
                }).onMain();
        boolean cancelled = runToEnd(chain);

        assertEquals(Integer.valueOf(20), result.get());
        assertTrue(worker.get().getName().startsWith("Busy-"));
        assertEquals(Looper.getMainLooper().getThread(), last.get());
        assertFalse(cancelled);
    }

    @Test
    public void aFailingStepIsCaughtAndTheChainGoesOn() throws Exception {
        AtomicReference<Integer> result = new AtomicReference<>();
        // The first step throws, so catchContinue turns the error into -1. The following map then
        // receives -1 as if the step had returned it.
        TaskChain<Integer, Integer> chain = TaskChain.Companion.<Integer, Integer>createChain((flow, v) -> {
                    throw new IllegalStateException("no such row");
                })
                .catchContinue((flow, error) -> -1)
                .map((Function1<Integer, Integer>) v -> {
                    result.set(v);
                    return v;
                });
        boolean cancelled = runToEnd(chain);

        assertEquals(Integer.valueOf(-1), result.get());
        assertFalse(cancelled);
    }

    @Test
    public void aFinishedFlowSkipsToTheInterruptStep() throws Exception {
        AtomicBoolean skipped = new AtomicBoolean();
        AtomicReference<Integer> result = new AtomicReference<>();
        TaskChain<Integer, Integer> chain = TaskChain.Companion.<Integer, Integer>createChain((flow, v) -> {
                    // Marking the task finished makes the chain skip the plain map, which the
                    // skipped flag checks. The interrupt step then gets its own value 7 instead of
                    // the flowing 1.
                    flow.getTask().setFinished(true);
                    return v;
                })
                .map((Function1<Integer, Integer>) v -> {
                    skipped.set(true);
                    return v;
                })
                .interrupt(7, (Function1<Integer, Integer>) v -> {
                    result.set(v);
                    return v;
                });
        boolean cancelled = runToEnd(chain);

        assertFalse(skipped.get());
        assertEquals(Integer.valueOf(7), result.get());
        assertFalse(cancelled);
    }
}
