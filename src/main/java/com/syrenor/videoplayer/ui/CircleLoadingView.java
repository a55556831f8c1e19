/*
 * Spins its image around its own centre while started, making one turn every 700 ms at constant
 * speed. The turn repeats without end until stop clears the animation from the view.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CircleLoadingView extends ImageView {
    private RotateAnimation rotateAnimation;
    private LinearInterpolator interpolator;

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimation(context, attrs);
    }

    private void setupAnimation(Context context, AttributeSet attrs) {
        // Both pivot values are 0.5 of the view's own size, so the rotation turns about its
        // centre.
        rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        interpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(interpolator);
    }

    public void start(){
        // Rewinding first means each call to start, including after stop, begins again from 0
        // degrees.
        rotateAnimation.reset();
        setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    public void stop(){
        clearAnimation();
    }
}
