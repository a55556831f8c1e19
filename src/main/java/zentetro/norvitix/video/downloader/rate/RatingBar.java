/*
 * Draws a horizontal row of star ImageViews whose size, spacing and count come from styled
 * attributes, and paints them full or empty through setStar, which also feeds the rating listener.
 * A tap picks 1 to 5 stars from the fifth of the width it lands in. With animation on, a Handler
 * runnable then fills the stars one by one every 200 ms; otherwise the pick is painted at once.
 * Guide mode blocks touch and listener calls and gives the newest filled star a fade and scale
 * animation.
 */
package zentetro.norvitix.video.downloader.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import zentetro.norvitix.video.downloader.R;

public class RatingBar extends LinearLayout {

    private int starTotalCount;

    /**
     * Last value given to setStar; the attribute value sets the initial star count.
     */
    private float starStep;

    private float starImageSize;

    private float starPadding;

    private Drawable starEmptyDrawable;

    private Drawable starFillDrawable;

    private Drawable starHalfDrawable;

    private StepSize stepSize;

    private boolean mClickable;

    private OnRatingChangeListener onRatingChangeListener;

    private OnChosedStarListener onChosedStarListener;


    public void setClickable(boolean isclick) {
        mClickable = isclick;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    public void setOnChosedStarListener(OnChosedStarListener onChosedStarListener) {
        this.onChosedStarListener = onChosedStarListener;
    }

    /**
     * Attribute defaults are 20 px stars, 10 px spacing, 5 stars, an initial value of 1 and
     * clickable. A ratingStepSize other than 0 or 1 makes StepSize.fromStep throw. The closing
     * setStar runs before any listener can be set, so no callback fires here.
     */
    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        starImageSize = typedArray.getDimension(R.styleable.RatingBar_ratingStarImageSize, 20);
        starPadding = typedArray.getDimension(R.styleable.RatingBar_ratingStarPadding, 10);
        starStep = typedArray.getFloat(R.styleable.RatingBar_ratingStarStep, 1.0f);
        stepSize = StepSize.fromStep(typedArray.getInt(R.styleable.RatingBar_ratingStepSize, 1));
        starTotalCount = typedArray.getInteger(R.styleable.RatingBar_ratingStarCount, 5);
        starEmptyDrawable = typedArray.getDrawable(R.styleable.RatingBar_ratingStarEmpty);
        starFillDrawable = typedArray.getDrawable(R.styleable.RatingBar_ratingStarFill);
        starHalfDrawable = typedArray.getDrawable(R.styleable.RatingBar_ratingStarHalf);
        mClickable = typedArray.getBoolean(R.styleable.RatingBar_ratingClickable, true);
        typedArray.recycle();
        for (int i = 0; i < starTotalCount; i++) {
            ImageView imageView = getStarImageView(i);
            imageView.setImageDrawable(starEmptyDrawable);
            this.addView(imageView);
        }
        // set stars number
        setStar(starStep);
    }

    private ImageView getStarImageView(int i) {
        ImageView imageView = new ImageView(getContext());
        // Every star except the last gets starPadding as a right margin, so the row has no
        // trailing gap; sizes are rounded to whole pixels.
        LayoutParams layoutParams = new LayoutParams(Math.round(starImageSize), Math.round(starImageSize));
        if (i != starTotalCount - 1) {
            layoutParams.setMargins(0, 0, Math.round(starPadding), 0);
        }
        imageView.setLayoutParams(layoutParams);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(starEmptyDrawable);
        return imageView;
    }

    /**
     * The integer part decides how many children are filled: 3.7 fills indices 0 to 2 and empties
     * 3 to starTotalCount - 1, and rateBarNum becomes 3. In guide mode the pop animation goes only
     * to the child at stars - 1, which exists only for whole values, such as index 2 for 3.0.
     */
    public void setStar(float stars) {
        if (onRatingChangeListener != null && !isShowGuide)
            onRatingChangeListener.onRatingChange(stars);
        this.starStep = stars;

        int i = (int) stars;

        rateBarNum = i;
        for (int j = 0; j < rateBarNum; j++) {
            ImageView imageView = ((ImageView) getChildAt(j));
            if (imageView != null) {
                imageView.setImageDrawable(starFillDrawable);
                if (isShowGuide && j == stars - 1) {
                    starAnim(imageView);
                }
            }
        }
        for (int j = i; j < starTotalCount; j++) {
            ImageView imageView = ((ImageView) getChildAt(j));
            if (imageView != null) {
                imageView.setImageDrawable(starEmptyDrawable);
            }
        }
    }

