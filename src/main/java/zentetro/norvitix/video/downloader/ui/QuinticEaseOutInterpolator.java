package zentetro.norvitix.video.downloader.ui;

import android.view.animation.Interpolator;

/**
 * Quintic ease-out, 1 + (f - 1)^5: 0 maps to 0, 1 to 1, and 0.5 to 0.96875.
 */
final class QuinticEaseOutInterpolator implements Interpolator {
    public static final QuinticEaseOutInterpolator INSTANCE = new QuinticEaseOutInterpolator();

    QuinticEaseOutInterpolator() {
    }

    @Override
    public final float getInterpolation(float f) {
        float f2 = f - 1.0f;
        return ((((f2 * f2) * f2) * f2) * f2) + 1.0f;
    }
}
