/*
 * A seek bar that goes inert in live mode: touches are refused, alpha drops to 0 and draw skips
 * the bar.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class OutSeekBar extends AppCompatSeekBar  implements LiveTypeListener {

    private  boolean liveType = false;

    public OutSeekBar(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (liveType){
            return false;
        }
        // Touches are also refused whenever alpha is 0 or below, however it got there.
        if (getAlpha()<=0){
            return  false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setLiveType(boolean liveType) {
        this.liveType =liveType;
        if (liveType){
            setAlpha(0);
        }else {
            setAlpha(1);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // In live mode super.draw is not called, so no part of the bar is painted.
        if(liveType){
            canvas.translate(10000000f,0);
        }else {
            super.draw(canvas);
        }
    }
}
