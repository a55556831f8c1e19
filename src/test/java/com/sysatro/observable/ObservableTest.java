/*
 * Shows that Observable hands its last value to a StickyFlowObserver added after it was sent, and
 * delivers nothing once that observer is removed.
 */
package com.sysatro.observable;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The sticky observable that settings and activity events go through. */
@RunWith(RobolectricTestRunner.class)
public class ObservableTest {

    @Test
    public void aLateObserverGetsTheLastValueOnceAndNothingAfterRemoval() {
        Observable<String> settings = new Observable<>();
        List<String> seen = new ArrayList<>();
        settings.notifyObservers("dark");

        StickyFlowObserver<String, Unit> observer = new StickyFlowObserver<>((flow, value) -> {
            seen.add(value);
            return Unit.INSTANCE;
        });
        settings.addObserver(observer);
        settings.notifyObservers("dark");
        settings.notifyObservers("light");
        settings.removeObserver(observer);
        settings.notifyObservers("dim");

        // "dark" was sent both before and after the observer was added, yet it appears only once,
        // and "dim", sent after removal, is absent.
        assertEquals(Arrays.asList("dark", "light"), seen);
    }
}