    public int getRateBarNum() {
        return rateBarNum;
    }

    /**
     * Star count last picked or painted. Touch sets it before painting, and the runnable reads it
     * as the animation's target.
     */
    int rateBarNum = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isShowGuide) {
            return super.onTouchEvent(event);
        }
        if (!mClickable) {
            return super.onTouchEvent(event);
        }
        // A new press cancels any running fill sequence and resets its counter, so a second tap
        // replays from the first star.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(runnable);
            animNum = 1;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Maps by fifths of the width regardless of starTotalCount, using integer division.
            // With a width of 500 the bounds are 100, 200, 300 and 400, so x = 260 gives 3 and x =
            // 450 keeps the default 5.
            int i = 5;
            if (event.getX() < getWidth() / 5) {
                i = 1;
            } else if (event.getX() < getWidth() * 2 / 5) {
                i = 2;
            } else if (event.getX() < getWidth() * 3 / 5) {
                i = 3;
            } else if (event.getX() < getWidth() * 4 / 5) {
                i = 4;
            }
            rateBarNum = i;

            // The chosen-star listener hears the final count before any star is painted.
            if (onChosedStarListener != null) {
                onChosedStarListener.onChosed(i);
            }
            if (isAnimate) {
                handler.postDelayed(runnable, animDelay);
            } else {
                setStar(rateBarNum);
            }
        }
        // Returning true claims the gesture from the DOWN event on, which is what lets the UP
        // event reach this view.
        return true;
    }

    /**
     * 顺序动画
     */
    int animNum = 1;
    private int animDelay = 200;
    private Handler handler = new Handler();

    /**
     * Paints 1, 2 and so on up to rateBarNum, one step per 200 ms, and the rating listener hears
     * each step. setStar overwrites rateBarNum with the step it paints, so the target is saved and
     * restored; without that, the loop would stop after the first star. For a target of 3, stars
     * 1, 2 and 3 are painted at 200, 400 and 600 ms after release, and the fourth run stops the
     * sequence.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (animNum > rateBarNum) {
                handler.removeCallbacks(this);
                return;
            }
            int target = rateBarNum;
            setStar(animNum);
            rateBarNum = target;
            animNum++;
            handler.postDelayed(this, animDelay);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes pending posts so the runnable stops repainting the view after it is detached.
        handler.removeCallbacks(runnable);

    }

    private boolean isAnimate = true;

    public void setAnimate(boolean can) {
        isAnimate = can;
    }

    public enum StepSize {
        Half(0),
        Full(1);

        int step;

        StepSize(int step) {
            this.step = step;
        }

        /**
         * Maps the attribute integer to a constant, 0 to Half and 1 to Full; any other value
         * throws IllegalArgumentException.
         */
        public static StepSize fromStep(int step) {
            for (StepSize stepSize : values()) {
                if (stepSize.step == step) {
                    return stepSize;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    public interface OnChosedStarListener {
        void onChosed(int count);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float stars);
    }

    private boolean isShowGuide = false;

    public void setShowGuide(boolean sho) {
        isShowGuide = sho;
    }

    /**
     * Fades the star in over 260 ms while it scales on both axes from 0 past 1.05 back to 1 over
     * 520 ms.
     */
    private void starAnim(ImageView imageView) {
        ObjectAnimator fadInAnimator = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{0, 1});
        fadInAnimator.setInterpolator(new AccelerateInterpolator());
        fadInAnimator.setDuration(260);
        fadInAnimator.start();
        ObjectAnimator anmatoranimatorX = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{0, 1.05f, 1});
        anmatoranimatorX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator anmatoranimatorY = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{0, 1.05f, 1});
        anmatoranimatorY.setInterpolator(new AccelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.setDuration(520);
        set.playTogether(anmatoranimatorX, anmatoranimatorY);
        set.start();
    }
}
