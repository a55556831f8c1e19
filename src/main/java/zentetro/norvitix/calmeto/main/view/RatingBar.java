/*
 * Shows a horizontal row of star images for a rating, lets the user pick one by tapping, and can
 * fill the stars one at a time. The constructor reads the styled attributes and adds one ImageView
 * per star; setStar then switches each child between the full and normal drawables. A tap's
 * release position picks a star, mirrored in right-to-left layouts, and either applies it at once
 * or posts a Runnable that calls setStar with a growing count every animDelay milliseconds.
 * rateBarNum is shared by the touch handler, setStar and that Runnable as the target count, while
 * showGuide turns off touch handling and listener calls and turns on the pop-in animation.
 */
package zentetro.norvitix.calmeto.main.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.unit.AppStateChecker;

import zentetro.norvitix.video.downloader.R;

public class RatingBar extends LinearLayout {


    private int starCount;
    private float rating;
    private float starSize;
    private float starMargin;
    private StepMode stepMode;
    private Drawable starNormalDrawable;
    private Drawable starFullDrawable;
    private Drawable starHalfDrawable;
    private OnRatingChangeListener ratingChangeListener;
    private OnChosedStarListener chosedStarListener;
    private boolean clickable;
    private boolean animate = true;

    /**
     * Whole-star count last applied or chosen by a tap; the Runnable treats it as the count to
     * fill up to.
     */
    int rateBarNum = 0;
    /**
     * Next star count the Runnable will show; a new press resets it to 1.
     */
    int animStep = 1;
    private int animDelay = 200;
    private Handler handler;

    /**
     * Attribute indices follow the order of R.styleable.RatingBar; the star views are
     * created once here, so later changes to size, margin or count have no effect.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bound to the looper of the thread that builds the view, so the Runnable's ticks run on
        // that thread.
        handler = new Handler();
        setOrientation(HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        starSize = typedArray.getDimension(5, 20);
        starMargin = typedArray.getDimension(6, 10);
        rating = typedArray.getFloat(7, 1);
        // fromStep accepts only 0 or 1 and throws IllegalArgumentException otherwise, so any other
        // stepMode attribute value fails inflation.
        stepMode = StepMode.fromStep(typedArray.getInt(8, 1));
        starCount = typedArray.getInteger(1, 5);
        starNormalDrawable = typedArray.getDrawable(2);
        starFullDrawable = typedArray.getDrawable(3);

        starHalfDrawable = typedArray.getDrawable(4);
        clickable = typedArray.getBoolean(0, true);

        typedArray.recycle();

        for (int i = 0; i < starCount; i++) {
            ImageView starImage = createStarView(i);
            starImage.setImageDrawable(starNormalDrawable);
            addView(starImage);
        }
        setStar(rating);
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener nlsn) {
        ratingChangeListener = nlsn;
    }

    public void setOnChosedStarListener(OnChosedStarListener nlsn) {
        chosedStarListener = nlsn;
    }


    //星星大小和边距设置
    private ImageView createStarView(int star) {

        ImageView imageView = new ImageView(getContext());
        LayoutParams iconParam = new LayoutParams(Math.round(starSize), Math.round(starSize));

        int left = 0;
        int right = 0;
        if (AppStateChecker.isRtl(getContext())) {
            left = Math.round(starMargin);
        } else {
            right = Math.round(starMargin);
        }

        // Every star but the last gets the margin on its trailing side, so the row ends flush with
        // the final star; in right-to-left layouts the trailing side is the left.
        if (star != starCount - 1) {
            iconParam.setMargins(left, 0, right, 0);
        }
        imageView.setLayoutParams(iconParam);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(starNormalDrawable);

        return imageView;
    }

    /**
     * Drops the fractional part: 3.7 gives the first three children the full drawable and the rest
     * the normal one, while rating keeps 3.7; indexes with no child are skipped, so a value above
     * starCount just fills every star.
     */
    public void setStar(float currentStar) {
        // The listener hears every call, including each tick of the Runnable's fill.
        if (ratingChangeListener != null && !showGuide) {
            ratingChangeListener.onRatingChange(currentStar);
        }
        rating = currentStar;
        int rate = (int) currentStar;
        rateBarNum = rate;
        AppStateChecker.isRtl(getContext());
        for (int star = 0; star < rate; star++) {
            final ImageView imageView = (ImageView) getChildAt(star);
            if (imageView != null) {
                imageView.setImageDrawable(starFullDrawable);
                if (!showGuide) {
                    continue;
                }
                // Runs only in guide mode, for the child at index rating - 1; with a whole rating
                // such as 3 that is the last filled star, and a fractional rating matches no
                // index.
                if (star == rating - 1) {
                    playStarAnimation(imageView);
                }


            }
        }
        for (int p = rate; p < starCount; p++) {
            ImageView imageView = (ImageView) getChildAt(p);
            if (imageView != null) {
                imageView.setImageDrawable(starNormalDrawable);
            }
        }
    }

