/*
 * Turns a long horizontal drag over a FrameLayout into back or forward navigation, with an edge
 * icon that follows the finger. onInterceptTouchEvent tracks each gesture and returns true once a
 * mostly horizontal drag passes a third of the screen width in a direction the owner's predicates
 * allow and the touch began near an edge. onTouchEvent then slides the revealed icon with the
 * finger, and on UP or CANCEL settleSlide animates it back out and fires the back or forward
 * callback if enough of it was shown. Both handlers share the down point, last point, active
 * pointer id and slideState, which each UP or CANCEL clears.
 */
package zentetro.norvitix.video.downloader.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.unit.AnalyticsLogger;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.DimenUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;

import zentetro.norvitix.video.logging.ScreenUtils;

public final class SwipeBackController {
    /**
     * Full hide animation length in milliseconds; settleSlide scales it by how much of the icon is
     * showing.
     */
    private final int animationDuration;
    /**
     * Running hide animation of the back icon, or null; settleSlide returns early while it is set,
     * and onTouchEvent cancels it before dragging the icon again.
     */
    private ViewPropertyAnimator backAnimator;
    private ImageView backIcon;
    /**
     * Checked only after onInterceptTouchEvent detects a back slide; false turns the gesture idle.
     */
    private Function0<Boolean> canGoBack;
    private Function0<Boolean> canGoForward;
    private Function0<Boolean> canSlideBack;
    private final FrameLayout container;
    private ViewPropertyAnimator forwardAnimator;
    private ImageView forwardIcon;
    /**
     * Previous pointer position; onTouchEvent moves the icon by the change since this point, not
     * since the down point.
     */
    private float lastX;
    private float lastY;
    /**
     * Paging touch slop in pixels; horizontal travel shorter than this never starts a slide.
     */
    private final int mTouchSlop;
    /**
     * Id of the tracked pointer, -1 between gestures; moves use it to read coordinates from
     * multi-touch events.
     */
    private int mActivePointerId;
    /**
     * May stay null; settleSlide then still animates the icon and logs the event but navigates
     * nowhere.
     */
    private Function0<Unit> backCallback;
    private Function0<Unit> forwardCallback;
    private final int iconHeight;
    private final int iconWidth;
    /**
     * Where the tracked pointer went down; slide thresholds measure from here, and a second finger
     * going down resets it.
     */
    private float downX;
    private float downY;

    public SwipeBackController(FrameLayout container) {
        this.container = container;
        this.downX = -1.0f;
        this.downY = -1.0f;
        this.lastX = -1.0f;
        this.lastY = -1.0f;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(container.getContext());
        this.mTouchSlop = viewConfiguration.getScaledPagingTouchSlop();
        this.mActivePointerId = -1;
        // The icon width is also each icon's full travel range, from hidden to fully shown.
        this.iconWidth = DimenUtils.dpToPx(container.getContext(), 34.0f);
        this.iconHeight = DimenUtils.dpToPx(container.getContext(), 70.0f);
        this.screenWidth = ScreenUtils.getScreenWidth(container.getContext());
        this.animationDuration = 200;
        // Until the owner sets them, slides may be detected but neither direction can navigate, so
        // onInterceptTouchEvent turns any detected slide idle.
        this.canSlideBack = DefaultCanSlideBack.instance;
        this.canGoBack = DefaultCanGoBack.instance;
        this.canGoForward = DefaultCanGoForward.instance;
        this.slideEnabled = DefaultSlideEnabled.instance;
        this.startsInEdge = DefaultStartsInEdge.instance;
    }

    /**
     * Predicates are called on each qualifying event rather than read once, so the supplied
     * function can report changing state.
     */
    public final void setSlideEnabled(Function0<Boolean> function) {
        this.slideEnabled = function;
    }

    public final void setCanSlideBack(Function0<Boolean> function) {
        this.canSlideBack = function;
    }

    public final void setCanGoBack(Function0<Boolean> function) {
        this.canGoBack = function;
    }

    public final void setCanGoForward(Function0<Boolean> function) {
        this.canGoForward = function;
    }

    /**
     * Runs when a back slide is released with more than 80% of the back icon shown.
     */
    public final void setOnBackCallback(Function0<Unit> function) {
        this.backCallback = function;
    }

    public final void setOnForwardCallback(Function0<Unit> function) {
        this.forwardCallback = function;
    }

    private final int screenWidth;
    /**
     * null means no decision yet in this gesture; SlideBack or SlideForward means a direction is
     * active; SlideIdle means a detected slide was refused, which blocks re-detection until UP,
     * CANCEL or a DOWN in onInterceptTouchEvent clears it.
     */
    private SwipeBackController.SlideState slideState;
    private Function0<Boolean> slideEnabled;
    /**
     * Re-chosen on each DOWN seen by onInterceptTouchEvent; a second finger going down keeps the
     * first finger's choice.
     */
    private Function0<Boolean> startsInEdge;


