/*
 * Implements an ease-out curve, f(input) = (input - 1)^5 + 1, which rises steeply at first and
 * flattens as it approaches 1.
 */
package zentetro.norvitix.video.downloader.ui;

import android.view.animation.Interpolator;

final class QuinticEaseOutInterpolator implements Interpolator {
    public static final QuinticEaseOutInterpolator INSTANCE = new QuinticEaseOutInterpolator();

    QuinticEaseOutInterpolator() {
    }

    @Override
    public final float getInterpolation(float input) {
        float t = input - 1.0f;
        // Worked example: input 0.5 gives t = -0.5, t^5 = -0.03125, so the result is 0.96875.
        return ((((t * t) * t) * t) * t) + 1.0f;
    }
}
