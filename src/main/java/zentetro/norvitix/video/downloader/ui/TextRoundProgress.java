/*
 * Draws a circular progress view: a full ring, an arc from the top sized by progress/max, and the
 * percentage centred as text. Colours, stroke widths, text size and max come from styled
 * attributes, with defaults. setProgress clamps the value to max and posts a redraw, so it can be
 * called from any thread.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import zentetro.norvitix.video.downloader.R;

public class TextRoundProgress extends View {

    private Paint paint;

    private float roundWidth;
    private float progressWidth;
    private int roundColor;
    private int progressColor;
    private float textSize;
    private int textColor;

    private int max;
    private int progress;

    /**
     * In Canvas angles 0° points right and angles grow clockwise, so 270° is the top.
     */
    private int startAngle = 270;

    public TextRoundProgress(Context context) {
        this(context, null);
    }

    public TextRoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextRoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();

        // Indices into R.styleable.TextRoundProgress
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TextRoundProgress);
        roundColor = mTypedArray.getColor(R.styleable.TextRoundProgress_trpRoundColor, 0xFFFF0000);
        roundWidth = mTypedArray.getDimension(R.styleable.TextRoundProgress_trpRoundWidth, 5);
        progressColor = mTypedArray.getColor(R.styleable.TextRoundProgress_trpProgressColor, 0xFF00FF00);
        // When its attribute is missing, the progress stroke uses the ring width, whose own
        // default is 5px.
        progressWidth = mTypedArray.getDimension(R.styleable.TextRoundProgress_trpProgressWidth, roundWidth);
        textColor = mTypedArray.getColor(R.styleable.TextRoundProgress_trpTextColor, 0xFF00FF00);
        textSize = mTypedArray.getDimension(R.styleable.TextRoundProgress_trpTextSize, 10);
        max = mTypedArray.getInteger(R.styleable.TextRoundProgress_trpMax, 100);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre comes from the width for both axes, so the ring is sized by the width.
        int center = getWidth() / 2;
        // The radius is inset by half the stroke so the ring stays inside the view; with width 100
        // and stroke 10, the radius is 45.
        int radius = (int) (center - roundWidth / 2);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(center, center, radius, paint);

        paint.setStrokeWidth(progressWidth);
        paint.setColor(progressColor);

        RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);

        // Integer arithmetic is used here. For example, progress 1 of max 3 sweeps 120°. A max of
        // 0 sweeps nothing.
        int sweepAngle = max == 0 ? 0 : (progress * 360 / max);
        canvas.drawArc(oval, startAngle, sweepAngle, false, paint);

        // Float division, then truncation: 1 of 3 gives 33. With max 0 the progress is also 0, the
        // quotient is NaN, and the cast gives 0%.
        int percent = (int) (((float) progress / (float) max) * 100);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT);
        float textWidth = paint.measureText(percent + "%");
        // Adding half the text size to the middle height puts the baseline near the vertical
        // centre.
        canvas.drawText(percent + "%", center - textWidth / 2, getHeight() / 2 + textSize / 2, paint);
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        // Only max is stored; the current progress is not clamped again and no redraw is posted
        // here.
        this.max = max;
    }

    public synchronized int getProgress() {

        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // For example, with max 100, setProgress(150) stores 100.
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        // postInvalidate lets setProgress be called off the UI thread.
        postInvalidate();
    }
}
