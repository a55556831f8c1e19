/*
 * A ValueAnimator whose cancel sets the public abandon flag and removes every registered listener
 * before the normal cancel, so those listeners hear neither the cancel nor the end.
 */
package com.common.unit;

import android.animation.ValueAnimator;

public class CancellableAnimator extends ValueAnimator {
    public boolean abandon = false;

    public static CancellableAnimator createFloats(float... values) {
        CancellableAnimator animator = new CancellableAnimator();
        animator.setFloatValues(values);
        return animator;
    }

    @Override
    public void cancel() {
        abandon = true;
        if (this.getListeners() != null) {
            this.getListeners().clear();
        }
        super.cancel();
    }
}
