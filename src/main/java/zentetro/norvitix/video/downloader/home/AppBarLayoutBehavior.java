/*
 * Resizes a content view in step with vertical nested scrolling that the app bar itself leaves
 * unconsumed, and claims that scroll so the scrolling target does not move its own content.
 * onStartNestedScroll must run first: it captures the content view's layout params and, once, the
 * height that later growth is capped at. onNestedPreScroll then sets the height to the measured
 * height minus dy, clamped between 0 and that captured height, and asks for a relayout.
 * onLayoutChild raises a flag so that the first unconsumed pre-scroll after each layout is
 * swallowed without any resize. The fling and nested-scroll overrides only log and delegate.
 */
package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import kotlin.jvm.internal.Intrinsics;

public final class AppBarLayoutBehavior extends AppBarLayout.Behavior {
    private final String TAG = "AppBarLayoutBehavior";

    /**
     * Set by every onLayoutChild and cleared by the next onNestedPreScroll in which the app bar
     * consumed nothing, so exactly one such pre-scroll after each layout is skipped.
     */
    private boolean layoutPending;
    private ViewGroup contentView;

    /**
     * Captured in onStartNestedScroll while it is still 0 and used as the ceiling when the view
     * grows back; a measured height of 0 leaves it 0, so the capture is tried again on the next
     * gesture.
     */
    private int originalHeight;

    /**
     * Refreshed at each nested scroll start and changed in place by onNestedPreScroll; it is null
     * when there is no content view.
     */
    private ViewGroup.LayoutParams contentLayoutParams;

    public AppBarLayoutBehavior(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * True only for a positive measured height; Intrinsics.checkNotNull throws when there is no
     * content view, so a caller must have one set.
     */
    private boolean hasMeasuredHeight() {
        Integer height = contentView != null ? Integer.valueOf(contentView.getMeasuredHeight()) : null;
        Intrinsics.checkNotNull(height);
        return height > 0;
    }

    /**
     * Only meaningful once onStartNestedScroll has captured originalHeight; like
     * hasMeasuredHeight, it throws when there is no content view.
     */
    private boolean isBelowOriginalHeight() {
        Integer height = contentView != null ?
                        Integer.valueOf(contentView.getMeasuredHeight()) :
                        null;
        Intrinsics.checkNotNull(height);
        return height < originalHeight;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(abl, "abl");
        // The flag is raised before delegating so that the pre-scroll following this layout is the
        // one that gets swallowed.
        layoutPending = true;
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(directTargetChild, "directTargetChild");
        Intrinsics.checkNotNullParameter(target, "target");
        contentLayoutParams = contentView != null ? contentView.getLayoutParams() : null;
        // The baseline is taken only once, so later gestures keep it even if the view has since
        // shrunk.
        if (originalHeight == 0) {
            Integer height = contentView != null ? Integer.valueOf(contentView.getMeasuredHeight()) : null;
            Intrinsics.checkNotNull(height);
            originalHeight = height;
        }
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(target, "target");
        Log.d(TAG, "onNestedPreFling: ");
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }


    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
                               AppBarLayout child,
                               View target,
                               int dxConsumed,
                               int dyConsumed,
                               int dxUnconsumed,
                               int dyUnconsumed,
                               int type,
                               int[] consumed) {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(consumed, "consumed");
        super.onNestedScroll(coordinatorLayout,
                child,
                target,
                dxConsumed,
                dyConsumed,
                dxUnconsumed,
                dyUnconsumed,
                type,
                consumed);

        Log.d(TAG, "onNestedScroll: dyConsumed: " + dyConsumed + " dxUnconsumed: " + dyUnconsumed + " ");

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        Intrinsics.checkNotNullParameter(coordinatorLayout, "coordinatorLayout");
        Intrinsics.checkNotNullParameter(child, "child");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(consumed, "consumed");

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // After a layout, the first pre-scroll the app bar leaves unconsumed is claimed in full
        // without resizing, so neither the view nor the target moves for it.
        if(consumed[1] == 0 && layoutPending) {
            layoutPending = false;
            consumed[1] = dy;
            return;
        }


        // A resize happens only when the app bar took none of dy: positive dy shrinks the view
        // while it still has height, and negative dy grows it while it is below originalHeight.
        if (consumed[1] == 0) {
            if (dy > 0 && hasMeasuredHeight()) {
                if (contentLayoutParams != null) {
                    // The new height is the measured height minus dy; for example, measured 100
                    // with dy 150 gives -50, which the check below clamps to 0.
                    contentLayoutParams.height = contentView != null ? contentView.getMeasuredHeight() - dy : null;
                }
                Integer newHeight = contentLayoutParams != null ? Integer.valueOf(contentLayoutParams.height) : null;
                Intrinsics.checkNotNull(newHeight);
                if (newHeight < 0) {
                    if (contentLayoutParams != null) {
                        contentLayoutParams.height = 0;
                    }
                }
                // Invalidate and request a layout only when the view is not already in a layout
                // pass.
                if (contentView == null || !contentView.isInLayout()) {
                    if (contentView != null) {
                        contentView.invalidate();
                    }
                    if (contentView != null) {
                        contentView.requestLayout();
                    }
                }
                // The target is laid out again too, because the space above it has changed.
                target.requestLayout();
                // Claiming all of dy keeps the target from scrolling its own content while the
                // view collapses.
                consumed[1] = dy;

            } else if (dy < 0 && isBelowOriginalHeight()) {
                if (contentLayoutParams != null) {
                    // Negative dy adds height: measured 580 with dy -40 gives 620, which is capped
                    // to an originalHeight of 600 below.
                    contentLayoutParams.height = contentView != null ? contentView.getMeasuredHeight() - dy : null;
                }
                Integer newHeight = contentLayoutParams != null ? Integer.valueOf(contentLayoutParams.height) : null;
                Intrinsics.checkNotNull(newHeight);
                int height = newHeight;
                if (height > originalHeight) {
                    if (contentLayoutParams != null) {
                        contentLayoutParams.height = originalHeight;
                    }
                }
                if (contentView == null || !contentView.isInLayout()) {
                    if (contentView != null) {
                        contentView.invalidate();
                    }
                    if (contentView != null) {
                        contentView.requestLayout();
                    }
                }
                // Growth is claimed in full as well, so the target waits until the view is back at
                // its original height.
                consumed[1] = dy;
            }
        }
        Log.d(TAG,
                "onNestedPreScroll: dy: " + dy + " consumed: " + consumed[1]);
    }
}
