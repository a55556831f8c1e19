/*
 * A load-more footer for the SmartRefreshLayout library that inflates a progress image and a
 * message, shows itself and spins the image while the list is pulled up to load, and hides itself
 * when loading finishes. A separate noMoreData flag switches the message between the loading and
 * no-more-data strings and hides or shows the progress image. The rotation animator is built on
 * the first start and reused after that, and onStateChanged is the only caller of start and stop.
 * The other RefreshFooter callbacks are left empty.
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

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

import zentetro.norvitix.calmeto.main.language.ResourceStrings;
import zentetro.norvitix.video.downloader.R;

public class CustomFooter extends LinearLayout implements RefreshFooter {
    /**
     * Null until the first pull-up; built once in startAnimation and reused.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Holds the last value given to setNoMoreData, so a repeated call with the same value leaves
     * the views alone.
     */
    private boolean noMoreData = false;
    private ImageView progressView;
    private TextView messageView;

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

    public CustomFooter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true, the inflated children are added straight into this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.custom_footer_view, this, true);
        this.progressView = (ImageView) findViewById(R.id.load_progress);
        TextView textView = (TextView) findViewById(R.id.load_msg);
        this.messageView = textView;
        // The first message is the loading string, which matches the initial noMoreData of false.
        textView.setText(ResourceStrings.getResourceString(R.string.loading));
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        if (this.noMoreData != noMoreData) {
            this.noMoreData = noMoreData;
            if (noMoreData) {
                this.messageView.setText(ResourceStrings.getResourceString(R.string.no_more_data));
                this.progressView.setVisibility(View.GONE);
            } else {
                this.messageView.setText(ResourceStrings.getResourceString(R.string.loading));
                this.progressView.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // Only two states act: PullUpToLoad makes the footer visible and starts the spin,
        // LoadFinish hides it with GONE and stops the spin; every other state leaves visibility
        // and animation as they are.
        switch (newState) {
            case PullUpToLoad:
                setVisibility(View.VISIBLE);
                startAnimation();
                break;
            case LoadFinish:
                setVisibility(View.GONE);
                stopAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The same 500 is returned whether loading succeeded or not.
        return 500;
    }

    private void startAnimation() {
        if (this.rotateAnimator == null) {
            // One full turn from 0 to 360 degrees every 800 ms at constant speed; repeat count -1
            // is ValueAnimator.INFINITE and mode 1 is RESTART, so it turns until cancelled.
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
        this.rotateAnimator.start();
    }

    private void stopAnimation() {
        ObjectAnimator objectAnimator = this.rotateAnimator;
        // A null animator means no pull-up has happened yet, so there is nothing to stop.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            this.rotateAnimator.cancel();
        }
    }
}