    public int getRateBarNum() {
        return rateBarNum;
    }

    Runnable runnable = new Runnable() {

        @Override

        public void run() {

            // With a target of 3 and animDelay 200, ticks at about 200, 400 and 600 ms fill 1, 2
            // and 3 stars, and the fourth tick finds animStep 4 and stops.
            if (animStep <= rateBarNum) {

                // setStar overwrites rateBarNum with the current step, so the target is saved and
                // put back around the call.
                int target = rateBarNum;
                setStar(animStep);
                rateBarNum = target;

                animStep++;

                handler.postDelayed(runnable, animDelay);

            } else {


                handler.removeCallbacks(runnable);

            }

        }

    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In guide mode, or when not clickable, touches fall through to the normal LinearLayout
        // handling.
        if (showGuide) {
            return super.onTouchEvent(event);
        }
        if (!clickable) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press cancels a fill in progress and rewinds, so the next release animates
            // from the first star again.
            handler.removeCallbacks(runnable);
            animStep = 1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean isRTL = AppStateChecker.isRtl(getContext());
            int star = 5;
            // The width is split into five equal bands whatever starCount is; for a width of 500,
            // a release at x = 250 lands in the third band and picks 3, and anything from 400 on
            // keeps the default 5.
            int halfStarWidth = getWidth() / 5;
            if (event.getX() < halfStarWidth) {
                star = 1;
            } else if (event.getX() < getWidth() * 2 / 5) {
                star = 2;
            } else if (event.getX() < getWidth() * 3 / 5) {
                star = 3;
            } else if (event.getX() < getWidth() * 4 / 5) {
                star = 4;
            }

            // In right-to-left layouts the band is mirrored against starCount + 1, so with five
            // stars band 1 becomes 5; otherwise the rating is the band number itself.
            int totalStar = isRTL ? starCount + 1 : 0;
            int finalRate = Math.abs(totalStar - star);
            rateBarNum = finalRate;
            if (chosedStarListener != null) {
                // The listener receives the unmirrored band number, not finalRate.
                chosedStarListener.onStarChosen(star);
            }


            if (animate) {
                // The first tick comes after one animDelay; on this path setStar is reached only
                // through the Runnable.
                handler.postDelayed(runnable, animDelay);
            } else {
                setStar(finalRate);
            }
        }
        // Consuming every event keeps the ACTION_UP coming to this view after its ACTION_DOWN.
        return true;
    }


    public interface OnRatingChangeListener {
        void onRatingChange(float RatingCount);
    }

    public interface OnChosedStarListener {
        void onStarChosen(int star);
    }

    public enum StepMode {
        Half(0),
        Full(1);
        int step;

        StepMode(int step) {
            this.step = step;
        }

        public static StepMode fromStep(int step) {
            for (StepMode stepMode : StepMode.values()) {
                if (stepMode.step == step) {
                    return stepMode;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending ticks so the Runnable stops changing the star images once the view is
        // detached.
        handler.removeCallbacks(runnable);
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    private boolean showGuide = false;

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
    }

    private void playStarAnimation(ImageView light) {
        // Alpha fades in over 260 ms while the scale set grows from 0, overshoots to 1.05 and
        // settles at 1 over 520 ms; both start at the same moment.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(light, "alpha", 0, 1);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(260);
        objectAnimator.start();


        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(light, "scaleX", 0, 1.05f, 1.00f);
        objectAnimatorX.setInterpolator(new AccelerateInterpolator());


        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(light, "scaleY", 0, 1.05f, 1.00f);
        objectAnimatorY.setInterpolator(new AccelerateInterpolator());


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(520);
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        animatorSet.start();

    }
}
