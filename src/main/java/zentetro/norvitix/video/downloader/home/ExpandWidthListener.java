/*
 * Resizes one view's width frame by frame: each update of an int ValueAnimator writes its value
 * into the view's layout params.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/** Widens the header's connection-time field to the animated width. */
final class ExpandWidthListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    ExpandWidthListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The animator must produce Integer values, as ofInt does; any other value type fails this
        // cast.
        params.width = (Integer) animation.getAnimatedValue();
        view.setLayoutParams(params);
    }
}
