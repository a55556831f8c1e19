/*
 * A text view that drops touches and becomes fully transparent while in live mode. The hidden flag
 * also blocks touches and skips drawing.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class AlphaTouchTextView extends AppCompatTextView  implements LiveTypeListener {

    private boolean liveType = false;
    boolean hidden = false;
    public AlphaTouchTextView(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    @Override
    public void setLiveType(boolean liveType) {
        this.liveType =liveType;
        if (liveType){
            // View alpha is a fraction from 0 to 1, so 0f hides the text and its background
            // together, and 1f restores full opacity.
            setAlpha(0f);
        }else {
            setAlpha(1f);
        }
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
        super.draw(canvas);
    }
}
