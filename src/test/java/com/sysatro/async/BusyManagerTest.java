/*
 * Checks two paths through BusyManager.INSTANCE. A BackgroundTask given to postTask runs its three
 * stages, and each stage records which thread it ran on. A BusyTask enqueued with a Lifecycle
 * bound to an activity waits while that activity is stopped and is dropped once the activity is
 * destroyed. The work ends on other threads, so each test blocks on a CountDownLatch, either
 * through TaskChainTest.await or a timed await.
 */
package com.sysatro.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sysatro.chain.TaskChainTest;
import com.sysatro.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Background work and lifecycle-bound tasks as the download and share code post them. */
@RunWith(RobolectricTestRunner.class)
public class BusyManagerTest {

    @Test
    public void aBackgroundTaskPreparesOnMainWorksOnAWorkerAndFinishesOnMain() throws Exception {
        // The list is synchronized because the worker stage and the main-thread stages both add to
        // it.
        List<String> steps = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(1);
        // Each stage compares its current thread to this one and records true or false, so a stage
        // run on the wrong thread changes the expected strings.
        Thread main = Looper.getMainLooper().getThread();
        // The expected "post 21 true" shows that the 20 given here reaches doInBackground as
        // params[0], which returns 20 + 1.
        BusyManager.INSTANCE.postTask(new BackgroundTask<Integer, Void, Integer>(20) {
            @Override
            protected void onPreExecute() {
                steps.add("pre " + (Thread.currentThread() == main));
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                // The worker stage is expected to run on a thread whose name starts with "Busy-".
                steps.add("work " + Thread.currentThread().getName().startsWith("Busy-"));
                return params[0] + 1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                steps.add("post " + result + " " + (Thread.currentThread() == main));
                done.countDown();
            }
        });
        TaskChainTest.await(done);
        // The order of the list is part of the check: pre, then work, then post.
        assertEquals(Arrays.asList("pre true", "work true", "post 21 true"), steps);
    }

    @Test
    public void aTaskBoundToAnActivityWaitsWhileItIsStoppedAndDiesWithIt() throws Exception {
        // The activity is set up, then paused and stopped before the task is bound, so the task
        // starts out waiting.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup().pause().stop();
        CountDownLatch ran = new CountDownLatch(1);
        BusyManager.INSTANCE.enqueue(new BusyTask.BusyTaskBuilder()
                .setAction(() -> {
                    ran.countDown();
                    return Unit.INSTANCE;
                })
                .setStateMachine(new Lifecycle().bindActivity(screen.get()))
                .build());
        // Idling the main looper first lets anything posted there run, so the 200 ms wait below
        // really shows that the task was held back.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ran.await(200, TimeUnit.MILLISECONDS));

        // Restarting and resuming the activity releases the held task, and the latch then counts
        // down.
        screen.restart().resume();
        TaskChainTest.await(ran);

        CountDownLatch never = new CountDownLatch(1);
        screen.pause().stop();
        BusyManager.INSTANCE.enqueue(new BusyTask.BusyTaskBuilder()
                .setAction(() -> {
                    never.countDown();
                    return Unit.INSTANCE;
                })
                .setStateMachine(new Lifecycle().bindActivity(screen.get()))
                .build());
        // The activity is destroyed before the main looper idles, so the second task never gets a
        // chance to run and the 300 ms wait times out.
        screen.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(never.await(300, TimeUnit.MILLISECONDS));
    }
}
