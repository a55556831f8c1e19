/*
 * Feeds synthetic touch events to a HomeCoordinatorLayout and records what reaches its
 * SwipeCallback in one-element arrays the callback writes to. The test runs a tap and then a
 * separate 50 px upward drag. It checks that the drag is measured from the second touch-down.
 */
package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An upward drag over the home coordinator is handed to its swipe callback. */
@RunWith(RobolectricTestRunner.class)
public class HomeCoordinatorLayoutTest {

    /**
     * Every event uses x 100 and its own current time; only the action and y differ.
     */
    private static MotionEvent event(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 100f, y, 0);
    }

    @Test
    public void eachGestureMeasuresItsDragFromItsOwnTouchDown() {
        HomeCoordinatorLayout layout = new HomeCoordinatorLayout(RuntimeEnvironment.getApplication(), null);
        // One-element arrays are used because the anonymous callback cannot assign to local
        // variables.
        int[] handled = new int[1];
        float[] progress = new float[1];
        layout.setOnInterceptTouchEventListener(new SwipeCallback() {
            @Override
            public void onSlideProgress(float p) {
                progress[0] = p;
            }

            @Override
            public boolean handleTouch(MotionEvent event) {
                handled[0]++;
                return false;
            }
        });

        // The first gesture is a down and an up at y 100; that touch-down must not carry over into
        // the next gesture.
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100f));
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, 100f));

        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 500f));
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 450f));
        // After four intercept calls, handleTouch must have run exactly once.
        assertEquals(1, handled[0]);
        layout.onTouchEvent(event(MotionEvent.ACTION_MOVE, 450f));
        // Progress is measured from the second down, 500 minus 450, which gives 50; measuring from
        // the first down at 100 would not give 50.
        assertEquals(50f, progress[0], 0.01f);
    }
}
