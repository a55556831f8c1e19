/*
 * Custom view that draws a centered, horizontal row of filled circles along its bottom edge, one
 * per page, with the current page in the selected color. The two setters store the count and the
 * selection and request a redraw only when the value changes. onDraw lays the dots out from the
 * view's width and height at drawing time.
 */
package zentetro.norvitix.video.downloader.home.gridsite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import zentetro.norvitix.video.logging.ScreenUtils;

public final class DotIndicator extends View {
    private static final int selectedColor;
    private static final int unselectedColor;
    public static final Companion Companion = new Companion();
    private final float dotRadius;
    private final int dotSpacing;
    private final Paint selectedPaint;
    private final Paint unselectedPaint;
    private int dotTotal;
    private int curSelected;

    public DotIndicator(Context context) {
        super(context);
        // Diameter 5dp, so the radius is 2.5dp. The spacing is the gap between neighbouring dot
        // edges.
        this.dotRadius = ScreenUtils.dpToPx(context, 5.0f) / 2.0f;
        this.dotSpacing = ScreenUtils.dpToPx(context, 6.0f);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        selectedPaint = paint;
        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(unselectedColor);
        unselectedPaint = paint2;
    }

    public final int getDotTotal() {
        return this.dotTotal;
    }

    /**
     * postInvalidate schedules the redraw, so these setters can also be called off the UI thread.
     */
    public final void setDotTotal(int value) {
        if (this.dotTotal != value) {
            this.dotTotal = value;
            postInvalidate();
        }
    }

    public final void setCurSelected(int value) {
        if (this.curSelected != value) {
            this.curSelected = value;
            postInvalidate();
        }
    }

    /**
     * Clamps to the last dot. For example, with selection 5 and total 3 it returns 2. A zero total
     * would give -1, but onDraw draws nothing below two dots.
     */
    public final int getCurSelected() {
        int selected = this.curSelected;
        int total = this.dotTotal;
        return selected >= total ? total - 1 : selected;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.dotTotal >= 2) {
            // Example in dp: 3 dots give 2×2.5×3 + 6×2 = 27, and the first center sits 2.5 right
            // of the centered row's left edge.
            float dotsWidth = (this.dotRadius * 2 * this.dotTotal) + (this.dotSpacing * (this.dotTotal - 1));
            float startX = ((getWidth() - dotsWidth) / 2) + this.dotRadius;
            // The dots sit so that their bottoms touch the view's bottom edge.
            float startY = getHeight() - this.dotRadius;
            int times = this.dotTotal;
            for (int i = 0; i < times; i++) {
                canvas.drawCircle(startX, startY, this.dotRadius, i == getCurSelected() ? this.selectedPaint : this.unselectedPaint);
                startX += this.dotSpacing + (this.dotRadius * 2);
            }
        }
    }

    static {
        selectedColor = (int) 4284900966L;
        unselectedColor = (int) 4291611852L;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
