/*
 * Shows the tab icon and draws a tab-count badge over it, cut from a sprite strip of 20 equal
 * frames where frame n-1 shows count n. refreshIcon chooses the icon and the strip from the dark
 * and traceless flags and then redraws. setText stores the count and redraws, and onDraw paints
 * the badge at a position offset from the view's centre.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.ScreenUtils;

public final class TabCountsImageView extends ImageView {

    private boolean traceless;
    private boolean dark;

    private int color;
    private int red;
    private int green;
    private int blue;
    private int alpha;
    private int count;
    private Paint paint;
    private Bitmap badgeBitmap;

    public TabCountsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private final void init() {
        // The view starts with a count of 1 and the light icon and strip.
        this.count = 1;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.paint = paint;
        this.color = getResources().getColor(R.color.home_bottom_btn_ripple_color);
        this.red = Color.red(color);
        this.green = Color.green(color);
        this.blue = Color.blue(color);
        this.alpha = Color.alpha(color);
        this.refreshIcon(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBadge(canvas);
    }

    private final void drawBadge(Canvas canvas) {
        // The badge's top-left sits 8dp left of and 5dp above the centre. Two-digit counts move
        // 2.5dp to the right, and the traceless icon places the badge right of and below the
        // centre instead.
        int x = (int) (getWidth() / 2.0F - ScreenUtils.dpToPx(getContext(), 8.0F));
        int y = (int) (getHeight() / 2.0F - ScreenUtils.dpToPx(getContext(), 5.0F));
        if (this.count >= 10) {
            x = (int) (getWidth() / 2.0F - ScreenUtils.dpToPx(getContext(), 5.5F));
        }

        if (this.traceless) {
            x = (int) (getWidth() / 2.0F + ScreenUtils.dpToPx(getContext(), 0.0F));
            y = (int) (getHeight() / 2.0F + ScreenUtils.dpToPx(getContext(), 2.0F));
            if (this.count >= 10) {
                x = (int) (getWidth() / 2.0F + ScreenUtils.dpToPx(getContext(), 1.0F));
            }
        }
        // Counts above 15 are stored as 15, so the badge never shows a higher frame.
        if (this.count > 15) {
            this.count = 15;
        }
        if (badgeBitmap != null) {
            // the badge bitmap is a strip of 20 equally wide digit frames
            int rectLeft = (int) (((float)badgeBitmap.getWidth() / 20) * (this.count - 1));
            canvas.drawBitmap(badgeBitmap,
                    new Rect(rectLeft,
                            0,
                            rectLeft + (badgeBitmap.getWidth() / 20),
                            (badgeBitmap.getHeight())),
                    new Rect(x,
                            y,
                            x + (badgeBitmap.getWidth() / 20),
                            y + (badgeBitmap.getHeight())),
                    null);
        }
    }

    /**
     * The icon is reloaded with the current dark flag, so the traceless icon replaces the tab icon
     * or gives way back to it.
     */
    public final void setTraceless(boolean traceless) {
        this.traceless = traceless;
        refreshIcon(dark);
    }

    public final void setText(int count) {
        this.count = count;
        invalidate();
    }

    public final void refreshIcon(boolean dark) {
        this.dark = dark;

        this.setImageResource((this.traceless ? R.drawable.menubar_notrace_day : (dark ? R.drawable.adc_icon_tabs_dark : R.drawable.adc_icon_tabs)));
        this.color = this.getResources().getColor(R.color.home_bottom_btn_ripple_color);
        // The badge strip is decoded again on every call, in the night or day variant according to
        // dark.
        this.badgeBitmap = dark ? BitmapFactory.decodeResource(this.getResources(), R.drawable.home_toolbar_tag_number_n) : BitmapFactory.decodeResource(this.getResources(), R.drawable.home_toolbar_tag_number_d);
        this.red = Color.red(this.color);
        this.green = Color.green(this.color);
        this.blue = Color.blue(this.color);
        this.alpha = Color.alpha(this.color);
        this.invalidate();
    }

}
