/*
 * FrameLayout that rotates through adapter-supplied views using two child views, frontView and
 * backView, in turn. setAdapter calls refresh, which resets state, creates both views, binds
 * frontView to item 0 and starts auto scrolling if there are at least two items. On each tick,
 * showNext raises currentIndex, binds the hidden view to currentIndex mod count and animates it in
 * while the other animates out. A Handler reposts the tick every autoScrollInterval milliseconds.
 * The tick is cancelled on detach and restarted on reattach.
 */
package zentetro.norvitix.download.ytb.view.bannertext;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import zentetro.norvitix.video.downloader.R;

public class BannerTextView extends FrameLayout {

    private int autoScrollInterval = 3000;//每个item滚动时间间隔

    /**
     * The parity of this counter picks the visible child: even means frontView, odd means
     * backView. It keeps growing and is reduced modulo the count only when binding.
     */
    private int currentIndex;
    private BannerAdapter adapter;
    private View frontView;
    private View backView;
    private Handler mHandler;
    private Animation inAnimation;
    private Animation outAnimation;
    private int animDuration = 500;//动画时间
    /**
     * Reposts itself, so it runs until removeCallbacks in startAutoScroll, hideViews, reset or
     * onDetachedFromWindow.
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
            mHandler.postDelayed(this, autoScrollInterval);
        }
    };

    public BannerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        currentIndex = 0;
        mHandler = new Handler();
        if (attrs != null) {
            // Entries are read by index in the styleable array: 0 is the in-animation, 1 the
            // out-animation, 2 the interval and 3 the duration. Without attrs, no animations are
            // loaded.
            TypedArray aT = context.obtainStyledAttributes(attrs, R.styleable.BannerTextView,
                    defStyle, 0);

            animDuration = aT.getInteger(3, animDuration);
            autoScrollInterval = aT.getInteger(2, autoScrollInterval);
            int defaultAnimIn = R.anim.bannertextview_anim_in;
            int defaultAnimOut = R.anim.bannertextview_anim_out;
            int animIn = aT.getResourceId(0, defaultAnimIn);
            int animOut = aT.getResourceId(1, defaultAnimOut);

            aT.recycle();

            inAnimation = AnimationUtils.loadAnimation(getContext(), animIn);
            outAnimation = AnimationUtils.loadAnimation(getContext(), animOut);

            // The duration attribute is applied only when both animations are the defaults, so
            // custom animation resources keep their own durations.
            if (animIn == defaultAnimIn && animOut == defaultAnimOut) {
                inAnimation.setDuration(animDuration);
                outAnimation.setDuration(animDuration);
            }
        }
    }

    public void startAutoScroll() {
        // Removing first keeps at most one pending post, so repeated calls do not stack extra
        // ticks.
        mHandler.removeCallbacks(scrollRunnable);
        if (autoScrollEnabled)
            mHandler.postDelayed(scrollRunnable, autoScrollInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the runnable, so it is restarted here, but only when views exist and
        // there are at least two items to rotate.
        if (adapter != null && adapter.getCount() >= 2 && frontView != null)
            startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    public void hideViews() {
        mHandler.removeCallbacks(scrollRunnable);

        if (frontView == null || backView == null)
            return;

        // Hides the child that is not current: an even index hides backView, an odd index hides
        // frontView.
        if (currentIndex % 2 == 0) {
            backView.setVisibility(GONE);
        } else {
            frontView.setVisibility(GONE);
        }
    }

    private void showNext() {
        if (adapter == null || adapter.getCount() == 0)
            return;

        // Example with 3 items: index 1 binds backView to item 1, index 2 binds frontView to item
        // 2, and index 3 binds backView to item 0.
        currentIndex++;
        if (currentIndex % 2 == 0) {
            bindView(frontView, currentIndex % adapter.getCount());
            switchViews(frontView, backView);
            // The outgoing view is raised to the top of the drawing order, so it stays above the
            // incoming one while it animates away.
            bringChildToFront(backView);
        } else {
            bindView(backView, currentIndex % adapter.getCount());
            switchViews(backView, frontView);
            bringChildToFront(frontView);
        }

    }

    private void switchViews(final View in, final View out) {
        in.startAnimation(inAnimation);
        in.setVisibility(VISIBLE);
        out.startAnimation(outAnimation);
        // The outgoing view stays visible so its out-animation can be seen. The in-animation
        // listener then hides it.
        out.setVisibility(VISIBLE);

        // The listener on the shared inAnimation is replaced on every switch, so only the most
        // recent outgoing view is hidden when the animation ends.
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                out.setVisibility(GONE);
            }
        });
    }

    private void refresh() {
        reset();

        if (adapter == null || adapter.getCount() == 0)
            return;

        createViews();
        // reset has just set currentIndex to 0, so the first item is shown first.
        bindView(frontView, currentIndex);

        // A single item stays static, with no auto scroll.
        if (adapter.getCount() < 2)
            return;

        startAutoScroll();
    }

    private void createViews() {
        frontView = adapter.onCreateView(BannerTextView.this);
        backView = adapter.onCreateView(BannerTextView.this);
        // backView is added first, so frontView starts on top.
        addView(backView);
        addView(frontView);
    }

    private void bindView(View view, int pos) {
        adapter.bindView(view, pos);
    }

    private void reset() {
        if (backView != null) {
            backView.clearAnimation();
        }

        if (frontView != null) {
            frontView.clearAnimation();
        }

        clearAnimation();
        removeAllViews();

        // Called after the children are removed, so its main effect is cancelling any pending
        // tick.
        hideViews();

        currentIndex = 0;
    }

    public void setAdapter(BannerAdapter adapter) {
        // A null adapter is ignored, leaving the previous adapter and views in place.
        if (adapter == null) {
            return;
        }
        this.adapter = adapter;
        // A data change rebuilds both views and starts again from index 0.
        this.adapter.setObserver(() -> onDataSetChanged());
        refresh();
    }

    private void onDataSetChanged() {
        refresh();
    }

    private boolean autoScrollEnabled = true;

    public void setScroll(boolean enabled) {
        // This flag is read only in startAutoScroll. A tick that is already posted keeps reposting
        // itself.
        autoScrollEnabled = enabled;
    }

    private interface DataObserver {
        void onChanged();
    }

    /**
     * Contract: onCreateView is called twice per refresh, and bindView gets a position from 0 to
     * getCount() - 1.
     */
    public static abstract class BannerAdapter {

        private DataObserver observer;

        private void setObserver(DataObserver observer) {
            this.observer = observer;
        }

        public abstract View onCreateView(ViewGroup parent);

        public abstract void bindView(View view, int position);

        public abstract int getCount();

    }
}
