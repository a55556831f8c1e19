/*
 * Builds a one-second ObjectAnimator that pulses a view's scale and wobbles its rotation at the
 * same time; the caller must start it. Scale X and Y share the same keyframes so the view stays
 * proportional, and scale and rotation end at their resting values of 1 and 0.
 */
package com.common.unit.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

public class ShakeAnimator {

    public static ObjectAnimator createShakeAnimator(View view,
                                                     float maxScale,
                                                     float maxRotate){
        // Scale moves from 1 to 0.9 x maxScale by fraction 0.1, holds until 0.2, reaches 1.1 x
        // maxScale at 0.3, holds until 0.9 and returns to 1 at the end; with maxScale 1 the view
        // shrinks to 0.9, then grows to 1.1.
        Keyframe keyframe1 = Keyframe.ofFloat(0,1f);
        Keyframe keyframe2 = Keyframe.ofFloat(0.1f,maxScale * 0.9f);
        Keyframe keyframe3 = Keyframe.ofFloat(0.2f,maxScale * 0.9f);
        Keyframe keyframe4 = Keyframe.ofFloat(0.3f,maxScale * 1.1f);
        Keyframe keyframe5 = Keyframe.ofFloat(0.4f,maxScale * 1.1f);
        Keyframe keyframe6 = Keyframe.ofFloat(0.5f,maxScale * 1.1f);
        Keyframe keyframe7 = Keyframe.ofFloat(0.6f,maxScale * 1.1f);
        Keyframe keyframe8 = Keyframe.ofFloat(0.7f,maxScale * 1.1f);
        Keyframe keyframe9 = Keyframe.ofFloat(0.8f,maxScale * 1.1f);
        Keyframe keyframe10 = Keyframe.ofFloat(0.9f,maxScale * 1.1f);
        Keyframe keyframe11 = Keyframe.ofFloat(1f,1f);
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X
                , keyframe1, keyframe2, keyframe3, keyframe4, keyframe5, keyframe6, keyframe7, keyframe8, keyframe9, keyframe10, keyframe11);

        // Repeats the scale X keyframes inline so both axes move identically.
        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y
                , Keyframe.ofFloat(0,1f)
                , Keyframe.ofFloat(0.1f,maxScale * 0.9f)
                , Keyframe.ofFloat(0.2f,maxScale * 0.9f)
                , Keyframe.ofFloat(0.3f,maxScale * 1.1f)
                , Keyframe.ofFloat(0.4f,maxScale * 1.1f)
                , Keyframe.ofFloat(0.5f,maxScale * 1.1f)
                , Keyframe.ofFloat(0.6f,maxScale * 1.1f)
                , Keyframe.ofFloat(0.7f,maxScale * 1.1f)
                , Keyframe.ofFloat(0.8f,maxScale * 1.1f)
                , Keyframe.ofFloat(0.9f,maxScale * 1.1f)
                , Keyframe.ofFloat(1,1f));

        // Rotation, in degrees, alternates between -3 x maxRotate and +3 x maxRotate every 0.05 of
        // the run, 19 extremes between a start and end of 0; maxRotate 2 swings between -6 and +6
        // degrees.
        PropertyValuesHolder rotateXValuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION
                , Keyframe.ofFloat(0,0f)
                , Keyframe.ofFloat(0.05f,-3f * maxRotate)
                , Keyframe.ofFloat(0.1f,3f * maxRotate)
                , Keyframe.ofFloat(0.15f,-3f * maxRotate)
                , Keyframe.ofFloat(0.2f,3f * maxRotate)
                , Keyframe.ofFloat(0.25f,-3f * maxRotate)
                , Keyframe.ofFloat(0.3f,3f * maxRotate)
                , Keyframe.ofFloat(0.35f,-3f * maxRotate)
                , Keyframe.ofFloat(0.4f,3f * maxRotate)
                , Keyframe.ofFloat(0.45f,-3f * maxRotate)
                , Keyframe.ofFloat(0.5f,3f * maxRotate)
                , Keyframe.ofFloat(0.55f,-3f * maxRotate)
                , Keyframe.ofFloat(0.6f,3f * maxRotate)
                , Keyframe.ofFloat(0.65f,-3f * maxRotate)
                , Keyframe.ofFloat(0.7f,3f * maxRotate)
                , Keyframe.ofFloat(0.75f,-3f * maxRotate)
                , Keyframe.ofFloat(0.8f,3f * maxRotate)
                , Keyframe.ofFloat(0.85f,-3f * maxRotate)
                , Keyframe.ofFloat(0.9f,3f * maxRotate)
                , Keyframe.ofFloat(0.95f,-3f * maxRotate)
                , Keyframe.ofFloat(1,0f));
        // ObjectAnimator's default interpolator eases the overall fraction, so the keyframe
        // fractions are reached on that eased timeline rather than at evenly spaced times.
        return ObjectAnimator.ofPropertyValuesHolder(view, scaleXValuesHolder, scaleYValuesHolder, rotateXValuesHolder).setDuration(1000);
    }

}
