/*
 * Builds a two-second pulse-and-wobble ObjectAnimator for any view: scale X and Y follow the same
 * keyframe curve while the rotation flips from side to side. shake() is the entry point with a
 * fixed angle factor, and buildShakeAnimator takes the factor directly. The animator is returned
 * without being started, so callers must call start() and can set listeners or repeat settings
 * first.
 */
package zentetro.norvitix.video.downloader.downwebvideo;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ShakeAnimator {

    /**
     * Uses a factor of 10, so the rotation swings between -30 and +30 degrees.
     */
    public static ObjectAnimator shake(final View view) {
        return buildShakeAnimator(view, 10);
    }

    /**
     * Each rotation keyframe is plus or minus 3 times shakeDegree, so a factor of 5 gives ±15
     * degrees.
     */
    public static ObjectAnimator buildShakeAnimator(final View view, final float shakeDegree) {
        // Scale holds at 1.0, dips to 0.9 from 10% to 25% of the run, climbs in steps to a peak of
        // 1.4 at 60–65%, then eases back to 1.0 at the end; over 2000 ms each 5% step lasts 100
        // ms.
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofKeyframe(
                View.SCALE_X,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(0.05f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.15f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.25f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.35f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.2f),
                Keyframe.ofFloat(0.45f, 1.2f),
                Keyframe.ofFloat(0.5f, 1.3f),
                Keyframe.ofFloat(0.55f, 1.3f),
                Keyframe.ofFloat(0.6f, 1.4f),
                Keyframe.ofFloat(0.65f, 1.4f),
                Keyframe.ofFloat(0.7f, 1.3f),
                Keyframe.ofFloat(0.75f, 1.3f),
                Keyframe.ofFloat(0.8f, 1.2f),
                Keyframe.ofFloat(0.85f, 1.2f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(0.95f, 1.1f),
                Keyframe.ofFloat(1f, 1.0f)
        );
        // Same keyframes as the X curve, so the view scales evenly without stretching.
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofKeyframe(
                View.SCALE_Y,
                Keyframe.ofFloat(0f, 1.0f),
                Keyframe.ofFloat(0.05f, 1.0f),
                Keyframe.ofFloat(0.1f, 0.9f),
                Keyframe.ofFloat(0.15f, 0.9f),
                Keyframe.ofFloat(0.2f, 0.9f),
                Keyframe.ofFloat(0.25f, 0.9f),
                Keyframe.ofFloat(0.3f, 1.1f),
                Keyframe.ofFloat(0.35f, 1.1f),
                Keyframe.ofFloat(0.4f, 1.2f),
                Keyframe.ofFloat(0.45f, 1.2f),
                Keyframe.ofFloat(0.5f, 1.3f),
                Keyframe.ofFloat(0.55f, 1.3f),
                Keyframe.ofFloat(0.6f, 1.4f),
                Keyframe.ofFloat(0.65f, 1.4f),
                Keyframe.ofFloat(0.7f, 1.3f),
                Keyframe.ofFloat(0.75f, 1.3f),
                Keyframe.ofFloat(0.8f, 1.2f),
                Keyframe.ofFloat(0.85f, 1.2f),
                Keyframe.ofFloat(0.9f, 1.1f),
                Keyframe.ofFloat(0.95f, 1.1f),
                Keyframe.ofFloat(1f, 1.0f)
        );
        // Rotation changes sign at each 5% keyframe (100 ms apart) and starts and ends at 0, so
        // the view finishes upright.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                pvh1,
                pvh2,
                PropertyValuesHolder.ofKeyframe(View.ROTATION,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.05f, -3f * shakeDegree),
                        Keyframe.ofFloat(.10f, 3f * shakeDegree),
                        Keyframe.ofFloat(.15f, -3f * shakeDegree),
                        Keyframe.ofFloat(.20f, 3f * shakeDegree),
                        Keyframe.ofFloat(.25f, -3f * shakeDegree),
                        Keyframe.ofFloat(.30f, 3f * shakeDegree),
                        Keyframe.ofFloat(.35f, -3f * shakeDegree),
                        Keyframe.ofFloat(.40f, 3f * shakeDegree),
                        Keyframe.ofFloat(.45f, -3f * shakeDegree),
                        Keyframe.ofFloat(.50f, 3 * shakeDegree),
                        Keyframe.ofFloat(.55f, -3f * shakeDegree),
                        Keyframe.ofFloat(.60f, 3f * shakeDegree),
                        Keyframe.ofFloat(.65f, -3f * shakeDegree),
                        Keyframe.ofFloat(.70f, 3f * shakeDegree),
                        Keyframe.ofFloat(.75f, -3f * shakeDegree),
                        Keyframe.ofFloat(.80f, 3f * shakeDegree),
                        Keyframe.ofFloat(.85f, -3f * shakeDegree),
                        Keyframe.ofFloat(.90f, 3f * shakeDegree),
                        Keyframe.ofFloat(.95f, -3f * shakeDegree),
                        Keyframe.ofFloat(1f, 0))
        ).setDuration(2000);

    }
}