    /**
     * Returns true only while a detected direction is allowed and the touch began near an edge; in
     * every other case it updates the tracked positions and state and returns false.
     */
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        float x;
        float y;
        int actionMasked = motionEvent.getActionMasked();
        // Action codes are the MotionEvent constants: 0 DOWN, 1 UP, 2 MOVE, 3 CANCEL, 5
        // POINTER_DOWN, 6 POINTER_UP.
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    // If the tracked pointer is absent from this event, the first pointer's
                    // coordinates are used instead.
                    if (motionEvent.findPointerIndex(this.mActivePointerId) < 0) {
                        y = motionEvent.getY();
                    } else {
                        y = motionEvent.getY(motionEvent.findPointerIndex(this.mActivePointerId));
                    }
                    if (motionEvent.findPointerIndex(this.mActivePointerId) < 0) {
                        x = motionEvent.getX();
                    } else {
                        x = motionEvent.getX(motionEvent.findPointerIndex(this.mActivePointerId));
                    }
                    // Only a mostly horizontal move past the touch slop, with sliding enabled and
                    // allowed and no state yet, is checked against the distance threshold;
                    // anything else just records the position.
                    if (Math.abs(x - this.downX) <= Math.abs(y - this.downY) || ((float) Math.abs(x - this.downX)) < ((float) this.mTouchSlop) || !this.slideEnabled.invoke().booleanValue() || !this.canSlideBack.invoke().booleanValue() || this.slideState != null) {
                        this.lastX = x;
                        this.lastY = y;
                    } else {
                        // The threshold is a third of the screen width in integer pixels: on a
                        // 1080 px screen, more than 360 px to the right means back and more than
                        // 360 px to the left means forward; shorter moves leave the state null so
                        // later moves try again.
                        float deltaX = x - this.downX;
                        if (deltaX < -this.screenWidth / 3) {
                            this.slideState = SlideState.SlideForward.instance;
                            // The icon is created here, hidden past its edge, so it is already in
                            // the container before onTouchEvent starts moving it.
                            getOrCreateIcon(false);
                        } else if (deltaX > this.screenWidth / 3) {
                            this.slideState = SlideState.SlideBack.instance;
                            getOrCreateIcon(true);
                        }
                        this.lastX = x;
                        this.lastY = y;
                    }
                } else if (actionMasked == 3) {
                    this.mActivePointerId = -1;
                    this.slideState = null;
                } else if (actionMasked == 5) {
                    // A new finger becomes the tracked pointer and restarts the down point, so
                    // thresholds measure from where it landed.
                    this.mActivePointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                    this.downX = motionEvent.getX(motionEvent.getActionIndex());
                    this.downY = motionEvent.getY(motionEvent.getActionIndex());
                    this.lastX = this.downX;
                    this.lastY = this.downY;
                } else if (actionMasked == 6 && motionEvent.getPointerId(motionEvent.getActionIndex()) == this.mActivePointerId) {
                    // When the active finger lifts, tracking moves to a finger that is still down.
                    int newIndex = motionEvent.getActionIndex() == 0 ? 1 : 0;
                    this.lastX = motionEvent.getX(newIndex);
                    this.lastY = motionEvent.getY(newIndex);
                    this.mActivePointerId = motionEvent.getPointerId(newIndex);
                }
            } else {
                this.mActivePointerId = -1;
                this.slideState = null;
            }
        } else {
            this.mActivePointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
            this.downX = motionEvent.getX(motionEvent.getActionIndex());
            this.downY = motionEvent.getY(motionEvent.getActionIndex());
            float startX = this.downX;
            // Only a touch that starts in the left or right third of the screen may slide
            this.startsInEdge = (startX < this.screenWidth / 3 || startX > this.screenWidth * 2 / 3) ? (Function0<Boolean>) EdgeTouchStart.instance : (Function0<Boolean>) CenterTouchStart.instance;
            this.lastX = this.downX;
            this.lastY = this.downY;
            // Clearing here also forgets any SlideIdle left from an earlier gesture.
            this.slideState = null;
        }
        // A direction is kept only if the owner allows it and the touch began near an edge;
        // otherwise SlideIdle stops detection for the rest of the gesture, and any icon created
        // above stays hidden off the edge.
        if (this.slideState == SlideState.SlideBack.instance) {
            if (!this.canGoBack.invoke().booleanValue() || !this.startsInEdge.invoke().booleanValue()) {
                this.slideState = SlideState.SlideIdle.instance;
            } else {
                return true;
            }
        } else if (this.slideState == SlideState.SlideForward.instance) {
            if (!this.canGoForward.invoke().booleanValue() || !this.startsInEdge.invoke().booleanValue()) {
                this.slideState = SlideState.SlideIdle.instance;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Consumes every event by always returning true. When detecting a slide it checks only
     * canSlideBack, not slideEnabled, canGoBack, canGoForward or startsInEdge.
     */
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        float x;
        float y;
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    if (motionEvent.findPointerIndex(this.mActivePointerId) < 0) {
                        y = motionEvent.getY();
                    } else {
                        y = motionEvent.getY(motionEvent.findPointerIndex(this.mActivePointerId));
                    }
                    if (motionEvent.findPointerIndex(this.mActivePointerId) < 0) {
                        x = motionEvent.getX();
                    } else {
                        x = motionEvent.getX(motionEvent.findPointerIndex(this.mActivePointerId));
                    }
                    if (Math.abs(x - this.downX) > Math.abs(y - this.downY) && Math.abs(x - this.downX) >= ((float) this.mTouchSlop) && this.canSlideBack.invoke().booleanValue() && this.slideState == null) {
                        float deltaX = x - this.downX;
                        if (deltaX < -this.screenWidth / 3) {
                            this.slideState = SlideState.SlideForward.instance;
                            getOrCreateIcon(false);
                        } else if (deltaX > this.screenWidth / 3) {
                            this.slideState = SlideState.SlideBack.instance;
                            getOrCreateIcon(true);
                        }
                    }
                    if (this.slideState == SlideState.SlideBack.instance) {
                        // The icon moves by the step since the last event, clamped between hidden
                        // (-iconWidth) and fully shown (0): with iconWidth 100, translation -100
                        // and a 40 px step right, it becomes -60.
                        float moveX = x - this.lastX;
                        ImageView icon = getOrCreateIcon(true);
                        ViewPropertyAnimator viewPropertyAnimator = this.backAnimator;
                        // A hide animation still running from an earlier release is stopped so it
                        // does not fight the drag.
                        if (viewPropertyAnimator != null) {
                            viewPropertyAnimator.cancel();
                        }
                        this.backAnimator = null;
                        icon.setTranslationX(Math.max((float) (-this.iconWidth), Math.min(0.0f, icon.getTranslationX() + moveX)));
                    } else if (this.slideState == SlideState.SlideForward.instance) {
                        float moveX = x - this.lastX;
                        ImageView icon = getOrCreateIcon(false);
                        ViewPropertyAnimator viewPropertyAnimator = this.forwardAnimator;
                        if (viewPropertyAnimator != null) {
                            viewPropertyAnimator.cancel();
                        }
                        this.forwardAnimator = null;
                        // Mirror case: hidden at +iconWidth and fully shown at 0, so a leftward,
                        // negative step reveals the forward icon.
                        icon.setTranslationX(Math.max(0.0f, Math.min((float) this.iconWidth, icon.getTranslationX() + moveX)));
                    }
                    this.lastX = x;
                    this.lastY = y;
                } else if (actionMasked != 3) {
                    if (actionMasked == 5) {
                        this.mActivePointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                        this.downX = motionEvent.getX(motionEvent.getActionIndex());
                        this.downY = motionEvent.getY(motionEvent.getActionIndex());
                        this.lastX = this.downX;
                        this.lastY = this.downY;
                    } else if (actionMasked == 6 && motionEvent.getPointerId(motionEvent.getActionIndex()) == this.mActivePointerId) {
                        int newIndex = motionEvent.getActionIndex() == 0 ? 1 : 0;
                        this.lastX = motionEvent.getX(newIndex);
                        this.lastY = motionEvent.getY(newIndex);
                        this.mActivePointerId = motionEvent.getPointerId(newIndex);
                    }
                } else {
                    this.mActivePointerId = -1;
                    // settleSlide reads slideState, so it must run before the state is cleared.
                    settleSlide();
                    this.slideState = null;
                }
            } else {
                // UP settles the slide the same way CANCEL does.
                this.mActivePointerId = -1;
                settleSlide();
                this.slideState = null;
            }
        } else {
            // Unlike onInterceptTouchEvent, DOWN here neither clears slideState nor re-chooses
            // startsInEdge.
            this.mActivePointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
            this.downX = motionEvent.getX(motionEvent.getActionIndex());
            this.downY = motionEvent.getY(motionEvent.getActionIndex());
            this.lastX = this.downX;
            this.lastY = this.downY;
        }
        return true;
    }

    /**
     * Builds each icon once, adds it to the container and reuses it afterwards; a new icon starts
     * fully hidden, shifted its own width past its edge.
     */
    private final ImageView getOrCreateIcon(boolean back) {
        ImageView imageView;
        if (back) {
            imageView = this.backIcon;
            if (imageView == null) {
                imageView = new ImageView(this.container.getContext());
                this.backIcon = imageView;
                imageView.setBackgroundResource(R.drawable.web_slid_back_icon_bg);
                imageView.setImageResource(R.drawable.abc_slide_back);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.iconWidth, this.iconHeight);
                layoutParams.gravity = 8388627;
                imageView.setLayoutParams(layoutParams);
                imageView.setTranslationX((float) (-this.iconWidth));
                this.container.addView(imageView);
            }
            return imageView;
        }
        imageView = this.forwardIcon;
        if (imageView == null) {
            imageView = new ImageView(this.container.getContext());
            this.forwardIcon = imageView;
            imageView.setBackgroundResource(R.drawable.web_slid_forward_icon_bg);
            imageView.setImageResource(R.drawable.abc_slide_forward);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.iconWidth, this.iconHeight);
            layoutParams.gravity = 8388629;
            imageView.setLayoutParams(layoutParams);
            imageView.setTranslationX((float) this.iconWidth);
            this.container.addView(imageView);
        }
        return imageView;
    }

    /**
     * Hides the active direction's icon and, if more than 80% of it was showing, fires that
     * direction's callback and logs the event; it does nothing with no state, with SlideIdle, with
     * no icon, or while that icon's hide animation is still running.
     */
    private final void settleSlide() {
        SlideState state = this.slideState;
        if (state != null) {
            if (state == SlideState.SlideBack.instance) {
                if (this.backAnimator != null) {
                    return;
                }
                ImageView imageView = this.backIcon;
                if (imageView == null) {
                    return;
                }
                // Revealed share of the icon; past 0.8 the navigation callback fires
                float progress = Math.min(1.0f, Math.max(0.0f, (((float) this.iconWidth) - Math.abs(imageView.getTranslationX())) / ((float) this.iconWidth)));
                // Duration scales with the shown fraction, so the icon hides at a constant speed:
                // with iconWidth 100 and translation -10, progress is 0.9, the animation lasts 180
                // ms and, since 0.9 is above 0.8, the callback fires; at translation -30, progress
                // 0.7 gives 140 ms and no navigation.
                this.backAnimator = imageView.animate().translationX((float) (-this.iconWidth)).setDuration((long) (progress * ((float) this.animationDuration))).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Clearing the field when the animation ends lets the next release settle
                        // again.
                        SwipeBackController.this.backAnimator = null;
                    }
                });
                this.backAnimator.start();
                // The callback runs as soon as the animation starts, not after it ends.
                if (progress > 0.8f) {
                    Function0<Unit> callback = this.backCallback;
                    if (callback != null) {
                        callback.invoke();
                    }
                    AnalyticsLogger.logEvent("browser_horizontal_slip");
                }
            } else if (state == SlideState.SlideForward.instance) {
                if (this.forwardAnimator != null) {
                    return;
                }
                ImageView imageView = this.forwardIcon;
                if (imageView != null) {
                    // Same measure as the back case: the shown fraction is the icon's distance
                    // from its hidden position +iconWidth, over iconWidth.
                    float progress = Math.min(1.0f, Math.max(0.0f, (((float) this.iconWidth) - Math.abs(imageView.getTranslationX())) / ((float) this.iconWidth)));
                    this.forwardAnimator = imageView.animate().translationX((float) this.iconWidth).setDuration((long) (progress * ((float) this.animationDuration))).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            SwipeBackController.this.forwardAnimator = null;
                        }
                    });
                    this.forwardAnimator.start();
                    if (progress > 0.8f) {
                        Function0<Unit> callback = this.forwardCallback;
                        if (callback != null) {
                            callback.invoke();
                        }
                        AnalyticsLogger.logEvent("browser_horizontal_slip");
                    }
                }
            }
        }
    }

    /**
     * Its single instances are compared by identity; slideState describes what each one means.
     */
    private abstract static class SlideState {
        private SlideState() {
        }

        public SlideState(DefaultConstructorMarker marker) {
            this();
        }

        public static final class SlideIdle extends SwipeBackController.SlideState {
            public static final SwipeBackController.SlideState.SlideIdle instance = new SwipeBackController.SlideState.SlideIdle();

            private SlideIdle() {
                super(null);
            }
        }

        public static final class SlideBack extends SwipeBackController.SlideState {
            public static final SwipeBackController.SlideState.SlideBack instance = new SwipeBackController.SlideState.SlideBack();

            private SlideBack() {
                super(null);
            }
        }

        public static final class SlideForward extends SwipeBackController.SlideState {
            public static final SwipeBackController.SlideState.SlideForward instance = new SwipeBackController.SlideState.SlideForward();

            private SlideForward() {
                super(null);
            }
        }
    }


}
