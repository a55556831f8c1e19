/*
 * Callback interface that receives a rendered frame as a bitmap with its presentation time.
 */
package com.google.android.exoplayer3.composite.render.executor;

import android.graphics.Bitmap;

public interface FrameCallback {

    /**
     * on render frame.
     */
    void onFrame(Bitmap bitmap, int pts);
}
