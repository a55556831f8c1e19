/*
 * Draws a square circular progress ring: a full background circle and, over it, an arc starting at
 * the top whose sweep is progress divided by max, tinted by a two-color gradient. Values come from
 * XML attributes at construction and can be changed through setters, each of which triggers a
 * redraw. setProgressWithAnimation eases progress to a target through the property setter.
 * onMeasure fixes the square size and the stroke-inset rectangle that onDraw relies on.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

import zentetro.norvitix.video.downloader.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;


public class CountDownProgress extends View {
    private Paint bgPaint;
    private Paint progressPaint;
    private int diameter;
    private float strokeWidth = 4;
    private float progress = 0;
    private int min = 0;
    private int max = 100;
    private int startColor = 0xFFFFD200;
    private int endColor = 0xFFFF2B23;
    /**
     * -90 degrees starts the arc at twelve o'clock, since Android angles run clockwise from three
     * o'clock.
     */
    private int startAngle = -90;
    private int bgColor = 0x99222222;

    /**
     * Filled only in onMeasure, so it stays empty until the first measure pass.
     */
    private RectF arcRect;

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        bgPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);
        invalidate();
        // Layout is requested because the arc rectangle's inset depends on stroke width, and that
        // inset is only recomputed in onMeasure.
        requestLayout();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        arcRect = new RectF();

        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownProgress, 0, 0);
        try {
            // Each attribute is read by its index in the styleable array and falls back to the
            // field's initial value when absent. Recycling in finally returns the array even if a
            // read throws.
            strokeWidth = attributes.getDimension(3, strokeWidth);
            progress = attributes.getFloat(2, progress);
            bgColor = attributes.getInt(4, bgColor);
            min = attributes.getInt(1, min);
            max = attributes.getInt(0, max);
            startColor = attributes.getInt(6, startColor);
            endColor = attributes.getInt(5, endColor);
        } finally {
            attributes.recycle();
        }

        // The paints are built after the attributes are read so they pick up the XML stroke width
        // and color. The setters use these paints, so they must exist before any setter runs.
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This grey gives way to the gradient shader set in onDraw, which supplies the arc's
        // colors.
        progressPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawOval(arcRect, bgPaint);
        float range = progress;
        float interval = max;
        int[] colors = {startColor, endColor};

        //设置过渡颜色 LinearGradient
        LinearGradient linearGradient = new LinearGradient(0, 0, diameter * ((float) range / interval), diameter,
                colors, null, Shader.TileMode.MIRROR);
        // The gradient runs from the top-left corner toward x = diameter * progress / max at the
        // bottom edge, mirrored beyond that, and a new shader is built on every draw. E.g.
        // diameter 100, progress 25 and max 100 end the gradient at (25, 100) and sweep 90
        // degrees, from twelve to three o'clock.
        progressPaint.setShader(linearGradient);
        //画圆环  扫过角度 = 360 * (进度值/总值)
        canvas.drawArc(arcRect, startAngle, 360 * range / interval, false, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth();
        int desiredHeight = getSuggestedMinimumHeight();

        // getDefaultSize takes the spec's size for exact and at-most specs and the suggested
        // minimum otherwise; the smaller side then becomes both dimensions.
        int height = getDefaultSize(desiredHeight, heightMeasureSpec);
        int width = getDefaultSize(desiredWidth, widthMeasureSpec);
        width = Math.min(width, height);
        setMeasuredDimension(width, width);

        diameter = width;

        // Insetting by half the stroke keeps the stroke inside the view: width 100 and stroke 4
        // give a rectangle from 2 to 98.
        arcRect.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, width - strokeWidth / 2, width - strokeWidth / 2);
    }

    public void setProgressWithAnimation(float progress) {

        // Animates by calling setProgress through the property name. With one value the start is
        // read from getProgress, so progress eases from its current value to the target over 1.5
        // seconds.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "progress", new float[]{progress});
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.start();
    }
}
