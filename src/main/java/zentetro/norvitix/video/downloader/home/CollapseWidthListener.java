/*
 * Resizes a view by writing each animated value into its layout width, so the width follows the
 * animator frame by frame.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/** Narrows the header's connection-time field to the animated width. */
final class CollapseWidthListener implements ValueAnimator.AnimatorUpdateListener {
    private final View view;

    CollapseWidthListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The cast needs an animator built with integer values, such as ValueAnimator.ofInt; float
        // values would throw ClassCastException here.
        params.width = (Integer) animation.getAnimatedValue();
        // Setting the params again requests a relayout; changing the width field alone would not
        // redraw the view.
        view.setLayoutParams(params);
    }
}
