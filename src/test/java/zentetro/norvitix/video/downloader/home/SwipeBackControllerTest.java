/*
 * Builds a SwipeBackController on a FrameLayout in a plain activity, with callbacks that count
 * back and forward calls. Each swipe is three events: down at the start, one move and up at the
 * end. A swipe from the left edge must call back only, and one from the right edge forward only.
 * With no way back, the controller must not intercept a move from the left edge.
 */
package zentetro.norvitix.video.downloader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.Unit;
import zentetro.norvitix.video.logging.ScreenUtils;

/** Back and forward by a sideways swipe over the browser page. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackControllerTest {

    /**
     * calls[0] counts back callbacks and calls[1] forward ones; both controllers made in the test
     * share these counts.
     */
    private final int[] calls = new int[2];

    /**
     * canGoBack is fixed by the argument, while going forward is always allowed.
     */
    private SwipeBackController controller(boolean canGoBack) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        SwipeBackController controller = new SwipeBackController(page);
        controller.setCanGoBack(() -> canGoBack);
        controller.setCanGoForward(() -> true);
        // The callbacks are Kotlin functions returning Unit, so the Java lambdas return
        // Unit.INSTANCE.
        controller.setOnBackCallback(() -> {
            calls[0]++;
            return Unit.INSTANCE;
        });
        controller.setOnForwardCallback(() -> {
            calls[1]++;
            return Unit.INSTANCE;
        });
        return controller;
    }

    /**
     * All events share one time and the height 300, so only x differs.
     */
    private static MotionEvent event(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 300f, 0);
    }

    private static void swipe(SwipeBackController controller, float from, float to) {
        controller.onTouchEvent(event(MotionEvent.ACTION_DOWN, from));
        controller.onTouchEvent(event(MotionEvent.ACTION_MOVE, to));
        controller.onTouchEvent(event(MotionEvent.ACTION_UP, to));
    }

    @Test
    public void aSwipeFromAnEdgeGoesBackOrForwardAndIsNotClaimedWhenThereIsNoWayBack() {
        SwipeBackController controller = controller(true);
        int width = ScreenUtils.getScreenWidth(org.robolectric.RuntimeEnvironment.getApplication());

        // From 5 px off the left edge to 90% of the screen width: with a width of 320 that is 5 to
        // 288, and it counts one back.
        swipe(controller, 5f, width * 0.9f);
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);

        // From 5 px off the right edge to 10% of the width: the forward count rises to 1 and the
        // back count stays 1.
        swipe(controller, width - 5f, width * 0.1f);
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);

        SwipeBackController noHistory = controller(false);
        // The down event starts the gesture; the move that follows must not be claimed.
        noHistory.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 5f));
        assertFalse(noHistory.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, width * 0.9f)));
    }
}
