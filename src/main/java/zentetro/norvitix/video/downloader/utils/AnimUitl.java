/*
 * Builds a two-second attention animation for a view that scales it evenly while rocking it left
 * and right, using keyframes placed at every 5% of the run. The one-argument overload passes a
 * shake factor of 10. The returned animator is only configured, so the caller must start it.
 */
package zentetro.norvitix.video.downloader.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class AnimUitl {
    /**
     * A shake factor of 10 gives rotation peaks of 3 * 10 = 30 degrees either way.
     */
    public static ObjectAnimator tada(View view) {
        return tada(view, 10);
    }

    public static ObjectAnimator tada(View view, float shakeFactor) {

        // Scale curve for both axes: it holds at 1.0, dips to 0.9 from 10% to 25%, then climbs in
        // 0.1 steps every 10% to 1.4 at 60–65%. It then steps back down to 1.0 at 100%, so the
        // view ends at its normal size.
        Keyframe kf0 = Keyframe.ofFloat(0, 1.0f);
        Keyframe kf1 = Keyframe.ofFloat(.05f, 1.0f);
        Keyframe kf2 = Keyframe.ofFloat(.10f, 0.9f);
        Keyframe kf3 = Keyframe.ofFloat(.15f, 0.9f);
        Keyframe kf4 = Keyframe.ofFloat(.20f, 0.9f);
        Keyframe kf5 = Keyframe.ofFloat(.25f, 0.9f);
        Keyframe kf6 = Keyframe.ofFloat(.30f, 1.1f);
        Keyframe kf7 = Keyframe.ofFloat(.35f, 1.1f);
        Keyframe kf8 = Keyframe.ofFloat(.40f, 1.2f);
        Keyframe kf9 = Keyframe.ofFloat(.45f, 1.2f);
        Keyframe kf10 = Keyframe.ofFloat(.50f, 1.3f);
        Keyframe kf11 = Keyframe.ofFloat(.55f, 1.3f);
        Keyframe kf12 = Keyframe.ofFloat(.60f, 1.4f);
        Keyframe kf13 = Keyframe.ofFloat(.65f, 1.4f);
        Keyframe kf14 = Keyframe.ofFloat(.70f, 1.3f);
        Keyframe kf15 = Keyframe.ofFloat(.75f, 1.3f);
        Keyframe kf16 = Keyframe.ofFloat(.80f, 1.2f);
        Keyframe kf17 = Keyframe.ofFloat(.85f, 1.2f);
        Keyframe kf18 = Keyframe.ofFloat(.90f, 1.1f);
        Keyframe kf19 = Keyframe.ofFloat(.95f, 1.1f);
        Keyframe kf20 = Keyframe.ofFloat(1f, 1.0f);

        // Both axes get the same keyframes, so scaling stays even and the view is never stretched
        // in one direction.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7, kf8, kf9, kf10, kf11, kf12, kf13, kf14, kf15, kf16, kf17, kf18, kf19, kf20);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7, kf8, kf9, kf10, kf11, kf12, kf13, kf14, kf15, kf16, kf17, kf18, kf19, kf20);

        // Rotation starts and ends at 0 and changes sign at each 5% mark in between, giving 19
        // swings of 3 * shakeFactor degrees. With the 2000 ms duration, each swing lasts 100 ms.
        Keyframe kf0r = Keyframe.ofFloat(0, 0);
        Keyframe kf1r = Keyframe.ofFloat(.05f, -3 * shakeFactor);
        Keyframe kf2r = Keyframe.ofFloat(.10f, 3 * shakeFactor);
        Keyframe kf3r = Keyframe.ofFloat(.15f, -3 * shakeFactor);
        Keyframe kf4r = Keyframe.ofFloat(.20f, 3 * shakeFactor);
        Keyframe kf5r = Keyframe.ofFloat(.25f, -3 * shakeFactor);
        Keyframe kf6r = Keyframe.ofFloat(.30f, 3 * shakeFactor);
        Keyframe kf7r = Keyframe.ofFloat(.35f, -3 * shakeFactor);
        Keyframe kf8r = Keyframe.ofFloat(.40f, 3 * shakeFactor);
        Keyframe kf9r = Keyframe.ofFloat(.45f, -3 * shakeFactor);
        Keyframe kf10r = Keyframe.ofFloat(.50f, 3 * shakeFactor);
        Keyframe kf11r = Keyframe.ofFloat(.55f, -3 * shakeFactor);
        Keyframe kf12r = Keyframe.ofFloat(.60f, 3 * shakeFactor);
        Keyframe kf13r = Keyframe.ofFloat(.65f, -3 * shakeFactor);
        Keyframe kf14r = Keyframe.ofFloat(.70f, 3 * shakeFactor);
        Keyframe kf15r = Keyframe.ofFloat(.75f, -3 * shakeFactor);
        Keyframe kf16r = Keyframe.ofFloat(.80f, 3 * shakeFactor);
        Keyframe kf17r = Keyframe.ofFloat(.85f, -3 * shakeFactor);
        Keyframe kf18r = Keyframe.ofFloat(.90f, 3 * shakeFactor);
        Keyframe kf19r = Keyframe.ofFloat(.95f, -3 * shakeFactor);
        Keyframe kf20r = Keyframe.ofFloat(1f, 0);


        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, kf0r, kf1r, kf2r, kf3r, kf4r, kf5r, kf6r, kf7r, kf8r, kf9r, kf10r, kf11r, kf12r, kf13r, kf14r, kf15r, kf16r, kf17r, kf18r, kf19r, kf20r);
        // One animator drives scale X, scale Y and rotation together, so all three follow the same
        // 2000 ms timeline.
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotation).setDuration(2000);

    }
}
