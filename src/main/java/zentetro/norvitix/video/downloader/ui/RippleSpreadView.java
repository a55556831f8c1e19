/*
 * Draws a filled centre dot surrounded by four stroked rings that grow outward and fade, staggered
 * so that a new ring appears every quarter cycle. Four endlessly repeating ObjectAnimators drive
 * the ring diameters through the setOutSize setters, each of which stores a value and invalidates,
 * and onDraw reads those values. Sizes and colors come from XML attributes and are clamped in
 * initAttributes, which also fixes the measured size to the largest ring. The animators start
 * during construction, are cancelled when the view leaves the window and start again on attach.
 */
package zentetro.norvitix.video.downloader.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.common.unit.util.DensityUtils;

import zentetro.norvitix.calmeto.main.start.R;

public class RippleSpreadView extends View {

    private ObjectAnimator animator;
    private Paint fillPaint;
    private Paint strokePaint;
    private ObjectAnimator outAnimator;
    private ObjectAnimator outAnimatorX;
    private ObjectAnimator outAnimatorXX;
    private ObjectAnimator outAnimatorXXX;
    private int width;
    private int height;
    private int innerColor;
    private int outColor;
    private float maxRadius;
    private float minSize;
    private float maxSize;
    private float outSize;
    private float innerSize;
    private float ringRadius2;
    private float ringRadius3;
    private float ringRadius4;
    private int interval;
    private int animDuration;
    private float alphaFactor;
    private Interpolator interpolator;
    private Context context;
    public RippleSpreadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initAttributes(attrs);
    }


    private void initAttributes(AttributeSet attrs) {
        this.interpolator = new LinearInterpolator();
        this.alphaFactor = 1.0f;
        Context context = getContext();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RippleSpreadView);
        innerColor = ta.getColor(R.styleable.RippleSpreadView_ripple1InnerColor, Color.parseColor("#E0E0E0"));
        // getDimension defaults are raw pixels, so a missing size is 20 px or 24 px before the
        // dp-based checks below adjust it.
        innerSize = ta.getDimension(R.styleable.RippleSpreadView_ripple2InnerSize, 20);
        interval = ta.getInt(R.styleable.RippleSpreadView_ripple0Interval, 500);

        outColor = ta.getColor(R.styleable.RippleSpreadView_ripple4OutColor, Color.parseColor("#FF0000"));
        outSize = ta.getDimension(R.styleable.RippleSpreadView_ripple5OutSize, 24);

        animDuration = ta.getInt(R.styleable.RippleSpreadView_ripple3Duration, 700);

        ta.recycle();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(innerColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dp2px(context, 2));
        strokePaint.setColor(outColor);

        if (this.innerSize < dpToPx(8)) {
            this.innerSize = dpToPx(20);
        }

        // Interval and duration values outside 100 to 10000 ms fall back to 2000.
        if (this.interval < 100 || this.interval > 10000) {
            this.interval = 2000;
        }

        if (this.outSize < dpToPx(8)) {
            this.outSize = dpToPx(8);
        }
        // The outer diameter is kept at least 2 dp above the inner one, so maxSize - minSize,
        // which drawRing divides by, stays positive.
        if ((this.outSize - this.innerSize) < dpToPx(2)) {
            this.outSize = this.innerSize + dpToPx(2);
        }
        // maxRadius keeps the clamped outer diameter before the first animator starts overwriting
        // outSize; drawRing uses it as the size at which a ring is fully transparent.
        this.maxRadius = this.outSize;

        if (this.animDuration < 100 || this.animDuration > 10000) {
            this.animDuration = 2000;
        }
        minSize = innerSize * 1.0f;
        maxSize = outSize * alphaFactor;

        // ObjectAnimator finds each property by its setter, for example outSizeX through
        // setOutSizeX, which writes ringRadius2; every ring grows from the inner diameter to the
        // outer one.
        outAnimator = ObjectAnimator.ofFloat(this, "outSize", minSize, maxSize).setDuration(animDuration);
        outAnimatorX = ObjectAnimator.ofFloat(this, "outSizeX", minSize, maxSize).setDuration(animDuration);
        outAnimatorXX = ObjectAnimator.ofFloat(this, "outSizeXX", minSize, maxSize).setDuration(animDuration);
        outAnimatorXXX = ObjectAnimator.ofFloat(this, "outSizeXXX", minSize, maxSize).setDuration(animDuration);

        configureRepeat(outAnimator);
        configureRepeat(outAnimatorX);
        configureRepeat(outAnimatorXX);
        configureRepeat(outAnimatorXXX);

        // Delays of a quarter, half and three quarters of the duration space the rings evenly:
        // with 700 ms they start at 0, 175, 350 and 525 ms.
        outAnimatorX.setStartDelay(animDuration / 4);
        outAnimatorXX.setStartDelay(animDuration * 2 / 4);
        outAnimatorXXX.setStartDelay(animDuration * 3 / 4);


        try {
            outAnimator.start();
            outAnimatorX.start();
            outAnimatorXX.start();
            outAnimatorXXX.start();
        } catch (Exception e) {


        }
    }

    private void configureRepeat(ObjectAnimator outAnimator) {
        outAnimator.setRepeatMode(ValueAnimator.RESTART);
        outAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The first ring reads the outSize field, which the first animator rewrites, and the other
        // three read the ringRadius fields.
        super.onDraw(canvas);

        // draw outside
        drawRing(canvas, outSize, strokePaint, maxSize, minSize, maxRadius);
        drawRing(canvas, ringRadius2, strokePaint, maxSize, minSize, maxRadius);
        drawRing(canvas, ringRadius3, strokePaint, maxSize, minSize, maxRadius);
        drawRing(canvas, ringRadius4, strokePaint, maxSize, minSize, maxRadius);

        // draw inside
        canvas.drawCircle(width * 0.5f,
                height * 0.5f,
                innerSize * 0.5f,
                fillPaint);
    }

    /**
     * draw some assigned rings
     */
    private final void drawRing(Canvas canvas, float outSize, Paint paint, float maxSize, float minSize, float maxRadius) {
        // Alpha falls linearly from 255 at minSize to 0 at maxRadius: with minSize 20 and maxSize
        // and maxRadius 40, alphaG is 12.75 and a ring of diameter 30 gets alpha 127. The paint is
        // shared, so alpha is set again before each ring.
        float alphaG = 255.0f / (maxSize - minSize);
        paint.setAlpha((int) (maxRadius * alphaG * alphaFactor - alphaG * outSize));
        // Sizes are diameters, so each circle gets half as its radius, centred in the measured
        // square.
        canvas.drawCircle(width * 0.5f,
                height * 0.5f, outSize * 0.5f, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the endless animators from updating an off-screen view;
        // onAttachedToWindow starts them again.
        try {
            if (null != animator)
                animator.cancel();
            if (null != outAnimator) {
                outAnimator.cancel();
            }
            if (null != outAnimatorX) {
                outAnimatorX.cancel();
            }
            if (null != outAnimatorXX) {
                outAnimatorXX.cancel();
            }
            if (null != outAnimatorXXX) {
                outAnimatorXXX.cancel();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (null != animator)
                animator.start();
            if (null != outAnimator) {
                outAnimator.start();
            }
            if (null != outAnimatorX) {
                outAnimatorX.start();
            }
            if (null != outAnimatorXX) {
                outAnimatorXX.start();
            }
            if (null != outAnimatorXXX) {
                outAnimatorXXX.start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Changing the inner diameter here does not change minSize, so the animators keep the range
     * they were built with.
     */
    public void setInnerSize(float innerSize) {
        this.innerSize = innerSize;
        invalidate();
    }

    public void setOutSize(float outSize) {
        this.outSize = outSize;
        invalidate();
    }

    public void setOutSizeX(float outSize) {
        ringRadius2 = outSize;
        invalidate();
    }

    public void setOutSizeXX(float outSize) {
        ringRadius3 = outSize;
        invalidate();
    }

    public void setOutSizeXXX(float outSize) {
        ringRadius4 = outSize;
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, and the view becomes a square as wide as the largest
        // ring; width and height also give the drawing centre.
        width = (int) maxSize;
        height = (int) maxSize;
        setMeasuredDimension(width, height);
    }

    //convert dp to px
    private float dpToPx(float dp) {
        Resources r = getContext().getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
