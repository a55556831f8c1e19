/*
 * An ImageView that can draw a rounded background in a fixed resource color and a small alert
 * drawable near its top center, both under its own image. init converts the dp sizes to pixels
 * once and stores the background color's ARGB channels, then calls applyTheme, which reloads that
 * color and the alert paint color. onDraw paints the background first, then the alert drawable,
 * then calls super, so the image lands on top of both. setAlertDrawable redraws at once, while
 * setShowBackground does not invalidate, so its change shows on the next redraw.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.ScreenUtils;
import zentetro.norvitix.video.logging.ThemeColors;

import kotlin.jvm.internal.Intrinsics;

public final class HomeMenuImageView extends ImageView {
    /**
     * Null means no badge is drawn.
     */
    private Drawable alertDrawable;
    /**
     * Top edge of the badge, 17dp below the view's top.
     */
    private int alertTop;
    /**
     * Used as both width and height of the badge, 9dp, so the badge is square.
     */
    private int alertWidth;
    private int backgroundColor;
    private Paint backgroundPaint;
    private int blue;
    private int green;
    /**
     * Gap of 14dp from the horizontal center to the badge's left edge.
     */
    private int offsetX;
    private int red;
    private int alpha;
    private boolean showBackground;
    private Paint alertPaint;

    public HomeMenuImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        init();
    }

    private final void init() {
        this.alertWidth = ScreenUtils.dpToPx(getContext(), 9.0f);
        this.alertTop = ScreenUtils.dpToPx(getContext(), 17.0f);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.backgroundPaint = paint;
        this.backgroundColor = getResources().getColor(R.color.color_F2F3F5);
        // The four channels are kept apart so onDraw can pass them to setARGB on each draw.
        this.red = Color.red(this.backgroundColor);
        this.green = Color.green(this.backgroundColor);
        this.blue = Color.blue(this.backgroundColor);
        this.alpha = Color.alpha(this.backgroundColor);
        this.offsetX = ScreenUtils.dpToPx(getContext(), 14.0f);
        Paint paint2 = new Paint();
        paint2.setColor(ThemeColors.alertColors[0]);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setAntiAlias(true);
        this.alertPaint = paint2;
        applyTheme();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkParameterIsNotNull(canvas, "canvas");
        // False by default, so no background is drawn until setShowBackground(true).
        if (this.showBackground) {
            Paint paint = this.backgroundPaint;
            if (paint != null) {
                // rounded background inset by 8dp on the left and right
                paint.setARGB(this.alpha, this.red, this.green, this.blue);
                // Corner radius is 16dp; at density 2 on a 200px-wide view the rect runs from x=16
                // to x=184 over the full height with 32px corners.
                canvas.drawRoundRect(new RectF(ScreenUtils.dpToPx(getContext(), 8.0f), 0.0f, getWidth() - ScreenUtils.dpToPx(getContext(), 8.0f), getHeight()), ScreenUtils.dpToPx(getContext(), 16.0f), ScreenUtils.dpToPx(getContext(), 16.0f), paint);
            }
        }
        if (this.alertDrawable != null) {
            // square alert badge placed right of the horizontal center
            int top = this.alertTop;
            // At density 2 on a 120px-wide view: left = 60 + 28 = 88, size 18, so the bounds are
            // 88..106 across and 34..52 down.
            int left = (getWidth() / 2) + this.offsetX;
            int size = this.alertWidth;
            int right = left + size;
            int bottom = size + top;
            Drawable drawable = this.alertDrawable;
            if (drawable != null) {
                Drawable drawable2 = this.alertDrawable;
                if (drawable2 != null) {
                    drawable2.setBounds(left, top, right, bottom);
                }
                Drawable drawable3 = this.alertDrawable;
                if (drawable3 != null) {
                    drawable3.draw(canvas);
                }
            }
        }
        // Called last so the image is drawn over the background and the badge.
        super.onDraw(canvas);
    }

    public final void setAlertDrawable(Drawable drawable) {
        this.alertDrawable = drawable;
        invalidate();
    }

    /**
     * No invalidate here, so the change appears only when something else redraws the view.
     */
    public final void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    /**
     * Reloads the background color and the alert paint color, recomputes the channels, then
     * redraws.
     */
    public final void applyTheme() {
        this.backgroundColor = getResources().getColor(R.color.color_F2F3F5);
        Paint paint = this.alertPaint;
        if (paint != null) {
            paint.setColor(ThemeColors.alertColors[0]);
        }
        this.red = Color.red(this.backgroundColor);
        this.green = Color.green(this.backgroundColor);
        this.blue = Color.blue(this.backgroundColor);
        this.alpha = Color.alpha(this.backgroundColor);
        invalidate();
    }
}
