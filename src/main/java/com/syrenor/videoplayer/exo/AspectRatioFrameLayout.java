package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} that resizes itself to match a specified aspect ratio.
 */
public final class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Listener invoked after a measure pass.
     */
    public interface AspectRatioListener {

        /**
         * @param targetAspectRatio The aspect ratio set with {@link #setAspectRatio(float)}.
         * @param naturalAspectRatio The aspect ratio of the measured view.
         * @param aspectRatioMismatch Whether the view had to be resized to the target aspect ratio.
         */
        void onAspectRatioChanged(float targetAspectRatio, float naturalAspectRatio,
                                  boolean aspectRatioMismatch);
    }

    /**
     * One updater is reused so listener callbacks are coalesced into a single post.
     */
    private final AspectRatioUpdater updater = new AspectRatioUpdater();

    private float aspectRatio;
    /**
     * 0 fits, 1 keeps width, 2 keeps height, 4 covers. Any other value keeps the measured size,
     * yet still reports a mismatch and re-measures exactly.
     */
    private int resizeMode = 0;

    private AspectRatioListener aspectRatioListener;
    private SizeChangedListener sizeChangedListener;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    /**
     * Set the aspect ratio that this {@link AspectRatioFrameLayout} should enforce.
     *
     * @param widthHeightRatio The width to height ratio.
     */
    public void setAspectRatio(float widthHeightRatio) {
        // Triggers a new layout only on an actual change.
        if (this.aspectRatio != widthHeightRatio) {
            this.aspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setAspectRatioListener(AspectRatioListener aspectRatioListener) {
        this.aspectRatioListener = aspectRatioListener;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    /**
     * Set the way how the contents resize to match the aspect ratio.
     */
    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Zero or negative means no ratio. Children keep their normal measure and the listener is
        // not called.
        if (aspectRatio <= 0) {
            // Aspect ratio not set.
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A measured height of 0 makes this Infinity, or NaN when the width is also 0.
        float viewAspectRatio = (float) width / height;
        // Positive when the target is wider than the view, e.g. a 16:9 target in 1000x1000 gives
        // about 0.78. Negative when it is narrower.
        float aspectDeformation = aspectRatio / viewAspectRatio - 1;

        // Within 1% nothing is resized, and the listener is told there was no mismatch.
        if (Math.abs(aspectDeformation) <= 0.01f) {
            // We're within the allowed tolerance.
            updater.update(aspectRatio, viewAspectRatio, false);
            return;
        }

        switch (resizeMode) {
            case 0:
                // fit inside the measured bounds
                if (aspectDeformation > 0) {
                    // Target wider: keep the width and shrink the height, e.g. 1000 px wide at
                    // 16:9 gives 562 px high.
                    height = (int) (width / aspectRatio);
                } else {
                    width = (int) (height * aspectRatio);
                }
                break;
            case 1:
                // keep the width
                height = (int) (width / aspectRatio);
                break;
            case 2:
                // keep the height
                width = (int) (height * aspectRatio);
                break;
            case 4:
                // cover the measured bounds
                if (aspectDeformation > 0) {
                    // Target wider: keep the height and grow the width, which can exceed the
                    // measured bounds.
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
            default:
                break;
        }

        updater.update(aspectRatio, viewAspectRatio, true);
        // The second pass forces the corrected size on the children as EXACTLY specs.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            // Fires on every size change, after the superclass has handled it.
            sizeChangedListener.onSizeChanged(w, h);
        }
    }

    private final class AspectRatioUpdater implements Runnable {
        private boolean exactMatch;
        private float pendingAspectRatio;
        private float containerAspectRatio;
        private boolean pending;

        public void update(float pendingAspectRatio, float containerAspectRatio, boolean exactMatch) {
            this.pendingAspectRatio = pendingAspectRatio;
            this.containerAspectRatio = containerAspectRatio;
            this.exactMatch = exactMatch;

            // At most one post is queued. Updates before it runs overwrite the values, so the
            // listener sees only the last.
            if (!pending) {
                pending = true;
                post(this);
            }
        }

        @Override
        public void run() {
            // Cleared before the callback, so a listener that triggers another measure can queue a
            // fresh post.
            pending = false;
            if (aspectRatioListener == null) {
                return;
            }
            aspectRatioListener.onAspectRatioChanged(pendingAspectRatio, containerAspectRatio, exactMatch);
        }
    }

    public void setOnSizeChangedInf(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public interface SizeChangedListener {
        void onSizeChanged(int w, int h);
    }
}
