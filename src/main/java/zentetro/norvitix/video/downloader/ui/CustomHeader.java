/*
 * A pull-to-refresh header for SmartRefreshLayout that spins a progress image while the list is
 * pulled down. Once refresh finishes it stops the spin, hides the image and shows a message whose
 * text callers set through setRefreshMsg. The message is hidden again when the layout returns to
 * its None state. The rotation animator is built on first use and reused, and only the two
 * children change visibility, never the header itself.
 */
package zentetro.norvitix.video.downloader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import zentetro.norvitix.video.downloader.R;

public class CustomHeader extends LinearLayout implements RefreshHeader {
    /**
     * Built on the first pull-down and reused for every later one.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Its text comes only from setRefreshMsg; onStateChanged shows and hides it.
     */
    private TextView messageView;
    private ImageView progressView;

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    public CustomHeader(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_header_view, this, true);
        this.progressView = (ImageView) findViewById(R.id.refresh_progress);
        this.messageView = (TextView) findViewById(R.id.refresh_msg);
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // In order: PullDownToRefresh starts the spin, RefreshFinish stops it and shows the
        // message, and None hides the message, so the message stays visible from the end of a
        // refresh until the layout is idle again.
        switch (newState) {
            case PullDownToRefresh:
                startAnimation();
                return;
            case RefreshFinish:
                stopAnimation();
                this.messageView.setVisibility(View.VISIBLE);
                return;
            case None:
                this.messageView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The same 500 is returned whether the refresh succeeded or not.
        return 500;
    }

    private void startAnimation() {
        if (this.rotateAnimator == null) {
            // One full turn every 800 ms at constant speed, restarting indefinitely (-1 is
            // INFINITE, 1 is RESTART) until cancelled.
            ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.progressView, View.ROTATION, 0.0f, 360.0f);
            this.rotateAnimator = ofFloat;
            ofFloat.setDuration(800L);
            this.rotateAnimator.setInterpolator(new LinearInterpolator());
            this.rotateAnimator.setRepeatCount(-1);
            this.rotateAnimator.setRepeatMode(1);
            this.rotateAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                }
            });
        }
        // Needed because stopAnimation sets the image to GONE; without this the image would stay
        // hidden from the second refresh on.
        this.progressView.setVisibility(View.VISIBLE);
        this.rotateAnimator.start();
    }

    private void stopAnimation() {
        ObjectAnimator objectAnimator = this.rotateAnimator;
        if (objectAnimator != null && objectAnimator.isRunning()) {
            this.rotateAnimator.cancel();
        }
        // Hidden even when no animator exists or it was not running.
        this.progressView.setVisibility(View.GONE);
    }

    /**
     * Only sets the text; it does not show the message, which appears after RefreshFinish.
     */
    public void setRefreshMsg(String str) {
        this.messageView.setText(str);
    }
}
