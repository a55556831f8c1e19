/*
 * A Lottie animation view with the same live and hidden switches as the image variant. Both flags
 * block touches, and hidden skips drawing. Live mode zeroes the image alpha and also moves the
 * drawing far outside the view's bounds.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieAnimationView;

public class AlphaTouchLottieAnimationView extends LottieAnimationView implements LiveTypeListener {
    private boolean liveType = false;
    boolean hidden = false;
    /**
     * Reports the flag last passed to setLiveType.
     */
    public boolean getLiveType() {
        return liveType;
    }

    public AlphaTouchLottieAnimationView(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    @Override
    public void setLiveType(boolean liveType) {
        this.liveType =liveType;
        if (liveType){
            setImageAlpha(0);
        }else {
            setImageAlpha(255);
        }
        // Forces a redraw so that draw picks up the new flag and its translation at once.
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       if (liveType || hidden){
           return false;
       }else {
           return super.dispatchTouchEvent(ev);
       }

    }

    @Override
    public void draw(Canvas canvas) {
        if(hidden){
            return;
        }
        if(liveType){
            // Shift the drawing far off screen while in live mode
            canvas.translate(10000000f,0);
        }
        super.draw(canvas);
    }



}
