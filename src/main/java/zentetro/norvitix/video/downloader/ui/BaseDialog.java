/*
 * Shows a full-window bottom sheet over an Activity. show() inflates a shared frame and lets the
 * subclass fill its container. A PopupWindow delegate then displays it and, after the first
 * layout, fades in the backdrop while sliding the content up from below. dismiss() either plays a
 * reverse fade-and-slide or closes at once, and the window's dismiss listener then calls the
 * onDismiss hook. The animating flag blocks overlapping show or animated dismiss calls, and a
 * static set of class names makes any instance of a subclass count as showing while another
 * instance of that class is on screen.
 */
package zentetro.norvitix.video.downloader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.ScreenUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseDialog implements View.OnClickListener {
    /**
     * Class names of dialogs now on screen: a name is added only after the window is shown and
     * removed by the window's dismiss listener, and isShowing() consults it, so two instances of
     * one subclass cannot be shown together.
     */
    public static Set<String> visiblePopupClasses = new HashSet<>();
    private final int showDuration = 200;
    private final int dismissDuration = 150;
    public boolean fullScreenEnabled;
    private Activity mActivity;
    private View backgroundView;
    private ViewGroup containerLayout;
    private View rootView;
    /**
     * True while the fade-in or fade-out animator runs; set from the animator callbacks, not when
     * the animation is requested.
     */
    private boolean animating;
    private boolean cancelable = true;
    /**
     * When false, dismiss() refuses, and the popup window's dismiss override also ignores back
     * presses and outside touches.
     */
    private boolean dismissable = true;
    private boolean nightMode;
    private PopupDelegate delegate;

    public BaseDialog(Activity context) {
        this.fullScreenEnabled = false;
        mActivity = context;
        delegate = new PopupWindowDelegate();
    }

    public boolean show() {
        // Refuses while an animation runs or while this or another instance of the same class is
        // showing.
        if (this.animating || isShowing()) {
            return false;
        }
        rootView = View.inflate(getContext(), R.layout.popup_menu_base, null);
        backgroundView = rootView.findViewById(R.id.base_menu_bg_view);
        // Tapping the dimmed backdrop dismisses with animation unless cancelable was cleared.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseDialog.this.cancelable) {
                    dismiss(true);
                }
            }
        });
        containerLayout = (ViewGroup) rootView.findViewById(R.id.base_menu_container_layout);
        // A clickable container consumes its own taps, so touches on the content do not reach the
        // backdrop's dismiss handler.
        containerLayout.setClickable(true);
        // Both views start invisible and become visible in the fade-in's start callback, so
        // nothing flashes at its final place before the slide begins.
        backgroundView.setVisibility(View.INVISIBLE);
        containerLayout.setVisibility(View.INVISIBLE);
        // Subclass content is added before the window is shown, so the container has its real
        // height when the slide-in reads it.
        this.fillContainer(containerLayout);
        boolean result = delegate.show();
        // Always resets to the day background, since the frame was freshly inflated.
        setNightMode(false);
        return result;
    }

    public abstract void fillContainer(ViewGroup viewGroup);

    protected void onShowAnimationStart() {

    }

    protected void onShowAnimationEnd() {

    }

    public boolean dismiss(boolean animated) {
        // An immediate dismiss is allowed during an animation and can cut short a running show or
        // fade-out; an animated one is not.
        if (!dismissable || (this.animating && animated) || !isShowing()) {
            return false;
        }
        if (animated) {
            startFadeOutAnimation();
        } else {
            delegate.dismissNow();
        }
        return true;
    }

    public void setCancelable(boolean flag) {
        cancelable = flag;
    }

    private void startFadeInAnimation() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(backgroundView, "alpha", 0f, 1f);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                backgroundView.setVisibility(View.VISIBLE);
                containerLayout.setVisibility(View.VISIBLE);
                onShowAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                backgroundView.setAlpha(1.0f);
                onShowAnimationEnd();
            }

            // Cancel is handled like a normal end, so the flag is cleared and subclasses still get
            // onShowAnimationEnd.
            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                backgroundView.setAlpha(1.0f);
                onShowAnimationEnd();
            }
        });
        objectAnimator.start();
    }

    private void startSlideInAnimation() {
        // Starts one container height below its resting place: a 600 px container travels from
        // translationY 600 to 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(containerLayout, "translationY", containerLayout.getHeight(), 0f);
        objectAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        objectAnimator.setDuration(200);
        // End and cancel both pin translation to 0, so the content rests fully on screen even if
        // the animation is interrupted.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                containerLayout.setTranslationY(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                containerLayout.setTranslationY(0.0f);
            }
        });
        objectAnimator.start();
    }

    private void startFadeOutAnimation() {
        // One 0-to-1 fraction drives both views: at 0.5 with a 400 px container the backdrop alpha
        // is 0.5 and the content sits 200 px lower.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator v) {
                float value = ((Float) v.getAnimatedValue()).floatValue();
                if (backgroundView != null) {
                    backgroundView.setAlpha(1.0f - value);
                }
                if (containerLayout != null) {
                    containerLayout.setTranslationY(((float) containerLayout.getHeight()) * value);
                }
            }
        });
        // The window closes only when the fade-out ends or is cancelled, which runs the dismiss
        // listener and clears the class from the visible set.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                delegate.dismissNow();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                delegate.dismissNow();
            }
        });
        valueAnimator.start();
    }

    public void onDismiss() {

    }

    public boolean isShowing() {
        return delegate.isShowing();
    }

    public void setNightMode(boolean flag) {
        nightMode = flag;
        applyBackground(flag);
    }

    /**
     * The application context, not the Activity, is used for inflation and to create the popup
     * window.
     */
    public Context getContext() {
        return mActivity.getApplicationContext();
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void applyBackground(boolean flag) {
        View menuRootView;
        // Does nothing before show() has inflated the frame; the drawable is chosen from the
        // nightMode field, which setNightMode assigns just before calling this.
        if (rootView != null && (menuRootView = rootView.findViewById(R.id.menu_root_view)) != null) {
            menuRootView.setBackgroundResource(nightMode ? R.drawable.popup_menu_bg_night : R.drawable.popup_menu_bg);
        }
    }

    @Override
    public void onClick(View v) {

    }

    private interface PopupDelegate {
        boolean isShowing();

        boolean show();

        boolean dismissNow();
    }

    private class PopupWindowDelegate implements PopupWindow.OnDismissListener, PopupDelegate {
        private PopupWindow popupWindow;

        PopupWindowDelegate() {
        }

        @Override
        public boolean isShowing() {
            return (this.popupWindow != null && this.popupWindow.isShowing()) || BaseDialog.visiblePopupClasses.contains(BaseDialog.this.getClass().getName());
        }

        @Override
        public boolean show() {
            // With this override, back presses, outside touches and dismissNow all do nothing
            // while dismissable is false.
            this.popupWindow = new PopupWindow(BaseDialog.this.getContext()) {
                public void dismiss() {
                    if (BaseDialog.this.dismissable) {
                        super.dismiss();
                    }
                }
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the frame lay out behind the status and navigation bars.
                BaseDialog.this.rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            // Width and height of -1 mean MATCH_PARENT, input method mode 1 is
            // INPUT_METHOD_NEEDED, and the transparent background leaves the dimming to the
            // backdrop view.
            this.popupWindow.setWidth(-1);
            this.popupWindow.setHeight(-1);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
            // Unclipped, so the window may extend past the screen edges.
            this.popupWindow.setClippingEnabled(false);
            this.popupWindow.setInputMethodMode(1);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            this.popupWindow.setContentView(BaseDialog.this.rootView);
            this.popupWindow.setOnDismissListener(this);
            try {
                int[] coords = computeVisibleFrame();
                // Height is narrowed to the bottom of the visible display frame, which leaves out
                // space covered by system windows, but only when that value fits the screen's long
                // side; otherwise it stays MATCH_PARENT.
                if (coords[3] <= ScreenUtils.getLongSideForOrientation(BaseDialog.this.getContext())) {
                    this.popupWindow.setHeight(coords[3]);
                }
                // Placed at the top-left corner of the Activity's decor view.
                this.popupWindow.showAtLocation(BaseDialog.this.mActivity.getWindow().getDecorView(), 0, 0, 0);
                // Animations wait for the first layout pass so containerLayout.getHeight() is
                // real; the listener removes itself so later layouts do not restart them.
                this.popupWindow.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        BaseDialog.this.startFadeInAnimation();
                        BaseDialog.this.startSlideInAnimation();
                        PopupWindowDelegate.this.popupWindow.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } catch (Exception e) {
                // A failure while showing reports false and leaves the class out of the visible
                // set.
                return false;
            }
            BaseDialog.visiblePopupClasses.add(BaseDialog.this.getClass().getName());
            return true;
        }

        @Override
        public boolean dismissNow() {
            // Errors from closing the window are swallowed, and the result is always true.
            try {
                popupWindow.dismiss();
            } catch (Exception e) {
            }
            return true;
        }

        /**
         * Runs however the window closes, so the visible set is cleared and the subclass hook runs
         * in every case.
         */
        public void onDismiss() {
            BaseDialog.visiblePopupClasses.remove(BaseDialog.this.getClass().getName());
            BaseDialog.this.onDismiss();
        }

        private int[] computeVisibleFrame() {
            Rect frame = new Rect();
            // show() reads only the last entry, the frame's bottom.
            BaseDialog.this.mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            return new int[]{0, 0, frame.right, frame.bottom};
        }
    }
}
