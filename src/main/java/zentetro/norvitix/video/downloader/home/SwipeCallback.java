package zentetro.norvitix.video.downloader.home;

import android.view.MotionEvent;

/**
 * Contract for a swipe listener: it receives slide progress and may claim raw touch events.
 */
public interface SwipeCallback {
    void onSlideProgress(float progress);

    boolean handleTouch(MotionEvent event);
}
