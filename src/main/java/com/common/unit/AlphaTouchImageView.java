/*
 * An image view that can be put into live mode or hidden. In either state it stops taking touches.
 * Live mode makes the image transparent, and hiding also skips drawing entirely; the two flags are
 * read by dispatchTouchEvent and draw.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class AlphaTouchImageView  extends AppCompatImageView  implements LiveTypeListener {

    private boolean liveType = false;
    /**
     * Set by hide, and nothing in this class clears it, so hiding cannot be undone here.
     */
    boolean hidden = false;
    public AlphaTouchImageView(Context context, AttributeSet attrs) {
        super(context,attrs);

    }

    @Override
    public void setLiveType(boolean liveType) {
        this.liveType =liveType;
        if (liveType){
            // Image alpha applies only to the drawable, so any background set on the view still
            // shows in live mode.
            setImageAlpha(0);
        }else {
            setImageAlpha(255);
        }
    }

    public void hide(){
        hidden = true;
        setImageAlpha(0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       // Returning false leaves the event unconsumed, so it goes on to views beneath.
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
